/*
 * Read-only Gson model of one club's row in a ranking: its id, name, integer average and image
 * path.
 */
package bo.oei.lenguas.lenguas.models.club;

import com.google.gson.annotations.SerializedName;

public class ClubRanking {

    @SerializedName("id_club")
    private int idClub;
    /**
     * name and average carry no annotation, so they map to JSON keys with the same names.
     */
    private String name;
    private int average;
    @SerializedName("image_path")
    private String imagePath;

    public ClubRanking() {
    }

    public int getIdClub() {
        return idClub;
    }

    public String getName() {
        return name;
    }

    public int getAverage() {
        return average;
    }

    public String getImagePath() {
        return imagePath;
    }
}
