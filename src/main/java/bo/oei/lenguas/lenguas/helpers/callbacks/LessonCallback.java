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
}
