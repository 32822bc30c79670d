/*
 * Plays lesson 311 of the Aymara course as the logged-in user, answering every question right
 * except the by-ear one. It then checks the end card: stars, confetti, the answer counts, and the
 * progress row saved on the server. It also checks the score text and the congratulation once the
 * texts have slid in. Last, it hands the finished lesson's result back to the navigation screen
 * and waits until the course's lesson pager shows the new stars.
 */
package bo.oei.lenguas.lenguas.activities.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import bo.oei.lenguas.lenguas.R;
import nl.dionsegijn.konfetti.KonfettiView;

@RunWith(RobolectricTestRunner.class)
public class LessonEndTest extends LessonTestBase {

    @Test
    public void theEndSendsTheProgressShowsTheResultsAndTheCourseReloads() {
        logIn();
        CardLessonActivity lesson = openLesson("Aymara", 0, 0);
        // two of the three questions right: 20 points bring ana's 30 in the course to the next pet
        View end = playToEnd(lesson, 311, card -> !card.type.equals("PRASAUEJ")).getView();
        // Two right answers out of three give a rating of two stars.
        assertEquals(2f, ((AppCompatRatingBar) end.findViewById(R.id.lesson_end_rating)).getRating(), 0.01f);
        assertTrue(((KonfettiView) end.findViewById(R.id.lesson_end_confetti)).isActive());

        // The counts are filled in later than the end card appears, so the test polls for them.
        waitFor(() -> "2 Correctas".equals(text(end, R.id.correcto)));
        assertEquals("1 Incorrectas", text(end, R.id.incorrecto));
        List<Map<String, Object>> progress = server.progress(EMAIL);
        Map<String, Object> saved = progress.get(progress.size() - 1);
        assertEquals(311, saved.get("id_lesson"));
        // The words field holds "key:right:wrong" entries joined by '|'; they are compared as a
        // set because the order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("2-1:1:0", "2-15:1:0", "2-2:0:1")),
                new HashSet<>(Arrays.asList(saved.get("words").toString().split("\\|"))));
        assertEquals("{31104=true, 31105=true, 31106=false}", saved.get("answers").toString());
        // The key must be exactly 32 lowercase hexadecimal digits.
        assertTrue(saved.get("key").toString().matches("[0-9a-f]{32}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the texts slide in
        // The quantity 2 chooses the plural form, and the same 2 fills in the number.
        assertEquals(lesson.getResources().getQuantityString(R.plurals.lesson_end_new_score, 2, 2), text(end, R.id.lesson_end_next_action));
        assertTrue(text(end, R.id.lesson_end_congrats).contains("Llamita"));

        // Before the result comes back, no shown rating bar reads above 0.
        assertEquals(0f, lessonRating(), 0.01f);
        end.findViewById(R.id.lesson_end_action_button).performClick();
        assertTrue(lesson.isFinishing());
        // Robolectric does not return the result by itself, so the lesson's result code and intent
        // are handed to the navigation screen, as if it had received them from its started
        // activity.
        shadowOf(navigation).receiveResult(lesson.getIntent(), shadowOf(lesson).getResultCode(), shadowOf(lesson).getResultIntent());
        // The test compares against 1.9 instead of exactly 2 to allow for float rounding.
        waitFor(() -> lessonRating() > 1.9f);
    }

    /** The stars of the lesson shown in the course's lesson pager. */
    private float lessonRating() {
        // Only shown rating bars count, because the pager also keeps views for pages that are off
        // screen.
        List<View> ratings = views(navigation.getWindow().getDecorView(), v -> v.getId() == R.id.lesson_rating && v.isShown());
        return ratings.isEmpty() ? 0 : ((AppCompatRatingBar) ratings.get(0)).getRating();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
