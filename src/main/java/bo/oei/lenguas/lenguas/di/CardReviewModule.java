package bo.oei.lenguas.lenguas.di;

import bo.oei.lenguas.lenguas.activities.card.CardReviewActivity;
import dagger.android.AndroidInjector;

public abstract class CardReviewModule
{
  /**
   * Injector for CardReviewActivity; its Builder binds the activity instance being injected.
   */
  public static abstract interface CardReviewSubcomponent
    extends AndroidInjector<CardReviewActivity>

  {
    abstract class Builder extends AndroidInjector.Builder<CardReviewActivity> {}
  }
}
