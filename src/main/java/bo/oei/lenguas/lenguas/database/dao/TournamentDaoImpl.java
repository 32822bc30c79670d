/*
 * Persists tournaments in a Room-backed SQLite table and reads them back filtered by status. The
 * constructor builds an insertion adapter and a shared delete statement. The adapter maps each
 * Tournament getter to one of 19 positional parameters of an INSERT OR REPLACE, so the bind
 * indexes must stay in step with the column list in createQuery(). insertAll and deleteAll run
 * those statements inside a transaction. getTournaments binds the status into a pooled query up
 * front and returns a Single whose callable runs the query and turns each cursor row back into a
 * Tournament on every subscription.
 */
package bo.oei.lenguas.lenguas.database.dao;

import android.database.Cursor;

import bo.oei.lenguas.lenguas.models.tournament.Tournament;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TournamentDaoImpl implements TournamentDao {
    /**
     * Shared by the adapters and all three methods; it supplies the transactions around writes and
     * runs the query in getTournaments.
     */
    private final android.arch.persistence.room.RoomDatabase database;
    /**
     * Holds the compiled INSERT; insertAll hands it whole arrays, and bind() fills the parameters
     * once per element.
     */
    private final android.arch.persistence.room.EntityInsertionAdapter insertionAdapter;
    /**
     * A reusable DELETE statement that deleteAll borrows with acquire() and must hand back with
     * release().
     */
    private final android.arch.persistence.room.SharedSQLiteStatement deleteAllAdapter;

    public TournamentDaoImpl(android.arch.persistence.room.RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new android.arch.persistence.room.EntityInsertionAdapter<Tournament>(database) {
            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement statement, Tournament tournament) {
                // The id comes from a primitive getter, so it needs no null check.
                statement.bindLong(1, tournament.getId());
                if (tournament.getLanguage() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, tournament.getLanguage());
                }
                if (tournament.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, tournament.getName());
                }
                if (tournament.getDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, tournament.getDescription());
                }
                if (tournament.getPrize() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, tournament.getPrize());
                }
                if (tournament.getBanner() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, tournament.getBanner());
                }
                if (tournament.getStatus() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, tournament.getStatus());
                }
                if (tournament.getStartDate() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, tournament.getStartDate());
                }
                if (tournament.getExpirationDate() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, tournament.getExpirationDate());
                }
                if (tournament.getSystemDate() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, tournament.getSystemDate());
                }
                if (tournament.getCatTournamentType() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, tournament.getCatTournamentType());
                }
                if (tournament.getCatTournamentLevel() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, tournament.getCatTournamentLevel());
                }
                if (tournament.getCatPrizeType() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, tournament.getCatPrizeType());
                }
                // user_active is stored as a nullable 0/1 integer
                Integer userActive = tournament.getUserActive() == null ? null : Integer.valueOf(tournament.getUserActive().booleanValue() ? 1 : 0);
                // For example, Boolean.TRUE binds 1, Boolean.FALSE binds 0, and a null Boolean
                // binds SQL NULL, which getTournaments maps back to null.
                if (userActive == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, userActive.intValue());
                }
                // These five values come from primitive int getters, so they are bound directly
                // with no null branch.
                statement.bindLong(15, tournament.getCardsPerRound());
                statement.bindLong(16, tournament.getLessonCardPoints());
                statement.bindLong(17, tournament.getUserCount());
                statement.bindLong(18, tournament.getLessonPointsRequirement());
                statement.bindLong(19, tournament.getPracticePointsRequirement());
            }

            @Override
            public String createQuery() {
                // With OR REPLACE, an insert that conflicts with an existing row replaces that row
                // instead of failing. Calling insertAll again with the same tournaments refreshes
                // them.
                return "INSERT OR REPLACE INTO `tournaments`(`id_tournament`,`language`,`name`,`description`,`prize`,`banner`,`status`,`start_date`,`expiration_date`,`system_date`,`cat_tournament_type`,`cat_tournament_level`,`cat_prize_type`,`user_active`,`cards_per_round`,`lesson_card_points`,`user_count`,`lesson_points_requirement`,`practice_points_requirement`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deleteAllAdapter = new android.arch.persistence.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so it empties the whole table.
                return "DELETE FROM tournaments";
            }
        };
    }

    @Override
    public void insertAll(Tournament... tournamentArr) {
        // setTransactionSuccessful() is reached only if every row in the array binds and runs without throwing. The
        // finally block runs on both paths, so a failure partway through the array does not skip
        // it.
        this.database.beginTransaction();
        try {
            // Binds and executes the statement once for each array element, in order. An empty
            // array commits an empty transaction.
            this.insertionAdapter.insert(tournamentArr);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction begins. It is released in the finally
        // block after endTransaction, so it goes back to the adapter even when the delete throws.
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
    public Single<List<Tournament>> getTournaments(String status) {
        // The placeholder count of 1 matches the single "?". A null status binds NULL, and in SQL
        // "status=NULL" is never true, so getTournaments(null) yields an empty list rather than
        // the rows whose status is NULL.
        final android.arch.persistence.room.RoomSQLiteQuery query = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM tournaments WHERE status=?", 1);
        if (status == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, status);
        }
        // The query is bound once here and shared by every subscription to the returned Single. It
        // is released only in finalize(), so it stays out of the pool until the callable is
        // garbage-collected.
        return Single.fromCallable(new Callable<List<Tournament>>() {
            // Releases the pooled query once the callable is collected
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<Tournament> call() throws Exception {
                Cursor cursor = TournamentDaoImpl.this.database.query(query);
                try {
                    // Column positions are looked up by name once, before the row loop.
                    // getColumnIndexOrThrow throws if a column is missing, so a schema mismatch
                    // fails here and not partway through mapping.
                    int columnIndexOrThrow = cursor.getColumnIndexOrThrow("id_tournament");
                    int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("language");
                    int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("name");
                    int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("description");
                    int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("prize");
                    int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("banner");
                    int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("status");
                    int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("start_date");
                    int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("expiration_date");
                    int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("system_date");
                    int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("cat_tournament_type");
                    int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("cat_tournament_level");
                    int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("cat_prize_type");
                    int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("user_active");
                    int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow("cards_per_round");
                    int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow("lesson_card_points");
                    int columnIndexOrThrow17 = cursor.getColumnIndexOrThrow("user_count");
                    int columnIndexOrThrow18 = cursor.getColumnIndexOrThrow("lesson_points_requirement");
                    int columnIndexOrThrow19 = cursor.getColumnIndexOrThrow("practice_points_requirement");
                    // Sized to the cursor's row count. No matching rows gives an empty list, not
                    // null.
                    List<Tournament> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Tournament tournament = new Tournament();
                        tournament.setId(cursor.getInt(columnIndexOrThrow));
                        tournament.setLanguage(cursor.getString(columnIndexOrThrow2));
                        tournament.setName(cursor.getString(columnIndexOrThrow3));
                        tournament.setDescription(cursor.getString(columnIndexOrThrow4));
                        tournament.setPrize(cursor.getString(columnIndexOrThrow5));
                        tournament.setBanner(cursor.getString(columnIndexOrThrow6));
                        tournament.setStatus(cursor.getString(columnIndexOrThrow7));
                        tournament.setStartDate(cursor.getString(columnIndexOrThrow8));
                        tournament.setExpirationDate(cursor.getString(columnIndexOrThrow9));
                        tournament.setSystemDate(cursor.getString(columnIndexOrThrow10));
                        tournament.setCatTournamentType(cursor.getString(columnIndexOrThrow11));
                        tournament.setCatTournamentLevel(cursor.getString(columnIndexOrThrow12));
                        tournament.setCatPrizeType(cursor.getString(columnIndexOrThrow13));
                        // This reverses the 0/1 encoding in bind(). NULL stays null, 0 becomes
                        // false, and any other integer becomes true; for example, 2 reads back as
                        // true.
                        Integer num = null;
                        if (!cursor.isNull(columnIndexOrThrow14)) {
                            num = Integer.valueOf(cursor.getInt(columnIndexOrThrow14));
                        }
                        Boolean userActive = null;
                        if (num != null) {
                            userActive = num.intValue() != 0;
                        }
                        tournament.setUserActive(userActive);
                        tournament.setCardsPerRound(cursor.getInt(columnIndexOrThrow15));
                        tournament.setLessonCardPoints(cursor.getInt(columnIndexOrThrow16));
                        tournament.setUserCount(cursor.getInt(columnIndexOrThrow17));
                        tournament.setLessonPointsRequirement(cursor.getInt(columnIndexOrThrow18));
                        tournament.setPracticePointsRequirement(cursor.getInt(columnIndexOrThrow19));
                        arrayList.add(tournament);
                    }
                    return arrayList;
                } finally {
                    // Closing in finally releases the cursor even if a getter or setter throws
                    // while rows are being mapped.
                    cursor.close();
                }
            }
        });
    }
}
