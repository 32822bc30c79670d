/*
 * Builds the request body for reporting lesson progress. The public constructor copies its ten
 * arguments into a private ProgressData, and Gson writes that object under a single "progress"
 * key, so the JSON is nested one level deep. Callers pass every value through the outer
 * constructor and never build ProgressData themselves.
 */
package bo.oei.lenguas.lenguas.models.game;

import com.google.gson.annotations.SerializedName;

public class ProgressRequest {
    @SerializedName("progress")
    private ProgressData progress;

    /**
     * The argument order differs from the field order: cards comes seventh, before fecha_ini,
     * fecha_fin and obs. Swapping two String arguments still compiles but sends their values under
     * each other's keys.
     */
    public ProgressRequest(int idVersion, int idLesson, String words,
                           String key, String latitude, String longitude, String cards, String fecha_ini, String fecha_fin, String obs) {
        progress = new ProgressData(idVersion, idLesson, words, key, latitude, longitude, cards,
                fecha_ini, fecha_fin, obs);
    }

    public ProgressData getProgress() {
        return progress;
    }

    public void setProgress(ProgressData progress) {
        this.progress = progress;
    }

    /**
     * As a non-static private inner class, each ProgressData belongs to the ProgressRequest that
     * built it; coordinates and dates are kept as Strings and sent unchanged.
     */
    private class ProgressData {
        @SerializedName("id_version")
        private int idVersion;
        @SerializedName("id_lesson")
        private int idLesson;
        @SerializedName("words")
        private String words;
        @SerializedName("key")
        private String key;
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
        @SerializedName("cards")
        private String cards;

        ProgressData(int idVersion, int idLesson, String words,
                     String key, String latitude, String longitude, String cards, String fecha_ini, String fecha_fin, String obs) {
            this.idVersion = idVersion;
            this.idLesson = idLesson;
            this.words = words;
            this.key = key;
            this.latitude = latitude;
            this.longitude = longitude;
            this.fecha_ini = fecha_ini;
            this.fecha_fin = fecha_fin;
            this.obs = obs;
            this.cards = cards;
        }
    }
}
