/*
 * Static setters that assign NavigationActivity's package-private dataManager and fragmentInjector
 * fields, which is why those fields are not private; each stores the given reference on the
 * instance unchanged.
 */
package bo.oei.lenguas.lenguas.activities.navigation;

import android.support.v4.app.Fragment;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import dagger.android.DispatchingAndroidInjector;

public final class NavigationActivityInjector
{
    public static void setDataManager(NavigationActivity instance, LenguasRepository dataManager) {
        instance.dataManager = dataManager;
    }

    public static void setFragmentInjector(NavigationActivity instance,
                                           DispatchingAndroidInjector<Fragment> fragmentInjector) {
        instance . fragmentInjector = fragmentInjector;
    }
}
