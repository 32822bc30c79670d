/*
 * Gson-bound round entry with two ids (id and idRound), the attempts made and points earned, and
 * the maximums for both, all set only by deserialization.
 */
package bo.oei.lenguas.lenguas.models.tournament;

import com.google.gson.annotations.SerializedName;

public class Round {

    @SerializedName("id")
    private int id;

    @SerializedName("id_round")
    private int idRound;

    @SerializedName("attempts")
    private int attempts;

    @SerializedName("points")
    private int points;

    @SerializedName("max_attempts")
    private int maxAttempts;

    @SerializedName("max_points")
    private int maxPoints;

    public int getId() {
        return id;
    }

    public int getIdRound() {
        return idRound;
    }

    public int getAttempts() {
        return attempts;
    }

    public int getPoints() {
        return points;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public int getMaxPoints() {
        return maxPoints;
    }
}
