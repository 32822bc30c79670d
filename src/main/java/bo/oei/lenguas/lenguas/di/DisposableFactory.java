/*
 * Supplies a CompositeDisposable from DisposableModule. get() runs through the instance method and
 * the static overload to a null-checked call on the module. Each call yields a new, empty
 * container.
 */
package bo.oei.lenguas.lenguas.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.disposables.CompositeDisposable;

public final class DisposableFactory implements Factory
{
  private final DisposableModule module;
  
  public CompositeDisposable provideCompositeDisposable()
  {
    return provideCompositeDisposable(this.module);
  }
  
  public static CompositeDisposable provideCompositeDisposable(DisposableModule instance)
  {
    return provideNonNullCompositeDisposable(instance);
  }
  
  public static DisposableFactory create(DisposableModule module)
  {
    return new DisposableFactory(module);
  }
  
  /**
   * Throws a NullPointerException with this message if the module returns null.
   */
  public static CompositeDisposable provideNonNullCompositeDisposable(DisposableModule instance)
  {
    return Preconditions.checkNotNull(instance.provideCompositeDisposable(), "Cannot return null from a non-@Nullable @Provides method");
  }
  

  public DisposableFactory(DisposableModule module)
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
