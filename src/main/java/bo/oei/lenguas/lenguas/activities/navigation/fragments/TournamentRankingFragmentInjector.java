package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.Context;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Writes the package-private fields of TournamentRankingFragment2 directly, so those fields must
 * stay non-private and in this package.
 */
public final class TournamentRankingFragmentInjector {

    public static void injectDisposable(TournamentRankingFragment2 target, CompositeDisposable compositeDisposable) {
        target.compositeDisposable = compositeDisposable;
    }

    public static void injectRepository(TournamentRankingFragment2 target, LenguasRepository repository) {
        target.repository = repository;
    }

    /**
     * This injected context, not the one passed to onAttach, is what the pagination colour lookups
     * use.
     */
    public static void injectContext(TournamentRankingFragment2 target, Context context) {
        target.context = context;
    }
}
