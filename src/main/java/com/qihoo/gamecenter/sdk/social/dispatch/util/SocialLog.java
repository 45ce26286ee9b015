/*
 * Passes a tag and its parts array to LogUtils.debug.
 */
package com.qihoo.gamecenter.sdk.social.dispatch.util;

import com.qihoo.gamecenter.sdk.common.util.LogUtils;

public class SocialLog {
    public static void log(String tag, Object... parts) {
        LogUtils.debug(tag, parts);
    }
}
