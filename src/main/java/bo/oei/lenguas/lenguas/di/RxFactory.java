/*
 * Supplies a CompositeDisposable from RxModule. get() goes through the instance method and the
 * static overload to a null-checked call on the module. Each call returns a new, empty container.
 */
package bo.oei.lenguas.lenguas.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.disposables.CompositeDisposable;

public final class RxFactory implements Factory
{
  private final RxModule module;
  
  public CompositeDisposable provideCompositeDisposable()
  {
    return provideCompositeDisposable(this.module);
  }
  
  public static CompositeDisposable provideCompositeDisposable(RxModule instance)
  {
    return provideNonNullCompositeDisposable(instance);
  }
  
  public static RxFactory create(RxModule module)
  {
    return new RxFactory(module);
  }
  
  /**
   * Throws a NullPointerException with this message when the module returns null.
   */
  public static CompositeDisposable provideNonNullCompositeDisposable(RxModule instance)
  {
    return Preconditions.checkNotNull(instance.provideCompositeDisposable(), "Cannot return null from a non-@Nullable @Provides method");
  }
  

  public RxFactory(RxModule module)
  {
    this.module = module;
  }
  
  /**
   * Raw Factory return type; callers cast to CompositeDisposable.
   */
  @Override
  public Object get() {
    return provideCompositeDisposable();
  }
}
