/*
 * Stand-in for the chart library (com.github.mikephil.charting), which no registry serves:
 * one bar: its position x on the category axis and its value y. Written from the app's callers (ClubDetailFragment, TruncatedLabelFormatter); only the
 * members they use.
 */
package com.github.mikephil.charting.data;

public class BarEntry {

    /**
     * Final here; the library's entries also have setX and setY.
     */
    private final float x;
    private final float y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
