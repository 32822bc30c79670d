/*
 * Gson model of a join result: whether the user joined, the academin flag as sent, and the club.
 * Both flags are boxed Booleans, so each is null when its key is absent, and unboxing a null flag
 * throws.
 */
package bo.oei.lenguas.lenguas.models.club;

import com.google.gson.annotations.SerializedName;

public class ResponseJoinedClub {

    @SerializedName("joined")
    private Boolean joined;

    @SerializedName("academin")
    private Boolean academin;

    @SerializedName("club")
    private Club club;

    public Boolean getJoined() {
        return joined;
    }

    public void setJoined(Boolean joined) {
        this.joined = joined;
    }

    public Boolean getAcademin() {
        return academin;
    }

    public void setAcademin(Boolean academin) {
        this.academin = academin;
    }

    public Club getClub() {
        return club;
    }

    public void setClub(Club club) {
        this.club = club;
    }
}
