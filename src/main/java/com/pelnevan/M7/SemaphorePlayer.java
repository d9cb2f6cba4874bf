/*
 * MediaPlayer plus a semaphore shared by SemaphoreAudio and its listeners.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;

import java.util.concurrent.Semaphore;

class SemaphorePlayer  extends MediaPlayer {
    public Semaphore sem;
}
