/*
 * Gson model of a theme inside a tournament, with an empty constructor and setters so it can be
 * filled by parsing or field by field. idTournament is the field that ties each theme to its
 * tournament.
 */
package bo.oei.lenguas.lenguas.models.tournament;

import com.google.gson.annotations.SerializedName;

/**
 * Theme played in a tournament. Cached in the tournament_themes table, keyed by the tournament.
 */
public class ThemeTournament {

    @SerializedName("id_theme")
    private int idTheme;

    @SerializedName("id_tournament")
    private int idTournament;

    /**
     * The level id, stored as received; it is 0 when the key is missing.
     */
    @SerializedName("id_level")
    private int idLevel;

    /**
     * Held as a raw string; nothing here checks or loads the icon URL.
     */
    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("description")
    private String description;

    /**
     * detail and description are separate keys, and each is kept as a raw string.
     */
    @SerializedName("detail")
    private String detail;

    /**
     * An empty constructor for building an instance before its setters run.
     */
    public ThemeTournament() {}

    public int getIdTheme() {
        return idTheme;
    }

    public void setIdTheme(int idTheme) {
        this.idTheme = idTheme;
    }

    public int getIdTournament() {
        return idTournament;
    }

    public void setIdTournament(int idTournament) {
        this.idTournament = idTournament;
    }

    public int getIdLevel() {
        return idLevel;
    }

    public void setIdLevel(int idLevel) {
        this.idLevel = idLevel;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
