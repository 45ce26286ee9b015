/*
 * Looks up a trusted IP for a URL's host in a comma-separated host=ip list read from manifest
 * meta-data, and checks whether system DNS returns that IP. A lazily created singleton keeps the
 * application context, and falls back to EventReporter's stored context when given null.
 * isHijacked calls resolve first, so a host without a configured IP is never reported as hijacked.
 */
package com.qihoo.gamecenter.sdk.common.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.util.SystemUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 域名防劫持：按应用配置的可信地址（manifest meta-data "qihoo_dns_hosts"，格式 host=ip,host=ip）
 * 判断系统DNS解析是否被劫持，并给出可信的ip
 */
public class DomainResolver {

    public static final String META_DNS_HOSTS = "qihoo_dns_hosts";

    private static DomainResolver instance;

    private final Context context;

    private DomainResolver(Context context) {
        this.context = context;
    }

    public static synchronized DomainResolver getInstance(Context context) {
        if (instance == null) {
            // The first call's context wins; contexts passed in later calls are ignored.
            instance = new DomainResolver(context != null ? context.getApplicationContext() : EventReporter.getContext());
        }
        return instance;
    }

    /**
     * @return url中域名的可信ip，没有配置时返回null
     */
    public String resolve(String url) {
        String host = Uri.parse(url).getHost();
        // A URL without a host returns null before the meta-data is read.
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        for (String entry : SystemUtils.getMetaData(context, META_DNS_HOSTS).split(",")) {
            // Host matching ignores case and surrounding spaces, and entries without exactly one
            // '=' are skipped. e.g. meta-data ' A = x , b=c=d' with host a gives x, while b=c=d
            // splits into three parts and never matches.
            String[] pair = entry.trim().split("=");
            if (pair.length == 2 && host.equalsIgnoreCase(pair[0].trim())) {
                return pair[1].trim();
            }
        }
        return null;
    }

    /**
     * 域名有可信ip，而系统DNS解析不到该ip时视为被劫持
     */
    public boolean isHijacked(String url) {
        String ip = resolve(url);
        // No configured IP means the host is not reported as hijacked.
        if (ip == null) {
            return false;
        }
        try {
            // One matching address among all those DNS returns is enough, e.g. the trusted IP
            // appearing second of two addresses still gives false.
            for (InetAddress address : InetAddress.getAllByName(Uri.parse(url).getHost())) {
                if (ip.equals(address.getHostAddress())) {
                    return false;
                }
            }
        } catch (UnknownHostException e) {
            // A host that system DNS cannot resolve at all counts as hijacked.
            return true;
        }
        return true;
    }
}
