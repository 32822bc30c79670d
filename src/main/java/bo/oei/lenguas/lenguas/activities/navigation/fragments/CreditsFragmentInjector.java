/*
 * Static setters that write the package-private injected fields of a CreditsFragment, assigning
 * its repository and disposable composite directly from the same package.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import io.reactivex.disposables.CompositeDisposable;

/** Assigns the injected dependencies to a {@link CreditsFragment}. */
public final class CreditsFragmentInjector {
    public static void setRepository(CreditsFragment fragment, LenguasRepository repository) {
        fragment.repository = repository;
    }

    public static void setDisposables(CreditsFragment fragment, CompositeDisposable disposable) {
        fragment.disposables = disposable;
    }
}
