/*
 * Provides a new, empty CompositeDisposable each time it is called.
 */
package bo.oei.lenguas.lenguas.di;

import io.reactivex.disposables.CompositeDisposable;

public class RxModule
{
  CompositeDisposable provideCompositeDisposable() {
    return new CompositeDisposable();
  }
}
