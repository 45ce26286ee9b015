/*
 * Keeps a process-wide stack of live activities behind a lazily created singleton, and every
 * access is synchronized. Callers such as ZombiePopper push an activity on create and remove it on
 * destroy. getTopActivity then returns the most recently pushed activity still present.
 */
package com.lorririo.zpoww.manager;

import android.app.Activity;

import java.util.Stack;

public class ActivityManager {

    /**
     * Singleton instance
     */
    private static ActivityManager activityManager_instance = null;

    /**
     * Holds strong references, so an activity stays reachable until removeActivity is called for
     * it.
     */
    private Stack<Activity> activityStack = new Stack<Activity>();

    public static synchronized ActivityManager getInstance() {
        if (activityManager_instance == null) {
            activityManager_instance = new ActivityManager();
        }
        return activityManager_instance;
    }

    public synchronized void addActivity(Activity activity) {
        activityStack.push(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        // Removes the first equal entry wherever it sits, not only the top; removing an activity
        // that is not on the stack does nothing.
        activityStack.remove(activity);
    }

    /**
     * the live activity on top, or null
     */
    public synchronized Activity getTopActivity() {
        // e.g. push A, push B, remove B: the top is A again.
        return activityStack.isEmpty() ? null : activityStack.peek();
    }
}
