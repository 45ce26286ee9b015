/*
 * Android service that keeps one MQTT subscription. A RECONNECT start intent spawns a thread that
 * connects to the broker named in manifest meta-data and subscribes to the topic loaded from
 * preferences. Each arriving message is shown as a text notification that opens ZombiePopper.
 * reconnect and onDestroy are both synchronized on the service, so connecting and disconnecting
 * never overlap on the shared client field. A lost connection is only logged; the code connects
 * again only when another RECONNECT intent arrives.
 */
package com.lorririo.zpoww.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import com.lorririo.zpoww.ZombiePopper;
import com.lorririo.zpoww.manager.AlarmManager;
import com.lorririo.zpoww.util.Log;
import com.lorririo.zpoww.util.PreferenceManager;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

public class MQTTService extends Service {
    public static final String ACTION_RECONNECT = "com.lorririo.zpoww.mqtt.RECONNECT";
    /**
     * manifest meta-data naming the broker, e.g. tcp://host:1883
     */
    public static final String META_BROKER_URL = "mqtt_broker_url";

    private MqttClient client;

    /**
     * Sends a RECONNECT start intent. If the service is already running, Android only delivers
     * another onStartCommand call.
     */
    public static void actionReConnect(Context context) {
        Intent intent = new Intent(context, MQTTService.class);
        intent.setAction(ACTION_RECONNECT);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts this sticky service, and then nothing
        // happens. The connect runs on its own thread because the synchronous MqttClient blocks,
        // and onStartCommand runs on the main thread.
        if (intent != null && ACTION_RECONNECT.equals(intent.getAction())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    reconnect();
                }
            }).start();
        }
        // START_STICKY makes the system recreate the service after it is killed. The redelivered
        // null intent then does nothing, per the check above.
        return Service.START_STICKY;
    }

    /**
     * Returns at once while a live connection exists, so repeated reconnect requests are cheap. An
     * empty topic or a missing broker URL skips the attempt.
     */
    private synchronized void reconnect() {
        if (client != null && client.isConnected()) {
            return;
        }
        final String topic = PreferenceManager.loadMyUserServerSeq(this);
        String brokerUrl = getBrokerUrl();
        if (topic.length() == 0 || brokerUrl == null) {
            Log.d("mqtt reconnect skipped : topic = " + topic + ", broker = " + brokerUrl);
            return;
        }
        try {
            // The old client is disconnected at this point, and it is closed before the field is
            // replaced so its resources are released.
            if (client != null) {
                client.close();
            }
            // A fresh random client id, memory-only persistence and a clean session mean no broker
            // state is reused. The topic must be subscribed again after every connect, which is
            // why subscribe follows connect.
            client = new MqttClient(brokerUrl, MqttClient.generateClientId(), new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    Log.e("mqtt connectionLost : " + cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // The payload is decoded as UTF-8. Here topic is the callback parameter, which
                    // shadows the outer topic variable.
                    String text = new String(message.getPayload(), StandardCharsets.UTF_8);
                    Intent intent = new Intent(MQTTService.this, ZombiePopper.class);
                    AlarmManager.getInstance(MQTTService.this).sendTextNotification(MQTTService.this, text, topic, intent);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            client.connect(options);
            client.subscribe(topic);
            Log.d("mqtt connected : " + brokerUrl + " topic = " + topic);
        } catch (MqttException e) {
            Log.e("mqtt connect failed : " + e);
        }
    }

    private String getBrokerUrl() {
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Gives null when the application has no meta-data or the key is absent, which makes
            // reconnect skip.
            return metaData == null ? null : metaData.getString(META_BROKER_URL);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public synchronized void onDestroy() {
        try {
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
        } catch (MqttException e) {
            Log.e("mqtt disconnect failed : " + e);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }
}
