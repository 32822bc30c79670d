/*
 * Static setters that give LeaveClubDialog its disposables and service fields. Both are needed
 * before leaveClub or removeMember starts a request.
 */
package bo.oei.lenguas.lenguas.dialog;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import io.reactivex.disposables.CompositeDisposable;

public final class LeaveClubDialogInjector {
    public static void setDisposables(LeaveClubDialog fragment, CompositeDisposable disposables) {
        fragment.disposables = disposables;
    }

    public static void setService(LeaveClubDialog fragment, LenguasRepository service) {
        fragment.service = service;
    }
}
