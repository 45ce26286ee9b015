/*
 * Tests DNSMessage building and parsing against hand-written wire bytes. The helpers append to one
 * shared output stream. reply writes a 12-byte header and one question, then one record for each
 * supported type whose names end in a compression pointer back to the question name, and finally
 * one oversized record. The tests check a query's exact bytes and its parse, decoding of every
 * record type from an offset inside a larger buffer, rejection of short or out-of-range input, and
 * DnsFormatter.indent.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.support.netdiagnose.core.lookup.DnsFormatter;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSMessage;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DNSRRSection;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DnsConstants.DnsType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DNSMessageTest {

    /**
     * JUnit makes a new test instance per test, so each test starts with an empty stream.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    /** a name's own labels, ending in a pointer to the question's name at offset 12 */
    private byte[] name(String... labels) {
        ByteArrayOutputStream name = new ByteArrayOutputStream();
        for (String label : labels) {
            name.write(label.length());
            name.write(label.getBytes(), 0, label.length());
        }
        // 0xC0 sets the two high bits that mark a pointer, and 12 is the first byte after the
        // fixed header, so name("n2") decodes to n2 followed by the question name.
        name.write(0xC0);
        name.write(12);
        return name.toByteArray();
    }

    /**
     * A length-prefixed character string: "ARM" becomes 3, 'A', 'R', 'M'.
     */
    private static byte[] charString(String text) {
        byte[] result = new byte[text.length() + 1];
        result[0] = (byte) text.length();
        System.arraycopy(text.getBytes(), 0, result, 1, text.length());
        return result;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            all.write(part, 0, part.length);
        }
        return all.toByteArray();
    }

    /**
     * Appends one resource record owned by the question name: pointer, type, class 1, TTL of 300
     * seconds, rdata length, then rdata.
     */
    private void record(int type, byte[] rdata) throws IOException {
        out.write(new byte[]{(byte) 0xC0, 12});
        out.writeShort(type);
        out.writeShort(1);
        out.writeInt(300);
        out.writeShort(rdata.length);
        out.write(rdata);
    }

    private byte[] reply() throws IOException {
        // Header fields in order: ID, flags, then 1 question, 16 answers, 0 authority and 1
        // additional record; the 17 records written below fill exactly those counts.
        out.writeShort(0xBEEF);
        out.writeShort(0x8180);
        out.writeShort(1);
        out.writeShort(16);
        out.writeShort(0);
        out.writeShort(1);
        // The question: three labels, the root byte 0, type 1 and class 1.
        out.write(new byte[]{2, 'z', 'p', 7, 'e', 'x', 'a', 'm', 'p', 'l', 'e', 3, 'c', 'o', 'm', 0, 0, 1, 0, 1});
        record(1, new byte[]{1, 2, 3, 4});
        // These eight types each carry a single domain name as rdata.
        for (int type : new int[]{2, 3, 4, 5, 7, 8, 9, 12}) {
            record(type, name("n" + type));
        }
        // SOA rdata: primary name, mailbox name, then five 32-bit values with serial 9 followed by
        // 1, 2, 3 and 4.
        record(6, concat(name("ns"), name("admin"), new byte[]{0, 0, 0, 9, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0, 3, 0, 0, 0, 4}));
        record(10, new byte[]{7, 8});
        record(11, new byte[]{10, 0, 0, 1, 6, (byte) 0x80});
        record(13, concat(charString("ARM"), charString("Linux")));
        record(14, concat(name("rm"), name("em")));
        // MX rdata: preference 10 followed by the exchange name.
        record(15, concat(new byte[]{0, 10}, name("mail")));
        record(16, concat(charString("v=game"), charString("zp")));
        byte[] big = new byte[40000];
        Arrays.fill(big, (byte) 1);
        // The 17th record lands in the additional section; 40000 is above 32767, so writeShort
        // stores 0x9C40, which reads back as 40000 only when parsed unsigned.
        record(10, big);
        return bytes.toByteArray();
    }

    @Test
    public void queryRoundTrip() {
        // A query with ID 0x1234 asking for MX: the expected bytes are the ID, flags 0x0100, one
        // question and zero for the other counts, then each label with its length, the root byte,
        // type 15 and class 1.
        byte[] query = DNSMessage.newQuery(0x1234, "game.360.cn", DnsType.em15MX).toBytes();
        assertArrayEquals(new byte[]{0x12, 0x34, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 4, 'g', 'a', 'm', 'e', 3, '3', '6', '0', 2, 'c', 'n', 0, 0, 15, 0, 1},
                query);
        DNSMessage parsed = DNSMessage.fromBytes(query, 0, query.length);
        assertTrue(parsed.valid);
        assertEquals(0x1234, parsed.header.id);
        assertEquals("game.360.cn", parsed.questions.get(0).name);
        // The summary lists only the flags that are set, then name, type and class joined by bars.
        assertEquals("FLAG:RecursionDesired\ngame.360.cn|MX|IN\n", parsed.toSummary());
        assertTrue(parsed.dump().contains("Question Section 1 :\n\tQNAME: game.360.cn\n\tQTYPE: 15 MX\n"));
    }

    @Test
    public void replyInALargerBufferDecodesEveryRecordType() throws IOException {
        byte[] message = reply();
        // The message sits at offset 5 of a buffer padded with 0x55, so the parser must start at
        // the given offset and resolve the offset-12 pointers from the message start; counted from
        // the buffer start they would land inside the header.
        byte[] buffer = new byte[message.length + 64];
        Arrays.fill(buffer, (byte) 0x55);
        System.arraycopy(message, 0, buffer, 5, message.length);
        DNSMessage reply = DNSMessage.fromBytes(buffer, 5, message.length);

        assertTrue(reply.valid);
        assertEquals(0xBEEF, reply.header.id);
        assertEquals(16, reply.answers.size());
        String[] expected = {
                "ADDRESS: 1.2.3.4", "NSDNAME: n2.zp.example.com", "MADNAME: n3.zp.example.com", "MADNAME: n4.zp.example.com",
                "CNAME: n5.zp.example.com", "MADNAME: n7.zp.example.com", "MGMNAME: n8.zp.example.com", "NEWNAME: n9.zp.example.com",
                "PTRDNAME: n12.zp.example.com", "MNAME: ns.zp.example.com", "content: 0x07 0x08", "PROTOCOL: 6",
                "CPU: ARM", "EMAILBX: em.zp.example.com", "EXCHANGE: mail.zp.example.com", "TXT-DATA: \"v=game\" \"zp\""};
        // Answers keep wire order (A, the eight name types, then SOA, NULL, WKS, HINFO, MINFO, MX
        // and TXT), and each is owned by the decompressed question name.
        for (int i = 0; i < expected.length; i++) {
            DNSRRSection answer = reply.answers.get(i);
            assertEquals("zp.example.com", answer.name);
            assertTrue(answer.rdata.getSummary(), answer.rdata.getSummary().contains(expected[i]));
        }
        DNSRRSection big = reply.additionalRecords.get(0);
        assertEquals(40000, big.rdLength);
        // NULL rdata is summarised as a hex byte list, here starting with the fill value 1.
        assertTrue(big.rdata.getSummary().startsWith("content: 0x01 0x01"));
        assertTrue(reply.toSummary().contains("ANSWER: \n\tNAME: zp.example.com\n\tTYPE: 1 A\n"));
        assertTrue(reply.dump().contains("SERIAL: 9"));
    }

    @Test
    public void aShortOrMisplacedReplyIsReportedInvalid() {
        // Three bytes cannot hold the 12-byte header, so the message is invalid and the summary
        // holds only the validity line.
        DNSMessage cut = DNSMessage.fromBytes(new byte[3], 0, 3);
        assertFalse(cut.valid);
        assertTrue(cut.dump().contains("HEADER VALID: false"));
        assertEquals("VALID: false\n", cut.toSummary());

        // Offset 8 lies past the end of the 3-byte array, and the dump then shows an empty header.
        DNSMessage outside = DNSMessage.fromBytes(new byte[3], 8, 3);
        assertTrue(outside.dump().startsWith("VALID: false\nheader: \n"));
        assertEquals("VALID: false\n", outside.toSummary());
    }

    @Test
    public void indentKeepsTheTrailingNewline() {
        // Each non-empty line gets the tabs; the blank line stays bare and no tabs follow the
        // final newline.
        assertEquals("\t\ta\n\n\t\tb\n", DnsFormatter.indent("a\n\nb\n", 2));
        assertEquals("", DnsFormatter.indent("", 1));
    }
}
