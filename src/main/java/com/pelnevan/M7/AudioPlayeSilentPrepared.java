/*
 * Starts a prepared player, waits with PapagoJNI.Sleep(200) and then calls
 * PapagoJNI.ReCallPlaySound; while PapagoJNI.b_is_stopping is set the player is freed instead.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;

class AudioPlayeSilentPrepared  implements MediaPlayer.OnPreparedListener   {
	public  void onPrepared(MediaPlayer mp) 
	{
		if ( PapagoJNI.b_is_stopping )
		{
				mp.reset();
				mp.release();
				return;			
		}
		
		mp.start();	
		PapagoJNI.Sleep(200);
		PapagoJNI.ReCallPlaySound();		

	}	
}
