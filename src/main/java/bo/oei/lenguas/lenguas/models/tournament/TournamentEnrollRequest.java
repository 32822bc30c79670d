/*
 * Request body that Gson writes as {"tournament":{"id_tournament":n}}, wrapping the single
 * tournament id given to the constructor.
 */
package bo.oei.lenguas.lenguas.models.tournament;

import com.google.gson.annotations.SerializedName;

public class TournamentEnrollRequest {

    @SerializedName("tournament")
    private TournamentRequestData tournament;

    public TournamentEnrollRequest(int idTournament) {
        this.tournament = new TournamentRequestData(idTournament);
    }

    private class TournamentRequestData {

        @SerializedName("id_tournament")
        int idTournament;

        TournamentRequestData(int idTournament) {
            this.idTournament = idTournament;
        }
    }
}
