package com.drasaria.newnettool;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Lists saved devices; tapping one deletes it from the database and refreshes the list.
 */
public class RemoveDeviceList extends Activity {

    //declare DBHandler which manages the database, the list view and the list of saved devices
    DBHandler dbHandler;
    ListView listView;
    List<String> devices;
    TextView remove_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_device_list);

        remove_back=(TextView)findViewById(R.id.remove_device_list_back);
        remove_back.setOnClickListener(new remove_back_act());
        //get the list view
        listView= (ListView) findViewById(R.id.removeDevicesListView);
        //initialize the DBHandler
        dbHandler= new DBHandler(this,null,null,1);
        //fill the list view
        printDB();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate too, so the list is rebuilt on every return to this screen and picks
        // up changes made elsewhere.
        printDB();
    }

    //A printDB() would be to print/fill items into the list view
    public void printDB(){

        //get the list of user saved devices from the database using the Database Handler
        devices = dbHandler.dbToList();
        //initialize the list view adapter with the list of devices saved on the database
        ListAdapter myAdapter = new myDevicesAdapter(this, devices);
        //change the listView with the new adapter
        listView.setAdapter(myAdapter);
        //Set a listener for clicks on the list items
        listView.setOnItemClickListener(new onitem_click());

    }//end of printDB() method

    //Class for handling user clicks on the listView items
    class onitem_click implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            //Get the name of the clicked device first
            String deviceName = listView.getItemAtPosition(i).toString();
            //Remove the name of the device from the database
            dbHandler.deleteSavedDevice(deviceName);
            //Print that the device has been deleted on the Toast messae
            String toastMessage = deviceName+ " removed";
            //print the toast message
            Toast.makeText(RemoveDeviceList.this, toastMessage, Toast.LENGTH_SHORT).show();
            //refresh the list view with the updated database
            printDB();
        }
    }//end my class

    //Class for handling clicks on the back button
    class remove_back_act implements View.OnClickListener{
        @Override
        public void onClick(View v) {

            RemoveDeviceList.this.onBackPressed();
        }

    }
}
