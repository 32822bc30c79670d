/*
 * Declares the subcomponent type and builder that DaggerAppComponent subclasses to inject
 * LessonCompleteFragment.
 */
package bo.oei.lenguas.lenguas.di;

import bo.oei.lenguas.lenguas.activities.card.fragments.LessonCompleteFragment;
import dagger.android.AndroidInjector;

public abstract class LessonCompleteFragmentModule
{
	/**
	 * Injector for LessonCompleteFragment; its Builder binds the fragment instance being injected.
	 */
	public static interface LessonCompleteFragmentSubcomponent extends AndroidInjector<LessonCompleteFragment>
	{
		/**
		 * create(instance) calls seedInstance then build; the resulting injector gets the fragment
		 * passed to inject.
		 */
		abstract class Builder extends AndroidInjector.Builder<LessonCompleteFragment> {}
	}
}
