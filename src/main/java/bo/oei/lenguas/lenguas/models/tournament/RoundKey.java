/*
 * Gson-bound wrapper for a single key string read from JSON.
 */
package bo.oei.lenguas.lenguas.models.tournament;

import com.google.gson.annotations.SerializedName;

public class RoundKey {

    @SerializedName("key")
    private String key;

    public String getKey() {
        return key;
    }
}
