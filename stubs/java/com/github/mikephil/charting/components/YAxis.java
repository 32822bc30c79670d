/*
 * Stand-in for the chart library (com.github.mikephil.charting), which no registry serves:
 * a value axis. In a horizontal bar chart the left axis runs along the top and the right axis
 * along the bottom. Written from the app's callers (ClubDetailFragment, TruncatedLabelFormatter); only the
 * members they use.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
