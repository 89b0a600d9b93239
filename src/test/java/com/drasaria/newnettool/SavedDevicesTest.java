/*
 * Drives the saved-devices screens under Robolectric the way a user would. It finds buttons by
 * their shown text, clicks them and reads list rows, then checks the started activity, the toast
 * shown and what DBHandler holds. Each test builds its activities fresh with setup(). It opens
 * DBHandler again through db(), either to seed rows before a screen starts or to read back what a
 * screen wrote. The helpers viewWithText, click and listed are static, so SmartConfigTest reuses
 * click.
 */
package com.drasaria.newnettool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasaria.newnettool.Data.deviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SavedDevicesTest {

    /** The view in the activity's tree that shows this text, as a user finds a button. */
    static View viewWithText(View root, String text) {
        // Depth-first, parent before children: the first match in tree order wins, so if two views
        // show the same text the earlier one is returned. contentEquals compares the CharSequence
        // without converting it to a String.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Reached for a leaf that does not match, or for a group where none of its descendants
        // match.
        return null;
    }

    static void click(Activity activity, String text) {
        View v = viewWithText(activity.getWindow().getDecorView(), text);
        // Fails with a message naming the text, rather than with a NullPointerException on
        // performClick.
        assertNotNull("no view shows " + text, v);
        v.performClick();
    }

    static String[] listed(ListView list) {
        String[] names = new String[list.getAdapter().getCount()];
        // getItemAtPosition reads from the adapter, and the cast assumes each item is a String; an
        // adapter holding other items fails here with ClassCastException.
        for (int i = 0; i < names.length; i++) names[i] = (String) list.getItemAtPosition(i);
        return names;
    }

    private static DBHandler db() {
        // Makes a new handler per call on the Robolectric application context. The tests read back
        // what the activities wrote, so it has to reach the same store they use.
        return new DBHandler(RuntimeEnvironment.getApplication(), null, null, 1);
    }

    @Test
    public void mainScreenListsSavedDevicesAndOpensLiveDataAndTheTwoScreens() {
        db().addDevice(new deviceInfo("WH2650A-WIFI1A2B", "KXX123", "127.0.0.1"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.myDevicesListView);
        assertEquals(Arrays.asList("WH2650A-WIFI1A2B"), Arrays.asList(listed(list)));

        // performItemClick needs a row view, and getView with a null convertView builds one for
        // position 0, the only saved device.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadLiveActivity.class.getName(), live.getComponent().getClassName());
        // The row shows the device name, but the click passes the station id, the second
        // deviceInfo argument, as the "id" extra.
        assertEquals("KXX123", live.getStringExtra("id"));

        click(main, "Add Device");
        // getNextStartedActivity consumes the intent, so each button is checked against its own
        // started activity.
        assertEquals(DeviceList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, "Remove Device");
        assertEquals(RemoveDeviceList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addLinkedDeviceSavesTheUpperCasedIdAndReturnsToTheList() {
        AddLinkedDevice add = Robolectric.buildActivity(AddLinkedDevice.class).setup().get();
        ((EditText) add.findViewById(R.id.linkedStation_id)).setText("kxx123");
        click(add, "Add");

        Intent home = shadowOf(add).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The id was typed in lower case and is stored upper-cased, so a lookup by "KXX123" finds
        // it; the IP of a device added this way is 0.0.0.0.
        assertEquals("KXX123", db().getStationIdFromDB("KXX123"));
        assertEquals("0.0.0.0", db().getIpFromDB("KXX123"));
        // Starting MainActivity from the returned intent checks that the list reloads from the
        // database and includes the new row.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals(Arrays.asList("KXX123"), Arrays.asList(listed(main.findViewById(R.id.myDevicesListView))));
    }

    @Test
    public void addingTheSameIdAgainInAnyCaseKeepsOneRow() {
        // The two adds differ only in case, so the second must neither add a row nor keep the
        // lower-case form.
        for (String id : new String[]{"kxx123", "KXX123"}) {
            AddLinkedDevice add = Robolectric.buildActivity(AddLinkedDevice.class).setup().get();
            ((EditText) add.findViewById(R.id.linkedStation_id)).setText(id);
            click(add, "Add");
        }
        assertEquals(Arrays.asList("KXX123"), db().dbToList());
    }

    @Test
    public void addLinkedDeviceWithAnEmptyFieldSavesNothing() {
        AddLinkedDevice add = Robolectric.buildActivity(AddLinkedDevice.class).setup().get();
        click(add, "Add");
        assertEquals("Please enter a Station ID", ShadowToast.getTextOfLatestToast());
        assertTrue(db().dbToList().isEmpty());
        // No intent was started, so the screen stays open for another try.
        assertEquals(null, shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void removeDeviceDeletesTheTappedDevice() {
        db().addDevice(new deviceInfo("KXX123", "KXX123", "0.0.0.0"));
        db().addDevice(new deviceInfo("KYY456", "KYY456", "0.0.0.0"));
        RemoveDeviceList remove = Robolectric.buildActivity(RemoveDeviceList.class).setup().get();
        ListView list = remove.findViewById(R.id.removeDevicesListView);

        // The toast and the one row left show that position 0 was KXX123. The same ListView is
        // read again afterwards, so its adapter must refresh in place.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("KXX123 removed", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("KYY456"), Arrays.asList(listed(list)));
        assertFalse(db().verification("KXX123"));
    }
}
