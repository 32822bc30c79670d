/*
 * Request body that places the given application key, unchanged, into {"club": {"token": key}}.
 */
package bo.oei.lenguas.lenguas.models.club;

import com.google.gson.annotations.SerializedName;

public class ClubRequest {

    @SerializedName("club")
    private ClubRequestData club;

    public ClubRequest(String applicationKey) {
        club = new ClubRequestData(applicationKey);
    }

    private class ClubRequestData {
        @SerializedName("token")
        String token;

        ClubRequestData(String applicationKey) {
            token = applicationKey;
        }
    }
}
