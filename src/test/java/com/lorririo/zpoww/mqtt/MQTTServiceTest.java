/*
 * Robolectric tests for the push path: an embedded Moquette broker runs on a free local port, and
 * its URL is put into the app's metadata where MQTTService reads it. One test publishes a retained
 * message on the user's topic, fires a connectivity broadcast, starts MQTTService with the
 * resulting reconnect intent and waits for the message to appear as a notification. The other
 * checks that boot and restart broadcasts start MQTTConnectService, which in turn asks MQTTService
 * to reconnect.
 */
package com.lorririo.zpoww.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lorririo.zpoww.manager.AlarmManager;
import com.lorririo.zpoww.util.PreferenceManager;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class MQTTServiceTest {
    private Server broker;
    private String brokerUrl;
    private Application app;

    @Before
    public void startBroker() throws Exception {
        // Binding to port 0 lets the system pick a free port; the socket is closed again so the
        // broker can bind that port.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(port));
        // Anonymous access lets both the test publisher and the service connect without
        // credentials, and with persistence off no broker state carries over between tests.
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(props));
        brokerUrl = "tcp://127.0.0.1:" + port;

        app = RuntimeEnvironment.getApplication();
        // Writing into the package info's metadata makes the service connect to this broker rather
        // than to any URL the manifest declares.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(MQTTService.META_BROKER_URL, brokerUrl);
        // Reset so notifications go through a manager created for this test's application.
        ReflectionHelpers.setStaticField(AlarmManager.class, "notiManager_instance", null);
    }

    @After
    public void stopBroker() {
        broker.stopServer();
    }

    @Test
    public void connectivityChangeConnectsAndMessagesBecomeNotifications() throws Exception {
        // The saved sequence is the topic the service subscribes to, which is why the message
        // below is published on user-42.
        PreferenceManager.saveMyUserServerSeq(app, "user-42");
        MqttClient publisher = new MqttClient(brokerUrl, "publisher", new MemoryPersistence());
        publisher.connect();
        MqttMessage message = new MqttMessage("Your friend challenged you!".getBytes(StandardCharsets.UTF_8));
        // Retained so the broker still hands it to the service when it subscribes later, after the
        // publisher has disconnected.
        message.setRetained(true);
        publisher.publish("user-42", message);
        publisher.disconnect();

        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        ShadowLooper.idleMainLooper();
        // Started services are dequeued in start order: first the reconnect intent for
        // MQTTService, then MQTTConnectService.
        Intent reconnect = shadowOf(app).getNextStartedService();
        assertEquals(MQTTService.ACTION_RECONNECT, reconnect.getAction());
        assertEquals(MQTTConnectService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class, reconnect).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // Connecting and delivery happen off the main thread, so the test polls every 100 ms for
        // up to 100 tries, about ten seconds, before failing.
        for (int i = 0; i < 100 && notification == null; i++) {
            Thread.sleep(100);
            notification = shadowOf(nm).getNotification(AlarmManager.NOTI_ID);
        }
        assertNotNull(notification);
        assertEquals("Your friend challenged you!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        service.destroy();
    }

    @Test
    public void bootAndRestartStartTheConnectServiceWhichAsksForAReconnect() {
        new DeviceEventReceiver().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MQTTConnectService.class.getName(), start.getComponent().getClassName());
        // Clearing the queue makes the next check see only the service started by the restart
        // broadcast.
        shadowOf(app).clearStartedServices();

        new DeviceEventReceiver().onReceive(app, new Intent(DeviceEventReceiver.ACTION_RESTART_PERSISTENTSERVICE));
        assertEquals(MQTTConnectService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Starting the connect service with the boot intent is what makes it start MQTTService
        // with ACTION_RECONNECT.
        Robolectric.buildService(MQTTConnectService.class, start).create().startCommand(0, 1);
        assertEquals(MQTTService.ACTION_RECONNECT, shadowOf(app).getNextStartedService().getAction());
    }
}
