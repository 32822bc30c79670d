/*
 * Read-only Gson model that wraps a club's invitation code. getToken is null when the token key is
 * missing.
 */
package bo.oei.lenguas.lenguas.models.game;

import com.google.gson.annotations.SerializedName;

/**
 * Invitation code of a club, which other users type to join it: {"token": "..."}.
 */
public class TokenInvitation {

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
