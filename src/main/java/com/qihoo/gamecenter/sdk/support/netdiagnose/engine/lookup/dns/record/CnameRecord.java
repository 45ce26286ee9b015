/*
 * Reads one domain name from the record data with DNSUtils.readName, keeps it in cname, adds it as
 * the CNAME field and marks the record valid. If the read throws, the error is logged and
 * setValid(true) is skipped.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSRRData;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;

/**
 * 规范域名
 *
 */
public class CnameRecord extends DNSRRData {

    public String cname;

    @Override
    protected void parseData(DataInputStream is, byte[] oriBytes) {
        try {
            cname = DNSUtils.readName(is, oriBytes);
            addField(true,"CNAME", cname);
            setValid(true);
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.error("DNS5CNameData", "doInit error: ", t);
        }
    }

}
