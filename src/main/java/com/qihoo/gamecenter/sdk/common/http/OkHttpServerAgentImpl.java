/*
 * Implements Signer by running each request through a fresh OkHttpExecuter, using the context
 * stored in a synchronized singleton. Each variant chooses its cookies, either those held by
 * CookieManager or ones parsed from a caller-supplied semicolon-separated string, then sends a GET
 * or a POST. Two GET variants supply their own response parsers. The first turns a 302 redirect in
 * mode 2 or 3 into JSON built from Location query values, or otherwise reads the body and saves
 * Set-Cookie headers on a 200. The second returns the decoded sc header together with the body in
 * Base64. The other variants return whatever the executer returns.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import okhttp3.Response;

import com.qihoo.gamecenter.sdk.common.cookie.CookieManager;
import com.qihoo.gamecenter.sdk.common.util.LogUtils;

public class OkHttpServerAgentImpl implements Signer {
    /**
     * Created once by getInstance; the context given to that first call is the one every later
     * request uses.
     */
    private static Signer instance;
    private static String TAG = "HttpImageAgentImpl";
    private Context context;

    /**
     * Synchronized so concurrent first calls cannot create two agents; later calls ignore their
     * context argument.
     */
    public static synchronized Signer getInstance(Context context) {
        if (instance == null)
            instance = new OkHttpServerAgentImpl(context);
        return instance;
    }

    private OkHttpServerAgentImpl(Context context) {
        this.context = context;
    }

    /**
     * Mode decides how a 302 is read: mode 2 yields code and state, mode 3 yields token fields,
     * and any other mode or status reads the body; null comes back when the response is null or
     * parsing throws.
     */
    @Override
    public String sign(String urlStr, int mode, boolean trustAllCer) {

        LogUtils.debug(TAG, "doGetLoginInfo ", urlStr);
        LogUtils.debug(TAG, "trustAllCer ", trustAllCer);
        OkHttpExecuter executer = new OkHttpExecuter(context);
        executer.setCookies(CookieManager.getCookies());
        return executer.get(urlStr, new OkHttpExecuter.ResponseParser() {
            @Override
            public String parse(Response response, int stCode) {
                LogUtils.debug(TAG, "stCode=", stCode, "&mode=", mode);
                String resultString = null;
                if (response != null) {
                    InputStream inputStream = null;
                    try {
                    	//302时登陆方式2，3的值直接在Location的url中，直接取出，返回
                        if (stCode == 302 && mode == 2) {
                            String state = "";
                            String code = "";
                            // If the header is absent, matcher throws, the outer catch logs it and
                            // the method returns null.
                            String location = response.header("Location");
                            Pattern pCode = Pattern.compile("[?&]code=([0-9a-zA-Z]*)");
                            Pattern pState = Pattern.compile("[?&]state=([0-9a-zA-Z_]*)");
                            Matcher mCode = pCode.matcher(location);
                            Matcher mState = pState.matcher(location);
                            while (mCode.find()) {
                                code = mCode.group(1);
                            }
                            while (mState.find()) {
                                state = mState.group(1);
                            }
                            try {
                                JSONObject object = new JSONObject();
                                object.put("code", code);
                                object.put("state", state);
                                resultString = object.toString();
                            } catch (Exception e) {
                                LogUtils.error(TAG, e.toString());
                            }
                        } else if (stCode == 302 && mode == 3) {
                            JSONObject object = new JSONObject();
                            String access_token = "";
                            String state = "";
                            String expires_in = "";
                            String scope = "";
                            String refresh_token = "";
                            String location = response.header("Location");
                            Pattern pAccessToken = Pattern.compile("[?#]access_token=([0-9a-zA-Z]*)");
                            Pattern pState = Pattern.compile("[?&]state=([0-9a-zA-Z_]*)");
                            Pattern pExpiresIn = Pattern.compile("[?&]expires_in=([0-9]*)");
                            Pattern pRefreshToken = Pattern.compile("[?&]refresh_token=([0-9a-zA-Z]*)");
                            Matcher mAccessToken = pAccessToken.matcher(location);
                            Matcher mState = pState.matcher(location);
                            Matcher mExpiresIn = pExpiresIn.matcher(location);
                            Matcher mRefreshToken = pRefreshToken.matcher(location);
                            while (mAccessToken.find()) {
                                access_token = mAccessToken.group(1);
                            }
                            while (mState.find()) {
                                state = mState.group(1);
                            }
                            while (mExpiresIn.find()) {
                                expires_in = mExpiresIn.group(1);
                            }
                            while (mRefreshToken.find()) {
                                refresh_token = mRefreshToken.group(1);
                            }
                            object.put("access_token", access_token);
                            object.put("state", state);
                            object.put("expires_in", expires_in);
                            object.put("scope", scope);
                            object.put("refresh_token", refresh_token);
                            resultString = object.toString();
                        } else {
                            // The body is read as text whatever the status, and only a 200 reply
                            // updates the stored cookies.
                            inputStream = HttpHelper.getResponseStream(response);
                            resultString = HttpHelper.readString(inputStream);
                            if (stCode == 200) {
                                LogUtils.debug(TAG, "缓存cookie 判断是插件还是母体来源=");
                                String[] cookies = HttpHelper.getSetCookies(response);
                                CookieManager.saveCookies(cookies);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.error(TAG, e.toString());
                    } finally {
                        // Only the body-reading branch opens a stream; the 302 branches leave it
                        // null.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                LogUtils.error(TAG, e.toString());
                            }
                        }
                    }
                }
                return resultString;

            }
        }, null, trustAllCer);
    }

    /**
     * Returns JSON only for a 200 reply carrying an sc header, with the decoded header under sc
     * and the raw body bytes Base64-encoded under bitmap; any other status, or no sc header,
     * yields null.
     */
    @Override
    public String sign(String urlStr, boolean trustAllCer) {
        OkHttpExecuter executer = new OkHttpExecuter(context);
        executer.setCookies(CookieManager.getCookies());
        return executer.get(urlStr, new OkHttpExecuter.ResponseParser() {
            @Override
            public String parse(Response response, int stCode) {
                String resultString = null;
                if (response != null) {
                    InputStream inputStream = null;
                    try {
                        if (stCode == 200) {
                            String sc = response.header("sc");
                            Log.d("fw_cookie", "" + (sc != null));
                            if (sc != null) {
                                // Two passes turn a doubly encoded value such as %2541 into %41
                                // and then A.
                                String decodedSc = URLDecoder.decode(URLDecoder.decode(sc, "UTF-8"), "UTF-8");

                                LogUtils.debug(TAG, "decodedSc=", decodedSc);
                                inputStream = HttpHelper.getResponseStream(response);
                                byte[] bytes = HttpHelper.readBytes(inputStream);
                                String result = Base64.encodeToString(bytes, 23);
                                JSONObject object = new JSONObject();
                                object.put("sc", decodedSc);
                                object.put("bitmap", result);
                                resultString = object.toString();
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.error(TAG, e.toString());
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                LogUtils.error(TAG, e.toString());
                            }
                        }
                    }
                }
                return resultString;
            }

        }, null, trustAllCer);

    }

    /**
     * Delegates with a null channel type, so the stored CookieManager cookies are attached.
     */
    @Override
    public String sign(String urlStr) {
        return sign(urlStr, null);
    }

    /**
     * Attaches only cookies parsed from the given string; when it is null or empty no cookies are
     * set, not even the stored ones.
     */
    @Override
    public String sign(String urlStr, String channelType, String cookie) {
        OkHttpExecuter executer = new OkHttpExecuter(context);
        if (!TextUtils.isEmpty(cookie)) {
            executer.setCookies(parseLoginCookieToArray(cookie));
        }
        return executer.get(urlStr, channelType);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public String sign(HashMap params, String urlStr) {
        return sign(params, urlStr, null);
    }

    /**
     * A null map becomes an empty one so the executer always receives a map; cookies come from
     * CookieManager.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public String sign(HashMap params, String urlStr, String channelType) {
        OkHttpExecuter executer = new OkHttpExecuter(context);
        executer.setCookies(CookieManager.getCookies());
        if (params == null)
            params = new HashMap();
        return executer.post(urlStr, params, channelType);
    }


    /**
     * 把cookie转换成数组
     */
    public static String[] parseLoginCookieToArray(String tempCookieStr) {
        LogUtils.debug(TAG, "parseLoginCookie2Array cookie=" + tempCookieStr);
        return getCookieArray(tempCookieStr);
    }

    /**
     * Drops one trailing semicolon, then splits on semicolons: "a=1; b=2;" gives ["a=1", " b=2"]
     * with the leading space kept; null or empty input returns null.
     */
    public static String[] getCookieArray(String strCookies) {
        String[] strCookieArry = null;
        String tempCookieStr = null;
        // 先处理末尾的分号
        if (!TextUtils.isEmpty(strCookies)) {
            if (strCookies.endsWith(";")) {
                tempCookieStr = strCookies.substring(0,
                        strCookies.length() - 1);
            } else {
                tempCookieStr = strCookies;
            }
            strCookieArry = tempCookieStr.split(";");
        }

        // Each piece is logged only when LogUtils reports debug mode.
        if (strCookieArry != null && LogUtils.isDebug()) {
            String cookie;
            for (int i = 0, size = strCookieArry.length; i < size; i++) {
                cookie = strCookieArry[i];
                LogUtils.debug(TAG, "getCookieArray remoteCookie=", cookie);
            }
        }
        return strCookieArry;
    }

    @Override
    public String sign(String urlStr, String channelType) {
        OkHttpExecuter executer = new OkHttpExecuter(context);
        executer.setCookies(CookieManager.getCookies());
        return executer.get(urlStr, channelType);
    }

    /**
     * Same as the three-argument POST except that cookies come from the given string, and none are
     * set when it is empty.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public String sign(HashMap params, String urlStr, String channelType, String cookie) {
        OkHttpExecuter executer = new OkHttpExecuter(context);
        if (!TextUtils.isEmpty(cookie))
            executer.setCookies(parseLoginCookieToArray(cookie));
        if (params == null)
            params = new HashMap();
        return executer.post(urlStr, params, channelType);
    }
}
