/*
 * Drives the app's settings, calibration, rain, version and upload screens as a user would,
 * through Robolectric activities connected to the GatewayStub gateways that GatewayTestBase
 * starts, and checks each write in the fields or log of the stub's device. Each test first reaches
 * a gateway by a scan and a row tap, or through a gateway screen's menu. It then types into
 * fields, picks spinner entries, clicks buttons and confirms dialogs. Work the app does on its own
 * threads is awaited with Hosts.waitFor, which runs the main looper between checks so that posted
 * results, dialogs and toasts appear. Update tests check the size and CRC32 the gateway received.
 */
package com.drasaria.newnettool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.drasaria.newnettool.Sock.DataToString;
import com.drasaria.newnettool.Sock.Upload;

import gateway.GatewayStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.zip.CRC32;

/** Writing a gateway's settings, calibration, rain totals, maintenance commands, firmware and
 *  upload servers; each write seen in the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GatewaySettingsTest extends GatewayTestBase {

    /**
     * Replaces the whole text of the EditText with the given id, as typing over a field would.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads the current text of an EditText, which is what the screen will parse when Save is
     * clicked.
     */
    static String field(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the positive button of whichever dialog was shown last, so it must run right after
     * the click that opened that dialog.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An always-true condition makes waitFor idle the main looper once and return, so work
        // that the button click posted runs before the test goes on.
        Hosts.waitFor("the dialog's answer", 2, () -> true);
    }

    /**
     * Returns null when no alert dialog has been shown yet; callers wrap it in String.valueOf so
     * that the check just fails and waitFor keeps polling.
     */
    static String latestDialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /**
     * True when any line of the device's log contains the text, so a caller can match a prefix
     * such as "calibration set" as well as a full line.
     */
    boolean logged(GatewayStub.Device d, String line) {
        // The stub's threads add to this log while the test reads it, so the search holds the same
        // lock on the list.
        synchronized (d.log) {
            return d.log.stream().anyMatch(l -> l.contains(line));
        }
    }

    /**
     * CRC32 of the whole array, compared with the checksum the stub worked out over the image it
     * received.
     */
    static long crc(byte[] b) {
        CRC32 crc = new CRC32();
        crc.update(b);
        return crc.getValue();
    }

    @Test
    public void settingShowsTheGatewaySettingsAndSavesThem() throws Exception {
        // The settings screen is started from the Intent that the WH2650A gateway screen's Setting
        // menu item produces.
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class, menu(openWhGateway(), R.id.op_Setting)).setup().get();
        Spinner sensor = set.findViewById(R.id.s_sen), rf = set.findViewById(R.id.s_fre), zone = set.findViewById(R.id.s_tz);
        // The values the gateway reported before any change: sensor entry 0, frequency entry 1 and
        // time zone entry 32.
        assertEquals("0 1 32", sensor.getSelectedItemPosition() + " " + rf.getSelectedItemPosition() + " " + zone.getSelectedItemPosition());
        // Only the shape of the date is checked, since the shown date depends on the gateway's
        // clock.
        assertTrue(text(set, R.id.s_date).matches("\\d{4}-\\d{2}-\\d{2}"));

        sensor.setSelection(1);
        rf.setSelection(2);
        zone.setSelection(40);
        // The date field opens a DatePickerDialog; its month is zero-based, so 0 is January.
        set.findViewById(R.id.s_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 0, 15);
        confirm();
        set.findViewById(R.id.s_time).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(8, 30);
        confirm();
        // Save sends all four values in one write, so the log line below must hold each of them.
        SavedDevicesTest.click(set, "Save");

        // The expected time is 2026-01-15 08:30 taken as UTC, in seconds since the epoch; the log
        // line must carry exactly this number.
        long time = LocalDateTime.of(2026, 1, 15, 8, 30).toEpochSecond(ZoneOffset.UTC);
        GatewayStub.Device wh = gateways.device("WH2650A");
        Hosts.waitFor("the settings write", 5, () -> logged(wh, "settings set: frequency 2, sensor 1, time zone 40, time " + time));
        // Besides the log line, the stub keeps the new frequency, which is spinner entry 2.
        assertEquals(2, wh.frequency);
    }

    @Test
    public void calibrationShowsChecksSavesAndResets() throws Exception {
        TcpMainActivity tcp = openWhGateway();
        CalibrationActivity cal = Robolectric.buildActivity(CalibrationActivity.class, menu(tcp, R.id.op_Calbration)).setup().get();
        // Shown values are the gateway's: solar gain 1.0, and the temperature unit follows
        // DataToString's temperature unit, which is °C after the reset in GatewayTestBase.
        assertEquals("1.0", field(cal, R.id.c_srg));
        assertEquals(" °C", text(cal, R.id.cu_intemp));
        GatewayStub.Device wh = gateways.device("WH2650A");

        type(cal, R.id.c_intemp, "20");
        SavedDevicesTest.click(cal, "Save");
        // An offset of 20 is refused by the screen's range check before anything is sent, and the
        // error dialog's message starts with "Temperature".
        Hosts.waitFor("the range error", 5, () -> String.valueOf(latestDialogMessage()).startsWith("Temperature"));
        // The refused save must not reach the success toast.
        assertNotEquals("Success", ShadowToast.getTextOfLatestToast());

        type(cal, R.id.c_intemp, "1.5");
        // A non-numeric pressure offset shows "Input Error." and, like the range error, sends no
        // calibration write.
        type(cal, R.id.c_abs, "abc");
        SavedDevicesTest.click(cal, "Save");
        Hosts.waitFor("the input error", 5, () -> "Input Error.".equals(latestDialogMessage()));
        assertFalse(logged(wh, "calibration set"));

        type(cal, R.id.c_abs, "2.5");
        type(cal, R.id.c_inhumi, "3");
        type(cal, R.id.c_srg, "1.20");
        SavedDevicesTest.click(cal, "Save");
        // Offsets are sent in tenths and gains in hundredths: 1.5 °C becomes 15, 2.5 hPa becomes
        // 25, and 1.20 becomes 120.
        Hosts.waitFor("the calibration write", 5, () -> wh.gainSolar == 120);
        // The humidity offset 3 is sent as typed. The other gain, 1000, keeps the gateway's value
        // because its field was not changed.
        assertEquals("15 3 25 1000", wh.calInTemp + " " + wh.calInHumi + " " + wh.calAbs + " " + wh.gain1wm2);
        // opened again, the screen shows each gain in its own field
        CalibrationActivity again = Robolectric.buildActivity(CalibrationActivity.class, menu(tcp, R.id.op_Calbration)).setup().get();
        assertEquals("1.2 1.0", field(again, R.id.c_srg) + " " + field(again, R.id.c_uvg));

        // Reset writes the gateway's defaults, which the stub holds as 0 for the offsets, 100 for
        // the solar gain and 1267 for the other gain.
        SavedDevicesTest.click(cal, "Reset");
        Hosts.waitFor("the defaults", 5, () -> wh.gainSolar == 100 && wh.calInTemp == 0);
        assertEquals("0 0 1267", wh.calInHumi + " " + wh.calAbs + " " + wh.gain1wm2);

        // in mmHg: 7.5 mmHg is 10.0 hPa
        DataToString.setPressureunit(2);
        // A new calibration screen is needed so that its fields and units are laid out for mmHg.
        CalibrationActivity mmhg = Robolectric.buildActivity(CalibrationActivity.class, menu(tcp, R.id.op_Calbration)).setup().get();
        type(mmhg, R.id.c_abs, "7.5");
        SavedDevicesTest.click(mmhg, "Save");
        Hosts.waitFor("the mmHg offset", 5, () -> wh.calAbs != 0);
        // 7.5 mmHg is converted to 10.0 hPa and then sent in tenths, giving 100.
        assertEquals(100, wh.calAbs);
    }

    @Test
    public void rainShowsChecksSavesAndResets() throws Exception {
        RainActivity rain = Robolectric.buildActivity(RainActivity.class, menu(openWhGateway(), R.id.op_Rain)).setup().get();
        // Rain totals arrive in tenths of a millimetre and are shown with one decimal, such as 3.4
        // and 432.1.
        assertEquals("3.4", field(rain, R.id.r_rd));
        assertEquals("432.1", field(rain, R.id.r_ry));
        assertEquals(" mm", text(rain, R.id.r_unit1));
        GatewayStub.Device wh = gateways.device("WH2650A");

        // A yearly total of 10000 fails the range check, and the dialog's message starts with
        // "Rain".
        type(rain, R.id.r_ry, "10000");
        SavedDevicesTest.click(rain, "Save");
        Hosts.waitFor("the range error", 5, () -> String.valueOf(latestDialogMessage()).startsWith("Rain"));
        assertNotEquals("Success", ShadowToast.getTextOfLatestToast());
        // An empty daily field gives "Input Error."; neither refused save leaves a "rain set" line
        // in the log.
        type(rain, R.id.r_rd, "");
        SavedDevicesTest.click(rain, "Save");
        Hosts.waitFor("the input error", 5, () -> "Input Error.".equals(latestDialogMessage()));
        assertFalse(logged(wh, "rain set"));

        type(rain, R.id.r_rd, "5.5");
        type(rain, R.id.r_ry, "300");
        SavedDevicesTest.click(rain, "Save");
        // Totals go back in tenths: 300 mm becomes 3000, and 5.5 mm becomes 55.
        Hosts.waitFor("the rain write", 5, () -> wh.rainYearly == 3000);
        // The weekly and monthly totals, whose fields were not touched, keep the values read from
        // the gateway.
        assertEquals("55 56 789", wh.rainDaily + " " + wh.rainWeekly + " " + wh.rainMonthly);

        // Reset writes zero for every total.
        SavedDevicesTest.click(rain, "Reset");
        Hosts.waitFor("the zeros", 5, () -> wh.rainYearly == 0);
        assertEquals("0 0 0", wh.rainDaily + " " + wh.rainWeekly + " " + wh.rainMonthly);
    }

    @Test
    public void rebootResetAndSmartConfigModeEachSendTheirCommand() throws Exception {
        // The same row-tap Intent is used to rebuild the gateway screen for each command, because
        // each command ends with the app back at MainActivity.
        Intent wh = tap(scan(), "WH2650A");
        GatewayStub.Device device = gateways.device("WH2650A");
        // Each pair is the button label on the version screen and the log line the stub writes for
        // that command.
        String[][] commands = {{"Reboot", "0x40: reboot"}, {"Reset", "0x41: reset"}, {"SmartConfig Mode", "0x42: SmartConfig mode"}};
        for (String[] c : commands) {
            tcpMain = Robolectric.buildActivity(TcpMainActivity.class, wh).setup();
            // The gateway screen must have shown live data before its menu can reach the version
            // screen.
            Hosts.waitFor("live data", 20, () -> text(tcpMain.get(), R.id.ld_ver).length() > 0);
            VerActivity ver = Robolectric.buildActivity(VerActivity.class, menu(tcpMain.get(), R.id.op_Update)).setup().get();
            SavedDevicesTest.click(ver, c[0]);
            // Each of these commands asks for confirmation first; nothing is sent until the dialog
            // is accepted.
            confirm();
            // The command counts as done once the screen starts its next activity, which the last
            // assertion checks is MainActivity.
            Hosts.waitFor(c[0], 5, () -> shadowOf(ver).peekNextStartedActivity() != null);
            assertTrue(logged(device, c[1]));
            assertEquals("Success", ShadowToast.getTextOfLatestToast());
            assertEquals(MainActivity.class.getName(), shadowOf(ver).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void firmwareUpdateDownloadsBothImagesAndTheGatewayReceivesOne() throws Exception {
        // The gateway connects back to the phone's Wi-Fi address during an update, so that address
        // is made the local machine.
        phoneAddressIsThisMachine();
        // The two images differ in length and in content (every byte is i*7 or i*11), so the size
        // and the CRC show which one the gateway got.
        byte[] user1 = new byte[3000], user2 = new byte[2900];
        for (int i = 0; i < user1.length; i++) user1[i] = (byte) (i * 7);
        for (int i = 0; i < user2.length; i++) user2[i] = (byte) (i * 11);
        updateScreen();
        // The app asks the DownloadManager for both images; each is completed only after the app
        // has requested it.
        download("/WH2650A/user1.txt", user1);
        download("/WH2650A/user2.txt", user2);

        GatewayStub.Device wh = gateways.device("WH2650A");
        // The stub's update size stays negative until an image has arrived, so reaching 0 or more
        // means the transfer is over.
        Hosts.waitFor("the image", 20, () -> wh.updateSize >= 0);
        // The gateway receives user1, the 3000-byte image, and its CRC must match exactly.
        assertEquals(user1.length, wh.updateSize);
        assertEquals(crc(user1), wh.updateCrc);
        Hosts.waitFor("the success toast", 5, () -> "Success".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The private field of an update screen. */
    static Object member(Activity a, String name) throws Exception {
        // getDeclaredField only looks at the activity's own class, so the field must be declared
        // there and not in a superclass.
        Field f = a.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(a);
    }

    /** No gateway connects to the update port: the two minutes of the screen's timeout pass, and
     *  the port is closed. */
    static void updateTimesOut(Activity a) throws Exception {
        // The port exists only once the screen has opened its ServerSocket and its timeout counter
        // has started.
        Hosts.waitFor("the update port", 10, () -> {
            try {
                // Reflection throws checked exceptions, which a BooleanSupplier cannot declare, so
                // they are rethrown unchecked.
                return member(a, "mServerSocket") != null && (int) member(a, "nTimeout_mk2") > 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Field count = a.getClass().getDeclaredField("nTimeout_mk2");
        count.setAccessible(true);
        // Jumping the counter to 241 stands for the two minutes passing, so the test need not wait
        // them out.
        count.setInt(a, 241);
        ServerSocket port = (ServerSocket) member(a, "mServerSocket");
        // The screen's timeout must close the ServerSocket itself; the test only watches for it.
        Hosts.waitFor("the update port closed", 5, port::isClosed);
    }

    /** The update that TcpMain offers, accepted: VerActivity, waiting for its two images. */
    VerActivity updateScreen() throws Exception {
        TcpMainActivity tcp = openWhGateway();
        // Opening the WH2650A gateway shows an offer to update, and accepting it is what starts
        // the version screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.waitFor("the update screen", 5, () -> shadowOf(tcp).peekNextStartedActivity() != null);
        // The returned screen starts downloading its two images as soon as it is set up; callers
        // complete those downloads.
        return Robolectric.buildActivity(VerActivity.class, shadowOf(tcp).getNextStartedActivity()).setup().get();
    }

    /** The EasyWeather gateway's upload screen, its settings read. */
    UploadMKIIActivity easyWeatherScreen() throws Exception {
        UploadMKIIActivity up = Robolectric.buildActivity(UploadMKIIActivity.class, tap(scan(), "EasyWeather")).setup().get();
        // The version label shows only after the gateway's settings have been read, so it marks
        // the screen as ready.
        Hosts.waitFor("the server settings", 20, () -> text(up, R.id.up_ver).equals("V1.4.7"));
        return up;
    }

    /** The gateway drops the connection during the update: it ends, and the app goes back to its start. */
    static void updateEndsAtTheStart(Activity a) {
        // Twenty seconds allows for the app to notice the dropped connection and go back.
        Hosts.waitFor("the main screen", 20, () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firmwareUpdateOfTheWhGatewayCutOffEnds() throws Exception {
        phoneAddressIsThisMachine();
        // With resetsUpdate set, the stub drops the connection while the image is being sent.
        gateways.device("WH2650A").resetsUpdate = true;
        VerActivity ver = updateScreen();
        download("/WH2650A/user1.txt", new byte[3000]);
        download("/WH2650A/user2.txt", new byte[2900]);
        // The cut-off update must end at MainActivity, not hang on the version screen.
        updateEndsAtTheStart(ver);
    }

    @Test
    public void firmwareUpdateOfTheWhGatewayThatNeverConnectsClosesTheUpdatePort() throws Exception {
        phoneAddressIsThisMachine();
        VerActivity ver = updateScreen();
        gateways.stop();   // gone by the time the update command goes out
        download("/WH2650A/user1.txt", new byte[3000]);
        download("/WH2650A/user2.txt", new byte[2900]);
        // With no gateway left to connect, the only way the port closes is the screen's own
        // timeout.
        updateTimesOut(ver);
    }

    @Test
    public void firmwareUpdateOfTheEasyWeatherGatewayCutOffEnds() throws Exception {
        phoneAddressIsThisMachine();
        gateways.device("EasyWeather").resetsUpdate = true;
        UploadMKIIActivity up = easyWeatherScreen();
        // The EasyWeather update needs no download; the screen offers it as a button and asks for
        // confirmation.
        SavedDevicesTest.click(up, "Update Firmware(V1.1.2)");
        confirm();
        updateEndsAtTheStart(up);
    }

    @Test
    public void firmwareUpdateOfTheEasyWeatherGatewayThatNeverConnectsClosesTheUpdatePort() throws Exception {
        phoneAddressIsThisMachine();
        UploadMKIIActivity up = easyWeatherScreen();
        gateways.stop();   // gone by the time the update command goes out
        SavedDevicesTest.click(up, "Update Firmware(V1.1.2)");
        confirm();
        updateTimesOut(up);
    }

    @Test
    public void uploadServersOfTheEasyWeatherGateway() throws Exception {
        phoneAddressIsThisMachine();
        UploadMKIIActivity up = easyWeatherScreen();
        // The ID field starts empty: this gateway's Wunderground ID has not been set.
        assertEquals("", field(up, R.id.et_id));
        GatewayStub.Device easy = gateways.device("EasyWeather");

        // Adding to Devices without an ID is refused with a prompt to register.
        SavedDevicesTest.click(up, "Add to Devices");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please register this PWS"));
        SavedDevicesTest.click(up, "Register");
        // Register starts RegActivity and passes the gateway's name as the deviceName extra.
        Intent reg = shadowOf(up).getNextStartedActivity();
        assertEquals(RegActivity.class.getName(), reg.getComponent().getClassName());
        assertEquals("EasyWeather-WIFI3C4D", reg.getStringExtra("deviceName"));

        Spinner server = up.findViewById(R.id.spinner);
        // The spinner's listener runs on the main looper, so the always-true wait lets it swap the
        // fields before anything is typed.
        server.setSelection(1);   // Weathercloud
        Hosts.waitFor("Weathercloud", 2, () -> true);
        type(up, R.id.et_id, "WC3C4D");
        type(up, R.id.et_password, "wckey");
        SavedDevicesTest.click(up, "Save");
        // Saving with Weathercloud chosen writes its ID and key to the gateway.
        Hosts.waitFor("the Weathercloud write", 5, () -> easy.wcId.equals("WC3C4D"));
        assertEquals("wckey", easy.wcKey);

        server.setSelection(0);   // Wunderground
        Hosts.waitFor("Wunderground", 2, () -> true);
        type(up, R.id.et_id, "IEASY3C4D");
        type(up, R.id.et_password, "wupass");
        SavedDevicesTest.click(up, "Save");
        // Add to Devices reads the screen's record of the write, set after the send.
        Hosts.waitFor("the Wunderground write", 5, () -> easy.wuId.equals("IEASY3C4D") && Upload.getLu_id1().equals("IEASY3C4D"));
        assertEquals("wupass", easy.wuPassword);

        SavedDevicesTest.click(up, "Add to Devices");
        assertEquals("EasyWeather-WIFI3C4D added", ShadowToast.getTextOfLatestToast());
        // The device is stored under the gateway's name with the Wunderground ID, and Live Data
        // passes that same ID.
        assertEquals("IEASY3C4D", new DBHandler(up, null, null, 1).getStationIdFromDB("EasyWeather-WIFI3C4D"));
        SavedDevicesTest.click(up, "Live Data");
        assertEquals("IEASY3C4D", shadowOf(up).getNextStartedActivity().getStringExtra("id"));

        up.findViewById(R.id.up_muen).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup menu's item listener is called directly with the Wunderground data item, which
        // opens a browser view.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.up_WuData));
        Intent web = shadowOf(up).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The link ends with the dashboard address of the station ID that was saved.
        assertTrue(web.getDataString(), web.getDataString().endsWith("dashboard?ID=IEASY3C4D"));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.up_UnitSettings));
        assertEquals(UnitSettingsActivity.class.getName(), shadowOf(up).getNextStartedActivity().getComponent().getClassName());

        SavedDevicesTest.click(up, "Update Firmware(V1.1.2)");
        confirm();
        // This update sends the app's raw resource image, so the expected size and CRC come from
        // that resource.
        Hosts.waitFor("the image", 20, () -> easy.updateSize >= 0);
        byte[] image;
        try (InputStream in = up.getResources().openRawResource(R.raw.user1_29_112)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            image = out.toByteArray();
        }
        assertEquals(image.length, easy.updateSize);
        assertEquals(crc(image), easy.updateCrc);
    }

    @Test
    public void ambientGatewaySavesItsUploadInterval() throws Exception {
        // This test needs a gateway set with an AMBWeather device, so the set that @Before started
        // is stopped and replaced.
        gateways.stop();
        gateways = GatewayStub.standard();
        // Name, address, MAC and version; the name is what the row tap matches, and the upload
        // screen shows the version as V3.0.0.
        gateways.devices.add(new GatewayStub.Device("AMBWeather-WIFI5E6F", "127.0.0.3", "24:0A:C4:5E:6F:03",
                "AMBWeather_V3.0.0", "", "", false));
        gateways.start();
        UploadMKIIActivity up = Robolectric.buildActivity(UploadMKIIActivity.class, tap(scan(), "AMBWeather")).setup().get();
        Hosts.waitFor("the server settings", 20, () -> text(up, R.id.up_ver).equals("V3.0.0"));
        ((Spinner) up.findViewById(R.id.amb_spinner)).setSelection(2);
        SavedDevicesTest.click(up, "Save");
        GatewayStub.Device amb = gateways.device("AMBWeather");
        // Spinner entry 2 is stored by the stub as interval 3.
        Hosts.waitFor("the interval write", 5, () -> amb.ambInterval == 3);
    }

    @Test
    public void uploadScreenOfTheWhGatewayShowsTheIdReadBefore() throws Exception {
        UploadMKIIActivity up = Robolectric.buildActivity(UploadMKIIActivity.class, menu(openWhGateway(), R.id.op_Upload)).setup().get();
        // The WH2650A upload screen fills its fields from what the gateway screen read earlier,
        // instead of reading them again.
        assertEquals("IWH2650A1", field(up, R.id.et_id));
        assertEquals("whpass", field(up, R.id.et_password));
        // Only one upload service is offered for this gateway.
        assertEquals(1, ((Spinner) up.findViewById(R.id.spinner)).getCount());
    }
}
