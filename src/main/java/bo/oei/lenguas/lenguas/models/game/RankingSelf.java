/*
 * Carries the current user's standing for a ranking: position, points, an average and the user
 * count as ints, plus the ranking list wrapped in a LenguasResponse because the JSON nests it that
 * way.
 */
package bo.oei.lenguas.lenguas.models.game;

import bo.oei.lenguas.lenguas.models.LenguasResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RankingSelf {
    @SerializedName("self_position")
    private int selfPosition;
    @SerializedName("self_points")
    private int selfPoints;
    @SerializedName("average")
    private int average;
    @SerializedName("total_users")
    private int totalUsers;
    @SerializedName("ranking")
    private LenguasResponse<List<Ranking>> ranking;

    public RankingSelf() {
    }

    public int getSelfPosition() {
        return selfPosition;
    }

    public void setSelfPosition(int selfPosition) {
        this.selfPosition = selfPosition;
    }

    public int getSelfPoints() {
        return selfPoints;
    }

    public void setSelfPoints(int selfPoints) {
        this.selfPoints = selfPoints;
    }

    public int getAverage() {
        return average;
    }

    public void setAverage(int average) {
        this.average = average;
    }

    public int getTotalUsers() {
        return totalUsers;
    }

    public void setTotalUsers(int totalUsers) {
        this.totalUsers = totalUsers;
    }

    /**
     * Unwraps the list through getData so callers see a plain List; if the JSON had no ranking
     * key, the field is null and this call throws NullPointerException.
     */
    public List<Ranking> getRanking() {
        return ranking.getData();
    }

    public void setRanking(LenguasResponse<List<Ranking>> ranking) {
        this.ranking = ranking;
    }
}
