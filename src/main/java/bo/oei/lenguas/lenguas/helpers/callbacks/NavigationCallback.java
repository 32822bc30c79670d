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
    void showMessage(String message);
    void selectPosition(int position);
}
