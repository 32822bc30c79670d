/*
 * Stand-in for the spotlight tutorial library (com.takusemba.spotlight), which no registry
 * serves: the outline cut out of the dimmed overlay around a target. Written from the app's
 * callers (RoundedRectDrawer implements it); only the members they use.
 */
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface Shape {

    /**
     * Draws the shape centred on point, scaled by value (0 while it opens, 1 when fully open),
     * with the given paint, which clears the overlay where it draws.
     */
    void draw(Canvas canvas, PointF point, float value, Paint paint);

    /** Unscaled height; the title and description are placed clear of it. */
    int getHeight();
}
