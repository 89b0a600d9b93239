/*
 * Labels the solar radiation axis as a whole number followed by its unit; the cast truncates, so
 * 812.9 shows "812W/m²".
 */
package com.drasaria.newnettool.util;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * 在图表的轴上显示太阳辐射值（取整数并加上单位）
 */
public class SolarRadYAxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return Integer.toString((int) value) + "W/m²";
    }
}
