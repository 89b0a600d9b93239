/*
 * Checks signing a gateway's station up with Wunderground through RegActivity, against a
 * WundergroundStub that is started partway through the test and stopped after it. The test fills
 * the form, sends it and reads the outcome in toasts and result fields, with Hosts.waitFor running
 * the main looper while requests are in flight. It then brings the paused upload screen back, so
 * that the new station ID reaches the gateway and the saved device.
 */
package com.drasaria.newnettool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import wunderground.WundergroundStub;

/** Signing a gateway's station up with Wunderground from its upload screen. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends GatewayTestBase {

    WundergroundStub wunderground;

    @After
    public void stopWunderground() {
        // Stopped here, while GatewayTestBase's own @After stops the gateways.
        if (wunderground != null) wunderground.stop();
    }

    /**
     * Fills the e-mail and both password fields and ticks the agreement box, which the form needs
     * before it sends.
     */
    static void fill(Activity reg, String email, String password, String again) {
        GatewaySettingsTest.type(reg, R.id.reg_email, email);
        GatewaySettingsTest.type(reg, R.id.reg_psw, password);
        GatewaySettingsTest.type(reg, R.id.reg_npsw, again);
        ((CheckBox) reg.findViewById(R.id.reg_agree)).setChecked(true);
    }

    /** A sign-up screen of its own for the EasyWeather gateway, filled in and sent. */
    static RegActivity registerAnn() {
        // The Intent carries only deviceName, as the upload screen's Register button does.
        RegActivity reg = Robolectric.buildActivity(RegActivity.class,
                new android.content.Intent().putExtra("deviceName", "EasyWeather-WIFI3C4D")).setup().get();
        GatewaySettingsTest.type(reg, R.id.reg_la, "51.5");
        GatewaySettingsTest.type(reg, R.id.reg_lo, "-0.12");
        // Both passwords match, so the form is complete and Register sends a request.
        fill(reg, "ann@example.com", "pw123", "pw123");
        SavedDevicesTest.click(reg, "Register");
        return reg;
    }

    @Test
    public void signUpShowsTheNewStationAndTheGatewayGetsIt() throws Exception {
        // the service cannot be reached: the form comes back with the failure
        RegActivity down = registerAnn();
        // No service is listening yet, so the request fails and a toast reports it.
        Hosts.waitFor("the failure", 10, () -> "Request failed.".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the form stays visible so it can be sent again.
        assertEquals(android.view.View.VISIBLE, down.findViewById(R.id.reg_view).getVisibility());

        // Port 8088 is the one the later sign-ups must reach for the test to see their results.
        wunderground = new WundergroundStub().start(8088);
        // This e-mail is already signed up, so a later sign-up with it is refused.
        wunderground.signups.put("taken@example.com", "IOLD1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

        ActivityController<UploadMKIIActivity> upload =
                Robolectric.buildActivity(UploadMKIIActivity.class, tap(scan(), "EasyWeather")).setup();
        UploadMKIIActivity up = upload.get();
        Hosts.waitFor("the server settings", 20, () -> text(up, R.id.up_ver).equals("V1.4.7"));
        SavedDevicesTest.click(up, "Register");
        // Pausing and stopping the upload screen is what leaving it for RegActivity does; it is
        // resumed at the end.
        upload.pause().stop();
        RegActivity reg = Robolectric.buildActivity(RegActivity.class, shadowOf(up).getNextStartedActivity()).setup().get();
        assertEquals("EasyWeather-WIFI3C4D", GatewaySettingsTest.field(reg, R.id.reg_sn));

        // location: none known, then a last known position
        SavedDevicesTest.click(reg, "Get location");
        // No location is known yet, so the screen reports that it cannot find one.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Unable to get the current position"));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        SavedDevicesTest.click(reg, "Get location");
        // With a last known GPS position set, the fields take its latitude and longitude as shown.
        assertEquals("51.5 -0.12", GatewaySettingsTest.field(reg, R.id.reg_la) + " " + GatewaySettingsTest.field(reg, R.id.reg_lo));

        // an incomplete form (passwords differ) sends nothing
        fill(reg, "ann@example.com", "pw123", "pw124");
        SavedDevicesTest.click(reg, "Register");
        assertEquals("Please enter the correct information.", ShadowToast.getTextOfLatestToast());
        // Only the pre-loaded sign-up is present, so the mismatched form sent nothing.
        assertTrue(wunderground.signups.size() == 1);

        // an e-mail already signed up is refused with the service's message
        fill(reg, "taken@example.com", "pw123", "pw123");
        SavedDevicesTest.click(reg, "Register");
        Hosts.waitFor("the refusal", 10, () -> text(reg, R.id.reg_req4).length() > 0);
        // The refusal shows the station ID already tied to the e-mail.
        assertEquals("This email is already signed up with station IOLD1.", text(reg, R.id.reg_req4));

        RegActivity again = registerAnn();
        // A fresh screen is used, so the result fields being filled can only come from this
        // sign-up.
        Hosts.waitFor("the new station", 10, () -> text(again, R.id.reg_req2).length() > 0);
        // The ID is created by the service, so it is read back rather than known in advance.
        String station = wunderground.signups.get("ann@example.com");
        assertEquals("Station id :" + station, text(again, R.id.reg_req2));
        assertTrue(text(again, R.id.reg_req3).startsWith("Station password :"));

        // back on the upload screen: the gateway gets the station, and the device is saved
        upload.restart().start().resume();
        GatewayStub.Device easy = gateways.device("EasyWeather");
        // When the upload screen resumes, it writes the new station to the gateway's Wunderground
        // ID and saves it under the device's name.
        Hosts.waitFor("the Wunderground write", 5, () -> easy.wuId.equals(station));
        assertEquals(station, new DBHandler(up, null, null, 1).getStationIdFromDB("EasyWeather-WIFI3C4D"));
    }
}
