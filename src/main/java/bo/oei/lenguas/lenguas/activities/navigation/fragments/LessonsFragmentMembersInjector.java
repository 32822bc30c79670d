/*
 * Static setters that assign each injected field of LessonsFragment, one per dependency. The
 * context and preferences fields are package-private, so this class must stay in the same package
 * as the fragment. Nothing here checks for null; each value is stored as given.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.Context;
import android.content.SharedPreferences;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

public final class LessonsFragmentMembersInjector {
    public static void injectContext(LessonsFragment instance, Context context) {
        instance.context = context;
    }

    public static void injectPreferences(LessonsFragment instance, SharedPreferences preferences){
        instance.preferences = preferences;
    }

    public static void injectDisposables(LessonsFragment instance, CompositeDisposable disposables){
        instance.disposables = disposables;
    }

    public static void injectLessonRepository(LessonsFragment instance, LenguasRepository lessonRepository) {
        instance.lessonRepository = lessonRepository;
    }

    public static void injectGson(LessonsFragment instance, Gson gson) {
        instance.gson = gson;
    }
}
