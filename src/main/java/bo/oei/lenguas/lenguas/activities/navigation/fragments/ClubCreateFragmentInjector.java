/*
 * Two static setters give a ClubCreateFragment its disposables container and repository by
 * assigning its fields directly. Neither depends on the other, and a null fragment throws
 * NullPointerException.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import io.reactivex.disposables.CompositeDisposable;

public final class ClubCreateFragmentInjector {
    /**
     * Writes the fragment's package-visible field directly, so it must stay in the fragment's
     * package.
     */
    public static void injectDisposables(ClubCreateFragment fragment, CompositeDisposable disposables) {
        fragment.disposables = disposables;
    }

    /**
     * Like injectDisposables, this replaces any repository already set.
     */
    public static void injectRepository(ClubCreateFragment fragment, LenguasRepository repository) {
        fragment.repository = repository;
    }
}
