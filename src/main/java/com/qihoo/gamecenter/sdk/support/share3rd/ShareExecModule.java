/*
 * Runs a share that the intent describes, without a UI of its own. Each call builds a fresh
 * ShareDispatcher, gives it the intent and starts it with the share_key extra. When the sharer
 * reports, the dispatcher first reports the result and is released. Only then does the outcome
 * reach the callback as a JSON string.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.Modules;
import com.qihoo.gamecenter.sdk.support.share3rd.dispatch.ShareDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享（2070）：按intent中的分享类型与方式分享，结果交给回调
 */
public class ShareExecModule implements Modules.ExecModule {

    @Override
    public void execute(Context context, Intent intent, final IDispatcherCallback callback) {
        final ShareDispatcher dispatcher = new ShareDispatcher(context);
        dispatcher.setIntent(intent);
        dispatcher.startShare(intent.getStringExtra("share_key"), new BaseSharer.ShareListener() {
            @Override
            public void onShareResult(int status, String code, String msg) {
                dispatcher.reportShareResult(code, msg);
                dispatcher.release();
                // A null callback is allowed; the dispatcher is still reported and released before
                // this check.
                if (callback != null) {
                    try {
                        // The result looks like {"status":…,"error_code":"0","error_msg":…}, built
                        // from the sharer's three values.
                        callback.onFinished(new JSONObject().put("status", status).put("error_code", code)
                                .put("error_msg", msg).toString());
                    } catch (JSONException e) {
                        // If building the JSON fails, the callback still gets a call, with null in
                        // place of a result.
                        callback.onFinished(null);
                    }
                }
            }
        });
    }
}
