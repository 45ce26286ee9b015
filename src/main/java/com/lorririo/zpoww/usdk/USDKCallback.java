/*
 * Receives the SDK's login, wakeup, relation and pay notifications through one listener object and
 * forwards each outcome to a single ZombiePopper activity. The constructor must run before any
 * callback arrives, since every handler dereferences mainActivity. Login and wakeup results decide
 * between letUserLogin, showDiffLogin and letUserLogout. Relation and pay results are turned into
 * text and passed to sendResult.
 */
package com.lorririo.zpoww.usdk;

import android.app.Activity;

import com.lorririo.usdk.PayListener;
import com.lorririo.usdk.PayRet;
import com.lorririo.usdk.PersonInfo;
import com.lorririo.usdk.UserListener;
import com.lorririo.usdk.UserLoginRet;
import com.lorririo.usdk.UserRelationRet;
import com.lorririo.usdk.WakeupRet;
import com.lorririo.usdk.eFlag;
import com.lorririo.zpoww.ZombiePopper;
import com.lorririo.zpoww.util.Log;

public class USDKCallback implements UserListener,PayListener{

	/**
	 * Static, so every instance shares the activity from the most recent constructor call; it
	 * stays null until one is constructed.
	 */
	public static ZombiePopper mainActivity;
	
	public USDKCallback(Activity activity) {
		// The cast throws ClassCastException unless the activity passed in is a ZombiePopper.
		mainActivity=(ZombiePopper) activity;
	}
	
	
	@Override
	public void OnLoginNotify(UserLoginRet ret) {
		Log.d("OnLoginNotify called [usdk]");
		Log.d("ret.flag"+ret.flag);//0为成功
		Log.d(ret.toString());
		
		// Runs before the switch, so the waiting state is cleared for every flag, success
		// included.
		mainActivity.stopWaiting();
		switch (ret.flag) {
		case eFlag.Succ://登陆成功
			// Success is the only login outcome that does not end in letUserLogout.
			mainActivity.letUserLogin();
			break;
		case eFlag.QQ_UserCancel:
			mainActivity.showToastTips("用户取消授权，请重试");
			mainActivity.letUserLogout();
			break;
		case eFlag.QQ_LoginFail:
			mainActivity.showToastTips("QQ登录失败，请重试");
			mainActivity.letUserLogout();
			break;
		case eFlag.QQ_NetworkErr:
			mainActivity.showToastTips("QQ登录异常，请重试");
			mainActivity.letUserLogout();
			break;
		case eFlag.QQ_NotInstall:
			// The not-installed cases for both QQ and WeChat use showToast; every other failure
			// with a message uses showToastTips.
			mainActivity.showToast("手机未安装手Q，请安装后重试");
			mainActivity.letUserLogout();
			break;
		case eFlag.QQ_NotSupportApi:
			mainActivity.showToastTips("手机手Q版本太低，请升级后重试");
			mainActivity.letUserLogout();
			break;
		case eFlag.WX_NotInstall:
			mainActivity.showToast("手机未安装微信，请安装后重试");
			mainActivity.letUserLogout();
			break;
		case eFlag.WX_NotSupportApi:
			mainActivity.showToastTips("手机微信版本太低，请升级后重试");
			mainActivity.letUserLogout();
			break;
		case eFlag.WX_UserCancel:
			mainActivity.showToastTips("用户取消授权，请重试");
			mainActivity.letUserLogout();
			break;
		case eFlag.WX_UserDeny:
			mainActivity.showToastTips("用户拒绝了授权，请重试");
			mainActivity.letUserLogout();
			break;
		case eFlag.WX_LoginFail:
			mainActivity.showToastTips("微信登录失败，请重试");
			mainActivity.letUserLogout();
			break;
		case eFlag.Login_TokenInvalid://登录态过期，重新登录
			mainActivity.showToastTips("您尚未登录或者之前的登录已过期，请重试");
			mainActivity.letUserLogout();
			break;
		case eFlag.Login_NotRegisterRealName:
			mainActivity.showToastTips("您的账号没有进行实名认证，请实名认证后重试");
			mainActivity.letUserLogout();
			break;
		// Any flag not listed above logs the user out without showing a message.
		default:
			mainActivity.letUserLogout();
			break;
		}
	}

