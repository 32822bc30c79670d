package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.tournament.Tournament;

import io.reactivex.Maybe;

import java.util.List;

/**
 * Interface for dao operations with tournament table.
 */
public interface TournamentDao {

  void insert(Tournament... tournaments);

  void deleteAll();

    /**
     * Loads tournaments for the given status text once the Maybe is subscribed.
     */
    Maybe<List<Tournament>> getTournaments(String status);
}
