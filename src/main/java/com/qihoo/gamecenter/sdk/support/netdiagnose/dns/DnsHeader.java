/*
 * Holds the fixed 12-byte DNS message header as six 16-bit fields, with the second field split out
 * into DnsHeaderFlags. fromStream fills a header from a stream and marks it valid only if all six
 * fields were read. create builds a query header, and writeTo serialises a header in the same
 * field order. describe and describeFlags render the header as text for diagnostics.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import com.qihoo.gamecenter.sdk.support.netdiagnose.core.lookup.DnsFormatter;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * DNS报文的头部。
 */
public class DnsHeader {

  /**
   * Reads 12 bytes from the stream's current position, so the stream must sit at the start of a
   * message.
   */
  public static DnsHeader fromStream(DataInputStream inputStream, byte[] buffer){
    DnsHeader obj = new DnsHeader();
    obj.readFrom(inputStream, buffer);
    return obj;
  }

  public static DnsHeader create(int id, int quesetionCount){
    DnsHeader obj = new DnsHeader();
    obj.initialize(id, quesetionCount);
    return obj;
  }

  /**
   * Message id, kept in the range 0 to 65535.
   */
  public int id;  // 2

  // QR（1）    OPCODE(4)    AA(1)   TC(1)   RD(1)
  // RA（1）    Z(3)    RCODE(4)
  public DnsHeaderFlags flags; // 2

  public int questionCount; // 2
  public int answerCount; // 2
  public int authorityCount; // 2
  public int additionalCount; // 2


  /**
   * Set by initialize, and by readFrom only after all six fields are read. It stays false if the
   * stream ends early, though fields read before the failure keep their values.
   */
  public boolean valid = false;

  public void readFrom(DataInputStream inputStream, byte[] buffer) {
    try {
      // Masking with 0xffff undoes the sign extension of readShort: the bytes FF FF read as -1 and
      // become 65535.
      id = inputStream.readShort() & 0xffff;
      flags = DnsHeaderFlags.parse(inputStream.readShort());
      questionCount = inputStream.readShort() & 0xffff;
      answerCount = inputStream.readShort() & 0xffff;
      authorityCount = inputStream.readShort() & 0xffff;
      additionalCount = inputStream.readShort() & 0xffff;

      valid = true;
    } catch (Throwable t) {
      t.printStackTrace();
      Logger.error("DNSHeaderSection", "load error: ", t);
    }
  }

  public void initialize(int id, int questionCount) {
    this.valid = true;

    this.id = id;
    this.flags = DnsHeaderFlags.create();

    this.flags.qr = 0;
    this.flags.opcode = 0;
    this.flags.aa = 0;
    this.flags.tc = 0;
    // Only recursion desired is set, so flags.encode() gives 0x0100 for this standard query.
    this.flags.rd = 1;
    this.flags.ra = 0;
    this.flags.z = 0;
    this.flags.rcode = 0;

    this.questionCount = questionCount;
    this.answerCount = 0;
    this.authorityCount = 0;
    this.additionalCount = 0;
  }

  public void writeTo(DataOutputStream outputStream) {
    try {
      // writeShort writes the low 16 bits big-endian, so ids and counts up to 65535 round-trip
      // through readFrom.
      outputStream.writeShort(id);
      outputStream.writeShort(flags.encode());

      outputStream.writeShort(questionCount);
      outputStream.writeShort(answerCount);
      outputStream.writeShort(authorityCount);
      outputStream.writeShort(additionalCount);
    } catch (Throwable t) {
      // Rethrows the original exception, such as an IOException, without wrapping, although
      // writeTo declares no checked exception.
      throw sneakyThrow(t);
    }
  }

  public String describe(){
    StringBuilder sb = new StringBuilder();
    sb.append("HEADER VALID: ").append(valid).append("\n");
    sb.append("ID: ").append(id).append("\n");
    sb.append("FLAGS: ").append("\n");
    // flags is null when readFrom failed on the first field, so the flags block is then empty.
    sb.append(DnsFormatter.indent(flags != null ? flags.describe() : "", 1));
    sb.append("QDCOUNT: ").append(questionCount).append(" ");
    sb.append("ANCOUNT: ").append(answerCount).append(" ");
    sb.append("NSCOUNT: ").append(authorityCount).append(" ");
    sb.append("ARCOUNT: ").append(additionalCount).append("\n");

    return sb.toString();
  }

  public String describeFlags() {
    StringBuilder result = new StringBuilder();
    // Unlike describe, this needs flags set, either by initialize or by a readFrom that got past
    // the id.
    result.append("FLAG:").append(flags.describeBrief());

    return result.toString();
  }

  // 原样抛出异常（含受检异常），不做包装。
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Declared to return RuntimeException so callers can write throw sneakyThrow(t); T is inferred
    // as unchecked, so no throws clause is needed.
    throw (T) thrown;
  }
}
