package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.tournament.ThemeTournament;

import io.reactivex.Maybe;

import java.util.List;

/**
 * Interface for dao operations with tournament themes table.
 */
public interface ThemeTournamentDao {
  void insertAll(ThemeTournament... themes);

    /**
     * Emits every theme of the tournament. When nothing matches it emits an empty list rather than
     * completing empty.
     */
    Maybe<List<ThemeTournament>> getThemeTournaments(int idTournament);

}
