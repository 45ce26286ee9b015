/*
 * Models one DNS message as a header plus four ordered section lists, and converts it between wire
 * bytes and objects. Parsing runs fromBytes, then load, then the header and per-section parse
 * methods, all reading one shared stream in order. Building runs newQuery, then initQuery, then
 * toBytes, which writes the header and each list back in that same order. dump and toSummary turn
 * a message into diagnostic text; toSummary picks query or response content from the header's QR
 * flag. The valid flag is set only by a load whose parse completes or by initQuery.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.netdiagnose.core.lookup.DnsFormatter;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DnsConstants.DnsClass;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DnsConstants.DnsType;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class DNSMessage {

    /**
     * Null until load or initQuery sets it; dump and toSummary check for null, while toBytes on a
     * header-less message returns null because writeTo's failure is caught there.
     */
    public DnsHeader header;

    public ArrayList<DNSQuerySection> questions;

    public ArrayList<DNSRRSection> answers;

    public ArrayList<DNSRRSection> authorityRecords;
    public ArrayList<DNSRRSection> additionalRecords;

    public boolean valid;

    /**
     * Lists start empty so load and initQuery can append directly and dump, toSummary and writeTo
     * can iterate without null checks.
     */
    public DNSMessage() {
        valid = false;
        questions = new ArrayList<DNSQuerySection>();
        answers = new ArrayList<DNSRRSection>();
        authorityRecords = new ArrayList<DNSRRSection>();
        additionalRecords = new ArrayList<DNSRRSection>();
    }

    /**
     * 
     * @param offset
     *            起始位置
     * @param len
     *            从起始位置开始读取
     */
    public static DNSMessage fromBytes(byte[] data, int offset, int len) {
        // Never returns null; after a parse failure the message has valid false and holds whatever
        // sections were read before the error.
        DNSMessage msg = new DNSMessage();
        msg.load(data, offset, len);
        return msg;
    }

    /**
     * 生成查询
     * @param trans_id  ID
     * @param domain  域名
     */
    public static DNSMessage newQuery(int trans_id, String domain, DnsType dnstype) {
        DNSMessage msg = new DNSMessage();
        msg.initQuery(trans_id, domain, dnstype);
        return msg;
    }

    /**
     * 从字节流获取DNS回复
     * @param data  包数据
     * @param offset 开始解析的位置
     * @param len 从offset开始，读取长度
     */
    public void load(byte[] data, int offset, int len) {
        DataInputStream in = null;
        try {
            // Copies only the message bytes so that index 0 is the start of the DNS message.
            // Compression pointers in names, and the offset arithmetic in DNSRRSection.load, count
            // from there: with offset 20 and len 60, a pointer to 12 reads copy byte 12, which was
            // data[32].
            data = Arrays.copyOfRange(data, offset, offset + len);
            in = new DataInputStream(new ByteArrayInputStream(data));
            // The header and every section read from this one stream, so the header must come
            // first and the sections must be read in wire order.
            header = DnsHeader.fromStream(in, data);
            // Query Section
            for (int i = 0; i < header.questionCount; i++) {
                DNSQuerySection q = DNSQuerySection.parse(in, data);
                questions.add(q);
            }
            // Answer Section
            for (int i = 0; i < header.answerCount; i++) {
                DNSRRSection rr = DNSRRSection.parse(in, data);
                answers.add(rr);
            }
            // Authority RR
            for (int i = 0; i < header.authorityCount; i++) {
                DNSRRSection rr = DNSRRSection.parse(in, data);
                authorityRecords.add(rr);
            }
            // Additional RR
            for (int i = 0; i < header.additionalCount; i++) {
                DNSRRSection rr = DNSRRSection.parse(in, data);
                additionalRecords.add(rr);
            }
            // Reached only when nothing threw; the message-level flag follows the header alone,
            // not the individual sections.
            valid = header.valid;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("DNSMessage", "load error: ", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {

                }
            }
        }
    }

    //解析详细信息
    public String dump() {
        StringBuilder sb = new StringBuilder();
        sb.append("VALID: ").append(valid).append("\n");
        sb.append("header: \n");
        // If load failed before the header was read, an empty string is indented in its place.
        sb.append(DnsFormatter.indent(header != null ? header.describe() : "", 1)).append("\n");
        int i = 1;
        for (DNSQuerySection qs : questions) {
            sb.append("Question Section ").append(i).append(" :\n");
            sb.append(DnsFormatter.indent(qs.dump(), 1));
            i++;
        }
        sb.append("\n");
        i = 1;
        for (DNSRRSection record : answers) {
            sb.append("Answer Section ").append(i).append(" :\n");
            sb.append(DnsFormatter.indent(record.dump(), 1));
            i++;
        }
        sb.append("\n");
        i = 1;
        for (DNSRRSection record : authorityRecords) {
            sb.append("Authority Record ").append(i).append(" :\n");
            sb.append(DnsFormatter.indent(record.dump(), 1));
            i++;
        }
        sb.append("\n");
        i = 1;
        for (DNSRRSection record : additionalRecords) {
            sb.append("Additional Record: ").append(i).append(" :\n");
            sb.append(DnsFormatter.indent(record.dump(), 1));
            i++;
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * 构造询问包
     *
     * @param trans_id 唯一标识
     * @param domain  域名
     * @param dnsType  询问类型
     */
    public void initQuery(int trans_id, String domain, DnsType dnsType) {
        valid = true;
        // header
        header = DnsHeader.create(trans_id, 1);
        // query section
        DNSQuerySection q = DNSQuerySection.create(domain, dnsType, DnsClass.emIn);
        questions.add(q);
    }

    /**
     * 对象序列化
     *
     * @return byte[]
     */
    public byte[] toBytes() {
        byte[] data = null;
        ByteArrayOutputStream bs = null;
        DataOutputStream out = null;
        try {
            bs = new ByteArrayOutputStream();
            out = new DataOutputStream(bs);
            writeTo(out);
            // Reached only if writeTo threw nothing; otherwise data stays null, so callers must
            // handle a null return.
            data = bs.toByteArray();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("DNSMessage", "toBytes error: ", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
        return data;
    }

    /**
     * 获取对象摘要
     */
    public String toSummary() {
        StringBuilder sb = new StringBuilder();
        // Without a header or flags only the validity line can be produced.
        if (header == null || header.flags == null) {
            return sb.append("VALID: ").append(valid).append("\n").toString();
        }
        sb.append(header.describeFlags());
        // QR bit 0 marks a query, so only the questions are listed; for a response only the three
        // record lists are listed and the questions are left out.
        if (header.flags.qr == 0) {
            // query
            for (DNSQuerySection qs : questions) {
                sb.append(qs.toSummary());
            }
        } else {
            // response
            String rr = null;
            for (DNSRRSection record : answers) {
                rr = record.toSummary();
                // Records whose summary is empty get no heading.
                if (!TextUtils.isEmpty(rr)) {
                    sb.append("ANSWER: \n").append(DnsFormatter.indent(rr, 1));
                }
            }
            
            for (DNSRRSection record : authorityRecords) {
                rr = record.toSummary();
                if (!TextUtils.isEmpty(rr)) {
                    sb.append("AUTH: \n").append(DnsFormatter.indent(rr, 1));
                }
            }
            
            for (DNSRRSection record : additionalRecords) {
                rr = record.toSummary();
                if (!TextUtils.isEmpty(rr)) {
                    sb.append("ADD: \n").append(DnsFormatter.indent(rr, 1));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Writes in the same order load reads. Exceptions from the header or question writes propagate
     * to toBytes, which turns them into a null result.
     */
    private void writeTo(DataOutputStream out) {
        header.writeTo(out);
        // Query Section
        for (DNSQuerySection q : questions) {
            q.writeTo(out);
        }
        // answers
        for (DNSRRSection rr : answers) {
            rr.writeTo(out);
        }
        // Authority RR
        for (DNSRRSection rr : authorityRecords) {
            rr.writeTo(out);
        }
        // Additional RR
        for (DNSRRSection rr : additionalRecords) {
            rr.writeTo(out);
        }
    }
}
