/*
 * Labels the wind speed axis with one decimal in the default locale: 3.5 shows "3.5" and 7.83
 * shows "7.8".
 */
package com.drasaria.newnettool.util;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * 在图表的轴上显示风速值（一位小数）
 */
public class WindSpeedYAxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return String.format("%.1f", value);
    }
}
