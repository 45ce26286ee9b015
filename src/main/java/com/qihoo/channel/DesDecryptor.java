/*
 * Decrypts DES/CBC/PKCS5Padding data, using the UTF-8 bytes of the key string both as the DES key
 * and as the IV, and returns the plaintext as UTF-8 text.
 */
package com.qihoo.channel;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesDecryptor {
    /**
     * 使用DES进行解密
     */
    public static String decrypt(byte data[], String key) {
        // Returns null for null data and for any failure, such as bad padding or a length that is
        // not a multiple of 8; callers treat null as a failed decode.
        if (data != null) {
            try {
                DESKeySpec desKey = new DESKeySpec(key.getBytes("UTF-8"));
                // 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey secretKey = keyFactory.generateSecret(desKey);
                // Cipher对象实际完成解密操作
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(key.getBytes("UTF-8")));
                // 真正开始解密操作
                byte[] plainBytes = cipher.doFinal(data);

                return new String(plainBytes, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
