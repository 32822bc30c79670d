package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.tournament.TournamentParticipant;

import io.reactivex.f_2;

import java.util.List;

public interface TournamentParticipantDao {

    void insert(TournamentParticipant... tournamentParticipant);

    /**
     * The emitted list is empty, not null, for a tournament without participants.
     */
    f_2<List<TournamentParticipant>> getParticipantsByTournament(int tournamentId);

}
