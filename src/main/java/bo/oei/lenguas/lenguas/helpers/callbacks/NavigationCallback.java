package bo.oei.lenguas.lenguas.helpers.callbacks;

import android.support.v4.app.Fragment;

/**
 * Lets a fragment drive its host's progress indicator, fragment swaps, messages and selected
 * position.
 */
public interface NavigationCallback {
    void showProgress();
    void hideProgress();
    void replaceFragment(Fragment fragment, String tag);
    void navigateTo(String tag);
    void selectPosition(int position);
    // An info dialog was closed, by its button or by cancelling it.
    void onInfoDialogClosed();
    // The action button of an action dialog was pressed; code is the dialog's request code.
    void onDialogAction(int code);
    // The retry button of the no-internet dialog was pressed.
    void onNoInternetRetry();
}
