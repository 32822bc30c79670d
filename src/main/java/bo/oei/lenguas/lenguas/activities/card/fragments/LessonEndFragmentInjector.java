/*
 * Four static setters each store one collaborator straight into a LessonEndFragment field, with no
 * checks. A null value is stored as given, and a null instance throws NullPointerException. The
 * setters share no state, so their order does not matter, but each call overwrites what an earlier
 * call stored.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.content.Context;

import com.google.gson.Gson;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Fills LessonEndFragment's package-private fields, for every end card that extends it, so this
 * class shares its package.
 */
public final class LessonEndFragmentInjector {
    public static void injectProgressRepository(LessonEndFragment instance, LenguasRepository progressRepository) {
        instance.progressRepository = progressRepository;
    }

    public static void injectGson(LessonEndFragment instance, Gson gson) {
        instance.gson = gson;
    }

    public static void injectContext(LessonEndFragment instance, Context context) {
        instance.context = context;
    }

    public static void injectDisposables(LessonEndFragment instance, CompositeDisposable disposables) {
        instance.disposables = disposables;
    }
}
