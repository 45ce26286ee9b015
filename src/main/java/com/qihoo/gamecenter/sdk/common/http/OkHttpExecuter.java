/*
 * Runs blocking HTTP GET and POST requests through OkHttp and wraps each outcome in a JSON string
 * from ResultBuilder that holds an error code, a message and the processed body. The public get
 * and post overloads lead into requestWithRetry, which calls doGet or doPost; these build the
 * Request, pick a client and pass the Call to handleResponse, which maps the status, parses the
 * body and then key-encodes or post-processes it. When the first reply is not a JSON success and
 * DomainResolver reports the URL as hijacked, the request is sent once more with the host resolved
 * to an IP. Cookies from successful replies are kept per instance and sent on later requests;
 * static helpers download files through a temp file, compute MD5 hex strings and hand out a
 * main-thread Handler.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.cookie.CookieManager;
import com.qihoo.gamecenter.sdk.common.net.DomainResolver;
import com.qihoo.gamecenter.sdk.common.net.ResultMessages;
import com.qihoo.gamecenter.sdk.common.net.ResultMessages.MessageKey;
import com.qihoo.gamecenter.sdk.common.response.ResponseProcessor;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.common.util.KeyedTextUtils;
import com.qihoo.gamecenter.sdk.common.util.LogUtils;
import com.qihoo.gamecenter.sdk.common.util.ResultBuilder;
import com.qihoo.gamecenter.sdk.common.util.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The OkHttp clients and file paths are static and shared by every instance, while context and the
 * cookie array belong to each instance, so cookies picked up by one executer are only sent by that
 * same executer.
 */
public class OkHttpExecuter {

    /**
     * Computed when the class loads, so EventReporter.getContext() must already return a Context
     * by then, or class initialization fails.
     */
    private static final String httpCachePath = getAppFilesDir() + "httpCache" + File.separator;

    private static final String downloadPath = getAppFilesDir() + "download" + File.separator;

    private static final MediaType imageMediaType = MediaType.parse("image/png");

    /**
     * Built once in the static block and used by every plain request and by downloadFile; its disk
     * cache is reused by the clients from getSslClient and createIpHttpsClient.
     */
    private static final OkHttpClient defaultClient;

    private static Handler mainHandler = null;

    /**
     * Filled by handleResponse after each successful reply or by setCookies, and read by
     * getCookieHeader when default headers are added to the next request.
     */
    private String[] cookies;

    private Context context;

    public OkHttpExecuter(Context context){
        this.context = context;
    }

    private OkHttpExecuter(){};

    private TrustAllManager trustManager;

    public static interface HttpCallback {

        public void onSuccess(String result);

        public void onFailure(IOException e);

        public void onProgress(Call call, long total, long current, int progress);
    }

    /**
     * handleResponse passes the raw Response and its HTTP status code; the returned text becomes
     * the content of the result JSON before key encoding or ResponseProcessor runs.
     */
    public static interface ResponseParser {

        public String parse(Response response, int code);

    }

