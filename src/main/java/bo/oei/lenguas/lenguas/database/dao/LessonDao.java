package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.game.Lesson;

import io.reactivex.Single;

import java.util.List;

/**
 * Lessons are loaded and deleted per theme, through id_theme.
 */
public interface LessonDao {

    Single<List<Lesson>> getLessons(int idTheme);

    void insertAll(Lesson... lessons);

    void deleteByTheme(int idTheme);
}
