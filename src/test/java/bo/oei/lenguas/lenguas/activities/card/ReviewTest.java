/*
 * Exercises the memory review from its two entry points, the levels screen's review button and the
 * last lesson item of a theme. Each one starts a CardReviewActivity, plays it to the end and
 * checks the saved progress, whose obs string tells the entry points apart. Two more tests cover
 * failure paths: a lost connection must hide the item's loader, and leaving before the cards
 * arrive must neither crash nor start an activity. The helpers locate the lesson pager and the
 * currently visible nested LessonItemFragment.
 */
package bo.oei.lenguas.lenguas.activities.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.card.fragments.ReviewEndFragment;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.LessonItemFragment;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest extends CardPlayTestBase {

    @Test
    public void reviewFromTheLevelsScreenPlaysTheCardsAndSavesTheReview() {
        logIn();
        completeLesson(1, 301, "1-1", "1-2", "1-3");
        NavigationActivity navigation = openNavigation();
        openLevels(navigation, "Quechua");

        View reviewButton = navigation.findViewById(R.id.practice_button);
        waitFor(() -> reviewButton.getVisibility() == View.VISIBLE);
        reviewButton.performClick();
        // The started intent is peeked before next() takes it, so it can be handed back later with
        // receiveResult as the request this result answers.
        Intent started = shadowOf(navigation).peekNextStartedActivity();
        CardReviewActivity review = next(navigation, CardReviewActivity.class);
        playReviewAndCheckItIsSaved(review, "MEMORIA");

        // continuing back to the levels screen, once the new pet has shown, gives the course points with the review's
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        review.findViewById(R.id.lesson_end_action_button).performClick();
        assertTrue(review.isFinishing());
        // Robolectric does not pass a finished activity's result back on its own, so the review's
        // result code and intent are delivered to the navigation screen by hand.
        shadowOf(navigation).receiveResult(started, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
        TextView pet = navigation.findViewById(R.id.level_pet_desc);
        // The trailing newline makes the match exact; for example, 12 points will not match a
        // label that reads 120.
        waitFor(() -> pet.getText().toString().contains("Puntos del curso: " + server.points(EMAIL, 1) + "\n"));
    }

    @Test
    public void reviewFromALessonItemPlaysTheCardsAndSavesTheReview() {
        NavigationActivity navigation = openReviewLessonItem();
        LessonItemFragment review = shownLesson(navigation);
        review.getView().findViewById(R.id.lesson_button).performClick();
        // The lesson item starts the review only after its cards load, so the test waits for the
        // start instead of reading it at once.
        waitFor(() -> shadowOf(navigation).peekNextStartedActivity() != null);
        // From a lesson item, obs also carries the lesson's numbers after "MEMORIA".
        playReviewAndCheckItIsSaved(next(navigation, CardReviewActivity.class), "MEMORIA - 201 - 1000201");
    }

    @Test
    public void aLessonItemReviewThatCannotLoadItsCardsHidesItsLoader() {
        NavigationActivity navigation = openReviewLessonItem();
        View item = shownLesson(navigation).getView();
        server.stop(); // the connection is lost
        item.findViewById(R.id.lesson_button).performClick();
        // Whatever the failure, the loader must not stay visible once the card request fails.
        waitFor(() -> item.findViewById(R.id.loader_layout).getVisibility() != View.VISIBLE);
    }

    @Test
    public void leavingALessonItemBeforeItsReviewCardsArriveStartsNothing() throws Exception {
        NavigationActivity navigation = openReviewLessonItem();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler android = Thread.currentThread().getUncaughtExceptionHandler();
        // Swapping the handler turns a crash on this thread into a collected entry the test can
        // assert on; without it, the crash would abort the test before the check.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // a crash ends the app
        try {
            synchronized (server) { // the server is slow: it answers only once the user has left
                shownLesson(navigation).getView().findViewById(R.id.lesson_button).performClick();
                navigation.onBackPressed();
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the lessons screen slides away
            }
            // Polls for at most 80 × 25 ms = 2 seconds, stopping early at the first crash, so the
            // delayed answer has time to reach the left screen.
            for (int i = 0; i < 80 && crashes.isEmpty(); i++) {
                Thread.sleep(25);
                idle();
            }
        } finally {
            // The original handler is restored even when the test fails, so later tests run with
            // normal crash handling.
            Thread.currentThread().setUncaughtExceptionHandler(android);
        }
        assertEquals(Collections.emptyList(), crashes);
        // The answer arrived after the user left, so no review activity may be started.
        assertTrue(shadowOf(navigation).peekNextStartedActivity() == null);
    }

    /** The navigation screen, showing the review lesson of the first theme, once a lesson of it is completed. */
    private NavigationActivity openReviewLessonItem() {
        logIn();
        completeLesson(1, 301, "1-1", "1-2", "1-3");
        NavigationActivity navigation = openNavigation();
        openLevels(navigation, "Quechua");
        themeIcon(navigation, "Saludos").performClick();
        ViewPager lessons = waitForLessonPager(navigation);
        // The review lesson is the pager's last page; with four pages it sits at index 3.
        // waitForLessonPager guarantees at least one page, so the index is never negative.
        lessons.setCurrentItem(lessons.getAdapter().getCount() - 1); // the user swipes to the review lesson
        idle();
        return navigation;
    }

    private static ViewPager waitForLessonPager(NavigationActivity navigation) {
        waitFor(() -> {
            ViewPager pager = navigation.findViewById(R.id.theme_lessons_view_pager);
            // The adapter is filled after the theme opens, so the wait requires a pager, an
            // adapter and at least one page before returning.
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
        });
        return navigation.findViewById(R.id.theme_lessons_view_pager);
    }

    /** The lesson item the lessons pager shows now. */
    private static LessonItemFragment shownLesson(NavigationActivity navigation) {
        ViewPager pager = navigation.findViewById(R.id.theme_lessons_view_pager);
        // Lesson items are nested in child fragment managers, so each top-level fragment's
        // children are searched.
        for (Fragment parent : navigation.getSupportFragmentManager().getFragments()) {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                // The pager keeps its neighbouring pages alive, so the page must also belong to
                // this pager and carry the user-visible hint.
                if (f instanceof LessonItemFragment && f.getView() != null && f.getView().getParent() == pager
                        && f.getUserVisibleHint()) {
                    return (LessonItemFragment) f;
                }
            }
        }
        throw new AssertionError("no lesson shown");
    }

    private void playReviewAndCheckItIsSaved(CardReviewActivity review, String obs) {
        assertTrue(playToEnd(review) instanceof ReviewEndFragment);
        TextView saving = review.findViewById(R.id.lesson_end_next_action);
        // The next-action text reads the saving message until the save finishes, so a change in it
        // signals that the progress has been sent.
        waitFor(() -> !saving.getText().toString().equals(review.getString(R.string.lesson_end_saving_progress)));
        Map<String, Object> saved = lastProgress();
        assertEquals("review", saved.get("kind"));
        assertEquals(1, saved.get("id_version"));
        assertEquals(obs, saved.get("obs"));
        assertEquals(15, ((Map<?, ?>) saved.get("answers")).size());
    }
}
