/*
 * Stores tournament participants in a Room-backed table and reads them back one tournament at a
 * time. The constructor prepares the insertion adapter, which maps a participant onto five
 * positional parameters of an INSERT OR REPLACE. insertAll runs that adapter over an array inside
 * one transaction. getParticipants binds the tournament id into a pooled query and returns a
 * Single; each time the Single is subscribed, its callable runs the query and builds one
 * TournamentParticipant per row.
 */
package bo.oei.lenguas.lenguas.database.dao;

import android.database.Cursor;

import bo.oei.lenguas.lenguas.models.tournament.TournamentParticipant;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TournamentParticipantDaoImpl implements TournamentParticipantDao {
    private final android.arch.persistence.room.RoomDatabase database;
    private final android.arch.persistence.room.EntityInsertionAdapter insertionAdapter;
    private final android.arch.persistence.room.SharedSQLiteStatement deleteByTournamentAdapter;

    public TournamentParticipantDaoImpl(android.arch.persistence.room.RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new android.arch.persistence.room.EntityInsertionAdapter<TournamentParticipant>(database) {
            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement statement, TournamentParticipant tournamentParticipant) {
                // Both ids come from primitive getters and are bound directly. Only the three
                // string columns below need a null branch, since the statement's bindString does
                // not take null.
                statement.bindLong(1, tournamentParticipant.getId());
                statement.bindLong(2, tournamentParticipant.getIdTournament());
                if (tournamentParticipant.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, tournamentParticipant.getName());
                }
                if (tournamentParticipant.getDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, tournamentParticipant.getDescription());
                }
                if (tournamentParticipant.getImage() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, tournamentParticipant.getImage());
                }
            }

            @Override
            public String createQuery() {
                // If an inserted participant conflicts with an existing row, that row is replaced
                // instead of the insert failing. Re-inserting the same participants therefore
                // updates them in place.
                return "INSERT OR REPLACE INTO `tournament_participants`(`id_participant`,`id_tournament`,`name`,`description`,`image`) VALUES (?,?,?,?,?)";
            }
        };
        this.deleteByTournamentAdapter = new android.arch.persistence.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM tournament_participants WHERE id_tournament=?";
            }
        };
    }

    @Override
    public void insertAll(TournamentParticipant... tournamentParticipantArr) {
        // The finally block runs whether or not a row in the array throws, and setTransactionSuccessful() is reached only
        // when every row went in.
        this.database.beginTransaction();
        try {
            // Binds and executes once for each array element. If one element throws, the rows
            // already written in this call are rolled back with the transaction.
            this.insertionAdapter.insert(tournamentParticipantArr);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Single<List<TournamentParticipant>> getParticipants(int tournamentId) {
        // One placeholder, so the argument count is 1. For example, getParticipants(7) selects
        // only rows whose id_tournament is 7; a tournament with no participants gives an empty
        // list.
        final android.arch.persistence.room.RoomSQLiteQuery query = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM tournament_participants WHERE id_tournament=?", 1);
        query.bindLong(1, tournamentId);
        // Every subscription reuses the same bound query. It goes back to the pool only when
        // finalize() runs on the collected callable.
        return Single.fromCallable(new Callable<List<TournamentParticipant>>() {
            // Releases the pooled query once the callable is collected
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<TournamentParticipant> call() throws Exception {
                Cursor cursor = TournamentParticipantDaoImpl.this.database.query(query);
                try {
                    // Indexes are resolved by column name before the loop. A missing column throws
                    // here instead of producing partial results.
                    int columnIndexOrThrow = cursor.getColumnIndexOrThrow("id_participant");
                    int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("id_tournament");
                    int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("name");
                    int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("description");
                    int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("image");
                    List<TournamentParticipant> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        TournamentParticipant tournamentParticipant = new TournamentParticipant();
                        tournamentParticipant.setId(cursor.getInt(columnIndexOrThrow));
                        tournamentParticipant.setIdTournament(cursor.getInt(columnIndexOrThrow2));
                        tournamentParticipant.setName(cursor.getString(columnIndexOrThrow3));
                        tournamentParticipant.setDescription(cursor.getString(columnIndexOrThrow4));
                        tournamentParticipant.setImage(cursor.getString(columnIndexOrThrow5));
                        arrayList.add(tournamentParticipant);
                    }
                    return arrayList;
                } finally {
                    // Runs whether or not mapping succeeds, so the cursor is closed on both the
                    // normal and the exception path.
                    cursor.close();
                }
            }
        });
    }
}
