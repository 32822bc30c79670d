package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.app.Activity;

/**
 * Hint provider for card lesson fragments
 */

public interface HintProvider {
    /**
     * Shows a hint for the given activity
     * @param activity the activity to show a hint for
     */
    void showHint(Activity activity);
}
