/*
 * Reads two domain names and then five 32-bit integers, in that fixed order, into mname, rname and
 * serial, refresh, retry, expire and minimum. It then adds all seven as fields and marks the
 * record valid.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSRRData;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;

/**
 * SOA
 *
 */
public class SoaRecord extends DNSRRData {

    public String mname;
    public String rname;
    public int serial;
    public int refresh;
    public int retry;
    public int expire;
    public int minimum;

    @Override
    protected void parseData(DataInputStream is, byte[] oriBytes) {
        try {
            mname = DNSUtils.readName(is, oriBytes);
            rname = DNSUtils.readName(is, oriBytes);
            // Each of the five integers is read as a big-endian four-byte value, as
            // DataInputStream.readInt does.
            serial = is.readInt();
            refresh = is.readInt();
            retry = is.readInt();
            expire = is.readInt();
            minimum = is.readInt();
            addField(true,"MNAME", mname);
            // Only MNAME is added with true as the first argument; the other six fields use false.
            addField(false,"RNAME", rname);
            addField(false,"SERIAL", serial + "");
            addField(false,"REFRESH", refresh + "");
            addField(false,"RETRY", retry + "");
            addField(false,"EXPIRE", expire + "");
            addField(false,"MINIMUM", minimum + "");
            setValid(true);
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.error("DNS6SOAData", "doInit error: ", t);
        }
    }

}
