/*
 * Builds the body for saving a round, which Gson writes as one "round" object holding the round
 * id, the cards string, two keys, coordinates, start and end dates and an observation. Every value
 * except the id is taken and sent as a string, so any formatting of coordinates or dates must be
 * done before construction.
 */
package bo.oei.lenguas.lenguas.models.tournament;

import com.google.gson.annotations.SerializedName;

public class RoundSaveRequest {

    @SerializedName("round")
    private RoundSaveData round;

    /**
     * Arguments follow the order in which RoundSaveData declares its fields; swapping two String
     * arguments still compiles but sends the values under the wrong JSON names.
     */
    public RoundSaveRequest(
        int idRound,
        String cards,
        String key1,
        String key2,
        String latitude,
        String longitude,
        String fecha_ini,
        String fecha_fin,
        String obs
    ) {
        this.round = new RoundSaveData(
            idRound,
            cards,
            key1,
            key2,
            latitude,
            longitude,
            fecha_ini,
            fecha_fin,
            obs
        );
    }

    /**
     * JSON names come from the annotations, so key1 and key2 are written as key_1 and key_2, and
     * the other fields keep their own names.
     */
    private class RoundSaveData {

        @SerializedName("id_round")
        private int idRound;

        @SerializedName("cards")
        private String cards;

        @SerializedName("key_1")
        private String key1;

        @SerializedName("key_2")
        private String key2;

        @SerializedName("latitude")
        private String latitude;

        @SerializedName("longitude")
        private String longitude;

        @SerializedName("fecha_ini")
        private String fecha_ini;

        @SerializedName("fecha_fin")
        private String fecha_fin;

        @SerializedName("obs")
        private String obs;

        RoundSaveData(
            int idRound,
            String cards,
            String key1,
            String key2,
            String latitude,
            String longitude,
            String fecha_ini,
            String fecha_fin,
            String obs
        ) {
            this.idRound = idRound;
            this.cards = cards;
            this.key1 = key1;
            this.key2 = key2;
            this.latitude = latitude;
            this.longitude = longitude;
            this.fecha_ini = fecha_ini;
            this.fecha_fin = fecha_fin;
            this.obs = obs;
        }
    }
}
