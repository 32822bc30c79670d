/*
 * Provides a fresh, empty CompositeDisposable on each call.
 */
package bo.oei.lenguas.lenguas.di;

import io.reactivex.disposables.CompositeDisposable;

class DisposableModule
{
	CompositeDisposable provideCompositeDisposable()  {
    return new CompositeDisposable();
  }
}
