// Stand-in for the MPAndroidChart chart library (not served by Maven Central): keeps what the app
// gives it, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private LineData data;
    private Description description;
    private MarkerView marker;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public void setData(LineData data) { this.data = data; }
    public LineData getData() { return data; }
    public void setDescription(Description description) { this.description = description; }
    /**
     * Borders, border color and scaling are ignored in this stub, unlike MPAndroidChart, which
     * applies them when drawing.
     */
    public void setDrawBorders(boolean enabled) { }
    public void setBorderColor(int color) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setMarker(MarkerView marker) { this.marker = marker; }
    public MarkerView getMarker() { return marker; }

    /** A touch on the point of the given set nearest to x: the marker shows that point. */
    public void highlightValue(float x, int dataSetIndex) {
        Entry nearest = null;
        for (Entry e : data.getDataSets().get(dataSetIndex).getEntries()) {
            if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) nearest = e;
        }
        if (marker != null && nearest != null) {
            // This stub refreshes the marker at once; MPAndroidChart refreshes it only when the
            // chart draws.
            marker.refreshContent(nearest, new Highlight(nearest.getX(), nearest.getY(), dataSetIndex));
        }
    }
}
