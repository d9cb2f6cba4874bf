/*
 * Small stand-in for com.lzf.easyfloat.EasyFloat of the EasyFloat library (not served by any registry here),
 * written from its callers: it adds the layout to the screen as a system overlay window
 * (TYPE_APPLICATION_OVERLAY, which needs the "display over other apps" permission) at the given location,
 * keeps it by tag, and hides, shows or removes it. No dragging.
 */
package com.lzf.easyfloat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;

import java.util.LinkedHashMap;
import java.util.Map;

public class EasyFloat {
	private static final String TAG = "EasyFloat";
	private static final Map<String, EasyFloat> floats = new LinkedHashMap<String, EasyFloat>();

	private final WindowManager windowManager;
	private final View view;

	private EasyFloat(WindowManager windowManager, View view) {
		this.windowManager = windowManager;
		this.view = view;
	}

	public static Builder with(Context context) {
		return new Builder(context);
	}

	/** True when any float is shown and visible. */
	public static boolean isShow() {
		for (String tag : floats.keySet()) {
			if (isShow(tag))
				return true;
		}
		return false;
	}

	public static boolean isShow(String tag) {
		EasyFloat f = floats.get(tag);
		return f != null && f.view.getVisibility() == View.VISIBLE;
	}

	/** Removes the float's window; it must be built again to be seen. */
	public static void dismiss(String tag) {
		EasyFloat f = floats.remove(tag);
		if (f != null)
			f.windowManager.removeView(f.view);
	}

	/** Hides the float and keeps its window. */
	public static void hide(String tag) {
		EasyFloat f = floats.get(tag);
		if (f != null)
			f.view.setVisibility(View.GONE);
	}

	public static void show(String tag) {
		EasyFloat f = floats.get(tag);
		if (f != null)
			f.view.setVisibility(View.VISIBLE);
	}

	public static class Builder {
		private final Context context;
		private ShowPattern showPattern = ShowPattern.ALL_TIME;
		private SidePattern sidePattern = SidePattern.RESULT_SIDE;
		private View layout;
		private int borderLeft, borderTop;
		private int x, y;
		private String tag;

		Builder(Context context) {
			this.context = context;
		}

		public Builder setShowPattern(ShowPattern showPattern) {
			this.showPattern = showPattern;
			return this;
		}

		public Builder setSidePattern(SidePattern sidePattern) {
			this.sidePattern = sidePattern;
			return this;
		}

		public Builder setLayout(View layout) {
			this.layout = layout;
			return this;
		}

		/** The least left and top offsets of the float on the screen. */
		public Builder setBorder(int left, int top) {
			borderLeft = left;
			borderTop = top;
			return this;
		}

		public Builder setLocation(int x, int y) {
			this.x = x;
			this.y = y;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		/** Adds the layout as an overlay window; a float already kept under the tag is replaced. */
		public void show() {
			dismiss(tag);
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_PHONE;
			lp.format = PixelFormat.TRANSLUCENT;
			lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			lp.gravity = Gravity.TOP | Gravity.START;
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.x = Math.max(x, borderLeft);
			lp.y = Math.max(y, borderTop);
			try {
				wm.addView(layout, lp);
			} catch (RuntimeException e) {
				// no permission to draw over other apps: nothing is shown
				Log.e(TAG, "show: " + e);
				return;
			}
			layout.setVisibility(View.VISIBLE);
			floats.put(tag, new EasyFloat(wm, layout));
		}
	}
}
