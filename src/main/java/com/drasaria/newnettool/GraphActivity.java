/*
 * Draws one weather series chosen by the "type" intent extra as a line chart, reading the stored
 * readings from globals.savedData and picking metric (M) or imperial (I) lists from the unit
 * settings in globals. onCreate sets up the chart, fills Entry lists in a switch and tags each
 * entry's data with a Boolean for valid or missing. It also tracks the lowest valid reading as the
 * y-axis minimum. segmentColors then turns those flags into per-segment colours. Wind Speed adds a
 * second set of gust dots, and Wind Direction is drawn as dots only; the back label simply closes
 * the screen.
 */
package com.drasaria.newnettool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.drasaria.newnettool.Data.dataEntry;
import com.drasaria.newnettool.Data.globals;
import com.drasaria.newnettool.util.HumidityYAxisValueFormatter;
import com.drasaria.newnettool.util.PressureYAxisValueFormatter;
import com.drasaria.newnettool.util.RainRateYAxisValueFormatter;
import com.drasaria.newnettool.util.SolarRadYAxisValueFormatter;
import com.drasaria.newnettool.util.TempXAxisValueFormatter;
import com.drasaria.newnettool.util.TempYAxisValueFormatter;
import com.drasaria.newnettool.util.WindDirYAxisValueFormatter;
import com.drasaria.newnettool.util.WindSpeedYAxisValueFormatter;
import com.drasaria.newnettool.util.YourMarkerView;

import java.util.ArrayList;
import java.util.List;

public class GraphActivity extends Activity implements View.OnClickListener {

