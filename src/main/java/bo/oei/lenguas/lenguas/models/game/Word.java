/*
 * Models one dictionary entry: its grapheme and meaning in a target and a source language, plus
 * flags for whether audio and an image are required. Gson fills it through the no-argument
 * constructor, while the eight-argument constructor lets code build an entry with every field set.
 */
package bo.oei.lenguas.lenguas.models.game;

import com.google.gson.annotations.SerializedName;

public class Word {
    /**
     * Starts as an empty string, so a word built by Gson without an id_dictionary_word key, or by
     * the no-argument constructor, returns "" instead of null.
     */
    @SerializedName("id_dictionary_word")
    private String idDictionaryWord = "";
    @SerializedName("grapheme_target")
    private String graphemeTarget;
    @SerializedName("grapheme_source")
    private String graphemeSource;
    @SerializedName("meaning_target")
    private String meaningTarget;
    @SerializedName("meaning_source")
    private String meaningSource;
    /**
     * The primitive flags stay false when their keys are missing from the JSON.
     */
    @SerializedName("audio_required")
    private boolean audioRequired;
    @SerializedName("image_required")
    private boolean imageRequired;
    /**
     * Has no SerializedName, so Gson sets it only from a key literally named imagePath; otherwise
     * it keeps "" until setImagePath or the full constructor assigns it.
     */
    private String imagePath = "";

    public Word() {
    }

    public Word(String idDictionaryWord, String graphemeTarget, String graphemeSource, String meaningTarget, String meaningSource, boolean audioRequired, boolean imageRequired, String imagePath) {
        this.idDictionaryWord = idDictionaryWord;
        this.graphemeTarget = graphemeTarget;
        this.graphemeSource = graphemeSource;
        this.meaningTarget = meaningTarget;
        this.meaningSource = meaningSource;
        this.audioRequired = audioRequired;
        this.imageRequired = imageRequired;
        this.imagePath = imagePath;
    }

    public String getIdDictionaryWord() {
        return idDictionaryWord;
    }

    public void setIdDictionaryWord(String idDictionaryWord) {
        this.idDictionaryWord = idDictionaryWord;
    }

    public String getGraphemeTarget() {
        return graphemeTarget;
    }

    public void setGraphemeTarget(String graphemeTarget) {
        this.graphemeTarget = graphemeTarget;
    }

    public String getGraphemeSource() {
        return graphemeSource;
    }

    public void setGraphemeSource(String graphemeSource) {
        this.graphemeSource = graphemeSource;
    }

    public String getMeaningTarget() {
        return meaningTarget;
    }

    public void setMeaningTarget(String meaningTarget) {
        this.meaningTarget = meaningTarget;
    }

    public String getMeaningSource() {
        return meaningSource;
    }

    public void setMeaningSource(String meaningSource) {
        this.meaningSource = meaningSource;
    }

    public boolean isAudioRequired() {
        return audioRequired;
    }

    public void setAudioRequired(boolean audioRequired) {
        this.audioRequired = audioRequired;
    }

    public boolean isImageRequired() {
        return imageRequired;
    }

    public void setImageRequired(boolean imageRequired) {
        this.imageRequired = imageRequired;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
