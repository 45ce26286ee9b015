/*
 * Byte-array helpers for the channel parser: a Knuth-Morris-Pratt search for the first occurrence
 * of a pattern, and a little-endian int reader.
 */
package com.qihoo.channel;

import java.nio.ByteBuffer;

/**
 * Finds index of sub-array 字节查找
 */
public class ByteSearch {
    // KMP 子数组查找
    public static int indexOf(byte[] data, byte[] subdata) {
        if (data.length == 0) {
            return -1;
        }

        int i = 0;
        int j = 0;
        int[] fail = buildFailureTable(subdata);

        while (i < data.length) {
            while (j > 0 && subdata[j] != data[i]) {
                j = fail[j - 1];
            }

            if (subdata[j] == data[i]) {
                j++;
            }

            if (j == subdata.length) {
                // Returns the start of the first match. Example: data {1,2,1,2,3} and pattern
                // {1,2,3} match when i is 4, giving 4 - 3 + 1 = 2.
                return i - subdata.length + 1;
            }

            i++;
        }

        return -1;
    }

    // KMP 部分匹配表
    private static int[] buildFailureTable(byte[] subdata) {
        // Entry i is the length of the longest proper prefix of subdata[0..i] that is also its
        // suffix; for {1,2,1,2} the table is [0,0,1,2].
        int[] failureTable = new int[subdata.length];

        int j = 0;
        int i = 1;
        while (i < subdata.length) {
            while (j > 0 && subdata[j] != subdata[i]) {
                j = failureTable[j - 1];
            }

            if (subdata[j] == subdata[i]) {
                j++;
            }

            failureTable[i] = j;
            i++;
        }

        return failureTable;
    }

    public static int readIntLE(byte[] b) {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Expects at most 4 bytes, and fewer leave the high bytes zero. Example: {0x10,0,0,0}
        // gives 16.
        bb.put(b, 0, b.length);
        bb.flip();

        return bb.getInt();
    }
}
