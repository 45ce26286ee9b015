/*
 * Describes a payment result, adding payment state, delivery state, real saved amount, channel and
 * extend info to what BaseRet holds.
 */
package com.lorririo.usdk;

public class PayRet extends BaseRet 
{
	/**
	 * 支付状态：-1，未知;0,成功;1,取消;2,异常
	 */
	public int payState = -1;
	/**
	 * 发货状态
	 */
	public int provideState = -1;
	/**
	 * 实际支付数量
	 */
	public int realSaveNum = 0;
	/**
	 * 支付渠道
	 */
	public int payChannel = -1;
	/**
	 * 业务类型
	 */
	public String extendInfo = "";

	@Override
	public String toString() 
	{
		// Appends each field after the parent text as name: value, separated by semicolons and
		// ending with one.
		return super.toString() + "payState: " + payState + ";provideState: " + provideState + ";realSaveNum: " + realSaveNum
				+ ";payChannel: " + payChannel + ";extendInfo: " + extendInfo + ";";
	}
}
