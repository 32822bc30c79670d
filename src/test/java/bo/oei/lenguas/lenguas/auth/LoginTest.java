/*
 * Drives the login page of the auth dialog from the Home screen and provides the static steps the
 * other account tests reuse. Those steps form one chain: passWelcome clicks through the welcome
 * pages, authPage opens the dialog, shownAuthPage finds a page's view by its fragment type, submit
 * fills and sends the form, and logIn waits until Home has started the next activity. submit
 * itself never waits, so every caller waits for the visible outcome it needs.
 */
package bo.oei.lenguas.lenguas.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bo.oei.lenguas.lenguas.AppTestBase;
import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.home.HomeActivity;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void rightPasswordStoresTheSessionAndOpensNavigation() {
        HomeActivity home = passWelcome(launch().get());
        View login = authPage(home, LoginFragment.class);

        // The same page view is used for both attempts, so the refused password must leave the
        // form in place for the second submission.
        submit(login, "luis@example.org", "wrong1");
        TextView error = login.findViewById(R.id.login_error_text_view);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.login_invalid_credentials), error.getText().toString());
        // With a default of false, this passes both when the flag was never written and when it
        // was written as false.
        assertFalse(prefs().getBoolean("user_is_logged_in", false));

        submit(login, "luis@example.org", "secret2");
        // peekNextStartedActivity leaves the started intent in Robolectric's queue rather than
        // consuming it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(server.userId("luis@example.org"), prefs().getInt("user_id", 0));
        assertEquals("Luis Mamani", prefs().getString("user_name", ""));
        assertEquals("luism", prefs().getString("user_username", ""));
        assertEquals("luis@example.org", prefs().getString("user_email", ""));
        assertNotNull(next(home, NavigationActivity.class).findViewById(R.id.bottom_navigation));
    }

    @Test
    public void aLoginRefusedWithAnotherErrorSaysSoAndNotTheLastMessage() {
        prefs().edit().putString("api_url", server.baseUrl() + "moved/").commit(); // the server answers 404
        HomeActivity home = passWelcome(launch().get());
        View login = authPage(home, LoginFragment.class);
        TextView error = login.findViewById(R.id.login_error_text_view);
        submit(login, "luis@example.org", "");
        // The empty password is refused before any request is made, so its message is checked
        // without waiting.
        assertEquals(home.getString(R.string.login_ask_password), error.getText().toString());

        submit(login, "luis@example.org", "secret2");
        // The error view is already visible from the empty-password check, so the assertion below
        // is what shows the message was replaced by the server-error text.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.login_unknow_error), error.getText().toString());
    }

    @Test
    public void forgottenPasswordLinkOpensItsPage() {
        HomeActivity home = passWelcome(launch().get());
        authPage(home, LoginFragment.class).findViewById(R.id.login_forgot).performClick();
        // getNextStartedActivity takes the intent off the queue, unlike the peek used by the other
        // steps.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getData().toString().contains("forgot"));
    }

    // ---- Steps shared by the account tests ----

    /** A new user's first start shows the welcome pages; their next button leads to Home. */
    static HomeActivity passWelcome(HomeActivity home) {
        // Each click is followed by idle so that the next page is in place before the button is
        // clicked again.
        for (int i = 0; i < 3; i++) {
            home.findViewById(R.id.welcome_next_button).performClick();
            idle();
        }
        return home;
    }

    /** Taps Home's login button and returns the view of the auth dialog's page of the given type. */
    static View authPage(HomeActivity home, Class<? extends Fragment> page) {
        home.findViewById(R.id.login_button).performClick();
        idle();
        return shownAuthPage(home, page);
    }

    /** The view of the given page of the auth dialog that the activity shows. */
    static View shownAuthPage(FragmentActivity activity, Class<? extends Fragment> page) {
        AuthFragment auth = (AuthFragment) activity.getSupportFragmentManager().findFragmentByTag("LoginContainerFragment");
        // Fails with a readable message, rather than a NullPointerException, when no fragment is
        // registered under the dialog's tag.
        assertNotNull("no auth dialog", auth);
        for (Fragment f : auth.getChildFragmentManager().getFragments()) {
            // The view of the first child fragment of the requested type is returned; when none
            // matches, the search ends in an AssertionError naming the type.
            if (page.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + page.getSimpleName() + " in the auth dialog");
    }

    static void submit(View login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email_edit_text)).setText(email);
        ((EditText) login.findViewById(R.id.login_password_edit_text)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Logs in from Home's login button; returns once Home has started the navigation screen. */
    static void logIn(HomeActivity home, String email, String password) {
        submit(authPage(home, LoginFragment.class), email, password);
        // A started activity, not a change in the form, marks the login as done; the intent stays
        // queued for the caller.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
    }
}
