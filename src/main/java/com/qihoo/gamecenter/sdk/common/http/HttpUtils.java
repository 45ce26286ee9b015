/*
 * Builds signed GET and POST requests for the SDK and hands them to a shared Signer, which
 * performs the network call. Both paths copy the caller's parameters into a fresh map, add a nonce
 * and a client type, and ask RequestSigner for a fresh key and a signed request. They then send
 * through the static agent and decrypt the reply with that same key where encryption applies. The
 * agent is one static field shared by all calls; getInstance sets it, and get and post set it
 * lazily from the context they receive. executeAsync instead wraps the request in a
 * ModelRequestTask that runs with the given parameters.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.qihoo.gamecenter.sdk.common.net.request.Callback;
import com.qihoo.gamecenter.sdk.common.net.request.HttpResponse;
import com.qihoo.gamecenter.sdk.common.net.request.RequestSigner;
import com.qihoo.gamecenter.sdk.common.util.LogUtils;

public class HttpUtils {

    /**
     * Every assignment takes OkHttpServerAgentImpl's singleton, so the instance constructor, get
     * and post all end up using the same agent.
     */
    private static Signer agent = null;
    private static HttpUtils instance = null;

    /**
     * Returns null while no instance exists and context is null; the first call with a non-null
     * context creates the instance and, through the constructor, sets agent.
     */
    public static HttpUtils getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new HttpUtils(context);
        }

        return instance;
    }

    private HttpUtils(Context context) {
        if (context != null) {
            agent =  OkHttpServerAgentImpl.getInstance(context);
        }
    }

    /**
     * Returns the task right after starting it, so the caller holds a handle before any result
     * arrives; the parameters travel as the only element of the execute argument array.
     */
    public static ModelRequestTask executeAsync(Context context, String url, Map params,
                                                Callback callback, String channelType,
                                                boolean isEncrypt) {
        // 创建请求任务
        ModelRequestTask task = new ModelRequestTask(context, url, callback, channelType, isEncrypt);
        // 以请求参数异步执行任务
        task.execute(new Map[]{params});

        return task;
    }


    public static HttpResponse get(Context ctx, String url, Map params,
                                   String channelType, boolean isEncrypt) {
        HttpResponse resp = null;
        if (url == null) {
            return null;
        }

        // Copying into a new map keeps addCommonParams from writing into the caller's map; caller
        // entries named nonce or clienttype are overwritten by the common values added next.
        HashMap<String, String> mParamMap = new HashMap<String, String>();
        if (params != null) {
            mParamMap.putAll(params);
        }

        addCommonParams(mParamMap);

        // The same key goes into the signed URL and, when isEncrypt is true, is also used below to
        // decrypt the reply.
        String nonce = RequestSigner.createKey();
        String sig_str = RequestSigner.buildSignedUrl(url, mParamMap, null, null,
                nonce);

        String sEncrypt = isEncrypt ? nonce: "";
        if (agent == null) {
            agent =  OkHttpServerAgentImpl.getInstance(ctx);
        }

        String result = agent.sign(sig_str, sEncrypt, channelType);

        // Decrypts only when encryption was requested and the key is non-empty, using the nonce
        // that went into the signature.
        if (isEncrypt && !TextUtils.isEmpty(sEncrypt)) {
            result = RequestSigner.decrypt(result, sEncrypt);
        }

        LogUtils.debug("HttpUtils", "Http get result = " + result);

        // A null result, from the agent or from decryption, yields null rather than an
        // HttpResponse.
        if (result == null) {
            return null;
        }

        resp = new HttpResponse(result);
        // Records the signed URL rather than the original one.
        resp.requestUrl = sig_str;
        return resp;
    }

    public static HttpResponse post(Context context, String url,
                                    Map bodyParams, Map headerParams,
                                    String channelType) {
        HttpResponse resp = null;
        if (url == null) {
            return null;
        }

        // Unlike get, the common parameters go in first, so caller body entries named nonce or
        // clienttype override them.
        HashMap<String, String> mParamMap = new HashMap<String, String>();
        addCommonParams(mParamMap);

        if (bodyParams != null) {
            mParamMap.putAll(bodyParams);
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        if (headerParams != null) {
            headers.putAll(headerParams);
        }

        String nonce = RequestSigner.createKey();

        // When the signer returns exactly two entries, the loop takes the value of the entry
        // iteration reaches last as the signature and the other value as the new request URL; any
        // other size leaves sign null and url unchanged.
        HashMap<String, String> urlMap = RequestSigner.buildSignedParams(url, mParamMap, headers, null, nonce);
        String sign = null;
        if (urlMap != null && 2 == urlMap.size()) {
            // 前一项的值为签名后的url，最后一项的值为签名
            for (Iterator<Map.Entry<String, String>> iter = urlMap.entrySet().iterator(); iter
                    .hasNext(); ) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String value = entry.getValue();

                if (!iter.hasNext()) {
                    sign = value;
                } else {
                    url = value;
                }
            }
        }

        // The outgoing map holds only the signature under signid plus the header parameters, which
        // replace signid if they contain that key.
        mParamMap = new HashMap<String, String>();
        mParamMap.put("signid", sign);

        if (headerParams != null) {
            mParamMap.putAll(headerParams);
        }

        if (agent == null) {
            agent =  OkHttpServerAgentImpl.getInstance(context);
        }

        String jsonRet = agent.sign(mParamMap, url, nonce, channelType);

        // Unlike get, the reply is always decrypted with the nonce, whatever the inputs.
        String result = RequestSigner.decrypt(jsonRet, nonce);

        LogUtils.debug("HttpUtils", "Http post result = " + result);

        if (result != null) {
            resp = new HttpResponse(result);
            // Holds the URL taken from the signer's output when one was found, otherwise the
            // caller's URL.
            resp.requestUrl = url;
        }

        return resp;
    }

    /**
     * When params is null the values go into a new local map that the caller never sees.
     */
    public static void addCommonParams(HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("nonce", RequestSigner.generateNonce());
        params.put("clienttype", "SDK");
    }
}
