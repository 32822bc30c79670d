/*
 * Implements LessonDao on the lessons table through the supplied RoomDatabase. Lessons are written
 * by an INSERT OR REPLACE adapter over seven columns and removed per theme by a shared DELETE that
 * takes one parameter; both writes run in a transaction. getLessons binds the theme id immediately
 * but reads only when its Single is subscribed. It maps every matching row to a Lesson and keeps a
 * missing score distinct from zero.
 */
package bo.oei.lenguas.lenguas.database.dao;

import android.database.Cursor;

import bo.oei.lenguas.lenguas.models.game.Lesson;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class LessonDaoImpl implements LessonDao {
    private final android.arch.persistence.room.RoomDatabase __db;

    private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfLesson;

    /**
     * Shared DELETE with one id_theme parameter; deleteByTheme binds a new value into it on each
     * call before executing it.
     */
    private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfDeleteLessonsByTheme;

    public LessonDaoImpl(android.arch.persistence.room.RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLesson = new android.arch.persistence.room.EntityInsertionAdapter<Lesson>(__db) {
            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a lesson whose key matches a stored row replaces that
                // row instead of making the batch fail.
                return "INSERT OR REPLACE INTO `lessons`(`id_lesson`,`id_theme`,`id_template`,`position`,`icon_url`,`description`,`score`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Lesson value) {
                stmt.bindLong(1, value.getIdLesson());
                stmt.bindLong(2, value.getIdTheme());
                stmt.bindLong(3, value.getIdTemplate());
                stmt.bindLong(4, value.getPosition());
                if (value.getIconUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getIconUrl());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDescription());
                }
                // A null Float score is stored as SQL NULL; otherwise bindDouble widens the float
                // to a double.
                if (value.getScore() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindDouble(7, value.getScore());
                }
            }
        };
        this.__preparedStmtOfDeleteLessonsByTheme = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM lessons WHERE id_theme=?";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(Lesson... lessons) {
        // One transaction for the batch: a failure partway through leaves none of these lessons
        // stored.
        __db.beginTransaction();
        try {
            __insertionAdapterOfLesson.insert(lessons);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByTheme(int idTheme) {
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLessonsByTheme.acquire();
        __db.beginTransaction();
        try {
            // Example: deleteByTheme(4) binds 4 and removes every lesson with id_theme 4, leaving
            // other themes' lessons alone; a theme with no lessons deletes nothing.
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, idTheme);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction runs before release, and both run in finally when the delete throws.
            __db.endTransaction();
            __preparedStmtOfDeleteLessonsByTheme.release(_stmt);
        }
    }

    @Override
    public Single<List<Lesson>> getLessons(int idTheme) {
        final String _sql = "SELECT * FROM lessons WHERE id_theme=?";
        // The theme id is bound here at call time, so the query uses the value passed to
        // getLessons even though it runs later, at subscription.
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, idTheme);
        return Single.fromCallable(new Callable<List<Lesson>>() {
            @Override
            public List<Lesson> call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfIdLesson = _cursor.getColumnIndexOrThrow("id_lesson");
                    final int _cursorIndexOfIdTheme = _cursor.getColumnIndexOrThrow("id_theme");
                    final int _cursorIndexOfIdTemplate = _cursor.getColumnIndexOrThrow("id_template");
                    final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
                    final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
                    final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
                    final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("score");
                    // Capacity comes from the row count; a theme without lessons gives an empty
                    // list.
                    final List<Lesson> _result = new ArrayList<Lesson>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Lesson _item;
                        _item = new Lesson();
                        final int _tmpIdLesson;
                        _tmpIdLesson = _cursor.getInt(_cursorIndexOfIdLesson);
                        _item.setIdLesson(_tmpIdLesson);
                        final int _tmpIdTheme;
                        _tmpIdTheme = _cursor.getInt(_cursorIndexOfIdTheme);
                        _item.setIdTheme(_tmpIdTheme);
                        final int _tmpIdTemplate;
                        _tmpIdTemplate = _cursor.getInt(_cursorIndexOfIdTemplate);
                        _item.setIdTemplate(_tmpIdTemplate);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        _item.setPosition(_tmpPosition);
                        final String _tmpIconUrl;
                        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
                        _item.setIconUrl(_tmpIconUrl);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        _item.setDescription(_tmpDescription);
                        final Float _tmpScore;
                        // isNull is checked first because getFloat cannot represent a NULL cell;
                        // this way an unscored lesson reads back as null, not 0.0.
                        if (_cursor.isNull(_cursorIndexOfScore)) {
                            _tmpScore = null;
                        } else {
                            // Read with getFloat, so the stored double comes back at float
                            // precision, matching the Float it was written from.
                            _tmpScore = _cursor.getFloat(_cursorIndexOfScore);
                        }
                        _item.setScore(_tmpScore);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
