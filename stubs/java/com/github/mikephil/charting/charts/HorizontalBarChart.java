/*
 * Stand-in for the chart library (com.github.mikephil.charting), which no registry serves: a
 * view drawing one horizontal bar per entry, its length scaled to the largest value, with the
 * category labels from the x axis formatter beside the bars and each value at the bar's end.
 * The category axis runs upwards, so x = 0 is the bottom row. Written from the app's callers
 * (ClubDetailFragment); only the members they use.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Extends View, whereas the library's charts derive from ViewGroup; everything is drawn in onDraw,
 * with no renderers, animation, touch handling or highlighting.
 */
public class HorizontalBarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private BarData data;
    /**
     * Starts true, while the library's charts start with pinch zoom off.
     */
    private boolean pinchZoom = true;
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean fitBars;

    public HorizontalBarChart(Context context) {
        this(context, null);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(0xFF444444);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        linePaint.setColor(0xFFBBBBBB);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The stand-in has no zoom gestures; the flag is only kept. */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    /** A shadow is a grey bar across the whole value range behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    /** true: values beside the bar's end; false: inside it. */
    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    /** true: the first and last bars fit whole, the category range widened by half a bar. */
    public void setFitBars(boolean enabled) {
        this.fitBars = enabled;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = 4 * getResources().getDisplayMetrics().density;
        if (data == null || data.getEntryCount() == 0) {
            String empty = "No chart data available";
            canvas.drawText(empty, (getWidth() - textPaint.measureText(empty)) / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0f, yMax = 0f;
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
            }
        }
        // Only a custom minimum is honoured; the value range otherwise ends exactly at the largest
        // value, where the library's y axis adds 10% space above it by default.
        if (axisLeft.isAxisMinCustom()) yMin = axisLeft.getAxisMinimum();
        if (yMax <= yMin) yMax = yMin + 1f;
        float half = fitBars ? data.getBarWidth() / 2f : 0f;
        xMin -= half;
        xMax += half;
        if (xMax <= xMin) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }

        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float lineHeight = textPaint.getFontSpacing();
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        boolean labelsLeft = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float labelWidth = 0f;
        BarDataSet first = data.getDataSets().get(0);
        if (xLabels) {
            for (int i = 0; i < first.getEntryCount(); i++) {
                labelWidth = Math.max(labelWidth, textPaint.measureText(xAxis.getFormattedLabel(first.getEntryForIndex(i).getX())));
            }
            if (labelsLeft) left += labelWidth + gap; else right -= labelWidth + gap;
        }
        boolean topLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        boolean bottomLabels = axisRight.isEnabled() && axisRight.isDrawLabelsEnabled();
        if (topLabels) top += lineHeight;
        if (bottomLabels) bottom -= lineHeight;
        if (legend.isEnabled()) bottom -= lineHeight;
        float barRight = right;
        if (drawValueAboveBar) barRight -= textPaint.measureText(formatValue(yMax)) + gap;
        float rowScale = (bottom - top) / (xMax - xMin);
        float valueScale = (barRight - left) / (yMax - yMin);

        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            for (int i = 0; i < first.getEntryCount(); i++) {
                float y = bottom - (first.getEntryForIndex(i).getX() - xMin) * rowScale;
                canvas.drawLine(left, y, barRight, y, linePaint);
            }
        }
        // Always five lines at quarters of the value range, whatever the axes' label counts; the
        // library places grid lines at the axis labels.
        if (axisLeft.isDrawGridLinesEnabled() || axisRight.isDrawGridLinesEnabled()) {
            for (int i = 0; i <= 4; i++) {
                float x = left + (barRight - left) * i / 4f;
                canvas.drawLine(x, top, x, bottom, linePaint);
            }
        }

        float base = left + (Math.max(yMin, Math.min(0f, yMax)) - yMin) * valueScale;
        int step = (int) Math.ceil(first.getEntryCount() / (float) xAxis.getLabelCount());
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float cy = bottom - (entry.getX() - xMin) * rowScale;
                float thickness = data.getBarWidth() * rowScale / 2f;
                if (drawBarShadow) {
                    barPaint.setColor(0xFFD7D7D7);
                    canvas.drawRect(left, cy - thickness, barRight, cy + thickness, barPaint);
                }
                float end = left + (Math.max(yMin, entry.getY()) - yMin) * valueScale;
                barPaint.setColor(set.getColor(i));
                canvas.drawRect(Math.min(base, end), cy - thickness, Math.max(base, end), cy + thickness, barPaint);
                String value = formatValue(entry.getY());
                float textY = cy + textPaint.getTextSize() / 3f;
                float valueX = drawValueAboveBar ? Math.max(base, end) + gap
                        : Math.max(base, end) - gap - textPaint.measureText(value);
                canvas.drawText(value, valueX, textY, textPaint);
                if (xLabels && set == first && i % step == 0) {
                    String label = xAxis.getFormattedLabel(entry.getX());
                    float labelX = labelsLeft ? left - gap - textPaint.measureText(label) : right + gap;
                    canvas.drawText(label, labelX, textY, textPaint);
                }
            }
        }

        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            float x = labelsLeft ? left : barRight;
            canvas.drawLine(x, top, x, bottom, linePaint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) canvas.drawLine(left, top, barRight, top, linePaint);
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) canvas.drawLine(left, bottom, barRight, bottom, linePaint);
        if (topLabels) drawAxisLabels(canvas, axisLeft, yMin, yMax, left, barRight, top - gap / 2f);
        if (bottomLabels) drawAxisLabels(canvas, axisRight, yMin, yMax, left, barRight, bottom + lineHeight - gap / 2f);
        if (legend.isEnabled() && first.getLabel() != null) {
            float y = getHeight() - getPaddingBottom() - gap / 2f;
            float square = textPaint.getTextSize();
            barPaint.setColor(first.getColor(0));
            canvas.drawRect(getPaddingLeft(), y - square, getPaddingLeft() + square, y, barPaint);
            canvas.drawText(first.getLabel(), getPaddingLeft() + square + gap, y, textPaint);
        }
    }

    /** The axis's label count, evenly spread over the value range, on the baseline y. */
    private void drawAxisLabels(Canvas canvas, YAxis axis, float min, float max, float left, float right, float y) {
        int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            float share = count > 1 ? i / (float) (count - 1) : 0f;
            String label = axis.getFormattedLabel(min + (max - min) * share);
            float x = left + (right - left) * share - textPaint.measureText(label) / 2f;
            canvas.drawText(label, Math.max(0f, Math.min(x, getWidth() - textPaint.measureText(label))), y, textPaint);
        }
    }

    private String formatValue(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.format("%.1f", value);
    }
}
