/*
 * Callbacks for login, wakeup and relation results; USDKApi stores one through setUserListener.
 */
package com.lorririo.usdk;

public interface UserListener {

	/**
	 * 登录回调
	 */
	public void OnLoginNotify(UserLoginRet ret);

	/**
	 * 终端被唤醒回调
	 */
	public void OnWakeupNotify(WakeupRet ret);

	/**
	 * 好友关系链回调
	 */
	public void OnRelationNotify(UserRelationRet ret);
}
