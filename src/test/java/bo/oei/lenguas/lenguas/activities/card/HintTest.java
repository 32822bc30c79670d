/*
 * Checks the lesson screen's hint button. On the first lesson's informative card it shows that
 * card's tutorial texts, which are found by their shown text anywhere in the window. On an image
 * choice card, which has no tutorial, it shows a toast instead.
 */
package bo.oei.lenguas.lenguas.activities.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.card.fragments.ImageChoiceFragment;

@RunWith(RobolectricTestRunner.class)
public class HintTest extends LessonTestBase {

    @Test
    public void theHintButtonShowsTheCardsTutorial() {
        CardLessonActivity lesson = startFirstLesson();
        View screen = lesson.getWindow().getDecorView();
        // text returns null when no shown view carries the string, so the tutorial must not be on
        // screen before the tap.
        assertNull(text(screen, lesson.getString(R.string.card_hint_info_title)));

        lesson.findViewById(R.id.card_hint_image).performClick();
        idle();
        // the informative card's tutorial: its text first, then its next button
        assertNotNull(text(screen, lesson.getString(R.string.card_hint_info_title)));
        assertNotNull(text(screen, lesson.getString(R.string.card_hint_tintec_description)));
    }

    @Test
    public void aCardWithoutTutorialSaysSo() {
        logIn();
        // Themes 0 and 1 are saved as done so that the lesson of theme 2 can be opened.
        completeLessons(1, 301, 302, 303);
        CardLessonActivity lesson = openLesson("Quechua", 2, 0);
        // Passing the first card of lesson 304 makes the image choice card the current one.
        next(lesson);
        assertTrue(currentCard(lesson) instanceof ImageChoiceFragment);

        lesson.findViewById(R.id.card_hint_image).performClick();
        assertEquals(lesson.getString(R.string.card_hint_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
