/*
 * Runs the join-club form: the user types a code, presses join, and the code is sent through
 * LenguasRepository.joinClub. The click goes through validateCode, which blocks empty input, then
 * to joinClub, which locks the button and shows loading while the request runs off the main
 * thread. Results land on the main thread in onJoinResponse or onJoinError. These either hand the
 * club to the target fragment, or show an error and unlock the form. service, disposables and gson
 * must be set before use, and disposables is cleared in onDestroy.
 */
package bo.oei.lenguas.lenguas.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.models.club.ClubRequest;
import bo.oei.lenguas.lenguas.models.club.ResponseJoinedClub;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.google.gson.Gson;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

/**
 * Takes a club code from the user and asks the server to join. On success the club goes, as JSON,
 * to getTargetFragment().onActivityResult with request code 200 and RESULT_OK.
 */
public class JoinClubDialog extends DialogFragment {
    /**
     * Package-private so JoinClubDialogInjector can set them. gson serializes the joined club for
     * the result.
     */
    LenguasRepository service;
    CompositeDisposable disposables;
    Gson gson;

    private EditText codeInput;
    private TextView errorText;
    private Button joinButton;
    private DotProgressBar loadingBar;

    public JoinClubDialog() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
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

        // The join listener is set on a button inside the custom layout rather than through
        // setPositiveButton, so a click does not close the dialog by itself and errors can be
        // shown in place.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_join_club, null);
        builder.setView(view);

        codeInput = (EditText) view.findViewById(R.id.join_dialog_edit_text);
        joinButton = (Button) view.findViewById(R.id.button_join_club);
        errorText = (TextView) view.findViewById(R.id.join_dialog_error);
        loadingBar = (DotProgressBar) view.findViewById(R.id.join_dialog_loading);

        joinButton.setOnClickListener(v -> onJoinClick(v));

        return builder.create();
    }

    private void onJoinClick(View v) {
        validateCode();
    }

    private void validateCode() {
        String code = codeInput.getText().toString();
        // Only an empty string is rejected. Input of spaces, for example "  ", has length 2 and is
        // sent to the server.
        if(code.isEmpty()) {
            errorText.setText(R.string.club_join_empty_code);
            errorText.setVisibility(View.VISIBLE);
        } else {
            joinClub();
        }
    }

    /**
     * Disabling the button keeps a second click from starting a parallel request while this one is
     * pending. showJoinError enables it again.
     */
    private void joinClub() {
        loadingBar.setVisibility(View.VISIBLE);
        joinButton.setEnabled(false);

        Disposable subscription =
                service.joinClub(buildRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onJoinResponse(response);
                }, throwable -> {
                    onJoinError(throwable);
                });
        disposables.add(subscription);
    }

    /**
     * Reads the input at call time. joinClub calls this right after validateCode, so it sends the
     * same text that passed the check.
     */
    private ClubRequest buildRequest() {
        String code = codeInput.getText().toString();
        return new ClubRequest(code);
    }

    private void onJoinResponse(ResponseJoinedClub response) {
        // Returns before touching any view when isAdded() is false or getTargetFragment() is null. In that case
        // loadingBar and joinButton keep their in-progress state.
        if(!isAdded() || getTargetFragment() == null) return;

        loadingBar.setVisibility(View.GONE);
        // When getJoined() is false a response still arrived, so the form shows club_join_error
        // and unlocks for another try.
        if(response.getJoined()) {
            String clubJson = gson.toJson(response.getClub());

            // The club travels as JSON under the extra key "bo.oei.lenguas.join_club_extra", and
            // the receiver must parse it back into a matching model.
            Intent intent = new Intent();
            intent.putExtra("bo.oei.lenguas.join_club_extra", clubJson);

            // dismiss() is called before the result is delivered, so the target sees the result
            // with the dialog already closing.
            dismiss();
            getTargetFragment().onActivityResult(200,
                    Activity.RESULT_OK, intent);
        } else {
            errorText.setText(R.string.club_join_error);
            showJoinError();
        }
    }

    private void onJoinError(Throwable throwable) {
        // Nothing is shown when the fragment is no longer attached.
        if(!isAdded()) return;

        // Show that the operation failed for join club request
        if(throwable instanceof HttpException) {
            try {
                HttpException e = (HttpException) throwable;
                errorText.setText(R.string.club_join_unknown_error);
                if(e.code() == 404) {
                    errorText.setText(R.string.club_join_not_found);
                }
            } catch (Exception e2) {
                errorText.setText(R.string.club_join_unknown_error);
            }
        }
        else {
            errorText.setText(R.string.club_join_unknown_error);
        }

        showJoinError();
    }

    /**
     * The shared ending of every failure path: it shows the message, hides loading and re-enables
     * the button so the user can retry.
     */
    private void showJoinError() {
        errorText.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        joinButton.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing pending requests here keeps onJoinResponse and onJoinError from running after
        // destruction.
        disposables.clear();
    }
}
