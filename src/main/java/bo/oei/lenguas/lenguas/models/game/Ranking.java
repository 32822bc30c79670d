/*
 * Read-only Gson model of a ranking row; it is filled only by parsing.
 */
package bo.oei.lenguas.lenguas.models.game;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a ranking. self marks the row of the signed-in user.
 */
public class Ranking {

    @SerializedName("name")
    private String name;

    @SerializedName("points")
    private int points;

    /**
     * Defaults to false when the key is missing, so a row counts as another user's unless the
     * server sets this flag.
     */
    @SerializedName("self")
    private boolean self;

    @SerializedName("pet_file")
    private String petFile;

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }

    public boolean isSelf() {
        return self;
    }

    public String getPetFile() {
        return petFile;
    }
}
