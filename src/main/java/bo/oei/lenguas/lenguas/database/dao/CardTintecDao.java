/*
 * Contract for looking up one CardTintec by string id, inserting several cards, and deleting all
 * cards.
 */
package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.game.CardTintec;

import io.reactivex.Maybe;

public interface CardTintecDao{

    Maybe<CardTintec> getCardTintec(String idCardTintec);

    void insert(CardTintec... cardTintecs);

    void deleteAll();

}
