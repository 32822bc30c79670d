package bo.oei.lenguas.lenguas.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;

/**
 * Shows a no-internet message with a single retry button. The host activity must implement
 * NavigationCallback.
 */
public class NoInternetDialog extends DialogFragment {
    private NavigationCallback listener;

    public NoInternetDialog() {
        // Required empty public constructor
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(getActivity() == null) {
            // Just dismiss the dialog but super.onCreateDialog must be called anyway
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }

        // Throws ClassCastException if the host activity does not implement NavigationCallback.
        listener = (NavigationCallback) getActivity();
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.dialog_no_internet, null);
        builder.setView(v)
                .setPositiveButton(R.string.no_internet_fragment_button,
                        (dialog, id) -> onRetryClick(dialog, id));

        return builder.create();
    }

    private void onRetryClick(DialogInterface dialog, int which) {
        // When a listener exists, dismiss() is not called here, so handling the dialog after a retry is
        // left to onNoInternetRetry. dismiss() runs only when there is no listener.
        if(listener != null) {
            listener.onNoInternetRetry();
        } else {
            dismiss();
        }
    }
}
