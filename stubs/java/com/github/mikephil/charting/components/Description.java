/*
 * Stand-in for the chart library (com.github.mikephil.charting), which no registry serves:
 * the chart's description. The stand-in holds no description text, so it only keeps the enabled
 * flag of ComponentBase. Written from the app's callers (ClubDetailFragment, TruncatedLabelFormatter); only the
 * members they use.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
