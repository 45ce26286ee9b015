/*
 * Reads a 16-bit preference followed by a domain name, stores them in preference and exchange,
 * adds both as fields and marks the record valid.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSRRData;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;

/**
 * 邮件交换记录
 *
 */
public class MxRecord extends DNSRRData {

    public int preference;

    public String exchange;

    @Override
    protected void parseData(DataInputStream is, byte[] oriBytes) {
        try {
            // readShort is signed, so masking with 0xffff keeps values above 32767: 0xFFFF reads
            // as -1 and becomes 65535.
            preference = is.readShort() & 0xffff;
            exchange = DNSUtils.readName(is, oriBytes);
            addField(true,"PREFERENCE", preference + "");
            addField(true,"EXCHANGE", exchange);
            setValid(true);
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.error("DNS15MXData", "doInit error: ", t);
        }
    }

}
