/*
 * Gson model of a tournament participant with an empty constructor and setters, so it can be
 * filled by parsing or field by field. idTournament ties each participant to its tournament.
 * Unlike Tournament, it keeps the default identity: equals and hashCode are not overridden, so two
 * objects with the same id stay distinct.
 */
package bo.oei.lenguas.lenguas.models.tournament;

import com.google.gson.annotations.SerializedName;

/**
 * Participant listed in a tournament's details. Cached in the tournament_participants table.
 */
public class TournamentParticipant {

    /**
     * Mapped from id_participant; it is 0 when the key is missing.
     */
    @SerializedName("id_participant")
    private int id;

    @SerializedName("id_tournament")
    private int idTournament;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    /**
     * Kept as a raw string, with no URL handling here.
     */
    @SerializedName("image")
    private String image;

    /**
     * An empty constructor for building an instance before its setters run.
     */
    public TournamentParticipant() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdTournament() {
        return idTournament;
    }

    public void setIdTournament(int idTournament) {
        this.idTournament = idTournament;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
