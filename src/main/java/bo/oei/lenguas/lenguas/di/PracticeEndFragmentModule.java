/*
 * Declares the subcomponent type and builder that DaggerAppComponent subclasses to inject
 * PracticeEndFragment.
 */
package bo.oei.lenguas.lenguas.di;

import bo.oei.lenguas.lenguas.activities.card.fragments.PracticeEndFragment;
import dagger.android.AndroidInjector;

public abstract class PracticeEndFragmentModule
{
	/**
	 * Injector for PracticeEndFragment; its Builder binds the fragment instance being injected.
	 */
	public static interface PracticeEndFragmentSubcomponent extends AndroidInjector<PracticeEndFragment>
	{
		/**
		 * create(instance) calls seedInstance then build; the built injector receives the fragment
		 * through inject.
		 */
		abstract class Builder extends AndroidInjector.Builder<PracticeEndFragment> {}
	}
}
