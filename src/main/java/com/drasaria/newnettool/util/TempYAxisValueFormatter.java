/*
 * Labels the temperature axis with one decimal and a degree sign: 21.46 shows "21.5°" and 70 shows
 * "70.0°".
 */
package com.drasaria.newnettool.util;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * 在图表的轴上显示温度值（一位小数并加上度数符号）
 */
public class TempYAxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return String.format("%.1f°", value);
    }
}
