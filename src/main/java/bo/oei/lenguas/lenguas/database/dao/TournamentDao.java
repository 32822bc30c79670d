package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.tournament.Tournament;

import io.reactivex.Single;

import java.util.List;

/**
 * Interface for dao operations with tournament table.
 */
public interface TournamentDao {

  void insertAll(Tournament... tournaments);

  void deleteAll();

    /**
     * Loads tournaments for the given status text once the Maybe is subscribed.
     */
    Single<List<Tournament>> getTournaments(String status);
}
