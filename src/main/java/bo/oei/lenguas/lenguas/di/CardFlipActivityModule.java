package bo.oei.lenguas.lenguas.di;

import bo.oei.lenguas.lenguas.activities.card.fragments.LessonCompleteFragment;
import dagger.android.AndroidInjector;

public abstract class CardFlipActivityModule
{
	/**
	 * The type argument, not the module name, decides the target: this injects
	 * LessonCompleteFragment.
	 */
	public static interface CardFlipActivitySubcomponent extends AndroidInjector<LessonCompleteFragment>
	{
		abstract class Builder extends AndroidInjector.Builder<LessonCompleteFragment> {}
	}
}
