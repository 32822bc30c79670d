/*
 * Lets DaggerAppComponent set a TournamentRoundsFragment's disposable container, repository and
 * Gson, each by a plain field write with no checks.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Writes the disposables, repository and gson fields of TournamentRoundsFragment directly.
 * They must stay visible within this package.
 */
public final class TournamentRoundsFragmentInjector {

    /**
     * The target field is named disposables here, while the ranking injector writes
     * compositeDisposable.
     */
    public static void injectDisposable(TournamentRoundsFragment target, CompositeDisposable compositeDisposable) {
        target.disposables = compositeDisposable;
    }

    public static void injectRepository(TournamentRoundsFragment target, LenguasRepository repository) {
        target.repository = repository;
    }

    public static void injectGson(TournamentRoundsFragment target, com.google.gson.Gson gson) {
        target.gson = gson;
    }
}
