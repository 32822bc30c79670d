/*
 * Static setters, one per dependency, that write the fragment's package-visible injected fields
 * directly, so gson, repository and disposables can be assigned by code other than the injection
 * call in onAttach.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments.club;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

public final class MemberLessonInjector {
    public static void setGson(MemberLessonFragment instance, Gson gson) {
        instance.gson = gson;
    }
    public static void setRepository(MemberLessonFragment instance, LenguasRepository repository) {
        instance.repository = repository;
    }
    public static void setDisposables(MemberLessonFragment instance, CompositeDisposable disposables) {
        instance.disposables = disposables;
    }
}
