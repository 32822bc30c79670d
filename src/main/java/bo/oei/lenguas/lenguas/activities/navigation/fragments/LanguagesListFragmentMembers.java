/*
 * Static setters that assign a LanguagesListFragment's package-visible injected fields directly,
 * so its repository, preferences and disposable container can be supplied without the fragment's
 * own injection in onAttach.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.SharedPreferences;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import io.reactivex.disposables.CompositeDisposable;

public final class LanguagesListFragmentMembers {

    public static void setLanguageService(
            LanguagesListFragment instance, LenguasRepository languageService) {
        instance.languageService = languageService;
    }

    public static void setPreferences(LanguagesListFragment instance, SharedPreferences preferences) {
        instance.preferences = preferences;
    }

    /**
     * onDetach disposes whatever container is set here, ending every subscription the fragment
     * added.
     */
    public static void setDisposables(
            LanguagesListFragment instance, CompositeDisposable disposables) {
        instance.disposables = disposables;
    }
}
