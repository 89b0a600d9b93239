/*
 * Lets the user type a station ID, saves it through DBHandler as a device, then opens
 * MainActivity. The ID becomes both the device name and the station ID, and the IP is a fixed
 * placeholder. addLinkedDB has no listener attached in onCreate and takes a View, the signature of
 * a click handler. onClick hides the soft keyboard when the background layout is tapped, and also
 * goes back when the back label is tapped.
 */
package com.drasaria.newnettool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasaria.newnettool.Data.deviceInfo;

public class AddLinkedDevice extends AppCompatActivity implements View.OnClickListener{

    EditText linkedStationId;
    LinearLayout addLayout;
    TextView linkedBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_linked_device);

        linkedStationId = findViewById(R.id.linkedStation_id);
        addLayout = findViewById(R.id.add_layout);
        addLayout.setOnClickListener(this);
        linkedBack = findViewById(R.id.linked_back);
        linkedBack.setOnClickListener(this);
    }

    public void addLinkedDB(View view){
        // Only exactly empty text is rejected; whitespace-only input is not trimmed and gets
        // saved.
        if(!linkedStationId.getText().toString().equals("")){
            DBHandler dbHandler = new DBHandler(this, null, null, 1);
            // Uppercasing means "ab12" and "AB12" map to the same name, so addDevice updates that
            // row instead of inserting a second one.
            String stationID = linkedStationId.getText().toString().toUpperCase();
            String ip = "0.0.0.0";
            deviceInfo device = new deviceInfo(stationID, stationID, ip);

            dbHandler.addDevice(device);
            Class<MainActivity> goHome = MainActivity.class;
            Intent addDevice = new Intent(AddLinkedDevice.this, goHome);
            startActivity(addDevice);
        }else{
            Toast.makeText(this, "Please enter a Station ID", Toast.LENGTH_SHORT).show();
        }
    }

    public void onClick(View v){

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        switch (v.getId()){
            case R.id.add_layout: {
                // Both branches use addLayout's window token; the back label lives in the same
                // window, so the token serves either view.
                imm.hideSoftInputFromWindow(addLayout.getWindowToken(), 0);
                break;
            }case R.id.linked_back: {
                imm.hideSoftInputFromWindow(addLayout.getWindowToken(), 0);
                onBackPressed();
                break;
            }
            default:
                break;
        }
    }
}
