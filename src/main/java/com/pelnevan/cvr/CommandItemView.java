/*
 * Builds one horizontal row for a CommandItem: its text at size 20, followed by an image that is
 * shown only when the item is trained.
 */
package com.pelnevan.cvr;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommandItemView extends LinearLayout {

	private TextView mText = null;
	private ImageView mImage = null;
	
	public CommandItemView(Context context, CommandItem item) {
		super(context);
		
		// Initialize this LinearLayout
		this.setOrientation(HORIZONTAL);		
		this.setPadding(5, 5, 5, 5);
		
		// text for command
		mText = new TextView(context);
		mText.setText(item.getText());
		mText.setTextSize(20);		
		// Weight 1 makes the text take the remaining width. The image is set to INVISIBLE rather
		// than GONE, so it stays in the layout in both states.
		this.addView(mText, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		
		// image to notify this command is trained
		mImage = new ImageView(context);		
		mImage.setImageResource(0);
		if(item.isTrained())
			mImage.setVisibility(VISIBLE);
		else
			mImage.setVisibility(INVISIBLE);
		this.addView(mImage, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
