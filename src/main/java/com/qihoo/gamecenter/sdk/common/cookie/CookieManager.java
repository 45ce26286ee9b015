/*
 * Process-wide cookie jar kept in one static map. saveCookies parses Set-Cookie values into
 * name/value pairs, and getCookies and getCookieHeader turn them back into "name=value" strings in
 * first-insertion order. Every access to the map goes through a synchronized static method.
 */
package com.qihoo.gamecenter.sdk.common.cookie;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.realname.LoginSession;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK的Cookie存储：保存服务器Set-Cookie中的name=value，并生成请求用的Cookie头；
 * 帐号的token与用户id取自登录状态LoginSession
 */
public class CookieManager {

    /**
     * Putting a name that already exists replaces its value but keeps its first position, as
     * LinkedHashMap does.
     */
    private static final Map<String, String> cookies = new LinkedHashMap<String, String>();

    public static synchronized String[] getCookies() {
        String[] result = new String[cookies.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            result[i++] = entry.getKey() + "=" + entry.getValue();
        }
        return result;
    }

    /**
     * @return 可直接作为Cookie请求头的字符串，没有cookie时为空串
     */
    public static String getCookieHeader() {
        // getCookies holds the class lock while it copies the map, so joining the copy here needs
        // no lock.
        return TextUtils.join("; ", getCookies());
    }

    public static synchronized void saveCookies(String[] setCookies) {
        if (setCookies == null) {
            return;
        }
        for (String setCookie : setCookies) {
            if (TextUtils.isEmpty(setCookie)) {
                continue;
            }
            // Only the text before the first ';' is kept, which drops attributes. For example,
            // "sid=ab; Path=/" gives name "sid" and value "ab". Pairs with no '=' or with an empty
            // name (eq == 0) are ignored.
            String pair = setCookie.split(";", 2)[0];
            int eq = pair.indexOf('=');
            if (eq > 0) {
                cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    public static String getAccessToken() {
        return LoginSession.getAccessToken();
    }

    public static String getUserId() {
        return LoginSession.getUserId();
    }

    /**
     * Empties only the cookie map; the token and user id, which come from LoginSession, are
     * untouched.
     */
    public static synchronized void clearCookies(Context context) {
        cookies.clear();
    }
}
