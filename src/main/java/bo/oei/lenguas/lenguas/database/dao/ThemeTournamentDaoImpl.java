/*
 * Stores tournament themes in a Room database and reads back all themes of one tournament.
 * insertAll writes a batch through a prepared INSERT OR REPLACE inside one transaction.
 * getThemeTournaments returns a Maybe that runs a filtered query on each subscription and maps
 * every row into a ThemeTournament.
 */
package bo.oei.lenguas.lenguas.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import bo.oei.lenguas.lenguas.models.tournament.ThemeTournament;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ThemeTournamentDaoImpl implements ThemeTournamentDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertAdapter;

    private final SharedSQLiteStatement deleteAdapter;

    public ThemeTournamentDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<ThemeTournament>(database) {
            @Override
            public String createQuery() {
                // A theme that conflicts with a stored row on a key is replaced rather than
                // rejected, so inserting the same themes again overwrites them.
                return "INSERT OR REPLACE INTO `tournament_themes`(`id_theme`,`id_tournament`,`id_level`,`icon_url`,`description`,`detail`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ThemeTournament value) {
                statement.bindLong(1, value.getIdTheme());
                statement.bindLong(2, value.getIdTournament());
                statement.bindLong(3, value.getIdLevel());
                // Text fields are bound as SQL NULL when absent, while the three ids are always
                // bound as numbers.
                if (value.getIconUrl() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getIconUrl());
                }
                if (value.getDescription() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getDescription());
                }
                if (value.getDetail() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getDetail());
                }
            }
        };
        this.deleteAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM tournament_themes WHERE id_tournament=?";
            }
        };
    }

    @Override
    public void insertAll(ThemeTournament... themes) {
        // All themes in one call commit together, or none do if one of them throws.
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(themes);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Maybe<List<ThemeTournament>> getThemeTournaments(int idTournament) {
        // The tournament id is bound now, but the query runs only when the Maybe is subscribed,
        // and again on each later subscription.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tournament_themes WHERE id_tournament=?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, idTournament);
        return Maybe.fromCallable(new Callable<List<ThemeTournament>>() {
            @Override
            public List<ThemeTournament> call() throws Exception {
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfIdTheme = _cursor.getColumnIndexOrThrow("id_theme");
                    final int _cursorIndexOfIdTournament = _cursor.getColumnIndexOrThrow("id_tournament");
                    final int _cursorIndexOfIdLevel = _cursor.getColumnIndexOrThrow("id_level");
                    final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
                    final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
                    final int _cursorIndexOfDetail = _cursor.getColumnIndexOrThrow("detail");
                    // A tournament with no themes yields an empty list rather than an empty Maybe,
                    // because the callable always returns a list object.
                    final List<ThemeTournament> _result = new ArrayList<ThemeTournament>(_cursor.getCount());
                    // Every row becomes one item; the SQL has no ORDER BY, so the list follows
                    // whatever order SQLite returns.
                    while (_cursor.moveToNext()) {
                        final ThemeTournament _item;
                        _item = new ThemeTournament();
                        _item.setIdTheme(_cursor.getInt(_cursorIndexOfIdTheme));
                        _item.setIdTournament(_cursor.getInt(_cursorIndexOfIdTournament));
                        _item.setIdLevel(_cursor.getInt(_cursorIndexOfIdLevel));
                        _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
                        _item.setDetail(_cursor.getString(_cursorIndexOfDetail));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally releases the cursor even when a column lookup throws.
                    _cursor.close();
                }
            }

            // Returns the pooled query to Room only when the callable is finalized, because each
            // subscription reuses it.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
