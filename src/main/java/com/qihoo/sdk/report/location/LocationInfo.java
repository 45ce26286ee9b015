/*
 * Carries a latitude and longitude pair as strings.
 */
package com.qihoo.sdk.report.location;

/**
 * 位置
 */
public final class LocationInfo {
    public String latitude;
    public String longitude;
}
