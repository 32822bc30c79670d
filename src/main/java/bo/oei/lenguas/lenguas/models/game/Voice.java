/*
 * Holds a voice-recognition result mapped by Gson, with every field a String, including
 * confidence, so any numeric handling is up to callers. The JSON key hmm fills the field val,
 * which is read through getVal.
 */
package bo.oei.lenguas.lenguas.models.game;

import com.google.gson.annotations.SerializedName;

public class Voice {
    @SerializedName("hmm")
    private String val;
    @SerializedName("voc")
    private String voc;
    @SerializedName("dict")
    private String dict;
    @SerializedName("recognized")
    private String recognized;
    @SerializedName("confidence")
    private String confidence;

    public Voice() {
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getVoc() {
        return voc;
    }

    public void setVoc(String voc) {
        this.voc = voc;
    }

    public String getDict() {
        return dict;
    }

    public void setDict(String dict) {
        this.dict = dict;
    }

    public String getRecognized() {
        return recognized;
    }

    public void setRecognized(String recognized) {
        this.recognized = recognized;
    }

    public String getConfidence() {
        return confidence;
    }

    public void setConfidence(String confidence) {
        this.confidence = confidence;
    }
}
