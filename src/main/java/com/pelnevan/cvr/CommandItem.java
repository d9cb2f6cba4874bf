/*
 * Holds one command's text, numeric ID and trained flag. CommandItemAdapter keeps a list of these,
 * and CommandItemView shows the text with a marker that is visible only when the item is trained.
 */
package com.pelnevan.cvr;

public class CommandItem {
	private String mText = "";
	private int mID = Integer.MAX_VALUE;
	private boolean mTrained = false;
	
	public CommandItem(String text, int iID) {
		mText = text;
		mID = iID;
	}
	
	public void setText(String text) {
		mText = text;
	}
	
	public void setID(int iID) {
		mID = iID;
	}
	
	public void setTrained(boolean bTrained) {
		mTrained = bTrained;
	}
	
	public boolean isTrained() {
		return mTrained;
	}
	public String getText() {
		return mText;
	}
	
	public int getID() {
		return mID;
	}
}
