package bo.oei.lenguas.lenguas.helpers.callbacks;

import android.util.SparseArray;

import bo.oei.lenguas.lenguas.models.game.CardProgress;
import bo.oei.lenguas.lenguas.models.tournament.CardAnswer;

import java.util.HashMap;

/**
 * Host for a running lesson. It receives the dialogs and cards to show and holds the per-card
 * state: progress keyed by String and answers in a SparseArray keyed by int.
 */
public interface LessonCallback {
    void showDialog(String title, String content);
    void showCard(String title, String description, String media, boolean success,
                  boolean showCorrectAnswer);
    void showAlert(String title, String description, boolean error, boolean finishGame);
    void showConfirm(String title, String text, String selected,
                     boolean correct, boolean finishGame);
    boolean isAnswered(int position);
    void finishRound();
    void setLoading(boolean isLoading);
    void refreshView();
    HashMap<String, CardProgress> getCardProgress();
    SparseArray<CardAnswer> getCardAnswers();
    void showSummary();

    /** Same as isAnswered: whether the card at position already has an answer. */
    default boolean isCompleted(int position) {
        return isAnswered(position);
    }

    /** Same as isAnswered, called when a card has finished loading. */
    default boolean onCardReady(int position) {
        return isAnswered(position);
    }

    /** A choice answer; same as showAlert. */
    default void submitAnswer(String answer, String right, boolean isAudio, boolean hasAnsweredCorrectly) {
        showAlert(answer, right, isAudio, hasAnsweredCorrectly);
    }

    /** A typed or completed answer; same as showCard. */
    default void submitTextAnswer(String answer, String right, String word, boolean isAudio, boolean hasAnsweredCorrectly) {
        showCard(answer, right, word, isAudio, hasAnsweredCorrectly);
    }

    /** A typed answer; same as showCard. */
    default void onAnswerSubmitted(String answer, String right, String word, boolean isAudio, boolean hasAnsweredCorrectly) {
        showCard(answer, right, word, isAudio, hasAnsweredCorrectly);
    }
}
