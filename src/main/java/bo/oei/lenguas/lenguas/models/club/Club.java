/*
 * Gson model of a club, filled from JSON and also built or edited on the client through its
 * setters. The owning organization is kept in the same "data" envelope the server sends, so
 * getOrganization unwraps it and setOrganization wraps it. Two clubs count as equal when their ids
 * match, so a separately fetched copy of a club matches the one already held.
 */
package bo.oei.lenguas.lenguas.models.club;

import bo.oei.lenguas.lenguas.models.LenguasResponse;

import com.google.gson.annotations.SerializedName;

public class Club {

    @SerializedName("id")
    private int idClub;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("cat_club_type")
    private String catClubType;

    @SerializedName("members")
    private int members;

    @SerializedName("id_image")
    private int idImage;

    @SerializedName("image_path")
    private String imagePath;

    @SerializedName("admin")
    private boolean admin;

    @SerializedName("language")
    private String language;

    @SerializedName("in_tournament")
    private boolean inTournament;

    /**
     * Held in the server's envelope shape; setOrganization builds such an envelope by hand, so
     * both paths store the same shape.
     */
    @SerializedName("organization")
    private LenguasResponse<Organization> organization;

    /**
     * Has no annotation, so under Gson's default naming it maps to a key named idOrganization;
     * setIdOrganization sets it on the client.
     */
    private int idOrganization;

    public Club() {}

    public int getIdClub() {
        return idClub;
    }

    public void setIdClub(int idClub) {
        this.idClub = idClub;
    }

    public int getIdOrganization() {
        return idOrganization;
    }

    public void setIdOrganization(int idOrganization) {
        this.idOrganization = idOrganization;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCatClubType() {
        return catClubType;
    }

    public void setCatClubType(String catClubType) {
        this.catClubType = catClubType;
    }

    public int getMembers() {
        return members;
    }

    public void setMembers(int members) {
        this.members = members;
    }

    public int getIdImage() {
        return idImage;
    }

    public void setIdImage(int idImage) {
        this.idImage = idImage;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean getInTournament() {
        return inTournament;
    }

    public void setInTournament(boolean inTournament) {
        this.inTournament = inTournament;
    }

    /**
     * Returns null both when no envelope was set and when the envelope's data is null.
     */
    public Organization getOrganization() {
        return organization != null ? organization.getData(): null;
    }

    /**
     * Wraps the value in a fresh envelope with no meta. Passing null still stores an envelope, and
     * getOrganization then returns null.
     */
    public void setOrganization(Organization organization) {
        LenguasResponse<Organization> lenguasResponse = new LenguasResponse<>();
        lenguasResponse.data = organization;
        this.organization = lenguasResponse;
    }

    /**
     * Compares by id only: a Club with id 7 equals any other Club with id 7, whatever its other
     * fields. A non-Club argument makes the cast throw, and null makes the getter call throw; both
     * are caught and fall back to identity, so equals(null) returns false.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            return this.idClub == ((Club) obj).getIdClub();
        } catch (Exception e) {
            return super.equals(obj);
        }
    }
}
