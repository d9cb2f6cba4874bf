/*
 * Holds a command's text, numeric ID and trained flag; setters can change all three after
 * construction.
 */
package com.prilaren.utility;

public class CommandItem {
	private String mText = "";
	private int mID = Integer.MAX_VALUE;
	private boolean mTrained = false;

	
	public CommandItem(String szText, int nID) {
		mText = szText;
		mID = nID;
	}

	public void setText(String szText) {
		mText = szText;
	}
	
	public void setID(int nID) {
		mID = nID;
	}
	
	public void setTrained(boolean bATrained) {
		mTrained = bATrained;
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
