/*
 * Static setters that write the repository and disposables fields of ClubRankingFragment directly.
 * They work only from this package because those @Inject fields have default access.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import io.reactivex.disposables.CompositeDisposable;

public final class ClubRankingInjector {

    public static void setRepository(ClubRankingFragment instance, LenguasRepository repository) {
        instance.repository = repository;
    }

    public static void setDisposables(ClubRankingFragment instance, CompositeDisposable disposables) {
        instance.disposables = disposables;
    }
}
