/*
 * Declares an AndroidInjector subcomponent for NavigationActivity, whose builder creates the
 * injector for a given activity instance.
 */
package bo.oei.lenguas.lenguas.di;

import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;
import dagger.android.AndroidInjector;

public abstract class NavigationModule
{
	public static interface NavigationSubcomponent extends AndroidInjector<NavigationActivity>
	{
		abstract class Builder extends AndroidInjector.Builder<NavigationActivity> {}
	}
}
