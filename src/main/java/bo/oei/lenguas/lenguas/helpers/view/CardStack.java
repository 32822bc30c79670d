package bo.oei.lenguas.lenguas.helpers.view;

import android.support.v7.widget.CardView;

/**
 * Any object that wants to work with CardPageTransformer should implement CardStack
 */
public interface CardStack {
    int getCount();
    /**
     * May return null; CardPageTransformer checks for null and skips the card. Positions run from
     * 0 to getCount() - 1.
     */
    CardView getCardView(int position);
    float getBaseElevation();
}
