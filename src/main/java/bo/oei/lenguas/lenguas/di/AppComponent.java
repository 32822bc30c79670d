/*
 * Declares the app-level injector, built from an Application through its builder, which injects a
 * LenguasApplication.
 */
package bo.oei.lenguas.lenguas.di;

import android.app.Application;

import bo.oei.lenguas.lenguas.LenguasApplication;

public interface AppComponent
{
	
	interface AppComponentBuilder
	{
		AppComponentBuilder application(Application application);
		AppComponent build();
	}
	void inject(LenguasApplication lenguasApplication);
}
