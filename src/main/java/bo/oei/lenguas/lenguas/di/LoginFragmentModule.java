/*
 * Declares an AndroidInjector subcomponent for LoginFragment, with a builder that creates its
 * injector.
 */
package bo.oei.lenguas.lenguas.di;

import bo.oei.lenguas.lenguas.auth.LoginFragment;
import dagger.android.AndroidInjector;

public abstract class LoginFragmentModule
{
	public interface LoginFragmentSubcomponent extends AndroidInjector<LoginFragment>
	{
		abstract class Builder extends AndroidInjector.Builder<LoginFragment> {}
	}
}
