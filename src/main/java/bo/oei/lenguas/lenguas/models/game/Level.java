/*
 * Gson model of one course level, identified by its level id together with its version id, with
 * the level's themes inside a "data" envelope. getThemes unwraps that envelope, and setThemes
 * wraps a plain list in a new one, so deserialized and client-built levels store the same shape.
 * equals compares both ids, so a level fetched separately still matches the one already held.
 */
package bo.oei.lenguas.lenguas.models.game;

import bo.oei.lenguas.lenguas.models.LenguasResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Model class for storing information of a level*/
public class Level {

    @SerializedName("id_level")
    private int idLevel;

    @SerializedName("id_version")
    private int idVersion;

    @SerializedName("id_language")
    private int idLanguage;

    @SerializedName("description")
    private String description;

    @SerializedName("position")
    private int position;

    /**
     * Envelope around the theme list, stored the same way Club stores its organization.
     */
    @SerializedName("themes")
    private LenguasResponse<List<Theme>> themes;

    public int getIdLevel() {
        return idLevel;
    }

    public void setIdLevel(int idLevel) {
        this.idLevel = idLevel;
    }

    public int getIdVersion() {
        return idVersion;
    }

    public void setIdVersion(int idVersion) {
        this.idVersion = idVersion;
    }

    public int getIdLanguage() {
        return idLanguage;
    }

    public void setIdLanguage(int idLanguage) {
        this.idLanguage = idLanguage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns the list from the envelope, which exists after setThemes or when the reply had a
     * "themes" key.
     */
    public List<Theme> getThemes() {
        return themes.getData();
    }

    /**
     * Wraps the list in a new envelope with no meta, replacing any earlier one. The list reference
     * itself is stored, so later changes to it show through getThemes.
     */
    public void setThemes(List<Theme> themes) {
        LenguasResponse<List<Theme>> lenguasResponse = new LenguasResponse<>();
        lenguasResponse.data = themes;
        this.themes = lenguasResponse;
    }

    /**
     * Two levels are equal only when both ids match, so level 3 of version 5 is not equal to level
     * 3 of version 6. A non-Level argument makes the cast throw, and null makes the getter call
     * throw; both fall back to identity comparison, so equals(null) returns false.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            Level level = (Level) obj;
            return (level.getIdLevel() == this.idLevel) && (level.getIdVersion() == this.idVersion);
        } catch (Exception e) {
            return super.equals(obj);
        }
    }
}
