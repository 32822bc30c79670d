/*
 * Declares an AndroidInjector subcomponent for HomeActivity, whose builder creates the injector
 * for a given activity.
 */
package bo.oei.lenguas.lenguas.di;

import bo.oei.lenguas.lenguas.activities.home.HomeActivity;
import dagger.android.AndroidInjector;

public abstract class HomeModule
{
	public static interface HomeSubcomponent extends AndroidInjector<HomeActivity>
	{
		abstract class Builder extends AndroidInjector.Builder<HomeActivity> {}
	}
}
