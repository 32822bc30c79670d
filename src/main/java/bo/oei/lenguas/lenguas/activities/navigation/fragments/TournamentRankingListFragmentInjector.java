/*
 * Lets the component's injection code fill a TournamentRankingListFragment's disposable container,
 * repository and context before the fragment uses them.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.Context;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Writes the package-private fields of TournamentRankingListFragment directly, so those fields must
 * stay non-private and in this package.
 */
public final class TournamentRankingListFragmentInjector {

    /**
     * Overwrites any earlier value without checks; DaggerAppComponent calls it with a new
     * disposableProvider result for each fragment it injects.
     */
    public static void injectDisposable(TournamentRankingListFragment target, CompositeDisposable compositeDisposable) {
        target.compositeDisposable = compositeDisposable;
    }

    public static void injectRepository(TournamentRankingListFragment target, LenguasRepository repository) {
        target.repository = repository;
    }

    /**
     * This injected context, not the one passed to onAttach, is what the pagination colour lookups
     * use.
     */
    public static void injectContext(TournamentRankingListFragment target, Context context) {
        // DaggerAppComponent passes contextProvider's context here.
        target.context = context;
    }
}
