/*
 * Backs a list view with CommandItem rows. addItem, clear and setTrained change the list and then
 * call notifyDataSetChanged, and getView builds a new CommandItemView for each row from the item's
 * current state.
 */
package com.pelnevan.cvr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommandItemAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private List<CommandItem> mItems = new ArrayList<CommandItem>();
	
	public CommandItemAdapter(Context context) {
		mContext = context;		
	}
	
	public void addItem(CommandItem item) {
		mItems.add(item);
		notifyDataSetChanged();		
	}
	
	/**
	 * Like addItem and setTrained, this calls notifyDataSetChanged.
	 */
	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	/**
	 * An out-of-range index changes nothing, but the view is still refreshed.
	 */
	public void setTrained(int iItemIdx, boolean b) {		
		if(iItemIdx >= 0 && iItemIdx < mItems.size()) {
			mItems.get(iItemIdx).setTrained(b);
		}

		// refresh view
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is ignored, so every redraw builds a new view that always reflects the item's
	 * current trained flag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return new CommandItemView(mContext, mItems.get(position));
	}
}
