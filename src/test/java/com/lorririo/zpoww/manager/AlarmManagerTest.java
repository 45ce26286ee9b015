/*
 * Robolectric test that AlarmManager posts a text notification with the app name as title, the
 * full text as body, a shortened ticker, sound and lights, a fixed channel and a content intent
 * that opens ZombiePopper. It also checks that checkNotification with another name leaves the
 * notification posted while the form without arguments removes it.
 */
package com.lorririo.zpoww.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lorririo.zpoww.ZombiePopper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmManagerTest {

    @Test
    public void textNotificationIsPostedAndCancelled() {
        // The singleton is cleared so getInstance builds a manager for this test's application
        // instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(AlarmManager.class, "notiManager_instance", null);
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = AlarmManager.getInstance(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        String text = "A zombie horde is attacking your base, come back and defend it now!";
        alarmManager.sendTextNotification(app, text, "attack", new Intent(app, ZombiePopper.class));
        Notification notification = shadowOf(nm).getNotification(AlarmManager.NOTI_ID);
        assertEquals("ZombiePoww", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The 67-character text is cut to NOTI_MAX_LENGTH - 2 characters plus three dots, so the
        // ticker is NOTI_MAX_LENGTH + 1 characters long while the body keeps the whole text.
        assertEquals(text.substring(0, AlarmManager.NOTI_MAX_LENGTH - 2) + "...", notification.tickerText.toString());
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, notification.defaults);
        assertEquals("zombiepoww_push_channel_id", notification.getChannelId());
        assertEquals(ZombiePopper.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The notification was posted under the name attack, so asking about a different name
        // leaves it in place.
        alarmManager.checkNotification("other");
        assertEquals(1, shadowOf(nm).size());
        alarmManager.checkNotification();
        assertEquals(0, shadowOf(nm).size());
    }
}
