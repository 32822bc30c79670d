/*
 * Describes one learning theme read from JSON by Gson, plus two extra values, percentage and
 * enabled, that start at 0 and false. equals compares themes by id, level, percentage and
 * description.
 */
package bo.oei.lenguas.lenguas.models.game;

import com.google.gson.annotations.SerializedName;

public class Theme {
    @SerializedName("id_theme")
    private int idTheme;
    @SerializedName("id_level")
    private int idLevel;
    @SerializedName("id_version")
    private int idVersion;
    @SerializedName("id_language")
    private int idLanguage;
    @SerializedName("icon_url")
    private String iconUrl;
    /**
     * Both informative-card fields are typed Object, so Gson fills them with whatever JSON shape
     * arrives (a number, string, map or list), and callers must check the type before using them.
     */
    @SerializedName("id_informative_card")
    private Object idInformativeCard;
    @SerializedName("informative_card")
    private Object informativeCard;
    @SerializedName("description")
    private String description;
    @SerializedName("detail")
    private String detail;

    /**
     * These two fields have no SerializedName, so Gson binds them only to keys literally named
     * percentage and enabled; when those keys are absent, the initial 0 and false remain until the
     * setters change them.
     */
    private Float percentage = 0f;
    private boolean enabled = false;

    public Theme() {
    }

    public int getIdTheme() {
        return idTheme;
    }

    public void setIdTheme(int idTheme) {
        this.idTheme = idTheme;
    }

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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Object getIdInformativeCard() {
        return idInformativeCard;
    }

    public void setIdInformativeCard(Object idInformativeCard) {
        this.idInformativeCard = idInformativeCard;
    }

    public Object getInformativeCard() {
        return informativeCard;
    }

    public void setInformativeCard(Object informativeCard) {
        this.informativeCard = informativeCard;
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

    public Float getPercentage() {
        return percentage;
    }

    public void setPercentage(Float percentage) {
        this.percentage = percentage;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object obj) {
        // Several inputs make the comparison throw: a non-Theme argument (ClassCastException), or
        // a null argument or a null percentage or description on the other theme
        // (NullPointerException). Each of these falls back to Object.equals, that is, identity.
        // Example: two themes with id 4, level 1, percentage 0.5 and equal descriptions are equal
        // even when their icons differ.
        try {
            Theme comp = ((Theme) obj);
            return comp.getIdTheme() == idTheme &&
                    comp.getIdLevel() == idLevel &&
                    comp.getPercentage().equals(percentage) &&
                    comp.getDescription().equals(description);
        } catch (Exception e) {
            return super.equals(obj);
        }
    }
}
