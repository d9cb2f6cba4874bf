/*
 * Logs every received action; when the action matches the expected string it also logs the
 * SaveBallSize extra (0 when absent) and asks the ViewManager from getInstance to restart the
 * floating ball.
 */
package com.pelnevan.M7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FloatBallBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "FloatBallReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive: " + intent.getAction());
		if (intent.getAction().equals("com.ixretix.stt2navi")) {
			Log.i(TAG, "ballSize: " + intent.getIntExtra("SaveBallSize", 0));
			ViewManager.getInstance(context).restartFloatBall();
		}
	}
}
