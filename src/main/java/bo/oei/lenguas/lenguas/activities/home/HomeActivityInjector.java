/*
 * Static setters that write HomeActivity's two injected fields directly, one field each; they work
 * on an existing instance and reach the fields because they share the package.
 */
package bo.oei.lenguas.lenguas.activities.home;

import android.support.v4.app.Fragment;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import dagger.android.DispatchingAndroidInjector;

public final class HomeActivityInjector {

    public static void injectFragmentInjector(HomeActivity instance, DispatchingAndroidInjector<Fragment> injector) {
        instance.fragmentInjector = injector;
    }

    public static void injectSession(HomeActivity instance, LenguasRepository session) {
        instance.session = session;
    }

}
