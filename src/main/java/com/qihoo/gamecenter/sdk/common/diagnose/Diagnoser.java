/*
 * Contract for running a network diagnosis over a host group and reporting through a callback.
 */
package com.qihoo.gamecenter.sdk.common.diagnose;

import android.app.Activity;

public interface Diagnoser {
	void diagnose(Activity activity, final DiagnoseHosts.HostGroup hostGroup, final DiagnoseCallback cb);
}
