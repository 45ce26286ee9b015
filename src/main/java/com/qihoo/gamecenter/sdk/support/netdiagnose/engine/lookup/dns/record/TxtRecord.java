/*
 * Reads character strings until the stream reports no bytes left, collects them in texts, and
 * joins each one as a quoted string followed by a space. The result is added as TXT-DATA before
 * the record is marked valid.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSRRData;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;
import java.util.ArrayList;

/**
 * 文本字符串
 *
 */
public class TxtRecord extends DNSRRData {

    public ArrayList texts;

    @Override
    protected void parseData(DataInputStream is, byte[] oriBytes) {
        try {
            // texts is created only when it is null, so a second parseData call on the same object
            // appends to the earlier strings.
            if (texts == null) {
                texts = new ArrayList();
            }
            while (is.available() > 0) {
                texts.add(DNSUtils.readCharString(is, oriBytes));
            }
            StringBuilder sb = new StringBuilder();
            for (String text : (ArrayList<String>) texts) {
                sb.append("\"").append(text).append("\" ");
            }
            addField(true,"TXT-DATA", sb.toString());
            setValid(true);
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.error("DNS16TxtData", "doInit error: ", t);
        }
    }

}
