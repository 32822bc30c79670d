/*
 * Receives the server's reply after progress is posted, with Gson mapping each field from the key
 * in its SerializedName. The boxed Integer and Boolean fields stay null when a key is absent,
 * unlike the int fields of PetScore, and the answer counts arrive here as Strings.
 */
package bo.oei.lenguas.lenguas.models.game;

import com.google.gson.annotations.SerializedName;

public class ProgressResponse {
    @SerializedName("new_points")
    private Integer newPoints;
    @SerializedName("is_new_pet")
    private Boolean isNewPet;
    @SerializedName("new_pet")
    private String newPetImage;
    @SerializedName("new_pet_name")
    private String newPetName;
    @SerializedName("correctas")
    private String correctas;
    @SerializedName("incorrectas")
    private String incorrectas;

    public ProgressResponse() {
    }

    public Integer getNewPoints() {
        return newPoints;
    }

    public void setNewPoints(Integer newPoints) {
        this.newPoints = newPoints;
    }

    public String getNewPetImage() {
        return newPetImage;
    }

    public void setNewPetImage(String newPetImage) {
        this.newPetImage = newPetImage;
    }

    public String getNewPetName() {
        return newPetName;
    }

    public void setNewPetName(String newPetName) {
        this.newPetName = newPetName;
    }

    public void setIsNewPet(Boolean newPet) {
        isNewPet = newPet;
    }

    /**
     * Treats a missing or null is_new_pet as false, so callers get a plain boolean and never unbox
     * null; getNewPoints has no such guard and can return null.
     */
    public boolean isNewPet() {
        return isNewPet != null && isNewPet;
    }

    public String getCorrectas() {
        return correctas;
    }

    public void setCorrectas(String correctas) {
        this.correctas = correctas;
    }

    public String getIncorrectas() {
        return incorrectas;
    }

    public void setIncorrectas(String incorrectas) {
        this.incorrectas = incorrectas;
    }
}
