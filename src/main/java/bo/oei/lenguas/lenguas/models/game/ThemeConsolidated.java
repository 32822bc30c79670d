/*
 * Pairs a theme id with a progress value and an enabled flag, built either by code through the
 * all-argument constructor or by Gson from JSON.
 */
package bo.oei.lenguas.lenguas.models.game;

import com.google.gson.annotations.SerializedName;

public class ThemeConsolidated {
    @SerializedName("id_theme")
    private int themeId;
    /**
     * The JSON key lesson_count fills percentage and completed_lessons fills enabled, so those
     * keys must hold a number and a boolean.
     */
    @SerializedName("lesson_count")
    private Float percentage;
    @SerializedName("completed_lessons")
    private boolean enabled;

    public ThemeConsolidated(int themeId, Float percentage, boolean enabled) {
        this.themeId = themeId;
        this.percentage = percentage;
        this.enabled = enabled;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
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
}
