/*
 * Request body for login. It is built once from the credentials and only serialized, so it has no
 * getters.
 */
package bo.oei.lenguas.lenguas.models.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Login body; serializes as {"email": email, "password": password}.
 */
public class LoginData {

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    public LoginData(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
