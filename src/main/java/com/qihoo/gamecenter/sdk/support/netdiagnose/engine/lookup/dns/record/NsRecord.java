/*
 * Reads one domain name from the record data into nsdname, adds it as the NSDNAME field and marks
 * the record valid. If readName throws, the error is logged and setValid(true) is not reached.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSRRData;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;

/**
 * 授权域名服务器记录
 *
 */
public class NsRecord extends DNSRRData {

    public String nsdname;

    @Override
    protected void parseData(DataInputStream is, byte[] oriBytes) {
        try {
            nsdname = DNSUtils.readName(is, oriBytes);
            addField(true,"NSDNAME", nsdname);
            setValid(true);
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.error("DNS2NSData", "doInit error: ", t);
        }
    }
}
