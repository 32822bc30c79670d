/*
 * Drives the timed card practice through Robolectric along the path a user takes: log in, maybe
 * complete a lesson, open the Play tab, pick the Quechua course and land in a
 * CardPracticeActivity. The playing, waiting and server-side record all come from the shared
 * CardPlayTestBase helpers. The checks read the last saved progress map and compare its kind,
 * version and answer count with what the screen shows. A practice needs a completed lesson to have
 * enough cards, so the third test skips that step and expects an error dialog.
 */
package bo.oei.lenguas.lenguas.activities.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.card.fragments.LessonEndFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.PracticeEndFragment;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest extends CardPlayTestBase {

    @Test
    public void practiceFromThePlayTabSendsTheAnswersAndShowsThePoints() {
        CardPracticeActivity practice = openPracticeAfterALesson();
        // The countdown view is shown only when the practice is timed, so its visibility shows
        // which mode the activity opened in.
        assertEquals(View.VISIBLE, practice.findViewById(R.id.practice_countdown).getVisibility());
        LessonEndFragment end = playToEnd(practice);
        assertTrue(end instanceof PracticeEndFragment);

        TextView points = end.getView().findViewById(R.id.correcto);
        // The points text fills in asynchronously, so the test waits for it before reading the
        // saved progress and compares the two from the same finished send.
        waitFor(() -> points.getText().length() > 0);
        Map<String, Object> saved = lastProgress();
        assertEquals("practice", saved.get("kind"));
        assertEquals(1, saved.get("id_version"));
        // Fifteen cards are played to the end, and every one of them is answered, giving 15
        // entries.
        assertEquals(15, ((Map<?, ?>) saved.get("answers")).size());
        // The label is the saved right count followed by " Correctas"; for example, a right value
        // of 12 must show "12 Correctas".
        assertEquals(saved.get("right") + " Correctas", points.getText().toString());
    }

    @Test
    public void aCardNotAnsweredInTimeMovesOnUnanswered() {
        CardPracticeActivity practice = openPracticeAfterALesson();

        ViewPager cards = practice.findViewById(R.id.card_view_pager);
        // Fourteen idle seconds must leave the pager on the first card, and one more second (15 in
        // all) must advance it to card 1. Together they pin the per-card time limit between 14 and
        // 15 seconds.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertEquals(0, cards.getCurrentItem());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, cards.getCurrentItem());

        playToEnd(practice);
        TextView points = practice.findViewById(R.id.correcto);
        waitFor(() -> points.getText().length() > 0);
        // The card that timed out records no answer, so only 14 of the 15 cards appear in the
        // answers map.
        assertEquals(14, ((Map<?, ?>) lastProgress().get("answers")).size());
    }

    @Test
    public void withoutACompletedLessonThereAreTooFewCardsAndThePracticeCloses() {
        // No lesson is completed here, so the course has too few cards to build a practice.
        logIn();
        NavigationActivity navigation = openNavigation();
        navigation.findViewById(R.id.action_play).performClick();
        idle();
        tapCourse(navigation, "Quechua");
        CardPracticeActivity practice = next(navigation, CardPracticeActivity.class);

        // The dialog is found by its fragment tag first, so that the latest shadow dialog read
        // next is the error dialog and not an earlier one.
        waitFor(() -> practice.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment") != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(practice.getString(R.string.dialog_practice_error_desc),
                ((TextView) dialog.findViewById(R.id.dialog_error_desc)).getText().toString());
        // Confirming the error must close the practice rather than leave an empty screen open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(practice.isFinishing());
    }

    /** Completes a lesson, then opens the Quechua practice from the Play tab, as a user does. */
    private CardPracticeActivity openPracticeAfterALesson() {
        logIn();
        completeLesson(1, 301, "1-1", "1-2", "1-3");
        NavigationActivity navigation = openNavigation();
        navigation.findViewById(R.id.action_play).performClick();
        idle();
        tapCourse(navigation, "Quechua");
        CardPracticeActivity practice = next(navigation, CardPracticeActivity.class);
        // The loader hides once the cards have arrived; returning earlier would start the card
        // timer checks before any card exists.
        waitFor(() -> practice.findViewById(R.id.loader_layout).getVisibility() == View.GONE);
        return practice;
    }
}
