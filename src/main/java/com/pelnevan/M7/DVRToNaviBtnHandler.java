/*
 * Wraps a button whose click calls Papago.bringPaPaGOOnTop; the constructor registers itself as
 * the click listener, and show switches the button between VISIBLE and GONE, so a hidden button
 * takes no layout space.
 */
package com.pelnevan.M7;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.ixretix.S1.Papago;

public class DVRToNaviBtnHandler implements View.OnClickListener {
	public Button mButton;
	Papago mPapago;
	Context mContext;

	public DVRToNaviBtnHandler(Button btn, Papago papago, Context context) {
		mButton = btn;
		mPapago = papago;
		mContext = context;
		mButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Log.d("GavinTest", "to navi clicked!");
		mPapago.bringPaPaGOOnTop();
	}

	public void show(boolean TorF) {
		if (TorF == true) {
			mButton.setVisibility(View.VISIBLE);
		} else {
			mButton.setVisibility(View.GONE);
		}
	}
}
