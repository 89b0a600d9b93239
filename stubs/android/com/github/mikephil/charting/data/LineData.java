// Stand-in for the MPAndroidChart chart library (not served by Maven Central): keeps what the app
// gives it, draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData(ILineDataSet dataSet) {
        dataSets = new ArrayList<>();
        dataSets.add(dataSet);
    }

    public LineData(List<ILineDataSet> dataSets) { this.dataSets = dataSets; }

    public List<ILineDataSet> getDataSets() { return dataSets; }
}
