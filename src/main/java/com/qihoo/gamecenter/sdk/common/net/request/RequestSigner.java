/*
 * Signs request parameters and decrypts keyed response content. buildSignedParams sorts the
 * non-null parameters by key into a URL-encoded query and appends it to the URL. The signature is
 * OkHttpExecuter.md5 of the query followed by the secret, and buildSignedUrl adds it as the sign
 * parameter. decrypt reverses KeyedTextUtils.encrypt on a result JSON's content field and rebuilds
 * the JSON with ResultBuilder, returning the input on any failure. createKey and generateNonce
 * draw from one shared SecureRandom.
 */
package com.qihoo.gamecenter.sdk.common.net.request;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.http.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.util.ResultBuilder;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * 请求签名：参数按名排序拼成查询串，sign为查询串（加密钥）的md5；
 * 带key的响应内容由KeyedTextUtils加密，在此解密
 */
public class RequestSigner {

    private static final SecureRandom random = new SecureRandom();

    /**
     * @return 16位随机密钥
     */
    public static String createKey() {
        // Setting the top bit makes the value negative, so toHexString prints all 16 digits, the
        // first in 8..f, and no leading zero is ever dropped.
        return Long.toHexString(random.nextLong() | Long.MIN_VALUE);
    }

    public static String generateNonce() {
        // Millisecond time followed by a draw in 0..999999, joined without padding, e.g. time 1000
        // and draw 42 give 100042.
        return System.currentTimeMillis() + "" + random.nextInt(1000000);
    }

    public static String buildSignedUrl(String url, Map params, Map headers, String secret, String key) {
        // Relies on the LinkedHashMap insertion order, url first and sign second, as built below.
        Iterator<String> signed = buildSignedParams(url, params, headers, secret, key).values().iterator();
        String signedUrl = signed.next();
        // e.g. URL a with params {b=2, a=1} and no secret gives a?a=1&b=2&sign= followed by the
        // MD5 of a=1&b=2.
        return signedUrl + "&sign=" + signed.next();
    }

    /**
     * @return 依次为签名后的url与签名
     */
    public static HashMap<String, String> buildSignedParams(String url, Map params, Map headers, String secret, String key) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            // TreeMap sorts by natural key order, so the signature does not depend on the caller's
            // map order; keys must be mutually comparable, and a null key throws.
            for (Object entry : new TreeMap(params).entrySet()) {
                Map.Entry param = (Map.Entry) entry;
                if (param.getValue() != null) {
                    // Only values are percent-encoded and keys go in raw; null values are left out
                    // of both the URL and the signature.
                    query.append(query.length() > 0 ? "&" : "").append(param.getKey()).append('=')
                            .append(Uri.encode(String.valueOf(param.getValue())));
                }
            }
        }
        HashMap<String, String> result = new LinkedHashMap<String, String>();
        // Joins with & when the URL already has a query; empty params still append a bare ? or &.
        result.put("url", url + (url.contains("?") ? "&" : "?") + query);
        // A null secret signs the query alone.
        result.put("sign", OkHttpExecuter.md5(query + (secret == null ? "" : secret)));
        return result;
    }

    /**
     * 解密结果json串中的content
     */
    public static String decrypt(String result, String key) {
        // Without a result or a key, nothing is decrypted and the input is returned.
        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(key)) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(result);
            String content = json.optString("content", "");
            // A missing or empty content field returns the original string.
            if (TextUtils.isEmpty(content)) {
                return result;
            }
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "RC4"));
            String plain = new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            // error_code defaults to -1 when absent, and the decrypted text takes the place of the
            // encrypted content.
            return ResultBuilder.toJsonString(json.optInt("error_code", -1), json.optString("error_msg"), plain);
        } catch (Exception e) {
            // Invalid JSON, bad Base64 or a cipher error all return the still-encrypted result
            // unchanged.
            return result;
        }
    }
}
