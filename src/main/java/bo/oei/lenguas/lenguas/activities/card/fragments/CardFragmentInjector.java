/*
 * Sets the package-private disposables, repository and Gson fields of a BaseCardFragment from
 * outside the class; each static setter only assigns the given value, with no checks.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import com.google.gson.Gson;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

public final class CardFragmentInjector {

    public static void setDisposables(BaseCardFragment instance,
                                      io.reactivex.disposables.CompositeDisposable disposables) {
        instance.disposables = disposables;
    }

    public static void setWordRepository(BaseCardFragment instance,
                                         LenguasRepository wordRepository) {
        instance.wordRepository = wordRepository;
    }

    public static void setGson(BaseCardFragment instance, Gson gson) {
        instance.gson = gson;
    }
}
