package bo.oei.lenguas.lenguas.di;

import bo.oei.lenguas.lenguas.activities.card.fragments.PracticeEndFragment;
import dagger.android.AndroidInjector;

public abstract class CardSummaryActivityModule
{
	/**
	 * The type argument, not the module name, decides the target: this injects
	 * PracticeEndFragment.
	 */
	public static interface CardSummaryActivitySubcomponent extends AndroidInjector<PracticeEndFragment>
	{
		abstract class Builder extends AndroidInjector.Builder<PracticeEndFragment> {}
	}
}
