/*
 * Result of saving a round as read by Gson: the new points value, whether it is the maximum score,
 * and the counts of correct and incorrect answers. Only the two answer counts have setters; points
 * and the max-score flag are fixed once set.
 */
package bo.oei.lenguas.lenguas.models.tournament;

import com.google.gson.annotations.SerializedName;

public class RoundSaveResponse {

    @SerializedName("new_points")
    private int newPoints;

    @SerializedName("is_max_score")
    private boolean isMaxScore;

    @SerializedName("correctas")
    private int correctas;

    @SerializedName("incorrectas")
    private int incorrectas;

    /**
     * Lets a response be built locally, without parsing JSON.
     */
    public RoundSaveResponse(int newPoints, boolean isMaxScore, int correctas, int incorrectas) {
        this.newPoints = newPoints;
        this.isMaxScore = isMaxScore;
        this.correctas = correctas;
        this.incorrectas = incorrectas;
    }

    public int getNewPoints() {
        return newPoints;
    }

    public boolean isMaxScore() {
        return isMaxScore;
    }

    public int getCorrectas() {
        return correctas;
    }

    public void setCorrectas(int correctas) {
        this.correctas = correctas;
    }

    public int getIncorrectas() {
        return incorrectas;
    }

    public void setIncorrectas(int incorrectas) {
        this.incorrectas = incorrectas;
    }
}
