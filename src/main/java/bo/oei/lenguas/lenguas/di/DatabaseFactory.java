/*
 * Supplies the Room database by resolving the Application provider and passing it to
 * AppModule.provideDatabase, with a null check on the result. get() leads through the instance
 * method and the static provider overload to the static value overload. No instance is kept, so
 * each get() opens a separate database object on the same file.
 */
package bo.oei.lenguas.lenguas.di;

import android.app.Application;

import bo.oei.lenguas.lenguas.database.LenguasDatabase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DatabaseFactory implements Factory
{
  private final AppModule module;
  private final Provider<Application> applicationProvider;
  
  public LenguasDatabase provideDatabase() {
    return provideDatabase(this.module, this.applicationProvider);
  }
  
  public static LenguasDatabase provideDatabase(AppModule instance, Provider<Application> applicationProvider) {
    return provideDatabase(instance, applicationProvider.get());
  }
  
  public static DatabaseFactory create(AppModule module, Provider<Application> applicationProvider) {
    return new DatabaseFactory(module, applicationProvider);
  }
  
  /**
   * Throws a NullPointerException with this message if the module returns null instead of a
   * database.
   */
  public static LenguasDatabase provideDatabase(AppModule instance, Application app) {
    return Preconditions.checkNotNull(instance.provideDatabase(app), "Cannot return null from a non-@Nullable @Provides method");
  }
  

  public DatabaseFactory(AppModule module, Provider<Application> applicationProvider)
  {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }
  
  /**
   * Raw Factory return type; callers cast the result to LenguasDatabase.
   */
  @Override
  public Object get() {
    return provideDatabase();
  }
}
