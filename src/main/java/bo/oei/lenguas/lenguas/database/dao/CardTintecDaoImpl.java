/*
 * Implements CardTintecDao on the informative_cards table through the RoomDatabase passed to the
 * constructor. The constructor prepares two reusable helpers: an INSERT OR REPLACE adapter that
 * maps a card's four properties to four columns, and a shared DELETE statement for the whole
 * table. Writes run at once inside a transaction. getCardTintec binds its argument immediately but
 * runs the query only when the returned Maybe is subscribed, and it maps at most one row back to a
 * CardTintec.
 */
package bo.oei.lenguas.lenguas.database.dao;

import android.database.Cursor;

import bo.oei.lenguas.lenguas.models.game.CardTintec;

import io.reactivex.Maybe;

import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class CardTintecDaoImpl implements CardTintecDao {
    private final android.arch.persistence.room.RoomDatabase __db;

    /**
     * Holds the INSERT OR REPLACE text and its binder, so a card whose key matches a stored row
     * replaces that row instead of failing.
     */
    private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfCardTintec;

    /**
     * Shared parameterless statement for emptying the table; deleteAll acquires it and releases it
     * afterwards so it can be reused.
     */
    private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfDeleteAllCards;

    public CardTintecDaoImpl(android.arch.persistence.room.RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCardTintec = new android.arch.persistence.room.EntityInsertionAdapter<CardTintec>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `informative_cards`(`id_informative_card`,`id_language`,`description`,`body`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, CardTintec value) {
                stmt.bindLong(1, value.getIdInformativeCard());
                stmt.bindLong(2, value.getIdLanguage());
                // A null description or body is bound as SQL NULL and later reads back as null
                // from getString; the two int ids are bound as numbers without a check.
                if (value.getDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDescription());
                }
                if (value.getBody() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getBody());
                }
            }
        };
        this.__preparedStmtOfDeleteAllCards = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM informative_cards";
                return _query;
            }
        };
    }

    @Override
    public void insert(CardTintec... cardTintecs) {
        // All cards go in one transaction: if any insert throws, setTransactionSuccessful is
        // skipped, endTransaction rolls back, and none of the batch is kept.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCardTintec.insert(cardTintecs);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is released in finally after endTransaction, including when the delete
        // throws.
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCards.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllCards.release(_stmt);
        }
    }

    @Override
    public Maybe<CardTintec> getCardTintec(String idCardTintec) {
        final String _sql = "SELECT * FROM informative_cards WHERE id_informative_card=?";
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds SQL NULL, and a comparison with NULL matches no row, so the Maybe then
        // completes with no value.
        if (idCardTintec == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, idCardTintec);
        }
        // The argument is bound now, but the SELECT runs in call() on each subscription, on
        // whatever thread subscribes.
        return Maybe.fromCallable(new Callable<CardTintec>() {
            @Override
            public CardTintec call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Columns are located by name; if one is missing, getColumnIndexOrThrow throws
                    // and the Maybe signals an error instead of a value.
                    final int _cursorIndexOfIdInformativeCard = _cursor.getColumnIndexOrThrow("id_informative_card");
                    final int _cursorIndexOfIdLanguage = _cursor.getColumnIndexOrThrow("id_language");
                    final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
                    final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
                    final CardTintec _result;
                    // Only the first row is mapped; with no row, _result is null, and
                    // Maybe.fromCallable turns a null result into completion without a value.
                    if(_cursor.moveToFirst()) {
                        _result = new CardTintec();
                        final int _tmpIdInformativeCard;
                        _tmpIdInformativeCard = _cursor.getInt(_cursorIndexOfIdInformativeCard);
                        _result.setIdInformativeCard(_tmpIdInformativeCard);
                        final int _tmpIdLanguage;
                        _tmpIdLanguage = _cursor.getInt(_cursorIndexOfIdLanguage);
                        _result.setIdLanguage(_tmpIdLanguage);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        _result.setDescription(_tmpDescription);
                        final String _tmpBody;
                        _tmpBody = _cursor.getString(_cursorIndexOfBody);
                        _result.setBody(_tmpBody);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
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
