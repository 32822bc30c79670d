/*
 * Holds a map from string keys to booleans, which Gson reads from the JSON key constraints into
 * the field spelled constrains.
 */
package bo.oei.lenguas.lenguas.models.game;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ThemeRestriction {
    @SerializedName("constraints")
    private Map<String, Boolean> constrains;

    public ThemeRestriction() {
    }

    public Map<String, Boolean> getConstrains() {
        return constrains;
    }

    public void setConstrains(Map<String, Boolean> constrains) {
        this.constrains = constrains;
    }
}
