/*
 * Callback receiving either a response string or a cancellation notice.
 */
package com.lorririo.zpoww.util;

public interface SdkHttpListener {
	public abstract void onResponse(String response);
	public abstract void onCancelled();
}
