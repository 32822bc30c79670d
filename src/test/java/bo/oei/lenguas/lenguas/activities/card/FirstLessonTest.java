/*
 * Follows a visitor from Home into the first lesson and through the sign-up form on its end card,
 * then checks on the test server that the played lesson was saved under the new account. A second
 * test stops the server after the language dialog has loaded, so that the lesson's own load fails.
 * It then checks that the error dialog's button closes the lesson. saved polls the server and
 * treats an unknown account as "not yet".
 */
package bo.oei.lenguas.lenguas.activities.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tsongkha.spinnerdatepicker.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;
import bo.oei.lenguas.lenguas.auth.AuthFragment;

@RunWith(RobolectricTestRunner.class)
public class FirstLessonTest extends LessonTestBase {

    @Test
    public void aVisitorPlaysTheFirstLessonThenSignsUpAndItsProgressIsSaved() {
        // No session is seeded here, so the end card offers sign-up rather than a next lesson.
        CardLessonActivity lesson = startFirstLesson();
        // All of lesson 301 is answered right; the three right answers counted here are checked
        // again on the server below.
        View end = playToEnd(lesson, 301, true).getView();
        assertEquals(lesson.getString(R.string.lesson_next_action_text), text(end, R.id.lesson_end_next_action));
        assertEquals(lesson.getString(R.string.lesson_sign_up_button), text(end, R.id.lesson_end_action_button));

        // The sign-up action opens the auth fragment inside the lesson activity, under the tag
        // "LoginContainerFragment".
        end.findViewById(R.id.lesson_end_action_button).performClick();
        idle();
        AuthFragment auth = (AuthFragment) lesson.getSupportFragmentManager().findFragmentByTag("LoginContainerFragment");
        View form = auth.getView();
        // The register button is only shown while the form is in its sign-up mode.
        assertTrue(form.findViewById(R.id.register_button).isShown());
        ((EditText) form.findViewById(R.id.sign_up_name_edit_text)).setText("Sara");
        ((EditText) form.findViewById(R.id.sign_up_last_edit_text)).setText("Choque");
        ((EditText) form.findViewById(R.id.sign_up_email_edit_text)).setText("sara@example.org");
        ((EditText) form.findViewById(R.id.sign_up_alias_edit_text)).setText("sarac");
        ((EditText) form.findViewById(R.id.sign_up_password_edit_text)).setText("secret7");
        ((EditText) form.findViewById(R.id.repeat_password_edit_text)).setText("secret7");
        // Picks a gender, opens the birth date picker and accepts its preset date with the
        // positive button.
        form.findViewById(R.id.sign_up_female).performClick();
        form.findViewById(R.id.sign_up_birth_day_edit_text).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        form.findViewById(R.id.register_button).performClick();

        // The progress reaches the server only after registration has finished, so the test polls
        // until it is there.
        waitFor(() -> saved("sara@example.org"));
        // The new account is enrolled in course 1, and its first progress row holds lesson 301
        // with three right answers and no wrong ones.
        assertEquals(Collections.singleton(1), server.enrolledCourses("sara@example.org"));
        List<Map<String, Object>> progress = server.progress("sara@example.org");
        assertEquals(301, progress.get(0).get("id_lesson"));
        assertEquals(3, progress.get(0).get("right"));
        assertEquals(0, progress.get(0).get("wrong"));
        // After saving, the lesson starts NavigationActivity; waitForStart fails the test if it
        // never does.
        waitForStart(lesson, NavigationActivity.class);
    }

    @Test
    public void aLessonThatCannotLoadSaysSoAndClosingTheMessageLeavesIt() {
        // The language dialog needs the server to load, so the server is stopped only after it has
        // loaded; this way only the lesson's load fails.
        View languages = languages();
        server.stop();
        languages.findViewById(R.id.start_course_button).performClick();
        idle();
        // open records the started lesson so that closeScreens destroys it after the test.
        CardLessonActivity lesson = open(home, CardLessonActivity.class);
        // The failure arrives later than the click, so the test polls for the ErrorDialogFragment
        // tag.
        waitFor(() -> lesson.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) lesson.getSupportFragmentManager()
                .findFragmentByTag("ErrorDialogFragment")).getDialog();
        assertEquals(lesson.getString(R.string.dialog_first_lesson_error), text(dialog.getWindow().getDecorView(), R.id.dialog_error_title));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button of the error dialog finishes the lesson activity.
        assertTrue(lesson.isFinishing());
    }

    /**
     * The server's progress lookup throws IllegalArgumentException for an account it does not know
     * yet. That is read as "not saved", so waitFor keeps polling.
     */
    private boolean saved(String email) {
        try {
            return !server.progress(email).isEmpty();
        } catch (IllegalArgumentException notYetRegistered) {
            return false;
        }
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the calling test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
