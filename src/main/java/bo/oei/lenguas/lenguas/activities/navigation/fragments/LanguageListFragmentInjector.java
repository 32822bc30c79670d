package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.SharedPreferences;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

/**
 * Static setters for the fragment's injected fields. repository and disposables must be set
 * before onViewCreated starts the load, and preferences before a row is tapped.
 */
public final class LanguageListFragmentInjector {

    public static void injectPreferences(LanguageListFragment languageListFragment, SharedPreferences preferences) {
        languageListFragment.preferences = preferences;
    }

    public static void injectRepository(LanguageListFragment languageListFragment, LenguasRepository repository) {
        languageListFragment.repository = repository;
    }

    public static void injectDisposables(LanguageListFragment languageListFragment, io.reactivex.disposables.CompositeDisposable disposables) {
        languageListFragment.disposables = disposables;
    }

}
