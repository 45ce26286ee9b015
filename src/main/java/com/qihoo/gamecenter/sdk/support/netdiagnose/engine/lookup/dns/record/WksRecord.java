/*
 * Reads a four-byte address, a one-byte protocol number and then all remaining bytes as a bitmap.
 * It adds the three as fields, with the bitmap in hex, and marks the record valid.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSRRData;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;

/**
 * 公知服务 RR
 *
 */
public class WksRecord extends DNSRRData {

    public String address;

    public int protocol;

    public byte[] bitmap;

    @Override
    protected void parseData(DataInputStream is, byte[] oriBytes) {
        try {
            int[] temp = new int[4];
            for (int i = 0; i < 4; i++) {
                temp[i] = is.readByte() & 0xFF;
            }
            address = temp[0] + "." + temp[1] + "." + temp[2] + "." + temp[3];
            // The protocol byte follows the four address bytes, and masking gives a value from 0
            // to 255.
            protocol=is.readByte() & 0xFF;
            // The bitmap takes every byte the stream still reports as available, so it has to be
            // read last.
            bitmap = new byte[is.available()];
            is.read(bitmap);
            addField(true,"ADDRESS", address);
            addField(true,"PROTOCOL", protocol + "");
            addField(false,"BITMAP", DNSUtils.bytesToHex(bitmap));
            setValid(true);
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.error("DNS11WKSData", "doInit error: ", t);
        }
    }
}
