/*
 * Three static setters store a disposables container, a repository and a Gson instance into
 * TournamentListFragment's fields. They share no state and can be called in any order, and each
 * replaces that field's earlier value.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Static setters for the fields of {@link TournamentListFragment}.
 */
public final class TournamentListFragmentInjector
{
    /**
     * Each setter assigns one field of the given instance directly. A null instance throws
     * NullPointerException, and a null value is stored unchanged.
     */
    public static void setDisposables(TournamentListFragment instance,
                                      CompositeDisposable disposables)
    {
        instance.disposables = disposables;
    }

    public static void setRepository(TournamentListFragment instance,
                                     LenguasRepository repository)
    {
        instance.repository = repository;
    }

    /**
     * Stores the reference as given, so the fragment uses the caller's Gson instance.
     */
    public static void setGson(TournamentListFragment instance, Gson gson)
    {
        instance.gson = gson;
    }
}
