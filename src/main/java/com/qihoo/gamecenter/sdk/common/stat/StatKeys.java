/*
 * Names three statistics event keys, for payment state and the primary and secondary mode states.
 */
package com.qihoo.gamecenter.sdk.common.stat;

public class StatKeys {
    public static final String PAY_STATE = "360sdk_pay_state";
    public static final String PRIMARY_MODE_STATE = "360sdk_primary_mode_state";
    public static final String SECONDARY_MODE_STATE = "360sdk_secondary_mode_state";
}
