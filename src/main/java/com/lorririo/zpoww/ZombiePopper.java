/*
 * The Cocos2d-x game activity registers itself with ActivityManager and passes each lifecycle
 * event, new intent and activity result on to USDKApi. In onCreate it installs a USDKCallback as
 * the user listener before it hands over the launch intent. It also shows toasts and dialogs.
 * letUserLogin shows the stored login record. showDiffLogin asks whether to switch accounts, then
 * logs out and starts a new login behind a progress dialog that stopWaiting dismisses.
 */
package com.lorririo.zpoww;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lorririo.usdk.USDKApi;
import com.lorririo.usdk.UserLoginRet;
import com.lorririo.usdk.ePlatform;
import com.lorririo.zpoww.manager.ActivityManager;
import com.lorririo.zpoww.usdk.USDKCallback;
import com.lorririo.zpoww.util.Log;
import com.lorririo.zpoww.util.MessageDialog;
import com.lorririo.zpoww.util.OnSimpleDialogClickListener;
import com.lorririo.zpoww.util.PermissionManager;
import com.lorririo.zpoww.util.ProgressUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ZombiePopper extends Cocos2dxActivity {

	public int platform = ePlatform.None.val();

	/**
	 * Set only when showDiffLogin starts a login, and cleared by stopWaiting.
	 */
	private ProgressDialog waitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pushed here and removed in onDestroy, so GlobalApplication.getCurrentActivity can return
		// this activity while it lives.
		ActivityManager.getInstance().addActivity(this);

		USDKApi.onCreate(this);
		// The listener is installed before the launch intent is handed over, so any user callback
		// raised while handling that intent already has a receiver.
		USDKApi.setUserListener(new USDKCallback(this));
		USDKApi.handleIntent(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		USDKApi.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		USDKApi.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		USDKApi.onStop(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		USDKApi.onRestart(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		USDKApi.onDestroy(this);
		// Removed after the SDK teardown, so this activity stays on the ActivityManager stack
		// while USDKApi.onDestroy runs.
		ActivityManager.getInstance().removeActivity(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents delivered to the running activity get the same handling as the launch intent in
		// onCreate.
		USDKApi.handleIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		USDKApi.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The result goes to the PermissionManager instance obtained for this activity, after the
		// framework's own handling.
		PermissionManager.getInstance(this).resultPermission(requestCode, permissions, grantResults);
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void showToastTips(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void letUserLogout() {
		USDKApi.logout();
	}

	public void letUserLogin() {
		UserLoginRet ret = new UserLoginRet();
		// A return of 0 is treated as no stored record and only logged; otherwise the record's
		// text is shown in a single-button dialog through sendResult.
		if (USDKApi.getLoginRecord(ret) == 0) {
			Log.d("letUserLogin : no login record");
			return;
		}
		sendResult(ret.toString());
	}

	public void sendResult(String result) {
		MessageDialog.showSingle(result);
	}

	/**
	 * Only a positive answer acts. It logs out, shows a progress dialog, and logs in on the
	 * platform number converted with ePlatform.getEnum. A negative answer leaves everything as it
	 * was.
	 */
	public void showDiffLogin(final int platform) {
		MessageDialog.show("你当前拉起的账号与你本地的账号不一致，是否切换账号登录？", new OnSimpleDialogClickListener() {
			@Override
			public void onClick(boolean isPositive) {
				if (isPositive) {
					letUserLogout();
					waitingDialog = ProgressUtil.show(ZombiePopper.this, null, "正在登录，请稍候");
					USDKApi.login(ePlatform.getEnum(platform));
				}
			}
		});
	}

	/**
	 * Dismisses whatever dialog reference is held, possibly null, and drops the reference so a
	 * later call dismisses nothing stale.
	 */
	public void stopWaiting() {
		ProgressUtil.dismiss(waitingDialog);
		waitingDialog = null;
	}
}
