/*
 * Passes Android connectivity-change, screen-on and screen-off broadcasts to a static set of
 * listeners. addListener adds to the set and registers one shared receiver on the application
 * context; once registration succeeds, later calls skip it. For each broadcast the receiver logs
 * the action and hands the work to TaskExecutor.executor. There the network type and connection
 * state are queried and listeners are called outside onReceive. A listener that throws ends that
 * pass over the set, but later broadcasts are still handled.
 */
package com.qihoo.sdk.report.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.qihoo.sdk.report.AsyncTask2;
import com.qihoo.sdk.report.concurrent.TaskExecutor;

import java.util.Collection;
import java.util.EventListener;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ConnectionMonitor
{
    /**
     * Callbacks are invoked from tasks run by TaskExecutor.executor, not from onReceive itself.
     * onScreenOff receives no network arguments.
     */
    public interface ConnectionListener extends EventListener
    {
        void onScreenOn(boolean connected, int type);

        void onConnectivityChanged(boolean connected, int type);

        void onScreenOff();
    }

    /**
     * CopyOnWriteArraySet lets a running task iterate while addListener adds entries. It ignores a
     * listener that is equal to one already present.
     */
    static Collection<ConnectionListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Set only after registerReceiver succeeds, so a failed registration is tried again on the
     * next addListener.
     */
    private static boolean registered = false;
    private static BroadcastReceiver receiver = new BroadcastReceiver()
    {
        public final void onReceive(Context context, Intent intent)
        {
            try
            {
                // A null action would throw on equals below; the outer catch logs it.
                final String action = intent.getAction();
                CommonUtil.logDebug("BM", action);

                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
                {
                    CommonUtil.logDebug("BM", "网络状态已经改变");
                    // The task captures context and action. The network state is read when the
                    // task runs, not when the broadcast arrives.
                    TaskExecutor.executor.execute(new AsyncTask2(false)
                    {
                        public final void runTask()
                        {
                            try
                            {
                                int type = CommonUtil.getNetworkType(context);
                                boolean connected = CommonUtil.isNetworkConnected(context);
                                // Type and connection state are read once per broadcast and shared
                                // by every listener. The action is tested again inside the loop,
                                // so each task calls only the callback matching the broadcast that
                                // scheduled it.
                                for (ConnectionListener listener : listeners)
                                {
                                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
                                        listener.onConnectivityChanged(connected, type);
                                    else if (action.equals(Intent.ACTION_SCREEN_ON))
                                        listener.onScreenOn(connected, type);
                                    else if (action.equals(Intent.ACTION_SCREEN_OFF))
                                        listener.onScreenOff();
                                }
                            }
                            catch (Throwable e)
                            {
                                CommonUtil.logError("BM", "", e);
                            }
                        }
                    });
                }
                else if (action.equals(Intent.ACTION_SCREEN_ON))
                {
                    CommonUtil.logDebug("BM", "屏幕已解锁");
                    // Same dispatch as the connectivity branch; the inner test routes each
                    // listener to onScreenOn.
                    TaskExecutor.executor.execute(new AsyncTask2(false)
                    {
                        public final void runTask()
                        {
                            try
                            {
                                int type = CommonUtil.getNetworkType(context);
                                boolean connected = CommonUtil.isNetworkConnected(context);

                                for (ConnectionListener listener : listeners)
                                {
                                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
                                        listener.onConnectivityChanged(connected, type);
                                    else if (action.equals(Intent.ACTION_SCREEN_ON))
                                        listener.onScreenOn(connected, type);
                                    else if (action.equals(Intent.ACTION_SCREEN_OFF))
                                        listener.onScreenOff();
                                }
                            }
                            catch (Throwable e)
                            {
                                CommonUtil.logError("BM", "", e);
                            }
                        }
                    });
                }
                else if (action.equals(Intent.ACTION_SCREEN_OFF))
                {
                    CommonUtil.logDebug("BM", "已锁屏");
                    // Same dispatch again; the inner test routes to onScreenOff, which takes none
                    // of the values read above.
                    TaskExecutor.executor.execute(new AsyncTask2(false)
                    {
                        public final void runTask()
                        {
                            try
                            {
                                int type = CommonUtil.getNetworkType(context);
                                boolean connected = CommonUtil.isNetworkConnected(context);
                                for (ConnectionListener listener : listeners)
                                {
                                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
                                        listener.onConnectivityChanged(connected, type);
                                    else if (action.equals(Intent.ACTION_SCREEN_ON))
                                        listener.onScreenOn(connected, type);
                                    else if (action.equals(Intent.ACTION_SCREEN_OFF))
                                        listener.onScreenOff();
                                }
                            }
                            catch (Throwable e)
                            {
                                CommonUtil.logError("BM", "", e);
                            }
                        }
                    });
                }
            }
            catch (Throwable e)
            {
                CommonUtil.logError("BM", "onReceive", e);
            }
        }
    };

    /**
     * Registering on the application context keeps the receiver independent of the caller's own
     * lifetime.
     */
    public static void registerReceiver(Context context)
    {
        CommonUtil.logDebug("BM", "StartRegisterReceiver:" + registered + ",listeners.size:" + listeners.size());

        if (!registered)
        {
            try
            {
                IntentFilter filter = new IntentFilter();
                // The filter matches exactly the three actions that onReceive handles.
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                context.getApplicationContext().registerReceiver(receiver, filter);
                registered = true;
            }
            catch (Throwable e)
            {
                CommonUtil.logError("BM", "registerBroadcastReceiver", e);
            }
        }

        CommonUtil.logDebug("BM", "EndRegisterReceiver:" + registered + ",listeners.size:" + listeners.size());
    }

    /**
     * The listener is added before registration, so it is already in the set when the first
     * broadcast is delivered.
     */
    public static void addListener(Context context, ConnectionListener listener)
    {
        listeners.add(listener);
        registerReceiver(context);
    }
}
