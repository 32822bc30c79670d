/*
 * Stand-in for the chart library (com.github.mikephil.charting), which no registry serves:
 * the category axis. In a horizontal bar chart it runs up the side of the bars: BOTTOM puts its
 * labels on the left, TOP on the right. Written from the app's callers (ClubDetailFragment, TruncatedLabelFormatter); only the
 * members they use.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /**
     * The library also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
     */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
