/*
 * Static helpers that show an AlertDialog on the application's current activity. The overloads
 * fill in defaults. showSingle offers only a confirm button, show adds a cancel button, and
 * cancelable defaults to true. The listener receives true for the positive button and false for
 * the negative one; a null listener is allowed and the button then only closes the dialog.
 */
package com.lorririo.zpoww.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lorririo.zpoww.GlobalApplication;
import com.lorririo.zpoww.R;
import com.lorririo.zpoww.common.info.AppInfo;
import com.lorririo.zpoww.common.info.NullInfo;

public class MessageDialog {
	public static void showSingle(String message) {
		showSingle(message, null);
	}

	public static void showSingle(String message, OnSimpleDialogClickListener simpleDialogClickListener) {
		show(message, null, AppInfo.getString(R.string.confirm), simpleDialogClickListener);
	}

	public static void showSingle(String message, boolean cancelable, final OnSimpleDialogClickListener simpleDialogClickListener) {
		show(message, null, AppInfo.getString(R.string.confirm), cancelable, simpleDialogClickListener);
	}

	public static void show(String message) {
		show(message, null);
	}

	public static void show(String message, OnSimpleDialogClickListener simpleDialogClickListener) {
		show(message, AppInfo.getString(R.string.cancel), AppInfo.getString(R.string.confirm), simpleDialogClickListener);
	}

	public static void show(String message, String negative, String positive, final OnSimpleDialogClickListener simpleDialogClickListener) {
		show(message, negative, positive, true, simpleDialogClickListener);
	}

	public static void show(String message, String negative, String positive, boolean cancelable, final OnSimpleDialogClickListener simpleDialogClickListener) {
		Activity currentActivity = GlobalApplication.getCurrentActivity();
		// Nothing is shown when there is no current activity or it is finishing.
		if (!NullInfo.isNull(currentActivity) && currentActivity instanceof Activity && !currentActivity.isFinishing()) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
				builder.setMessage(message);
				// A null label leaves the button out; showSingle passes a null negative to get a
				// single-button dialog.
				if (!NullInfo.isNull(negative)) {
					builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (!NullInfo.isNull(simpleDialogClickListener)) {
								simpleDialogClickListener.onClick(false);
							}
						}
					});
				}
				if (!NullInfo.isNull(positive)) {
					builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (!NullInfo.isNull(simpleDialogClickListener)) {
								simpleDialogClickListener.onClick(true);
							}
						}
					});
				}
				// When cancelable, dismissing with back or an outside tap calls no listener, since
				// only button clicks are wired.
				builder.setCancelable(cancelable);
				builder.show();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
