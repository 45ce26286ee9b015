/*
 * Base activity that passes activity results, pause, destroy and back presses to an optional
 * BaseActivityControl. The control is null until setActivityControl is called, and while it is
 * null each hook keeps plain Activity behaviour. Results go to the callback registered under the
 * intent's callback_id. Because execCallback removes that callback as it calls it, only the first
 * call delivers data and later calls find nothing.
 */
package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Intent;

/**
 * 把生命周期交给界面模块控制的Activity；结果交给Intent中callback_id登记的回调
 */
public abstract class ControlActivity extends Activity implements CallbackHost {
    protected BaseActivityControl control;

    public void setActivityControl(BaseActivityControl control) {
        this.control = control;
    }

    @Override
    public void execCallback(String data) {
        // An intent without callback_id reads 0, which the registry never issues, so nothing is
        // called.
        IDispatcherCallback callback = CallbackRegistry.remove(getIntent().getLongExtra("callback_id", 0L));
        if (callback != null) {
            callback.onFinished(data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (control != null) {
            control.onActivityResultControl(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (control != null) {
            control.onPauseControl();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (control != null) {
            control.onDestroyControl();
        }
    }

    @Override
    public void onBackPressed() {
        // With a control installed, the back press goes only to it, and the activity closes only
        // if the control finishes it.
        if (control != null) {
            control.onBackPressedControl();
        } else {
            super.onBackPressed();
        }
    }
}
