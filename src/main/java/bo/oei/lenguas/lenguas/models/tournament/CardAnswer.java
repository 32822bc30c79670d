/*
 * Holds one answer to a card and converts a whole set of answers, keyed by card id in a
 * SparseArray, to and from a JSON array. While answers sit in the SparseArray the card id is the
 * key, not the field; serialization copies the key into each element and deserialization reads it
 * back out to rebuild the keys.
 */
package bo.oei.lenguas.lenguas.models.tournament;

import android.util.SparseArray;

import com.google.gson.Gson;

public class CardAnswer {

    /**
     * Stays 0 for objects built with the public constructor; only the private constructor or
     * setIdLessonCard give it another value.
     */
    private int idLessonCard = 0;

    private String answer;

    private boolean isCorrect;

    /**
     * Used by serializeResponses to stamp the SparseArray key into a copy before writing JSON.
     */
    private CardAnswer(int idLessonCard, String answer, boolean isCorrect) {
        this.idLessonCard = idLessonCard;
        this.answer = answer;
        this.isCorrect = isCorrect;
    }

    public CardAnswer(String answer, boolean isCorrect) {
        this.answer = answer;
        this.isCorrect = isCorrect;
    }

    private int getIdLessonCard() {
        return idLessonCard;
    }

    public void setIdLessonCard(int idLessonCard) {
        this.idLessonCard = idLessonCard;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public void setCorrect(boolean correct) {
        isCorrect = correct;
    }

    /**
     * Walks the SparseArray by index, so elements come out in ascending key order, and copies each
     * answer instead of changing the stored one. Example: {7 -> ("a", true)} becomes
     * [{"idLessonCard":7,"answer":"a","isCorrect":true}], using the Java field names since none
     * are annotated.
     */
    public static String serializeResponses(SparseArray<CardAnswer> responses) {
        CardAnswer[] cardAnswers = new CardAnswer[responses.size()];
        for (int i = 0; i < responses.size(); i++) {
            int key = responses.keyAt(i);
            CardAnswer cardAnswer = responses.get(key);
            CardAnswer cardAnswerWithIdCard = new CardAnswer(
                key,
                cardAnswer.getAnswer(),
                cardAnswer.isCorrect()
            );
            cardAnswers[i] = cardAnswerWithIdCard;
        }
        return new Gson().toJson(cardAnswers);
    }

    /**
     * Inverse of serializeResponses: each element's idLessonCard becomes its key. Elements sharing
     * an id leave only the last one, and an element without the field lands under key 0.
     */
    public static SparseArray<CardAnswer> deserializeResponses(String cardAnswersString) {
        CardAnswer[] cardAnswers = new Gson().fromJson(cardAnswersString, CardAnswer[].class);
        SparseArray<CardAnswer> responses = new SparseArray<>();
        for (CardAnswer cardAnswer : cardAnswers) {
            responses.put(cardAnswer.getIdLessonCard(), cardAnswer);
        }
        return responses;
    }
}
