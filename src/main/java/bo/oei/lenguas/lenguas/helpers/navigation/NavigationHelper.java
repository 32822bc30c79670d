/*
 * Static helpers for screen flow: swapping fragments into the main container, checking
 * connectivity, routing to the login or sign-up page, and showing error and action dialogs. They
 * also show tooltips and Spotlight tutorials. Dialogs and fragments go through the FragmentManager
 * passed in, and targets from buildTooltip or buildStyledTooltip can be passed in order to
 * showTutorial. The nested interfaces are callback contracts for other classes to implement.
 */
package bo.oei.lenguas.lenguas.helpers.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.auth.AuthFragment;
import bo.oei.lenguas.lenguas.dialog.ErrorDialog;
import bo.oei.lenguas.lenguas.dialog.NoInternetDialog;
import bo.oei.lenguas.lenguas.helpers.view.RoundedRectDrawer;

import com.takusemba.spotlight.Spotlight;

public class NavigationHelper {

    /**
     * Callback that receives an Intent and a request code to launch for a result.
     */
    public interface ActivityResultCallback{
        void launchForResult(Intent data, int requestCode);
    }

    /**
     * Callback for asking the host to show a named auth page and for reporting a completed login.
     */
    public interface ActionListener {
        public void showAuthPage(String page);

        public void onLoggedIn();
    }

    /**
     * Adds onValueSelected to the package-level StringCallback interface, which is named in full
     * because this nested type shadows it.
     */
    public interface StringCallback extends bo.oei.lenguas.lenguas.helpers.navigation.StringCallback{
        void onValueSelected(String selection);
    };

    public interface BooleanCallback{
        public void onToggled(boolean isEnabled);
    }

    /**
     * True only when a connectivity service exists and reports an active network that is connected
     * or connecting.
     */
    private static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    public static void replaceFragment(FragmentManager fm, Fragment fragment, String tag){
        // Adding the transaction to the back stack lets Back restore the previous fragment in
        // fragment_container.
        fm.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.fragment_container, fragment, tag )
                .addToBackStack(null)
                .commit();
    }

    /**
     * Returns false and shows the no-connection dialog when offline, so callers can stop before
     * doing network work.
     */
    public static boolean checkConnection(Context appContext, FragmentManager fm){
        if (!isNetworkAvailable(appContext)){
            //No connection: show the no-connection dialog
            NoInternetDialog dialog = new NoInternetDialog();
            dialog.show(fm,"NoConnectionFragment");
            return false;
        }
        return true;
    }

    public static void showLoginFragmentFor(String destinyFragmentTag, FragmentManager fm){
        // Only "login" and "sign_up" act; any other tag does nothing. An AuthFragment tagged
        // "LoginContainerFragment" must already be added, or the lookup returns null and the call
        // throws.
        switch (destinyFragmentTag){
            case "login":
            case "sign_up":
                AuthFragment authFragment = (AuthFragment)fm.findFragmentByTag("LoginContainerFragment");
                authFragment.showPage(destinyFragmentTag);
                break;
        }
    }

    public static void showErrorDialog(FragmentManager fm, String title, String message){
        // Info-only dialog with no action; both dialog helpers use the tag ErrorDialogFragment.
        ErrorDialog errorDialog = ErrorDialog.newInfoInstance(title, message);
        errorDialog.show(fm,"ErrorDialogFragment");
    }

    public static void showErrorDialogWithAction(FragmentManager fm, String title, String message, String actionMessage, int requestCode){
        // The request code is handed to the dialog together with the action label.
        ErrorDialog errorDialog = ErrorDialog.newActionInstance(title, message, actionMessage, requestCode);
        errorDialog.show(fm,"ErrorDialogFragment");
    }

    /** An action dialog, the same as showErrorDialogWithAction. */
    public static void showMessageDialog(FragmentManager fm, String title, String message, String actionMessage, int requestCode) {
        showErrorDialogWithAction(fm, title, message, actionMessage, requestCode);
    }

    /**
     * A null activity makes this do nothing. closeOnTouch is passed to both settings of the
     * ClosePolicy, so a touch inside or outside the tooltip closes it.
     */
    public static void showTooltip(Activity activity, View actionView, String message, it.sephiroth.android.library.tooltip.Tooltip.Gravity gravity, long closeDelay, boolean closeOnTouch){
        if(activity == null)return;
        // Shows after 300 ms and activates after 500 ms, with closeDelay passed along with the
        // close policy. The tooltip has an arrow, no overlay and the custom style.
        it.sephiroth.android.library.tooltip.Tooltip.make(activity, new it.sephiroth.android.library.tooltip.Tooltip.Builder(101)
                .anchor(actionView, gravity)
                .closePolicy(new it.sephiroth.android.library.tooltip.Tooltip.ClosePolicy()
                        .insidePolicy(closeOnTouch, false)
                        .outsidePolicy(closeOnTouch, false), closeDelay)
                .activateDelay(500L)
                .showDelay(300L)
                .text(message)
                .withArrow(true)
                .withOverlay(false)
                .withStyleId(R.style.ToolTipLayoutCustom)
                .build()).show();
    }

    /**
     * Spotlight target circling actionView with the given radius, with title and description
     * resolved from string resource ids.
     */
    public static com.takusemba.spotlight.target.SimpleTarget buildTooltip(Activity activity, View actionView, int titleId, int descriptionId, int circleRadius){
        return new com.takusemba.spotlight.target.SimpleTarget.Builder(activity)
                .setPoint(actionView)
                .setShape(new com.takusemba.spotlight.shape.Circle(circleRadius))
                .setTitle(activity.getResources().getString(titleId))
                .setDescription(activity.getResources().getString(descriptionId))
                .build();
    }

    /**
     * Same as buildTooltip, but the highlight shape is a RoundedRectDrawer of the given width and
     * height.
     */
    public static com.takusemba.spotlight.target.SimpleTarget buildStyledTooltip(Activity activity, View actionView, int titleId, int descriptionId, int width, int height) {
        return new com.takusemba.spotlight.target.SimpleTarget.Builder(activity)
                .setPoint(actionView)
                .setShape(new RoundedRectDrawer(width, height))
                .setTitle(activity.getResources().getString(titleId))
                .setDescription(activity.getResources().getString(descriptionId))
                .build();
    }

    /**
     * Plays the targets in the order given, with 100 ms animations eased by a decelerate
     * interpolator; touching outside closes the tutorial.
     */
    public static void showTutorial(Activity activity, com.takusemba.spotlight.target.SimpleTarget... tooltipSequence){
        Spotlight.with(activity)
                .setOverlayColor(R.color.background_hint)
                .setDuration(100L)
                .setAnimation(new DecelerateInterpolator(2.0f))
                .setTargets(tooltipSequence)
                .setClosedOnTouchedOutside(true)
                .start();
    }
}
