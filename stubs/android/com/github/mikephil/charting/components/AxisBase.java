// Stand-in for the MPAndroidChart chart library (not served by Maven Central): keeps what the app
// gives it, draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
    private IAxisValueFormatter valueFormatter;
    private float axisMinimum, axisMaximum, granularity;
    private boolean enabled = true;

    public void setValueFormatter(IAxisValueFormatter formatter) { valueFormatter = formatter; }
    public IAxisValueFormatter getValueFormatter() { return valueFormatter; }
    public void setGranularity(float granularity) { this.granularity = granularity; }
    public void setGridColor(int color) { }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public void setAxisMaximum(float max) { axisMaximum = max; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
