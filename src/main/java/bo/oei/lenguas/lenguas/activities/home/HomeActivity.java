/*
 * Hosts the entry screen shown before login. createFragment picks the starting fragment: the
 * welcome pager on the first launch, the home screen after that. onCreate injects dependencies,
 * registers the notification channels, and sends a user who is already logged in straight to
 * NavigationActivity. Fragments and dialogs report back through the callback interfaces it
 * implements, mostly navigateTo, which turns a string tag into a dialog, a fragment swap or an
 * activity start. Each of those actions first passes a connection check, and whatever a failed
 * check blocked is kept in retryAction for the no-internet retry button.
 */
package bo.oei.lenguas.lenguas.activities.home;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import javax.inject.Inject;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.FragmentHostActivity;
import bo.oei.lenguas.lenguas.activities.card.CardLessonActivity;
import bo.oei.lenguas.lenguas.activities.home.fragments.HomeFragment;
import bo.oei.lenguas.lenguas.activities.home.fragments.WelcomeFragment;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;
import bo.oei.lenguas.lenguas.languages.LanguagesFragment;
import bo.oei.lenguas.lenguas.auth.AuthFragment;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.listeners.ItemSelectionListener;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

public class HomeActivity
        extends FragmentHostActivity
        implements
        ItemSelectionListener,
        NavigationHelper.StringCallback,
        NavigationHelper.ActionListener,
        NavigationCallback,
        HasSupportFragmentInjector {

    /**
     * Handed out by supportFragmentInjector, so fragments hosted here that call
     * AndroidSupportInjection.inject get their fields from it.
     */
    @Inject
    DispatchingAndroidInjector<Fragment> fragmentInjector;
    /**
     * Holds the login state, the welcome-shown flag and the login message that this screen reads.
     */
    @Inject
    LenguasRepository session;

    private AlertDialog exitDialog = null;
    // What a missing connection stopped, run again by the no-internet dialog's retry button
    private Runnable retryAction;

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return getFragmentInjector();
    }

    /**
     * Sets the inherited fragmentTag along with the fragment. On a first launch shouldShowWelcome
     * is true, so WelcomeFragment is returned and the flag is stored. Every later launch gets
     * HomeFragment.
     */
    @Override
    protected Fragment createFragment() {
        Fragment fragment;
        if (session.shouldShowWelcome()) {
            // The flag is stored as soon as the pager is chosen, not when it is finished, so a
            // welcome that is left halfway is not shown again.
            session.setWelcomeShown();
            fragment = new WelcomeFragment();
            fragmentTag = "WelcomeFragment";
        } else {
            fragment = new HomeFragment();
            fragmentTag = "HomeFragment";
        }
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate because fragments restored during super.onCreate
        // attach and inject themselves, and they need fragmentInjector and session already set.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        createNotificationChannels();

        // A logged-in user leaves at once: this activity finishes, NavigationActivity starts, and
        // a toast shows the stored login message.
        boolean loggedIn = session.isLoggedIn();
        if (loggedIn) {
            finish();
            startActivity(new Intent(this, NavigationActivity.class));
            Toast.makeText(this, session.getLoginMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void createNotificationChannels() {
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each channel is recreated on every launch; with an id that already exists, the
            // system keeps the channel and only refreshes its name.
            createNotificationChannel(R.string.channel_club_name, "channel_clubs");
            createNotificationChannel(R.string.channel_tournaments_name, "channel_tournaments");
            createNotificationChannel(R.string.channel_courses_name, "channel_courses");
            // FirebaseInstanceService posts messages of no known topic to "default"
            createNotificationChannel(R.string.channel_default_name, "default");
        }
    }

    /**
     * Builds a channel with the localized name at default importance. If the NotificationManager
     * service is unavailable, registration is skipped without an error.
     */
    private void createNotificationChannel(int nameId, String channelId) {
        CharSequence name = getString(nameId);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        // Register the channel with the system
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The selected value becomes the action bar title; nothing happens when this activity has no
     * action bar.
     */
    @Override
    public void onValueSelected(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public DispatchingAndroidInjector<Fragment> getFragmentInjector() {
        return fragmentInjector;
    }

    @Override
    public void selectPosition(int position) {

    }

    /**
     * retryAction is set before the check and cleared only once it passes, so after a failure it
     * reruns this same tag. Example: with no connection, "LanguageSelectDialog" returns here;
     * onNoInternetRetry later calls navigateTo("LanguageSelectDialog") again, which repeats the
     * check. Unknown tags pass the check and then do nothing.
     */
    @Override
    public void navigateTo(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        retryAction = () -> navigateTo(tag);
        if (!NavigationHelper.checkConnection(this, fragmentManager)) return;
        retryAction = null;

        switch (tag) {
            case "LoginContainerFragment":
                // The dialog is shown under the tag "LoginContainerFragment", and onLoggedIn looks
                // it up by that tag.
                AuthFragment.newInstance(false).show(fragmentManager, tag);
                break;

            case "LanguageSelectDialog":
                LanguagesFragment.newInstance().show(fragmentManager, tag);
                break;

            case "HomeFragment":
                Fragment fragment = new HomeFragment();
                // No back stack entry is added, so the back stack stays empty and the back key
                // still opens the exit prompt in onKeyDown.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.replace(R.id.fragment_container, fragment, "WelcomeFragment");
                transaction.commit();
                break;

            case "NavigationActivity":
                // This activity is not finished here, unlike the logged-in path in onCreate.
                startActivity(new Intent(this, NavigationActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void showAuthPage(String tag) {
        NavigationHelper.showLoginFragmentFor(tag, getSupportFragmentManager());
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void replaceFragment(Fragment fragment, String tag) {

    }

    /**
     * Expects the login dialog to still be attached under "LoginContainerFragment", as navigateTo
     * shows it; a missing dialog makes the cast result null and the dismiss call throws.
     * dismissAllowingStateLoss also works after the activity has saved its state.
     */
    @Override
    public void onLoggedIn() {

        DialogFragment loggingFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("LoginContainerFragment");
        loggingFragment.dismissAllowingStateLoss();
        startActivity(new Intent(this, NavigationActivity.class));
    }

    /**
     * No error dialog opened over this screen asks for more than closing it.
     */
    @Override
    public void onInfoDialogClosed() {
    }

    @Override
    public void onDialogAction(int code) {
    }

    /**
     * The action is taken and cleared before it runs, so a retry that fails again stores a fresh
     * action, and a second press with no new failure does nothing.
     */
    @Override
    public void onNoInternetRetry() {
        Runnable action = retryAction;
        retryAction = null;
        if (action != null) {
            action.run();
        }
    }

    @Override
    public void onItemSelected(int position) {
        // The picker is dismissed before the connection check, so it closes whether or not the
        // lesson can start; that is why the retry reopens it.
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("LanguageSelectDialog");
        fragment.dismissAllowingStateLoss();

        // on retry the language is chosen again
        retryAction = () -> navigateTo("LanguageSelectDialog");
        if (!NavigationHelper.checkConnection(this, getSupportFragmentManager())) return;
        retryAction = null;
        // Opens the card lesson for the picked position, passing 1 and an empty string as the
        // other arguments.
        startActivity(CardLessonActivity.createIntent(this, 1, position, ""));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only a back press with an empty fragment back stack is caught; any other key, or a
        // non-empty stack, goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && fragmentManager.getBackStackEntryCount() == 0) {

            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.out_icon)
                    .setTitle(R.string.title)
                    .setMessage(R.string.message)
                    .setNegativeButton(R.string.cancelar, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // finishAffinity closes this activity together with the activities
                            // below it in the same task that share its affinity.
                            HomeActivity.this.finishAffinity();
                        }
                    }).show();
            // Returning true consumes the press, so the activity does not close until OK is
            // tapped.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
