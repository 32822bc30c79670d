/*
 * Gson model of a selectable club image, holding its id from "id_image" and its path from
 * "image_path", with plain accessors for both.
 */
package bo.oei.lenguas.lenguas.models.club;

import com.google.gson.annotations.SerializedName;

public class ClubIcon {

    @SerializedName("id_image")
    private int idClubImage;


    @SerializedName("image_path")
    private String imagePath;

    public int getIdClubImage() {
        return idClubImage;
    }

    public void setIdClubImage(int idClubImage) {
        this.idClubImage = idClubImage;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
