// Stand-in for the MPAndroidChart chart library (not served by Maven Central): keeps what the app
// gives it, draws nothing.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** A view inflated from the given layout, which the chart fills with the touched point. */
public class MarkerView extends RelativeLayout {
    private LineChart chart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(LineChart chart) { this.chart = chart; }

    public void refreshContent(Entry e, Highlight highlight) { }
}
