/*
 * At startup the generated component is built with this application and injects the
 * activityInjector field. activityInjector() then hands back that same dispatcher, so the field is
 * only filled after onCreate has run.
 */
package bo.oei.lenguas.lenguas;

import android.app.Activity;
import android.app.Application;

import javax.inject.Inject;

import bo.oei.lenguas.lenguas.di.DaggerAppComponent;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;

/**
 * Builds the object graph at start and hands every activity its injector, so that
 * AndroidInjection.inject(activity) finds it here.
 */
public class LenguasApplication extends Application implements HasActivityInjector {

    @Inject
    DispatchingAndroidInjector<Activity> activityInjector;

    @Override
    public void onCreate() {
        super.onCreate();
        // The component must exist and inject before any activity asks for an injector. Until then
        // activityInjector() returns null.
        DaggerAppComponent.builder().application(this).build().inject(this);
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return activityInjector;
    }
}
