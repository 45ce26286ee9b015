/*
 * Shows and updates ProgressDialogs that the user cannot dismiss, catching any exception so
 * callers get null instead of a crash. dismiss and both setText overloads accept a null dialog and
 * then do nothing, so a failed show can be passed straight on.
 */
package com.lorririo.zpoww.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {
	/**
	 * @return success -> ProgressDialog, fail -> null
	 */
	public static ProgressDialog show(Context context, String title, String message) {
		ProgressDialog progress = null;
		try {
			progress = new ProgressDialog(context);
			progress.setTitle(title);
			progress.setMessage(message);
			// Back key and outside touches do not close the dialog; it ends only through dismiss
			// or a programmatic cancel.
			progress.setCancelable(false);
			progress.show();
		} catch (Exception e) {
			progress = null;
			e.printStackTrace();
		}
		return progress;
	}

	/**
	 * @return success -> ProgressDialog, fail -> null
	 */
	public static ProgressDialog show(Context context, int title, int message) {
		ProgressDialog progress = null;
		try {
			progress = new ProgressDialog(context);
			progress.setTitle(title);
			// Both ids are string resources; the message is resolved here because this overload
			// takes only an id.
			progress.setMessage(context.getText(message));
			progress.setCancelable(false);
			progress.show();
		} catch (Exception e) {
			progress = null;
			e.printStackTrace();
		}
		return progress;
	}

	public static void setText(ProgressDialog progress, String title, String message) {
		if (progress != null) {
			// A null title or message leaves that part of the dialog unchanged.
			if (title != null) progress.setTitle(title);
			if (message != null) progress.setMessage(message);
		}
	}

	public static void dismiss(ProgressDialog progress) {
		// Dismisses only a dialog that is still showing and has a window, and swallows any
		// exception, for example one raised when the owning activity is already gone.
		if (progress != null && progress.isShowing() == true && progress.getWindow() != null) {
			try {
				progress.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return success -> ProgressDialog, fail -> null
	 */
	public static ProgressDialog show(Context context, int title, int message, DialogInterface.OnCancelListener listener) {
		ProgressDialog progress = null;
		try {
			progress = new ProgressDialog(context);
			progress.setTitle(title);
			progress.setMessage(context.getText(message));
			progress.setCancelable(false);
			// Because the dialog is not cancelable, this listener fires only when cancel() is
			// called in code.
			progress.setOnCancelListener(listener);
			progress.show();
		} catch (Exception e) {
			progress = null;
			e.printStackTrace();
		}
		return progress;
	}

	public static void setText(ProgressDialog progress, String title, String message, DialogInterface.OnCancelListener listener) {
		if (progress != null) {
			// A null listener keeps the one already set, in the same way as the title and message.
			if (listener != null) progress.setOnCancelListener(listener);
			if (title != null) progress.setTitle(title);
			if (message != null) progress.setMessage(message);
		}
	}
}
