/*
 * OkHttp callback that streams a successful response body into a file and reports progress,
 * success or failure to an OkHttpExecuter.HttpCallback. Each report is posted to the main handler,
 * so the callback runs on that thread rather than OkHttp's. The caller must set callback and
 * either path or defaultPath before the request completes; path wins when it is non-empty.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class DClosure implements Callback {
	String defaultPath;
	OkHttpExecuter.HttpCallback callback;
	String path;

	@Override
	public void onFailure(final Call call, final IOException e) {
		e.printStackTrace();
		OkHttpExecuter.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(e);
			}
		});
	}

	@Override
	public void onResponse(final Call call, Response response) {
		// A non-2xx status is closed unread and turned into an IOException carrying the code, then
		// sent down the same failure path as network errors.
		if (!response.isSuccessful()) {
			response.close();
			onFailure(call, new IOException("HTTP " + response.code()));
			return;
		}

		String filePath;
		if(TextUtils.isEmpty(this.path)){
			filePath = defaultPath;
		} else {
			filePath = path;
		}

		InputStream is = response.body().byteStream();
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(new File(filePath));
			int len;
			byte[] buf = new byte[2048];
			final long total = response.body().contentLength();
			long current = 0;
			int oldProgress = 0;
			while((len = is.read(buf)) != -1){
				fileOutputStream.write(buf,0,len);
				current += len;
				// Whole percent of contentLength read so far: 2048 of 10000 bytes gives 20. When
				// the length is unknown (-1), it stays 0 and no progress is ever posted.
				int progress = total > 0 ? (int)(current*1.0f/total*100) : 0;
				// Posts only when the whole percent changes, so a small read buffer does not flood
				// the main thread.
				if(oldProgress != progress) {
					// Copied into finals because the Runnable runs later, after current and
					// progress have moved on.
					final long finalCurrent = current;
					final int finalProgress = progress;
					OkHttpExecuter.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							callback.onProgress(call,total, finalCurrent, finalProgress);
						}
					});
					oldProgress = progress;
				}
			}
			
			fileOutputStream.flush();
			is.close();
			fileOutputStream.close();

			final String resultPath = filePath;
			OkHttpExecuter.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(resultPath);
				}
			});
		} catch (final IOException e) {
			e.printStackTrace();
			OkHttpExecuter.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					callback.onFailure(e);
				}
			});
		} finally {
			IoUtils.closeQuietly(fileOutputStream);
			response.close();
		}
	}
}
