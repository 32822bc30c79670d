/*
 * Read-only Gson model of one club member as the server lists them, with getters and no setters.
 */
package bo.oei.lenguas.lenguas.models.club;

import com.google.gson.annotations.SerializedName;

public class ClubMember {
    @SerializedName("id")
    private int idClubMember;
    @SerializedName("name")
    private String name;
    /**
     * Boxed, so it is null when the reply omits "admin", and unboxing what getAdmin returns would
     * then throw.
     */
    @SerializedName("admin")
    private Boolean isAdmin;
    @SerializedName("alias")
    private String alias;
    @SerializedName("pet_file")
    private String petFile;
    @SerializedName("points")
    private int points;

    public ClubMember(){
    }

    public int getIdClubMember() {
        return idClubMember;
    }

    public String getName() {
        return name;
    }

    public Boolean getAdmin() {
        return isAdmin;
    }

    public String getAlias() {
        return alias;
    }

    public String getPetFile() {
        return petFile;
    }

    public int getPoints() {
        return points;
    }
}