    TextView graphTitle, graph_back;
    LineChart chart;
    /**
     * Despite its name, timeView is filled with the saved station id, not a time.
     */
    TextView timeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);

        graph_back = (TextView) findViewById(R.id.graph_back);
        graph_back.setOnClickListener(this);
        timeView = (TextView) findViewById(R.id.timeView);
        graphTitle = (TextView) findViewById(R.id.graphTitle);
        chart = (LineChart)findViewById(R.id.uploadGraph);

        Intent intent = getIntent();
        // On a null type the switch below throws NullPointerException; a string that matches no
        // case leaves data empty and the title unchanged, so an empty chart is drawn.
        String type = intent.getStringExtra("type");
        timeView.setText(globals.savedData.stationId);

        // An empty Description replaces the chart's default description label so nothing is
        // printed in the corner.
        Description blank = new Description();
        blank.setText("");
        chart.setDescription(blank);

        // Every type shares the same x-axis formatter and bottom placement, because all series use
        // the reading time as x. Only the left y-axis is shown, and the legend is off because the
        // data-set labels are never displayed.
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new TempXAxisValueFormatter());
        xAxis.setGridColor(getResources().getColor(R.color.colorPrimaryDark));
        chart.getLegend().setEnabled(false);
        YAxis yAxis = chart.getAxisLeft();
        yAxis.setGridColor(getResources().getColor(R.color.colorPrimaryDark));
        chart.getAxisRight().setEnabled(false);

        // Only data gets segment colouring. gustData is filled only for Wind Speed and windDirData
        // only for Wind Direction; for other types they stay empty and unused.
        List<Entry> data = new ArrayList<Entry>();
        List<Entry> gustData = new ArrayList<>();
        List<Entry> windDirData = new ArrayList<>();
        // min only ever moves down, so it ends as the lower of 1000 and the smallest valid
        // reading. For pressure readings 1013.2 and 1015.0 it stays 1000 and the axis starts at
        // 1000; if every reading is missing it also stays 1000.
        float min = 1000;
        // Readings equal to a sentinel value are missing; they are plotted hidden and ignored for the axis minimum.
        if(globals.savedData.tempDataM.size() != 0) {
            switch (type) {
                case "Temperature":
                    if (globals.tempUnit.equals("Celcius")) {

                        for (dataEntry singleEntry : globals.savedData.tempDataM) {
                            // The sentinel is matched within a small tolerance rather than with
                            // ==. A matched entry is still added, with data false, so its x
                            // position stays in the series and segmentColors can hide the segments
                            // touching it.
                            if (Math.abs(singleEntry.getyPos() - (-573.3f)) < 0.000001f) {
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), false));
                            } else {
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), true));
                                if (singleEntry.getyPos() < min) {
                                    min = singleEntry.getyPos();
                                }
                            }
                        }
                    } else {
                        for (dataEntry singleEntry : globals.savedData.tempDataI) {
                            // The imperial list uses a different sentinel from the metric one, so
                            // each unit branch must test its own value.
                            if (Math.abs(singleEntry.getyPos() - (-999.9f)) < 0.000001f) {
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), false));
                            } else {
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), true));
                                if (singleEntry.getyPos() < min) {
                                    min = singleEntry.getyPos();
                                }
                            }
                        }
                    }
                    graphTitle.setText(type);
                    yAxis.setValueFormatter(new TempYAxisValueFormatter());
                    // Granularity is the smallest step between y-axis labels, here 0.1 so labels
                    // do not repeat at a finer zoom.
                    yAxis.setGranularity(0.1f);
                    break;

                // Mirrors the Temperature case with the dew-point lists and the same sentinels and
                // formatter.
                case "Dew Point":
                    if (globals.tempUnit.equals("Celcius")) {
                        for (dataEntry singleEntry : globals.savedData.dewPointDataM) {
                            if (Math.abs(singleEntry.getyPos() - (-573.3f)) < 0.000001f) {
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), false));
                            } else {
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), true));
                                if (singleEntry.getyPos() < min) {
                                    min = singleEntry.getyPos();
                                }
                            }
                        }
                    } else {
                        for (dataEntry singleEntry : globals.savedData.dewPointDataI) {
                            if (Math.abs(singleEntry.getyPos() - (-999.9f)) < 0.000001f) {
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), false));
                            } else {
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), true));
                                if (singleEntry.getyPos() < min) {
                                    min = singleEntry.getyPos();
                                }
                            }
                        }
                    }
                    graphTitle.setText(type);
                    yAxis.setValueFormatter(new TempYAxisValueFormatter());
                    yAxis.setGranularity(0.1f);
                    break;

                case "Humidity":
                        for (dataEntry singleEntry : globals.savedData.humidityData) {
                            // For humidity any negative reading counts as missing, not one exact
                            // sentinel.
                            if(singleEntry.getyPos() < 0){
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), false));
                            }else {
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), true));
                                if (singleEntry.getyPos() < min) {
                                    min = singleEntry.getyPos();
                                }
                            }
                        }
                    graphTitle.setText(type);
                    yAxis.setValueFormatter(new HumidityYAxisValueFormatter());
                    yAxis.setGranularity(1.0f);
                    break;

                case "Pressure":
                    if (globals.pressureUnit.equals("hPa")) {
                        // Pressure has no missing-value check: every reading is flagged valid and
                        // can lower min.
                        for (dataEntry singleEntry : globals.savedData.pressDataM) {
                            data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), true));
                            if (singleEntry.getyPos() < min) {
                                min = singleEntry.getyPos();
                            }
                        }
                    } else {
                        for (dataEntry singleEntry : globals.savedData.pressDataI) {
                            data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), true));
                            if (singleEntry.getyPos() < min) {
                                min = singleEntry.getyPos();
                            }
                        }
                    }
                    graphTitle.setText(type);
                    yAxis.setValueFormatter(new PressureYAxisValueFormatter());
                    yAxis.setGranularity(0.1f);
                    break;

                case "Wind Direction":
                    List<dataEntry> graphData = globals.savedData.windDirData;
                    // The direction axis is pinned to start at 0 instead of using the tracked
                    // minimum.
                    min = 0.0f;
                    for (dataEntry singleEntry : graphData) {
                        // These entries carry no Boolean data; they feed dirDataSet, which is
                        // drawn as dots and never passes through segmentColors.
                        windDirData.add(new Entry(singleEntry.getTime(), singleEntry.getyPos()));
                    }
                    yAxis.setValueFormatter(new WindDirYAxisValueFormatter());
                    yAxis.setGranularity(1.0f);
                    graphTitle.setText(type);
                    break;

                case "Wind Speed":
                    if (globals.speedUnit.equals("kph")) {
                        List<dataEntry> graphData1 = globals.savedData.windSpeedDataM;
                        List<dataEntry> gustGraphData = globals.savedData.windGustDataM;
                        for (dataEntry singleEntry : graphData1) {
                            // In the kph branch a speed is missing when it matches this sentinel,
                            // and it is kept hidden; the mph branch below uses a different one.
                            if(Math.abs(singleEntry.getyPos() - (-1608.8f)) < 0.000001f){
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), false));
                            }else {
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), true));
                                if (singleEntry.getyPos() < min) {
                                    min = singleEntry.getyPos();
                                }
                            }
                        }
                        for(dataEntry singleEntry:gustGraphData){
                            // Gusts of zero or below are dropped from gustData entirely rather
                            // than hidden, so no dot appears at those times.
                            if(singleEntry.getyPos() > 0){
                                gustData.add(new Entry(singleEntry.getTime(), singleEntry.getyPos()));
                            }
                        }
                    } else {
                        List<dataEntry> graphData1 = globals.savedData.windSpeedDataI;
                        List<dataEntry> gustGraphData = globals.savedData.windGustDataI;
                        for (dataEntry singleEntry : graphData1) {
                            if (Math.abs(singleEntry.getyPos() - (-999.9f)) < 0.000001f) {
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), false));
                            } else {
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), true));
                                if (singleEntry.getyPos() < min) {
                                    min = singleEntry.getyPos();
                                }
                            }
                        }
                        for (dataEntry singleEntry : gustGraphData) {
                            if (singleEntry.getyPos() > 0) {
                                gustData.add(new Entry(singleEntry.getTime(), singleEntry.getyPos()));
                            }
                        }
                    }
                    // This title covers both the speed line and the gust dots.
                    graphTitle.setText("Wind Speed/Gust");
                    yAxis.setValueFormatter(new WindSpeedYAxisValueFormatter());
                    yAxis.setGranularity(0.1f);
                    break;

                case "Solar Radiation":
                    List<dataEntry> graphData2 = globals.savedData.solarRadData;
                    graphTitle.setText(type);
                    for(dataEntry singleEntry:graphData2){
                        // The int sentinel -9999 is promoted to float for the tolerance test.
                        if(Math.abs(singleEntry.getyPos() - (-9999)) < 0.000001f){
                            data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(),false));
                        }else{
                            data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(),true));
                            if(singleEntry.getyPos() < min){
                                min = singleEntry.getyPos();
                            }
                        }
                    }
                    yAxis.setValueFormatter(new SolarRadYAxisValueFormatter());
                    yAxis.setGranularity(0.01f);
                    break;

                case "Rain Rate":
                    if (globals.rainUnit.equals("mm")) {
                        for (dataEntry singleEntry : globals.savedData.rainRateDataM) {
                            // Here the sentinel is a double literal, so the float reading is
                            // widened to double and compared with a looser tolerance of 0.0001.
                            if(Math.abs(singleEntry.getyPos() - (-2539.7)) < 0.0001f){
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(),false));
                            }else {
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), true));
                                if (singleEntry.getyPos() < min) {
                                    min = singleEntry.getyPos();
                                }
                            }
                        }
                    } else {
                        for (dataEntry singleEntry : globals.savedData.rainRateDataI) {
                            // The inch branch uses its own sentinel and tolerance.
                            if(Math.abs(singleEntry.getyPos() - (-99.99)) < 0.00001f){
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(),false));
                            }else {
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), true));
                                if(singleEntry.getyPos() < min){
                                    min = singleEntry.getyPos();
                                }
                            }
                        }
                    }
                    graphTitle.setText("Precipitation Rate");
                    yAxis.setValueFormatter(new RainRateYAxisValueFormatter());
                    yAxis.setGranularity(0.1f);
                    break;

                case "Total Rain":
                    if (globals.rainUnit.equals("mm")) {
                        for (dataEntry singleEntry : globals.savedData.totalRainDataM) {
                            if(Math.abs(singleEntry.getyPos() - (-2539.7)) < 0.0001f){
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(),false));
                            }else {
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), true));
                                if (singleEntry.getyPos() < min) {
                                    min = singleEntry.getyPos();
                                }
                            }
                        }
                    } else {
                        for (dataEntry singleEntry : globals.savedData.totalRainDataI) {
                            if(Math.abs(singleEntry.getyPos() - (-99.99)) < 0.00001f){
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), false));
                            }else {
                                data.add(new Entry(singleEntry.getTime(), singleEntry.getyPos(), true));
                                if (singleEntry.getyPos() < min) {
                                    min = singleEntry.getyPos();
                                }
                            }
                        }
                    }
                    graphTitle.setText("Total Precipitation");
                    // Total rain reuses the rain-rate y formatter and granularity.
                    yAxis.setValueFormatter(new RainRateYAxisValueFormatter());
                    yAxis.setGranularity(0.1f);
                    break;
            }
            // The marker view is told which chart it belongs to before it is installed as that
            // chart's marker.
            YourMarkerView mv = new YourMarkerView(this, R.layout.custom_marker_view);
            mv.setChartView(chart);
            chart.setMarker(mv);

            // dataSet is built even for Wind Direction, where data is empty, but only the else and
            // Wind Speed branches attach it to the chart.
            LineDataSet dataSet = new LineDataSet(data, "time");
            dataSet.setDrawCircles(false);
            dataSet.setDrawValues(false);
            // Black where a segment joins two valid readings, clear where it reaches a missing one.
            int colors[] = segmentColors(data, getResources().getColor(R.color.black), getResources().getColor(R.color.clear));
            dataSet.setColors(colors);


            // The branch tests the raw type string, so only "Wind Speed" adds the gust set; the
            // axis minimum is set after setData and invalidate forces the redraw.
            if (type.equals("Wind Speed")) {
                LineDataSet gustDataSet = new LineDataSet(gustData, "time");
                gustDataSet.setDrawCircles(true);
                gustDataSet.setDrawValues(false);
                gustDataSet.setCircleColor(getResources().getColor(R.color.orange));
                gustDataSet.setCircleRadius(1.5f);
                // A clear line colour leaves only the orange circles visible, so the gusts appear
                // as separate dots over the speed line.
                gustDataSet.setColor(getResources().getColor(R.color.clear));

                List<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(dataSet);
                // Speed is added first and gusts second, so the gust dots are drawn on top of the
                // speed line.
                dataSets.add(gustDataSet);
                LineData combinedData = new LineData(dataSets);
                chart.setData(combinedData);
                yAxis.setAxisMinimum(min);
                chart.invalidate();
            } else if (type.equals("Wind Direction")) {
                LineDataSet dirDataSet = new LineDataSet(windDirData, "time");
                dirDataSet.setDrawCircles(true);
                dirDataSet.setDrawValues(false);
                dirDataSet.setCircleColor(getResources().getColor(R.color.black));
                dirDataSet.setCircleRadius(1.5f);
                // As with gusts, the clear line shows directions as unconnected black dots, so no
                // line is drawn between readings.
                dirDataSet.setColor(getResources().getColor(R.color.clear));

                LineData lineData = new LineData(dirDataSet);
                chart.setData(lineData);
                yAxis.setAxisMinimum(min);
                chart.invalidate();
            }else {
                // All remaining types plot only the segment-coloured main series.
                LineData lineData = new LineData(dataSet);
                chart.setData(lineData);
                yAxis.setAxisMinimum(min);
                chart.invalidate();
            }


        }
    }

    @Override
    public void onClick(View v) {
        // Only the back label is registered with this listener; it returns like the system back
        // button.
        switch(v.getId()){
            case R.id.graph_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * One colour per line segment, the segment from entry i to entry i + 1 taking colour i: valid
     * where both readings are valid (their entry data is true), missing where either is not.
     */
    public static int[] segmentColors(List<Entry> data, int valid, int missing) {
        // The length is at least 1, so an empty list still yields a one-colour array, whose single
        // entry is missing.
        int[] colors = new int[Math.max(data.size(), 1)];
        for (int i = 0; i < colors.length; i++) {
            // Entries whose data is not Boolean TRUE, including null, count as missing. Example:
            // flags [T, T, F, T] give [valid, missing, missing, valid]. Index 1 is missing because
            // its next entry is false, and the last index only checks itself.
            boolean drawn = i < data.size() && Boolean.TRUE.equals(data.get(i).getData())
                    && (i + 1 == data.size() || Boolean.TRUE.equals(data.get(i + 1).getData()));
            colors[i] = drawn ? valid : missing;
        }
        return colors;
    }
}
