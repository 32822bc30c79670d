/*
 * Shows a club invitation code that is fetched from LenguasRepository when the dialog is built,
 * and lets the user copy or share it once it arrives. onCreateDialog inflates the layout, wires
 * the copy image and the share button, and starts loadInvitationCode with the id stored by
 * newInstance. The request runs on the io scheduler and its result comes back on the main thread,
 * where showInvitationCode stores the token in code and reveals it. copyCode and share do nothing
 * while code is still null. service and disposables must be set before onCreateDialog, and
 * disposables is cleared in onDestroy.
 */
package bo.oei.lenguas.lenguas.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.models.game.TokenInvitation;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import com.github.silvestrpredko.dotprogressbar.DotProgressBar;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class InvitationDialog extends DialogFragment {
    /**
     * Package-private so InvitationDialogInjector can assign them. Both are used by
     * loadInvitationCode.
     */
    LenguasRepository service;
    CompositeDisposable disposables;

    private TextView codeText;
    private Button shareButton;
    private DotProgressBar loadingBar;
    private LinearLayout codeLayout;

    /**
     * The fetched token. It stays null until the request succeeds, and share and copyCode check
     * it.
     */
    private String code;

    public InvitationDialog() {
        // Required empty public constructor
    }

    /**
     * clubTokenId is stored as an int under the key "token_json" and read back in onCreateDialog
     * with 0 as the default.
     */
    public static InvitationDialog newInstance(int clubTokenId) {
        Bundle bundle = new Bundle();
        bundle.putInt("token_json", clubTokenId);

        InvitationDialog fragment = new InvitationDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so the fields are filled before any later
        // lifecycle call uses them.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(getActivity() == null) {
            // Just dismiss the dialog but super.onCreateDialog must be called anyway
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }

        int invitationId = BundleUtils.getIntOrDefault(getArguments(),
                "token_json", 0);

        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.dialog_invitation, null);
        builder.setView(v);

        codeText = (TextView) v.findViewById(R.id.invitation_code_text);
        shareButton = (Button) v.findViewById(R.id.invitation_button_share);
        ImageView copyImage = (ImageView) v.findViewById(R.id.invitation_copy_image);
        loadingBar = (DotProgressBar) v.findViewById(R.id.invitation_loading);
        codeLayout = (LinearLayout) v.findViewById(R.id.invitation_code_layout);

        copyImage.setOnClickListener(v1 -> onCopyClick(v1));

        shareButton.setOnClickListener(v2 -> onShareClick(v2));

        loadInvitationCode(invitationId);

        return builder.create();
    }

    private void onCopyClick(View v) {
        copyCode();
    }

    private void onShareClick(View v) {
        share();
    }

    /**
     * The loading bar shows until a result arrives. On error the failure is only logged, so the
     * bar stays visible and code stays null, which leaves copy and share doing nothing.
     */
    private void loadInvitationCode(int id) {
        loadingBar.setVisibility(View.VISIBLE);

        Disposable subscription =
                service.getClubInvitation(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(invitation -> {
                    showInvitationCode(invitation);
                }, error -> {
                    logError(error);
                });
        // Added so onDestroy can dispose the request and keep its callbacks from reaching the
        // views after the fragment is gone.
        disposables.add(subscription);
    }

    private static void logError(Throwable error) throws Exception {
        Log.w("DialogCodeInvitation", "getInvitationCode: error getting the code:",
                error);
    }

    /**
     * Runs on the main thread because of observeOn, so updating views here is allowed.
     */
    private void showInvitationCode(TokenInvitation invitation) {
        code = invitation.getToken();
        codeText.setText(code);
        loadingBar.setVisibility(View.GONE);
        codeLayout.setVisibility(View.VISIBLE);
        shareButton.setEnabled(true);
    }

    private void share() {
        // Returns without action when the fragment is detached or the token has not arrived yet.
        if(getActivity() == null || code == null) return;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, code);
        shareIntent.setType("text/plain");
        // createChooser shows the system app picker, titled "Compartir en", each time instead of
        // going to a default app.
        startActivity(Intent.createChooser(shareIntent, "Compartir en"));
    }

    private void copyCode() {
        if(code != null)
            service.copyInvitationCode(code);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear() disposes the pending subscriptions but, unlike dispose(), leaves the container
        // usable.
        disposables.clear();
    }
}
