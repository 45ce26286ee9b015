/*
 * Static helpers for DNS wire-format text. They read and write domain names as length-prefixed
 * labels, follow compression pointers on read, read a single length-prefixed character string, and
 * format bytes as hex. Read and write errors are rethrown unchecked rather than wrapped, so the
 * section parsers' own catch blocks decide what a failure means.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class DNSUtils {

    public static String readName(DataInputStream in, byte[] allData) {
        // A fresh visited set for each top-level name, shared by every recursive pointer hop of
        // that name.
        return readName(in, allData, new HashSet<Integer>());
    }

    private static String readName(DataInputStream in, byte[] allData, Set<Integer> visited) {
        StringBuilder nameBuff = new StringBuilder();
        try {
            int b0;
            while (in.available() > 0) {//开始计算字符串长度
                b0 = in.readByte() & 0xFF;
                if (b0 == 0) {
                    break;//长度读完， 结束。
                }
                if ((b0 & 0xC0) == 0xC0) {// 启用域名压缩
                    // The low six bits of this byte and the next byte form a 14-bit offset from
                    // the message start, so bytes C0 0C give 12.
                    int decPos = ((b0 & 0x3F) << 8) | (in.readByte() & 0xFF);
                    // A repeated offset within one name means the pointers form a cycle; failing
                    // here stops unbounded recursion.
                    if (!visited.add(decPos)) {
                        throw new IOException("compression pointer loop at " + decPos);
                    }
                    // This is the number of bytes from the pointer target to the end of the
                    // message, used as the sub-stream's length.
                    int offset = (allData.length - decPos);
                    Logger.log("DNSUtils", "read compressed labels: ", decPos, " ", offset);
                    DataInputStream dnsIn = new DataInputStream(new ByteArrayInputStream(allData, decPos, offset));
                    nameBuff.append(readName(dnsIn, allData, visited)).append(".");

                    // A pointer always ends the name, so the outer stream is left just after the
                    // two pointer bytes.
                    break;
                } else {//长度不超过64时读取字符串
                    String labelStr = null;
                    // For a length above 64 the length is logged and no label is appended.
                    if (b0 <= 64) {
                        byte[] buf = new byte[b0];
                        in.read(buf);
                        labelStr = new String(buf);
                    } else {
                        Logger.log("DNSUtils", "readDomainName invalid labelen: ", b0);
                    }
                    // Empty labels are skipped so they add no extra dot.
                    if (!TextUtils.isEmpty(labelStr)) {
                        nameBuff.append(labelStr).append(".");
                    }
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
        //去掉最后的点号
        String name = nameBuff.toString();
        if (name.length() > 0) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    public static void writeName(String name, DataOutputStream out) {
        try {
            // Each dot-separated part becomes a length byte followed by its bytes, ending with a
            // zero byte, so "a.bc" writes 1 a 2 b c 0. split drops trailing empty strings, so a
            // trailing dot adds no empty label.
            String parts[] = name.split("\\.");
            for (String part : parts) {
                out.writeByte(part.length());
                out.write(part.getBytes());
            }
            out.writeByte(0);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static String readCharString(DataInputStream in, byte[] allData) {
        String str = null;
        try {
            // One unsigned length byte from 0 to 255, followed by that many bytes.
            int len = in.readByte() & 0xFF;
            byte[] buf = new byte[len];
            in.read(buf);
            str = new String(buf);

        } catch (Throwable e) {
            throw rethrow(e);
        }
        return str;
    }

    public static String bytesToHex(byte[] bytes) {
        String hex = "";
        // Null or empty input yields an empty string; each byte becomes "0x", two hex digits and a
        // space, so -1 gives "0xff ".
        if (bytes != null && bytes.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // 按无符号字节输出两位十六进制
                sb.append(String.format("0x%02x ", b & 0xFF));
            }
            hex = sb.toString();

        }
        return hex;
    }

    // 原样抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
