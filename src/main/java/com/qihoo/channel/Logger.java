/*
 * Console logging: log delegates to print, which writes only the message to standard output and
 * ignores the tag, and logBytes prints a length line and then a hex line.
 */
package com.qihoo.channel;

/**
 * 日志类
 *
 */
public class Logger {

    /**
     * log以字符形式打印出来
     *
     * @param msg
     */
    public static void log(String tag, String msg) {
        print(tag, msg);
    }

    /**
     * 打印日志
     *
     * @param msg
     */
    public static void print(String tag, String msg) {
        System.out.println(msg);
    }

    /**
     * log以十六进制形式打印出来
     *
     * @param bytes
     */
    public static void logBytes(String tag, byte[] bytes) {

        if (bytes != null) {
            int bt = bytes.length;
            log(tag, "bytes.length=" + bt);

            if (bt > 0) {
                StringBuilder hexData = new StringBuilder();
                for (byte b : bytes) {
                    // Writes two lowercase hex digits per byte, including negative bytes: {-1, 10}
                    // prints as "ff0a".
                    hexData.append(String.format("%02x", b));
                }

                log(tag, hexData.toString());
            }
        } else {
            log(tag, "bytes=null");
        }
    }
}
