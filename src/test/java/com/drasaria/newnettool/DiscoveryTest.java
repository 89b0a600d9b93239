/*
 * Checks gateway discovery through UDP_sock, which broadcasts on port 43210 while GatewayStub
 * answers as the gateways. Each test builds its own UDP_sock with the handler below. listed()
 * copies UDP_sock's shared device list into a map sorted by device name, so the assertions compare
 * a fixed order. After every test the socket, the gateways and the scan threads are ended, in that
 * order.
 */
package com.drasaria.newnettool;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drasaria.newnettool.Sock.Livedata;
import com.drasaria.newnettool.Sock.UDP_sock;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    private GatewayStub gateways;
    private UDP_sock udps;

    @Before
    public void startGateways() throws Exception {
        // The standard set holds the two gateways that the first test expects.
        gateways = GatewayStub.standard().start();
    }

    @After
    public void stop() throws Exception {
        udps.endsock();
        gateways.stop();
        Hosts.letScanThreadsEnd();
    }

    // Message 2 follows each version read; what DeviceList does with it.
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                udps.tcpsk.endsock();
                udps.addVersionDevice(UDP_sock.getStrvip(), UDP_sock.getStrvdev(), UDP_sock.getStrvmac(),
                        new Livedata().getVer_device());
            }
        }
    };

    /** The listed gateways, by name, as DeviceList gets them. */
    static Map<String, String> listed() {
        // A TreeMap puts "EasyWeather-…" before "WH2650A-…", which matches the expected string.
        Map<String, String> found = new TreeMap<>();
        // The list is read under UDP_sock.object so that entries are not added in the middle of
        // the copy.
        synchronized (UDP_sock.object) {
            for (Object o : (List<?>) UDP_sock.getVersionDevices()) {
                HashMap<?, ?> m = (HashMap<?, ?>) o;
                found.put((String) m.get("Device"), m.get("IP") + " " + m.get("MAC") + " " + m.get("Ver"));
            }
        }
        return found;
    }

    @Test
    public void probeFindsBothGatewaysAndReadsTheirVersions() {
        udps = new UDP_sock("255.255.255.255", 43210, handler);
        Hosts.waitFor("both gateways", 20, () -> UDP_sock.getVersionDevices().size() == 2);

        Map<String, String> found = listed();
        assertEquals("{EasyWeather-WIFI3C4D=127.0.0.2 24:0A:C4:3C:4D:02 EasyWeather_V1.4.7, "
                + "WH2650A-WIFI1A2B=127.0.0.1 24:0A:C4:1A:2B:01 WH2650A_V1.4.9}", found.toString());
    }

    @Test
    public void gatewaysThatStopAnsweringAreDroppedAndOneStillAnsweringIsKept() throws Exception {
        // The standard gateways are stopped and rebuilt unstarted, so a third device can join
        // before any of them answers.
        gateways.stop();
        gateways = GatewayStub.standard();
        GatewayStub.Device third = new GatewayStub.Device("AMBWeather-WIFI5E6F", "127.0.0.3", "24:0A:C4:5E:6F:03",
                "AMBWeather_V3.0.0", "", "", false);
        gateways.devices.add(third);
        gateways.start();
        udps = new UDP_sock("255.255.255.255", 43210, handler);
        Hosts.waitFor("three gateways", 20, () -> listed().size() == 3);

        // the first two listed stop answering; the last one still answers
        gateways.stop();
        gateways = new GatewayStub();
        gateways.devices.add(third);
        gateways.start();
        // Waiting on a single dropped name is enough only together with the next assertion, which
        // also proves the EasyWeather gateway is gone.
        Hosts.waitFor("the silent ones dropped", 40, () -> !listed().containsKey("WH2650A-WIFI1A2B"));
        assertEquals("[AMBWeather-WIFI5E6F]", listed().keySet().toString());
    }
}
