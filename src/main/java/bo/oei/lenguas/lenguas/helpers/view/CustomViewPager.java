/*
 * ViewPager whose swiping can be turned off permanently. Once disableSwipe runs, it neither
 * intercepts nor handles touches, so pages can't be dragged.
 */
package bo.oei.lenguas.lenguas.helpers.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private Boolean swipeEnabled = true;

    public CustomViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The && short-circuits, so the base class never sees the event while swiping is disabled.
        return swipeEnabled && super.onTouchEvent(event);

    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    public void disableSwipe(){
        swipeEnabled = false;
    }

}
