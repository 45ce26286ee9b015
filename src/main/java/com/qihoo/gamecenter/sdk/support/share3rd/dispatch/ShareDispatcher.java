/*
 * Turns a share request carried in an Intent into a call on a platform sharer and reports each
 * attempt through QHStatAgent. setIntent must run before startShare or either report method,
 * because they all read extras from the stored Intent. startShare picks a BaseSharer from the
 * "share_type" extra and a share method from "share_method". onResume may post a delayed failure
 * for the share2_wx_friends type, and release cancels it. onActivityResult passes results on to
 * the QQSharer API for the QQ types.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.hook.HookLogger;
import com.qihoo.gamecenter.sdk.support.share3rd.BaseSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.CopySharer;
import com.qihoo.gamecenter.sdk.support.share3rd.QQSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

public class ShareDispatcher {

	public String getShareType() {
		return shareType;
	}

	private Context context;

	// 类型有效值
	// share2_wx_timeline
	// share2_wx_friends
	// share2_qq_qzone
	// share2_qq_friends
	// share2_clip_board
	private String shareType = "share_default";

	// 分项
	private String shareKey;

	private BaseSharer sharer;

	private Intent shareIntent;
	
	private Handler handler;
	
	/**
	 * Public, and onResume resets it to false after each check, so every resume reads only what
	 * was set since the last one.
	 */
	public boolean shareStarted = false;
	
	// reports a failed share when WeChat friends sharing returns without a result
	private Runnable delayedFailTask = new Runnable() {
		
		@Override
		public void run() {
			if (sharer.getListener() != null) {
				sharer.getListener().onShareResult(BaseSharer.RESULT_FAILED, "-1", "\u5206\u4eab\u5931\u8d25");
			}			
		}
	};

	/**
	 * Creates the Handler here, so it binds to the looper of the thread that constructs the
	 * dispatcher.
	 */
	public ShareDispatcher(Context context) {
		this.context = context;
		handler = new Handler();
	}

	public void setIntent(Intent data) {
		this.shareIntent = data;
	}

	/**
	 * Example: type "share2_qq_friends" with method "share_type_img" gets the QQSharer instance
	 * with isFriend true, then calls shareImage(share_pic, true).
	 */
	public void startShare(String sharekey, BaseSharer.ShareListener listener) {
		this.shareKey = sharekey;

		String type = shareIntent.getStringExtra("share_type");
		String method = shareIntent.getStringExtra("share_method");

		String img_uri = shareIntent.getStringExtra("share_pic");

		String url = shareIntent.getStringExtra("share_url");
		String title = shareIntent.getStringExtra("share_title");
		String content = shareIntent.getStringExtra("share_desc");
		String img_url = shareIntent.getStringExtra("share_icon");
		
		boolean isFriend = false;

		// Set before reportShareCall, so the "called" event records the requested type even when
		// that type is later rejected.
		this.shareType = type;
        reportShareCall();

		if ("share2_wx_timeline".equals(type)) {
			sharer = WeixinSharer.getInstance(context, sharekey, listener);
			isFriend = false;
		} else if ("share2_wx_friends".equals(type)) {
			sharer = WeixinSharer.getInstance(context, sharekey, listener);
			isFriend = true;
		} else if ("share2_qq_qzone".equals(type)) {
			sharer = QQSharer.getInstance(context, sharekey, listener);
			isFriend = false;			
		} else if ("share2_qq_friends".equals(type)) {
			sharer = QQSharer.getInstance(context, sharekey, listener);
			isFriend = true;			
		} else if ("share2_clip_board".equals(type)) {
			sharer = CopySharer.getInstance(context, sharekey, listener);
			isFriend = false;			
		} else {
			// An unknown or missing type fails through the listener and returns without sharing,
			// after the call has already been reported.
			if (listener != null) {
				listener.onShareResult(BaseSharer.RESULT_FAILED, "-1", "\u5206\u4eab\u7c7b\u578b\u6709\u8bef");
			}
			return;
		}
				
		if("share_type_url".equals(method)) {
			sharer.shareUrl(url, title, content, img_url, isFriend);
		}else if("share_type_img".equals(method)) {
			sharer.shareImage(img_uri, isFriend);
		}else {
			if (listener != null) {
				listener.onShareResult(BaseSharer.RESULT_FAILED, "-1", "\u5206\u4eab\u65b9\u5f0f\u6709\u8bef");
			}
		}
	}

	/**
	 * For share2_wx_friends, if shareStarted is still false when the activity resumes, a failure
	 * goes to the listener 3000 ms later unless release removes it first.
	 */
	public void onResume(Context context) {
		HookLogger.log("jw", "resume:" + shareType + ",start share:" + shareStarted);
		if(!TextUtils.isEmpty(shareType) && !shareStarted) {
			if("share2_wx_friends".equals(shareType)){
				if(sharer.getListener() != null) {
					handler.postDelayed(delayedFailTask, 3000);
				}
			}
		}	
		shareStarted = false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QQSharer.getShareApi() is static, and results are forwarded only when it exists and the
		// current type is a QQ one.
		if (QQSharer.getShareApi() != null && ("share2_qq_qzone".equals(getShareType()) || "share2_qq_friends".equals(getShareType()))) {
			QQSharer.getShareApi().onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	public void release() {
		if(sharer != null) {
			sharer.release();
		}
		// Drops a pending delayed failure so it cannot reach the listener after release.
		if(handler != null && delayedFailTask != null) {
			handler.removeCallbacks(delayedFailTask);
		}
	}
    
    /**
     * Missing extras become empty strings, so each key is always present in the event map.
     */
    public void reportShareCall() {
    	HashMap<String, String> data = new HashMap<String, String>();
        String isFromWeb = shareIntent.getStringExtra("share_from");
        String isDefault = shareIntent.getStringExtra("share_type_defalut");
        String shareMethod = shareIntent.getStringExtra("share_method");
        String img_uri = shareIntent.getStringExtra("share_pic");
		String url = shareIntent.getStringExtra("share_url");
		String title = shareIntent.getStringExtra("share_title");
		String content = shareIntent.getStringExtra("share_desc");
		String img_url = shareIntent.getStringExtra("share_icon");

    	data.put("is_from_webview", isFromWeb != null ? isFromWeb : "");
		data.put("is_share_type_defalut", isDefault != null ? isDefault : "");	
		data.put("share_type", shareType != null ? shareType : "");
		data.put("share_method", shareMethod != null ? shareMethod : "");
		data.put("share_key", shareKey != null ? shareKey : "");	
		data.put("share_title", title != null ? title : "");
		data.put("share_desc", content != null ? content : "");	
		data.put("share_url", url != null ? url : "");
		data.put("share_icon", img_url != null ? img_url : "");
		data.put("share_img", img_uri != null ? img_uri : "");
		QHStatAgent.onEvent(context, "360sdk_social_share_called", data );    	
    }
    
    public void reportShareResult(String code, String msg) {
    	HashMap<String, String> data = new HashMap<String, String>();
        String isFromWeb = shareIntent.getStringExtra("share_from");
        String isDefault = shareIntent.getStringExtra("share_type_defalut");
        String shareMethod = shareIntent.getStringExtra("share_method");
        String img_uri = shareIntent.getStringExtra("share_pic");
		String url = shareIntent.getStringExtra("share_url");
		String title = shareIntent.getStringExtra("share_title");
		String content = shareIntent.getStringExtra("share_desc");
		String img_url = shareIntent.getStringExtra("share_icon");
		
		// Unlike reportShareCall, missing web and default flags fall back to "0" here, not "".
		data.put("is_from_webview", isFromWeb != null ? isFromWeb : "0");
		data.put("is_share_type_defalut", isDefault != null ? isDefault : "0");	
		data.put("share_type", shareType != null ? shareType : "");
		data.put("share_method", shareMethod != null ? shareMethod : "");
		data.put("share_key", shareKey != null ? shareKey : "");	
		data.put("share_title", title != null ? title : "");
		data.put("share_desc", content != null ? content : "");	
		data.put("share_url", url != null ? url : "");
		data.put("share_icon", img_url != null ? img_url : "");
		data.put("share_img", img_uri != null ? img_uri : "");
		// Code and message are stored as given, without a null fallback.
		data.put("share_result_code", code);
		data.put("share_result_msg", msg);
	    QHStatAgent.onEvent(context, "360sdk_social_share_result", data);
    }
}
