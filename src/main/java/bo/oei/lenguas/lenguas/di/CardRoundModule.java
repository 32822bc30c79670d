package bo.oei.lenguas.lenguas.di;

import bo.oei.lenguas.lenguas.activities.card.CardRoundActivity;
import dagger.android.AndroidInjector;

public abstract class CardRoundModule
{
	/**
	 * Injector for CardRoundActivity; its Builder binds the activity instance being injected.
	 */
	public static interface CardRoundSubcomponent extends AndroidInjector<CardRoundActivity>
	{
		abstract class Builder extends AndroidInjector.Builder<CardRoundActivity> {}
	}
}
