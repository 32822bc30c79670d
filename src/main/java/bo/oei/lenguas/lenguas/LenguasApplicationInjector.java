/*
 * A single static setter copies the given dispatcher into the application's activityInjector field
 * and replaces any earlier value. A null instance throws NullPointerException.
 */
package bo.oei.lenguas.lenguas;

import android.app.Activity;

import dagger.android.DispatchingAndroidInjector;

/**
 * Writes LenguasApplication's package-private field for the component, which lives in another
 * package.
 */
public final class LenguasApplicationInjector {
    public static void injectActivityInjector(LenguasApplication instance,
                                              DispatchingAndroidInjector<Activity> activityInjector) {
        instance.activityInjector = activityInjector;
    }
}
