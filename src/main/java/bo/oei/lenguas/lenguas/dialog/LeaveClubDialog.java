/*
 * Asks the user to confirm leaving a club or removing a member, then sends the matching request
 * through LenguasRepository. onCreateDialog reads the club id and leave type from the arguments
 * built by newInstance, inflates the layout, and setupButtons binds the leave button to either
 * leaveClub or removeMember. Both requests lock the button, show loading, run on the io scheduler
 * and report back on the main thread. Successes go to finishWithLeft or finishWithRemoved, and
 * both flows share onLeaveError. service and disposables must be set before a request starts.
 */
package bo.oei.lenguas.lenguas.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.exceptions.HttpStatusException;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.models.SuccessResponse;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import com.github.silvestrpredko.dotprogressbar.DotProgressBar;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Confirmation dialog with two flows chosen by "leave_type". Type 1 leaves the club; type 2
 * removes the member given by "id_user". Successes reach getTargetFragment().onActivityResult with request code 1
 * (leave) or 2 (remove). HttpStatusException failures always use request code 1 with
 * RESULT_CANCELED.
 */
public class LeaveClubDialog extends DialogFragment {
    /**
     * Package-private so LeaveClubDialogInjector can set them.
     */
    CompositeDisposable disposables;
    LenguasRepository service;

    private TextView messageText;
    private DotProgressBar loadingBar;
    private Button leaveButton;

    /**
     * Read from the arguments in onCreateDialog and used later by both request methods, which run
     * only after the dialog is built.
     */
    private int clubId;

    public LeaveClubDialog() {
        // Required empty public constructor
    }

    /**
     * userId and userName matter only for leaveType 2: the name fills the question text and the id
     * names the member to remove.
     */
    public static LeaveClubDialog newInstance(int clubId, int userId, String userName, int leaveType) {

        Bundle args = new Bundle();
        args.putInt("id_club", clubId);
        args.putInt("id_user", userId);
        args.putString("user_name", userName);
        args.putInt("leave_type", leaveType);

        LeaveClubDialog fragment = new LeaveClubDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        if(activity == null) {
            // Just dismiss the dialog but super.onCreateDialog must be called anyway
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }

        clubId = BundleUtils.getIntOrDefault(getArguments(), "id_club", 0);
        // 0 is the default when the argument is missing.
        int leaveType = BundleUtils.getIntOrDefault(getArguments(), "leave_type", 0);

        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(activity);

        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.dialog_leave_club, null);
        builder.setView(v);

        messageText = (TextView) v.findViewById(R.id.club_leave_message);
        leaveButton = (Button) v.findViewById(R.id.button_leave_club);
        loadingBar = (DotProgressBar) v.findViewById(R.id.club_leave_loading);
        TextView stayButton = (TextView) v.findViewById(R.id.button_stay_club);

        // Stay just closes the dialog, and no result is sent to the target fragment.
        stayButton.setOnClickListener(v1 -> onStayClick(v1));

        setupButtons(leaveType);

        return builder.create();
    }

    private void onStayClick(View v) {
        dismiss();
    }

    private void setupButtons(int leaveType) {
        // Any leaveType other than 1 or 2 leaves the message and button text as the layout has
        // them and sets no click listener on the leave button.
        switch (leaveType) {
            case 1:
                messageText.setText(R.string.leave_club_question);
                leaveButton.setText(R.string.leave_club);
                leaveButton.setOnClickListener(v1 -> onLeaveClick(v1));
                break;
            case 2:
                String userName =
                        BundleUtils.getStringOrDefault(getArguments(), "user_name", "");
                // remove_member_question takes the user name as a format argument. A missing name
                // puts an empty string there.
                messageText.setText(
                        getString(R.string.remove_member_question, userName));
                leaveButton.setText(R.string.club_member_remove);
                leaveButton.setOnClickListener(v1 -> onRemoveClick(v1));
                break;
        }
    }

    private void onLeaveClick(View v) {
        leaveClub();
    }

    private void onRemoveClick(View v) {
        removeMember();
    }

    private void removeMember() {
        // Locked before the request so a second tap cannot send another one. Only the generic
        // error path in onLeaveError unlocks it.
        leaveButton.setEnabled(false);
        loadingBar.setVisibility(View.VISIBLE);
        // Falls back to 0 when id_user is missing.
        int userId = BundleUtils.getIntOrDefault(getArguments(), "id_user", 0);

        Disposable subscription =
                service.removeClubMember(clubId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onRemoveSuccess(response);
                }, throwable -> {
                    onLeaveError(throwable);
                });

        disposables.add(subscription);
    }

    /**
     * The response body is not inspected, so any successful emission counts as a removal.
     */
    private void onRemoveSuccess(SuccessResponse response) throws Exception {
        finishWithRemoved();
    }

    private void finishWithRemoved() {
        // When getTargetFragment() is null this returns before dismiss(), so both the result and the dismiss() call are
        // skipped.
        if(getTargetFragment() == null) return;

        getTargetFragment().onActivityResult(2, Activity.RESULT_OK, null);
        dismiss();
    }

    private void leaveClub() {
        leaveButton.setEnabled(false);
        loadingBar.setVisibility(View.VISIBLE);

        Disposable subscription =
                service.leaveClub(clubId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onLeaveSuccess(response);
                }, throwable -> {
                    onLeaveError(throwable);
                });
        disposables.add(subscription);
    }

    private void onLeaveSuccess(SuccessResponse response) throws Exception {
        finishWithLeft();
    }

    /**
     * Like finishWithRemoved, a null target skips both the result and dismiss(). Here the request
     * code is 1.
     */
    private void finishWithLeft() {
        if(getTargetFragment() == null) return;

        getTargetFragment().onActivityResult(1,
                Activity.RESULT_OK, null);
        dismiss();
    }

    private void onLeaveError(Throwable throwable) {
        // Handle HTTP status errors in a special way
        if(throwable instanceof HttpStatusException && getTargetFragment() != null) {
            HttpStatusException exception = (HttpStatusException) throwable;

            Intent errorData = new Intent();
            errorData.putExtra("bo.oei.lenguas.club.error", exception.getError());
            getTargetFragment().onActivityResult(1,
                    Activity.RESULT_CANCELED, errorData);

            dismiss();

            return;
        }

        // Generic error handling
        leaveButton.setEnabled(true);
        // The generic path unlocks the button and hides loading so the user can try again, and it
        // reports through service.showMessage instead of the target fragment.
        loadingBar.setVisibility(View.GONE);
        service.showMessage(R.string.error_retry);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here keeps request callbacks from reaching the dialog after it is destroyed.
        disposables.clear();
    }
}
