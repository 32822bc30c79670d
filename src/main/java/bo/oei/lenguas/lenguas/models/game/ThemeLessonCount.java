/*
 * Read-only Gson model of one theme's lesson totals. It derives nothing, so a share such as 2 of 5
 * must be computed by the caller, and lessonCount is 0 when its key is missing.
 */
package bo.oei.lenguas.lenguas.models.game;

import com.google.gson.annotations.SerializedName;

/**
 * How many lessons a theme has and how many of them the user has completed.
 */
public class ThemeLessonCount {

    @SerializedName("id_theme")
    private int idTheme;

    @SerializedName("lesson_count")
    private int lessonCount;

    @SerializedName("completed_lessons")
    private int completedLessons;

    public int getIdTheme() {
        return idTheme;
    }

    public int getLessonCount() {
        return lessonCount;
    }

    public int getCompletedLessons() {
        return completedLessons;
    }
}
