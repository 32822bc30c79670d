package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.club.Club;

import io.reactivex.f_2;

import java.util.List;

/**
 * Works on the clubs table; deleteAllClubs empties it completely.
 */
public interface ClubDao {

    f_2<List<Club>> loadClubs();

    void insertClubs(Club... clubs);

    void deleteClubs(Club... clubs);

    void deleteAllClubs();

}
