package bo.oei.lenguas.lenguas.database.dao;

import android.database.Cursor;

import bo.oei.lenguas.lenguas.models.tournament.TournamentParticipant;

import io.reactivex.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO for tournament_participants. Rows are tied to a tournament only through the id_tournament
 * column.
 */
public class TournamentParticipantDaoImpl implements TournamentParticipantDao {
    private final android.arch.persistence.room.f database;
    private final android.arch.persistence.room.c insertionAdapter;
    private final android.arch.persistence.room.j deleteByTournamentAdapter;

    public TournamentParticipantDaoImpl(android.arch.persistence.room.f database) {
        this.database = database;
        this.insertionAdapter = new android.arch.persistence.room.c<TournamentParticipant>(database) {
            @Override
            public void a(android.arch.persistence.a.f statement, TournamentParticipant tournamentParticipant) {
                statement.a(1, (long) tournamentParticipant.getId());
                statement.a(2, (long) tournamentParticipant.getIdTournament());
                if (tournamentParticipant.getName() == null) {
                    statement.a(3);
                } else {
                    statement.a(3, tournamentParticipant.getName());
                }
                if (tournamentParticipant.getDescription() == null) {
                    statement.a(4);
                } else {
                    statement.a(4, tournamentParticipant.getDescription());
                }
                if (tournamentParticipant.getImage() == null) {
                    statement.a(5);
                } else {
                    statement.a(5, tournamentParticipant.getImage());
                }
            }

            @Override
            public String a() {
                // INSERT OR REPLACE: a participant clashing on a unique or primary key overwrites
                // the stored row, so inserting the same list twice does not fail.
                return "INSERT OR REPLACE INTO `tournament_participants`(`id_participant`,`id_tournament`,`name`,`description`,`image`) VALUES (?,?,?,?,?)";
            }
        };
        this.deleteByTournamentAdapter = new android.arch.persistence.room.j(database) {
            @Override
            public String a() {
                return "DELETE FROM tournament_participants WHERE id_tournament=?";
            }
        };
    }

    @Override
    public void insert(TournamentParticipant... tournamentParticipantArr) {
        // The finally block runs whether or not a row in the array throws, and h() is reached only
        // when every row went in.
        this.database.f();
        try {
            this.insertionAdapter.a(tournamentParticipantArr);
            this.database.h();
        } finally {
            this.database.g();
        }
    }

    @Override
    public f_2<List<TournamentParticipant>> getParticipantsByTournament(int tournamentId) {
        // The query is built and bound when this method is called; the callable only runs it and
        // maps the rows.
        final android.arch.persistence.room.i query = android.arch.persistence.room.i.a("SELECT * FROM tournament_participants WHERE id_tournament=?", 1);
        query.a(1, (long) tournamentId);
        return f_2.a(new Callable<List<TournamentParticipant>>() {
            // Releases the pooled query once the callable is collected
            @Override
            protected void finalize() {
                query.b();
            }

            @Override
            public List<TournamentParticipant> call() throws Exception {
                Cursor cursor = TournamentParticipantDaoImpl.this.database.a(query);
                try {
                    // Each lookup throws IllegalArgumentException if its column is absent, before
                    // any row is read.
                    int columnIndexOrThrow = cursor.getColumnIndexOrThrow("id_participant");
                    int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("id_tournament");
                    int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("name");
                    int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("description");
                    int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("image");
                    // No matching rows gives an empty list, never null.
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
                    cursor.close();
                }
            }
        });
    }
}
