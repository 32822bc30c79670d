/*
 * Implements VersionDao on the courses table through the supplied RoomDatabase. The constructor
 * prepares an INSERT OR REPLACE adapter over eight columns and two shared DELETE statements.
 * insertAll and deleteAll run inside transactions, using the adapter and the whole-table DELETE.
 * getVersions runs its SELECT only when the returned Single is subscribed and maps every row to a
 * Version, ordered from the highest id_version down.
 */
package bo.oei.lenguas.lenguas.database.dao;

import android.database.Cursor;

import bo.oei.lenguas.lenguas.models.game.Version;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class VersionDaoImpl implements VersionDao {
    private final android.arch.persistence.room.RoomDatabase __db;

    /**
     * Writes each Version's eight properties into parameters 1 to 8, in the column order of its
     * INSERT text; a matching key replaces the stored row.
     */
    private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfVersion;

    private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfDeleteVersion;

    /**
     * Parameterless shared statement used by deleteAll, acquired and released around each call.
     */
    private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfDeleteAllVersions;

    public VersionDaoImpl(android.arch.persistence.room.RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfVersion = new android.arch.persistence.room.EntityInsertionAdapter<Version>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `courses`(`id_version`,`language`,`detail`,`cat_version_status`,`color`,`image_path`,`dictionary`,`dictionary_version`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Version value) {
                stmt.bindLong(1, value.getIdVersion());
                // Each of the five string fields becomes SQL NULL when it is null, so it reads
                // back as null from getString in getVersions.
                if (value.getLanguage() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getLanguage());
                }
                if (value.getDetail() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDetail());
                }
                if (value.getCatVersionStatus() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCatVersionStatus());
                }
                if (value.getColor() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getColor());
                }
                if (value.getImagePath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getImagePath());
                }
                // dictionary and dictionary_version are bound as numbers without a null check;
                // getVersions reads them back with getInt.
                stmt.bindLong(7, value.getDictionary());
                stmt.bindLong(8, value.getDictionaryVersion());
            }
        };
        // This statement deletes by id_version; deleteAll uses the next statement, which has
        // no WHERE clause.
        this.__preparedStmtOfDeleteVersion = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM courses WHERE id_version = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllVersions = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM courses";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(Version... versions) {
        // All versions go in one transaction; an exception before setTransactionSuccessful rolls
        // back the whole batch.
        __db.beginTransaction();
        try {
            __insertionAdapterOfVersion.insert(versions);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The shared statement is taken before the transaction and returned in finally after
        // endTransaction, so deleteAll can be called again later.
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllVersions.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllVersions.release(_stmt);
        }
    }

    @Override
    public Single<List<Version>> getVersions() {
        // Example: stored ids 3, 7 and 5 come back as 7, 5, 3, so the first element has the
        // largest id_version.
        final String _sql = "SELECT * FROM courses ORDER BY id_version DESC";
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 0);
        return Single.fromCallable(new Callable<List<Version>>() {
            @Override
            public List<Version> call() throws Exception {
                // Runs at subscription, not when getVersions is called; a column missing from
                // courses makes getColumnIndexOrThrow throw, and the Single fails.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfIdVersion = _cursor.getColumnIndexOrThrow("id_version");
                    final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
                    final int _cursorIndexOfDetail = _cursor.getColumnIndexOrThrow("detail");
                    final int _cursorIndexOfCatVersionStatus = _cursor.getColumnIndexOrThrow("cat_version_status");
                    final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
                    final int _cursorIndexOfImagePath = _cursor.getColumnIndexOrThrow("image_path");
                    final int _cursorIndexOfDictionary = _cursor.getColumnIndexOrThrow("dictionary");
                    final int _cursorIndexOfDictionaryVersion = _cursor.getColumnIndexOrThrow("dictionary_version");
                    // Sized from the row count; an empty table emits an empty list.
                    final List<Version> _result = new ArrayList<Version>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Version _item;
                        _item = new Version();
                        final int _tmpIdVersion;
                        // Each column is read by the index looked up by name above, so the mapping
                        // does not depend on the column order of the table.
                        _tmpIdVersion = _cursor.getInt(_cursorIndexOfIdVersion);
                        _item.setIdVersion(_tmpIdVersion);
                        final String _tmpLanguage;
                        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        _item.setLanguage(_tmpLanguage);
                        final String _tmpDetail;
                        _tmpDetail = _cursor.getString(_cursorIndexOfDetail);
                        _item.setDetail(_tmpDetail);
                        final String _tmpCatVersionStatus;
                        _tmpCatVersionStatus = _cursor.getString(_cursorIndexOfCatVersionStatus);
                        _item.setCatVersionStatus(_tmpCatVersionStatus);
                        final String _tmpColor;
                        _tmpColor = _cursor.getString(_cursorIndexOfColor);
                        _item.setColor(_tmpColor);
                        final String _tmpImagePath;
                        _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
                        _item.setImagePath(_tmpImagePath);
                        final int _tmpDictionary;
                        _tmpDictionary = _cursor.getInt(_cursorIndexOfDictionary);
                        _item.setDictionary(_tmpDictionary);
                        final int _tmpDictionaryVersion;
                        _tmpDictionaryVersion = _cursor.getInt(_cursorIndexOfDictionaryVersion);
                        _item.setDictionaryVersion(_tmpDictionaryVersion);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed in finally so the cursor is freed whether the mapping succeeds or
                    // throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Releases the bound query only when the garbage collector finalizes this
                // callable.
                _statement.release();
            }
        });
    }
}
