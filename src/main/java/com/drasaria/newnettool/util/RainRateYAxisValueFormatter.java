/*
 * Labels the rain axis with two decimals in the default locale: 3.4 shows "3.40" and 0.1 shows
 * "0.10".
 */
package com.drasaria.newnettool.util;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * 在图表的轴上显示降雨值（两位小数）
 */
public class RainRateYAxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return String.format("%.2f", value);
    }
}
