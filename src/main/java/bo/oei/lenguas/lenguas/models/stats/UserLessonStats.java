/*
 * Gson-bound record of one lesson attempt: the lesson, the attempt date as the raw string, and a
 * float score, filled only by deserialization.
 */
package bo.oei.lenguas.lenguas.models.stats;

import com.google.gson.annotations.SerializedName;

public class UserLessonStats {

    @SerializedName("lesson")
    private String lesson;

    @SerializedName("attempt_date")
    private String attemptDate;

    @SerializedName("score")
    private float score;

    public String getLesson() {
        return lesson;
    }

    public String getAttemptDate() {
        return attemptDate;
    }

    public float getScore() {
        return score;
    }
}
