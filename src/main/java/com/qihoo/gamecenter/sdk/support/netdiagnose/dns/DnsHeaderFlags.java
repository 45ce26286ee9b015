/*
 * Packs and unpacks the 16-bit DNS header flags word: each field holds one bit group, encode
 * shifts the groups into place and decode masks them back out. describe lists every field with a
 * readable label. describeBrief shows the authority, recursion-available and response-code labels
 * for a response, and only recursion desired for a query.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

public class DnsHeaderFlags {

  /**
   * Indexed by rcode; codes 5 to 15 fall outside the table and are shown as "UNKnown".
   */
  private static final String[] RCODE_NAMES =
    new String[] {"No error", "Format error",
              "Server failure", "Name Error", "Not Implemented"};
  /**
   * Indexed by opcode 0 to 2.
   */
  private static final String[] OPCODE_NAMES =
    new String[] {"QUERY", "IQUERY", "STATUS"};

  public static DnsHeaderFlags parse(short flags) {
    DnsHeaderFlags obj = new DnsHeaderFlags();
    obj.decode(flags);
    return obj;
  }

  public static DnsHeaderFlags create() {
    return new DnsHeaderFlags();
  }


  // QR(1)    OPCODE(4)    AA(1)   TC(1)   RD(1)
  // RA(1)    Z(3)    RCODE(4)

  public int qr; // 1 bit
  public int opcode; // 4 bit
  public int aa; // 1 bit
  public int tc; // 1 bit
  public int rd; // 1 bit
  public int ra; // 1 bit
  public int z; // 3 bit
  public int rcode; // 4 bit

  /**
   * Each field must fit its bit width, since a larger value overlaps the next field's bits.
   * Example: qr=1, rd=1, ra=1, rcode=3 gives 0x8183, which is negative as a short.
   */
  public short encode() {
    return (short)(  qr << 15
            | opcode << 11
            | aa << 10
            |tc << 9
            |rd << 8
            |ra << 7
            |z << 4
            |rcode);
  }

  public void decode(short flags) {
    // The short is sign-extended to int, but each mask keeps only bits inside the low 16. Example:
    // 0x8180 decodes to qr=1, rd=1, ra=1 and all other fields 0.
    qr = (flags & 0xf000) >> 15;
    opcode = (flags & 0x7800) >> 11;
    aa = (flags & 0x400) >> 10;
    tc = (flags & 0x200) >> 9;
    rd = (flags & 0x100) >> 8;
    ra = (flags & 0x80) >> 7;
    z = (flags & 0x70) >> 4;
    rcode = flags & 0xf;
  }


  public String describe(){
    StringBuilder result = new StringBuilder();
    result.append("qr=").append(qr).append(" ");

    result.append("opcode=").append(opcode).append(" ")
      .append(opcodeName(opcode)).append("\n");
    result.append("aa=").append(aa).append(" ").append(authoritativeLabel(aa)).append("\n");
    result.append("tc=").append(tc).append(" ").append(truncatedLabel(tc)).append("\n");
    result.append("rd=").append(rd).append(" ").append(recursionDesiredLabel(rd)).append("\n");
    result.append("ra=").append(ra).append(" ").append(recursionAvailableLabel(ra)).append("\n");
    result.append("z=").append(z).append("\n");
    result.append("rcode=").append(rcode).append(" ").append(rcodeName(rcode)).append("\n");

    return result.toString();
  }

  public String describeBrief() {
    StringBuilder result = new StringBuilder();
    // qr=1 marks a response.
    if(qr == 1) {
      result.append(authoritativeLabel(aa)).append("|");
      result.append(recursionAvailableLabel(ra)).append("\n");
      result.append(rcodeName(rcode)).append("\n");
    } else {
      result.append(recursionDesiredLabel(rd)).append("\n");
    }

    return result.toString();
  }

  private String opcodeName(int code) {
    // Example: opcode 2 gives "STATUS", and opcode 5 gives "Unknow op (5)".
    if(code >= 0 && code < OPCODE_NAMES.length) {
      return OPCODE_NAMES[code];
    } else {
      return "Unknow op (" + code + ")";
    }
  }

  private String rcodeName(int code) {
    if(code < 0 || code >= RCODE_NAMES.length) {
      return "UNKnown";
    }

    return RCODE_NAMES[code];
  }

  private String authoritativeLabel(int value) {
    // Any value other than 1 gives the negative label.
    return 1 == value ? "Authoritative" : "Inauthoritative";
  }

  private String truncatedLabel(int value) {
    return 1 == value ? "Truncated" : "NotTruncated";
  }

  private String recursionDesiredLabel(int value) {
    return 1 == value ? "RecursionDesired" : "RecursionNotDesired";
  }

  private String recursionAvailableLabel(int value) {
    return 1 == value ? "RecursionAvailable" : "RecursionNotAvailable";
  }
}
