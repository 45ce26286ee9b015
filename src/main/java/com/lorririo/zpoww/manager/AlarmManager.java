/*
 * Builds and posts the app's text notifications through one shared NotificationManager, first
 * creating a high-importance channel on Android O and later. getInstance keeps one instance.
 * sendTextNotification posts under the fixed NOTI_ID, so each new notification replaces the one
 * shown, and it records the caller's tag. checkNotification cancels that notification either
 * unconditionally or only when a matching tag has been recorded.
 */
package com.lorririo.zpoww.manager;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lorririo.zpoww.R;

import java.util.ArrayList;

public class AlarmManager {

    /**
     * Every notification here is posted and cancelled under this one id, so at most one is visible
     * at a time.
     */
    public static final int NOTI_ID = 1;
    public static final int NOTI_MAX_LENGTH = 45;

    String CHANNEL_ID = "zombiepoww_push_channel_id";
    private static final long VIBRATE_PATTERN_DEFAULT[] = {0, 130, 130, 210};
    private static final long VIBRATE_PATTERN_NONE[] = {0, 0};
    /**
     * Singleton instance
     */
    private static AlarmManager notiManager_instance = null;
    private Context context;

    private ArrayList<String> tagList;

    private NotificationManager notificationManager;

    public AlarmManager(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        initChannel();
        tagList = new ArrayList<String>();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void initChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "zombiepoww_push_channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * The first caller's context is stored for the life of the instance; contexts passed on later
     * calls are ignored.
     */
    public static AlarmManager getInstance(Context context) {
        if (notiManager_instance == null) {
            notiManager_instance = new AlarmManager(context);
        }
        return notiManager_instance;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /*
     * sendTextNotification - context - noti_text - noti_tag - intent
     * 일반 Text Notification
     */
    public void sendTextNotification(Context context, String noti_text, String noti_tag, Intent intent) {
        // 아이콘 설정
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.noti_large_icon);

        // 타이틀 설정
        String title = noti_text;
        // The app name is the visible content title and the full, untruncated text is the body;
        // the shortened title is used only as the ticker.
        String message = context.getResources().getString(R.string.app_name);
        String urlMessage = noti_text;

        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous pending intent each time,
        // so only the latest intent and its extras can be launched.
        PendingIntent pendingItent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // 최대 길이 제한
        if (title.length() >= NOTI_MAX_LENGTH) {
            // Text of 45 or more characters keeps its first 43 and gains "...", so a 50-character
            // text becomes a 46-character ticker.
            title = title.subSequence(0, (NOTI_MAX_LENGTH - 2)).toString();
            title += "...";
        }
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.noti_small_icon)
                        .setLargeIcon(icon)
                        .setContentTitle(message)
                        .setContentText(urlMessage)
                        .setTicker(title)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentIntent(pendingItent);


        // Both flags are fixed true, so setDefaults always takes its last branch: default sound
        // and lights with the default vibration pattern.
        boolean usePush = true;
        boolean useSound = true;

        setDefaults(builder, usePush, useSound);

        // 노티피케이션 실행
        notificationManager.notify(NOTI_ID, builder.getNotification());
        tagList.add(noti_tag);
    }

    /**
     * Reduces code from setting the customs "defaults" to the notification
     */
    private static NotificationCompat.Builder setDefaults(
            NotificationCompat.Builder builder, boolean usePush,
            boolean useSound) {
        // usePush chooses between the default and the empty vibration pattern, and useSound adds
        // DEFAULT_SOUND; lights are on in all four cases.
        if (!usePush && !useSound) {
            return builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setVibrate(VIBRATE_PATTERN_NONE);
        } else if (!usePush && useSound) {
            return builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                    .setVibrate(VIBRATE_PATTERN_NONE);
        } else if (usePush && !useSound) {
            return builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setVibrate(VIBRATE_PATTERN_DEFAULT);
        } else {
            return builder
                    .setDefaults(
                            NotificationCompat.DEFAULT_SOUND
                                    | NotificationCompat.DEFAULT_LIGHTS)
                    .setVibrate(VIBRATE_PATTERN_DEFAULT);
        }
    }

    /*
     * checkNotification 인자가 없으면 Notification 취소, noti_tag가 tagList에 있는 경우
     * Notification 취소 후 Tag List clear
     */
    public void checkNotification() {
        notificationManager.cancel(NOTI_ID);
    }

    /**
     * Cancels only if noti_tag equals a recorded tag, and a null noti_tag never matches; the list
     * is emptied on a match, so repeating the call does nothing until that tag is sent again.
     */
    public void checkNotification(String noti_tag) {
        for (String tag : tagList) {
            if (tag != null && tag.equals(noti_tag)) {
                notificationManager.cancel(NOTI_ID);
                tagList.clear();
                break;
            }
        }
    }

}
