/*
 * Reads a single domain name into newname, adds it as the NEWNAME field and marks the record
 * valid. A failure in readName is caught and logged, so neither addField nor setValid(true) runs.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSRRData;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;

/**
 * 邮件重命名 RR
 *
 */
public class MrRecord extends DNSRRData {

    public String newname;

    @Override
    protected void parseData(DataInputStream is, byte[] oriBytes) {
        try {
            newname = DNSUtils.readName(is, oriBytes);
            addField(true,"NEWNAME", newname);
            setValid(true);
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.error("DNS9MRData", "doInit error: ", t);
        }
    }
}
