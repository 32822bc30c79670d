/*
 * Stand-in for the chart library (com.github.mikephil.charting), which no registry serves:
 * the legend, drawn under the bars as a colour square and the data set's label when enabled. Written from the app's callers (ClubDetailFragment, TruncatedLabelFormatter); only the
 * members they use.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
