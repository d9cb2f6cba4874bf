/*
 * Releases the player's semaphore once prepared, so SemaphoreAudio can start it.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;

class SemaphoreAudioPrepared implements MediaPlayer.OnPreparedListener{
	@Override
	public void onPrepared(MediaPlayer mp_semaphore) {
		((SemaphorePlayer) mp_semaphore).sem.release();

	}
}
