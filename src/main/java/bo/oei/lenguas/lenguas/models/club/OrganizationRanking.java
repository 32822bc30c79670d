/*
 * Read-only Gson model of one organization's ranking row: its name, integer average and image
 * path, each read from a snake_case JSON key.
 */
package bo.oei.lenguas.lenguas.models.club;

import com.google.gson.annotations.SerializedName;

public class OrganizationRanking {

    @SerializedName("name")
    private String name;
    @SerializedName("average")
    private int average;
    @SerializedName("image_path")
    private String imagePath;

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
