/*
 * Declares an AndroidInjector subcomponent for RegisterFragment, with a builder that creates its
 * injector.
 */
package bo.oei.lenguas.lenguas.di;

import bo.oei.lenguas.lenguas.auth.RegisterFragment;
import dagger.android.AndroidInjector;

public abstract class RegisterFragmentModule
{
	public interface RegisterFragmentSubcomponent extends AndroidInjector<RegisterFragment>
	{
		abstract class Builder extends AndroidInjector.Builder<RegisterFragment> {}
	}
}
