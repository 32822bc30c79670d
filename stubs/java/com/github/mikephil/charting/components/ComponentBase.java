/*
 * Stand-in for the chart library (com.github.mikephil.charting), which no registry serves:
 * the part every chart component shares: whether it is drawn. Written from the app's callers (ClubDetailFragment, TruncatedLabelFormatter); only the
 * members they use.
 */
package com.github.mikephil.charting.components;

/**
 * Holds only the enabled flag; the library's offsets, text size, text colour and typeface are
 * absent.
 */
public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
