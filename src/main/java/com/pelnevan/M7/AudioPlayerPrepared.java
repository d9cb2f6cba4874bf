/*
 * Starts a player once it is prepared, unless PapagoJNI.b_is_stopping is set, in which case it is
 * reset and released.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;

public  class AudioPlayerPrepared implements MediaPlayer.OnPreparedListener   
{
	AudioPlayerPrepared()
	{
	}

	public  void onPrepared(MediaPlayer mp) 
	{
		if ( PapagoJNI.b_is_stopping )
		{
			mp.reset();
			mp.release();
			return;			
		}		
		mp.start();	
	}	
}
