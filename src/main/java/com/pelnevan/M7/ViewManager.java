package com.pelnevan.M7;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows the Stt2Navi float ball (a FloatingView) as an overlay window above other apps. A tap on
 * the ball opens the Stt2Navi app.
 */
public class ViewManager {
	private static ViewManager manager = null;
	private Context context;
	private WindowManager windowManager;
	private FloatingView floatBall = null;

	private ViewManager(Context context) {
		this.context = context.getApplicationContext();
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static synchronized ViewManager getInstance(Context context) {
		if (manager == null) {
			manager = new ViewManager(context);
		}
		return manager;
	}

	// Adds the ball once; without the overlay permission nothing is shown.
	public void showFloatBall() {
		if (floatBall != null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
			return;
		}
		floatBall = new FloatingView(context);
		// FloatingView draws its image in onDraw, which a layout skips unless drawing is enabled.
		floatBall.setWillNotDraw(false);
		floatBall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.ixretix.stt2navi");
				if (intent != null) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.width = floatBall.width;
		params.height = floatBall.height;
		// At the right edge, half way down the screen.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		params.x = dm.widthPixels - floatBall.width;
		params.y = dm.heightPixels / 2;
		windowManager.addView(floatBall, params);
	}

	public void hideFloatBall() {
		if (floatBall != null) {
			windowManager.removeView(floatBall);
			floatBall = null;
		}
	}

	// Rebuilds a shown ball, e.g. after Stt2Navi saved a new ball setting; a hidden ball stays hidden.
	public void restartFloatBall() {
		if (floatBall != null) {
			hideFloatBall();
			showFloatBall();
		}
	}
}
