package bo.oei.lenguas.lenguas.di;

import bo.oei.lenguas.lenguas.activities.card.fragments.TranslateCardFragment;
import dagger.android.AndroidInjector;

public abstract class CardMatchActivityModule
{
	
	/**
	 * The type argument, not the module name, decides the target: this injects
	 * TranslateCardFragment.
	 */
	public static interface CardMatchActivitySubcomponent extends AndroidInjector<TranslateCardFragment>
	{
		abstract class Builder extends AndroidInjector.Builder<TranslateCardFragment> {}
	}
}
