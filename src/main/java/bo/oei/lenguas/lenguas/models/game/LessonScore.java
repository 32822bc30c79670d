/*
 * Gson model that pairs a lesson id with that lesson's score, kept as a decimal string.
 */
package bo.oei.lenguas.lenguas.models.game;

import com.google.gson.annotations.SerializedName;

public class LessonScore {

    @SerializedName("id_lesson")
    private int idLesson;

    /**
     * The default "0.00" is kept when the reply omits "score", because Gson builds this class
     * through its implicit no-arg constructor.
     */
    @SerializedName("score")
    private String score = "0.00";

    public int getIdLesson() {
        return idLesson;
    }

    public void setIdLesson(int idLesson) {
        this.idLesson = idLesson;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
