/*
 * Checks that ModelListUtils.consolidateThemes merges per-theme lesson counts with the server's
 * constraint map, and that applyThemeStates writes the result onto the Theme objects held by the
 * levels. Both inputs are parsed by Gson from JSON with the snake_case keys the server sends, so
 * the test also covers how those models are read.
 */
package bo.oei.lenguas.lenguas.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bo.oei.lenguas.lenguas.models.game.Level;
import bo.oei.lenguas.lenguas.models.game.Theme;
import bo.oei.lenguas.lenguas.models.game.ThemeConsolidated;
import bo.oei.lenguas.lenguas.models.game.ThemeLessonCount;
import bo.oei.lenguas.lenguas.models.game.ThemeRestriction;

public class ModelListUtilsTest {

    private final Gson gson = new Gson();

    @Test
    public void enablesOnlyTheThemesTheServerConstraintsName() {
        List<ThemeLessonCount> counts = gson.fromJson(
                "[{\"id_theme\":1,\"lesson_count\":4,\"completed_lessons\":3},"
                        + "{\"id_theme\":2,\"lesson_count\":0,\"completed_lessons\":0},"
                        + "{\"id_theme\":3,\"lesson_count\":2,\"completed_lessons\":0}]",
                new TypeToken<List<ThemeLessonCount>>() {}.getType());
        ThemeRestriction restriction = gson.fromJson("{\"constraints\":{\"1\":true,\"2\":true,\"3\":false}}", ThemeRestriction.class);
        // Theme 4 appears in neither the counts nor the constraints; the test expects it to end up
        // disabled.
        Theme first = theme(1), second = theme(2), third = theme(3), unnamed = theme(4);
        Level level = new Level();
        level.setThemes(new ArrayList<>(Arrays.asList(first, second, third, unnamed)));

        List<ThemeConsolidated> states = ModelListUtils.consolidateThemes(counts, restriction);
        ModelListUtils.applyThemeStates(Arrays.asList(level), states);

        assertTrue(first.isEnabled());
        // 3 completed of 4 lessons gives 3 / 4 = 0.75.
        assertEquals(0.75f, first.getPercentage(), 0.001f);
        assertTrue(second.isEnabled());
        // 0 completed of 0 lessons must give 0; a plain float 0/0 would give NaN and fail this
        // check.
        assertEquals(0f, second.getPercentage(), 0.001f);
        // Theme 3 has 2 lessons, but its constraint is false, so it stays disabled.
        assertFalse(third.isEnabled());
        assertFalse(unnamed.isEnabled());
    }

    private static Theme theme(int id) {
        Theme theme = new Theme();
        theme.setIdTheme(id);
        return theme;
    }
}
