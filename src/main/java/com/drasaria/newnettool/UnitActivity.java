/*
 * Screen where the user picks display units for temperature, pressure, wind, rain and light, one
 * spinner each. onCreate fills each spinner with a fixed array of unit labels and attaches a
 * listener. It then moves the spinner to the index that DataToString currently holds. When the
 * user selects an entry, the listener passes that position straight to the matching DataToString
 * setter, so the list index itself is the stored unit code. Tapping the back label leaves through
 * onBackPressed.
 */
package com.drasaria.newnettool;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.drasaria.newnettool.Sock.DataToString;

import java.util.ArrayList;
import java.util.List;

public class UnitActivity extends Activity implements View.OnClickListener{
    private TextView u_back;
    private Spinner u_temp;
    private Spinner u_pressure;
    private Spinner u_wind;
    private Spinner u_rain;
    private Spinner u_light;
    private List<String> unitList = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    /**
     * All reads and writes of unit choices go through this one instance. The int it returns and
     * accepts is a spinner position.
     */
    private DataToString dunit = new DataToString();
    String[] arr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit);
        u_back = (TextView)findViewById(R.id.u_back);
        u_back.setOnClickListener(this);
        u_temp = (Spinner) findViewById(R.id.u_temp);
        u_pressure = (Spinner) findViewById(R.id.u_pressure);
        u_wind = (Spinner) findViewById(R.id.u_wind);
        u_rain = (Spinner) findViewById(R.id.u_rain);
        u_light = (Spinner) findViewById(R.id.u_light);

        // Entry order matters because the selected position is stored as the unit code: here 0
        // means °C and 1 means °F. Reordering or inserting labels changes what an already stored
        // code means.
        arr = new String[]{" °C"," °F"};
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        u_temp.setAdapter(adapter);
        // Pressure codes: 0 is hpa, 1 is inhg, 2 is mmhg.
        arr = new String[]{" hpa"," inhg"," mmhg"};
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        u_pressure.setAdapter(adapter);
        // Wind has six codes, from 0 for m/s to 5 for ft/s, in this order.
        arr = new String[]{" m/s"," km/h"," knot"," mph"," bft"," ft/s"};
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        u_wind.setAdapter(adapter);
        arr = new String[]{" mm"," inch"};
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        u_rain.setAdapter(adapter);
        arr = new String[]{" lux"," fc"," w/m2"};
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        u_light.setAdapter(adapter);

        // Listeners are attached before the setSelection calls below. Any selection event those
        // calls trigger therefore writes back the same stored index rather than a default.
        u_temp.setOnItemSelectedListener(new u_temp_act());
        u_pressure.setOnItemSelectedListener(new u_pressure_act());
        u_wind.setOnItemSelectedListener(new u_wind_act());
        u_rain.setOnItemSelectedListener(new u_rain_act());
        u_light.setOnItemSelectedListener(new u_light_act());

        // Restores each spinner to its stored code. That code has to be a valid position for that
        // list, for example 0 or 1 for temperature and 0 to 5 for wind.
        u_temp.setSelection(dunit.getTempunit());
        u_pressure.setSelection(dunit.getPressureunit());
        u_wind.setSelection(dunit.getWindunit());
        u_rain.setSelection(dunit.getRainunit());
        u_light.setSelection(dunit.getLightunit());
    }

    @Override
    public void onClick(View v) {
        // Only the back label is registered with this listener, so any other id falls through and
        // does nothing.
        switch (v.getId()){
            case R.id.u_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Each inner listener forwards the chosen position unchanged. Choosing " °F" passes 1 to
     * setTempunit.
     */
    class u_temp_act implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            dunit.setTempunit(position);
        }
        /**
         * Nothing-selected events are ignored, so the previously stored unit stays in effect.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    }

    class u_pressure_act implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            dunit.setPressureunit(position);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    }

    class u_wind_act implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            dunit.setWindunit(position);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    }

    class u_rain_act implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            dunit.setRainunit(position);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    }

    /**
     * Light positions 0 lux, 1 fc and 2 w/m2 are passed as is to setLightunit.
     */
    class u_light_act implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            dunit.setLightunit(position);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    }
}
