package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.game.CardTintec;

import io.reactivex.f_2;

/**
 * Reads and replaces rows of informative_cards; single lookup is by card id.
 */
public interface CardTintecDao{

    f_2<CardTintec> loadCardTintec(String idCardTintec);

    void insertCards(CardTintec... cardTintecs);

    void deleteAllCards();

}
