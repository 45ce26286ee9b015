/*
 * Reads the four bytes of an address record's data, stores them as a dotted-decimal string in
 * address, adds that string as the ADDRESS field and marks the record valid.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSRRData;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;

/**
 * 主机地址记录
 *
 */
public class ARecord extends DNSRRData {

    public String address;

    @Override
    protected void parseData(DataInputStream is, byte[] oriBytes) {
        try {
            int[] temp = new int[4];
            for (int i = 0; i < 4; i++) {
                // Masking with 0xFF turns a signed byte into 0 to 255, so byte -64 becomes 192.
                temp[i] = is.readByte() & 0xFF;
            }
            address = temp[0] + "." + temp[1] + "." + temp[2] + "." + temp[3];
            addField(true,"ADDRESS", address);
            setValid(true);
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.error("DNSAddressData", "doInit error: ", t);
        }
    }
}
