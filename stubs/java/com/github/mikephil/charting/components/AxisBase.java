/*
 * Stand-in for the chart library (com.github.mikephil.charting), which no registry serves:
 * what the x and y axes share: labels (through a value formatter), axis line, grid lines, label
 * count and a fixed minimum. Written from the app's callers (ClubDetailFragment, TruncatedLabelFormatter); only the
 * members they use.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private IAxisValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private int labelCount = 6;
    private boolean customMinimum;
    private float axisMinimum;

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** The formatter's label for value; without one, whole numbers without decimals. */
    public String getFormattedLabel(float value) {
        // Takes the value itself, where the library's getFormattedLabel takes an index into the
        // axis's computed label entries.
        if (valueFormatter != null) return valueFormatter.getFormattedValue(value, this);
        return value == (int) value ? String.valueOf((int) value) : String.format("%.1f", value);
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    /** The most labels drawn along the axis; beyond it, labels are skipped evenly. */
    public void setLabelCount(int count) {
        // Clamped only below, at 1, with no upper bound; the library keeps the count between 2 and
        // 25.
        this.labelCount = Math.max(1, count);
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setAxisMinimum(float min) {
        this.customMinimum = true;
        this.axisMinimum = min;
    }

    public boolean isAxisMinCustom() {
        return customMinimum;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }
}
