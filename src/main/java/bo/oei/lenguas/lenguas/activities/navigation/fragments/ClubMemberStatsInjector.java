/*
 * Static setters that write the three @Inject fields of ClubMemberStatsFragment directly,
 * bypassing onAttach. They work only from this package because those fields have default access,
 * and each call replaces the field as given.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

public final class ClubMemberStatsInjector {

    public static void setDisposables(ClubMemberStatsFragment instance,
                                      CompositeDisposable disposables) {
        instance.disposables = disposables;
    }

    public static void setRepository(ClubMemberStatsFragment instance,
                                     LenguasRepository repository) {
        instance.repository = repository;
    }

    public static void setGson(ClubMemberStatsFragment instance, Gson gson) {
        instance.gson = gson;
    }
}
