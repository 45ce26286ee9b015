/*
 * Wraps a bitmask of allowed report kinds; -1, or the no-argument constructor, makes it unlimited,
 * and update then clears no caches.
 */
package com.qihoo.sdk.report.control;

import com.qihoo.sdk.report.util.CommonUtil;

/**
 * 配置标志.
 * 
 */
public final class ReportFlags {

	long flagBits; // 标志
	Boolean unlimited = Boolean.FALSE; // 是否全开放.

	public ReportFlags() {
		unlimited = Boolean.TRUE;
	}

	public ReportFlags(long bits) {
		flagBits = bits;
		unlimited = Boolean.valueOf(bits == -1);
	}

	public final boolean hasFlag(int bit) {
		return CommonUtil.hasFlag(flagBits, bit);
	}

	@Override
	public final String toString() {
		return Long.toBinaryString(flagBits);
	}
}
