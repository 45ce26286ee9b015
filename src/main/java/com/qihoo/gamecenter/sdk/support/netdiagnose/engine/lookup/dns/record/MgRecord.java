/*
 * Reads one domain name from the record data into the private mgmname field, adds it as the
 * MGMNAME field and marks the record valid. If reading fails, the error is logged and no field is
 * added.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSRRData;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;

/**
 * 邮件组成员 RR
 *
 */
public class MgRecord extends DNSRRData {

    private String mgmname;

    @Override
    protected void parseData(DataInputStream is, byte[] oriBytes) {
        try {
            mgmname = DNSUtils.readName(is, oriBytes);
            addField(true,"MGMNAME", mgmname);
            setValid(true);
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.error("DNS8MGData", "doInit error: ", t);
        }
    }


}
