/*
 * Drives DeviceList, TcpMainActivity and UnitActivity under Robolectric against gateways run by
 * GatewayTestBase, whose inherited helpers scan, open screens and read text. List rows are checked
 * as pipe-joined text, taps by the intent they start, and live readings by the text shown after
 * each read or unit change. Several steps wait with Hosts.waitFor because reads and screen starts
 * arrive later than the call that causes them.
 */
package com.drasaria.newnettool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.drasaria.newnettool.Sock.DataToString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;


/** Finding gateways, a WH gateway's live data, and its display units, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GatewayScreensTest extends GatewayTestBase {

    @Test
    public void deviceListFindsBothGatewaysAndOpensTheirScreens() throws Exception {
        DeviceList list = scan();
        ListView lv = list.findViewById(R.id.listView);
        // The test does not rely on row order: both rows are joined and then searched.
        String rows = row(lv, 0) + "\n" + row(lv, 1);
        // Only WH2650A shows an Upgrade entry, 1.5.0; the EasyWeather row ends with an empty
        // field.
        assertTrue(rows, rows.contains("WH2650A-WIFI1A2B|MAC: 24:0A:C4:1A:2B:01|IP: 127.0.0.1|Firmware: 1.4.9|Upgrade: 1.5.0|"));
        assertTrue(rows, rows.contains("EasyWeather-WIFI3C4D|MAC: 24:0A:C4:3C:4D:02|IP: 127.0.0.2|Firmware: 1.4.7||"));

        Intent wh = tap(list, "WH2650A");
        assertEquals(TcpMainActivity.class.getName(), wh.getComponent().getClassName());
        assertEquals("127.0.0.1 24:0A:C4:1A:2B:01 1.4.9 1.5.0", wh.getStringExtra("IP") + " "
                + wh.getStringExtra("MAC") + " " + wh.getStringExtra("Ver") + " " + wh.getStringExtra("DLVer"));
        // Gateways other than the WH one open UploadMKIIActivity with their name, IP and version.
        Intent other = tap(list, "EasyWeather");
        assertEquals(UploadMKIIActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("EasyWeather-WIFI3C4D 127.0.0.2 1.4.7", other.getStringExtra("Device") + " "
                + other.getStringExtra("IP") + " " + other.getStringExtra("Ver"));

        SavedDevicesTest.click(list, "SmartConfig");
        assertEquals(SmartConfigActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        SavedDevicesTest.click(list, "Add linked device");
        assertEquals(AddLinkedDevice.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        SavedDevicesTest.click(list, "Back");
        deviceList = null;
        assertTrue(list.isFinishing());
    }

    @Test
    public void deviceListOffersOnlyANewerFirmwarePartByPart() throws Exception {
        // Versions are compared part by part as numbers: 1.4.10 beats 1.4.7 even though it sorts
        // lower as text, and 1.3.10 loses to 1.4.9 on the middle part.
        ListView lv = scan("WH2650A_V1.3.10\nEasyWeather_V1.4.10\n").findViewById(R.id.listView);
        String rows = row(lv, 0) + "\n" + row(lv, 1);
        assertTrue(rows, rows.contains("WH2650A-WIFI1A2B|MAC: 24:0A:C4:1A:2B:01|IP: 127.0.0.1|Firmware: 1.4.9||"));
        assertTrue(rows, rows.contains("|Firmware: 1.4.7|Upgrade: 1.4.10|"));
    }

    @Test
    public void tcpMainShowsLiveDataReadsAgainSavesTheGatewayAndOffersTheUpdate() throws Exception {
        TcpMainActivity tcp = openWhGateway();
        assertEquals("WH2650A-WIFI1A2B", text(tcp, R.id.textView6));
        assertEquals("WH2650A_V1.4.9", text(tcp, R.id.ld_ver));
        assertEquals("21.5 °C", text(tcp, R.id.ld_intemp));
        assertEquals("12.3 °C", text(tcp, R.id.ld_outemp));
        assertEquals("1013.2 hpa", text(tcp, R.id.ld_abs));
        assertEquals("3.5 m/s", text(tcp, R.id.ld_ws));
        assertEquals("3.4 mm", text(tcp, R.id.ld_rd));
        assertEquals("2B", text(tcp, R.id.ld_osid1));
        assertEquals(View.VISIBLE, tcp.findViewById(R.id.ld_r22).getVisibility());

        // the gateway's rain changes; the next read, about 16 s later, shows it
        gateways.device("WH2650A").rainDaily = 99;
        Hosts.waitFor("the next read", 25, () -> text(tcp, R.id.ld_rd).equals("9.9 mm"));

        // version 1.5.0 downloaded, 1.4.9 running: the update is offered
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertEquals("Update Firmware", shadowOf(prompt).getTitle().toString());

        SavedDevicesTest.click(tcp, "Add Device");
        assertEquals("WH2650A-WIFI1A2B added", ShadowToast.getTextOfLatestToast());
        // The gateway is saved under its device name with a station id and its IP.
        DBHandler db = new DBHandler(tcp, null, null, 1);
        assertEquals("IWH2650A1", db.getStationIdFromDB("WH2650A-WIFI1A2B"));
        assertEquals("127.0.0.1", db.getIpFromDB("WH2650A-WIFI1A2B"));

        // Items and screens pair by index, so each item must start the screen at the same
        // position.
        int[] items = {R.id.op_Upload, R.id.op_Setting, R.id.op_Unit, R.id.op_Calbration, R.id.op_Update, R.id.op_Rain};
        Class<?>[] screens = {UploadMKIIActivity.class, SettingActivity.class, UnitActivity.class,
                CalibrationActivity.class, VerActivity.class, RainActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i].getName(), menu(tcp, items[i]).getComponent().getClassName());
        }

        // Accepting the prompt starts VerActivity with isautoupdate set to "true"; the wait covers
        // that start arriving later.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.waitFor("the update screen", 5, () -> shadowOf(tcp).peekNextStartedActivity() != null);
        Intent update = shadowOf(tcp).getNextStartedActivity();
        assertEquals(VerActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("true", update.getStringExtra("isautoupdate"));
    }

    @Test
    public void unreachableGatewayShowsTheErrorAndGoesBack() throws Exception {
        deviceList = Robolectric.buildActivity(DeviceList.class).setup();
        Intent intent = new Intent().putExtra("Device", "WH2650A-WIFI9999").putExtra("IP", "127.0.0.3")
                .putExtra("MAC", "24:0A:C4:99:99:99").putExtra("Ver", "1.4.9").putExtra("DLVer", "1.4.9");
        TcpMainActivity tcp = Robolectric.buildActivity(TcpMainActivity.class, intent).setup().get();
        Hosts.waitFor("the error", 10, tcp::isFinishing);
        assertEquals("Connection Error!Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unitChoicesChangeWhatTcpMainShows() throws Exception {
        TcpMainActivity tcp = openWhGateway();
        // tcpMain, the controller kept by the base class, is paused and stopped as if UnitActivity
        // covered it.
        tcpMain.pause().stop();
        UnitActivity unit = Robolectric.buildActivity(UnitActivity.class).setup().get();
        int[] spinners = {R.id.u_temp, R.id.u_pressure, R.id.u_wind, R.id.u_rain, R.id.u_light};
        int[] choices = {1, 1, 3, 1, 2};   // °F, inhg, mph, inch, w/m2
        for (int i = 0; i < spinners.length; i++) {
            ((Spinner) unit.findViewById(spinners[i])).setSelection(choices[i]);
        }
        // Waits for the last choice to take effect before leaving the unit screen.
        Hosts.waitFor("the choices", 5, () -> DataToString.getLightunit() == 2);
        unit.findViewById(R.id.u_back).performClick();
        tcpMain.restart().start().resume();
        // the screen paused and resumed still reads the gateway with one refresh loop
        Hosts.waitFor("one refresh loop", 5, () -> Thread.getAllStackTraces().values().stream().filter(stack ->
                Arrays.stream(stack).anyMatch(f -> f.getClassName().endsWith("TcpMainActivity$re_readdata16s"))).count() == 1);

        // The expected values are the first read converted: 21.5 × 1.8 + 32 = 70.7, 1013.2 hPa ×
        // 0.02953 ≈ 29.92, 3.5 m/s × 2.237 ≈ 7.83, and 3.4 mm ÷ 25.4 ≈ 0.13.
        assertEquals("70.7 °F", text(tcp, R.id.ld_intemp));
        assertEquals("29.92 inhg", text(tcp, R.id.ld_abs));
        assertEquals("7.83 mph", text(tcp, R.id.ld_ws));
        assertEquals("0.13 inch", text(tcp, R.id.ld_rd));
        // The solar value is checked only for its unit suffix.
        assertTrue(text(tcp, R.id.ld_sr), text(tcp, R.id.ld_sr).endsWith("w/m2"));
    }
}
