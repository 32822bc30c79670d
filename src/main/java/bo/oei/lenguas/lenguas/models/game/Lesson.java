/*
 * Gson model of one lesson within a theme, with its cards delivered inside a "data" envelope.
 * Alongside the server fields it keeps a score that starts at 0 and changes through setScore.
 * getLessonCards unwraps the envelope, while setLessonCards takes a whole envelope rather than a
 * list.
 */
package bo.oei.lenguas.lenguas.models.game;

import bo.oei.lenguas.lenguas.models.LenguasResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Lesson {

    @SerializedName("id_lesson")
    private int idLesson;

    @SerializedName("id_theme")
    private int idTheme;

    @SerializedName("id_template")
    private int idTemplate;

    @SerializedName("position")
    private int position;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("description")
    private String description;

    /**
     * Uses the camelCase key "lessonCards", unlike the snake_case keys of the other fields in this
     * class.
     */
    @SerializedName("lessonCards")
    private LenguasResponse<List<LessonCard>> lessonCards;

    /**
     * Gson builds a Lesson through its implicit no-arg constructor, so this stays 0 when the reply
     * has no "score" key. The field is boxed, so setScore(null) makes getScore return null.
     */
    private Float score = 0f;

    public int getIdLesson() {
        return idLesson;
    }

    public void setIdLesson(int idLesson) {
        this.idLesson = idLesson;
    }

    public int getIdTheme() {
        return idTheme;
    }

    public void setIdTheme(int idTheme) {
        this.idTheme = idTheme;
    }

    public int getIdTemplate() {
        return idTemplate;
    }

    public void setIdTemplate(int idTemplate) {
        this.idTemplate = idTemplate;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the list inside the envelope, so the reply must have included "lessonCards" or
     * setLessonCards must have been called first.
     */
    public List<LessonCard> getLessonCards() {
        return lessonCards.getData();
    }

    public void setLessonCards(LenguasResponse<List<LessonCard>> lessonCards) {
        this.lessonCards = lessonCards;
    }

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }
}
