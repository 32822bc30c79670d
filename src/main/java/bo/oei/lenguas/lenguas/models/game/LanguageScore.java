/*
 * Read-only Gson model of one language's entry in the user's scores. It has only getters, so
 * instances come only from parsing.
 */
package bo.oei.lenguas.lenguas.models.game;

import com.google.gson.annotations.SerializedName;

/**
 * The user's score and pet in one language, as the scores list on the profile shows it.
 */
public class LanguageScore {

    @SerializedName("language")
    private String language;

    /**
     * languageImage and petImage hold strings as received, with no URL handling here.
     */
    @SerializedName("language_image")
    private String languageImage;

    /**
     * The int keys course_points, correctas and incorrectas each stay 0 when the server omits
     * them.
     */
    @SerializedName("course_points")
    private int coursePoints;

    @SerializedName("pet_name")
    private String petName;

    @SerializedName("pet_image")
    private String petImage;

    /**
     * correctas and incorrectas are kept as separate counts; no total or ratio is derived here.
     */
    @SerializedName("correctas")
    private int correctas;

    @SerializedName("incorrectas")
    private int incorrectas;

    public String getLanguage() {
        return language;
    }

    public String getLanguageImage() {
        return languageImage;
    }

    public int getCoursePoints() {
        return coursePoints;
    }

    public String getPetName() {
        return petName;
    }

    public String getPetImage() {
        return petImage;
    }

    public int getCorrectas() {
        return correctas;
    }

    public int getIncorrectas() {
        return incorrectas;
    }
}
