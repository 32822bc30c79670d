/*
 * Assigns UserProfileFragment's two injected fields directly, as an alternative to the Dagger
 * injection in onAttach, for callers that supply the repository and CompositeDisposable
 * themselves.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import io.reactivex.disposables.CompositeDisposable;

public final class UserProfileFragmentInjector {
    public static void injectRepository(UserProfileFragment fragment, LenguasRepository repository) {
        fragment.repository = repository;
    }

    public static void injectDisposables(UserProfileFragment fragment, CompositeDisposable disposables) {
        fragment.disposables = disposables;
    }
}
