/*
 * Animates a ViewPager of cards while it scrolls. The constructor registers the object as a
 * page-change listener. On each scroll callback, the card gaining focus gets more elevation and
 * the card leaving gets less. After scaleCurrentCard has run, both cards are scaled as well.
 * transformPage and the other callbacks are empty, so all the work happens in onPageScrolled.
 */
package bo.oei.lenguas.lenguas.helpers.view;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

/**
 * CardPageTransformer will elevate the current CardView and reduce the last one.
 * Supports scaling as well.
 * It is initialized using the ViewPager and an implementation of CardStack.
 */
public class CardPageTransformer implements ViewPager.PageTransformer, ViewPager.OnPageChangeListener {
    private boolean scaled;
    private final CardStack cards;
    private final ViewPager pager;
    /**
     * Offset from the previous scroll callback; comparing it with the new offset gives the
     * direction.
     */
    private float lastOffset;

    public CardPageTransformer(ViewPager pager, CardStack cards) {
        super();

        lastOffset = 0;

        this.pager = pager;
        this.pager.addOnPageChangeListener(this);

        this.cards = cards;

    }

    @Override
    public void transformPage(View view, float position) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public void scaleCurrentCard(){
        // Animates the current card up to 110% once. Setting the flag also turns on scaling in
        // onPageScrolled.
        if(!scaled){
            int pos = pager.getCurrentItem();
            CardView card = cards.getCardView(pos);

            if (card != null) {
                card.animate().scaleY(1.1f);
                card.animate().scaleX(1.1f);
            }
        }

        scaled = true;

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        double scaleAmount = 0.1;
        float baseElevation = cards.getBaseElevation();
        float nextElevationFactor = 7f;
        float prevElevationFactor = 7f;

        int nextCardPosition;
        int prevCardPosition;
        float offset;

        // A falling offset counts as going right. In that case position+1 is the card gaining
        // focus, and the offset is flipped so it counts down from 1.
        boolean goingRight = lastOffset > positionOffset;

        if(goingRight){
            nextCardPosition = position + 1;
            prevCardPosition = position;
            offset = 1 - positionOffset;
        }else{
            nextCardPosition = position;
            prevCardPosition = position + 1;
            offset = positionOffset;
        }

        // Skips the frame when either index is past the last card, for example position+1 on the
        // final page. lastOffset is then left unchanged.
        if(prevCardPosition > cards.getCount() - 1 || nextCardPosition > cards.getCount() - 1){
            return;
        }

        CardView nextCard = cards.getCardView(nextCardPosition);
        if (nextCard != null) {
            if(scaled) {
                // Example with offset 0.25: the next card scales to 1.075 and the previous one to
                // 1.025. Their elevations are 6.25×base and 2.75×base, within the range base to
                // 8×base.
                float scale = (float) (1 + (scaleAmount * (1 - offset)));
                nextCard.setScaleX(scale);
                nextCard.setScaleY(scale);
            }
            nextCard.setCardElevation((baseElevation * nextElevationFactor * (1 - offset)) + baseElevation);
        }

        CardView prevCard = cards.getCardView(prevCardPosition);
        if (prevCard != null) {
            if(scaled) {
                float scale = (float) (1 + (scaleAmount * (offset)));
                prevCard.setScaleX(scale);
                prevCard.setScaleY(scale);
            }
            prevCard.setCardElevation((baseElevation + baseElevation * prevElevationFactor * (offset)));
        }

        lastOffset = positionOffset;

    }

    @Override
    public void onPageSelected(int i) {

    }
}
