package bo.oei.lenguas.lenguas.models.game;

import java.util.List;

/**
 * Model class holding a level together with its themes
 */
public class LevelWithTheme {

    /**
     * levelThemes is a separate field from the level's own themes; nothing here keeps them in
     * sync.
     */
    public Level level;

    public List<Theme> levelThemes;
}
