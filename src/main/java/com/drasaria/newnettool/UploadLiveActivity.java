/*
 * Shows one weather station's current readings and the day's charts. onCreate builds a request for
 * today from the station id in the launching intent, and weatherQueryTask fetches and parses it
 * off the main thread into the shared globals.savedData. setData then reads globals.savedData and
 * the unit strings in globals to fill the value rows, and draws one MPAndroidChart line chart per
 * measure through setTempData, setHumData, setWindData, setSolarData and setRainData. A unit
 * preference change redraws only the affected row, while a return to the screen redraws everything
 * from the same shared data without a new request. Tapping a row opens GraphActivity with a type
 * string.
 */
package com.drasaria.newnettool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableRow;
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
import com.drasaria.newnettool.Data.weatherData;
import com.drasaria.newnettool.util.DataParser;
import com.drasaria.newnettool.util.HumidityYAxisValueFormatter;
import com.drasaria.newnettool.util.NetworkUtils;
import com.drasaria.newnettool.util.RainRateYAxisValueFormatter;
import com.drasaria.newnettool.util.SolarRadYAxisValueFormatter;
import com.drasaria.newnettool.util.TempXAxisValueFormatter;
import com.drasaria.newnettool.util.TempYAxisValueFormatter;
import com.drasaria.newnettool.util.WindSpeedYAxisValueFormatter;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener for the value rows and header buttons, and as its own preference
 * listener, so both callbacks work directly on the views held in the fields below.
 */
