/*
 * Checks signing off. After a login, the profile is opened from the options menu and its sign-off
 * button is clicked. The test expects Home with its HomeFragment and a cleared logged-in flag, and
 * expects a fresh launch to stay open with its login button.
 */
package bo.oei.lenguas.lenguas.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bo.oei.lenguas.lenguas.AppTestBase;
import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.home.HomeActivity;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends AppTestBase {

    @Test
    public void signingOffFromTheProfileGoesHomeAndTheNextStartShowsHome() {
        HomeActivity home = LoginTest.passWelcome(launch().get());
        LoginTest.logIn(home, "rosa@example.org", "secret3");
        NavigationActivity navigation = next(home, NavigationActivity.class);

        // The options menu is taken from Robolectric's shadow of the activity, since no toolbar
        // tap is simulated here.
        Menu menu = shadowOf(navigation).getOptionsMenu();
        // a tap on the item reaches the activity, which hands it to its fragments
        navigation.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_profile));
        idle();
        navigation.getSupportFragmentManager().findFragmentByTag("UserProfileFragment").getView()
                .findViewById(R.id.user_sign_off_button).performClick();

        HomeActivity after = next(navigation, HomeActivity.class);
        assertNotNull(after.getSupportFragmentManager().findFragmentByTag("HomeFragment"));
        assertFalse(after.isFinishing());
        // The default here is true, so the assertion fails when the flag is missing as well as
        // when it is still true.
        assertFalse(prefs().getBoolean("user_is_logged_in", true));

        HomeActivity nextStart = launch().get();
        assertFalse(nextStart.isFinishing());
        assertNotNull(nextStart.findViewById(R.id.login_button));
    }
}
