/*
 * Declares signing overloads that return a signature string. Some build it from a URI path with an
 * optional check string, data hash, mode or flags. The others build it from a parameter map plus
 * an app secret.
 */
package com.qihoo.gamecenter.sdk.common.http;

import java.util.HashMap;

public interface Signer {
    public String sign(String uriPath);
    public String sign(String uriPath, String checkString);
    public String sign(String uriPath, boolean appendData);
    public String sign(String uriPath, String checkString, String dataMd5);
    public String sign(String uriPath, int mode, boolean trustAllCer);
    public String sign(HashMap params, String appSecret);
    public String sign(HashMap params, String appSecret, String checkString);
    public String sign(HashMap params, String appSecret, String checkString, String dataMd5);
}
