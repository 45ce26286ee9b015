/*
 * Reads two domain names in sequence, rmailbx then emailbx, adds them as the RMAILBX and EMAILBX
 * fields and marks the record valid. An exception from either read is logged and skips
 * setValid(true).
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSRRData;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;

/**
 * 邮箱或者邮箱列信息记录
 *
 */
public class MInfoRecord extends DNSRRData {

    public String rmailbx;
    public String emailbx;

    @Override
    protected void parseData(DataInputStream is, byte[] oriBytes) {
        try {
            rmailbx = DNSUtils.readName(is, oriBytes);
            emailbx = DNSUtils.readName(is, oriBytes);
            // Fields are added only after both reads succeed, so a failure on the second name adds
            // neither field.
            addField(true,"RMAILBX",rmailbx);
            addField(true,"EMAILBX",emailbx);
            setValid(true);
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.error("DNS14MInfoData", "doInit error: ", t);
        }
    }
}
