/*
 * Encrypts text with RC4 under the request key, using UTF-8 on both sides, and returns unwrapped
 * Base64 that RequestSigner.decrypt reverses with the same key. Null data gives null, and any
 * failure is logged and gives null.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用请求的密钥加密响应内容（RC4，Base64输出），由RequestSigner.decrypt解密
 */
public class KeyedTextUtils {

    public static String encrypt(String data, String key) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            // The key's UTF-8 bytes are the RC4 key as is; a null key throws inside the try and
            // ends as null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "RC4"));
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.error("KeyedTextUtils", e);
            return null;
        }
    }
}
