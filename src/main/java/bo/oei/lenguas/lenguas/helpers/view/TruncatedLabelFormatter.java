/*
 * Chart axis formatter that maps whole-number axis values to label indices. Fractional or
 * out-of-range values get empty text.
 */
package bo.oei.lenguas.lenguas.helpers.view;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/*
 * This formatter truncates the label name to a max length, in order to not have overflow.
 */
public class TruncatedLabelFormatter implements IAxisValueFormatter {
    private String[] labels;
    public TruncatedLabelFormatter(String[] labels){
        this.labels = labels;
        for (int i=0;i<labels.length;i++){
            String item = labels[i];
            // Labels longer than 13 characters become 11 characters plus "..", 13 in total. This
            // changes the caller's array in place.
            if(item.length() > 13){
                labels[i] = item.substring(0, 11) + "..";
            }
        }
    }

    @Override
    public String getFormattedValue(float v, AxisBase axisBase) {
        float valueToCheck = (int)v;
        try{
            if(valueToCheck == v){
                int finalValue = (int) v;

                return labels[finalValue];
            }
            return "";
        }catch (Exception e){
            return "";
        }
    }
}
