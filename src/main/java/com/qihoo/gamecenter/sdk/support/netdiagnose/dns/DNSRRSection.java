/*
 * Parses one resource record from the message stream: owner name, type, class, TTL and payload
 * length. It hands the payload bytes to DNSRRData.decode for type-specific decoding and then skips
 * past them. dump and toSummary render the record as text, naming codes through DnsType and
 * DnsClass when they are known.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import com.qihoo.gamecenter.sdk.support.netdiagnose.core.lookup.DnsFormatter;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DnsConstants.DnsClass;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DnsConstants.DnsType;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DNSRRSection {
    public boolean valid ;
    public int rrClass, rdLength, ttl, type;
    /**
     * Stays null when rdLength is 0 or when decoding yields nothing.
     */
    public DNSRRData rdata;
    public String name;
    public void writeTo(DataOutputStream out){
        
    }
    
    /**
     * Always returns a record; the caller checks valid.
     */
    public static DNSRRSection parse(DataInputStream in, byte[] allData){
        DNSRRSection rr = new DNSRRSection();
        rr.load(in, allData);
        return rr;
    }
    
    public void load(DataInputStream in, byte[] allData) {
        try {
            name = DNSUtils.readName(in, allData);
            type = in.readShort() & 0xFFFF;
            rrClass = in.readShort() & 0xFFFF;
            // readInt is signed, so a TTL with its top bit set appears negative.
            ttl = in.readInt();
            rdLength = in.readShort() & 0xFFFF;

            if (rdLength > 0) {
                // The stream reads allData from index 0, so bytes consumed equal the array length
                // minus what remains, which is the payload's start. For example, a 100-byte
                // message with 40 bytes still unread puts the payload at 60.
                int offset = allData.length  - in.available() ;
                rdata = DNSRRData.decode(type, allData, offset, rdLength);
                // The payload was decoded from the array, not the stream, so the stream must be
                // moved past it here or the next record would start inside this payload.
                in.skip(rdLength);
            }
            // On any error valid stays false and the exception is logged, not thrown, so
            // DNSMessage.load keeps going.
            valid = true;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("DNSRRSection", "doInit error: ", e);
        }
    }

    public String dump(){
        StringBuilder sb = new StringBuilder();
        sb.append("NAME: ").append(name).append("\n");
        sb.append("TYPE: ");
        DnsType dtype = DnsType.fromCode(type);
        if (dtype == null) {
            sb.append(type).append(" (Unknown)");
        } else {
            sb.append(dtype.getCode()).append(" ").append(dtype.getName());
        }
        sb.append("\n");
        
        sb.append("CLASS: ");
        DnsClass dclass = DnsClass.fromCode(rrClass);
        if (dclass == null) {
            sb.append(rrClass).append(" (Unknown)");
        } else {
            sb.append(dclass.getCode()).append(" ").append(dclass.getLabel());
        }
        sb.append("\n");
        
        sb.append("TTL: ").append(ttl).append("\n");
        sb.append("RDLENGTH: ").append(rdLength).append("\n");
        sb.append("RDATA:\n");
        if (rdata != null) {
            // Uses getSummary, which holds all fields with a non-empty key, whereas toSummary uses
            // getVerbose, which holds only fields flagged verbose.
            sb.append(DnsFormatter.indent(rdata.getSummary(), 1));
        } else {
            sb.append("null");
        }
        sb.append("\n");
        
        return sb.toString();
    }

    /**
     * A shorter form than dump, with no class or payload-length lines.
     */
    public String toSummary(){
        StringBuilder sb = new StringBuilder();
        sb.append("NAME: ").append(name).append("\n");
        sb.append("TYPE: ");
        DnsType dtype = DnsType.fromCode(type);
        if (dtype == null) {
            sb.append(type).append(" (Unknown)");
        } else {
            sb.append(dtype.getCode()).append(" ").append(dtype.getName());
        }
        sb.append("\n");
        
        sb.append("TTL: ").append(ttl).append("\n");
        sb.append("RDATA:\n");
        if (rdata != null) {
            sb.append(DnsFormatter.indent(rdata.getVerbose(), 1));
        } else {
            sb.append("null");
        }
        sb.append("\n");
        return sb.toString();
    }
}
