package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import io.reactivex.disposables.CompositeDisposable;

public final class UserProfilePresenterInjector {
    /**
     * Writes the presenter's package-visible field directly, so it must stay in the presenter's
     * package.
     */
    public static void injectDisposables(ClubCreateFragment presenter, CompositeDisposable disposables) {
        presenter.disposables = disposables;
    }

    public static void injectRepository(ClubCreateFragment presenter, LenguasRepository repository) {
        presenter.repository = repository;
    }
}
