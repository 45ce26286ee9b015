/*
 * Keeps retrying the MQTT connection for a short period after each start by calling
 * MQTTService.actionReConnect on a timer. Static helpers start the service only when
 * ActivityManager does not list it as running, using a foreground start on Android O and later,
 * where onCreate posts the required foreground notification. onCreate also cancels the repeating
 * restart alarm, which while registered fires DeviceEventReceiver's restart action every ten
 * seconds.
 */
package com.lorririo.zpoww.mqtt;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.lorririo.zpoww.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class MQTTConnectService extends Service {
    private static final String ACCOUNT_TRANSFER_CHANNEL = "TRANSFER ACCOUNTS";

    public static final int RECONNECT_TIME = 5000;
    public static final String DEBUG_TAG = "MQTTConnectService";

    private Context context;
    /**
     * Shared by every timer this service has started; one timer reaching its limit sets it false
     * and silences the others until the next start.
     */
    public boolean isLive = true;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        Log.e("MQTT Reconnect Async 실행");
        MQTTService.actionReConnect(context);
        isLive = true;
        Timer timer = new Timer();
        // Runs every RECONNECT_TIME ms starting now: i counts 0 to 10 with a reconnect each time,
        // then at i = 11 the timer is cancelled, giving 11 timed reconnects over about 50 seconds
        // after the immediate one above.
        TimerTask adTast = new TimerTask() {
            int i = 0;


            public void run() {
                if (i > 10) {
                    isLive = false;
                    timer.cancel();
                }
                if (isLive) {
                    MQTTService.actionReConnect(context);
                }
                i++;
            }
        };

        timer.schedule(adTast, 0, RECONNECT_TIME);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the service stops itself at once; onDestroy does not cancel
            // the timer, so the timed reconnects go on running on the timer's own thread.
            stopSelf();
        }
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        unregisterRestartAlarm();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundSdk26();
        }
    }

    /**
     * A service launched with startForegroundService must call startForeground soon after
     * starting; this empty notification on the given channel meets that.
     */
    @SuppressLint("NewApi")
    void startForegroundSdk26(){
        // 백그라운드에서 돌아가는 서비스를 위해 foreground 등록
        // 딱히 의미있는 Notification은 아님
        Notification.Builder builder;
        builder = new Notification.Builder(this,ACCOUNT_TRANSFER_CHANNEL);
        Notification notification = builder.build();
        startForeground(1, notification);
    }

    @Override
    public void onDestroy() {
        Log.d("matt MQTTConnectService onDestroy");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        super.onDestroy();
    }

    //10초 간격의 재시작 알람 등록
    void registerRestartAlarm()
    {
        Intent intent = new Intent(this, DeviceEventReceiver.class); //BroadCast Receiver 설정했던걸로..
        intent.setAction(DeviceEventReceiver.ACTION_RESTART_PERSISTENTSERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 1000; //1초 후 알람 이벤트 발생
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device; the first fire is one
        // second from now, then every 10 seconds.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 10*1000, sender);
    }

    void unregisterRestartAlarm()
    {
        Log.d("mqtt unregisterRestartAlarm");
        Intent intent = new Intent(this, DeviceEventReceiver.class); //BroadCast Receiver 설정했던걸로..
        intent.setAction(DeviceEventReceiver.ACTION_RESTART_PERSISTENTSERVICE);
        // The same component, action and request code make this PendingIntent match the registered
        // one, which lets cancel find that alarm.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        am.cancel(sender);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MQTTConnectService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void startService(Context context) {
        Log.d("mqtt MQTTConnectService startService");

        // Skipping the start when the service is already running avoids another onStartCommand and
        // another timer.
        if (!isServiceRunning(context)) {
            Log.d("mqtt MQTTConnectService startService not running");

            Intent start = new Intent(context, MQTTConnectService.class);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("mqtt MQTTConnectService startService 26");
                startForegroundService(context, start);
            } else {
                Log.d("mqtt MQTTConnectService startService low");
                context.startService(start);
            }
        } else {
            Log.d("mqtt MQTTConnectService startService running");
        }
    }

    @SuppressLint("NewApi")
    public static void startForegroundService(Context context, Intent start) {
        context.startForegroundService(start);
    }

    public static void stopService(Context context) {
        if (isServiceRunning(context)) {
            Intent start = new Intent(context, MQTTConnectService.class);
            context.stopService(start);
            Log.e("mqtt stopService service stop");
        }
    }
}
