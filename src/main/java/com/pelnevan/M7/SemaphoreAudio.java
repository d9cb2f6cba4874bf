/*
 * Plays queued SemaphorePlayers one at a time on its own thread, looping until interrupted.
 */
package com.pelnevan.M7;

import java.util.concurrent.BlockingQueue;

class SemaphoreAudio implements Runnable {
    private final BlockingQueue<SemaphorePlayer> queue;

    SemaphoreAudio(BlockingQueue<SemaphorePlayer> q)
    {
        queue =q;
    }
    public void run(){
        try{

        	while(true){
		            SemaphorePlayer mediaPlayer = queue.take();
					// While PapagoJNI.b_is_stopping is set, queued players are freed without
					// playing.
					if(PapagoJNI.b_is_stopping)
					{

						mediaPlayer.reset();
						mediaPlayer.release();

					}
					else {
						// Waits for SemaphoreAudioPrepared's release; the second acquire waits for
						// SemaphoreAudioCompletion's.
						mediaPlayer.sem.acquire();
						mediaPlayer.start();
						mediaPlayer.sem.acquire();
					}
				}
			}
				
   
		catch(InterruptedException ex){

		}




    }
}
