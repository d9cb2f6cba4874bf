/*
 * Logs the finished player's audio session id, then resets and releases it, so the player must not
 * be used afterwards.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;
import android.util.Log;

class AudioPlayeSilentCompletion implements MediaPlayer.OnCompletionListener {
	public void onCompletion(MediaPlayer mp) 
	{
		int sound = mp.getAudioSessionId();
		Log.d("Papago", "AudioPlayerCompletion getAudioSessionId = " + sound);
		mp.reset();
		mp.release();	                     		
	}

}
