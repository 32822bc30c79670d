/*
 * Static setters for JoinClubDialog's package-private service, disposables and gson fields. All
 * three must be assigned before the join flow runs, since joinClub and onJoinResponse read them.
 */
package bo.oei.lenguas.lenguas.dialog;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

public final class JoinClubDialogInjector {
    public static void setService(JoinClubDialog fragment, LenguasRepository service) {
        fragment.service = service;
    }

    public static void setDisposables(JoinClubDialog fragment, CompositeDisposable disposables) {
        fragment.disposables = disposables;
    }

    public static void setGson(JoinClubDialog fragment, Gson gson) {
        fragment.gson = gson;
    }
}
