package com.pelnevan.M7;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

/**
 * Places its children at absolute x/y positions. MyAbsoluteLayout.LayoutParams(width, height, x, y)
 * is the inherited AbsoluteLayout.LayoutParams.
 */
public class MyAbsoluteLayout extends AbsoluteLayout {

	public MyAbsoluteLayout(Context context) {
		super(context);
	}

	public MyAbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
