package com.drasaria.newnettool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.drasaria.newnettool.Sock.DataToString;
import com.drasaria.newnettool.Sock.TCP_sock;
import com.drasaria.newnettool.Sock.UDP_sock;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/** The gateway stand-in running, and the way a user reaches a gateway: DeviceList, then a tap. */
public abstract class GatewayTestBase {

    static final String VERSIONS = "WH2650A_V1.5.0\nEasyWeather_V1.4.7\n";

    GatewayStub gateways;
    ActivityController<DeviceList> deviceList;
    ActivityController<TcpMainActivity> tcpMain;

    @Before
    public void startGateways() throws Exception {
        gateways = GatewayStub.standard().start();
    }

    @After
    public void leave() throws Exception {
        if (tcpMain != null) tcpMain.get().onBackPressed();
        if (deviceList != null) {
            deviceList.get().onBackPressed();
            // A screen that went back to the main screen (BackRoot) leaves the scan and the list's
            // refresh loop running; that loop would lay the list out in later tests.
            java.lang.reflect.Field udps = DeviceList.class.getDeclaredField("udps");
            udps.setAccessible(true);
            ((UDP_sock) udps.get(deviceList.get())).endsock();
            java.lang.reflect.Field isoutup = DeviceList.class.getDeclaredField("isoutup");
            isoutup.setAccessible(true);
            isoutup.setBoolean(deviceList.get(), true);
        }
        gateways.stop();
        // A reader still waiting for a connect that failed would take the next test's connect.
        synchronized (TCP_sock.obupload) {
            TCP_sock.obupload.notifyAll();
        }
        Hosts.letScanThreadsEnd();
        // What a version answer does: a read left unanswered (or the one woken above) would time
        // out 5 s later and post message 2 into the next test, where a DeviceList's handler
        // revives its scan on the new list.
        TCP_sock.isver_mk2 = true;
        UDP_sock.setNowstop(false);   // what going back from a gateway's screen does
        DataToString.setTempunit(0);
        DataToString.setPressureunit(0);
        DataToString.setWindunit(0);
        DataToString.setRainunit(0);
        DataToString.setLightunit(0);
    }

    /** The id of the download whose address ends so, or -1 while there is none. */
    static long findDownload(String suffix) {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        for (long id = 0; id < 100; id++) {
            DownloadManager.Request r = shadowOf(manager).getRequest(id);
            if (r != null && shadowOf(r).getUri().toString().endsWith(suffix)) return id;
        }
        return -1;
    }

    /** Waits for the app to ask for the download, then completes it as the system would. */
    static void download(String suffix, byte[] content) throws Exception {
        Hosts.waitFor("download of " + suffix, 10, () -> findDownload(suffix) >= 0);
        Hosts.completeDownload(findDownload(suffix), content);
    }

    /** DeviceList, the version list downloaded, the gateways listed. */
    DeviceList scan() throws Exception {
        return scan(VERSIONS);
    }

    DeviceList scan(String versions) throws Exception {
        deviceList = Robolectric.buildActivity(DeviceList.class).setup();
        download("Ver.txt", versions.getBytes(StandardCharsets.UTF_8));
        ListView lv = deviceList.get().findViewById(R.id.listView);
        Hosts.waitFor("the gateways", 20, () -> lv.getAdapter().getCount() == gateways.devices.size());
        return deviceList.get();
    }

    static String row(ListView lv, int position) {
        View v = lv.getAdapter().getView(position, null, lv);
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.tv_ssid, R.id.tv_mac, R.id.tv_ip, R.id.tv_nowver, R.id.tv_upver}) {
            sb.append(((TextView) v.findViewById(id)).getText()).append('|');
        }
        return sb.toString();
    }

    /** Taps the row of the gateway whose name holds the text and returns the screen it opens. */
    Intent tap(DeviceList list, String name) {
        ListView lv = list.findViewById(R.id.listView);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (row(lv, i).contains(name)) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
                return shadowOf(list).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row for " + name);
    }

    TcpMainActivity openWhGateway() throws Exception {
        tcpMain = Robolectric.buildActivity(TcpMainActivity.class, tap(scan(), "WH2650A")).setup();
        TextView ver = tcpMain.get().findViewById(R.id.ld_ver);
        Hosts.waitFor("live data", 20, () -> ver.getText().length() > 0);
        return tcpMain.get();
    }

    /** Opens an item of the gateway screen's menu, as a user does, and returns what it starts. */
    static Intent menu(TcpMainActivity tcp, int item) {
        tcp.findViewById(R.id.textView5).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        return shadowOf(tcp).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }


    /** The phone's Wi-Fi address, which the gateway connects back to for a firmware update. */
    static void phoneAddressIsThisMachine() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }
}
