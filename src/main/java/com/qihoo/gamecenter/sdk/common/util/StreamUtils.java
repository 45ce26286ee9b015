/*
 * Writes a string to a stream by delegating to IoUtils.writeString.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.io.OutputStream;

public class StreamUtils {
    public static void writeString(String s, OutputStream outputStream) {
        IoUtils.writeString(s, outputStream);
    }
}
