/*
 * Request body for creating a club, serialized as {"club": {"id_version", "name", "description",
 * "cat_club_type", "id_image"}} filled from the constructor arguments.
 */
package bo.oei.lenguas.lenguas.models.club;

import com.google.gson.annotations.SerializedName;

public class ClubCreateRequest {

    @SerializedName("club")
    private ClubData club;

    public ClubCreateRequest(int idVersion, String name, String description, String catClubType, int idImage) {
        this.club = new ClubData(idVersion, name, description, catClubType, idImage);
    }

    /**
     * A private inner holder with no setters, so the body's contents are fixed once the request is
     * constructed.
     */
    private class ClubData {
        @SerializedName("id_version")
        private int idVersion;

        @SerializedName("name")
        private String name;

        @SerializedName("description")
        private String description;

        @SerializedName("cat_club_type")
        private String catClubType;

        @SerializedName("id_image")
        private int idImage;

        ClubData(int idVersion, String name, String description, String catClubType, int idImage) {
            this.idVersion = idVersion;
            this.name = name;
            this.description = description;
            this.catClubType = catClubType;
            this.idImage = idImage;
        }
    }
}
