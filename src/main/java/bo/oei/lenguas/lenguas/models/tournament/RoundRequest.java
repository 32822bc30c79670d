/*
 * Builds a request body that Gson writes as {"round":{"key":...}}, with the key fixed when the
 * object is constructed.
 */
package bo.oei.lenguas.lenguas.models.tournament;

import com.google.gson.annotations.SerializedName;

public class RoundRequest {

    @SerializedName("round")
    private RoundRequestData round;

    public RoundRequest(String key) {
        this.round = new RoundRequestData(key);
    }

    private class RoundRequestData {

        @SerializedName("key")
        String key;

        RoundRequestData(String evaluation) {
            this.key = evaluation;
        }
    }
}
