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

import com.a.a.f;

public class NavigationHelper {

    public interface ActivityResultCallback{
        void onActivityResult2(Intent data, int resultCode);
    }

    public interface ActionListener {
        public void onConfirm(String value);

        public void onCancel();
    }

    public interface StringCallback{
        void onValueSelected(String selection);
    };

    public interface BooleanCallback{
        public void onToggled(boolean isEnabled);
    }

    /**
     * A network that is only connecting still counts as available. A missing manager or no active
     * network counts as offline.
     */
    private static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Puts the fragment in R.id.fragment_container under the given tag, using the fragment-open
     * transition.
     */
    public static void replaceFragment(FragmentManager fm, Fragment fragment, String tag){
        fm.a()
                .a(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .b(R.id.fragment_container, fragment, tag )
                .a((String)null)
                .c();
    }

    /**
     * Shows the no-connection dialog itself, so callers only need the returned flag.
     */
    public static boolean checkConnection(Context appContext, FragmentManager fm){
        if (!isNetworkAvailable(appContext)){
            //No connection: show the no-connection dialog
            NoInternetDialog dialog = new NoInternetDialog();
            dialog.a(fm,"NoConnectionFragment");
            return false;
        }
        return true;
    }

    /**
     * Only the "login" and "sign_up" tags are routed, and any other tag does nothing. The
     * AuthFragment must already be attached under "LoginContainerFragment".
     */
    public static void showLoginFragmentFor(String destinyFragmentTag, FragmentManager fm){
        switch (destinyFragmentTag){
            case "login":
            case "sign_up":
                AuthFragment authFragment = (AuthFragment)fm.findFragmentByTag("LoginContainerFragment");
                authFragment.showPage(destinyFragmentTag);
                break;
        }
    }

    public static void showErrorDialog(FragmentManager fm, String title, String message){
        ErrorDialog errorDialog = ErrorDialog.newInfoInstance(title, message);
        // Both error dialogs share the "ErrorDialogFragment" tag.
        errorDialog.a(fm,"ErrorDialogFragment");
    }

    public static void showErrorDialogWithAction(FragmentManager fm, String title, String message, String actionMessage, int requestCode){
        ErrorDialog errorDialog = ErrorDialog.newActionInstance(title, message, actionMessage, requestCode);
        errorDialog.a(fm,"ErrorDialogFragment");
    }

    /**
     * A null activity makes this do nothing. rotate360 is passed to both settings of the d()
     * builder.
     */
    public static void showTooltip(Activity activity, View actionView, String message, it.sephiroth.android.library.tooltip.b.e onTooltipListener, long delay, boolean rotate360){
        if(activity == null)return;
        it.sephiroth.android.library.tooltip.b.a(activity, new it.sephiroth.android.library.tooltip.b.b_2(101)
                .a(actionView, onTooltipListener)
                .a(new it.sephiroth.android.library.tooltip.b.d()
                        .a(rotate360, false)
                        .b(rotate360, false), delay)
                .a(500L)
                .b(300L)
                .a(message)
                .b(true)
                .a(false)
                .a(R.style.ToolTipLayoutCustom)
                .a()).a();
    }

    /**
     * titleId and descriptionId are string resource ids resolved through the activity. The target
     * is drawn as a circle of circleRadius.
     */
    public static com.a.a.b.b buildTooltip(Activity activity, View actionView, int titleId, int descriptionId, int circleRadius){
        com.a.a.b.b simpleTarget = new com.a.a.b.b.a_2(activity)
                .a(actionView)
                .a(new com.a.a.a.a_2(circleRadius))
                .a(activity.getResources().getString(titleId))
                .b(activity.getResources().getString(descriptionId))
                .d();

        return simpleTarget;
    }

    /**
     * Same as buildTooltip, but width and height size a RoundedRectDrawer instead of a circle.
     */
    public static com.a.a.b.b buildStyledTooltip(Activity activity, View actionView, int titleId, int descriptionId, int width, int height) {
        com.a.a.b.b simpleTarget = new com.a.a.b.b.a_2(activity)
                .a(actionView)
                .a(new RoundedRectDrawer(width, height))
                .a(activity.getResources().getString(titleId))
                .b(activity.getResources().getString(descriptionId))
                .d();
        return simpleTarget;
    }

    /**
     * The tooltips are handed over in the order the varargs are given.
     */
    public static void showTutorial(Activity activity, com.a.a.b.b... tooltipSequence){
        f.a(activity)
                .a(R.color.background_hint)
                .a(100L)
                .a(new DecelerateInterpolator(2.0f))
                .a(tooltipSequence)
                .a(true)
                .a();
    }
}
