/*
 * Holds one DNS question entry: name, type code and class code. It is filled either by parse and
 * load from the stream shared with DNSMessage.load, or by create and init for an outgoing query.
 * writeTo puts it back on the wire; dump and toSummary render it as text.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DnsConstants.DnsClass;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DnsConstants.DnsType;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DNSQuerySection {
    /**
     * Always returns an object; check valid to know whether reading succeeded.
     */
    public static DNSQuerySection parse(DataInputStream in, byte[] allData) {
        DNSQuerySection o = new DNSQuerySection();
        o.load(in, allData);
        return o;
    }

    public boolean valid;

    public String name;

    public int type;
    public int qclass;

    public DNSQuerySection() {
        valid = false;
    }

    public static DNSQuerySection create(String name, DnsType type, DnsClass clazz) {
        DNSQuerySection o = new DNSQuerySection();
        o.init(name, type, clazz);
        return o;
    }

    public void load(DataInputStream in, byte[] allData) {
        try {
            name = DNSUtils.readName(in, allData);
            // readShort is signed, so the mask gives the unsigned 16-bit code: bytes FF FF become
            // 65535 rather than -1.
            type = in.readShort() & 0xFFFF;
            qclass = in.readShort() & 0xFFFF;
            // Set last, so it stays false if the name or either code could not be read; the error
            // is logged, not thrown, so the caller keeps parsing.
            valid = true;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("DNSQuerySection", "doInit error: ", e);
        }
    }

    public String dump() {
        StringBuilder sb = new StringBuilder();
        sb.append("QNAME: ").append(name).append("\n");
        sb.append("QTYPE: ").append(type).append(" ").append(DnsType.describeCode(type)).append("\n");
        sb.append("QCLASS: ").append(qclass).append(" ").append(DnsClass.describeCode(qclass)).append("\n");
        return sb.toString();
    }

    public void init(String name, DnsType type, DnsClass clazz) {
        valid = true;
        this.name = name;
        this.type = type.getCode();
        this.qclass = clazz.getCode();
    }

    /**
     * Unlike load, errors here escape unchecked, and DNSMessage.toBytes catches them and returns
     * null.
     */
    public void writeTo(DataOutputStream out) {
        try {
            DNSUtils.writeName(name, out);
            out.writeShort(type);
            out.writeShort(qclass);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public String toSummary() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append("|").append(DnsType.describeCode(type)).append("|").append(DnsClass.describeCode(qclass)).append("\n");
        return sb.toString();
    }

    // 原样抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the inferred type lets a checked exception leave without a throws clause;
        // the RuntimeException return type exists only so callers can write throw rethrow(e) and
        // satisfy the compiler.
        throw (T) thrown;
    }

}
