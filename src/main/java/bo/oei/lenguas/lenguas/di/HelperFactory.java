/*
 * Supplies a LenguasApi by calling LenguasApiModule.provideHelper and rejecting a null result.
 * get() runs through the instance method and the static overload to the null-checked call. Nothing
 * is cached here.
 */
package bo.oei.lenguas.lenguas.di;

import bo.oei.lenguas.lenguas.helpers.api.LenguasApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HelperFactory implements Factory
{
  private final LenguasApiModule module;

  public HelperFactory(LenguasApiModule module)
  {
    this.module = module;
  }

  public LenguasApi provideHelper()
  {
    return provideHelper(this.module);
  }
  
  public static LenguasApi provideHelper(LenguasApiModule instance)
  {
    return provideNonNullHelper(instance);
  }
  
  public static HelperFactory create(LenguasApiModule module)
  {
    return new HelperFactory(module);
  }
  
  /**
   * Preconditions.checkNotNull throws a NullPointerException with this message if the module
   * returns null.
   */
  public static LenguasApi provideNonNullHelper(LenguasApiModule instance)
  {
    return Preconditions.checkNotNull(instance.provideHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }
  
  /**
   * Raw Factory return type; callers cast to LenguasApi.
   */
  @Override
  public Object get() {
		return provideHelper();
}
}
