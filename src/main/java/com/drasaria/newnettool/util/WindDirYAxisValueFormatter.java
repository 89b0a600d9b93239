/*
 * Labels the wind direction axis in whole degrees; the cast truncates, so 247.9 shows "247°" and
 * -0.5 shows "0°".
 */
package com.drasaria.newnettool.util;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * 在图表的轴上显示风向（取整数并加上度数符号）
 */
public class WindDirYAxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return Integer.toString((int) value) + "°";
    }
}
