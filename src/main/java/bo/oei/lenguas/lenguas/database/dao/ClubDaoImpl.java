/*
 * Implements ClubDao on the clubs table using the RoomDatabase given to the constructor. The
 * constructor builds three reusable pieces: an INSERT OR REPLACE adapter that covers all eleven
 * club columns, a delete-by-id_club adapter, and a shared DELETE statement for the whole table.
 * insertAll, delete and deleteAll each run in their own transaction, so each batch is kept whole
 * or rolled back. getClubs runs its SELECT only when the returned Single is subscribed. It then
 * turns every row into a Club and converts the two 0/1 integer columns back into booleans.
 */
package bo.oei.lenguas.lenguas.database.dao;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.database.Cursor;

import bo.oei.lenguas.lenguas.models.club.Club;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class ClubDaoImpl implements ClubDao {
    private final android.arch.persistence.room.RoomDatabase __db;

    private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfClub;

    /**
     * Binds only id_club, so delete removes rows by key and ignores every other field of the Club
     * objects passed in.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfClub;

    /**
     * Parameterless shared statement; deleteAll acquires it before each use and releases it
     * afterwards.
     */
    private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfDeleteAllClubs;

    public ClubDaoImpl(android.arch.persistence.room.RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfClub = new android.arch.persistence.room.EntityInsertionAdapter<Club>(__db) {
            @Override
            public String createQuery() {
                // The column order here must match the parameter indexes in bind below, from 1 for
                // id_club through 11 for in_tournament.
                return "INSERT OR REPLACE INTO `clubs`(`id_club`,`id_organization`,`name`,`description`,`cat_club_type`,`members`,`id_image`,`image_path`,`admin`,`language`,`in_tournament`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Club value) {
                stmt.bindLong(1, value.getIdClub());
                stmt.bindLong(2, value.getIdOrganization());
                // Each nullable string becomes SQL NULL when null; the ints and booleans are bound
                // without a check.
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDescription());
                }
                if (value.getCatClubType() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCatClubType());
                }
                stmt.bindLong(6, value.getMembers());
                stmt.bindLong(7, value.getIdImage());
                if (value.getImagePath() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getImagePath());
                }
                // SQLite has no boolean type, so admin is stored as 1 for true and 0 for false;
                // getClubs reverses this with != 0.
                final int _tmp;
                _tmp = value.isAdmin() ? 1 : 0;
                stmt.bindLong(9, _tmp);
                if (value.getLanguage() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getLanguage());
                }
                final int _tmp_1;
                // in_tournament uses the same encoding: a club whose getInTournament() is true
                // stores 1 in parameter 11.
                _tmp_1 = value.getInTournament() ? 1 : 0;
                stmt.bindLong(11, _tmp_1);
            }
        };
        this.__deletionAdapterOfClub = new EntityDeletionOrUpdateAdapter<Club>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `clubs` WHERE `id_club` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Club value) {
                stmt.bindLong(1, value.getIdClub());
            }
        };
        this.__preparedStmtOfDeleteAllClubs = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM clubs";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(Club... clubs) {
        // One transaction covers the whole varargs array, so an exception on the third club also
        // undoes the first two.
        __db.beginTransaction();
        try {
            __insertionAdapterOfClub.insert(clubs);
            // Reached only when every club was written; __db.endTransaction() in finally runs on success and on
            // failure.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(Club... clubs) {
        // handleMultiple runs the keyed DELETE once per club inside this transaction; a club whose
        // id_club is not stored deletes nothing and raises no error.
        __db.beginTransaction();
        try {
            __deletionAdapterOfClub.handleMultiple(clubs);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement from acquire() is handed back through release(_stmt) in finally, after a failure too.
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllClubs.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllClubs.release(_stmt);
        }
    }

    @Override
    public Single<List<Club>> getClubs() {
        final String _sql = "SELECT * FROM clubs";
        // There are no arguments to bind; the query object is released in finalize below, not
        // after the read.
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 0);
        return Single.fromCallable(new Callable<List<Club>>() {
            @Override
            public List<Club> call() throws Exception {
                // Runs on each subscription; any exception, such as a missing column reported by
                // getColumnIndexOrThrow, reaches the subscriber as an error.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfIdClub = _cursor.getColumnIndexOrThrow("id_club");
                    final int _cursorIndexOfIdOrganization = _cursor.getColumnIndexOrThrow("id_organization");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
                    final int _cursorIndexOfCatClubType = _cursor.getColumnIndexOrThrow("cat_club_type");
                    final int _cursorIndexOfMembers = _cursor.getColumnIndexOrThrow("members");
                    final int _cursorIndexOfIdImage = _cursor.getColumnIndexOrThrow("id_image");
                    final int _cursorIndexOfImagePath = _cursor.getColumnIndexOrThrow("image_path");
                    final int _cursorIndexOfAdmin = _cursor.getColumnIndexOrThrow("admin");
                    final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
                    final int _cursorIndexOfInTournament = _cursor.getColumnIndexOrThrow("in_tournament");
                    // Presized to the row count; an empty table yields an empty list rather than
                    // null, so the Single still emits a value.
                    final List<Club> _result = new ArrayList<Club>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Club _item;
                        _item = new Club();
                        final int _tmpIdClub;
                        // Integer and string columns are copied straight across; getString returns
                        // null for a NULL cell, which mirrors the bindNull cases in the insert
                        // adapter.
                        _tmpIdClub = _cursor.getInt(_cursorIndexOfIdClub);
                        _item.setIdClub(_tmpIdClub);
                        final int _tmpIdOrganization;
                        _tmpIdOrganization = _cursor.getInt(_cursorIndexOfIdOrganization);
                        _item.setIdOrganization(_tmpIdOrganization);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        _item.setDescription(_tmpDescription);
                        final String _tmpCatClubType;
                        _tmpCatClubType = _cursor.getString(_cursorIndexOfCatClubType);
                        _item.setCatClubType(_tmpCatClubType);
                        final int _tmpMembers;
                        _tmpMembers = _cursor.getInt(_cursorIndexOfMembers);
                        _item.setMembers(_tmpMembers);
                        final int _tmpIdImage;
                        _tmpIdImage = _cursor.getInt(_cursorIndexOfIdImage);
                        _item.setIdImage(_tmpIdImage);
                        final String _tmpImagePath;
                        _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
                        _item.setImagePath(_tmpImagePath);
                        final boolean _tmpAdmin;
                        final int _tmp;
                        // Any nonzero stored value reads as true, so 1 maps back to admin true and
                        // 0 to false.
                        _tmp = _cursor.getInt(_cursorIndexOfAdmin);
                        _tmpAdmin = _tmp != 0;
                        _item.setAdmin(_tmpAdmin);
                        final String _tmpLanguage;
                        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        _item.setLanguage(_tmpLanguage);
                        final boolean _tmpInTournament;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfInTournament);
                        _tmpInTournament = _tmp_1 != 0;
                        _item.setInTournament(_tmpInTournament);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed here whether the mapping finishes or throws.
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
