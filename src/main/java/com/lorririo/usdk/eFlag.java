package com.lorririo.usdk;

/**
 * Result codes: 0 is success and -1 a generic error. The others are grouped by range: 1000s QQ,
 * 2000s WeChat, 3000 guest, 3100s login, 3200s relation, 3300s wakeup, 4000s payment. Keep new
 * codes inside their group's range.
 */
public class eFlag 
{
	/**
	 * 成功
	 */
	public static final int Succ    = 0;
	/**
	 * 错误
	 */
	public static final int Error   = -1;

	// QQ 错误 1000+
	/**
	 * 用户主动取消QQ登录
	 */
	public static final int QQ_UserCancel   = 1001;
	/**
	 * QQ登录失败
	 */
	public static final int QQ_LoginFail    = 1002;
	/**
	 * 网络错误
	 */
	public static final int QQ_NetworkErr   = 1003;
	/**
	 * QQ未安装
	 */
	public static final int QQ_NotInstall   = 1004;
	/**
	 * QQ版本太旧不支持sdk API
	 */
	public static final int QQ_NotSupportApi = 1005;

	// 微信 2000+
	/**
	 * 微信未安装
	 */
	public static final int WX_NotInstall   = 2000;
	/**
	 * 微信版本太旧不支持sdk API
	 */
	public static final int WX_NotSupportApi = 2001;
	/**
	 * 用户主动取消登录
	 */
	public static final int WX_UserCancel   = 2002;
	/**
	 * 用户拒绝授权
	 */
	public static final int WX_UserDeny     = 2003;
	/**
	 * 微信登陆失败
	 */
	public static final int WX_LoginFail     = 2004;

	// 游客模式 3000+
	/**
	 * 游客模式登录失败
	 */
	public static final int GUEST_LoginFail = 3000;

	// Login Error 3100+
	/**
	 * token验证不合法造成，需要重新登录
	 */
	public static final int Login_TokenInvalid          = 3100;
	/**
	 * 需要实名但用户没有填写实名
	 */
	public static final int Login_NotRegisterRealName   = 3101;
	/**
	 * Belongs to the 3100 login range like the two codes above.
	 */
	public static final int Login_CheckingToken         = 3102;


	// Relation Error 3200+
	/**
	 * 无关系链
	 */
	public static final int Relation_RelationNoPerson = 3201;

	// Wakeup Error 3300+
	/**
	 * 需要先登录游戏
	 */
	public static final int Wakeup_NeedUserLogin = 3301;
	/**
	 * 正在处理拉起逻辑
	 */
	public static final int Wakeup_YSDKLogining = 3302;
	/**
	 * 需要用户选择账号
	 */
	public static final int Wakeup_NeedUserSelectAccount = 3303;

	// Pay Error 4000+
	/**
	 * 支付取消
	 */
	public static final int Pay_User_Cancle = 4001;
	/**
	 * 支付参数错误
	 */
	public static final int Pay_Param_Error = 4002;
}
