/*
 * Assigns the fragment injector to the package-private field that CardLessonActivity returns from
 * supportFragmentInjector.
 */
package bo.oei.lenguas.lenguas.activities.card;

import android.support.v4.app.Fragment;

import dagger.android.DispatchingAndroidInjector;

public final class CardLessonInjector {
  public static void injectMembers(CardLessonActivity instance,
      DispatchingAndroidInjector<Fragment> fragmentInjector) {
    instance.fragmentInjector = fragmentInjector;
  }
}
