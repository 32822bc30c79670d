/*
 * Plays lessons 301 to 304 of the Quechua course with the shared player of LessonTestBase, so
 * every question card type is answered once all right and once all wrong. Each test starts logged
 * in through the @Before hook. Tests on later themes first save the earlier lessons as done with
 * completeLessons, and only then open the lesson. One test steps the main looper's clock to time
 * how the feedback closes by itself. Another taps a typed card's keys again after a right answer
 * and checks that its word is not heard a second time.
 */
package bo.oei.lenguas.lenguas.activities.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.card.fragments.TinpalCardFragment;

/**
 * Every card type of CardPagerAdapter, as the course's lessons hold them, answered right in one
 * play of its lesson and wrong in another (see LessonTestBase.playAndCheck for what each shows).
 */
@RunWith(RobolectricTestRunner.class)
public class CardTypesTest extends LessonTestBase {

    @Before
    public void loggedIn() {
        // logIn only writes preferences, so it has to run before any openLesson launches Home,
        // which reads them.
        logIn();
    }

    /** Informative and word cards; choose in text (PRMIIAMA), under an image (PRSEIAMA), by ear (PRASAUEJ). */
    @Test
    public void choiceCards() {
        // A new lesson is opened for each play because playAndCheck leaves the activity on its end
        // card.
        playAndCheck(openLesson("Quechua", 0, 0), 301, true);
        playAndCheck(openLesson("Quechua", 0, 0), 301, false);
    }

    /** Left alone, a right answer's feedback closes when its word has played, a wrong one's after 4.5 s. */
    @Test
    public void theFeedbackClosesByItself() {
        CardLessonActivity lesson = openLesson("Quechua", 0, 0);
        // Cards 0 to 2 of lesson 301 are passed with their next buttons, which makes the question
        // at index 3 the current card.
        for (int i = 0; i < 3; i++) next(lesson);
        List<Card> cards = LESSONS.get(301);
        answer(lesson, cards.get(3), true);
        assertEquals(3, page(lesson));
        // The media info provider gives every clip 1000 ms, so 1.5 s is enough for the right
        // answer's feedback to close and for the pager to reach page 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the clip lasts 1 s
        assertEquals(4, page(lesson));

        answer(lesson, cards.get(4), false);
        // Waiting until the feedback names the right word means the 4.6 s below are counted from
        // when the wrong answer's feedback is on screen.
        waitFor(() -> showsWord(feedbackText(lesson), cards.get(4).key));
        assertEquals(4, page(lesson));
        // 4.6 s is just past the 4.5 s after which a wrong answer's feedback closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        assertEquals(5, page(lesson));
        // An instant wrong answer is followed by a word card of its word, and that card is a
        // TinpalCardFragment.
        assertTrue(currentCard(lesson) instanceof TinpalCardFragment);
    }

    /** Choose among sounds (PRMAU), by meaning (PRDEIAAM); translate (LCTRFRA); assemble a phrase (PRARFRA). */
    @Test
    public void soundMeaningTranslationAndPhraseCards() {
        playAndCheck(openLesson("Quechua", 0, 1), 302, true);
        playAndCheck(openLesson("Quechua", 0, 1), 302, false);
    }

    /** Choose among images (PRMIIAAM, PRSEIAAM); type the word both ways (PRTRTEAM, PRTRTEMA); complete its letters (PRCOMPAL). */
    @Test
    public void imageChoiceTypingAndLetterCards() {
        // Both lessons of theme 0 are saved as all right before the lesson of theme 1 is opened.
        completeLessons(1, 301, 302);
        playAndCheck(openLesson("Quechua", 1, 0), 303, true);
        playAndCheck(openLesson("Quechua", 1, 0), 303, false);
    }

    /**
     * A translation (LCTRFRA) or a sentence (LCCOMFRA) answered right by its letters takes no more
     * keys: its backspace and last letter again do not give the answer a second time.
     */
    @Test
    public void aTypedAnswerIsGivenOnce() {
        completeLessons(1, 301, 302, 303);
        // The card at index 3 of lesson 302 and the card at index 2 of lesson 304 are the typed
        // cards; the last argument is the id of that card's letter keyboard.
        retypeTheLastLetter(openLesson("Quechua", 0, 1), 302, 3, R.id.lctrfra_buttons_layout);
        retypeTheLastLetter(openLesson("Quechua", 2, 0), 304, 2, R.id.lccomfra_answer_table);
    }

    /**
     * Answers every card before index right, answers the card at index right, then taps its
     * empty-text key and its last letter, and asserts that its word is not played again.
     */
    private void retypeTheLastLetter(CardLessonActivity lesson, int lessonId, int index, int keyboard) {
        List<Card> cards = LESSONS.get(lessonId);
        for (Card card : cards.subList(0, index)) {
            // Informative and word cards are passed with next; each question is answered right and
            // its feedback is tapped away so that the pager moves on.
            if (!card.question()) {
                next(lesson);
                continue;
            }
            answer(lesson, card, true);
            lesson.findViewById(R.id.feedback_layout).performClick();
            idle();
        }
        Card card = cards.get(index);
        answer(lesson, card, true);
        View keys = currentCard(lesson).getView().findViewById(keyboard);
        String word = source(card.key);
        // With no configuration the last letter is the word's last character; otherwise it is the
        // letter under the configuration's last '_'. For example, configuration "ab_d_" with word
        // "abcde" gives index 4, so the letter is 'e'.
        char last = word.charAt(card.conf.isEmpty() ? word.length() - 1 : card.conf.get(0).lastIndexOf('_'));
        // Clearing here drops the clip of the right answer, so heard below sees only what the two
        // extra taps play.
        played.clear();
        // The first button with empty text is the key used as backspace; it is tapped before the
        // button for the last letter.
        for (View key : Arrays.asList(views(keys, v -> v instanceof Button && ((Button) v).length() == 0).get(0), letter(keys, last))) {
            if (key.isEnabled()) key.performClick(); // a key that is off takes no tap
        }
        idle();
        // A right answer plays its word's clip, so hearing the word again would mean the answer
        // was accepted a second time.
        assertFalse(card.type + " is answered again", heard(card.key));
    }

    /** Choose by image and sound (PRCOMFRA); complete a sentence (LCCOMFRA); dictation (LCDICFRA). */
    @Test
    public void imageSoundSentenceAndDictationCards() {
        // All three lessons of themes 0 and 1 are saved so that the lesson of theme 2 can be
        // opened.
        completeLessons(1, 301, 302, 303);
        playAndCheck(openLesson("Quechua", 2, 0), 304, true);
        playAndCheck(openLesson("Quechua", 2, 0), 304, false);
    }
}
