/*
 * Static setters that assign CardInfoFragment's repository and disposables fields directly. They
 * rely on those fields being package-visible from this same package.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import io.reactivex.disposables.CompositeDisposable;

public final class CardInfoFragmentInjector {

    public static void injectDisposables(CardInfoFragment fragment, CompositeDisposable disposables) {
        fragment.disposables = disposables;
    }

    public static void injectRepository(CardInfoFragment fragment, LenguasRepository repository) {
        fragment.cardRepository = repository;
    }
}
