/*
 * Gson-bound flat row of skill progress, holding one level's id and name, one skill category, and
 * that category's completed and total counts. It has no constructor or setters, so deserialization
 * is its only source of values.
 */
package bo.oei.lenguas.lenguas.models.stats;

import com.google.gson.annotations.SerializedName;

public class UserSkillStats {

    @SerializedName("id_level")
    private int idLevel;

    @SerializedName("level")
    private String level;

    @SerializedName("completed")
    private int completed;

    @SerializedName("total")
    private int total;

    @SerializedName("cat_skill_type")
    private String catSkillType;

    public int getIdLevel() {
        return idLevel;
    }

    public String getLevel() {
        return level;
    }

    public int getCompleted() {
        return completed;
    }

    public int getTotal() {
        return total;
    }

    public String getCatSkillType() {
        return catSkillType;
    }
}
