/*
 * Restarts MQTT connection work on three broadcasts: a connectivity change with an active network,
 * boot completion, and the restart action sent by MQTTConnectService's repeating alarm.
 */
package com.lorririo.zpoww.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorririo.zpoww.util.Log;

public class DeviceEventReceiver extends BroadcastReceiver {

    public static final String ACTION_NETWORK_CONNECT = "action_network_connect";
    public static final String ACTION_RESTART_PERSISTENTSERVICE = "action_restart_persistentservice";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            Log.e("mqtt DeviceEvent : " + intent.getAction());
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            // A null active network means no connection, so nothing starts; otherwise the
            // reconnect runs, the connect service starts if not already running, and
            // ACTION_NETWORK_CONNECT is broadcast to other listeners.
            if (networkInfo != null) {
                MQTTService.actionReConnect(context);
                MQTTConnectService.startService(context);

                // 네트워크가 연결되었다고 broadcast 보내주기
                Intent i = new Intent();
                i.setAction(ACTION_NETWORK_CONNECT);
                context.sendBroadcast(i);
            }
        } else if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            Log.e("mqtt 부팅 시 채팅 정보 받기 서비스 시작");
            MQTTConnectService.startService(context);

            // Besides the helper above, the service is also started directly here; startService
            // delivers another onStartCommand if the service is already running.
            Intent start = new Intent(context, MQTTConnectService.class);
            context.startService(start);
        } else if (intent.getAction().equals(ACTION_RESTART_PERSISTENTSERVICE)) {
            Log.d("mqtt ACTION_RESTART_PERSISTENTSERVICE");
            MQTTConnectService.startService(context);
        }
    }
}
