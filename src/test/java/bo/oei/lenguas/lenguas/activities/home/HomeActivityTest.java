/*
 * Drives HomeActivity under Robolectric. The first launch shows the welcome pages and later
 * launches go straight to the home screen. Tapping the logo steps through the backgrounds and the
 * choice survives a relaunch, the back key asks before leaving, and a stored login forwards to
 * NavigationActivity. Each test relies on what the app keeps between launches within the same
 * test, so the order of launches inside a test matters.
 */
package bo.oei.lenguas.lenguas.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bo.oei.lenguas.lenguas.AppTestBase;
import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestBase {

    @Test
    public void newUserSeesTheWelcomePagesThenHome() {
        HomeActivity home = launch().get();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("WelcomeFragment"));
        // Three taps of next pass every welcome page; the logo check after the loop shows the home
        // screen is then in place.
        for (int i = 0; i < 3; i++) {
            home.findViewById(R.id.welcome_next_button).performClick();
            idle();
        }
        assertNotNull(home.findViewById(R.id.logo_image_view));

        // A second launch in the same test finds the welcome pages already seen, so it opens on
        // the home fragment instead.
        HomeActivity again = launch().get();
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("HomeFragment"));
    }

    @Test
    public void tappingTheLogoChangesTheBackgroundAndKeepsIt() {
        launch(); // the first start shows the welcome pages
        HomeActivity home = launch().get();
        // Before any tap the home screen uses home_0.
        assertEquals(R.drawable.home_0, background(home));
        home.findViewById(R.id.logo_image_view).performClick();
        // Two taps go from home_0 to home_2, so each tap moves the background one step.
        home.findViewById(R.id.logo_image_view).performClick();
        assertEquals(R.drawable.home_2, background(home));

        // A fresh launch still shows home_2, so the choice outlives the activity that made it.
        assertEquals(R.drawable.home_2, background(launch().get()));
    }

    @Test
    public void backOnHomeAsksToConfirmLeaving() {
        HomeActivity home = launch().get();
        // A true return means the back key was consumed: a dialog shows and the activity stays
        // open until it is answered.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!home.isFinishing());
    }

    @Test
    public void aLoggedInUserLandsOnTheNavigationScreen() {
        // commit writes the prefs synchronously, so the launch below already reads the logged-in
        // session; the token is one the test server issued.
        prefs().edit().putBoolean("user_is_logged_in", true).putString("user_name", "Ana Mamani")
                .putString("token_key", server.issueToken("ana@example.org")).commit();
        HomeActivity home = launch().get();
        assertTrue(home.isFinishing());
        NavigationActivity navigation = next(home, NavigationActivity.class);
        assertNotNull(navigation.findViewById(R.id.action_learn));
    }

    private static int background(HomeActivity home) {
        ImageView view = home.findViewById(R.id.home_background);
        // Reads the resource id the ImageView's drawable was created from, as Robolectric's shadow
        // records it.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
