/*
 * Checks the station screens against a WundergroundStub on port 8088. It covers
 * UploadLiveActivity's current conditions and four charts, GraphActivity's single series with its
 * formatters and marker, and how UnitSettingsActivity changes the shown units. Each test stores a
 * day of readings in the stub, then opens the live screen with open(). open() waits until
 * globals.savedData is set and the time line is filled. The test then compares view texts with the
 * stub's readings formatted the same way. globals.savedData is static, so it is cleared before
 * each test and before each further open; otherwise open would return at once on the previous
 * station's data.
 */
package com.drasaria.newnettool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.drasaria.newnettool.Data.globals;
import com.drasaria.newnettool.util.TempXAxisValueFormatter;
import com.drasaria.newnettool.util.TempYAxisValueFormatter;
import com.drasaria.newnettool.util.YourMarkerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Locale;
import java.util.Map;

import wunderground.WundergroundStub;

/** Live conditions, charts and unit settings of a station, from the Wunderground stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StationDataTest {

    /**
     * A new instance is started for each test and stopped after it, so readings from one test
     * never reach the next.
     */
    WundergroundStub wunderground;

    @Before
    public void start() throws Exception {
        wunderground = new WundergroundStub().start(8088);
        // Metric baseline; tests that need other units change it after this.
        units("Celcius", "kph", "hPa", "mm");
        globals.savedData = null;
    }

    @After
    public void stop() {
        wunderground.stop();
    }

    static SharedPreferences prefs() {
        // Returns the framework's default preferences, the same file UnitSettingsActivity's
        // preference screen writes, so units() and the settings screen change the same values.
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void units(String temp, String speed, String pressure, String rain) {
        // commit is synchronous, so nothing is left pending when the activity under test starts.
        prefs().edit().putString("TempUnit", temp).putString("SpeedUnit", speed)
                .putString("PressureUnit", pressure).putString("RainUnit", rain).commit();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static UploadLiveActivity open(String station) {
        UploadLiveActivity live = Robolectric.buildActivity(UploadLiveActivity.class,
                new Intent().putExtra("id", station)).setup().get();
        // The data arrives asynchronously, so this polls (limit 15) until it is stored and the
        // time line has been filled from it.
        Hosts.waitFor("the station's data", 15, () -> globals.savedData != null
                && text(live, R.id.ua_id).length() > 0);
        return live;
    }

    static String f1(double v) {
        // Keeps at most one decimal and drops a trailing zero, rounding HALF_EVEN in the default
        // locale: 21.0 gives "21" and 21.25 gives "21.2".
        return new java.text.DecimalFormat("#.#").format(v);
    }

    /** A reading as the stand-in serves it, to one decimal: what the app converts. */
    static double served(double v) {
        // Rounds the way the stub serves a reading, e.g. 21.37 becomes 21.4, so the tests convert
        // from the same value the app gets. Locale.US keeps the dot that parseDouble expects.
        return Double.parseDouble(String.format(Locale.US, "%.1f", v));
    }

    @Test
    public void liveConditionsOfTodayWithChartsRowsAndMenu() {
        LocalDateTime now = LocalDateTime.now();
        // Stores readings for today up to the current time; the last entry is the one shown as
        // current.
        wunderground.storeDay("KTEST1", now.toLocalDate(), now.toLocalTime());
        Map.Entry<LocalDateTime, WundergroundStub.Reading> last = wunderground.readings.get("KTEST1").lastEntry();
        WundergroundStub.Reading r = last.getValue();

        UploadLiveActivity live = open("KTEST1");
        assertEquals("KTEST1: Current Conditions", text(live, R.id.ua_title));
        // The time line is the hour and minute of the last reading, five spaces, then
        // month/day/year.
        assertEquals(String.format("%02d:%02d     %02d/%02d/%d", last.getKey().getHour(), last.getKey().getMinute(),
                now.getMonthValue(), now.getDayOfMonth(), now.getYear()), text(live, R.id.ua_id));
        assertEquals(String.format(Locale.US, "%.1f°C", r.tempC), text(live, R.id.tempValue));
        assertEquals(r.humidity + "%", text(live, R.id.humidityValue));
        assertEquals(String.format(Locale.US, "%.1fhPa", r.pressureHpa), text(live, R.id.pressureValue));
        // Wind and gust share one view, separated by a slash.
        assertEquals(String.format(Locale.US, "%.1f/%.1fkph", r.windKmh, r.gustKmh), text(live, R.id.windSpeedValue));
        assertEquals(String.format(Locale.US, "%.1fmm", r.dailyRainMm), text(live, R.id.totalRainValue));
        assertEquals(View.VISIBLE, live.findViewById(R.id.scrollFrame).getVisibility());

        int readings = wunderground.readings.get("KTEST1").size();
        for (int chart : new int[]{R.id.liveTempGraph, R.id.liveHumGraph, R.id.liveWindGraph, R.id.liveSolarGraph}) {
            LineChart c = live.findViewById(chart);
            // Each of the four live charts holds one point per stored reading in its first data
            // set.
            assertEquals(readings, c.getData().getDataSets().get(0).getEntries().size());
        }

        live.findViewById(R.id.windSpeedRow).performClick();
        Intent graph = shadowOf(live).getNextStartedActivity();
        assertEquals(GraphActivity.class.getName(), graph.getComponent().getClassName());
        // A row tap opens GraphActivity with the series name as the "type" extra.
        assertEquals("Wind Speed", graph.getStringExtra("type"));

        live.findViewById(R.id.ua_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's UI is not clicked; its listener is called directly with the unit-settings
        // item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.uplive_UnitSettings));
        assertEquals(UnitSettingsActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStationWithoutSolarSensorShowsItsReadings() {
        LocalDateTime now = LocalDateTime.now();
        wunderground.storeDay("KNOSOLAR", now.toLocalDate(), now.toLocalTime());
        // Added after storeDay but before open, so the request the screen makes is served without
        // solar data.
        wunderground.withoutSolar.add("KNOSOLAR");
        WundergroundStub.Reading r = wunderground.readings.get("KNOSOLAR").lastEntry().getValue();
        UploadLiveActivity live = open("KNOSOLAR");
        assertEquals(String.format(Locale.US, "%.1f°C", r.tempC), text(live, R.id.tempValue));
        assertEquals(View.VISIBLE, live.findViewById(R.id.scrollFrame).getVisibility());
    }

    @Test
    public void aStationWithoutReadingsTodayShowsThePreviousDayOrOffline() {
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // Readings end yesterday at 23:50 and there are none for today, so the screen shows that
        // last reading's time with yesterday's date.
        wunderground.storeDay("KYESTERDAY", yesterday, LocalTime.of(23, 50));
        UploadLiveActivity live = open("KYESTERDAY");
        assertEquals(String.format("23:50     %02d/%02d/%d", yesterday.getMonthValue(), yesterday.getDayOfMonth(),
                yesterday.getYear()), text(live, R.id.ua_id));

        globals.savedData = null;
        // No readings are stored for this id.
        UploadLiveActivity offline = open("KNOWHERE");
        assertEquals("Error: Station Offline", text(offline, R.id.ua_id));

        // the service cannot be reached: the screen stops waiting and says so
        wunderground.stop();
        globals.savedData = null;
        UploadLiveActivity unreachable = Robolectric.buildActivity(UploadLiveActivity.class,
                new Intent().putExtra("id", "KYESTERDAY")).setup().get();
        Hosts.waitFor("the failure", 15, () -> text(unreachable, R.id.ua_id).startsWith("Error"));
        assertEquals(View.INVISIBLE, unreachable.findViewById(R.id.ua_progress).getVisibility());
    }

    @Test
    public void graphShowsTheChosenSeriesInTheChosenUnitWithFormattersAndMarker() {
        LocalDateTime now = LocalDateTime.now();
        wunderground.storeDay("KTEST1", now.toLocalDate(), now.toLocalTime());
        // Set before open, so both screens read Fahrenheit from the start.
        units("Fahrenheit", "kph", "hPa", "mm");
        open("KTEST1");

        GraphActivity graph = Robolectric.buildActivity(GraphActivity.class,
                new Intent().putExtra("type", "Temperature")).setup().get();
        assertEquals("Temperature", text(graph, R.id.graphTitle));
        // timeView holds the station id, not a time.
        assertEquals("KTEST1", text(graph, R.id.timeView));
        LineChart chart = graph.findViewById(R.id.uploadGraph);
        // every reading is valid, so every segment of the line shows
        int black = graph.getResources().getColor(R.color.black);
        for (int color : ((LineDataSet) chart.getData().getDataSets().get(0)).getColors()) {
            assertEquals(black, color);
        }
        WundergroundStub.Reading first = wunderground.readings.get("KTEST1").firstEntry().getValue();
        // The first point is converted as C*9/5+32, e.g. 20.0 °C gives 68.0 °F. The 0.1 tolerance
        // covers the one-decimal rounding of the served value.
        assertEquals(first.tempC * 9 / 5 + 32, chart.getData().getDataSets().get(0).getEntries().get(0).getY(), 0.1);
        assertTrue(chart.getAxisLeft().getValueFormatter() instanceof TempYAxisValueFormatter);
        // The x formatter is called directly and reads 1350 as hhmm, giving 13:30.
        assertEquals("13:30", new TempXAxisValueFormatter().getFormattedValue(1350f, chart.getXAxis()));

        // Highlighting x = 0 in set 0 picks the nearest entry, which the next check expects to be
        // the first reading.
        chart.highlightValue(0f, 0);
        YourMarkerView marker = (YourMarkerView) chart.getMarker();
        assertEquals(String.format("%.1f", first.tempC * 9 / 5 + 32), ((TextView) marker.findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void unitSettingsChangeWhatLiveConditionsShowAtOnce() {
        LocalDateTime now = LocalDateTime.now();
        wunderground.storeDay("KTEST1", now.toLocalDate(), now.toLocalTime());
        WundergroundStub.Reading r = wunderground.readings.get("KTEST1").lastEntry().getValue();
        UploadLiveActivity live = open("KTEST1");

        UnitSettingsActivity settings = Robolectric.buildActivity(UnitSettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.unit_settings_fragment);
        String[][] choices = {{"TempUnit", "Fahrenheit"}, {"SpeedUnit", "mph"}, {"PressureUnit", "inHg"}, {"RainUnit", "in"}};
        for (String[] c : choices) {
            ListPreference p = (ListPreference) fragment.findPreference(c[0]);
            // setValue stores the choice in the default preferences. The live screen stays open,
            // so it has to pick up the change without being rebuilt.
            p.setValue(c[1]);
        }
        // Expected values follow the app's path: the served value, converted, then one decimal.
        // E.g. 20.04 °C is served as 20.0 and gives "68°F"; 10 km/h / 1.609 gives "6.2" mph.
        assertEquals(f1(served(r.tempC) * 9 / 5 + 32) + "°F", text(live, R.id.tempValue));
        assertEquals(f1(served(r.windKmh) / 1.609) + "/" + f1(served(r.gustKmh) / 1.609) + "mph", text(live, R.id.windSpeedValue));
        // Pressure and rain are checked only for their unit suffix.
        assertTrue(text(live, R.id.pressureValue).endsWith("inHg"));
        assertTrue(text(live, R.id.totalRainValue).endsWith("in"));
    }
}
