/*
 * Names the two groups, A and B, of an A/B test.
 */
package com.qihoo.sdk.report;

/**
 * A/B测试分组
 */
public enum AbTestTag {
    A, B
}
