/*
 * Layout that draws one drawable in an 80x80 box at its top-left corner and measures itself as
 * 80x80 unless the parent sets an exact size or a smaller limit. onMeasure overwrites the public
 * width and height fields, but the drawable bounds are set once in the constructor and keep the
 * initial 80x80.
 */
package com.pelnevan.M7;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixretix.s1OBU.R;

public class FloatingView extends RelativeLayout {
	private Context context;
	private Paint paint;
	private Drawable mDrawable;
	private int x = 0;
	private int y = 0;
	View mainView;

	public int height = 80;
	public int width = 80;	
	public FloatingView(Context context) {
		super(context);
		this.context = context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDrawable = getResources().getDrawable(R.drawable.stt2navi);
      mDrawable.setBounds(x, y, x + width, y + height);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);	
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);	
		// E.g. EXACTLY 120 gives 120, AT_MOST 60 gives 60, AT_MOST 200 gives 80, and UNSPECIFIED
		// gives 80; height follows the same rule.
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;			
		}
		else if (widthMode == MeasureSpec.AT_MOST){
			width = Math.min(80, widthSize);			
		}
		else {
			width = 80;
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		}
		else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(80, heightSize);
		}
		else {
			height = 80;
		}
		setMeasuredDimension(width, height);
	}
	
	/**
	 * Same rule as onMeasure with a caller-given default: EXACTLY returns the spec size, AT_MOST
	 * the smaller of the default and the spec, and any other mode the default.
	 */
	public int measureDimension(int defaultSize, int measureSpec) {   
		
        int result = defaultSize;   
  
        int specMode = MeasureSpec.getMode(measureSpec);   
        int specSize = MeasureSpec.getSize(measureSpec);   
          
        if(specMode == MeasureSpec.EXACTLY) {   
            // We were told how big to be   
            result = specSize;   
        } else if(specMode == MeasureSpec.AT_MOST) {  
            result = Math.min(defaultSize, specSize);   
        }   
  
        return result;   
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mDrawable.draw(canvas);
	}

}