	@Override
	public void OnWakeupNotify(WakeupRet ret) {
		Log.d("ysdk OnWakeupNotify called");
		Log.d("flag:"+ret.flag);
		Log.d("msg:"+ret.msg);
		Log.d("platform:"+ret.platform);
		// Stored before the flag is checked, so the platform is recorded even when the wakeup is
		// otherwise ignored.
		mainActivity.platform=ret.platform;
		if(eFlag.Wakeup_YSDKLogining==ret.flag){
			//3302时不做处理
		}else if(ret.flag==eFlag.Wakeup_NeedUserSelectAccount){//表示异账号唤醒
			Log.d("diff account");
			// A wakeup for a different account hands the platform to showDiffLogin instead of
			// logging out.
			mainActivity.showDiffLogin(ret.platform);
		}else if(ret.flag==eFlag.Wakeup_NeedUserLogin){//没有登录唤醒
			Log.d("need login");
			mainActivity.letUserLogout();
		}else{
			Log.d("logout");
			mainActivity.letUserLogout();
		}
	}

	@Override
	/**
	 * 获取用户信息的回调函数
	 * @param relationRet：回调的用户信息结构
	 */
	public void OnRelationNotify(UserRelationRet relationRet) {
		// Builds newline-separated "key:value" lines; the whole text is both logged and sent to
		// the activity.
		String result="";
		result+="flag:"+relationRet.flag+"\n";
		result+="msg:"+relationRet.msg+"\n";
		result+="platform:"+relationRet.platform+"\n";		
		// Only the first person is reported; a null or empty list appends a marker line instead of
		// user fields.
		if(relationRet.persons != null && relationRet.persons.size()>0){
			PersonInfo info = relationRet.persons.firstElement();
			
			String nick_name = "nick_name: "+info.nickName+"\n";
			String open_id = "open_id: "+info.openId+"\n";
			String userId = "userId: "+info.userId+"\n";
			String gender = "gender: "+info.gender+"\n";
			String picture_small = "picture_small: "+info.pictureSmall+"\n";
			String picture_middle = "picture_middle: "+info.pictureMiddle+"\n";
			String picture_large = "picture_large: "+info.pictureLarge+"\n";
			String provice = "provice: "+info.province+"\n";
			String city = "city: "+info.city+"\n";
			String country = "country: "+info.country+"\n";
			result+="UserInfoResponse json: \n" + nick_name+open_id+userId+gender
					+picture_small+picture_middle+picture_large+
					provice+city+country;
		}
		else{
			result+="relationRet.persons is bad";
		}
		Log.d("OnRelationNotify"+result);
		mainActivity.sendResult(result);
	}

	@Override
	/**
	 * 支付的回调函数
	 * @param ret：回调的结构体
	 */
	public void OnPayNotify(PayRet ret) {
		// A nonzero ret.ret skips payState entirely and picks the message from flag instead.
		Log.d("ysdk OnPayNotify : " + ret.toString());
		//预支付返回不为0表示失败或用户未操作
		if (ret.ret == 0){
			//支付状态：-1，未知;0,成功;1,取消;2,异常
			switch(ret.payState)
			{
			// Only the success message lists amount, channel, delivery state and extendInfo
			// separately; every case also appends the full toString.
			case 0: mainActivity.sendResult("用户支付成功，支付金额"+ret.realSaveNum+";使用渠道："+ret.payChannel+";发货状态："+ret.provideState+";业务类型："+ret.extendInfo+";建议查询余额："+ret.toString());break;
			case 1: mainActivity.sendResult("用户取消支付："+ret.toString());break;
			case 2: mainActivity.sendResult("支付异常" +ret.toString());break;
			case -1: mainActivity.sendResult("用户支付结果未知，建议查询余额："+ret.toString());break;
			// A payState outside -1..2 sends nothing to the activity.
			default:break;
			}
		}
		else{
			switch(ret.flag)
			{
			// An expired login is the only pay failure that also logs the user out.
			case eFlag.Login_TokenInvalid: mainActivity.sendResult("登录态过期，请重新登录："+ret.toString());mainActivity.letUserLogout();break;
			case eFlag.Pay_User_Cancle: mainActivity.sendResult("用户取消支付："+ret.toString());break;
			case eFlag.Pay_Param_Error: mainActivity.sendResult("支付失败，参数错误" +ret.toString());break;
			// Any other flag is reported with the generic payment-error text.
			default:mainActivity.sendResult("支付异常"+ ret.toString());
				break;
			}
		}
		
	}


}
