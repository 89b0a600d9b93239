/*
 * Runs the SmartConfig flow against GatewayStub devices, with the Wi-Fi connection faked through
 * Robolectric's WifiManager shadow. The gateways and deviceList fields come from GatewayTestBase.
 * The test checks the router name, the three-image guide and the show-password toggle. It then
 * provisions twice: once with a gateway that answers, and once with none, where the main looper is
 * advanced 45 s to reach the timeout. Gateways are stopped and restarted between the runs, so the
 * order of the steps matters.
 */
package com.drasaria.newnettool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import gateway.GatewayStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmartConfigTest extends GatewayTestBase {

    /**
     * Each provisioning run starts a fresh activity from the same intent, types the password and
     * presses Confirm. A visible progress bar shows that provisioning began.
     */
    SmartConfigActivity start(Intent intent, String password) {
        SmartConfigActivity sc = Robolectric.buildActivity(SmartConfigActivity.class, intent).setup().get();
        ((EditText) sc.findViewById(R.id.et_password)).setText(password);
        SavedDevicesTest.click(sc, "Confirm");
        assertEquals(View.VISIBLE, sc.findViewById(R.id.progressBar).getVisibility());
        return sc;
    }

    @Test
    public void smartConfigPutsTheGatewayOnTheWifiOrTimesOut() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // WifiInfo reports an SSID in quotes; the screen shows it without them, as HomeNet.
        shadowOf(info).setSSID("\"HomeNet\"");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        // Set before any activity is built, because the router name is already shown right after
        // setup.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        deviceList = Robolectric.buildActivity(DeviceList.class).setup();
        SavedDevicesTest.click(deviceList.get(), "SmartConfig");
        Intent intent = shadowOf(deviceList.get()).getNextStartedActivity();
        SmartConfigActivity sc = Robolectric.buildActivity(SmartConfigActivity.class, intent).setup().get();
        assertEquals("HomeNet", text(sc, R.id.tv_router));

        // the guide: gui1, gui2, gui3, then hidden
        View guide = sc.findViewById(R.id.imageView2);
        // The guide starts on gui1 and each tap shows the next image; a third tap hides the
        // smartv1 container.
        for (int drawable : new int[]{R.drawable.gui2, R.drawable.gui3}) {
            guide.performClick();
            assertEquals(drawable, shadowOf(((android.widget.ImageView) guide).getDrawable()).getCreatedFromResId());
        }
        guide.performClick();
        assertEquals(View.GONE, sc.findViewById(R.id.smartv1).getVisibility());

        EditText password = sc.findViewById(R.id.et_password);
        SavedDevicesTest.click(sc, "Show password");
        assertTrue(!(password.getTransformationMethod() instanceof PasswordTransformationMethod));
        SavedDevicesTest.click(sc, "Show password");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // a gateway answers
        SmartConfigActivity first = start(intent, "secret123");
        // The answer comes in asynchronously, so the test polls (limit 30) until the activity is
        // finishing.
        Hosts.waitFor("the gateway's answer", 30, first::isFinishing);
        assertEquals("240ac41a2b01 is connected to the wifi", ShadowToast.getTextOfLatestToast());
        GatewayStub.Device wh = gateways.device("WH2650A");
        // The log is shared with the stub's threads, so it is read under its own lock.
        synchronized (wh.log) {
            assertTrue(wh.log.contains("SmartConfig: SSID \"HomeNet\", password \"secret123\""));
        }

        // none answers: after 45 s the screen says so and opens again
        gateways.stop();
        SmartConfigActivity second = start(intent, "other-password");
        // With no gateway answering, only advancing the main looper by 45 s fires the timeout. The
        // screen then finishes and starts itself again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals("Connected time out.", ShadowToast.getTextOfLatestToast());
        assertTrue(second.isFinishing());
        assertEquals(SmartConfigActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        // the timeout also ends the provisioning, so a gateway that comes up later is not told
        gateways = GatewayStub.standard().start();
        Hosts.waitFor("the provisioning to end", 5, () -> second.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Connected time out.", ShadowToast.getTextOfLatestToast());
    }
}
