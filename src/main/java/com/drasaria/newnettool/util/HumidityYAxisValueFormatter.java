/*
 * Formats chart axis values as whole-number humidity percentages.
 */
package com.drasaria.newnettool.util;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * 在图表的轴上显示湿度值（取整数并加上百分号）
 */
public class HumidityYAxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        // 给humidity的值加上百分号单位（不需要float）
        int humiditValue = (int) value;
        // The cast above truncates toward zero, so 67.9 shows as "67%" and -0.5 as "0%".
        String humiditString = Integer.toString(humiditValue);

        return humiditString+"%";
    }
}
