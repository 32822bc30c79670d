/*
 * Static setters assign ClubDetailFragment's three package-private injected fields from outside
 * the class; each simply stores the given value, with no checks.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

/**
 * Helper class for injecting dependencies in instances of {@link ClubDetailFragment}.
 */
public final class ClubDetailFragmentInjector {

    public static void injectDisposables(ClubDetailFragment o, io.reactivex.disposables.CompositeDisposable v) {
        o.disposables = v;
    }

    public static void injectRepository(ClubDetailFragment o, LenguasRepository v) {
        o.repository = v;
    }

    public static void injectGson(ClubDetailFragment o, com.google.gson.Gson v) {
        o.gson = v;
    }

}
