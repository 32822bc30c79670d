/*
 * Exercises the register page of the auth dialog, reached from the login page's sign-up link. One
 * test fills every field and picks a birth date in the spinner date picker. It then checks both
 * the displayed date and the account stored by the test server. The other test walks through the
 * form's errors in turn: checks made on the device, which must answer at once with no loading
 * view, and the server's refusals for an email or alias already in use. known() confirms
 * afterwards that no account was created.
 */
package bo.oei.lenguas.lenguas.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tsongkha.spinnerdatepicker.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import bo.oei.lenguas.lenguas.AppTestBase;
import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.home.HomeActivity;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTestBase {

    @Test
    public void registeringWithEveryFieldLogsInAndOpensNavigation() {
        HomeActivity home = LoginTest.passWelcome(launch().get());
        View form = registerPage(home);
        fill(form, "maria@example.org", "mariat", "secret9", "secret9");
        form.findViewById(R.id.sign_up_female).performClick();
        form.findViewById(R.id.sign_up_birth_day_edit_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 4 is May: the field shows 17/05/2005 and the server
        // receives 2005-05-17.
        picker.getDatePicker().updateDate(2005, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("17/05/2005", text(form, R.id.sign_up_birth_day_edit_text));

        form.findViewById(R.id.register_button).performClick();
        // Registration ends like a login, with Home starting the next activity; only then is the
        // stored account read.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Map<String, Object> account = server.account("maria@example.org");
        assertEquals("María", account.get("name"));
        assertEquals("Torrez", account.get("last"));
        assertEquals("mariat", account.get("alias"));
        assertEquals("FEMENINO", account.get("gender"));
        assertEquals("2005-05-17", account.get("birth_date"));
        assertEquals("maria@example.org", prefs().getString("user_email", ""));
        next(home, NavigationActivity.class);
    }

    @Test
    public void localChecksAndTakenEmailOrAliasShowTheirMessage() {
        HomeActivity home = LoginTest.passWelcome(launch().get());
        View form = registerPage(home);
        form.findViewById(R.id.register_button).performClick();
        // Pressing register on the untouched form gives the empty-field message straight away,
        // with no waiting.
        assertEquals(home.getString(R.string.sign_up_error_empty_field), text(form, R.id.sign_up_error_text));

        // Gender and birth date are set once here, taking the picker's default date, so each
        // following case fails only on the one field it changes.
        form.findViewById(R.id.sign_up_male).performClick();
        form.findViewById(R.id.sign_up_birth_day_edit_text).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertLocalError(form, "maria@", "mariat", "secret9", "secret9", R.string.sign_up_error_email);
        assertLocalError(form, "maria@example.org", "mariat", "abc", "abc", R.string.sign_up_error_password_length);
        assertLocalError(form, "maria@example.org", "mariat", "secret9", "secret8", R.string.sign_up_error_password_match);
        // No account exists after the local failures, which shows that none of them reached the
        // server.
        assertFalse(known("maria@example.org"));

        // Each case reuses just one value, the email or the alias, of an existing account, so the
        // server's refusal must name that one.
        assertServerError(form, "ana@example.org", "mariat", R.string.sign_up_error_same_email);
        assertServerError(form, "maria@example.org", "anaq", R.string.sign_up_error_alias);
        assertFalse(known("maria@example.org"));
    }

    /** Home's login button, then the login page's sign-up link: the auth dialog turns to its register page. */
    private static View registerPage(HomeActivity home) {
        LoginTest.authPage(home, LoginFragment.class).findViewById(R.id.sign_up_shortcut).performClick();
        idle();
        AuthFragment auth = (AuthFragment) home.getSupportFragmentManager().findFragmentByTag("LoginContainerFragment");
        // The sign-up link must have turned the dialog's ViewPager to index 1 before the register
        // page is looked up.
        assertEquals(1, ((ViewPager) auth.getView().findViewById(R.id.login_view_pager)).getCurrentItem());
        return LoginTest.shownAuthPage(home, RegisterFragment.class);
    }

    /**
     * The name and last name are always the same, and the first test finds them again in the
     * stored account.
     */
    private static void fill(View form, String email, String alias, String password, String repeat) {
        ((EditText) form.findViewById(R.id.sign_up_name_edit_text)).setText("María");
        ((EditText) form.findViewById(R.id.sign_up_last_edit_text)).setText("Torrez");
        ((EditText) form.findViewById(R.id.sign_up_email_edit_text)).setText(email);
        ((EditText) form.findViewById(R.id.sign_up_alias_edit_text)).setText(alias);
        ((EditText) form.findViewById(R.id.sign_up_password_edit_text)).setText(password);
        ((EditText) form.findViewById(R.id.repeat_password_edit_text)).setText(repeat);
    }

    /** A local check answers at once, before anything is sent. */
    private static void assertLocalError(View form, String email, String alias, String password, String repeat, int message) {
        fill(form, email, alias, password, repeat);
        form.findViewById(R.id.register_button).performClick();
        assertEquals(form.getContext().getString(message), text(form, R.id.sign_up_error_text));
        // The loading view staying hidden shows that no request was started.
        assertNotEquals(View.VISIBLE, form.findViewById(R.id.sign_up_loading_view).getVisibility());
    }

    private static void assertServerError(View form, String email, String alias, int message) {
        fill(form, email, alias, "secret9", "secret9");
        form.findViewById(R.id.register_button).performClick();
        String expected = form.getContext().getString(message);
        // Both conditions are needed: the error view stays visible from earlier cases, so only the
        // matching text shows the new answer has arrived.
        waitFor(() -> form.findViewById(R.id.sign_up_error_text).getVisibility() == View.VISIBLE
                && expected.equals(text(form, R.id.sign_up_error_text)));
    }

    private static String text(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /**
     * The test server's userId throws IllegalArgumentException for an unknown email, and that is
     * turned into false here.
     */
    private boolean known(String email) {
        try {
            server.userId(email);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
