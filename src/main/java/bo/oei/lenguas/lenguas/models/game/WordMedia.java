/*
 * Pairs a dictionary-word id with a path string, both read by Gson from JSON. The id uses the same
 * id_dictionary_word key as Word but has no empty-string default, so it stays null when the key is
 * absent.
 */
package bo.oei.lenguas.lenguas.models.game;

import com.google.gson.annotations.SerializedName;

public class WordMedia {
    @SerializedName("id_dictionary_word")
    private String idDictionaryWord;
    @SerializedName("path")
    private String path;

    public WordMedia() {
    }

    public String getIdDictionaryWord() {
        return idDictionaryWord;
    }

    public void setIdDictionaryWord(String idDictionaryWord) {
        this.idDictionaryWord = idDictionaryWord;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
