/*
 * Stores, removes and reads game levels in a Room database, and loads each level's themes along
 * with it. The constructor builds the insert, delete-by-id and delete-all statements once, and
 * each write method wraps its statement in a transaction so a batch commits whole or not at all.
 * getLevels returns a Single that reads one version's levels inside a transaction on each
 * subscription. It keeps a map from level id to theme list, which it then hands to attachThemes.
 * attachThemes fills those lists from the themes table, querying at most 999 ids at a time.
 */
package bo.oei.lenguas.lenguas.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;

import bo.oei.lenguas.lenguas.models.game.Level;
import bo.oei.lenguas.lenguas.models.game.LevelWithTheme;
import bo.oei.lenguas.lenguas.models.game.Theme;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class LevelDaoImpl implements LevelDao {
    private final RoomDatabase database;

    /**
     * Binds one Level per row into an INSERT OR REPLACE, so a level that conflicts with a stored
     * row on a key overwrites that row instead of failing.
     */
    private final EntityInsertionAdapter insertAdapter;

    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    public LevelDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<Level>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `levels`(`id_level`,`id_version`,`id_language`,`description`,`position`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Level value) {
                statement.bindLong(1, value.getIdLevel());
                statement.bindLong(2, value.getIdVersion());
                statement.bindLong(3, value.getIdLanguage());
                // A null description is stored as SQL NULL, while the three ids and the position
                // are always bound as numbers.
                if (value.getDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getDescription());
                }
                statement.bindLong(5, value.getPosition());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Level>(database) {
            @Override
            public String createQuery() {
                // Deletion matches on id_level only, so the other fields of the passed Level are
                // not compared.
                return "DELETE FROM `levels` WHERE `id_level` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Level value) {
                statement.bindLong(1, value.getIdLevel());
            }
        };
        // Compiled once and shared, so deleteAll must acquire it before use and release it
        // afterwards.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM levels";
            }
        };
    }

    @Override
    public void insertAll(Level... levels) {
        // If any insert throws, setTransactionSuccessful is never reached and endTransaction rolls
        // back, so none of the batch is kept; an empty call opens and commits an empty
        // transaction.
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(levels);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(Level... levels) {
        this.database.beginTransaction();
        try {
            // handleMultiple runs the delete once per level, and an id with no stored row simply
            // matches nothing.
            this.deleteAdapter.handleMultiple(levels);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is handed back in the finally block, after the transaction ends, so it is
        // returned even when the delete throws.
        SupportSQLiteStatement stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(stmt);
        }
    }

    @Override
    public Single<List<LevelWithTheme>> getLevels(int version) {
        // The version is bound here, when getLevels is called, but the query only runs when the
        // Single is subscribed, and every subscription reruns it with this same bound statement.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM levels WHERE id_version=? ORDER BY position", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, version);
        return Single.fromCallable(new Callable<List<LevelWithTheme>>() {
            @Override
            public List<LevelWithTheme> call() throws Exception {
                // Levels and their themes are read inside one transaction so both queries see the
                // same database state.
                database.beginTransaction();
                try {
                    final Cursor _cursor = database.query(_statement);
                    try {
                        // Maps each level id to the theme list that attachThemes fills later. The
                        // same list objects are stored in the results, so filling the map fills
                        // the results.
                        ArrayMap<Long, ArrayList<Theme>> _collectionThemes =
                                new ArrayMap<>();
                        final int _cursorIndexOfIdLevel = _cursor.getColumnIndexOrThrow("id_level");
                        final int _cursorIndexOfIdVersion = _cursor.getColumnIndexOrThrow("id_version");
                        final int _cursorIndexOfIdLanguage = _cursor.getColumnIndexOrThrow("id_language");
                        final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
                        final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
                        final List<LevelWithTheme> _result = new ArrayList<LevelWithTheme>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final Level _item;
                            // A Level object is built unless every column of the row is null, in
                            // which case the result carries a null level.
                            if (!(_cursor.isNull(_cursorIndexOfIdLevel) && _cursor.isNull(_cursorIndexOfIdVersion) && _cursor.isNull(_cursorIndexOfIdLanguage) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfPosition))) {
                                _item = new Level();
                                _item.setIdLevel(_cursor.getInt(_cursorIndexOfIdLevel));
                                _item.setIdVersion(_cursor.getInt(_cursorIndexOfIdVersion));
                                _item.setIdLanguage(_cursor.getInt(_cursorIndexOfIdLanguage));
                                _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
                                _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
                            } else {
                                _item = null;
                            }
                            LevelWithTheme _newItem = new LevelWithTheme();
                            // Rows with a null id_level get no theme list assigned. Rows sharing
                            // an id share one list: ids 3, 5, 3 give map keys 3 and 5, and both
                            // rows with id 3 point at the same list.
                            if (!_cursor.isNull(_cursorIndexOfIdLevel)) {
                                final Long _tmpKey = _cursor.getLong(_cursorIndexOfIdLevel);
                                ArrayList<Theme> _tmpThemesCollection = _collectionThemes.get(_tmpKey);
                                if (_tmpThemesCollection == null) {
                                    _tmpThemesCollection = new ArrayList<Theme>();
                                    _collectionThemes.put(_tmpKey, _tmpThemesCollection);
                                }
                                _newItem.levelThemes = _tmpThemesCollection;
                            }
                            _newItem.level = _item;
                            _result.add(_newItem);
                        }
                        // Runs after the cursor loop so every level id is already a key and the
                        // themes can be fetched with one IN query per batch.
                        attachThemes(_collectionThemes);
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }

            // Returns the pooled query to Room only when this callable is finalized, because a
            // later subscription may run it again.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Adds each theme row to the list keyed by its id_level. It returns nothing and only mutates
     * lists already in the map, and an empty map returns before any query.
     */
    private void attachThemes(final ArrayMap<Long, ArrayList<Theme>> map) {
        final Set<Long> __mapKeySet = map.keySet();
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // SQLite binds at most 999 arguments per query, so larger maps are loaded in chunks
        if (map.size() > 999) {
            // For 2500 keys, this loop calls itself with inner maps of 999, 999 and 502 keys. The
            // last call happens after the loop, through the _tmpIndex > 0 check.
            ArrayMap<Long, ArrayList<Theme>> _tmpInnerMap = new ArrayMap<>(999);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = map.size();
            while (_mapIndex < _limit) {
                _tmpInnerMap.put(map.keyAt(_mapIndex), map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == 999) {
                    attachThemes(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<>(999);
                    _tmpIndex = 0;
                }
            }
            if(_tmpIndex > 0) {
                attachThemes(_tmpInnerMap);
            }
            return;
        }
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The IN list gets one placeholder per key, so the argument count equals the key count,
        // which the chunking above keeps at 999 or fewer.
        _stringBuilder.append("SELECT `id_theme`,`id_level`,`id_version`,`id_language`,`icon_url`,`description`,`detail`,`percentage`,`enabled` FROM `themes` WHERE `id_level` IN (");
        final int _inputSize = __mapKeySet.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _internalArgCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _internalArgCount);
        int _argIndex = 1;
        // Keys are bound in key-set order, filling the placeholders left to right.
        for (Long _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = database.query(_stmt);
        try {
            final int _itemKeyIndex = _cursor.getColumnIndex("id_level");
            // If the result has no id_level column, no theme can be matched to a level, so the
            // lists are left as they are.
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfIdTheme = _cursor.getColumnIndexOrThrow("id_theme");
            final int _cursorIndexOfIdLevel = _cursor.getColumnIndexOrThrow("id_level");
            final int _cursorIndexOfIdVersion = _cursor.getColumnIndexOrThrow("id_version");
            final int _cursorIndexOfIdLanguage = _cursor.getColumnIndexOrThrow("id_language");
            final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfDetail = _cursor.getColumnIndexOrThrow("detail");
            final int _cursorIndexOfPercentage = _cursor.getColumnIndexOrThrow("percentage");
            final int _cursorIndexOfEnabled = _cursor.getColumnIndexOrThrow("enabled");
            while(_cursor.moveToNext()) {
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final long _tmpKey = _cursor.getLong(_itemKeyIndex);
                    // A theme whose level id is not a key in this map is skipped.
                    ArrayList<Theme> _tmpRelation = map.get(_tmpKey);
                    if (_tmpRelation != null) {
                        final Theme _item_1;
                        _item_1 = new Theme();
                        _item_1.setIdTheme(_cursor.getInt(_cursorIndexOfIdTheme));
                        _item_1.setIdLevel(_cursor.getInt(_cursorIndexOfIdLevel));
                        _item_1.setIdVersion(_cursor.getInt(_cursorIndexOfIdVersion));
                        _item_1.setIdLanguage(_cursor.getInt(_cursorIndexOfIdLanguage));
                        _item_1.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                        _item_1.setDescription(_cursor.getString(_cursorIndexOfDescription));
                        _item_1.setDetail(_cursor.getString(_cursorIndexOfDetail));
                        // A null percentage stays null rather than becoming 0, and enabled is read
                        // back as true for any non-zero integer.
                        _item_1.setPercentage(_cursor.isNull(_cursorIndexOfPercentage) ? null : _cursor.getFloat(_cursorIndexOfPercentage));
                        _item_1.setEnabled(_cursor.getInt(_cursorIndexOfEnabled) != 0);
                        _tmpRelation.add(_item_1);
                    }
                }
            }
        } finally {
            _cursor.close();
        }
    }
}
