/*
 * Gson model that wraps the session token string. getToken returns null when the reply has no
 * token key.
 */
package bo.oei.lenguas.lenguas.models.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Session token returned by login and by the token refresh: {"token": "..."}.
 */
public class Token {

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
