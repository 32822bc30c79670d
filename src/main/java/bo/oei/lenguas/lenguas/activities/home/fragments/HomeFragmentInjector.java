/*
 * Static setters that write HomeFragment's injected session and context fields directly, one each,
 * reaching them from inside the same package.
 */
package bo.oei.lenguas.lenguas.activities.home.fragments;

import android.content.Context;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

public final class HomeFragmentInjector {

    public static void injectSession(HomeFragment instance, LenguasRepository session) {
        instance.session = session;
    }

    public static void injectContext(HomeFragment instance, Context context) {
        instance.context = context;
    }

}
