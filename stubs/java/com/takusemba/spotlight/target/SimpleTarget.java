/*
 * Stand-in for the spotlight tutorial library (com.takusemba.spotlight), which no registry
 * serves: a target lighting up a view or a point, with a title and a description. Written from
 * the app's callers; only the members they use.
 */
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.shape.Shape;

public class SimpleTarget implements Target {

    private final View anchor;
    private final PointF point;
    private final Shape shape;
    private final View overlay;

    private SimpleTarget(View anchor, PointF point, Shape shape, View overlay) {
        this.anchor = anchor;
        this.point = point;
        this.shape = shape;
        this.overlay = overlay;
    }

    /** A view's centre is read when asked, so the view may move after the target is built. */
    @Override
    public PointF getPoint() {
        if (anchor == null) return new PointF(point.x, point.y);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        return new PointF(location[0] + anchor.getWidth() / 2f, location[1] + anchor.getHeight() / 2f);
    }

    @Override
    public Shape getShape() {
        return shape;
    }

    @Override
    public View getOverlay() {
        return overlay;
    }

    public static class Builder {
        private final Activity activity;
        private View anchor;
        private PointF point = new PointF(0f, 0f);
        private Shape shape = new Circle(100f);
        private CharSequence title;
        private CharSequence description;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Keeps the view and reads its centre on every getPoint call, whereas the real builder
         * reads the view's position once, at this call.
         */
        public Builder setPoint(View view) {
            this.anchor = view;
            return this;
        }

        public Builder setPoint(float x, float y) {
            this.anchor = null;
            this.point = new PointF(x, y);
            return this;
        }

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public SimpleTarget build() {
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    activity.getResources().getDisplayMetrics());
            texts.setPadding(padding, padding, padding, padding);
            TextView titleView = new TextView(activity);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setText(title);
            TextView descriptionView = new TextView(activity);
            descriptionView.setTextColor(Color.WHITE);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            descriptionView.setText(description);
            texts.addView(titleView);
            texts.addView(descriptionView);
            return new SimpleTarget(anchor, point, shape, texts);
        }
    }
}
