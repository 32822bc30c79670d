/*
 * Inserts and deletes themes in a Room database, using statements prepared once in the
 * constructor, with each batch in its own transaction.
 */
package bo.oei.lenguas.lenguas.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import bo.oei.lenguas.lenguas.models.game.Theme;

public class ThemeDaoImpl implements ThemeDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertAdapter;

    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    public ThemeDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<Theme>(database) {
            @Override
            public String createQuery() {
                // A theme that conflicts with a stored row on a key overwrites that row rather
                // than failing.
                return "INSERT OR REPLACE INTO `themes`(`id_theme`,`id_level`,`id_version`,`id_language`,`icon_url`,`description`,`detail`,`percentage`,`enabled`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Theme value) {
                statement.bindLong(1, value.getIdTheme());
                statement.bindLong(2, value.getIdLevel());
                statement.bindLong(3, value.getIdVersion());
                statement.bindLong(4, value.getIdLanguage());
                if (value.getIconUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getIconUrl());
                }
                if (value.getDescription() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getDescription());
                }
                if (value.getDetail() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getDetail());
                }
                // Percentage is nullable: it is stored as SQL NULL when absent and otherwise as a
                // double, which LevelDaoImpl reads back with getFloat.
                if (value.getPercentage() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindDouble(8, value.getPercentage());
                }

                // The boolean is stored as 1 or 0, and LevelDaoImpl treats any non-zero value as
                // enabled.
                final int _tmp;
                _tmp = value.isEnabled() ? 1 : 0;
                statement.bindLong(9, _tmp);
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Theme>(database) {
            @Override
            public String createQuery() {
                // Rows are matched by id_theme only, so other fields of the passed theme are not
                // compared.
                return "DELETE FROM `themes` WHERE `id_theme` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Theme value) {
                statement.bindLong(1, value.getIdTheme());
            }
        };
    }

    @Override
    public void insertAll(Theme... themes) {
        // A failure part way through leaves no theme of the batch inserted, because the
        // transaction is never marked successful.
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(themes);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(Theme... themes) {
        this.database.beginTransaction();
        try {
            this.deleteAdapter.handleMultiple(themes);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
