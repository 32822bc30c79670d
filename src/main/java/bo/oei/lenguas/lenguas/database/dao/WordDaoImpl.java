/*
 * Stores dictionary words in a Room-backed table and reads them back by their string id. The
 * constructor prepares one insertion adapter and three shared statements. Each write method
 * borrows its statement, runs it inside a transaction and returns it in a finally block. The two
 * reads wrap their queries in a Single and a Maybe, and the query runs when the wrapper is
 * subscribed. deleteDictionary removes every word whose id starts with the given group number
 * followed by a hyphen.
 */
package bo.oei.lenguas.lenguas.database.dao;

import android.database.Cursor;

import bo.oei.lenguas.lenguas.models.game.Word;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.concurrent.Callable;

public class WordDaoImpl implements WordDao {
    private final android.arch.persistence.room.RoomDatabase database;
    private final android.arch.persistence.room.EntityInsertionAdapter insertionAdapter;
    private final android.arch.persistence.room.SharedSQLiteStatement updateImagePathAdapter;
    private final android.arch.persistence.room.SharedSQLiteStatement deleteByGroupAdapter;
    private final android.arch.persistence.room.SharedSQLiteStatement deleteAllAdapter;

    public WordDaoImpl(android.arch.persistence.room.RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new android.arch.persistence.room.EntityInsertionAdapter<Word>(database) {
            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement statement, Word word) {
                // Unlike the tournament tables, the key here is a string and can be null, so it
                // gets the same null check as the text columns.
                if (word.getIdDictionaryWord() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, word.getIdDictionaryWord());
                }
                if (word.getGraphemeTarget() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, word.getGraphemeTarget());
                }
                if (word.getGraphemeSource() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, word.getGraphemeSource());
                }
                if (word.getMeaningTarget() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, word.getMeaningTarget());
                }
                if (word.getMeaningSource() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, word.getMeaningSource());
                }
                // The two flags are stored as 1 or 0; getWord turns them back into booleans by
                // testing for non-zero.
                statement.bindLong(6, word.isAudioRequired() ? 1 : 0);
                statement.bindLong(7, word.isImageRequired() ? 1 : 0);
                if (word.getImagePath() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, word.getImagePath());
                }
            }

            @Override
            public String createQuery() {
                // A word whose insert conflicts with an existing row replaces it, and that
                // includes any image_path already stored on the old row.
                return "INSERT OR REPLACE INTO `words`(`id_word`,`grapheme_target`,`grapheme_source`,`meaning_target`,`meaning_source`,`audioRequired`,`imageRequired`,`image_path`) VALUES (?,?,?,?,?,?,?,?)";
            }
        };
        this.updateImagePathAdapter = new android.arch.persistence.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Parameter 1 is the new path and parameter 2 is the word id; saveImagePath binds
                // them in that order.
                return "UPDATE words SET image_path =? WHERE id_word=?";
            }
        };
        this.deleteByGroupAdapter = new android.arch.persistence.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The bound value is joined to "-%" to build a LIKE pattern. For example, group 12
                // yields "12-%", which matches "12-5" but neither "120-5" nor a bare "12".
                return "DELETE FROM words WHERE id_word LIKE ? || '-%'";
            }
        };
        this.deleteAllAdapter = new android.arch.persistence.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM words";
            }
        };
    }

    @Override
    public void insertWord(Word word) {
        this.database.beginTransaction();
        try {
            // Inserting a single entity still runs inside a transaction, so a failed insert leaves
            // the table unchanged.
            this.insertionAdapter.insert(word);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void saveImagePath(String idWord, String imagePath) {
        // Acquired before the transaction and released after endTransaction in the finally block,
        // so the shared statement is returned even if the update throws.
        android.arch.persistence.db.SupportSQLiteStatement statement = this.updateImagePathAdapter.acquire();
        this.database.beginTransaction();
        try {
            // A null imagePath binds NULL and so clears the stored path. A null idWord binds NULL,
            // and "id_word=NULL" matches no row, so nothing is updated.
            if (imagePath == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, imagePath);
            }
            if (idWord == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, idWord);
            }
            // If no word has the given id, the update changes zero rows and raises no error.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateImagePathAdapter.release(statement);
        }
    }

    @Override
    public void deleteDictionary(int i) {
        android.arch.persistence.db.SupportSQLiteStatement statement = this.deleteByGroupAdapter.acquire();
        this.database.beginTransaction();
        try {
            // The group number is bound as an integer. SQLite's "||" turns it into text before the
            // LIKE comparison, so 12 becomes "12".
            statement.bindLong(1, i);
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByGroupAdapter.release(statement);
        }
    }

    @Override
    public void deleteAll() {
        android.arch.persistence.db.SupportSQLiteStatement statement = this.deleteAllAdapter.acquire();
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllAdapter.release(statement);
        }
    }

    @Override
    public Single<Word> getWord(String str) {
        // LIMIT 1 means at most one row comes back; moveToFirst below decides between a mapped
        // word and no word.
        final android.arch.persistence.room.RoomSQLiteQuery query = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM words WHERE id_word =? LIMIT 1", 1);
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        return Single.fromCallable(new Callable<Word>() {
            // Releases the pooled query once the callable is collected
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public Word call() throws Exception {
                Word word;
                Cursor cursor = WordDaoImpl.this.database.query(query);
                try {
                    int columnIndexOrThrow = cursor.getColumnIndexOrThrow("id_word");
                    int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("grapheme_target");
                    int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("grapheme_source");
                    int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("meaning_target");
                    int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("meaning_source");
                    int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("audioRequired");
                    int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("imageRequired");
                    int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("image_path");
                    // When no row matches, call() returns null. RxJava 2's Single.fromCallable
                    // delivers a null result to the subscriber as an error, not as a value.
                    if (cursor.moveToFirst()) {
                        word = new Word();
                        word.setIdDictionaryWord(cursor.getString(columnIndexOrThrow));
                        word.setGraphemeTarget(cursor.getString(columnIndexOrThrow2));
                        word.setGraphemeSource(cursor.getString(columnIndexOrThrow3));
                        word.setMeaningTarget(cursor.getString(columnIndexOrThrow4));
                        word.setMeaningSource(cursor.getString(columnIndexOrThrow5));
                        word.setAudioRequired(cursor.getInt(columnIndexOrThrow6) != 0);
                        word.setImageRequired(cursor.getInt(columnIndexOrThrow7) != 0);
                        word.setImagePath(cursor.getString(columnIndexOrThrow8));
                    } else {
                        word = null;
                    }
                    return word;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    @Override
    public Maybe<String> getImagePath(String str) {
        final android.arch.persistence.room.RoomSQLiteQuery query = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT image_path FROM words WHERE id_word =? LIMIT 1", 1);
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        // Unlike getWord, this returns a Maybe. A null from the callable makes Maybe.fromCallable
        // complete with no value instead of signalling an error.
        return Maybe.fromCallable(new Callable<String>() {
            // Releases the pooled query once the callable is collected
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public String call() throws Exception {
                Cursor cursor = WordDaoImpl.this.database.query(query);
                try {
                    // Only image_path is selected, so it is column 0. When no word has the given
                    // id, null is returned and the Maybe completes empty.
                    String string = cursor.moveToFirst() ? cursor.getString(0) : null;
                    return string;
                } finally {
                    cursor.close();
                }
            }
        });
    }
}
