/*
 * Two static setters that assign LanguageItemFragment's dataManager and gson. gson must be set
 * before onCreate, which parses the arguments with it.
 */
package bo.oei.lenguas.lenguas.languages;

import com.google.gson.Gson;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

public final class LanguageItemFragmentInjector {
    public static void injectDataManager(LanguageItemFragment fragment, LenguasRepository dataManager) {
        fragment.dataManager = dataManager;
    }

    public static void injectGson(LanguageItemFragment fragment, Gson gson) {
        fragment.gson = gson;
    }
}
