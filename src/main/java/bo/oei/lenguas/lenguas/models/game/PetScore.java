/*
 * Holds a pet-score payload that Gson reads from JSON, binding each field to the key in its
 * SerializedName annotation. Gson builds an empty instance through the no-argument constructor and
 * then fills the fields. The getters and setters only read and write those fields, with no checks.
 */
package bo.oei.lenguas.lenguas.models.game;

import com.google.gson.annotations.SerializedName;

public class PetScore {
    /**
     * The answer counts, course points and next-pet points are primitive ints, so a key missing
     * from the JSON leaves them at 0 rather than null; the image and name strings stay null
     * instead.
     */
    @SerializedName("correctas")
    private int correctas;
    @SerializedName("incorrectas")
    private int incorrectas;
    @SerializedName("course_points")
    private int coursePoints;
    @SerializedName("current_pet_image")
    private String currentPetImage;
    @SerializedName("current_pet_name")
    private String currentPetName;
    @SerializedName("next_pet_points")
    private int nextPetPoints;

    public PetScore() {
    }

    public int getCoursePoints() {
        return coursePoints;
    }

    public void setCoursePoints(int coursePoints) {
        this.coursePoints = coursePoints;
    }

    public String getCurrentPetImage() {
        return currentPetImage;
    }

    public void setCurrentPetImage(String currentPetImage) {
        this.currentPetImage = currentPetImage;
    }

    public String getCurrentPetName() {
        return currentPetName;
    }

    public void setCurrentPetName(String currentPetName) {
        this.currentPetName = currentPetName;
    }

    public int getNextPetPoints() {
        return nextPetPoints;
    }

    public void setNextPetPoints(int nextPetPoints) {
        this.nextPetPoints = nextPetPoints;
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