public class UploadLiveActivity extends Activity implements View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private ScrollView scrollView;

    /**
     * Value text views, one per table row; setData and the per-measure methods overwrite their
     * text each time the data or the units change.
     */
    private TextView titleView, idView,
            tempView, dewPointView, humView, pressureView,
            windDirView, windSpeedView, solarRadView,
            rainRateView, totalRainView;

    /**
     * Container of all readings; hidden while a request runs or while state is saved, and shown
     * again by setData or by a later onResume.
     */
    private FrameLayout frameView;

    /**
     * Header back and menu buttons, both routed through onClick.
     */
    private TextView ua_back, ua_menu;


    /**
     * Each chart is paired with its title, and the set* methods always give the two the same
     * visibility, hiding both when a measure has no readings.
     */
    private LineChart tempChart, humChart, windSpeedChart, rainRateChart, solarChart;
    private TextView tempChartTitle, humChartTitle, windSpeedChartTitle, rainRateChartTitle, solarChartTitle;

    /**
     * Today's date as yyyy-MM-dd, set once in onCreate; the request URL, nextDate and previousDate
     * all split it on '-' and depend on the order year, month, day.
     */
    private String currentDate;

    /**
     * Station id taken from the launching intent; it names the request, the title and the check
     * against globals.savedData.stationId on recreation.
     */
    private String id;

    //table rows for onclick events
    private TableRow tempRow, dewPointRow, humidityRow, pressureRow,
            windDirRow, windSpeedRow, solarRadRow, rainRateRow, totalRainRow, UVIRow;

    //animation
    private ProgressBar progressBar;

    /**
     * Bundle key written in onSaveInstanceState; onCreate only tests whether it is present and
     * never reads the stored text back.
     */
    private static final String LIFECYCLE_CALLBACKS_TEXT_KEY = "callbacks";

    /**
     * True from onCreate until the end of the first onResume, so that first onResume skips the
     * redraw which onCreate has already arranged.
     */
    private Boolean firstRun;

    /**
     * Every view field is looked up before the data branch at the end, because setData and the
     * task callbacks use those fields. At the end, a recreated activity whose shared data belongs
     * to the same station redraws from globals.savedData without a network call, and only when the
     * bundle holds the key from onSaveInstanceState. A first start, an empty globals.savedData or
     * another station's data starts weatherQueryTask instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A failure while inflating the layout is only printed, so the findViewById calls below
        // still run afterwards.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_upload_live);
        } catch (Exception e) {
            e.printStackTrace();
        }

        firstRun = true;

        //get station id from the starting intent
        Intent intentThatStartedThisActivity = getIntent();
        // getStringExtra returns null when the extra is absent, and string concatenation then
        // gives the title "null: Current Conditions".
        id = intentThatStartedThisActivity.getStringExtra("id");

        //get layout views for update
        idView = findViewById(R.id.ua_id);
        titleView = findViewById(R.id.ua_title);

        //add id and title
        String titleText = id + ": Current Conditions";
        titleView.setText(titleText);

        //get current date
        CharSequence s = DateFormat.format("yyyy-MM-dd", new Date().getTime());
        // For example 4 July 2023 is formatted as "2023-07-04", with two-digit month and day.
        currentDate = s.toString();

        //build URL (requests data for only 1 day)
        String[] splitTime = currentDate.split("-");
        // buildUrl takes day, month and year in that order, so "2023-07-04" becomes buildUrl(id,
        // "04", "07", "2023").
        URL requestUrl = NetworkUtils.buildUrl(id, splitTime[2], splitTime[1], splitTime[0]);

        //get value views and their rows
        tempView = findViewById(R.id.tempValue);
        tempRow = findViewById(R.id.tempRow);
        // Every row listens with this activity; onClick tells the rows apart by view id to choose
        // the graph type.
        tempRow.setOnClickListener(this);

        dewPointView = findViewById(R.id.dewPointValue);
        dewPointRow = findViewById(R.id.dewPointRow);
        dewPointRow.setOnClickListener(this);

        humView = findViewById(R.id.humidityValue);
        humidityRow = findViewById(R.id.humidityRow);
        humidityRow.setOnClickListener(this);

        pressureView = findViewById(R.id.pressureValue);
        pressureRow = findViewById(R.id.pressureRow);
        // checkPressure can later remove this listener and swap the background when no usable
        // pressure reading remains.
        pressureRow.setOnClickListener(this);

        windDirView = findViewById(R.id.windDirValue);
        windDirRow = findViewById(R.id.windDirRow);
        windDirRow.setOnClickListener(this);

        windSpeedView = findViewById(R.id.windSpeedValue);
        windSpeedRow = findViewById(R.id.windSpeedRow);
        windSpeedRow.setOnClickListener(this);

        solarRadView = findViewById(R.id.solarRadValue);
        solarRadRow = findViewById(R.id.solarRadRow);
        solarRadRow.setOnClickListener(this);

        rainRateView = findViewById(R.id.rainRateValue);
        rainRateRow = findViewById(R.id.rainRateRow);
        rainRateRow.setOnClickListener(this);

        totalRainView = findViewById(R.id.totalRainValue);
        totalRainRow = findViewById(R.id.totalRainRow);
        totalRainRow.setOnClickListener(this);

        //get scroll view and progress bar
        scrollView = findViewById(R.id.ua_scrollView);
        progressBar = findViewById(R.id.ua_progress);

        //get views
        frameView = findViewById(R.id.scrollFrame);

        //on click button Back
        ua_back = findViewById(R.id.ua_back);
        ua_back.setOnClickListener(this);

        ua_menu = findViewById(R.id.ua_menu);
        ua_menu.setOnClickListener(this);

        // The spinner starts hidden; onPreExecute shows it only while a request is running.
        progressBar.setVisibility(View.INVISIBLE);

        //get graph layouts
        tempChart = findViewById(R.id.liveTempGraph);
        humChart = findViewById(R.id.liveHumGraph);
        windSpeedChart = findViewById(R.id.liveWindGraph);
        rainRateChart = findViewById(R.id.liveRainGraph);
        solarChart = findViewById(R.id.liveSolarGraph);

        tempChartTitle = findViewById(R.id.tempGraphTitle);
        humChartTitle = findViewById(R.id.humGraphTitle);
        windSpeedChartTitle = findViewById(R.id.windGraphTitle);
        rainRateChartTitle = findViewById(R.id.rainGraphTitle);
        solarChartTitle = findViewById(R.id.solarGraphTitle);

        //get unit preferences from settings
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Loads all four unit strings into globals before any set* method reads them, and
        // registers this activity for later changes.
        setupSharedPreferences(sharedPreferences);

        //check if id matches previously saved data id
        if (savedInstanceState != null && globals.savedData != null && id.equals(globals.savedData.stationId)) {
            //recover saved data
            if (savedInstanceState.containsKey(LIFECYCLE_CALLBACKS_TEXT_KEY)) {
                //redraw data from saved data
                setData();
            }
        } else {
            //run query task
            new weatherQueryTask().execute(requestUrl);
        }
    }

    /**
     * Maps the clicked view id to a type string and starts GraphActivity with it under the "type"
     * extra. The back button goes to onBackPressed, and the menu button inflates the uplive_item
     * popup, which pop_act handles. An id not listed in the switch does nothing.
     */
    @Override
    public void onClick(View v) {

        // All nine rows open the same destination and differ only in the type string; the
        // temperature row, for example, sends "Temperature".
        Class destination = GraphActivity.class;

        switch (v.getId()) {
            case (R.id.tempRow):
                String type = "Temperature";
                Intent intent = new Intent(UploadLiveActivity.this, destination);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            case (R.id.dewPointRow):
                type = "Dew Point";
                intent = new Intent(UploadLiveActivity.this, destination);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            case (R.id.humidityRow):
                type = "Humidity";
                intent = new Intent(UploadLiveActivity.this, destination);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            case (R.id.pressureRow):
                type = "Pressure";
                intent = new Intent(UploadLiveActivity.this, destination);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            case (R.id.windDirRow):
                type = "Wind Direction";
                intent = new Intent(UploadLiveActivity.this, destination);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            case (R.id.windSpeedRow):
                type = "Wind Speed";
                intent = new Intent(UploadLiveActivity.this, destination);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            case (R.id.solarRadRow):
                type = "Solar Radiation";
                intent = new Intent(UploadLiveActivity.this, destination);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            case (R.id.rainRateRow):
                type = "Rain Rate";
                intent = new Intent(UploadLiveActivity.this, destination);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            case (R.id.totalRainRow):
                type = "Total Rain";
                intent = new Intent(UploadLiveActivity.this, destination);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            case (R.id.ua_back):
                onBackPressed();
                break;
            case (R.id.ua_menu):
                PopupMenu popup = new PopupMenu(this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.uplive_item, popup.getMenu());
                // A new pop_act is attached each time the popup opens; only the unit settings
                // entry is acted on.
                popup.setOnMenuItemClickListener(new pop_act());
                popup.show();
                break;
        }

    }

    /**
     * Runs after onCreate and after every return to this screen, for example coming back from
     * GraphActivity or UnitSettingsActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //listen for unit preference changes
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The listener is registered here as well as in setupSharedPreferences; onDestroy is the
        // only place that unregisters it.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);


        // Later resumes redraw from globals.savedData so the current units show, and they undo the
        // hidden frame and visible spinner left by onSaveInstanceState.
        if (!firstRun) {
            progressBar = findViewById(R.id.ua_progress);
            frameView = findViewById(R.id.scrollFrame);
            setData();
            progressBar.setVisibility(View.INVISIBLE);
            frameView.setVisibility(View.VISIBLE);
        }

        // Cleared after the check, so only the first resume following onCreate is skipped.
        firstRun = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Pairs with the registrations in setupSharedPreferences and onResume, so preference
        // changes stop reaching this destroyed activity's views.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Stores the temperature text under the key so that onCreate can tell a recreation from a
     * first start. It then hides the readings and shows the spinner, which onResume or setData
     * reverses.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String tempText = tempView.getText().toString();
        outState.putString(LIFECYCLE_CALLBACKS_TEXT_KEY, tempText);
        frameView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until a query has filled globals.savedData, since every branch reads it. Each
     * branch compares the changed key with one unit key, stores the new unit in globals and
     * redraws only that measure. Temperature and rain redraw through setTempData and setRainData,
     * while speed and pressure only rewrite their text. For example, switching speed to "kph" with
     * stored values 12.0 and 20.5 shows "12.0/20.5kph", and any other value shows the mph pair.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (globals.savedData != null) {

            if (key.equals(getString(R.string.temp_key))) {
                globals.tempUnit = sharedPreferences.getString("TempUnit", "");
                setTempData();
            }

            if (key.equals(getString(R.string.speed_key))) {
                globals.speedUnit = sharedPreferences.getString(getString(R.string.speed_key), "");
                if (globals.speedUnit.equals("kph")) {
                    windSpeedView.setText(globals.savedData.windSpeedKph + "/" + globals.savedData.windGustKph + "kph");
                } else {
                    windSpeedView.setText(globals.savedData.windSpeedMph + "/" + globals.savedData.windGustMph + "mph");
                }
            }

            if (key.equals(getString(R.string.pressure_key))) {
                globals.pressureUnit = sharedPreferences.getString(getString(R.string.pressure_key), "");
                // Only the exact string "hPa" selects millibars; any other stored value, including
                // the empty default, shows inches of mercury.
                if (globals.pressureUnit.equals("hPa")) {
                    pressureView.setText((globals.savedData.pressureMb) + "hPa");
                } else {
                    pressureView.setText((globals.savedData.pressureIn) + "inHg");
                }
            }

            if (key.equals(getString(R.string.rain_key))) {
                globals.rainUnit = sharedPreferences.getString(getString(R.string.rain_key), "");
                setRainData();
            }
        }
    }

    /**
     * Each unit is read with an empty-string default. An unset preference therefore leaves its
     * unit empty, and every set* method then takes its non-metric branch, since they compare only
     * against "Celcius", "kph", "hPa" and "mm".
     */
    private void setupSharedPreferences(SharedPreferences sharedPreferences) {
        // Get all of the values from shared preferences to set it up
        globals.tempUnit = sharedPreferences.getString(getString(R.string.temp_key), "");
        globals.speedUnit = sharedPreferences.getString(getString(R.string.speed_key), "");
        globals.pressureUnit = sharedPreferences.getString(getString(R.string.pressure_key), "");
        globals.rainUnit = sharedPreferences.getString(getString(R.string.rain_key), "");
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Runs the request for the URL built in onCreate. doInBackground fetches and parses on a
     * worker thread, and onPostExecute, back on the main thread, either draws the result or shows
     * an error line. As an inner class, it uses the activity's views and fields directly.
     */
    public class weatherQueryTask extends AsyncTask<URL, Void, weatherData> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Locks the orientation while the request runs, so a rotation cannot recreate the
            // activity mid-fetch. onPostExecute restores sensor orientation once it has an answer.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            // The readings stay hidden until setData makes the frame visible again.
            frameView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected weatherData doInBackground(URL... urls) {
            // Only the first URL is read; onCreate always passes exactly one.
            URL searchUrl = urls[0];
            String weatherQueryResults;

            try {
                // Static flag on DataParser, reset to false before each request, so every request
                // starts from the same flag value.
                DataParser.isPreviousDay = false;
                weatherQueryResults = NetworkUtils.getResponseFromHttpUrl(searchUrl);
                // The parsed result is stored in globals.savedData as well as returned. setData
                // and every later redraw read that shared field.
                globals.savedData = DataParser.getWeatherData(weatherQueryResults, id);
                // An empty day: the parser asks for the previous day's readings instead.
                if (globals.savedData.errorType.equals("checkPreviousDay")) {
                    // previousDate steps back one day from currentDate; for example "2023-07-01"
                    // gives year "2023", month "6" and day "30", unpadded.
                    String[] day = previousDate();
                    URL previousUrl = NetworkUtils.buildUrl(id, day[2], day[1], day[0]);
                    // The second result replaces the first without any further check of its error
                    // type.
                    globals.savedData = DataParser.getWeatherData(NetworkUtils.getResponseFromHttpUrl(previousUrl), id);
                }
                return globals.savedData;
            } catch (Exception e) {
                // Any exception from the fetch, the parse or the error-type comparison ends up
                // here, and the method then returns null.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(weatherData data) {
            // On success the returned object is the same one held in globals.savedData, and
            // setData reads it from there.
            if (data != null && !data.equals("")) {
                setData();
                // Orientation follows the sensor again only once an answer has arrived, releasing
                // the lock set in onPreExecute.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                // The request or the parse failed: the screen is released and says so.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                progressBar.setVisibility(View.INVISIBLE);
                // The frame stays hidden here, so only this error text in the header is visible.
                idView.setText("Error: Data Unavailable");
            }
        }
    }

    /**
     * Fills every row and chart from globals.savedData in a fixed order and then shows the frame;
     * it is called after a fetch, on recreation and on later resumes. A null savedData leaves the
     * screen unchanged. A result flagged errorResult only replaces the header text with an offline
     * message.
     */
    public void setData() {
        if (globals.savedData != null) {
            if (!globals.savedData.errorResult) {

                // The header shows the reading's time and then its date, separated by five spaces.
                idView.setText(globals.savedData.time + "     " + globals.savedData.date);

                setTempData();

                setHumData();

                if (globals.pressureUnit.equals("hPa")) {
                    pressureView.setText((globals.savedData.pressureMb) + "hPa");
                } else {
                    pressureView.setText((globals.savedData.pressureIn) + "inHg");
                }

                // Runs after the pressure text is set, so the visibility and clickability it
                // decides are what the row ends up with.
                checkPressure();

                // A direction of exactly "N/A" removes the whole row; any other string is shown as
                // it is.
                if (!globals.savedData.windDir.equals("N/A")) {
                    windDirRow.setVisibility(View.VISIBLE);
                    windDirView.setText(globals.savedData.windDir);
                } else {
                    windDirRow.setVisibility(View.GONE);
                }

                setWindData();

                setSolarData();

                setRainData();


                // The frame is made visible only on the success path; on the offline path it keeps
                // whatever visibility it already had.
                frameView.setVisibility(View.VISIBLE);


            } else {
                //Display error message
                idView.setText("Error: Station Offline");
            }
        }
    }

    /**
     * Hides the pressure row when pressureMb is exactly "-3386.0". Otherwise it collects the
     * pressDataI readings whose value is not -100 (within 0.00001), whatever the pressure unit,
     * and makes the row tappable only if at least one remains. Readings -100 and -100 leave
     * nothing, so the row gets the no-click background and loses its listener. Readings 29.9 and
     * -100 leave one, which restores both.
     */
    public void checkPressure() {
        if (globals.savedData.pressureMb.equals("-3386.0")) {
            pressureRow.setVisibility(View.GONE);
        } else {
            pressureRow.setVisibility(View.VISIBLE);

            List<dataEntry> checkPressure = new ArrayList<>();
            for (int i = 0; i < globals.savedData.pressDataI.size(); i++) {
                float graphPressureEntry = globals.savedData.pressDataI.get(i).getyPos();

                if (!(Math.abs(graphPressureEntry - (-100)) < .00001)) {
                    checkPressure.add(globals.savedData.pressDataI.get(i));
                }
            }
            if (checkPressure.isEmpty()) {
                pressureRow.setBackgroundResource(R.drawable.cell_shape_noclick);
                pressureRow.setOnClickListener(null);
            } else {
                pressureRow.setBackgroundResource(R.drawable.cell_shape);
                pressureRow.setOnClickListener(this);
            }
        }
    }

    /**
     * Shows temperature and dew point in the unit chosen by globals.tempUnit, and plots both on
     * one chart: temperature in black, dew point in green. It tracks the highest temperature and
     * the lowest dew point so the y axis spans both lines with one unit of margin. Temperatures
     * 12.0 to 18.5 with dew points 6.2 to 9.0 give an axis from 5.2 to 19.5.
     */
    public void setTempData() {
        List<Entry> tempData = new ArrayList<>();
        List<Entry> dewData = new ArrayList<>();


        // Starting bounds that the first real reading replaces.
        float dewMin = 1000;

        float tempMax = -1000;


        tempRow.setVisibility(View.VISIBLE);
        dewPointRow.setVisibility(View.VISIBLE);

        // Only the exact string "Celcius" picks the metric lists and °C text; anything else,
        // including an empty unit, uses the imperial ones.
        if (globals.tempUnit.equals("Celcius")) {
            tempView.setText((globals.savedData.temperatureC) + "°C");
            dewPointView.setText((globals.savedData.dewPointC) + "°C");
            // The dew point list is read whenever the temperature list is non-empty; an empty dew
            // point list simply adds no entries.
            if (!globals.savedData.tempDataM.isEmpty()) {

                List<dataEntry> graphTempData = globals.savedData.tempDataM;
                List<dataEntry> graphDewData = globals.savedData.dewPointDataM;

                for (dataEntry i : graphTempData) {
                    tempData.add(new Entry(i.getTime(), i.getyPos()));
                    if (i.getyPos() > tempMax)
                        tempMax = i.getyPos();
                }
                for (dataEntry i : graphDewData) {
                    dewData.add(new Entry(i.getTime(), i.getyPos()));
                    if (i.getyPos() < dewMin)
                        dewMin = i.getyPos();
                }
            }
        } else {
            tempView.setText((globals.savedData.temperatureF) + "°F");
            dewPointView.setText((globals.savedData.dewPointF) + "°F");
            if (!globals.savedData.tempDataI.isEmpty()) {
                List<dataEntry> graphTempData = globals.savedData.tempDataI;
                List<dataEntry> graphDewData = globals.savedData.dewPointDataI;

                for (dataEntry i : graphTempData) {
                    tempData.add(new Entry(i.getTime(), i.getyPos()));
                    if (i.getyPos() > tempMax)
                        tempMax = i.getyPos();
                }
                for (dataEntry i : graphDewData) {
                    dewData.add(new Entry(i.getTime(), i.getyPos()));
                    if (i.getyPos() < dewMin)
                        dewMin = i.getyPos();
                }
            }
        }


        // Whether the chart appears is decided by the metric temperature list in both unit
        // branches.
        if (!globals.savedData.tempDataM.isEmpty()) {
            tempChartTitle.setVisibility(View.VISIBLE);
            tempChart.setVisibility(View.VISIBLE);
            //temp graphing
            Description blank = new Description();
            blank.setText("");

            // This label never appears, because the legend is disabled further down.
            LineDataSet tempDataSet = new LineDataSet(tempData, "time");
            tempDataSet.setDrawCircles(false);
            tempDataSet.setDrawValues(false);
            int c = getResources().getColor(R.color.black);
            tempDataSet.setColors(new int[]{c});
            tempDataSet.setHighlightEnabled(false);

            LineDataSet dewDataSet = new LineDataSet(dewData, "time");
            dewDataSet.setDrawCircles(false);
            dewDataSet.setDrawValues(false);
            c = getResources().getColor(R.color.green);
            dewDataSet.setColor(c);
            dewDataSet.setHighlightEnabled(false);

            List<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(tempDataSet);
            dataSets.add(dewDataSet);

            LineData combinedData = new LineData(dataSets);
            tempChart.setData(combinedData);
            tempChart.setDescription(blank);

            XAxis xAxis = tempChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setValueFormatter(new TempXAxisValueFormatter());
            tempChart.getLegend().setEnabled(false);

            YAxis yAxis = tempChart.getAxisLeft();
            yAxis.setValueFormatter(new TempYAxisValueFormatter());
            // One unit of margin below the lowest dew point and above the highest temperature
            // keeps both lines off the chart border.
            yAxis.setAxisMinimum(dewMin - 1);
            yAxis.setAxisMaximum(tempMax + 1);
            // Granularity 0.1 keeps y-axis labels at least a tenth of a unit apart.
            yAxis.setGranularity(0.1f);

            tempChart.getAxisRight().setEnabled(false);
            // Scaling is switched off, so the chart stays at the range set here.
            tempChart.setScaleEnabled(false);
            xAxis.setGridColor(getResources().getColor(R.color.colorPrimaryDark));
            yAxis.setGridColor(getResources().getColor(R.color.colorPrimaryDark));
            tempChart.setDrawBorders(true);
            tempChart.setBorderColor(getResources().getColor(R.color.colorPrimaryDark));

            tempChart.invalidate();
        } else {
            tempChart.setVisibility(View.GONE);
            tempChartTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the humidity row and chart when relHumidity contains a '-' anywhere in its text.
     * Negative readings stay in the data with a false flag, so segmentColors can draw the segments
     * around them clear, and they are left out of the min and max.
     */
    public void setHumData(){

        List<Entry> humData = new ArrayList<>();

        Float humMin = 1000f;
        Float humMax = -1000f;

        if (!globals.savedData.relHumidity.contains("-")) {
            humidityRow.setVisibility(View.VISIBLE);
            humView.setText((globals.savedData.relHumidity) + "%");
            if (!globals.savedData.humidityData.isEmpty()) {
                humChart.setVisibility(View.VISIBLE);
                humChartTitle.setVisibility(View.VISIBLE);
                List<dataEntry> graphHumData = globals.savedData.humidityData;
                for (dataEntry i : graphHumData) {

                    // Entry's third argument is its data object; this carries the Boolean flag
                    // into the list handed to segmentColors.
                    if (i.getyPos() < 0) {
                        humData.add(new Entry(i.getTime(), i.getyPos(), false));
                    } else {
                        humData.add(new Entry(i.getTime(), i.getyPos(), true));
                        if (i.getyPos() < humMin)
                            humMin = i.getyPos();
                        if (i.getyPos() > humMax)
                            humMax = i.getyPos();
                    }
                }

                //Humidity Graph
                Description blank = new Description();
                blank.setText("");

                LineDataSet humDataSet = new LineDataSet(humData, "time");
                humDataSet.setDrawCircles(false);
                humDataSet.setDrawValues(false);
                int c = getResources().getColor(R.color.black);
                int d = getResources().getColor(R.color.clear);
                // Black where a segment joins two valid readings, clear where it reaches a missing one.
                int[] colors = GraphActivity.segmentColors(humData, c, d);
                humDataSet.setColors(colors);
                humDataSet.setHighlightEnabled(false);

                LineData humLineData = new LineData(humDataSet);
                humChart.setData(humLineData);
                humChart.setDescription(blank);

                XAxis xAxis = humChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setValueFormatter(new TempXAxisValueFormatter());
                humChart.getLegend().setEnabled(false);

                YAxis yAxis = humChart.getAxisLeft();
                yAxis.setValueFormatter(new HumidityYAxisValueFormatter());
                // A minimum of exactly 0 is kept as the axis bottom; otherwise one unit of margin
                // is subtracted. Readings 45 to 88 give an axis from 44 to 89, and readings 0 to
                // 60 give 0 to 61.
                if (Math.abs(humMin - (0)) < .00001){
                    yAxis.setAxisMinimum(humMin);
                }
                else{
                    yAxis.setAxisMinimum(humMin - 1);
                }
                yAxis.setAxisMaximum(humMax + 1);
                // Granularity 1 keeps humidity labels at whole percent steps.
                yAxis.setGranularity(1f);

                humChart.getAxisRight().setEnabled(false);
                humChart.setScaleEnabled(false);
                xAxis.setGridColor(getResources().getColor(R.color.colorPrimaryDark));
                yAxis.setGridColor(getResources().getColor(R.color.colorPrimaryDark));
                humChart.setDrawBorders(true);
                humChart.setBorderColor(getResources().getColor(R.color.colorPrimaryDark));

                humChart.invalidate();
            } else {
                humChart.setVisibility(View.GONE);
                humChartTitle.setVisibility(View.GONE);
            }
        } else {
            humidityRow.setVisibility(View.GONE);
            humChart.setVisibility(View.GONE);
            humChartTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the wind speed row and chart when windSpeedKph equals either of two fixed strings.
     * Otherwise it shows "speed/gust" in kph or mph and plots speed as a black line and gusts as
     * orange dots. Gusts also raise the maximum, so the dots fit inside the axis.
     */
    public void setWindData(){
        List<Entry> windData = new ArrayList<>();
        List<Entry> gustData = new ArrayList<>();


        //find min and max values of graph for axis setting
        Float windMin = 1000f;
        Float windMax = -1000f;

        // The row shows only when windSpeedKph matches neither string exactly.
        if (!globals.savedData.windSpeedKph.equals("-1608.8") && !globals.savedData.windSpeedKph.equals("-1607.4")) {
            windSpeedRow.setVisibility(View.VISIBLE);
            if (globals.speedUnit.equals("kph")) {
                windSpeedView.setText((globals.savedData.windSpeedKph) + "/" + (globals.savedData.windGustKph) + "kph");
                if (!globals.savedData.windSpeedDataM.isEmpty()) {
                    List<dataEntry> graphWindData = globals.savedData.windSpeedDataM;
                    List<dataEntry> gustGraphData = globals.savedData.windGustDataM;
                    for (dataEntry i : graphWindData) {
                        // In kph, readings equal to either value (within 0.000001) stay in the
                        // list flagged false, so their segments are drawn clear, and they are left
                        // out of the range.
                        if (!(Math.abs(i.getyPos() - (-1608.8f)) < .000001) && !(Math.abs(i.getyPos() - (-1607.4f)) < .000001)) {
                            windData.add(new Entry(i.getTime(), i.getyPos(), true));
                            if (i.getyPos() < windMin)
                                windMin = i.getyPos();
                            if (i.getyPos() > windMax)
                                windMax = i.getyPos();
                        } else windData.add(new Entry(i.getTime(), i.getyPos(), false));

                    }
                    for (dataEntry i : gustGraphData) {
                        // kph gusts below zero are dropped entirely rather than flagged.
                        if (i.getyPos() >= 0) {
                            gustData.add(new Entry(i.getTime(), i.getyPos()));
                            if (i.getyPos() > windMax)
                                windMax = i.getyPos();
                        }
                    }
                }
            } else {
                windSpeedView.setText((globals.savedData.windSpeedMph) + "/" + (globals.savedData.windGustMph) + "mph");
                if (!globals.savedData.windSpeedDataI.isEmpty()) {
                    List<dataEntry> graphWindData = globals.savedData.windSpeedDataI;
                    List<dataEntry> gustGraphData = globals.savedData.windGustDataI;
                    for (dataEntry i : graphWindData) {
                        // In mph the same flagging applies, with its own two values compared.
                        if (!(Math.abs(i.getyPos() - (-999.9f)) < .000001) && !(Math.abs(i.getyPos() - (-999f)) < .000001)) {
                            windData.add(new Entry(i.getTime(), i.getyPos(), true));
                            if (i.getyPos() < windMin)
                                windMin = i.getyPos();
                            if (i.getyPos() > windMax)
                                windMax = i.getyPos();
                        } else windData.add(new Entry(i.getTime(), i.getyPos(), false));

                    }
                    for (dataEntry i : gustGraphData) {
                        // mph gusts are all added, with no sign check.
                        gustData.add(new Entry(i.getTime(), i.getyPos()));
                        if (i.getyPos() > windMax)
                            windMax = i.getyPos();
                    }
                }
            }
            // Whether the chart appears follows the mph speed list, whichever unit is shown.
            if (!globals.savedData.windSpeedDataI.isEmpty()) {
                windSpeedChart.setVisibility(View.VISIBLE);
                windSpeedChartTitle.setVisibility(View.VISIBLE);
                //Wind Graph
                Description blank = new Description();
                blank.setText("");

                LineDataSet dataSet = new LineDataSet(windData, "time");
                dataSet.setDrawCircles(false);
                dataSet.setDrawValues(false);
                int c = getResources().getColor(R.color.black);
                int d = getResources().getColor(R.color.clear);
                // Speed segments are coloured like the humidity chart, black between valid
                // readings and clear next to flagged ones.
                int[] colors = GraphActivity.segmentColors(windData, c, d);
                dataSet.setColors(colors);
                dataSet.setHighlightEnabled(false);

                LineDataSet gustDataSet = new LineDataSet(gustData, "time");
                // Gusts appear only as orange dots of radius 1.5, because their connecting line is
                // given the clear colour.
                gustDataSet.setDrawCircles(true);
                gustDataSet.setDrawValues(false);
                c = getResources().getColor(R.color.orange);
                gustDataSet.setCircleColor(c);
                gustDataSet.setCircleRadius(1.5f);
                gustDataSet.setHighlightEnabled(false);
                gustDataSet.setColor(getResources().getColor(R.color.clear));

                List<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(dataSet);
                dataSets.add(gustDataSet);

                LineData combinedData = new LineData(dataSets);
                windSpeedChart.setData(combinedData);
                windSpeedChart.setDescription(blank);

                XAxis xAxis = windSpeedChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setValueFormatter(new TempXAxisValueFormatter());
                windSpeedChart.getLegend().setEnabled(false);

                YAxis yAxis = windSpeedChart.getAxisLeft();
                yAxis.setValueFormatter(new WindSpeedYAxisValueFormatter());
                // A minimum of exactly 0 stays as the bottom; otherwise 0.2 of margin is added at
                // each end. Speeds 1.2 to 6.4 with a highest gust of 9.8 give an axis from 1.0 to
                // 10.0.
                if (Math.abs(windMin - (0)) < .00001){
                    yAxis.setAxisMinimum(windMin);
                }
                else{
                    yAxis.setAxisMinimum(windMin - 0.2f);
                }
                yAxis.setAxisMaximum(windMax + 0.2f);
                yAxis.setGranularity(0.1f);

                windSpeedChart.getAxisRight().setEnabled(false);
                windSpeedChart.setScaleEnabled(false);
                xAxis.setGridColor(getResources().getColor(R.color.colorPrimaryDark));
                yAxis.setGridColor(getResources().getColor(R.color.colorPrimaryDark));
                windSpeedChart.setDrawBorders(true);
                windSpeedChart.setBorderColor(getResources().getColor(R.color.colorPrimaryDark));

                windSpeedChart.invalidate();
            } else {
                windSpeedChart.setVisibility(View.GONE);
                windSpeedChartTitle.setVisibility(View.GONE);
            }
        } else {
            windSpeedRow.setVisibility(View.GONE);
            windSpeedChart.setVisibility(View.GONE);
            windSpeedChartTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both rain rows and the chart when rainRateM is exactly "-2539.7". Otherwise it shows
     * rate and daily total in mm or inches and plots the rate readings, flagging matching fixed
     * values false so their segments are drawn clear and leaving them out of the range.
     */
    public void setRainData(){

        List<Entry> rainData = new ArrayList<>();

        Float rainMin = 1000f;
        Float rainMax = -1000f;

        if (!globals.savedData.rainRateM.equals("-2539.7")) {
            rainRateRow.setVisibility(View.VISIBLE);
            totalRainRow.setVisibility(View.VISIBLE);
            if (globals.rainUnit.equals("mm")) {
                rainRateView.setText((globals.savedData.rainRateM) + "mm/hr");
                totalRainView.setText((globals.savedData.rainDayM) + "mm");
                // In mm the guard tests the rate text, not the reading list; an empty
                // rainRateDataM simply adds no entries.
                if (!globals.savedData.rainRateM.isEmpty()) {
                    List<dataEntry> graphRainData = globals.savedData.rainRateDataM;
                    for (dataEntry i : graphRainData) {
                        // A reading within 0.0001 of the fixed metric value is flagged false and
                        // left out of the min and max.
                        if (Math.abs(i.getyPos() - (-2539.7)) < 1e-4) {
                            rainData.add(new Entry(i.getTime(), i.getyPos(), false));
                        } else {
                            rainData.add(new Entry(i.getTime(), i.getyPos(), true));
                            if (i.getyPos() < rainMin)
                                rainMin = i.getyPos();
                            if (i.getyPos() > rainMax)
                                rainMax = i.getyPos();
                        }

                    }
                }
            } else {
                rainRateView.setText((globals.savedData.rainRateI) + "in/hr");
                totalRainView.setText((globals.savedData.rainDayI) + "in");
                // The inch list is checked for null as well as for emptiness before it is read.
                if (globals.savedData.rainRateDataI != null && !globals.savedData.rainRateDataI.isEmpty()) {
                    List<dataEntry> graphRainData = globals.savedData.rainRateDataI;
                    for (dataEntry i : graphRainData) {
                        // The inch branch compares against its own fixed value with the same
                        // tolerance.
                        if (Math.abs(i.getyPos() - (-99.99)) < 1e-4) {
                            rainData.add(new Entry(i.getTime(), i.getyPos(), false));
                        } else {
                            rainData.add(new Entry(i.getTime(), i.getyPos(), true));
                            if (i.getyPos() < rainMin)
                                rainMin = i.getyPos();
                            if (i.getyPos() > rainMax)
                                rainMax = i.getyPos();
                        }

                    }
                }
            }

            // Whether the chart appears follows the metric rate list in either unit.
            if (! globals.savedData.rainRateDataM.isEmpty()) {
                    rainRateChart.setVisibility(View.VISIBLE);
                    rainRateChartTitle.setVisibility(View.VISIBLE);
                    //Rain rate graph
                Description blank = new Description();
                blank.setText("");

                LineDataSet rainDataSet = new LineDataSet(rainData, "time");
                rainDataSet.setDrawCircles(false);
                rainDataSet.setDrawValues(false);
                int c = getResources().getColor(R.color.black);
                int d = getResources().getColor(R.color.clear);
                int[] colors = GraphActivity.segmentColors(rainData, c, d);
                rainDataSet.setColors(colors);
                rainDataSet.setHighlightEnabled(false);

                LineData rainLineData = new LineData(rainDataSet);
                rainRateChart.setData(rainLineData);
                rainRateChart.setDescription(blank);

                XAxis xAxis = rainRateChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setValueFormatter(new TempXAxisValueFormatter());
                rainRateChart.getLegend().setEnabled(false);

                YAxis yAxis = rainRateChart.getAxisLeft();
                // A minimum of exactly 0 stays as the bottom, otherwise 0.2 of margin is
                // subtracted, and 0.2 is always added at the top. Rates 0 to 2.5 give an axis from
                // 0 to 2.7, and rates 0.4 to 1.0 give 0.2 to 1.2.
                if (Math.abs(rainMin - (0)) < .00001){
                    yAxis.setAxisMinimum(rainMin);
                }
                else{
                    yAxis.setAxisMinimum(rainMin - 0.2f);
                }
                yAxis.setAxisMaximum(rainMax + 0.2f);
                yAxis.setGranularity(0.1f);
                yAxis.setValueFormatter(new RainRateYAxisValueFormatter());

                rainRateChart.getAxisRight().setEnabled(false);
                rainRateChart.setScaleEnabled(false);
                xAxis.setGridColor(getResources().getColor(R.color.colorPrimaryDark));
                yAxis.setGridColor(getResources().getColor(R.color.colorPrimaryDark));
                rainRateChart.setDrawBorders(true);
                rainRateChart.setBorderColor(getResources().getColor(R.color.colorPrimaryDark));

                rainRateChart.invalidate();
            } else {
                rainRateChart.setVisibility(View.GONE);
                rainRateChartTitle.setVisibility(View.GONE);
            }
        } else {
            rainRateChart.setVisibility(View.GONE);
            rainRateChartTitle.setVisibility(View.GONE);
            rainRateRow.setVisibility(View.GONE);
            totalRainRow.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the row and chart when solarRad is exactly "-9999". Otherwise it shows the value in
     * w/m² and flags negative readings false, so their segments are drawn clear. The axis bottom
     * is pinned at 0 with labels at least 10 apart, and the top is left to the chart's own
     * scaling.
     */
    public void setSolarData(){

        List<Entry> solarData = new ArrayList<>();

        Float solarMin = 0f;

        if (!globals.savedData.solarRad.equals("-9999")) {
            solarRadRow.setVisibility(View.VISIBLE);
            solarRadView.setText((globals.savedData.solarRad) + "w/m²");
            List<dataEntry> graphSolarData = globals.savedData.solarRadData;
            // The chart and title are made visible only when readings exist; with none, the data
            // set below is built empty and the chart keeps its earlier visibility.
            if (!globals.savedData.solarRadData.isEmpty()) {
                solarChart.setVisibility(View.VISIBLE);
                solarChartTitle.setVisibility(View.VISIBLE);
                for (dataEntry i : graphSolarData) {
                    if (i.getyPos() < 0) {
                        solarData.add(new Entry(i.getTime(), i.getyPos(), false));
                    } else {
                        solarData.add(new Entry(i.getTime(), i.getyPos(), true));
                    }
                }
            }

            //Solar graph
            Description blank = new Description();
            blank.setText("");

            LineDataSet solarDataSet = new LineDataSet(solarData, "time");
            solarDataSet.setDrawCircles(false);
            solarDataSet.setDrawValues(false);
            int c = getResources().getColor(R.color.black);
            int d = getResources().getColor(R.color.clear);
            int[] colors = GraphActivity.segmentColors(solarData, c, d);
            // Unlike the other charts here, highlighting is left at the data set's default.
            solarDataSet.setColors(colors);

            LineData solarLineData = new LineData(solarDataSet);
            solarChart.setData(solarLineData);
            solarChart.setDescription(blank);

            XAxis xAxis = solarChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setValueFormatter(new TempXAxisValueFormatter());
            solarChart.getLegend().setEnabled(false);

            YAxis yAxis = solarChart.getAxisLeft();
            yAxis.setValueFormatter(new SolarRadYAxisValueFormatter());
            yAxis.setAxisMinimum(solarMin);
            yAxis.setGranularity(10f);

            solarChart.getAxisRight().setEnabled(false);
            solarChart.setScaleEnabled(false);
            xAxis.setGridColor(getResources().getColor(R.color.colorPrimaryDark));
            yAxis.setGridColor(getResources().getColor(R.color.colorPrimaryDark));
            solarChart.setDrawBorders(true);
            solarChart.setDrawBorders(true);
            solarChart.setBorderColor(getResources().getColor(R.color.colorPrimaryDark));

            solarChart.invalidate();
        } else {
            solarRadRow.setVisibility(View.GONE);
            solarChart.setVisibility(View.GONE);
            solarChartTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the day after currentDate as year, month and day strings without zero padding. For
     * example "2023-12-31" gives "2024", "1", "1", and "2023-04-30" gives "2023", "5", "1".
     * February rolls over after day 28.
     */
    private String[] nextDate() {
        String[] splitTime = currentDate.split("-");
        int year = Integer.parseInt(splitTime[0]);
        int month = Integer.parseInt(splitTime[1]);
        int date = Integer.parseInt(splitTime[2]);

        if (month == 2) {
            if (date == 28) {
                date = 1;
                month++;
            } else {
                date++;
            }
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            if (date == 30) {
                date = 1;
                month++;
            } else {
                date++;
            }
        } else if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10) {
            if (date == 31) {
                date = 1;
                month++;
            } else {
                date++;
            }
        } else if (month == 12) {
            if (date == 31) {
                date = 1;
                month = 1;
                year++;
            } else {
                date++;
            }
        }

        splitTime[0] = Integer.toString(year);
        splitTime[1] = Integer.toString(month);
        splitTime[2] = Integer.toString(date);

        return splitTime;
    }

    /**
     * Returns the day before currentDate in the same unpadded form; doInBackground uses it for the
     * fallback request. From the 1st it steps to the previous month's last day, taken from these
     * month groups with February given 28. So "2023-03-01" gives "2023", "2", "28", and
     * "2023-01-01" gives "2022", "12", "31".
     */
    private String[] previousDate() {
        String[] splitTime = currentDate.split("-");
        int year = Integer.parseInt(splitTime[0]);
        int month = Integer.parseInt(splitTime[1]);
        int date = Integer.parseInt(splitTime[2]);

        if (month == 3) {
            if (date == 1) {
                date = 28;
                month--;
            } else {
                date--;
            }
        } else if (month == 5 || month == 7 || month == 10 || month == 12) {
            if (date == 1) {
                date = 30;
                month--;
            } else {
                date--;
            }
        } else if (month == 2 || month == 4 || month == 6 || month == 8 || month == 9 || month == 11) {
            if (date == 1) {
                date = 31;
                month--;
            } else {
                date--;
            }
        } else if (month == 1 ) {
            if (date == 1) {
                date = 31;
                month = 12;
                year--;
            } else {
                date--;
            }
        }

        splitTime[0] = Integer.toString(year);
        splitTime[1] = Integer.toString(month);
        splitTime[2] = Integer.toString(date);

        return splitTime;
    }

    /**
     * Handles the popup built in onClick; returning true marks an item as handled. The unit
     * settings item opens UnitSettingsActivity, and on return onResume redraws every row with the
     * units then held in globals.
     */
    class pop_act implements PopupMenu.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {

            boolean result;

            switch (menuItem.getItemId()) {
                case R.id.uplive_UnitSettings:
                    result = true;
                    Context context = UploadLiveActivity.this;
                    Class destinationActivity = UnitSettingsActivity.class;
                    Intent intent = new Intent(context, destinationActivity);
                    startActivity(intent);
                    break;
                default:
                    // Any other item id returns false, leaving it unhandled by this listener.
                    result = false;
            }

            return result;
        }
    }
}
