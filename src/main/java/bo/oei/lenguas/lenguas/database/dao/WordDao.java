package bo.oei.lenguas.lenguas.database.dao;

import bo.oei.lenguas.lenguas.models.game.Word;

import io.reactivex.f_2;

public interface WordDao {

    void insert(Word word);

    void updateImagePath(String idWord, String imagePath);

    /**
     * Deletes words whose id starts with the group id followed by a hyphen.
     */
    void deleteByGroupId(int idGroup);

    void deleteAll();

    f_2<Word> getWordById(String id);

    f_2<String> getImagePath(String id);

}
