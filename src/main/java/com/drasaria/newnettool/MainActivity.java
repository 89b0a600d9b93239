/*
 * Lists saved device names from DBHandler and refreshes the list on every resume, so devices added
 * or removed on the other screens appear on return. Tapping a name looks up its station id and
 * opens UploadLiveActivity with it as the "id" extra; AddDevice and removeDevice just launch the
 * add and remove screens.
 */
package com.drasaria.newnettool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

public class MainActivity extends Activity {

    DBHandler dbHandler;
    ListView listView;
    List<String> devices;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dbHandler = new DBHandler(this,null,null,1);
        listView = (ListView)findViewById(R.id.myDevicesListView);

        // onResume always follows onCreate, so on first launch the list is loaded twice.
        printDB();

    }
    @Override
    protected void onResume() {
        super.onResume();
        printDB();
    }

    public void AddDevice(View v){
        Class destination = DeviceList.class;
        Intent intent = new Intent(this,destination);
        startActivity(intent);
    }

    public void removeDevice(View v){
        Class destinationActivity = RemoveDeviceList.class;
        Intent intent = new Intent(this,destinationActivity);
        startActivity(intent);
    }

    /**
     * Rebuilds the adapter from a fresh database read each call and reattaches the click listener.
     */
    public void printDB(){
        devices = dbHandler.dbToList();
        ListAdapter myAdapter = new myDevicesAdapter(this, devices);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new onitem_click());
    }

    class onitem_click implements ListView.OnItemClickListener {

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The shown name is the lookup key, so two devices with the same name would resolve to
            // the same station id.
            String deviceName = listView.getItemAtPosition(position).toString();
            String stationID = dbHandler.getStationIdFromDB(deviceName);
            Context mContext = MainActivity.this;
            Class destinationActivity = UploadLiveActivity.class;
            Intent intent = new Intent(mContext,destinationActivity);
            intent.putExtra("id",stationID);
            startActivity(intent);
        }
    }

}
