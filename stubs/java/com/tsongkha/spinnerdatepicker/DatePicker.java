/*
 * Stand-in for the spinner date picker library (com.tsongkha.spinnerdatepicker), which no
 * registry serves: three NumberPickers (day, month, year) that always hold a valid date. Written
 * from the app's callers; only the members they use. Months are zero-based, like Calendar.MONTH.
 */
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

public class DatePicker extends LinearLayout {

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private final NumberPicker dayPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;

    /** themeResId styles the three pickers; 0 keeps the context's theme. */
    public DatePicker(Context context, int themeResId) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Context themed = themeResId != 0 ? new ContextThemeWrapper(context, themeResId) : context;
        dayPicker = new NumberPicker(themed);
        monthPicker = new NumberPicker(themed);
        yearPicker = new NumberPicker(themed);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(MAX_YEAR);
        yearPicker.setWrapSelectorWheel(false);
        dayPicker.setMinValue(1);
        NumberPicker.OnValueChangeListener fixDays = (picker, oldValue, newValue) -> updateDayRange();
        monthPicker.setOnValueChangedListener(fixDays);
        yearPicker.setOnValueChangedListener(fixDays);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, 0, margin, 0);
        // The spinners always come in day, month, year order, whereas the real picker orders them
        // by the locale's date format.
        addView(dayPicker, params);
        addView(monthPicker, new LayoutParams(params));
        addView(yearPicker, new LayoutParams(params));
    }

    /** Shows the given date; a year outside 1900..2100 is brought to the nearest end. */
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        yearPicker.setValue(Math.max(MIN_YEAR, Math.min(MAX_YEAR, year)));
        monthPicker.setValue(Math.max(0, Math.min(11, monthOfYear)));
        updateDayRange();
        dayPicker.setValue(Math.max(1, Math.min(dayPicker.getMaxValue(), dayOfMonth)));
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue(), 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getDayOfMonth() {
        return dayPicker.getValue();
    }
}
