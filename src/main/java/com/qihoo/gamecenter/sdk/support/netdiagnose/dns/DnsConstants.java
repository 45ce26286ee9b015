/*
 * Maps DNS numeric codes to enum constants. DnsType pairs each resource record type code with a
 * record class and a display name, and DnsClass pairs each class code with a label. Both enums
 * offer the same lookups: fromCode scans the constants in order and returns the match or null, and
 * describeCode turns that into a printable name, with a fallback for unknown codes.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.ARecord;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.CnameRecord;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.HInfoRecord;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.MInfoRecord;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.MbRecord;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.MdRecord;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.MfRecord;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.MgRecord;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.MrRecord;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.MxRecord;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.NsRecord;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.NullRecord;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.PtrRecord;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.SoaRecord;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.TxtRecord;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.WksRecord;

/**
 * DNS结构中的常量定义。
 */
public class DnsConstants {

    /**
     * 资源记录类型。
     */
  public static enum DnsType {
    /**
     * Codes 1 to 16 each map to the record class used for that type.
     */
    em1Address(1, ARecord.class, "A"),
    em2NS(2, NsRecord.class, "NS"),
    em3MD(3, MdRecord.class, "MD"),
    em4MF(4, MfRecord.class, "MF"),
    em5CName(5, CnameRecord.class, "CNAME"),
    em6SOA(6, SoaRecord.class, "SOA"),
    em7MB(7, MbRecord.class, "MB"),
    em8MG(8, MgRecord.class, "MG"),
    em9MR(9, MrRecord.class, "MR"),
    em10Null(10, NullRecord.class, "NULL"),
    em11WKS(11, WksRecord.class, "WKS"),
    em12PTR(12, PtrRecord.class, "PTR"),
    em13HInfo(13, HInfoRecord.class, "HINFO"),
    em14MInfo(14, MInfoRecord.class, "MINFO"),
    em15MX(15, MxRecord.class, "MX"),
    em16Txt(16, TxtRecord.class, "TXT"),
    /**
     * Codes 252 to 255 have no record class, so getRecordClass returns null for them and callers
     * must check before using it; their names are descriptions rather than mnemonics.
     */
    em252(252, null, "request for a transfer of an entire zone"),
    em253(253, null, "request for mailbox-related records (MB, MG or MR)"),
    em254(254, null, "request for mail agent RRs (Obsolete - see MX)"),
    em255(255, null, "request for all records"),
    ;

    public static DnsType[] getValues() {
      // Each caller gets its own array and may change it without affecting the enum.
      return DnsType.values().clone();
    }

    public static DnsType fromCode(int code) {
      // Linear scan over the 20 constants; codes are unique, so the first match is the only one.
      // Any other code gives null, e.g. fromCode(28).
      DnsType type = null;
      for(DnsType item : getValues()) {
        if(item.getCode()== code) {
          type = item;
          break;
        }
      }

      return type;
    }


    public static String describeCode(int code) {
      DnsType found = fromCode(code);
      // Example: describeCode(15) gives "MX", and describeCode(99) gives "Unknown (99)".
      return found != null ? found.getName() : "Unknown (" + code + ")";
    }


    private int code;
    private String name;
    /**
     * Raw Class, null for the query-only codes 252 to 255.
     */
    private Class recordClass;
    DnsType(int code, Class clazz, String name) {
      this.code = code;
      this.name = name;
      this.recordClass = clazz;
    }

    public String getName() {
      return name;
    }
    public int getCode() {
      return code;
    }
    public Class getRecordClass() { return recordClass; }
  }

    /**
     * 资源记录的类别。
     */
    public static enum DnsClass {
        emIn(1, "IN"),
        emCS(2, "CS"),
        emCH(3, "CH"),
        emHS(4, "HS"),
        /**
         * 255 is a query-only wildcard class.
         */
        emAny(255, "any class (*)"),
        ;

        public static DnsClass[] getValues() {
            return DnsClass.values().clone();
        }

        public static DnsClass fromCode(int code) {
            // Same scan as DnsType.fromCode: null for any code other than 1, 2, 3, 4 or 255.
            DnsClass type = null;
            for(DnsClass item : getValues()) {
                if(item.getCode()== code) {
                    type = item;
                    break;
                }
            }

            return type;
        }


        public static String describeCode(int code) {
            DnsClass found = fromCode(code);
            // Example: describeCode(1) gives "IN", and describeCode(7) gives "Unknown (7)".
            return found != null ? found.getLabel() : "Unknown (" + code + ")";
        }


        private int code;
        private String label;
        DnsClass(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
        public int getCode() {
            return code;
        }
    }
}
