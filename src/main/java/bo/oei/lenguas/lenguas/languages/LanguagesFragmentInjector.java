/*
 * Three static setters that fill LanguagesFragment's dataManager, disposables and gson.
 * dataManager and disposables must be set before onViewCreated starts the load, and gson before
 * the pager builds pages.
 */
package bo.oei.lenguas.lenguas.languages;

import com.google.gson.Gson;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

public final class LanguagesFragmentInjector {
    public static void injectDataManager(LanguagesFragment fragment, LenguasRepository dataManager) {
        fragment.dataManager = dataManager;
    }

    public static void injectDisposables(LanguagesFragment fragment, io.reactivex.disposables.CompositeDisposable disposables) {
        fragment.disposables = disposables;
    }

    public static void injectGson(LanguagesFragment fragment, Gson gson) {
        fragment.gson = gson;
    }
}
