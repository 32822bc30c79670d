/*
 * Gson-bound row of the individual ranking, holding a participant's name, points, attempts, club
 * and organization details, an admin flag and a self flag.
 */
package bo.oei.lenguas.lenguas.models.tournament;

import com.google.gson.annotations.SerializedName;

public class TournamentIndividualRanking {

    @SerializedName("attempts")
    private int attempts;

    @SerializedName("name")
    private String name;

    @SerializedName("points")
    private int points;

    /**
     * Boxed Boolean, unlike admin, so it stays null when the JSON omits the field; unboxing
     * getSelf() without a null check would then throw.
     */
    @SerializedName("self")
    private Boolean self;

    @SerializedName("admin")
    private boolean admin;

    @SerializedName("club_name")
    private String clubName;

    @SerializedName("club_image")
    private String clubImage;

    @SerializedName("organization_name")
    private String organizationName;

    public String getName() {
        return name;
    }

    public Boolean getSelf() {
        return self;
    }

    public int getPoints() {
        return points;
    }

    public int getAttempts() {
        return attempts;
    }

    public boolean isAdmin() {
        return admin;
    }

    public String getClubName() {
        return clubName;
    }

    public String getClubImage() {
        return clubImage;
    }

    public String getOrganizationName() {
        return organizationName;
    }
}
