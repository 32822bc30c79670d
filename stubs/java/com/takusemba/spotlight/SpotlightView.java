/*
 * Stand-in for the spotlight tutorial library (com.takusemba.spotlight), which no registry
 * serves: the overlay drawn over the activity by Spotlight.start(). It dims everything but the
 * current target's shape, shows the target's text beside it, and goes on at each tap.
 */
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.takusemba.spotlight.target.Target;

import java.util.List;

class SpotlightView extends FrameLayout {

    private final List<Target> targets;
    private final int overlayColor;
    private final long duration;
    private final TimeInterpolator interpolator;
    private final boolean closedOnTouchedOutside;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private int index = -1;
    private float value;

    SpotlightView(Context context, List<Target> targets, int overlayColor, long duration,
                  TimeInterpolator interpolator, boolean closedOnTouchedOutside) {
        super(context);
        this.targets = targets;
        this.overlayColor = overlayColor;
        this.duration = duration;
        this.interpolator = interpolator;
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setWillNotDraw(false);
    }

    void showTarget(int position) {
        if (animator != null) animator.cancel();
        removeAllViews();
        index = position;
        View overlay = targets.get(position).getOverlay();
        if (overlay.getParent() instanceof ViewGroup) ((ViewGroup) overlay.getParent()).removeView(overlay);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        value = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            value = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * Moves on or removes the overlay at once, whereas the real library animates the current
     * spotlight closing and fades the overlay out.
     */
    private void next() {
        if (index + 1 < targets.size()) {
            showTarget(index + 1);
            return;
        }
        if (animator != null) animator.cancel();
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }

    /** The current target's point in this view's coordinates. */
    private PointF localPoint() {
        int[] own = new int[2];
        getLocationInWindow(own);
        PointF point = targets.get(index).getPoint();
        return new PointF(point.x - own[0], point.y - own[1]);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (index < 0 || getChildCount() == 0) return;
        // The text goes below a target in the upper half and above one in the lower half.
        View overlay = getChildAt(0);
        PointF point = localPoint();
        float half = targets.get(index).getShape().getHeight() / 2f;
        int height = bottom - top;
        int childHeight = overlay.getMeasuredHeight();
        int y = point.y < height / 2f ? (int) (point.y + half) : (int) (point.y - half) - childHeight;
        y = Math.max(0, Math.min(y, height - childHeight));
        overlay.layout(0, y, overlay.getMeasuredWidth(), y + childHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (index < 0) return;
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(overlayColor);
        targets.get(index).getShape().draw(canvas, localPoint(), value, clearPaint);
        canvas.restoreToCount(saved);
    }

    /** Every touch is kept from the screen below; a tap goes on to the next target. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && index >= 0) {
            float half = targets.get(index).getShape().getHeight() / 2f;
            boolean onTarget = Math.abs(event.getY() - localPoint().y) <= half;
            // Posted, so this view leaves its parent after the touch is dispatched.
            if (closedOnTouchedOutside || onTarget) post(this::next);
        }
        return true;
    }
}
