/*
 * Supplies Gson from AppModule, null-checking the module's result. get() goes through the instance
 * and static overloads. Each call creates a new Gson with default settings.
 */
package bo.oei.lenguas.lenguas.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GsonFactory implements Factory
{
  private final AppModule module;
  
  public Gson provideGson() {
    return provideGson(this.module);
  }
  
  public static Gson provideGson(AppModule instance) {
    return provideNonNullGson(instance);
  }
  
  public static GsonFactory create(AppModule module) {
    return new GsonFactory(module);
  }
  
  /**
   * Throws a NullPointerException with this message when the module returns null.
   */
  public static Gson provideNonNullGson(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
  

  public GsonFactory(AppModule module)
  {
    this.module = module;
  }
  
  /**
   * Raw Factory return type; callers cast to Gson.
   */
  @Override
  public Object get() {
    return provideGson();
  }
}
