/*
 * Reads two character strings from the record data, the first into cpu and the second into os,
 * then adds both as fields and marks the record valid.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSRRData;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;

/**
 * 主机信息 RR
 *
 */
public class HInfoRecord extends DNSRRData {

    public String cpu;

    public String os;

    @Override
    protected void parseData(DataInputStream is, byte[] oriBytes) {
        try {
            // Each readCharString call consumes the next string from the stream, so swapping these
            // two lines would swap the values.
            cpu = DNSUtils.readCharString(is, oriBytes);
            os = DNSUtils.readCharString(is, oriBytes);
            addField(true,"CPU", cpu);
            addField(true,"OS", os);
            setValid(true);
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.error("DNS13HInfoData", "doInit error: ", t);
        }
    }
}
