package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.club.Club;

import io.reactivex.Single;

import java.util.List;

/**
 * Works on the clubs table; deleteAll empties it completely.
 */
public interface ClubDao {

    Single<List<Club>> getClubs();

    void insertAll(Club... clubs);

    void delete(Club... clubs);

    void deleteAll();

}
