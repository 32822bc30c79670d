/*
 * Gson model of the sign-up reply. It keeps the new user id but has no getter for it.
 */
package bo.oei.lenguas.lenguas.models.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-up result: {"id_user": n}. The app logs in right after and does not read it.
 */
public class RegisterResponse {

    @SerializedName("id_user")
    private int idUser;
}
