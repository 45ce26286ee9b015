/*
 * Singleton Diagnoser that forwards every call to a separately registered implementation.
 * setListener must be called before diagnose. Otherwise diagnose only shows a toast saying the
 * diagnosis tool is not initialized, and the callback is never invoked.
 */
package com.qihoo.gamecenter.sdk.common.diagnose;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.util.ToastUtils;

public class NetworkDiagnoser implements Diagnoser {

    private static NetworkDiagnoser instance = new NetworkDiagnoser();

    public static NetworkDiagnoser getInstance() {
        return instance;
    }

    private NetworkDiagnoser() {

    }

    /**
     * The real implementation, null until the first setListener call and replaced by each later
     * one.
     */
    private Diagnoser listener;

    public void setListener(Diagnoser listener) {
        this.listener = listener;
    }

    @Override
    public void diagnose(Activity activity, final DiagnoseHosts.HostGroup hostGroup, final DiagnoseCallback cb) {
        if (null == listener) {
            ToastUtils.show(activity, "网络诊断工具未初始化！");
            return;
        }

        listener.diagnose(activity, hostGroup, cb);
    }
}
