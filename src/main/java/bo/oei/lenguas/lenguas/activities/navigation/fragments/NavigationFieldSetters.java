package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Static setters for the fields of {@link NavigationDependencies}.
 */
public final class NavigationFieldSetters
{
    /**
     * Each setter assigns one field of the given instance directly. A null instance throws
     * NullPointerException, and a null value is stored unchanged.
     */
    public static void setSubscriptions(TournamentListFragment instance,
                                        CompositeDisposable subscriptions)
    {
        instance.disposables = subscriptions;
    }

    public static void setRepository(TournamentListFragment instance,
                                     LenguasRepository repository)
    {
        instance.repository = repository;
    }

    public static void setGson(TournamentListFragment instance, Gson gson)
    {
        instance.gson = gson;
    }
}
