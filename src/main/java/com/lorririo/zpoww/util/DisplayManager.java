/*
 * Singleton that reads screen metrics from the global application context and resizes views
 * against a 720x1280 design. It offers four scaling modes. The plain mode halves a design value
 * for a 2.0 design density and then multiplies it by the device density. RatioX scales by
 * width/720, RatioY by height/1280, and SameRatio by the smaller of those two. Each resize helper
 * passes 0, MATCH_PARENT and WRAP_CONTENT through unchanged. The layout, margin and padding
 * methods funnel into the NoneScale variants, which write the final pixels. With no application
 * context, display sizes and density read as 0.
 */
package com.lorririo.zpoww.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lorririo.zpoww.GlobalApplication;
import com.lorririo.zpoww.common.info.NullInfo;

public class DisplayManager {

	private DisplayManager() {}
	/**
	 * Holder idiom: the instance is created on the first getInstance call, and class
	 * initialisation guarantees only one is built.
	 */
	private static class SingletonHolder {
		private static final DisplayManager INSTANCE = new DisplayManager();
	}

	public static DisplayManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Design values are treated as pixels at this density, so changeMdpi divides by it to get dp.
	 */
	private final float STANDARD_DENSITY = 2.0f;

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
	public int getDisplayWidth() {
		// A missing context yields 0, which makes getScaleX 0 and drives the ratio resizers into
		// their minimum-of-1 branch.
		if (NullInfo.isNull(GlobalApplication.getGlobalApplicationContext())) {
			return 0;
		} else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			WindowManager wm = (WindowManager) GlobalApplication.getGlobalApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			return display.getWidth();
		} else {
			DisplayMetrics metrics = GlobalApplication.getGlobalApplicationContext().getResources().getDisplayMetrics();
			return metrics.widthPixels;
		}
	}

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
	public int getDisplayHeight() {
		if (NullInfo.isNull(GlobalApplication.getGlobalApplicationContext())) {
			return 0;
		} else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			WindowManager wm = (WindowManager) GlobalApplication.getGlobalApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			return display.getHeight();
		} else {
			DisplayMetrics metrics = GlobalApplication.getGlobalApplicationContext().getResources().getDisplayMetrics();
			return metrics.heightPixels;
		}
	}

	public int getStatusBarHeight() {
		if (NullInfo.isNull(GlobalApplication.getGlobalApplicationContext())) {
			return 0;
		} else {
			int statusBarHeight = 0;
			// Extra-large screen layouts report 0; otherwise the system "status_bar_height"
			// dimension is used, or 0 if it is not found.
			if ((GlobalApplication.getGlobalApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				int resourceId = GlobalApplication.getGlobalApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0)
					statusBarHeight = GlobalApplication.getGlobalApplicationContext().getResources().getDimensionPixelSize(resourceId);
			}
			return statusBarHeight;
		}
	}

	/**
	 * Example: 100 on a density-3.0 device becomes 100/2 = 50 dp, then 50*3 = 150 px; with no
	 * context the density is 0 and this returns 0.
	 */
	public int getResizeInt(int size) {
		if (size == 0) {
			return 0;
		} else if (!isExactSizeInt(size)) {
			return size;
		}
		return (int) pxFromDp(changeMdpi(size));
	}

	public int getRatioXResizeInt(int size) {
		if (size == 0) {
			return 0;
		} else if (!isExactSizeInt(size)) {
			return size;
		}
		float scale = getScaleXRatio();

		// Example: size 3 on a 360 px wide display gives scale 0.5 and 1.5, truncated to 1. A
		// nonzero size whose product truncates to 0 is forced to 1, so it never vanishes.
		return ((int) (size * scale) == 0) ? 1 : (int) (size * scale);
	}

	public int getRatioYResizeInt(int size) {
		if (size == 0) {
			return 0;
		} else if (!isExactSizeInt(size)) {
			return size;
		}
		float scale = getScaleYRatio();

		return ((int) (size * scale) == 0) ? 1 : (int) (size * scale);
	}

	public int getSameRatioResizeInt(int size) {
		if (size == 0) {
			return 0;
		} else if (!isExactSizeInt(size)) {
			return size;
		}
		// Example: a 1080x2340 display gives scaleX 1.5 and scaleY about 1.83, so 1.5 is used for
		// both axes.
		float scale = getScaleSameRatio();

		return ((int) (size * scale) == 0) ? 1 : (int) (size * scale);
	}

	public void changeLayoutParam(View view, int width, int height) {
		if (NullInfo.isNull(view)) {
			return;
		} else {
			changeNoneScaleLayoutParam(view, getResizeInt(width), getResizeInt(height));
		}
	}

	public void changeRatioXLayoutParam(View view, int width, int height) {
		if (NullInfo.isNull(view)) {
			return;
		} else {
			changeNoneScaleLayoutParam(view, getRatioXResizeInt(width), getRatioXResizeInt(height));
		}
	}

	public void changeRatioYLayoutParam(View view, int width, int height) {
		if (NullInfo.isNull(view)) {
			return;
		} else {
			changeNoneScaleLayoutParam(view, getRatioYResizeInt(width), getRatioYResizeInt(height));
		}
	}

	public void changeSameRatioLayoutParam(View view, int width, int height) {
		if (NullInfo.isNull(view)) {
			return;
		} else {
			changeNoneScaleLayoutParam(view, getSameRatioResizeInt(width), getSameRatioResizeInt(height));
		}
	}

	/**
	 * Writes width and height as given, with no scaling; every scaled layout method ends here with
	 * pixels already converted.
	 */
	public void changeNoneScaleLayoutParam(View view, int width, int height) {
		if (NullInfo.isNull(view)) {
			return;
		} else {
			ViewGroup.LayoutParams param = view.getLayoutParams();
			param.width = width;
			param.height = height;
			view.setLayoutParams(param);
		}
	}

	public void changeMargin(View view, int left, int top, int right, int bottom) {
		if (NullInfo.isNull(view)) {
			return;
		} else {
			changeNoneScaleMargin(view, getResizeInt(left), getResizeInt(top), getResizeInt(right), getResizeInt(bottom));
		}
	}

	public void changeRatioXMargin(View view, int left, int top, int right, int bottom) {
		if (NullInfo.isNull(view)) {
			return;
		} else {
			changeNoneScaleMargin(view, getRatioXResizeInt(left), getRatioXResizeInt(top), getRatioXResizeInt(right), getRatioXResizeInt(bottom));
		}
	}

	public void changeRatioYMargin(View view, int left, int top, int right, int bottom) {
		if (NullInfo.isNull(view)) {
			return;
		} else {
			changeNoneScaleMargin(view, getRatioYResizeInt(left), getRatioYResizeInt(top), getRatioYResizeInt(right), getRatioYResizeInt(bottom));
		}
	}

	/**
	 * Applies the one value to all four sides, each scaled by the same-ratio factor.
	 */
	public void changeSameRatioMargin(View view, int margin) {
		changeSameRatioMargin(view, margin, margin, margin, margin);
	}

	public void changeSameRatioMargin(View view, int left, int top, int right, int bottom) {
		if (NullInfo.isNull(view)) {
			return;
		} else {
			changeNoneScaleMargin(view, getSameRatioResizeInt(left), getSameRatioResizeInt(top), getSameRatioResizeInt(right), getSameRatioResizeInt(bottom));
		}
	}

	public void changeNoneScaleMargin(View view, int left, int top, int right, int bottom) {
		if (view != null) {
			// The view's layout params must be MarginLayoutParams or a subclass; otherwise the
			// cast throws ClassCastException.
			ViewGroup.MarginLayoutParams paramMargin = ViewGroup.MarginLayoutParams.class.cast(view.getLayoutParams());
			paramMargin.leftMargin = left;
			paramMargin.topMargin = top;
			paramMargin.rightMargin = right;
			paramMargin.bottomMargin = bottom;
			view.setLayoutParams(paramMargin);
		}
	}

	public void changePadding(View view, int left, int top, int right, int bottom) {
		if (NullInfo.isNull(view)) {
			return;
		} else {
			changeNoneScalePadding(view, getResizeInt(left), getResizeInt(top), getResizeInt(right), getResizeInt(bottom));
		}
	}

	public void changeRatioXPadding(View view, int left, int top, int right, int bottom) {
		if (NullInfo.isNull(view)) {
			return;
		} else {
			changeNoneScalePadding(view, getRatioXResizeInt(left), getRatioXResizeInt(top), getRatioXResizeInt(right), getRatioXResizeInt(bottom));
		}
	}

	public void changeRatioYPadding(View view, int left, int top, int right, int bottom) {
		if (NullInfo.isNull(view)) {
			return;
		} else {
			changeNoneScalePadding(view, getRatioYResizeInt(left), getRatioYResizeInt(top), getRatioYResizeInt(right), getRatioYResizeInt(bottom));
		}
	}

	public void changeSameRatioPadding(View view, int padding) {
		changeSameRatioPadding(view, padding, padding, padding, padding);
	}

	public void changeSameRatioPadding(View view, int left, int top, int right, int bottom) {
		if (NullInfo.isNull(view)) {
			return;
		} else {
			changeNoneScalePadding(view, getSameRatioResizeInt(left), getSameRatioResizeInt(top), getSameRatioResizeInt(right), getSameRatioResizeInt(bottom));
		}
	}

	/**
	 * Sets padding as raw pixels; each scaled padding method ends here after converting its
	 * values.
	 */
	public void changeNoneScalePadding(View view, int left, int top, int right, int bottom) {
		view.setPadding(left, top, right, bottom);
	}

	public float pxFromDp(final float dp) {
		return dp * getDensity();
	}

	public float dpFromPx(final float px) {
		return px / getDensity();
	}
	private float changeMdpi(int px) {
		// Zero short-circuits to 0; otherwise px is divided by 2.0, e.g. 30 becomes 15 dp.
		return (px == 0) ? 0 : (float) px / STANDARD_DENSITY;
	}

	private float getScaleX() {
		// 720 and 1280 are the design dimensions the ratio modes scale against.
		return getDisplayWidth() / 720f;
	}

	private float getScaleY() {
		return getDisplayHeight() / 1280f;
	}

	public float getScaleSameRatio() {
		// Using the smaller factor keeps a 720x1280 layout within both the display width and the
		// display height.
		return (getScaleX() < getScaleY()) ? getScaleX() : getScaleY();
	}

	private float getScaleXRatio() {
		return getScaleX();
	}

	private float getScaleYRatio() {
		return getScaleY();
	}

	private float getDensity() {
		float density = 0;
		if (NullInfo.isNull(GlobalApplication.getGlobalApplicationContext())) {
			density = 0;
		} else {
			// Density comes from the application resources, not from a particular activity.
			density = GlobalApplication.getGlobalApplicationContext().getResources().getDisplayMetrics().density;
		}
		return density;
	}

	private boolean isExactSizeInt(int size) {
		// MATCH_PARENT and WRAP_CONTENT are negative sentinels; scaling them would turn them into
		// meaningless pixel sizes.
		if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
			return false;
		} else if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
			return false;
		} else {
			return true;
		}
	}

	public float getDisplayRatioValue() {
		// Example: 1080x2340 gives 2.167 − 1.778 ≈ 0.389. A 1080x1920 display gives 0, and a
		// positive result means taller than 16:9.
		float realDisplayRatio = (float) getDisplayHeight() / (float) getDisplayWidth();
		float aspectRatio16x9 = 16f / 9f;
		return realDisplayRatio - aspectRatio16x9;
	}
}
