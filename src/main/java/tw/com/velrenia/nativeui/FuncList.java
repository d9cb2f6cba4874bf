/*
 * Shows the entries of Papago.destList as a list and starts a point-to-point search on the one the
 * user taps. onCreate builds mData once through getData, which turns each entry into a title and
 * an icon, and MyAdapter binds those maps to rows and puts a click listener on each title. A tap
 * either calls PapagoJNI.iPoiP2pSearch at once or, when the entry has both a name and an address,
 * stores its index in position_add_poi and opens a dialog whose two buttons search in different
 * ways. Leaving the list, by a search or by the back key, goes through GoBack.
 */
package tw.com.velrenia.nativeui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevan.M7.PapagoJNI;
import com.ixretix.S1.Papago;
import com.ixretix.s1OBU.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.velrenia.geo.GeoUri;

public class FuncList extends ListActivity 
{
	/**
	 * Row maps built once in onCreate; MyAdapter reads them by position, so they must exist before
	 * the adapter is used.
	 */
	private List<Map<String, Object>> mData;
	/**
	 * Index into Papago.destList of the row that opened the dialog; the dialog's buttons read it
	 * only when clicked.
	 */
	private int position_add_poi = 0;
	private static final int DIALOG_ASK_ADDRESS_OR_POI = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Must run before the adapter is created, because getCount and getView read mData.
        mData = getData();
        MyAdapter adapter = new MyAdapter(this);
        this.setListAdapter(adapter);
    }


    /**
     * Starts the Papago activity and finishes this one, so leaving the list returns there rather
     * than to whatever was under it.
     */
    private void GoBack()
    {
    	Intent intent = new Intent();
		intent.setClass(FuncList.this, Papago.class);
		FuncList.this.startActivity(intent);
		finish();
    }
    
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
    	// Volume keys adjust Papago.m_Voice_STREAM_TYPE rather than the default stream; flags 5 is
    	// FLAG_SHOW_UI (1) plus FLAG_PLAY_SOUND (4).
    	if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) 
    	{
     	   	AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume (Papago.m_Voice_STREAM_TYPE, AudioManager.ADJUST_RAISE, 5);
            return true;
    	}
    	else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) 
    	{
     	   	AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume (Papago.m_Voice_STREAM_TYPE, AudioManager.ADJUST_LOWER, 5);
            return true;
    	}
    	else if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		// Returning true consumes the key, so the default back handling does not also run.
    		GoBack();
    		return true;
    	}
		return super.onKeyDown(keyCode, event);
	}

	
	
	private List<Map<String, Object>> getData() 
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		// With no list the toast shows and GoBack finishes the activity, but an empty list is
		// still returned so onCreate can set its adapter.
		if(Papago.destList == null)
		{
			Toast.makeText(getBaseContext(), "?\ufffd\ufffd?\u4e0d\u5230\u8cc7\ufffd?", Toast.LENGTH_SHORT).show();
			GoBack();
		}
		else
		{
			String title = null;
			boolean addpoi = false, position = false;
			
			// The first non-null of tel, address and name becomes the title; tel gives the phone
			// icon, address or name the add icon. With none of them, an x and y of zero give an
			// empty title with the phone icon, and any other point gives its coordinate text with
			// the position icon.
			for(int i = 0 ;  i < Papago.destList.size() ;i++)
			{
				if(Papago.destList.get(i).tel != null)
				{
					title = Papago.destList.get(i).tel;
					addpoi = false;
					position = false;
				}
				else if(Papago.destList.get(i).address != null)
				{
					title = Papago.destList.get(i).address;
					addpoi = true;
					position = false;
				}
				else if(Papago.destList.get(i).name != null)
				{
					title = Papago.destList.get(i).name;
					addpoi = true;
					position = false;
				}
				
				else
				{
					if(Papago.destList.get(i).gpsDataData.x == 0 && Papago.destList.get(i).gpsDataData.y == 0)
					{
						title = "";
						addpoi = false;
						position = false;
					}
					else
					{
						// y is passed before x.
						title = GeoUri.toCoordinateString(Papago.destList.get(i).gpsDataData.y, Papago.destList.get(i).gpsDataData.x);
						addpoi = false;
						position = true;
					}
				}
				// A fresh map per row; reusing one object would make every row show the last
				// entry's values.
				map = new HashMap<String, Object>();
				map.put("title", title);
				if(position)
					map.put("img", R.drawable.position);
				else if(addpoi) 
					map.put("img", R.drawable.add);
				else
				{
					map.put("img", R.drawable.phone);
				}
				list.add(map);
			}
		}
		return list;
	}
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder
	{
		public ImageView img;
		public TextView title;
		public ImageButton viewBtn;

	}
	public class MyAdapter extends BaseAdapter 
	{
		
		private LayoutInflater mInflater;

		public MyAdapter(Context context) 
		{
			this.mInflater = LayoutInflater.from(context);
		}//MyAdapter

		public int getCount()
		{
			return mData.size();
		}//getCount

		public Object getItem(int arg0) 
		{
			return null;
		}//getItem

		public long getItemId(int arg0) 
		{
			return 0;
		}
		
		/**
		 * Holds the row index so the click acts on that Papago.destList entry.
		 */
		class SearchButtonListener implements View.OnClickListener 
		{
			private int position;

			SearchButtonListener(int pos) 
			{
				this.position = pos;
			}

			public void onClick(View v) 
			{
				
				// Both name and address set: ask which one to search on. Otherwise search the
				// entry as it stands.
				if(Papago.destList.get(position).name != null && Papago.destList.get(position).address != null)
				{
					position_add_poi = position;
					showDialog(DIALOG_ASK_ADDRESS_OR_POI);
				}
				else
				{
					PapagoJNI.iPoiP2pSearch(Papago.destList.get(position));
					GoBack();
				}
				
			}
		}
		
		
		/**
		 * A recycled row can come back for any position, so image, title and listener are set on
		 * every call. getData puts no view_btn key, so the button keeps the layout's background.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder = null;
			if(convertView == null) 
			{
				holder=new ViewHolder();  
				
				convertView = mInflater.inflate(R.layout.vlist, null);
				holder.img = (ImageView)convertView.findViewById(R.id.img);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.viewBtn = (ImageButton)convertView.findViewById(R.id.view_btn);
				convertView.setTag(holder);
				
			}
			else 
			{
				
				holder = (ViewHolder)convertView.getTag();
			}
			holder.img.setBackgroundResource( (Integer)mData.get(position).get("img"));
			holder.title.setText( (String)mData.get(position).get("title"));
			if (mData.get(position).get("view_btn") != null )
				holder.viewBtn.setBackgroundResource( (Integer)mData.get(position).get("view_btn"));
			// Only the title text takes clicks, not the whole row.
			holder.title.setOnClickListener(new SearchButtonListener(position));
			return convertView;
		}
		
	}
	

	public static void ShowDialog(String szMsg , int button1, int button2) 
	{
    }
	
    /**
     * showDialog builds this once per id and then reuses it, so the listeners read
     * position_add_poi at click time to act on the row tapped most recently.
     */
    @Override   
	protected Dialog onCreateDialog(int id) 
	{                    
    	
		switch(id) {  
			case DIALOG_ASK_ADDRESS_OR_POI:  
				return new AlertDialog.Builder(FuncList.this)  
					.setIcon( R.drawable.s1)
					.setTitle(R.string.app_name)
					.setPositiveButton("\u627e\u9053\u8def\u5730\u5740"  ,   new  DialogInterface.OnClickListener()  
					{  
					public  void  onClick(DialogInterface dialog,  int  which) 
					{  
						PapagoJNI.iPoiP2pSearch(Papago.destList.get(position_add_poi));
						GoBack();
					}  
				})  
				.setNegativeButton("\u627e\u666f\u9ede" , new  DialogInterface.OnClickListener()  
				{  
					public  void  onClick(DialogInterface dialog,  int  whichButton) 
					{  
						// Moves the address into name and clears address before searching, which
						// changes the shared entry in Papago.destList.
						Papago.destList.get(position_add_poi).name = Papago.destList.get(position_add_poi).address;
						Papago.destList.get(position_add_poi).address = null;
						PapagoJNI.iPoiP2pSearch(Papago.destList.get(position_add_poi));
						GoBack();
					}  
				})  
				.create();  
		}  
      	return  null;  
  	}  
}
