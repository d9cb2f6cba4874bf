/*
 * When playback finishes, reports the player's audio session id through the activity's broadcast
 * and PapagoJNI.VoicePlayStatus, frees the player, clears the activity's playing flag and drops
 * the head of the MP3 queue.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;
import android.util.Log;

public class AudioPlayerCompletion implements MediaPlayer.OnCompletionListener   {
	AudioPlayerCompletion()
	{
	}

	public void onCompletion(MediaPlayer mp) 
	{
		int sound = mp.getAudioSessionId();		
		PapagoJNI.mActivity.SandBrodCastMessage(false, sound);
		PapagoJNI.VoicePlayStatus(false, sound);
		Log.d("Papago", "AudioPlayerCompletion getAudioSessionId = " + sound);
		mp.reset();
		mp.release();
		PapagoJNI.mActivity.m_bPlaying = false;
		// The size check keeps remove(0) from throwing on an empty list.
		if ( PapagoJNI.SndMP3ListArray.size() > 0 )
			PapagoJNI.SndMP3ListArray.remove(0);
	}
	
}
