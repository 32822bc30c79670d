/*
 * Gson model of an informative card with an empty constructor and setters, so it can be filled by
 * parsing or one field at a time. The body is held as a raw string, and nothing here escapes or
 * checks it.
 */
package bo.oei.lenguas.lenguas.models.game;

import com.google.gson.annotations.SerializedName;

/**
 * Informative card of a theme: its body is HTML shown in a WebView. Cached in the
 * informative_cards table.
 */
public class CardTintec {

    @SerializedName("id_informative_card")
    private int idInformativeCard;

    /**
     * The id of the card's language, stored as received; it is 0 when the key is missing.
     */
    @SerializedName("id_language")
    private int idLanguage;

    @SerializedName("description")
    private String description;

    /**
     * Stored unchanged; any handling of the markup is left to the view that displays it.
     */
    @SerializedName("body")
    private String body;

    /**
     * An empty constructor for building an instance before its setters run.
     */
    public CardTintec() {}

    public int getIdInformativeCard() {
        return idInformativeCard;
    }

    public void setIdInformativeCard(int idInformativeCard) {
        this.idInformativeCard = idInformativeCard;
    }

    public int getIdLanguage() {
        return idLanguage;
    }

    public void setIdLanguage(int idLanguage) {
        this.idLanguage = idLanguage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
