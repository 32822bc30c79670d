/*
 * Shows an error as an alert dialog in one of two forms, chosen by the "type" argument that a
 * factory method stores: an info form with a single button, or an action form with an action
 * button and a cancel button. onCreateDialog takes the hosting activity as a NavigationCallback,
 * reads the type and hands off to buildDialog. buildDialog fills the title and description, then
 * picks the icon and the buttons. Button clicks report to the callback and then call dismiss().
 * onCancel also reports, but only for the info form.
 */
package bo.oei.lenguas.lenguas.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;

public class ErrorDialog extends DialogFragment {

    /**
     * Values stored under "type". buildDialog switches on them, and onCancel treats only
     * INFO_DIALOG as needing a callback.
     */
    private static final int INFO_DIALOG = 2;
    private static final int ACTION_DIALOG = 1;

    private ImageView imageView;
    /**
     * Set in onCreateDialog from the arguments and read later by buildDialog and onCancel, so it
     * must be set before the dialog is built.
     */
    private int type;

    /**
     * The hosting activity, cast in onCreateDialog. It stays null when the activity was null
     * there, which is why onCancel checks it.
     */
    private NavigationCallback listener;

    public ErrorDialog() {
        // Required empty public constructor
    }

    /**
     * Builds an info dialog. Its arguments carry no action or code, so only the single closing
     * button is shown.
     */
    public static ErrorDialog newInfoInstance(String title, String desc) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("desc", desc);
        args.putInt("type", INFO_DIALOG);

        ErrorDialog fragment = new ErrorDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * actionCode is stored under "code" and handed back unchanged to
     * NavigationCallback.onDialogAction when the action button is pressed, so the host can tell
     * several action dialogs apart.
     */
    public static ErrorDialog newActionInstance(String title, String desc, String action,
                                                int actionCode) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("desc", desc);
        args.putString("action", action);
        args.putInt("code", actionCode);
        args.putInt("type", ACTION_DIALOG);

        ErrorDialog fragment = new ErrorDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v4.app.FragmentActivity activity = getActivity();
        if(activity == null) {
            // Just dismiss the dialog but super.onCreateDialog must be called anyway
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }

        // The activity must implement NavigationCallback, or this cast throws ClassCastException.
        listener = (NavigationCallback) activity;
        // 0 is passed as the default, and it matches neither dialog type.
        type = BundleUtils.getIntOrDefault(getArguments(), "type", 0);

        return buildDialog(activity);
    }

    private Dialog buildDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v =
                inflater.inflate(R.layout.dialog_error, null);

        imageView = (ImageView) v.findViewById(R.id.dialog_error_image);

        bindViews(v);

        // Any type other than the two constants, such as 0 from missing arguments, matches no
        // case, and the builder is created without a view or buttons.
        switch (type) {
            case ACTION_DIALOG:
                imageView.setImageResource(R.drawable.warning);
                builder = buildActionDialog(builder, v);
                break;
            case INFO_DIALOG:
                imageView.setImageResource(R.drawable.exclamation);
                builder = buildSingleButton(builder, v);
                break;
        }

        return builder.create();
    }

    /**
     * Reads title and desc with an empty string as the default and writes them into the inflated
     * layout.
     */
    private void bindViews(View v) {
        String title = BundleUtils.getStringOrDefault(getArguments(), "title", "");
        String desc = BundleUtils.getStringOrDefault(getArguments(), "desc", "");

        TextView titleText = (TextView) v.findViewById(R.id.dialog_error_title);
        TextView descText = (TextView) v.findViewById(R.id.dialog_error_desc);

        titleText.setText(title);
        descText.setText(desc);

        imageView = (ImageView) v.findViewById(R.id.dialog_error_image);
    }

    private AlertDialog.Builder buildSingleButton(
            AlertDialog.Builder builder, View v) {
        imageView.setImageResource(R.drawable.exclamation);
        builder.setView(v)
                .setPositiveButton(R.string.no_internet_fragment_button,
                (dialog, id) -> onDismissClick(dialog, id));
        return builder;
    }

    /**
     * Notifies the host first, so the callback runs before dismiss() starts removing the fragment.
     */
    private void onDismissClick(DialogInterface dialog, int which) {
        listener.onInfoDialogClosed();
        dismiss();
    }

    private AlertDialog.Builder buildActionDialog(AlertDialog.Builder builder,
                                                           View v) {
        String action = BundleUtils.getStringOrDefault(getArguments(), "action", "");
        // The code falls back to 0 when absent. It is final so the lambda below can capture it.
        final int code = BundleUtils.getIntOrDefault(getArguments(), "code", 0);

        // Build the Actions for the alert's dialog
        builder.setView(v)
                .setPositiveButton(action,
                        (dialog, which) -> onActionClick(code, dialog, which))
                .setNegativeButton(R.string.dialog_cancel,
                        (dialog, id) -> onCancelClick(dialog, id));

        return builder;
    }

    /**
     * Passes the code given to newActionInstance back to the host, then dismisses.
     */
    private void onActionClick(int code, DialogInterface dialog, int id) {
        listener.onDialogAction(code);
        dismiss();
    }

    /**
     * Cancelling an action dialog calls only dismiss(). The listener is not notified.
     */
    private void onCancelClick(DialogInterface dialog, int which) {
        dismiss();
    }

    /**
     * Runs when the dialog is cancelled, for example by the back key, but not when a button calls
     * dismiss(). For info dialogs it gives the host the same onInfoDialogClosed signal as the
     * button. The null check covers an early return from onCreateDialog that left listener unset.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if(listener != null && type == INFO_DIALOG)
            listener.onInfoDialogClosed();

        super.onCancel(dialog);
    }
}
