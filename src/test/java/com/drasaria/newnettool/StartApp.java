package com.drasaria.newnettool;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gateway.GatewayStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wunderground.WundergroundStub;

/**
 * Starts the stand-ins of stubs/, then the app from its launcher, MainActivity, under
 * Robolectric, and prints what its screen shows. Run with: mvn -B test -Dtest=StartApp (not part
 * of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GatewayStub gateways = GatewayStub.standard().start();
        WundergroundStub wunderground = new WundergroundStub().start(8088);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(main.getWindow().getDecorView(), "");
        wunderground.stop();
        gateways.stop();
    }

    private static void print(View v, String indent) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
