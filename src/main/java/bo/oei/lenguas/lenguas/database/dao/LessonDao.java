package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.game.Lesson;

import io.reactivex.f_2;

import java.util.List;

/**
 * Lessons are loaded and deleted per theme, through id_theme.
 */
public interface LessonDao {

    f_2<List<Lesson>> loadLessons(int idTheme);

    void insertLessons(Lesson... lessons);

    void deleteLessonsByTheme(int idTheme);
}
