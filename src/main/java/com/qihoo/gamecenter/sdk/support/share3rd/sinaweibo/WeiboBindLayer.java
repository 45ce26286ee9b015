/*
 * Screen layer that shows a WeiBoBindView inside a ControlActivity. run reads the orientation flag
 * from the launching Intent, applies it, and requests window features. It then installs
 * WeiboBindControl, whose lifecycle hooks create the view, finish it on destroy, and on back press
 * send the callback "null" and close the activity.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ControlActivity;
import com.qihoo.gamecenter.sdk.common.LayerDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.realname.ContainerLauncher;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind.WeiBoBindView;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

public class WeiboBindLayer implements LayerDispatcher.Layer{

	private Activity activity;
	
	private WeiBoBindView bindView;
	
	private Intent intent;
	
	@Override
	public void run(ActivityHost host, Intent data) {
		activity = (Activity)host;
		
		intent = data;
		
		Bundle bundle = intent.getExtras();
		// Defaults to true when the extra is absent. The Bundle itself must be non-null.
		boolean hori = bundle.getBoolean("screen_orientation", true);
		ContainerLauncher.setOrientation(hori, activity);
		
		// Window features have to be requested before any content is set, and setContentView only
		// happens later in onCreateControl.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		activity.requestWindowFeature(Window.FEATURE_PROGRESS); 
		
		try {
			((ControlActivity) activity).setActivityControl(new WeiboBindControl(host));
		} catch (Exception e) {
			// A failed cast or install is only logged, so the activity then runs without this
			// control.
			Logger.error("BindSinaWeiboLayer", "", e);
		}
	}
	
	private class WeiboBindControl extends BaseActivityControl {

		public WeiboBindControl(ActivityHost host) {
			super(host);
		}
		
		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// Built from the same Intent that run stored, so run must come before the activity
			// creates its control.
			bindView = new WeiBoBindView(activity, intent);
			activity.setContentView(bindView);
		}

		@Override
		public void onActivityResultControl(int requestCode,
				int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}
		
		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			bindView.onFinish();
		}

		@Override
		public void onBackPressedControl() {
			super.onBackPressedControl();
			((ControlActivity) activity).execCallback("null");
			activity.finish();
		}
	}
}
