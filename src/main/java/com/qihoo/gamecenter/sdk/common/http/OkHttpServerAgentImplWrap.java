/*
 * Provides static entry points that send a request through the agent singleton and pass the raw
 * reply through checkResult. checkResult reads error_code from the JSON reply. When content is
 * empty and the code is non-zero, it builds an errno and errmsg object; for code 5 with an
 * Activity context, it also shows error_msg as a toast half a second later. The plain GET and POST
 * callers receive only the content string. The mode and cookie variants receive the whole JSON,
 * with the built error object inserted as content when one was made.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LogUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class OkHttpServerAgentImplWrap {

    public static String requestServer(Context context, String apiUrlStr) {
        return requestServer(context, apiUrlStr, null);
    }

    /**
     * Returns content rather than the full reply, because needContent is true.
     */
    public static String requestServer(Context context, String apiUrlStr, String channelType) {
        String resultData = OkHttpServerAgentImpl.getInstance(context)
                .sign(apiUrlStr, channelType);
        return checkResult(context, apiUrlStr, resultData, true);
    }

    @SuppressWarnings("rawtypes")
    public static String requestServerWithParams(Context context, HashMap params, String apiUrlStr, String channelType) {
        String resultData = OkHttpServerAgentImpl.getInstance(context)
                .sign(params, apiUrlStr, channelType);
        return checkResult(context, apiUrlStr, resultData, true);
    }

    /**
     * 向服务器端发送请求并且返回请求结果
     *
     * @param context
     * @param params
     * @return 请求结果json串
     */
    @SuppressWarnings("rawtypes")
    public static String requestServerWithParams(Context context, HashMap params, String apiUrlStr) {
        return requestServerWithParams(context, params, apiUrlStr, null);
    }

    /**
     * 针对响应头为302的接口
     *
     * @param context
     * @param url
     * @param mode
     * @param trustAllCer
     * @return
     */
    public static String requestServerWithMode(Context context, String url, int mode, boolean trustAllCer) {
        String resultData = OkHttpServerAgentImpl.getInstance(context)
                .sign(url, mode, trustAllCer);
        return checkResult(context, url, resultData, false);
    }

    /**
     * 请求url，返回包含响应头sc与编码后响应内容的json串
     *
     * @param context
     * @param url
     * @param trustAllCer
     * @return
     */
    public static String requestServerWithCookie(Context context, String url, boolean trustAllCer) {
        String resultData = OkHttpServerAgentImpl.getInstance(context)
                .sign(url, trustAllCer);
        return checkResult(context, url, resultData, false);
    }

    /**
     * 检查数据，错误码为5且context为Activity时延迟提示错误信息；
     * content为空且错误码非0时，把转换后的错误信息写入content
     *
     * @param context
     * @param url
     * @param jsonString
     * @return
     */
    private static String checkResult(final Context context, String url, String jsonString, boolean needContent) {

        String response = jsonString;
        String returnStr = null;
        LogUtils.debug("Login.OkHttpServerAgentImplWrap.java", "checkRes Entry! url = ", url, " res = ", jsonString);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            try {
                final int errorCode = jsonObject.getInt("error_code");
                final String errorMsg = jsonObject.optString("error_msg", "");

                String strContent = jsonObject.optString("content", "");
                if (TextUtils.isEmpty(strContent)) {
                    // The Handler is created inside runOnUiThread so it binds to the main looper,
                    // and the toast shows 500 ms later.
                    if (5 == errorCode && context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(context, errorMsg);
                                    }
                                }, 500);
                            }
                        });
                    }

                    if (errorCode != 0) {
                        try {
                            JSONObject errorObj = new JSONObject();
                            int errno;
                            // Codes 2 to 6 map to their negatives and all others to -1; for
                            // example error_code 7 with error_msg "x" gives
                            // {"errno":-1,"errmsg":"x"}.
                            if (2 == errorCode) {
                                errno = -2;
                            } else if (3 == errorCode) {
                                errno = -3;
                            } else if (4 == errorCode) {
                                errno = -4;
                            } else if (6 == errorCode) {
                                errno = -6;
                            } else if (5 == errorCode) {
                                errno = -5;
                            } else {
                                errno = -1;
                            }
                            errorObj.put("errno", errno);
                            errorObj.put("errmsg", errorMsg);
                            strContent = errorObj.toString();

                            // The same error object is also stored in the full reply, so callers
                            // with needContent false see it too.
                            jsonObject.put("content", errorObj);
                            response = jsonObject.toString();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
                returnStr = strContent;
            } catch (Throwable t) {
                returnStr = jsonString;
            }
        } catch (Throwable e) {
            returnStr = jsonString;
        }
        // When needContent is false the whole reply replaces content; if parsing failed, response
        // still equals the raw input.
        if (!needContent) {
            returnStr = response;
        }
        LogUtils.debug("Login.OkHttpServerAgentImplWrap.java", "final res = ", returnStr);
        return returnStr;
    }
}
