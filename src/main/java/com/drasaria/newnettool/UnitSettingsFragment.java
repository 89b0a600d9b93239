package com.drasaria.newnettool;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The four unit choices of UploadLiveActivity, kept in the default shared preferences.
 */
public class UnitSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_units);
    }
}
