/*
 * Builds the app's Room database through DatabaseFactory and AppModule, then checks that the DAOs
 * store and return versions, levels with their themes, and lessons. A fresh database is opened
 * before each test and closed after it, together with the single worker thread. Every DAO call
 * goes through off, which submits the work to that thread and blocks until the result is back. The
 * reactive queries are read with blockingGet.
 */
package bo.oei.lenguas.lenguas.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import bo.oei.lenguas.lenguas.database.LenguasDatabase;
import bo.oei.lenguas.lenguas.models.game.Lesson;
import bo.oei.lenguas.lenguas.models.game.Level;
import bo.oei.lenguas.lenguas.models.game.LevelWithTheme;
import bo.oei.lenguas.lenguas.models.game.Theme;
import bo.oei.lenguas.lenguas.models.game.Version;

/** The Room database, built as AppModule builds it, stores and returns courses, levels, themes and lessons. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * One thread means DAO calls run one after another, in the order the test submits them.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private LenguasDatabase db;

    @Before
    public void open() {
        Application app = RuntimeEnvironment.getApplication();
        db = DatabaseFactory.provideDatabase(new AppModule(), app);
    }

    @After
    public void close() {
        db.close();
        worker.shutdown();
    }

    /** Room refuses the main thread, as the app's io scheduler does not use it. */
    private <T> T off(Callable<T> work) throws Exception {
        // get blocks the test until the work finishes; an exception thrown inside comes back
        // wrapped in ExecutionException.
        return worker.submit(work).get();
    }

    @Test
    public void storesCoursesAndLevelsWithTheirThemesAndLessons() throws Exception {
        Version quechua = new Version();
        quechua.setIdVersion(1);
        quechua.setLanguage("Quechua");
        Version aymara = new Version();
        aymara.setIdVersion(2);
        aymara.setLanguage("Aymara");
        Level second = level(11, 1, 2);
        Level first = level(10, 1, 1);
        Level other = level(20, 2, 1);
        List<Version> versions = off(() -> {
            db.getVersionDao().insertAll(quechua, aymara);
            // Levels are inserted out of order, 11 before 10, so the reads below show that the
            // returned order does not follow insertion.
            db.getLevelDao().insertAll(second, first, other);
            // Themes 100 and 101 belong to level 10, theme 110 to level 11, and theme 200 to level
            // 20, which lies in version 2.
            db.getThemeDao().insertAll(theme(100, 10), theme(101, 10), theme(110, 11), theme(200, 20));
            // Lessons 1000 and 1001 hang from theme 100, and lesson 1100 from theme 110.
            db.getLessonDao().insertAll(lesson(1000, 100), lesson(1001, 100), lesson(1100, 110));
            return db.getVersionDao().getVersions().blockingGet();
        });
        assertEquals(2, versions.size());
        // Aymara was inserted second, yet it must come first.
        assertEquals("Aymara", versions.get(0).getLanguage());

        // Version 1 has levels 10 and 11. Level 10, at position 1, must come first with its two
        // themes, and level 11 must follow with one.
        List<LevelWithTheme> levels = off(() -> db.getLevelDao().getLevels(1).blockingGet());
        assertEquals(2, levels.size());
        assertEquals(10, levels.get(0).level.getIdLevel());
        assertEquals(2, levels.get(0).levelThemes.size());
        assertEquals(1, levels.get(1).levelThemes.size());
        assertEquals(2, off(() -> db.getLessonDao().getLessons(100).blockingGet()).size());

        // deleting a level takes its themes and their lessons with it
        off(() -> { db.getLevelDao().delete(first); return null; });
        // Theme 100 belonged to the deleted level 10, so its lessons are gone, while theme 110
        // under level 11 keeps its one lesson.
        assertTrue(off(() -> db.getLessonDao().getLessons(100).blockingGet()).isEmpty());
        assertEquals(1, off(() -> db.getLessonDao().getLessons(110).blockingGet()).size());
    }

    private static Level level(int id, int version, int position) {
        Level level = new Level();
        level.setIdLevel(id);
        level.setIdVersion(version);
        level.setPosition(position);
        level.setDescription("Level " + id);
        return level;
    }

    private static Theme theme(int id, int level) {
        Theme theme = new Theme();
        theme.setIdTheme(id);
        theme.setIdLevel(level);
        theme.setDescription("Theme " + id);
        theme.setPercentage(0f);
        return theme;
    }

    private static Lesson lesson(int id, int theme) {
        Lesson lesson = new Lesson();
        lesson.setIdLesson(id);
        lesson.setIdTheme(theme);
        lesson.setDescription("Lesson " + id);
        lesson.setScore(0f);
        return lesson;
    }
}
