/*
 * Base for the decoded payload of one resource record. decode looks up the concrete subclass for a
 * type code, creates it reflectively and hands it the payload bytes. The subclass's parseData
 * records text fields through addField, and getSummary and getVerbose format those fields as key:
 * value lines.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DnsConstants.DnsType;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class DNSRRData {


	/**
	 * Every field added with a non-empty key; getSummary formats it.
	 */
	private HashMap infoMap;
	/**
	 * Only fields added with verbose true; getVerbose formats it.
	 */
	private HashMap verboseMap;
	private boolean valid;

	public DNSRRData(){
		infoMap = new HashMap();
		verboseMap = new HashMap();
		valid = false;
	}

	/**
	 * 解码获取DNSRRData对象
	 */
	public static DNSRRData decode(int type, byte[] data, int offset, int len) {
		DNSRRData rdata = null;
		try {
			DnsType dtype = DnsType.fromCode(type);

			Class clazz = dtype.getRecordClass();
			if (clazz != null) {
				rdata = (DNSRRData) clazz.newInstance();
				rdata.parse(data, offset, len);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Logger.error("DNSRRData", "decode error: ", e);
		}
		return rdata;
	}

	public final String getSummary() {
		return formatMap(infoMap);
	}

	public final String getVerbose() {
		return formatMap(verboseMap);
	}


	protected abstract void parseData(DataInputStream in, byte[] data);

	public final void parse(byte[] data, int offset, int len) {

		// The stream covers only the payload, while data is the whole message, so names inside the
		// payload can still follow compression pointers.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, len));
		parseData(in, data);
	}

	protected final void setValid(boolean valid) {
		this.valid = valid;
	}

	protected final void addField(boolean verbose, String key, String value) {
		// An empty key is kept out of the summary map but still goes into the verbose map when
		// verbose is true.
		if (!TextUtils.isEmpty(key)) {
			infoMap.put(key, value);
		}

		if (verbose) {
			verboseMap.put(key, value);
		}
	}

	private String formatMap(Map kvs) {
		String data = "";
		// HashMap keeps no fixed order, so line order may vary between runs; an empty value prints
		// the key alone.
		if (!kvs.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String k : (Set<String>)kvs.keySet()) {
				String v = (String) kvs.get(k);
				sb.append(k);
				if (!TextUtils.isEmpty(v)) {
					sb.append(": ").append(v);
				}
				sb.append("\n");
			}
			data = sb.toString();
		}
		return data;
	}
}
