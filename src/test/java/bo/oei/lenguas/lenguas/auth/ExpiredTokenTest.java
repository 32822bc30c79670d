/*
 * Covers what the app does when the server rejects a stored access token. Each test logs in
 * through LoginTest's shared steps. It then has the test server expire or revoke that user's
 * tokens before the navigation screen makes its first request. The first test expects a silent
 * refresh: the course list still fills with two courses and the saved token changes. The second
 * expects the refresh to fail as well, which must bring up the auth dialog inside the navigation
 * screen and let a new login restart it.
 */
package bo.oei.lenguas.lenguas.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import bo.oei.lenguas.lenguas.AppTestBase;
import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.home.HomeActivity;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;

@RunWith(RobolectricTestRunner.class)
public class ExpiredTokenTest extends AppTestBase {

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestRepeated() {
        HomeActivity home = LoginTest.passWelcome(launch().get());
        LoginTest.logIn(home, "luis@example.org", "secret2");
        // The token is read before it is expired so that it can be compared once the course list
        // has loaded.
        String expired = prefs().getString("token_key", "");
        server.expireTokens("luis@example.org");

        NavigationActivity navigation = next(home, NavigationActivity.class);
        RecyclerView courses = navigation.findViewById(R.id.languages_recycler_view);
        waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getItemCount() == 2);
        assertNotEquals(expired, prefs().getString("token_key", ""));
    }

    @Test
    public void whenTheRefreshFailsTooTheLoginScreenOpens() {
        HomeActivity home = LoginTest.passWelcome(launch().get());
        LoginTest.logIn(home, "luis@example.org", "secret2");
        server.revokeTokens("luis@example.org");

        NavigationActivity navigation = next(home, NavigationActivity.class);
        waitFor(() -> navigation.getSupportFragmentManager().findFragmentByTag("LoginContainerFragment") != null);
        assertEquals("Debes iniciar sesión nuevamente", ShadowToast.getTextOfLatestToast());

        LoginTest.submit(LoginTest.shownAuthPage(navigation, LoginFragment.class), "luis@example.org", "secret2");
        // A successful login here finishes this navigation screen, so the courses are read from
        // the one it started.
        waitFor(navigation::isFinishing);
        RecyclerView courses = next(navigation, NavigationActivity.class).findViewById(R.id.languages_recycler_view);
        waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getItemCount() == 2);
        assertTrue(prefs().getBoolean("user_is_logged_in", false));
    }
}
