package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.game.Level;
import bo.oei.lenguas.lenguas.models.game.LevelWithTheme;

import io.reactivex.f_2;

import java.util.List;

/**
 * Writes take Level objects, while the theme-filtered load returns LevelWithTheme.
 */
public interface LevelDao {

    f_2<List<LevelWithTheme>> loadLevelsWithTheme(int idTheme);

    void insertLevels(Level... levels);

    void deleteLevels(Level... levels);

    void deleteAllLevels();
}
