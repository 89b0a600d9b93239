package com.drasaria.newnettool.util;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * 在图表的x轴上显示时间：DataParser.timeParser的值（小时*100加上百分制的分钟）换成 HH:mm
 */
public class TempXAxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int hour = (int) (value / 100);
        // The hundredths after the hour go back to minutes: 1350 shows "13:30".
        int minute = Math.round((value - hour * 100) * 60 / 100);
        return String.format("%02d:%02d", hour, minute);
    }
}
