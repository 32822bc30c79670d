/*
 * Supplies a Context by resolving the Application provider and passing it to
 * AppModule.provideContext. The call runs from get(), to the instance method, to the static
 * provider overload, to the static value overload. That last step throws if the module returns
 * null. Since the module returns the Application unchanged, the result is the same Application
 * object.
 */
package bo.oei.lenguas.lenguas.di;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContextFactory implements Factory
{
  private final AppModule module;
  private final Provider<Application> applicationProvider;
  
  public Context provideContext() {
    return provideContext(this.module, this.applicationProvider);
  }
  
  public static Context provideContext(AppModule instance, Provider<Application> applicationProvider)
  {
    return provideContext(instance, applicationProvider.get());
  }
  
  public static ContextFactory create(AppModule module, Provider<Application> applicationProvider)
  {
    return new ContextFactory(module, applicationProvider);
  }
  
  /**
   * Preconditions.checkNotNull throws a NullPointerException with this message when the module
   * yields null.
   */
  public static Context provideContext(AppModule instance, Application app) {
    return Preconditions.checkNotNull(instance.provideContext(app), "Cannot return null from a non-@Nullable @Provides method");
  }
  

  public ContextFactory(AppModule module, Provider<Application> applicationProvider)
  {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }
  
  /**
   * Returns Object because of the raw Factory type; callers cast to Context.
   */
  @Override
  public Object get() {
    return provideContext();
  }
}
