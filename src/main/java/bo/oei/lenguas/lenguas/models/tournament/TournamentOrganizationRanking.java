/*
 * Gson-bound organization ranking row. The average field has no annotation, so Gson matches it by
 * its Java name "average", while name and image map to prefixed JSON names.
 */
package bo.oei.lenguas.lenguas.models.tournament;

import com.google.gson.annotations.SerializedName;

public class TournamentOrganizationRanking {

    @SerializedName("organization_name")
    private String name;

    private int average;

    @SerializedName("organization_image")
    private String image;

    public String getName() {
        return name;
    }

    public int getAverage() {
        return average;
    }

    public String getImage() {
        return image;
    }
}
