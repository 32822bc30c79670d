package bo.oei.lenguas.lenguas.database.dao;

import android.database.Cursor;

import bo.oei.lenguas.lenguas.models.game.CardTintec;

import io.reactivex.f_2;

import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class CardTintecDaoImpl implements CardTintecDao {
    private final android.arch.persistence.room.f __db;

    private final android.arch.persistence.room.c __insertionAdapterOfCardTintec;

    private final android.arch.persistence.room.j __preparedStmtOfDeleteAllCards;

    public CardTintecDaoImpl(android.arch.persistence.room.f __db) {
        this.__db = __db;
        this.__insertionAdapterOfCardTintec = new android.arch.persistence.room.c<CardTintec>(__db) {
            @Override
            public String a() {
                // OR REPLACE lets a card with a clashing key overwrite the stored row.
                return "INSERT OR REPLACE INTO `informative_cards`(`id_informative_card`,`id_language`,`description`,`body`) VALUES (?,?,?,?)";
            }

            @Override
            public void a(android.arch.persistence.a.f stmt, CardTintec value) {
                stmt.a(1, value.getIdInformativeCard());
                stmt.a(2, value.getIdLanguage());
                if (value.getDescription() == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.getDescription());
                }
                if (value.getBody() == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, value.getBody());
                }
            }
        };
        this.__preparedStmtOfDeleteAllCards = new android.arch.persistence.room.j(__db) {
            @Override
            public String a() {
                final String _query = "DELETE FROM informative_cards";
                return _query;
            }
        };
    }

    @Override
    public void insertCards(CardTintec... cardTintecs) {
        __db.f();
        try {
            __insertionAdapterOfCardTintec.a(cardTintecs);
            __db.h();
        } finally {
            __db.g();
        }
    }

    @Override
    public void deleteAllCards() {
        final android.arch.persistence.a.f _stmt = __preparedStmtOfDeleteAllCards.c();
        __db.f();
        try {
            _stmt.a();
            __db.h();
        } finally {
            __db.g();
            __preparedStmtOfDeleteAllCards.a(_stmt);
        }
    }

    @Override
    public f_2<CardTintec> loadCardTintec(String idCardTintec) {
        final String _sql = "SELECT * FROM informative_cards WHERE id_informative_card=?";
        final android.arch.persistence.room.i _statement = android.arch.persistence.room.i.a(_sql, 1);
        int _argIndex = 1;
        // A null id takes the one-argument call; an SQL "=" test never matches NULL, so no card is
        // found.
        if (idCardTintec == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, idCardTintec);
        }
        return f_2.a(new Callable<CardTintec>() {
            @Override
            public CardTintec call() throws Exception {
                final Cursor _cursor = __db.a(_statement);
                try {
                    final int _cursorIndexOfIdInformativeCard = _cursor.getColumnIndexOrThrow("id_informative_card");
                    final int _cursorIndexOfIdLanguage = _cursor.getColumnIndexOrThrow("id_language");
                    final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
                    final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
                    final CardTintec _result;
                    // Only the first matching row is read; with no match the Callable returns
                    // null.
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
                _statement.b();
            }
        });
    }
}