    static {

        // Both directories are created before any client is built, because the Cache below writes
        // into httpCachePath and downloadFile defaults into downloadPath.
        File httpCacheFileDir = new File(httpCachePath);
        if (!httpCacheFileDir.exists()) {
            httpCacheFileDir.mkdirs();
        }

        File downloadFileDir = new File(downloadPath);
        if (!downloadFileDir.exists()) {
            downloadFileDir.mkdirs();
        }

        // Every call made through this client gets 30-second connect, write and read timeouts, up
        // to two extra attempts from RetryInterceptor, and a disk cache capped at 100 * 1024 *
        // 1024 = 104,857,600 bytes.
        defaultClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new RetryInterceptor(2))
                .cache(new Cache(new File(httpCachePath), 100 * 1024 * 1024))
                .build();
    }

    /**
     * Re-sends a request when the reply status is outside the 200–299 success range, up to
     * maxRetries extra times, so with 2 a call makes at most three attempts; an IOException thrown
     * by proceed is not retried and reaches the caller.
     */
    private static class RetryInterceptor implements Interceptor{
        private int maxRetries;

        public RetryInterceptor(int maxRetries) {
            this.maxRetries = maxRetries;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The first attempt is not counted; retryNum only counts repeats, so it ends between 0
            // and maxRetries.
            Response response = chain.proceed(request);
            int retryNum = 0;

            Map<String, String> eventParams = new HashMap<String, String>();
            HttpUrl url = chain.request().url();
            eventParams.put("url", url.toString());

            while (!response.isSuccessful() && retryNum < maxRetries) {
                retryNum++;
                // Each failed response is closed before the next proceed, so its connection is
                // released and only the final response reaches the caller.
                response.close();
                response = chain.proceed(request);
                LogUtils.info("OkHttpExecuter","重试次数："+retryNum);
            }

            // An event goes out only when at least one retry happened, carrying the retry count
            // and whether the last attempt succeeded.
            if (retryNum > 0) {
                eventParams.put("retryNum", "" + retryNum);
                eventParams.put("isSuccess", "" + response.isSuccessful());
                EventReporter.report(null, "sdk_690_okhttp_retry", eventParams);
            }

            return response;
        }
    }

    public String get(String url) {
        return get(url, null);
    }

    public String get(String url, String keyType) {
        return get(url, null, keyType);
    }

    public String get(String url, ResponseParser parser, String keyType) {
        return get(url, parser, keyType, false);
    }

    public String get(String url, ResponseParser parser, String keyType,boolean httpsFlag) {
        // GET is method code 2 in requestWithRetry and goes out without extra headers beyond the
        // defaults.
        return requestWithRetry(2, url, parser, null, null, keyType,httpsFlag);
    }

    public String post(String url, Map data) {

        return post(url, data, null);
    }

    public String post(String url, Map data, String keyType) {

        return post(url, null, data, keyType);
    }

    public String post(String url, ResponseParser parser, Map data, String keyType) {

        // An empty header map is passed so addDefaultHeaders has a map to fill.
        return post(url, parser, new HashMap(), data, keyType);
    }

    public String post(String url, ResponseParser parser, Map header, Map data, String keyType) {

        return post(url, parser, header, data, keyType,false);
    }

    public String post(String url, ResponseParser parser, Map header, Map data, String keyType,boolean httpsFlag) {

        // POST is method code 1 in requestWithRetry.
        return requestWithRetry(1, url, parser, header, data, keyType,httpsFlag);
    }

    // httpMethod: 1 = POST, 2 = GET
    private String requestWithRetry(int httpMethod, String url, ResponseParser parser, Map header, Map data, String keyType,boolean httpsFlag) {

        // An empty or null URL returns an error JSON with code 1 at once and sends nothing.
        if (!TextUtils.isEmpty(url)) {
            String keyUrl = url;
            // states: 1 = normal request, 2 = hijacked, 3 = error, 4 = done
            int state = 1;
            String result = null;

            // Small state machine: state 1 sends the request normally, state 2 resends it with DNS
            // resolution, state 3 marks that resend as failed and state 4 leaves the loop, so at
            // most two requests are made per call.
            RETRY:
            while (true) {

                if(httpMethod == 2){
                    LogUtils.debug("OkHttpExecuter","syncGet(while true) -- url = "+url +"  state = "+state);
                }
                else if(httpMethod == 1){
                    LogUtils.debug("OkHttpExecuter","syncPost(while true) -- url = "+url +"  state = "+state);
                }

                switch (state) {

                    // The first attempt ends the loop when the result parses as JSON with
                    // error_code 0 and a non-empty content field; a parse failure only reports an
                    // event and goes on to the hijack check.
                    case 1: {
                        if (httpMethod == 2) {
                            result = doGet(keyUrl, parser, false, keyType,httpsFlag);
                        } else if (httpMethod == 1) {
                            result = doPost(keyUrl, parser, header, data, false, keyType,httpsFlag);
                        }

                        try {
                            JSONObject json = new JSONObject(result);
                            int error_code = json.optInt("error_code", -1);
                            String content = json.optString("content", "");
                            if (error_code == 0 && !TextUtils.isEmpty(content)) {
                                state = 4;
                                // This break leaves only the switch, not the loop; the next pass
                                // sees state 4 and exits through the labelled break.
                                break;
                            }
                        } catch (Exception e) {
                            Map<String, String> eventParams = new HashMap<String, String>();
                            eventParams.put("url", url);
                            eventParams.put("exceptionMsg", e.getMessage());
                            EventReporter.report(null, "sdk_690_okhttp_host_hijack_result_ecception", eventParams);
                            LogUtils.debug("OkHttpExecuter", "判断是否被域名劫持时 - e.getMessage() = "+e.getMessage());
                            e.printStackTrace();
                        }

                        try {
                            // A hijack is only checked after the first result is not a success;
                            // any error from the check is swallowed and the first result is
                            // returned.
                            boolean isHijack = DomainResolver.getInstance(context).isHijacked(url);
                            if (isHijack){
                                state = 2;
                                break;
                            }
                        } catch (Throwable ec) {
                            ec.printStackTrace();
                        }
                        state = 4;
                    }break;

                    // The resend passes needCheckDns = true, so doGet or doPost swap the host for
                    // an IP from DomainResolver; the result of this second attempt replaces the
                    // first one whether or not it succeeds.
                    case 2: {
                        if (httpMethod == 2) {
                            result = doGet(keyUrl, parser, true, keyType,httpsFlag);
                        } else if (httpMethod == 1) {
                            result = doPost(keyUrl, parser, header, data, true, keyType,httpsFlag);
                        }

                        // An empty result, a non-zero error_code, empty content or unparseable
                        // text all lead to state 3, which only moves on to 4, so the failing
                        // second result is what gets returned.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                int error_code = json.optInt("error_code", -1);
                                String content = json.optString("content", "");
                                if (error_code != 0 || TextUtils.isEmpty(content)) {
                                    state = 3;
                                } else {
                                    state = 4;
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                                state = 3;
                            }
                        }
                        else {
                            state = 3;
                        }
                    }break;

                    case 3: {
                        state = 4;
                    }break;

                    case 4: {
                        break RETRY;
                    }

                }

            }

            return result;

        }
        else {
            return ResultBuilder.toJsonString(1, "url cannot be empty", "");
        }

    }

    /**
     * Builds a form-encoded POST with caching turned off, adds default headers, picks a client
     * and, when needCheckDns is set, points the request at a resolved IP before executing it
     * through handleResponse.
     */
    private String doPost(final String url, ResponseParser parser, Map header, Map data, boolean needCheckDns,
            String keyType,boolean httpsFlag) {

        // 构造表单
    	if (null == data) {
    		data = new HashMap();
    	}
    	
        FormBody.Builder builder = new FormBody.Builder();
        Iterator entries = data.entrySet().iterator();
        while (entries.hasNext()) {

            Map.Entry entry = (Map.Entry) entries.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            // Entries whose value HttpHelper.isEmpty accepts are left out of the form; keys and
            // values are turned into text with + "", so a null key becomes the text "null".
            if (HttpHelper.isEmpty(value) == false) {
                builder.add(key + "", value + "");
            }
        }

        FormBody formBody = builder.build();

        CacheControl.Builder cc = new CacheControl.Builder();
        cc.noCache();
        cc.noStore();
        CacheControl cacheControl = cc.build();

        // 构造post请求
        Request.Builder requestBuilder = new Request.Builder().cacheControl(cacheControl).url(url)
                .post(formBody);

        // addDefaultHeaders puts its entries into the caller's header map itself;
        // requestBuilder.headers then replaces the builder's whole header set with this map.
        header = addDefaultHeaders(header);
    	if (header != null && header.size() > 0) {
    		Headers headers = Headers.of(header);
    		requestBuilder.headers(headers);
    	}
        // URL地址检测
        String keyUrl = url;

        //选择创建普通client还是https的client
        OkHttpClient httpClient = defaultClient;
        // httpsFlag only decides which shared client runs the call; getSslClient returns a client
        // with the same timeouts, retry interceptor and cache as defaultClient.
        if (httpsFlag) {
            httpClient = getSslClient();
        }

        // Runs after the headers are applied, because headers() replaces all headers and would
        // drop the Host header that replaceHostWithIp sets.
        if (needCheckDns) {
            Map<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("url", url);
            try {
                DomainResolver dnsResovler = DomainResolver.getInstance(context);
                String ip = dnsResovler.resolve(url);
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                // With no IP the request keeps its host name and the chosen client, and only an
                // event is reported.
                if (TextUtils.isEmpty(ip)) {
                    EventReporter.report(null, "sdk_690_okhttp_host_hijack_no_ip", eventParams);
                    //直接使用原来的client
                }
                else {
                    // Plain HTTP rewrites the URL to the IP and keyUrl follows it, so logs and
                    // events in handleResponse show the IP URL; HTTPS instead gets a one-off
                    // client whose interceptor rewrites the host and whose verifier checks the
                    // certificate against the original host.
                    if(!HttpHelper.isHttps(url)){
                        String newUrl = replaceHostWithIp(requestBuilder,url, host, ip);
                        if (!TextUtils.isEmpty(newUrl)) {
                            keyUrl = newUrl;
                        }
                    }else {
                        OkHttpClient client = createIpHttpsClient(requestBuilder,url, host, ip);
                        if(client != null){
                            httpClient = client;
                        }
                    }
                    eventParams.put("ip", ip);
                    EventReporter.report(null, "sdk_690_okhttp_host_hijack", eventParams);
                }
            } catch (Exception e) {
                eventParams.put("exceptionMsg", e.getMessage()+"");
                EventReporter.report(null, "sdk_690_okhttp_host_hijack_ecception", eventParams);
                LogUtils.debug("OkHttpExecuter", "域名劫持 -- e.getMessage() = "+e.getMessage());
                e.printStackTrace();
            }
        }

        Request request = requestBuilder.build();

        return handleResponse(1, keyUrl, httpClient.newCall(request), parser, keyType);
    }

    /**
     * Same flow as doPost for a GET with no body; a failure while building headers is logged and
     * the request goes out without them.
     */
    private String doGet(String url, ResponseParser parser, boolean needCheckDns, String keyType,boolean httpsFlag) {

        CacheControl.Builder cc = new CacheControl.Builder();
        cc.noCache();
        cc.noStore();
        CacheControl cacheControl = cc.build();

        // 构造get请求
        Request.Builder requestBuilder = new Request.Builder().cacheControl(cacheControl).url(url).get();
        Map header = addDefaultHeaders(new HashMap());
    	if (header != null && header.size() > 0) {
    		try {
    			Headers headers = Headers.of(header);
    			requestBuilder.headers(headers);
    		}catch (Exception e){
                Log.d("OkHttpExecuter","header exe:"+e.toString());
            }
    	}
        // URL地址检测
        String keyUrl = url;

        //选择创建普通client还是https的client
        OkHttpClient httpClient = defaultClient;
        if (httpsFlag) {
            httpClient = getSslClient();
        }


        if (needCheckDns) {
            Map<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("url", url);
            try {
                DomainResolver dnsResovler = DomainResolver.getInstance(context);
                String ip = dnsResovler.resolve(url);
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                if (TextUtils.isEmpty(ip)) {
                    EventReporter.report(null, "sdk_690_okhttp_host_hijack_no_ip", eventParams);
                    //直接使用原来的client
                }
                else {
                    if(!HttpHelper.isHttps(url)){
                        String newUrl = replaceHostWithIp(requestBuilder,url, host, ip);
                        if (!TextUtils.isEmpty(newUrl)) {
                            keyUrl = newUrl;
                        }
                    }else {
                        OkHttpClient client = createIpHttpsClient(requestBuilder,url, host, ip);
                        if (client != null) {
                            httpClient = client;
                        }
                    }
                    eventParams.put("ip", ip);
                    EventReporter.report(null, "sdk_690_okhttp_host_hijack", eventParams);
                }
            } catch (Exception e) {
                eventParams.put("exceptionMsg", e.getMessage()+"");
                EventReporter.report(null, "sdk_690_okhttp_host_hijack_ecception", eventParams);
                LogUtils.debug("OkHttpExecuter", "域名劫持 -- e.getMessage() = "+e.getMessage());
                e.printStackTrace();
            }
        }

        Request request = requestBuilder.build();

        return handleResponse(2, keyUrl, httpClient.newCall(request), parser, keyType);
    }

    /**
     * Runs the call on the current thread and always returns a JSON string from
     * ResultBuilder.toJsonString(error_code, errorMsg, result); failures are turned into error
     * codes and never thrown.
     */
    private String handleResponse(int httpMethod, final String url, final Call call, ResponseParser parser,
            String keyType) {

        // Defaults cover replies that fall in no branch below, such as a 3xx status or an unlisted
        // exception: error_code 1 with the http_req_fail message and an empty result.
        String result = "";
        int error_code = 1;
        String errorMsg = ResultMessages.getMessage(MessageKey.http_req_fail);
        String exceptionMsg = null;
        String errorMessage = "";
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("url", url);

        try {

            Response response = call.execute();

            int httpCode = response.code();
            // Status mapping: 400 and other 4xx give 2, except 408 which gives 4; 500 and above
            // give 7; for example a 404 ends as error_code 2 with the http_io_exception message
            // unless the body supplies an error text.
            if (httpCode >= 400 && httpCode < 500) {
                if (httpCode == 400) { // 错误的请求
                    error_code = 2;
                    errorMsg = ResultMessages.getMessage(MessageKey.http_io_exception);
                }
                else if (httpCode == 408) {
                    error_code = 4;
                    errorMsg = ResultMessages.getMessage(MessageKey.http_time_out);
                }
                else { // 其他400错误
                    error_code = 2;
                    errorMsg = ResultMessages.getMessage(MessageKey.http_io_exception);
                }
            }
            else if (httpCode >= 500) {
                error_code = 7;
                errorMsg = ResultMessages.getMessage(MessageKey.http_server_error);
            }

            // The parser is called for failed statuses too, so an error body still ends up as the
            // result content.
            if (parser == null) {
                parser = new DefaultResponseParser();
            }

            // A success sets error_code 0; cookies come from HttpHelper.getSetCookies, and for
            // POST they are then replaced with the raw Set-Cookie header values, feeding
            // getCookieHeader for this instance's next requests.
            if (response.isSuccessful()) { // 服务器成功响应请求
            	cookies = HttpHelper.getSetCookies(response);
                error_code = 0;
                errorMsg = ResultMessages.getMessage(MessageKey.http_req_success);

                // 保存cookies
                if (httpMethod == 1) {
                    List<String> cookieList = response.headers("Set-Cookie");
                    cookies = new String[cookieList.size()];
                    cookieList.toArray(cookies);
                }
            }
            else {

                if (SystemUtils.isDebugMode(context)) {
                    Map<String, String> eventParams2 = new HashMap<String, String>();
                    eventParams2.put("url", url);
                    eventParams2.put("httpCode", "" + httpCode);
                    eventParams2.put("responseMessage", response.message());
                    EventReporter.report(null, "sdk_690_okhttp_httpCode", eventParams2);
                }

                // peekBody copies the body without consuming it, so parser.parse below can still
                // read the full stream.
                try {
                    if (response.body() != null) {
                        String rstring = response.peekBody(Long.MAX_VALUE).string();
                        // If the error body contains "error" and parses as JSON, its error field
                        // later replaces errorMsg; for example {"error":"bad sign"} makes the
                        // message bad sign while error_code stays as mapped.
                        if(!TextUtils.isEmpty(rstring) && rstring.contains("error")){
                            JSONObject obj = new JSONObject(rstring);
                            errorMessage = obj.optString("error");
                            LogUtils.debug("OkHttpExecuter", errorMessage);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            result = parser.parse(response, httpCode);

            // 数据处理
            if (TextUtils.isEmpty(keyType) == false) {
            	result = applyKey(url, keyType, result);
            }
            else {
            	String ret = ResponseProcessor.process(url, result);
            	if (!TextUtils.isEmpty(ret)) {
            		result = ret;
            	}
            }

        }
        catch (IllegalArgumentException exception) {
            // 非法参数
            error_code = 6;
            errorMsg = ResultMessages.getMessage(MessageKey.http_illegal_args);
            exception.printStackTrace();
            exceptionMsg = exception.toString();
        }
        catch (SSLPeerUnverifiedException exception) {
            // SSL链接认证异常
            error_code = 9;
            errorMsg = ResultMessages.getMessage(MessageKey.http_ssl_peer);
            exception.printStackTrace();
            exceptionMsg = exception.toString();
        }
        catch (SSLException exception) {
            // SSL链接异常
            error_code = 3;
            errorMsg = ResultMessages.getMessage(MessageKey.http_ssl_exception);
            exception.printStackTrace();
            exceptionMsg = exception.toString();
        }
        catch (ConnectTimeoutException exception) {
            // 连接超时
            error_code = 4;
            errorMsg = ResultMessages.getMessage(MessageKey.http_time_out);
            exception.printStackTrace();
            exceptionMsg = exception.toString();
        }
        catch (SocketTimeoutException exception) {
            // 响应超时
            error_code = 4;
            errorMsg = ResultMessages.getMessage(MessageKey.http_time_out_response);
            exception.printStackTrace();
            exceptionMsg = exception.toString();
        }
        catch (UnknownHostException exception) {
            // 没有网络
            error_code = 8;
            errorMsg = ResultMessages.getMessage(MessageKey.http_no_network);
            exception.printStackTrace();
            exceptionMsg = exception.toString();
        }
        catch (Exception exception) {
            // 其他异常
            exception.printStackTrace();
            exceptionMsg = exception.toString();
        }
        // Exception details are reported only in debug mode; in release builds they only reach the
        // stack trace.
        if (!TextUtils.isEmpty(exceptionMsg)) {
            boolean isDebug = SystemUtils.isDebugMode(context);
            if (isDebug) {
                eventParams.put("handleResponseException", exceptionMsg);
                EventReporter.report(null, "sdk_690_okhttp_handle_response_exception", eventParams);
            }
        }

        if(!TextUtils.isEmpty(errorMessage)){
            errorMsg = errorMessage;
        }

        if(httpMethod == 1){
            LogUtils.info("OkHttpExecuter", url + " - post" + " - httpResult" + result);
        }
        else {
            LogUtils.debug("OkHttpExecuter", url + " - get" + " - httpResult" + result);
        }

        String resultJson = ResultBuilder.toJsonString(error_code, errorMsg, result);
        return resultJson;
    }

    public static String downloadFile(String urlStr, String localPath) {

        return downloadFile(urlStr, localPath, false);
    }

    /**
     * Downloads urlStr into localPath through a temporary file and returns the final path, or null
     * on empty arguments, a missing parent directory, a failed status or any I/O error.
     */
    public static String downloadFile(String urlStr, String localPath, boolean reuseCache) {

        String resultStr = null;

        if (TextUtils.isEmpty(urlStr)) {
            return resultStr;
        }
        else if (TextUtils.isEmpty(localPath)) {
            return resultStr;
        }

        try {

            File localFile = new File(localPath);
            // The parent directory is created only when the target file does not exist yet; if it
            // still cannot be made the method returns null before any request.
            if (!localFile.exists()) {

                File targetDir = localFile.getParentFile();
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                if (!targetDir.exists()) {
                    return resultStr;
                }

            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        String defaultPath = downloadPath + md5(urlStr).toLowerCase() + getFileExtension(urlStr);
        String path = TextUtils.isEmpty(localPath) ? defaultPath : localPath;

        // The body is streamed into path + ".temp" (for example /x/a.png.temp) and renamed only
        // after a full write, so a broken download never leaves a partial file under the final
        // name.
        String tempPath = path + ".temp";
        File tempFile = new File(tempPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        File targetFile = new File(path);
        // With reuseCache an existing file is returned without any network call; otherwise it is
        // deleted so the new download replaces it.
        if (targetFile.exists()) {
            if (reuseCache == true) {
                return path;
            }
            else {
                targetFile.delete();
            }
        }

        CacheControl.Builder cc = new CacheControl.Builder();
        // Without reuseCache the request bypasses and avoids storing into the shared HTTP cache;
        // with it OkHttp may answer from the cache.
        if (!reuseCache) {
            cc.noCache();
            cc.noStore();
        }
        CacheControl cacheControl = cc.build();

        // 构造get请求
        Request request = new Request.Builder().cacheControl(cacheControl).url(urlStr).get().build();
        OkHttpClient client = defaultClient;
        Response response = null;
        FileOutputStream fos = null;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                return resultStr;
            }
            InputStream inputStream = response.body().byteStream();

            fos = new FileOutputStream(new File(tempPath));

            byte[] buffer = new byte[2048];

            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();

            inputStream.close();
            fos.close();

            File temp = new File(tempPath);
            if(temp.exists()){
                // resultStr is set only when the rename succeeds, so a failed rename returns null
                // while the temp file stays on disk.
                if(temp.renameTo(new File(path))){
                    resultStr = path;
                }

            }
        }
        catch (IOException e) {
            e.printStackTrace();
            File check = new File(tempPath);
            if(check.exists()){
                check.delete();
            }
        } catch (Exception e) {
            File check = new File(tempPath);
            if(check.exists()){
                check.delete();
            }
        } finally {
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(response);
        }

        return resultStr;
    }

    private static String getFileExtension(String urlStr) {
        String extension = "";
        int dotIndex = urlStr.lastIndexOf(".");
        if (dotIndex >= 0 && dotIndex < urlStr.length()) {
            extension = urlStr.substring(dotIndex, urlStr.length());
        }

        return extension;
    }

    public static String getAppFilesDir() {
        String rootPath = EventReporter.getContext().getFilesDir().getAbsolutePath() + File.separator;
        return rootPath;
    }

    /**
     * Lazily creates one Handler bound to the main Looper on first use and returns that same one
     * afterwards.
     */
    public static Handler getMainHandler() {

        if (mainHandler == null) {
            synchronized (OkHttpExecuter.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        return mainHandler;
    }

    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
     * digits, or an empty string if MD5 is not available.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer("");
            for (int i = 0; i < messageDigest.length; i++) {
                int b = messageDigest[i];
                // Java bytes are signed, so -1 becomes 255 and gives ff; values below 16 get a
                // leading zero, so 10 gives 0a and every byte takes two digits.
                if (b < 0)
                    b += 256;

                if (b < 16)
                    hexString.append("0");

                hexString.append(Integer.toHexString(b));
            }
            return hexString.toString();

        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    private static String applyKey(String url, String keyType, String data) {

        if (!TextUtils.isEmpty(keyType))
            data = KeyedTextUtils.encrypt(data, keyType);
        return data;
    }

    /**
     * Fills in User-Agent, a form Content-Type, gzip/deflate Accept-Encoding and, when there is
     * one, the Cookie header, only for keys the caller did not already set, so caller values win.
     */
    private Map addDefaultHeaders(Map pHeader) {

        Map header = pHeader;

        if (header == null) {
           header = new HashMap();
        }

        String userAgent = SystemUtils.getUserAgent(EventReporter.getContext());
        if (header.containsKey("User-Agent") == false) {
             header.put("User-Agent", userAgent);
        }

        if (header.containsKey("Content-Type") == false) {
            header.put("Content-Type", "application/x-www-form-urlencoded");
        }

        if (header.containsKey("Accept-Encoding") == false) {
             header.put("Accept-Encoding", "gzip,deflate");
        }

        String cookie = getCookieHeader();
        if (header.containsKey("Cookie") == false) {
            if(!TextUtils.isEmpty(cookie)){
                header.put("Cookie", cookie);
            }
        }

        return header;
    }

    /**
     * Joins the stored cookies, skipping empty entries and the literal text null, ending each with
     * a semicolon; for example {"a=1", "b=2;"} gives a=1;b=2;. With nothing usable it falls back
     * to CookieManager's shared header.
     */
    private String getCookieHeader() {

        String result = "";

        if (cookies != null && cookies.length > 0) {
            for (String cookie : cookies) {
                if (TextUtils.isEmpty(cookie) == false && cookie.equalsIgnoreCase("null") == false) {
                    String cookie_mid = cookie;
                    if (cookie_mid.endsWith(";") == false) {
                        cookie_mid += ";";
                    }

                    result += cookie_mid;
                }
            }
        }

        if (TextUtils.isEmpty(result)) {
            result = CookieManager.getCookieHeader();
        }

        return result;
    }

    public void setCookies(String[] str){
        this.cookies = str;
    }

    private String replaceHostWithIp(Request.Builder builder, String url, String host, String ip) {
        LogUtils.verbose("OkHttpExecuter","modifyHttpRequestIp");
        if(!HttpHelper.isHttps(url)){
            try {
                String newUrl = url.replaceFirst(Pattern.quote(host), Matcher.quoteReplacement(ip));
                builder.header("Host",host);
                builder.url(newUrl);
                LogUtils.debug("OkHttpExecuter", "域名劫持 new url: " ,newUrl);
                return newUrl;
            } catch (Throwable e) {
                LogUtils.debug("OkHttpExecuter", "域名劫持 Throwable: " ,e.getMessage());
                e.printStackTrace();
            }
        }
        return null;

    }

    /**
     * For HTTPS only, builds a new client per call that shares the default cache, lets
     * HostReplaceInterceptor send each request to a resolved IP, and checks the server certificate
     * against the original host name instead of the IP it connects to; it has no RetryInterceptor.
     */
    private OkHttpClient createIpHttpsClient(Request.Builder builder, String url, final String host, String ip) {
        LogUtils.verbose("OkHttpExecuter","modifyHttpsRequestIp");
        if(HttpHelper.isHttps(url)){
            OkHttpClient ipHttpsClient=new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .cache(defaultClient.cache())
                    .addInterceptor(new HostReplaceInterceptor())
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
                        }
                    })
                    .build();
            return ipHttpsClient;
        }
        return null;
    }

    private static OkHttpClient sslClient = null;

    /**
     * Lazily builds one shared client on first use, with the same timeouts, retry interceptor and
     * cache as defaultClient.
     */
    private OkHttpClient getSslClient() {
        if (sslClient == null) {
            synchronized (OkHttpExecuter.class){
                if (sslClient == null) {
                    sslClient = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .addInterceptor(new RetryInterceptor(2))
                            .cache(defaultClient.cache())
                            .build();
                }
            }
        }
        return sslClient;
    }

    @SuppressLint("TrulyRandom")
    private SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory factory = null;
        trustManager = new TrustAllManager();
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            factory = sc.getSocketFactory();
        }catch (Exception e){
            e.printStackTrace();
        }
        return factory;
    }

    private static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    private static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Resolves the request's URL again through DomainResolver on every call; with an IP it swaps
     * the first match of the host for the IP and keeps the original name in the Host header, and
     * with null it sends the request unchanged.
     */
    private class HostReplaceInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl httpUrl = request.url();
            String originalRequestUrl = httpUrl.toString();
            String originalRequestHost = httpUrl.host();
            DomainResolver dnsResovler = DomainResolver.getInstance(context);
            String ip=dnsResovler.resolve(originalRequestUrl);
            LogUtils.info("OkHttpExecuter","origin url:" + originalRequestUrl + "   origin host:" + originalRequestHost);
            Request.Builder builder = request.newBuilder();
            String newUrl;
            if(ip != null){
                newUrl=originalRequestUrl.replaceFirst(originalRequestHost,ip);
                builder.url(newUrl);
                builder.header("Host",originalRequestHost);
                LogUtils.info("OkHttpExecuter","the host has replaced with ip "+ip);
            }else {
                LogUtils.info("OkHttpExecuter","can't get the ip , can't replace the host");
            }
            request =builder.build();
            LogUtils.info("OkHttpExecuter","newUrl:"+request.url());
            return chain.proceed(request);
        }
    }

    /**
     * Reads the whole body as text and, for a successful reply, stores its Set-Cookie values in
     * CookieManager; it returns null when the response is null or reading fails.
     */
    public static final class DefaultResponseParser implements ResponseParser {

        public DefaultResponseParser() {
        }

        @Override
        public String parse(Response response, int error_code) {

            String result = null;

            InputStream inputStream = null;
            try {
                if (response != null) {
                    inputStream = HttpHelper.getResponseStream(response);

                    result = HttpHelper.readString(inputStream);

                    if (response.isSuccessful()) { // 服务器成功响应请求
                        String[] setCookies = HttpHelper.getSetCookies(response);
                        CookieManager.saveCookies(setCookies);
                    }
                }

            }
            catch (Exception e) {
                LogUtils.error("OkHttpExecuter", e.toString());
            }
            finally {
                // The stream is closed in every case, including after a read error, and a failure
                // to close is only logged.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                catch (IOException e) {
                    LogUtils.error("OkHttpExecuter", e.toString());
                }
            }

            return result;
        }

    }
}
