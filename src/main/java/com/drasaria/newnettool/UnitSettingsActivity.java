/*
 * Screen that only inflates the activity_unit_settings layout. It adds no listeners or logic of
 * its own.
 */
package com.drasaria.newnettool;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class UnitSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_settings);
    }
}
