/*
 * Request body that Gson writes as {"user":{"ci":...}}, carrying the one string given to the
 * constructor.
 */
package bo.oei.lenguas.lenguas.models.tournament;

import com.google.gson.annotations.SerializedName;

public class UserCiRequest {

    @SerializedName("user")
    private UserCiData user;

    public UserCiRequest(String CI) {
        this.user = new UserCiData(CI);
    }

    private class UserCiData {

        @SerializedName("ci")
        String ci;

        UserCiData(String ci) {
            this.ci = ci;
        }
    }
}
