/*
 * Holds the SDK version code that SystemUtils reports and puts into the User-Agent.
 */
package com.qihoo.gamecenter.sdk.common;

public class SDKVersion {
    public static final int SDK_NEW_VERSION_CODE = 690;
}
