/*
 * Gson-bound club ranking row with club name and image, its organization name, and an average read
 * into an int, so a fractional JSON value such as 12.5 fails to parse.
 */
package bo.oei.lenguas.lenguas.models.tournament;

import com.google.gson.annotations.SerializedName;

public class TournamentClubRanking {

    @SerializedName("organization_name")
    private String organizationName;

    @SerializedName("club_image")
    private String clubImage;

    @SerializedName("club_name")
    private String clubName;

    @SerializedName("average")
    private int average;

    public String getClubName() {
        return clubName;
    }

    public String getClubImage() {
        return clubImage;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public int getAverage() {
        return average;
    }
}
