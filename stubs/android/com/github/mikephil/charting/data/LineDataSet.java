// Stand-in for the MPAndroidChart chart library (not served by Maven Central): keeps what the app
// gives it, draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries;
    private final String label;
    private int[] colors = new int[0];

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() { return entries; }
    public void setDrawCircles(boolean enabled) { }
    public void setDrawValues(boolean enabled) { }
    public void setColor(int color) { }
    public void setColors(int[] colors) { this.colors = colors; }
    public int[] getColors() { return colors; }
    public void setCircleColor(int color) { }
    public void setCircleRadius(float radius) { }
    public void setHighlightEnabled(boolean enabled) { }
}
