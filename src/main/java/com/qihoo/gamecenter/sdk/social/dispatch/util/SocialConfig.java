/*
 * Holds a mutable static payment switch, true by default.
 */
package com.qihoo.gamecenter.sdk.social.dispatch.util;

public class SocialConfig {
    /**
     * 是否接入支付
     */
    public static boolean payEnabled = true;
}
