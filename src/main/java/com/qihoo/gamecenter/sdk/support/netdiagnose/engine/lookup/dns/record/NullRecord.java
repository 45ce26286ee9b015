/*
 * Copies every byte the stream still reports as available into data, adds those bytes in hex form
 * as the content field and marks the record valid.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSRRData;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;

/**
 * 空RR
 *
 */
public class NullRecord extends DNSRRData {

    private byte[] data;

    @Override
    protected void parseData(DataInputStream is, byte[] oriBytes) {
        try {
            // The buffer length comes from available(), so the stream should end where this
            // record's data ends.
            data = new byte[is.available()];
            is.read(data);
            addField(true,"content", DNSUtils.bytesToHex(data));
            setValid(true);
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.error("DNS10NullData", "doInit error: ", t);
        }
    }
}
