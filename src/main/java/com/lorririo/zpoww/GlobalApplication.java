/*
 * Stores the application context in a static field during onCreate, and passes it to SoundManager
 * and EventReporter. It also exposes the top activity tracked by ActivityManager.
 */
package com.lorririo.zpoww;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lorririo.zpoww.manager.ActivityManager;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.lorririo.zpoww.util.SoundManager;

public class GlobalApplication extends Application {

    private static Context globalApplicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Any static accessor that reads this context returns null before this runs, and so does
        // EventReporter.getContext.
        globalApplicationContext = getApplicationContext();
        SoundManager.getInstance().setContext(globalApplicationContext);
        EventReporter.setContext(globalApplicationContext);
    }

    public static Context getGlobalApplicationContext() {
        return globalApplicationContext;
    }

    public static Activity getCurrentActivity() {
        // Null when no activity is on the ActivityManager stack.
        return ActivityManager.getInstance().getTopActivity();
    }
}
