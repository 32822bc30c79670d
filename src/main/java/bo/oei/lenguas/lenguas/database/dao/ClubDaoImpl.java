package bo.oei.lenguas.lenguas.database.dao;

import android.arch.persistence.room.b_2;
import android.database.Cursor;

import bo.oei.lenguas.lenguas.models.club.Club;

import io.reactivex.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class ClubDaoImpl implements ClubDao {
    private final android.arch.persistence.room.f __db;

    private final android.arch.persistence.room.c __insertionAdapterOfClub;

    private final b_2 __deletionAdapterOfClub;

    private final android.arch.persistence.room.j __preparedStmtOfDeleteAllClubs;

    public ClubDaoImpl(android.arch.persistence.room.f __db) {
        this.__db = __db;
        this.__insertionAdapterOfClub = new android.arch.persistence.room.c<Club>(__db) {
            @Override
            public String a() {
                // OR REPLACE makes a club whose key clashes with a stored row overwrite it instead
                // of failing.
                return "INSERT OR REPLACE INTO `clubs`(`id_club`,`id_organization`,`name`,`description`,`cat_club_type`,`members`,`id_image`,`image_path`,`admin`,`language`,`in_tournament`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void a(android.arch.persistence.a.f stmt, Club value) {
                stmt.a(1, value.getIdClub());
                stmt.a(2, value.getIdOrganization());
                // Nullable text fields take the one-argument call with only the position; non-null
                // ones pass the value as well.
                if (value.getName() == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.getName());
                }
                if (value.getDescription() == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, value.getDescription());
                }
                if (value.getCatClubType() == null) {
                    stmt.a(5);
                } else {
                    stmt.a(5, value.getCatClubType());
                }
                stmt.a(6, value.getMembers());
                stmt.a(7, value.getIdImage());
                if (value.getImagePath() == null) {
                    stmt.a(8);
                } else {
                    stmt.a(8, value.getImagePath());
                }
                final int _tmp;
                // Booleans are stored as integers, true as 1 and false as 0; loadClubs reads any
                // nonzero value back as true.
                _tmp = value.isAdmin() ? 1 : 0;
                stmt.a(9, _tmp);
                if (value.getLanguage() == null) {
                    stmt.a(10);
                } else {
                    stmt.a(10, value.getLanguage());
                }
                final int _tmp_1;
                _tmp_1 = value.getInTournament() ? 1 : 0;
                stmt.a(11, _tmp_1);
            }
        };
        this.__deletionAdapterOfClub = new b_2<Club>(__db) {
            @Override
            public String a() {
                // Only id_club decides which row goes; other fields of the passed clubs are
                // ignored.
                return "DELETE FROM `clubs` WHERE `id_club` = ?";
            }

            @Override
            public void a(android.arch.persistence.a.f stmt, Club value) {
                stmt.a(1, value.getIdClub());
            }
        };
        this.__preparedStmtOfDeleteAllClubs = new android.arch.persistence.room.j(__db) {
            @Override
            public String a() {
                final String _query = "DELETE FROM clubs";
                return _query;
            }
        };
    }

    @Override
    public void insertClubs(Club... clubs) {
        __db.f();
        try {
            __insertionAdapterOfClub.a(clubs);
            // Reached only when every club was written; __db.g() in finally runs on success and on
            // failure.
            __db.h();
        } finally {
            __db.g();
        }
    }

    @Override
    public void deleteClubs(Club... clubs) {
        __db.f();
        try {
            __deletionAdapterOfClub.a(clubs);
            __db.h();
        } finally {
            __db.g();
        }
    }

    @Override
    public void deleteAllClubs() {
        // The statement from c() is handed back through a(_stmt) in finally, after a failure too.
        final android.arch.persistence.a.f _stmt = __preparedStmtOfDeleteAllClubs.c();
        __db.f();
        try {
            _stmt.a();
            __db.h();
        } finally {
            __db.g();
            __preparedStmtOfDeleteAllClubs.a(_stmt);
        }
    }

    @Override
    public f_2<List<Club>> loadClubs() {
        final String _sql = "SELECT * FROM clubs";
        // The query has no placeholders, hence the count 0.
        final android.arch.persistence.room.i _statement = android.arch.persistence.room.i.a(_sql, 0);
        return f_2.a(new Callable<List<Club>>() {
            @Override
            public List<Club> call() throws Exception {
                // The query runs each time call() is invoked, not when loadClubs returns, so every
                // run reads the table afresh.
                final Cursor _cursor = __db.a(_statement);
                try {
                    // A missing column throws here, before any row is read.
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
                    // An empty table yields an empty list, never null.
                    final List<Club> _result = new ArrayList<Club>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Club _item;
                        _item = new Club();
                        final int _tmpIdClub;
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
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.b();
            }
        });
    }
}
