/*
 * Checks that ConnectionMonitor forwards connectivity and screen broadcasts to a registered
 * listener, in the order they were sent. The static registered field is reset by reflection so
 * that addListener registers its receiver again in this test's application. The three broadcasts
 * are dispatched by idling the main looper, and the test then polls for up to about three seconds
 * for all three callbacks.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.qihoo.sdk.report.util.ConnectionMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConnectionMonitorTest {

    @Test
    public void connectivityAndScreenReachTheListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without this reset, a registration left by an earlier test would stop addListener from
        // registering anew.
        ReflectionHelpers.setStaticField(ConnectionMonitor.class, "registered", false);
        // A copy-on-write list, because the polling loop reads it while callbacks may still be
        // adding to it.
        final List<String> heard = new CopyOnWriteArrayList<String>();
        ConnectionMonitor.addListener(app, new ConnectionMonitor.ConnectionListener() {
            @Override
            public void onScreenOn(boolean connected, int type) {
                heard.add("on " + connected);
            }

            @Override
            public void onConnectivityChanged(boolean connected, int type) {
                heard.add("net " + connected + " " + type);
            }

            @Override
            public void onScreenOff() {
                heard.add("off");
            }
        });
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // Polls every 10 ms for at most 300 rounds, about three seconds, until three callbacks
        // have arrived.
        for (int i = 0; i < 300 && heard.size() < 3; i++) {
            Thread.sleep(10);
        }
        // The default connection under Robolectric is expected to be a connected mobile network,
        // hence "net true" with TYPE_MOBILE.
        assertEquals("[net true " + ConnectivityManager.TYPE_MOBILE + ", on true, off]", heard.toString());
    }
}
