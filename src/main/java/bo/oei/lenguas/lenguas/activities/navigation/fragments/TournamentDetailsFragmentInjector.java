/*
 * Static helpers that each assign one dependency to a TournamentDetailsFragment field: a Gson, a
 * CompositeDisposable, and the repository, which is stored in the fragment's imageLoader field.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import com.google.gson.Gson;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import io.reactivex.disposables.CompositeDisposable;

public final class TournamentDetailsFragmentInjector {
  public static void injectGson(TournamentDetailsFragment instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectRepository(TournamentDetailsFragment instance,
      LenguasRepository repository) {
    instance.imageLoader = repository;
  }

  public static void injectDisposables(TournamentDetailsFragment instance,
      CompositeDisposable disposables) {
    instance.disposables = disposables;
  }
}
