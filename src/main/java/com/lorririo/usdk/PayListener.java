/*
 * Callback that receives the payment result as a PayRet.
 */
package com.lorririo.usdk;

public interface PayListener {
	/**
	 * 支付结果回调
	 */
	public void OnPayNotify(PayRet ret);
}
