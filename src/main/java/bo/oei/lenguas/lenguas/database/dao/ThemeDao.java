package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.game.Theme;

/**
 * Interface for dao operations with themes table.
 */
public interface ThemeDao {
  void insertAll(Theme... themes);

  /**
   * Deletes themes matched on id_theme alone.
   */
  void delete(Theme... themes);
}
