package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.game.Level;
import bo.oei.lenguas.lenguas.models.game.LevelWithTheme;

import io.reactivex.Single;

import java.util.List;

/**
 * Writes take Level objects, while the theme-filtered load returns LevelWithTheme.
 */
public interface LevelDao {

    Single<List<LevelWithTheme>> getLevels(int idVersion);

    void insertAll(Level... levels);

    void delete(Level... levels);

    void deleteAll();
}
