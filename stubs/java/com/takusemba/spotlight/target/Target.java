/*
 * Stand-in for the spotlight tutorial library (com.takusemba.spotlight), which no registry
 * serves: one step of a tutorial, a point to light up with a shape and a view of text shown next
 * to it. Written from the app's callers; only the members they use.
 */
package com.takusemba.spotlight.target;

import android.graphics.PointF;
import android.view.View;

import com.takusemba.spotlight.shape.Shape;

public interface Target {

    /** Centre of the spotlight, in window coordinates. */
    PointF getPoint();

    Shape getShape();

    /** The view shown above or below the spotlight (title and description). */
    View getOverlay();
}
