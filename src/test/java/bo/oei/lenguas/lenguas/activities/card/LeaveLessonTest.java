/*
 * Checks that back on a lesson asks first. pressBack calls onBackPressed, asserts that the
 * activity is still running, and returns the confirmation, which is an AlertDialog held by the
 * ErrorDialogFragment tag. Its negative button keeps the lesson. Its positive button, labelled as
 * the leave action, finishes the lesson.
 */
package bo.oei.lenguas.lenguas.activities.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bo.oei.lenguas.lenguas.R;

@RunWith(RobolectricTestRunner.class)
public class LeaveLessonTest extends LessonTestBase {

    @Test
    public void backAsksToConfirmLeavingTheLesson() {
        CardLessonActivity lesson = startFirstLesson();

        AlertDialog dialog = pressBack(lesson);
        assertEquals(lesson.getString(R.string.dialog_leave_lesson_title),
                ((TextView) dialog.findViewById(R.id.dialog_error_title)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling leaves the activity running, so the same lesson can be asked a second time.
        assertFalse(lesson.isFinishing());

        // A second back press shows a new confirmation; the dialog from the first one is not
        // reused.
        dialog = pressBack(lesson);
        assertEquals(lesson.getString(R.string.dialog_leave_lesson_action),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(lesson.isFinishing());
    }

    private static AlertDialog pressBack(CardLessonActivity lesson) {
        lesson.onBackPressed();
        idle();
        assertFalse(lesson.isFinishing());
        // The leave confirmation is shown under the same tag as the error dialogs.
        DialogFragment confirm = (DialogFragment) lesson.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment");
        assertTrue(confirm.getDialog().isShowing());
        return (AlertDialog) confirm.getDialog();
    }
}
