/*
 * Declares storage for dictionary words: single inserts, image-path updates and lookups, deletion
 * by group or of all words, and lookup of a word by its string id.
 */
package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.game.Word;

import io.reactivex.Maybe;
import io.reactivex.Single;

public interface WordDao {

    void insertWord(Word word);

    void saveImagePath(String idWord, String imagePath);

    void deleteDictionary(int idGroup);

    void deleteAll();

    Single<Word> getWord(String id);

    Maybe<String> getImagePath(String id);

}
