/*
 * Reads one domain name from the record data into dname, adds it as the PTRDNAME field and marks
 * the record valid. A failure in readName is logged and skips the field and setValid(true).
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSRRData;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;

/**
 * 指向一个域名称RR
 */
public class PtrRecord extends DNSRRData {

    public String dname;

    @Override
    protected void parseData(DataInputStream is, byte[] oriBytes) {
        try {
            dname = DNSUtils.readName(is, oriBytes);
            addField(true,"PTRDNAME",dname);
            setValid(true);
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.error("DNS12PTRData", "doInit error: ", t);
        }
    }
}
