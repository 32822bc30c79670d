package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import com.google.gson.Gson;

import io.reactivex.b.a_2;

/**
 * Static setters for the fields of {@link NavigationDependencies}.
 */
public final class NavigationFieldSetters
{
    /**
     * Each setter assigns one field of the given instance directly. A null instance throws
     * NullPointerException, and a null value is stored unchanged.
     */
    public static void setSubscriptions(NavigationDependencies instance,
                                        a_2 subscriptions)
    {
        instance.subscriptions = subscriptions;
    }

    public static void setRepository(NavigationDependencies instance,
                                     LenguasRepository repository)
    {
        instance.repository = repository;
    }

    public static void setGson(NavigationDependencies instance, Gson gson)
    {
        instance.gson = gson;
    }
}
