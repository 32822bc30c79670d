/*
 * Writes organizations to a Room database and reads one back by id. insertAll binds each
 * organization into a prepared INSERT OR REPLACE inside a transaction. getOrganization returns a
 * Single that runs a one-row lookup each time it is subscribed.
 */
package bo.oei.lenguas.lenguas.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import bo.oei.lenguas.lenguas.models.club.Organization;

import io.reactivex.Single;

import java.util.concurrent.Callable;

public class OrganizationDaoImpl implements OrganizationDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    public OrganizationDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<Organization>(database) {
            @Override
            public String createQuery() {
                // An organization that conflicts with a stored row on a key replaces that row
                // instead of making the insert fail.
                return "INSERT OR REPLACE INTO `organizations`(`id_organization`,`name`,`description`,`cat_organization_type`,`cat_municipio`,`municipio`,`image_url`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Organization value) {
                // The id is always bound as a number, while each text field is bound as SQL NULL
                // when its getter returns null. Those NULLs come back as null strings when
                // getOrganization reads the row.
                statement.bindLong(1, value.getIdOrganization());
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }
                if (value.getDescription() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getDescription());
                }
                if (value.getCatOrganizationType() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getCatOrganizationType());
                }
                if (value.getCatMunicipio() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getCatMunicipio());
                }
                if (value.getMunicipio() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getMunicipio());
                }
                if (value.getImageUrl() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getImageUrl());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM organizations";
            }
        };
    }

    @Override
    public void insertAll(Organization... organizations) {
        // The whole batch is inserted in one transaction. If any insert throws, endTransaction
        // runs without the success flag and nothing from the batch is kept.
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(organizations);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Single<Organization> getOrganization(int organization) {
        // The id is bound at call time, but the query itself runs only when the Single is
        // subscribed, and runs again for each new subscription.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM organizations WHERE id_organization =?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, organization);
        return Single.fromCallable(new Callable<Organization>() {
            @Override
            public Organization call() throws Exception {
                // The lookup is a single query run directly, with no transaction around it.
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfIdOrganization = _cursor.getColumnIndexOrThrow("id_organization");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
                    final int _cursorIndexOfCatOrganizationType = _cursor.getColumnIndexOrThrow("cat_organization_type");
                    final int _cursorIndexOfCatMunicipio = _cursor.getColumnIndexOrThrow("cat_municipio");
                    final int _cursorIndexOfMunicipio = _cursor.getColumnIndexOrThrow("municipio");
                    final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
                    final Organization _result;
                    // Only the first matching row is mapped, and any further rows the cursor holds
                    // are ignored.
                    if (_cursor.moveToFirst()) {
                        _result = new Organization();
                        _result.setIdOrganization(_cursor.getInt(_cursorIndexOfIdOrganization));
                        _result.setName(_cursor.getString(_cursorIndexOfName));
                        _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
                        _result.setCatOrganizationType(_cursor.getString(_cursorIndexOfCatOrganizationType));
                        _result.setCatMunicipio(_cursor.getString(_cursorIndexOfCatMunicipio));
                        _result.setMunicipio(_cursor.getString(_cursorIndexOfMunicipio));
                        _result.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
                    } else {
                        // A null result makes the Single fail instead of emitting.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed in finally, so it is released both after a successful
                    // read and when a column lookup throws.
                    _cursor.close();
                }
            }

            // The pooled query is released only when this callable is finalized, so repeated
            // subscriptions can reuse it.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
