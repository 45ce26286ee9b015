/*
 * Reads a single domain name from the record data into the private madname field, adds it as
 * MADNAME and marks the record valid. A read failure is logged and leaves setValid(true) uncalled.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSRRData;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;

/**
 * 邮箱记录
 *
 */
public class MbRecord extends DNSRRData {

    private String madname;

    @Override
    protected void parseData(DataInputStream is, byte[] oriBytes) {
        try {
            madname = DNSUtils.readName(is, oriBytes);
            addField(true,"MADNAME", madname);
            setValid(true);
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.error("DNS7MBData", "doInit error: ", t);
        }
    }
}
