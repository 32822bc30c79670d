/*
 * Gson model of a club member's progress in one course version, with the member's skill statistics
 * arriving inside a "data" envelope. Besides the server fields it carries processedSkills, an
 * int-keyed SparseArray. The class only stores and returns that array; nothing here computes it,
 * so a caller must build it and hand it in through setProcessedSkills.
 */
package bo.oei.lenguas.lenguas.models.club;

import android.util.SparseArray;

import bo.oei.lenguas.lenguas.models.LenguasResponse;
import bo.oei.lenguas.lenguas.models.stats.UserSkillStats;
import bo.oei.lenguas.lenguas.models.stats.UserSkillsByLevel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClubMemberVersion {

    @SerializedName("id_version")
    private int idVersion;

    @SerializedName("id_user")
    private int idUser;

    @SerializedName("points")
    private int points;

    @SerializedName("language")
    private String language;

    @SerializedName("course")
    private String course;

    @SerializedName("pet_level")
    private String petLevel;

    @SerializedName("pet_image")
    private String petImage;

    /**
     * Envelope around the skill list; getSkills returns its data and needs the "skills" key to
     * have been present.
     */
    @SerializedName("skills")
    private LenguasResponse<List<UserSkillStats>> skills;

    /**
     * Filled through setProcessedSkills rather than from a named JSON key; getProcessedSkills
     * returns whatever was last stored.
     */
    private SparseArray<UserSkillsByLevel> processedSkills;

    public int getIdVersion() {
        return idVersion;
    }

    public int getIdUser() {
        return idUser;
    }

    public int getPoints() {
        return points;
    }

    public String getLanguage() {
        return language;
    }

    public String getCourse() {
        return course;
    }

    public String getPetLevel() {
        return petLevel;
    }

    public String getPetImage() {
        return petImage;
    }

    public List<UserSkillStats> getSkills() {
        return skills.getData();
    }

    public SparseArray<UserSkillsByLevel> getProcessedSkills() { return this.processedSkills; }

    public void setProcessedSkills(SparseArray<UserSkillsByLevel> processedSkills) { this.processedSkills = processedSkills; }
}
