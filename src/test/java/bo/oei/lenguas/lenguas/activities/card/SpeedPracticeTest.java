/*
 * Covers the course's quick-practice theme on the levels screen. After a lesson is completed,
 * tapping that theme opens a timed CardPracticeActivity whose saved progress carries kind
 * "practice" and a "VELOCIDAD" obs. Before any lesson is completed, both the review button and the
 * theme must lead nowhere.
 */
package bo.oei.lenguas.lenguas.activities.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.card.fragments.PracticeEndFragment;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;

@RunWith(RobolectricTestRunner.class)
public class SpeedPracticeTest extends CardPlayTestBase {

    @Test
    public void theCoursePracticeThemeOpensTheSpeedPracticeAndSavesIt() {
        logIn();
        completeLesson(1, 301, "1-1", "1-2", "1-3");
        NavigationActivity navigation = openNavigation();
        openLevels(navigation, "Quechua");

        // The quick practice is reached through a theme icon, not the Play tab, yet it opens the
        // same practice activity.
        themeIcon(navigation, "Práctica rápida").performClick();
        CardPracticeActivity practice = next(navigation, CardPracticeActivity.class);
        waitFor(() -> practice.findViewById(R.id.loader_layout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, practice.findViewById(R.id.practice_countdown).getVisibility());
        assertTrue(playToEnd(practice) instanceof PracticeEndFragment);

        TextView saving = practice.findViewById(R.id.lesson_end_next_action);
        // The test waits until the saving message changes before it reads the progress, so it does
        // not read before the send has finished.
        waitFor(() -> !saving.getText().toString().equals(practice.getString(R.string.lesson_end_saving_progress)));
        Map<String, Object> saved = lastProgress();
        assertEquals("practice", saved.get("kind"));
        // The obs marks this as the speed practice and tells it apart from a practice started from
        // the Play tab.
        assertEquals("VELOCIDAD - 1000001", saved.get("obs"));
        assertEquals(15, ((Map<?, ?>) saved.get("answers")).size());
    }

    @Test
    public void beforeALessonIsCompletedThereIsNothingToPracticeOrReview() {
        logIn();
        NavigationActivity navigation = openNavigation();
        openLevels(navigation, "Quechua");
        // The test lets the levels screen finish loading first, so the visibility checked is the
        // final one and not a state from before the course data arrived.
        settle();

        // The review button keeps its space but stays hidden, so the check expects INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, navigation.findViewById(R.id.practice_button).getVisibility());
        themeIcon(navigation, "Práctica rápida").performClick();
        idle();
        // Nothing was started from the tap, so the next started activity is null.
        assertNull(shadowOf(navigation).getNextStartedActivity());
    }
}
