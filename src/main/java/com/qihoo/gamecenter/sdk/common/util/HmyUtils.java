/*
 * Reads per-package cloud-play settings from files under /sdcard/hmcp-apkinfos and builds
 * encrypted report payloads from them. getHmyLoginInfo is the hub: it reads <package>.info and
 * parses its JSON, and for versions 1.1.0 and 1.2.0 it DES-decrypts the token, channel id, secret
 * key and bid. Every public getter calls it afresh, so each lookup rereads and reparses the file.
 * The bid and cid locate an ext JSON file whose baseUrl is extended into a message endpoint, while
 * the secret key encrypts heartbeat and pay JSON. Failures are caught and come back as empty
 * strings or null.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.http.OkHttpExecuter;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class HmyUtils {

    private static String TAG = "HmyUtils";

    /**
     * Returns -1 when the environment check fails and 1 when the info file's payaction is exactly
     * "1". It returns 0 otherwise, including when the file is missing or unparsable. Each getter
     * called here rereads the info file.
     */
    public static int checkHmyState(Context context, boolean isR, String hmyPath) {
        if (!EnvUtils.isHaimaEnv(hmyPath, isR)) {
            return -1;
        }
        String haimaPayAction = getHmyPayAction(context);
        String hmyVersion = getHmyVersion(context);
        if ("1".equals(haimaPayAction)) {
            return 1;
        }
        return 0;
    }

    /**
     * If getPackageName throws, the package part is empty and the path becomes
     * /sdcard/hmcp-apkinfos/.info.
     */
    private static String getHmyInfoPath(Context context) {
        String hmyInfoPath;
        String pkgName = "";

        try {
            pkgName = context.getPackageName();
        } catch (Exception e) {
        }

        hmyInfoPath = "/sdcard/hmcp-apkinfos/" + pkgName + ".info";
        HmyLog.log("pkg getHmyInfoPath hmyInfoPath =" + hmyInfoPath);

        return hmyInfoPath;
    }

    /**
     * Any failure while reading leaves the empty string, which getHmyLoginInfo treats as no info.
     */
    private static String getHmyInfoValue(Context context) {
        String info = "";

        try {
            String cidFilePath = getHmyInfoPath(context);
            HmyLog.log("getHmyInfoValue cidFilePath=" + cidFilePath);
            info = SystemUtils.readFile(cidFilePath).trim();

            HmyLog.log("getHmyInfoValue 11info=" + info);
        } catch (Exception e) {
        }

        return info;
    }

    /**
     * Returns null for a null context, an empty file, invalid JSON or an unrecognised version.
     * Otherwise all seven fields come from the JSON keys shown.
     */
    public static HmyInfo getHmyLoginInfo(Context context) {
        HmyLog.log("getHmyLoginInfo start ctx=" + context);

        if (context == null) {
            return null;
        }

        String info = "";

        info = getHmyInfoValue(context);
        HmyLog.log("getHmyLoginInfo info=" + info);

        if (TextUtils.isEmpty(info)) {
            return null;
        }

        HmyInfo hmyInfo = null;
        try {
            hmyInfo = new HmyInfo();

            JSONObject jsonObject = new JSONObject(info);

            hmyInfo.version = JsonUtils.getString(jsonObject, "version");
            hmyInfo.token = JsonUtils.getString(jsonObject, "token");
            hmyInfo.channelId = JsonUtils.getString(jsonObject, "channelid");
            hmyInfo.secretKey = JsonUtils.getString(jsonObject, "secretkey");
            hmyInfo.from = JsonUtils.getString(jsonObject, "from");
            hmyInfo.payAction = JsonUtils.getString(jsonObject, "payaction");
            hmyInfo.bid = JsonUtils.getString(jsonObject, "bid");

            //解析1.0.0
            if (TextUtils.isEmpty(hmyInfo.version) || "1.0.0".equalsIgnoreCase(hmyInfo.version)) {
                return hmyInfo;
            }
            //解析1.1.0. or "1.2.0"
            else if ("1.1.0".equalsIgnoreCase(hmyInfo.version) || "1.2.0".equalsIgnoreCase(hmyInfo.version)) {
                HmyLog.log("start szhmy version decry123...");

                // Only these four fields are decrypted; version, from and payaction stay as read.
                // A field that fails to decrypt becomes the empty string rather than failing the
                // whole parse.
                hmyInfo.token = decryptToken(hmyInfo.token);
                HmyLog.log("info decry token 是否为空？" + TextUtils.isEmpty(hmyInfo.token));
                hmyInfo.channelId = decryptToken(hmyInfo.channelId);
                HmyLog.log("info decry channelid=" + hmyInfo.channelId);
                hmyInfo.secretKey = decryptToken(hmyInfo.secretKey);
                HmyLog.log("info decry secretkey 是否为空？" + TextUtils.isEmpty(hmyInfo.secretKey));
                hmyInfo.bid = decryptToken(hmyInfo.bid);
                HmyLog.log("info decry bid=" + hmyInfo.bid);

                return hmyInfo;
            }
            //其他版本，解析失败
            else {
                return null;
            }
        } catch (Exception e) {
        }

        return null;
    }

    public static class HmyInfo {
        public String token = null;
        public String version = null;
        public String channelId = null;
        public String secretKey = null;
        public String from = null;
        public String payAction = null;
        public String bid = null;
    }

    /**
     * For empty or 1.0.0 versions the file's bid is replaced by a fixed constant. With no usable
     * info the result is the empty string.
     */
    public static String getHmyBid(Context context) {
        HmyLog.log("start getHmyBid...");
        String hmyBid = "";
        HmyInfo hmyInfo = null;
        hmyInfo = getHmyLoginInfo(context);
        if (hmyInfo != null) {
            if (TextUtils.isEmpty(hmyInfo.version) || "1.0.0".equalsIgnoreCase(hmyInfo.version)) {
                hmyInfo.bid = "YOUR_BID";
            }

            HmyLog.log("start getHmyBid bid end =" + hmyInfo.bid);

            hmyBid = hmyInfo.bid;
        }

        return hmyBid;
    }


    /**
     * Returns the decrypted secret key, or the plain one for 1.0.0, or "" when no info is
     * readable. The encrypt methods below substitute a fixed key when this is empty.
     */
    public static String getHmySecretKey(Context context) {
        HmyLog.log("getHmySecretKey start");
        String hmyKey = "";

        HmyInfo hmyInfo = null;
        hmyInfo = getHmyLoginInfo(context);
        if (hmyInfo != null) {
            HmyLog.log("getHmySecretKey secretkey 是否为空？" + TextUtils.isEmpty(hmyInfo.secretKey));
            hmyKey = hmyInfo.secretKey;
        }

        return hmyKey;
    }


    /**
     * Returns "" when no info can be read, otherwise the stored version unchanged.
     */
    public static String getHmyVersion(Context context) {
        HmyLog.log("getHmyVersion start");
        String hmyVersion = "";

        HmyInfo hmyInfo = null;
        hmyInfo = getHmyLoginInfo(context);
        if (hmyInfo != null) {

            HmyLog.log("getHmyVersion end =" + hmyInfo.version);
            hmyVersion = hmyInfo.version;
        }
        return hmyVersion;
    }

    /**
     * Returns "" without info. For encrypted versions a failed decrypt also yields "".
     */
    public static String getHmyChannelId(Context context) {
        HmyLog.log("getHmyChannelValue start");
        String hmyChannelId = "";

        HmyInfo hmyInfo = null;
        hmyInfo = getHmyLoginInfo(context);
        if (hmyInfo != null) {
            HmyLog.log("getHmyChannelValue channelid=" + hmyInfo.channelId);
            hmyChannelId = hmyInfo.channelId;
        }
        return hmyChannelId;
    }

    /**
     * Feeds checkHmyState, which compares the result with "1". It is empty when no info file is
     * usable.
     */
    private static String getHmyPayAction(Context context) {
        HmyLog.log("getHmyPayAction start");

        String hmyPayAction = "";

        HmyInfo hmyInfo = null;
        hmyInfo = getHmyLoginInfo(context);
        if (hmyInfo != null) {
            HmyLog.log("getHmyPayAction payaction=" + hmyInfo.payAction);
            hmyPayAction = hmyInfo.payAction;
        }

        return hmyPayAction;
    }

    /**
     * With bid "b1" and cid "c9" this yields /sdcard/hmcp-apkinfos/b1/c9-ext.json. An empty bid or
     * cid leaves an empty path segment.
     */
    private static String getHmyExtJsonPath(Context context) {
        String baseUrlFilePath = "";

        String bId = getHmyBid(context);

        HmyLog.log("start getHmyExtjsonPath bid=" + bId);

        baseUrlFilePath = "/sdcard/hmcp-apkinfos/" + bId + "/" + getHmyCid(context) + "-ext.json";
        return baseUrlFilePath;
    }

    /**
     * Reads the ext JSON's baseUrl and, when it is present, appends
     * /messageService/send/<bid>/<cid>/<MD5 of device id>. For example, base "B" becomes
     * "B/messageService/send/b1/c9/<hash>". Empty content or an empty baseUrl gives the empty
     * string.
     */
    public static String getHmyBaseUrl(Context context) {
        HmyLog.log("===========getHmyBaseUrl start=========" + context);
        String baseUrl = "";
        try {
            String baseUrlFilePath = getHmyExtJsonPath(context);
            HmyLog.log("===========getHmyBaseUrl baseUrlFilePath=========" + baseUrlFilePath);
            String ret = SystemUtils.readFile(baseUrlFilePath);
            HmyLog.log("===========getHmyBaseUrl baseUrlFilePath jsonContent=========" + ret);
            if (!TextUtils.isEmpty(ret)) {
                JSONObject jsonObject = new JSONObject(ret);
                baseUrl = JsonUtils.getString(jsonObject, "baseUrl");
                HmyLog.log("===jsonContent 解析 baseUrl=" + baseUrl);

                if (TextUtils.isEmpty(baseUrl)) {
                    return ""; //baseUrl字段为空
                }

                //设备id的哈希值
                String devId = SystemUtils.getDeviceId(context);
                String devId_hashCode = OkHttpExecuter.md5(devId);
                //baseUrl/messageService/send/bid/cid/设备id哈希值
                String bid = getHmyBid(context);
                HmyLog.log("getHmyBaseUrl bid=" + bid);
                // File.separator is "/" on Android, so all segments are slash-joined. bid and cid
                // are read again here rather than reused from the path lookup.
                baseUrl = baseUrl + "/messageService/send/" + bid + File.separator + getHmyCid(context) + File.separator + devId_hashCode;

                HmyLog.log("getHmyBaseUrl final url temp = " + baseUrl);

            }
        } catch (Exception e) {
        }


        return baseUrl.trim();
    }

    /**
     * The cid file is named <package>-cid beside the .info file. A failing getPackageName leaves
     * just "-cid".
     */
    private static String getHmyCidPath(Context context) {
        String cidFilePath = "";
        String pkgName = "";

        try {
            pkgName = context.getPackageName();
        } catch (Exception e) {
        }

        cidFilePath = "/sdcard/hmcp-apkinfos/" + pkgName + "-cid";

        return cidFilePath;
    }

    /**
     * Takes the first comma-separated token, trimmed: content " c9 ,x" gives "c9". A read failure
     * gives "".
     */
    public static String getHmyCid(Context context) {
        HmyLog.log("===========getHmyCidValue start=========" + context);
        String cid = "";

        try {
            String cidFilePath = getHmyCidPath(context);
            HmyLog.log("===========getHmyCidValue cidFilePath=========" + cidFilePath);
            String string = SystemUtils.readFile(cidFilePath);
            HmyLog.log("===========getHmyCidValue cidFilePath cidStr=========" + string);

            String split[] = string.split(",");
            if (split != null && split.length > 0) {
                cid = split[0].trim();
            }
        } catch (Exception e) {

        }
        HmyLog.log("===========getHmyCidValue cidFilePath cid value =========" + cid.trim());

        return cid.trim();
    }


    /**
     * Builds the gameinfo and otherinfo objects. putOpt drops null values, and an error midway
     * still returns whatever JSON was built so far.
     */
    private static String buildHeartbeatJson(Activity activity) {
        JSONObject json = new JSONObject();
        try {
            // gameinfo
            JSONObject gameInfo = new JSONObject();
            // Milliseconds since the epoch, taken at the moment the payload is built.
            gameInfo.putOpt("g_timestamps", System.currentTimeMillis());
            gameInfo.putOpt("g_pkgname", SystemUtils.getPackageName(activity));
            gameInfo.putOpt("g_appname", SystemUtils.getAppName(activity));
            gameInfo.putOpt("g_gamever", SystemUtils.getGameVersion(activity));
            gameInfo.putOpt("g_appkey", SystemUtils.getAppKey(activity));
            gameInfo.putOpt("g_sdkver", SystemUtils.getSdkVersion());  // 游戏sdk版本
            json.put("gameinfo", gameInfo);
            // otherinfo
            JSONObject otherInfo = new JSONObject();
            otherInfo.putOpt("o_m2", SystemUtils.getM2(activity)); // m2
            otherInfo.putOpt("o_nettype", String.valueOf(SystemUtils.getNetworkType(activity)));// 网络类型
            json.put("otherinfo", otherInfo);
        } catch (Throwable e) {
            LogUtils.error(TAG, e);
        }
        return json.toString();

    }

    /**
     * Returns "" in the avatar environment. Otherwise the heartbeat JSON is DES-encrypted with the
     * info file's secret key, or with a fixed fallback key when none is available, and returned
     * Base64-encoded.
     */
    public static String encryptHeartbeat(Activity activity) {
        if (EnvUtils.isAvatarEnv()) {
            return "";
        }

        HmyLog.log(" 定时心跳 postToHmyMsg ");
        String info = buildHeartbeatJson(activity);
        HmyLog.log("上传心跳信息加密前：" + info);

        String key = HmyUtils.getHmySecretKey(activity);
        if (TextUtils.isEmpty(key)) {
            key = "KEY_HERE";
        }

        String encryptWithKey = HmyUtils.encryptString(info, key);
        HmyLog.log("上传信息加密后：" + encryptWithKey);

        return encryptWithKey;
    }

    /**
     * Empty input returns "" before any file is read. The key choice matches encryptHeartbeat.
     */
    public static String encryptWithKey(Context context, String encr) {
        HmyLog.log("加密前=" + encr);
        if (TextUtils.isEmpty(encr)) {
            return "";
        }

        String key = HmyUtils.getHmySecretKey(context);

        if (TextUtils.isEmpty(key)) {
            key = "KEY_HERE";
        }

        String encryptWithKey = HmyUtils.encryptString(encr, key);
        HmyLog.log("加密后=" + encryptWithKey);

        return encryptWithKey;
    }

    /**
     * Same layout as the heartbeat JSON, plus a phone_assistant object carrying pay = 1.
     */
    private static String buildPayJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            JSONObject payObj = new JSONObject();
            payObj.putOpt("pay", 1);
            json.put("phone_assistant", payObj);

            JSONObject gameInfo = new JSONObject();
            gameInfo.putOpt("g_timestamps", System.currentTimeMillis());
            gameInfo.putOpt("g_pkgname", SystemUtils.getPackageName(context));
            gameInfo.putOpt("g_appname", SystemUtils.getAppName(context));
            gameInfo.putOpt("g_gamever", SystemUtils.getGameVersion(context));
            gameInfo.putOpt("g_appkey", SystemUtils.getAppKey(context));
            gameInfo.putOpt("g_sdkver", SystemUtils.getSdkVersion());  // 游戏sdk版本
            json.put("gameinfo", gameInfo);

            JSONObject otherInfo = new JSONObject();
            otherInfo.putOpt("o_m2", SystemUtils.getM2(context));
            otherInfo.putOpt("o_nettype", String.valueOf(SystemUtils.getNetworkType(context)));
            json.put("otherinfo", otherInfo);

        } catch (Throwable e) {
            LogUtils.error(TAG, e);
        }
        return json.toString();
    }

    /**
     * Mirrors encryptHeartbeat for the pay payload. encryptString returns "" rather than null on
     * failure, so the final length call cannot throw.
     */
    public static String encryptPayMessage(Context context) {
        // 仿真环境停止上传
        if (EnvUtils.isAvatarEnv()) {
            return "";
        }

        HmyLog.log("上传支付心跳的 数据 postToHmyPayMsg start");
        String info = buildPayJson(context);
        HmyLog.log("上传信息加密前：" + info);
        HmyLog.log("上传信息加密前length：" + info.length());

        String key = HmyUtils.getHmySecretKey(context);
        if (TextUtils.isEmpty(key)) {
            key = "KEY_HERE";
        }
        HmyLog.log("上传信息加密的key长度：" + key.length());

        String encryptWithKey = HmyUtils.encryptString(info, key);

        HmyLog.log("上传信息加密后end：" + encryptWithKey);
        HmyLog.log("上传信息加密后length：" + encryptWithKey.length());

        return encryptWithKey;
    }


    /**
     * Decrypts one field with a fixed key. Empty input or any decryption failure yields "".
     */
    private static String decryptToken(String ret) {
        String decry = "";

        if (TextUtils.isEmpty(ret)) {
            return "";
        }

        try {
            decry = decryptString(ret, "CHANGEME");
        } catch (Exception e) {
        }

        return decry;
    }


    /**
     * 使用指定的key值对byte[]类型的数据进行DES加密
     *
     * @param data       需要加密的数据
     * @param encryptKey 加密使用的key值
     * @return 如若加密成功则返回byte[] 类型的加密后数据，否则返回null
     */
    public static byte[] desEncrypt(byte[] data, byte[] encryptKey) {
        // The key bytes serve as both the DES key and the CBC IV. DES in CBC mode needs an 8-byte
        // IV, so a key whose byte length is not 8 fails at init and the method returns null, as it
        // also does for null or empty data.
        byte[] encryptedData = null;
        try {
            if (data != null && data.length > 0) {
                IvParameterSpec param = new IvParameterSpec(encryptKey);
                SecretKeySpec skey = new SecretKeySpec(encryptKey, "DES");

                Cipher ch = Cipher.getInstance("DES/CBC/PKCS5Padding");
                ch.init(Cipher.ENCRYPT_MODE, skey, param);
                encryptedData = ch.doFinal(data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return encryptedData;
    }

    /**
     * 使用指定的key值对String类型的数据进行DES加密
     *
     * @param encryptString 需要加密的数据
     * @param encryptKey    加密使用的key值
     * @return 如若加密成功则返回加密后的字符串，否则返回空串
     */
    public static String encryptString(String encryptString, String encryptKey) {
        String encryptedDataStr = "";
        if (TextUtils.isEmpty(encryptString) || TextUtils.isEmpty(encryptKey)) {
            return encryptedDataStr;
        }

        try {
            // getBytes uses the platform default charset, UTF-8 on Android, for both the text and
            // the key.
            byte[] datas = encryptString.getBytes();
            byte[] encryptKeys = encryptKey.getBytes();
            byte[] encryptedDatas = HmyUtils.desEncrypt(datas, encryptKeys);
            // If desEncrypt returned null, Base64.encode throws, which is caught and leaves the
            // result "". Flag 0 is Base64.DEFAULT, which breaks the output into lines with
            // newlines.
            encryptedDataStr = new String(Base64.encode(encryptedDatas, 0));
        } catch (Throwable e) {
            LogUtils.error(TAG, "", e);
        }
        return encryptedDataStr;
    }

    /**
     * 使用指定的key值对String类型的数据进行DES解密
     *
     * @param decryptString 需要解密的字符串数据
     * @param decrytKey     用来解密的key值
     * @return 如若解密成功则返回解密后的字符串，否则返回空串
     */
    public static String decryptString(String decryptString, String decrytKey) {
        String decryptedDataStr = "";
        if (TextUtils.isEmpty(decryptString) || TextUtils.isEmpty(decrytKey)) {
            return decryptedDataStr;
        }
        try {
            // The input is Base64-decoded here and again inside desDecrypt, so the stored text
            // must be Base64 applied twice. A null from desDecrypt makes new String throw, which
            // is caught to give "".
            decryptedDataStr = new String(HmyUtils.desDecrypt(Base64.decode(decryptString.getBytes(), 0), decrytKey.getBytes()));
        } catch (Throwable e) {
        }
        return decryptedDataStr;
    }

    /**
     * 使用指定的key值对byte[]类型的数据进行DES解密
     *
     * @param data      需要解密的数据
     * @param decrytKey 用来解密的key值
     * @return 如若解密成功则返回byte[]类型的解密后数据，否则返回null
     */
    public static byte[] desDecrypt(byte[] data, byte[] decrytKey) {
        byte[] result = null;
        try {
            if (data != null && data.length > 0) {
                // 数据为Base64编码，先解码
                data = Base64.decode(data, 0);

                // As in desEncrypt, the key doubles as the IV and must be 8 bytes. Bad Base64, a
                // wrong key or bad padding all end in null.
                IvParameterSpec param = new IvParameterSpec(decrytKey);
                SecretKeySpec skey = new SecretKeySpec(decrytKey, "DES");

                Cipher ch = Cipher.getInstance("DES/CBC/PKCS5Padding");
                ch.init(Cipher.DECRYPT_MODE, skey, param);
                result = ch.doFinal(data);
            }
        } catch (Throwable e) {
        }

        return result;
    }
}
