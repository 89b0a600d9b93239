/*
 * List adapter that shows device names, one string per row, using the item_mydevices_list layout.
 * The row's name text view is set to size 18.
 */
package com.drasaria.newnettool;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class myDevicesAdapter extends ArrayAdapter<String> {
    myDevicesAdapter(Context context, List<String> devices){
        super(context, R.layout.item_mydevices_list, devices);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Inflates a fresh row for each position. attachToRoot is false because the list view adds
        // the returned row to parent itself.
        View customInflate = LayoutInflater.from(getContext()).inflate(R.layout.item_mydevices_list, parent, false);
        String deviceName = getItem(position);
        TextView listDeviceName = (TextView) customInflate.findViewById(R.id.myDeviceListName);
        listDeviceName.setText(deviceName);
        // The one-argument setTextSize uses sp units, so 18 scales with the user's font-size
        // setting.
        listDeviceName.setTextSize(18);
        return customInflate;
    }
}
