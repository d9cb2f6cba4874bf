/*
 * When playback ends, reports the session as stopped, wakes SemaphoreAudio, then frees the player.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;

class SemaphoreAudioCompletion implements MediaPlayer.OnCompletionListener {
	
    @Override
    public void onCompletion(MediaPlayer mp) {
    	
        // This is read before reset and release.
        int sid=mp.getAudioSessionId();
		PapagoJNI.mActivity.SandBrodCastMessage(false,sid);
		PapagoJNI.VoicePlayStatus(false, sid);
        
        ((SemaphorePlayer) mp).sem.release();
        mp.reset();
        mp.release();
        
        


    }
}
