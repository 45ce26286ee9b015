/*
 * Callback that receives a QihooUserInfo through onGotUserInfo.
 */
package com.lorririo.zpoww;

public interface QihooUserInfoListener {
	public abstract void onGotUserInfo(QihooUserInfo userInfo);
}
