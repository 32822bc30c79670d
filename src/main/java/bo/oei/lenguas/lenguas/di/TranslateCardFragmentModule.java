/*
 * Declares the subcomponent type and builder that DaggerAppComponent subclasses to inject
 * TranslateCardFragment.
 */
package bo.oei.lenguas.lenguas.di;

import bo.oei.lenguas.lenguas.activities.card.fragments.TranslateCardFragment;
import dagger.android.AndroidInjector;

public abstract class TranslateCardFragmentModule
{
	
	/**
	 * Injector for TranslateCardFragment; its Builder binds the fragment instance being injected.
	 */
	public static interface TranslateCardFragmentSubcomponent extends AndroidInjector<TranslateCardFragment>
	{
		/**
		 * create(instance) calls seedInstance then build; the built injector receives the fragment
		 * through inject.
		 */
		abstract class Builder extends AndroidInjector.Builder<TranslateCardFragment> {}
	}
}
