/*
 * Static setters that write InvitationDialog's package-private service and disposables fields from
 * outside the fragment. A caller uses them to supply both dependencies before the dialog's
 * lifecycle methods need them.
 */
package bo.oei.lenguas.lenguas.dialog;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import io.reactivex.disposables.CompositeDisposable;

public final class InvitationDialogInjector {
    public static void setService(InvitationDialog fragment, LenguasRepository service) {
        fragment.service = service;
    }

    public static void setDisposables(InvitationDialog fragment, CompositeDisposable disposables) {
        fragment.disposables = disposables;
    }
}
