package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.SharedPreferences;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

/**
 * Static setters for the fragment's injected fields. All four must be called before onCreateView,
 * because showTitle reads preferences there.
 */
public final class LevelsFragmentInjector {

    public static void injectRepository(LevelsFragment levelsFragment, LenguasRepository repository) {
        levelsFragment.repository = repository;
    }

    public static void injectGson(LevelsFragment levelsFragment, com.google.gson.Gson gson) {
        levelsFragment.gson = gson;
    }

    public static void injectPreferences(LevelsFragment levelsFragment, SharedPreferences preferences) {
        levelsFragment.preferences = preferences;
    }

    public static void injectDisposables(LevelsFragment levelsFragment, io.reactivex.disposables.CompositeDisposable disposables) {
        levelsFragment.disposables = disposables;
    }

}
