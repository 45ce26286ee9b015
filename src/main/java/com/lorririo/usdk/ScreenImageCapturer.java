/*
 * Callback returning a screenshot Bitmap; setScreenCapturer accepts one without keeping it.
 */
package com.lorririo.usdk;

import android.graphics.Bitmap;

//屏幕截图回调接口
public interface ScreenImageCapturer {
	public Bitmap caputureImage();
}
