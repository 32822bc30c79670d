/*
 * Declares the storage operations for tournament participants: a bulk insert and an asynchronous
 * lookup of all participants in one tournament.
 */
package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.tournament.TournamentParticipant;

import io.reactivex.Single;

import java.util.List;

public interface TournamentParticipantDao {

    void insertAll(TournamentParticipant... tournamentParticipant);

    Single<List<TournamentParticipant>> getParticipants(int tournamentId);

}
