/*
 * Supplies SharedPreferences by resolving the Application provider and passing it to
 * AppModule.provideSharedPreferences, with a null check. get() runs through the instance method,
 * the static provider overload and the static value overload. Android returns one
 * SharedPreferences instance per file name within a process. So although each call asks again,
 * callers share the same store and see each other's edits.
 */
package bo.oei.lenguas.lenguas.di;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SharedPreferencesFactory implements Factory
{
  private final AppModule module;
  private final Provider<Application> applicationProvider;
  
  public SharedPreferences provideSharedPreferences() {
    return provideSharedPreferences(this.module, this.applicationProvider);
  }
  
  public static SharedPreferences provideSharedPreferences(AppModule instance, Provider<Application> applicationProvider)
  {
    return provideSharedPreferences(instance, applicationProvider.get());
  }
  
  public static SharedPreferencesFactory create(AppModule module, Provider<Application> applicationProvider)
  {
    return new SharedPreferencesFactory(module, applicationProvider);
  }
  
  /**
   * Preconditions.checkNotNull throws a NullPointerException with this message if the module
   * returns null.
   */
  public static SharedPreferences provideSharedPreferences(AppModule instance, Application app) {
    return Preconditions.checkNotNull(instance.provideSharedPreferences(app), "Cannot return null from a non-@Nullable @Provides method");
  }
  

  /**
   * Stores the references only; the Application is not resolved until get().
   */
  public SharedPreferencesFactory(AppModule module, Provider<Application> applicationProvider)
  {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }
  
  /**
   * Raw Factory return type; callers cast to SharedPreferences.
   */
  @Override
  public Object get() {
    return provideSharedPreferences();
  }
}
