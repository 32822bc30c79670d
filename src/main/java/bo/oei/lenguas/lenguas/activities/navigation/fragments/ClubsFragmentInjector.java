/*
 * Static setters that write the package-private injected fields of a ClubsFragment; because they
 * are in the same package, they can assign the repository, Gson instance and disposable composite
 * directly.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import com.google.gson.Gson;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import io.reactivex.disposables.CompositeDisposable;

/** Assigns the injected dependencies to a {@link ClubsFragment}. */
public final class ClubsFragmentInjector {
    public static void setDisposables(ClubsFragment fragment, CompositeDisposable disposables) {
        fragment.disposables = disposables;
    }

    public static void setClubRepository(ClubsFragment fragment, LenguasRepository clubRepository) {
        fragment.clubRepository = clubRepository;
    }

    public static void setGson(ClubsFragment fragment, Gson gson) {
        fragment.gson = gson;
    }
}
