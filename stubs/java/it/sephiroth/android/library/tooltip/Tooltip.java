/*
 * Stand-in for the target tooltip library (it.sephiroth.android.library.tooltip), which no
 * registry serves: a text bubble laid over the anchor's window, placed beside the anchor by a
 * Gravity, with an optional arrow and overlay circle, closed by touches per a ClosePolicy or after
 * a given time. Written from the app's callers; only the members they use.
 */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class Tooltip {

    private static final int DEFAULT_COLOR = 0xEE333333;

    private Tooltip() {
    }

    /** Where the bubble goes relative to its anchor. */
    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    /** Whether a touch inside or outside the bubble closes it, and whether the touch is consumed. */
    public static class ClosePolicy {
        private boolean insideClose;
        private boolean insideConsume;
        private boolean outsideClose;
        private boolean outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            this.insideClose = close;
            this.insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            this.outsideClose = close;
            this.outsideConsume = consume;
            return this;
        }
    }

    public static class Builder {
        private final int id;
        private View anchor;
        private Gravity gravity = Gravity.BOTTOM;
        private ClosePolicy closePolicy = new ClosePolicy();
        private long closeDelay;
        private long activateDelay;
        private long showDelay;
        private CharSequence text;
        private boolean arrow = true;
        private boolean overlay;
        private int styleId;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        /** closeDelay: milliseconds after which the bubble closes by itself; 0 keeps it. */
        public Builder closePolicy(ClosePolicy policy, long closeDelay) {
            this.closePolicy = policy;
            this.closeDelay = closeDelay;
            return this;
        }

        /** Milliseconds after showing during which touches pass through untouched. */
        public Builder activateDelay(long ms) {
            this.activateDelay = ms;
            return this;
        }

        public Builder showDelay(long ms) {
            this.showDelay = ms;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        /** The overlay is a translucent circle drawn over the anchor's centre. */
        public Builder withOverlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        /** A TextView style (background, textColor, padding, textSize...) for the bubble. */
        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    /** The bubble layer; show() puts it over the anchor's window after the show delay. */
    public static final class TooltipView extends ViewGroup {
        private final Builder builder;
        private final TextView bubble;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect anchorRect = new Rect();
        private final int arrowSize;
        private final int margin;
        private long shownAt;

        TooltipView(Context context, Builder builder) {
            super(context);
            this.builder = builder;
            setWillNotDraw(false);
            arrowSize = dp(8);
            margin = dp(8);
            bubble = builder.styleId != 0
                    ? new TextView(context, null, 0, builder.styleId) : new TextView(context);
            if (builder.styleId == 0) bubble.setTextColor(Color.WHITE);
            if (bubble.getBackground() == null) {
                GradientDrawable background = new GradientDrawable();
                background.setColor(DEFAULT_COLOR);
                background.setCornerRadius(dp(4));
                bubble.setBackground(background);
            }
            if (bubble.getPaddingLeft() == 0 && bubble.getPaddingTop() == 0) {
                bubble.setPadding(dp(12), dp(8), dp(12), dp(8));
            }
            bubble.setText(builder.text);
            addView(bubble);
        }

        /**
         * The bubble attaches without the fade-in that the real tooltip plays, and hide() removes
         * it without a fade-out.
         */
        public void show() {
            handler.postDelayed(this::attach, builder.showDelay);
        }

        private void attach() {
            View anchor = builder.anchor;
            if (anchor == null || anchor.getWindowToken() == null
                    || !(anchor.getRootView() instanceof ViewGroup)) {
                return;
            }
            ViewGroup root = (ViewGroup) anchor.getRootView();
            // A tooltip with the same id already shown is replaced.
            for (int i = root.getChildCount() - 1; i >= 0; i--) {
                View child = root.getChildAt(i);
                if (child instanceof TooltipView && ((TooltipView) child).builder.id == builder.id) {
                    ((TooltipView) child).hide();
                }
            }
            root.addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            shownAt = SystemClock.uptimeMillis();
            if (builder.closeDelay > 0) handler.postDelayed(this::hide, builder.closeDelay);
        }

        private void hide() {
            handler.removeCallbacksAndMessages(null);
            if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int maxWidth = Math.max(0, width * 4 / 5 - 2 * margin);
            bubble.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            setMeasuredDimension(width, height);
        }

        /**
         * The anchor's position is read only when this view is laid out, so the bubble does not
         * follow an anchor that later scrolls or moves, unlike the real tooltip.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int[] own = new int[2];
            int[] at = new int[2];
            getLocationInWindow(own);
            builder.anchor.getLocationInWindow(at);
            anchorRect.set(at[0] - own[0], at[1] - own[1],
                    at[0] - own[0] + builder.anchor.getWidth(), at[1] - own[1] + builder.anchor.getHeight());
            int w = bubble.getMeasuredWidth();
            int h = bubble.getMeasuredHeight();
            int x = anchorRect.centerX() - w / 2;
            int y = anchorRect.centerY() - h / 2;
            int gap = builder.arrow ? arrowSize : 0;
            switch (builder.gravity) {
                case LEFT: x = anchorRect.left - gap - w; break;
                case RIGHT: x = anchorRect.right + gap; break;
                case TOP: y = anchorRect.top - gap - h; break;
                case BOTTOM: y = anchorRect.bottom + gap; break;
                default: break;
            }
            x = Math.max(margin, Math.min(x, (r - l) - margin - w));
            y = Math.max(margin, Math.min(y, (b - t) - margin - h));
            bubble.layout(x, y, x + w, y + h);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Draws a static circle, whereas the real overlay is an animated, pulsing ring.
            if (builder.overlay) {
                paint.setColor(0x55FFFFFF);
                canvas.drawCircle(anchorRect.centerX(), anchorRect.centerY(),
                        Math.min(anchorRect.width(), anchorRect.height()) / 2f, paint);
            }
            if (builder.arrow && builder.gravity != Gravity.CENTER) drawArrow(canvas);
            super.dispatchDraw(canvas);
        }

        private void drawArrow(Canvas canvas) {
            paint.setColor(bubbleColor());
            Path path = new Path();
            float cx = Math.max(bubble.getLeft() + arrowSize, Math.min(anchorRect.centerX(), bubble.getRight() - arrowSize));
            float cy = Math.max(bubble.getTop() + arrowSize, Math.min(anchorRect.centerY(), bubble.getBottom() - arrowSize));
            switch (builder.gravity) {
                case BOTTOM:
                    path.moveTo(cx - arrowSize, bubble.getTop());
                    path.lineTo(cx, bubble.getTop() - arrowSize);
                    path.lineTo(cx + arrowSize, bubble.getTop());
                    break;
                case TOP:
                    path.moveTo(cx - arrowSize, bubble.getBottom());
                    path.lineTo(cx, bubble.getBottom() + arrowSize);
                    path.lineTo(cx + arrowSize, bubble.getBottom());
                    break;
                case LEFT:
                    path.moveTo(bubble.getRight(), cy - arrowSize);
                    path.lineTo(bubble.getRight() + arrowSize, cy);
                    path.lineTo(bubble.getRight(), cy + arrowSize);
                    break;
                default:
                    path.moveTo(bubble.getLeft(), cy - arrowSize);
                    path.lineTo(bubble.getLeft() - arrowSize, cy);
                    path.lineTo(bubble.getLeft(), cy + arrowSize);
                    break;
            }
            path.close();
            canvas.drawPath(path, paint);
        }

        private int bubbleColor() {
            Drawable background = bubble.getBackground();
            if (background instanceof ColorDrawable) return ((ColorDrawable) background).getColor();
            if (background instanceof GradientDrawable && ((GradientDrawable) background).getColor() != null) {
                return ((GradientDrawable) background).getColor().getDefaultColor();
            }
            return DEFAULT_COLOR;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN) return true;
            if (SystemClock.uptimeMillis() - shownAt < builder.activateDelay) return false;
            boolean inside = event.getX() >= bubble.getLeft() && event.getX() <= bubble.getRight()
                    && event.getY() >= bubble.getTop() && event.getY() <= bubble.getBottom();
            ClosePolicy policy = builder.closePolicy;
            boolean close = inside ? policy.insideClose : policy.outsideClose;
            // Removed after this touch is dispatched, so the window's children stay in place.
            if (close) handler.post(this::hide);
            return inside ? policy.insideConsume : policy.outsideConsume;
        }

        private int dp(float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    getResources().getDisplayMetrics());
        }
    }
}
