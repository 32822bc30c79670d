package bo.oei.lenguas.lenguas.activities.card;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

/**
 * Fills the fields AbstractCardActivity reads. repository and disposables are used in answer
 * handling and onDestroy, so they must be set first.
 */
public final class CardActivityInjector {
    public static void injectRepository(AbstractCardActivity instance, LenguasRepository repository) {
        instance.repository = repository;
    }

    public static void injectDisposables(AbstractCardActivity instance,
                                         io.reactivex.disposables.CompositeDisposable disposable) {
        instance.disposables = disposable;
    }

    public static void injectGson(AbstractCardActivity instance, com.google.gson.Gson gson) {
        instance.gson = gson;
    }
}
