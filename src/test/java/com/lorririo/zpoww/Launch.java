/*
 * Diagnostic run with no assertions: it drives ZombiePopper through setup, drains the main looper,
 * then prints the application and activity classes, the current-activity registry, the latest
 * dialog text, the latest toast and every posted notification, and finally tears the activity down
 * and prints the registry again.
 */
package com.lorririo.zpoww;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the launcher activity in its host and prints what it shows. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        ActivityController<ZombiePopper> controller = Robolectric.buildActivity(ZombiePopper.class).setup();
        ZombiePopper activity = controller.get();
        // Dialogs, toasts or notifications posted to the main thread during startup only show up
        // after the looper is drained.
        ShadowLooper.idleMainLooper();
        System.out.println("application: " + activity.getApplication().getClass().getName());
        System.out.println("activity: " + activity.getClass().getName() + " resumed=" + !activity.isFinishing()
                + " title=" + activity.getTitle());
        System.out.println("current activity: " + GlobalApplication.getCurrentActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + (dialog == null ? "none" : ((TextView) dialog.findViewById(android.R.id.message)).getText()));
        System.out.println("toast: " + (ShadowToast.getTextOfLatestToast() == null ? "none" : ShadowToast.getTextOfLatestToast()));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("notifications: " + shadowOf(nm).size());
        // Title and text are read from each notification's extras, where the builder puts them.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("  " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // Pausing, stopping and destroying in order lets the last line show whether destruction
        // removes the activity from GlobalApplication.
        controller.pause().stop().destroy();
        System.out.println("activity destroyed, current activity: " + GlobalApplication.getCurrentActivity());
    }
}
