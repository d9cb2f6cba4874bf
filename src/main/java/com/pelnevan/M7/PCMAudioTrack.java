/*
 * Runs as a consumer thread that takes audio file paths from a shared blocking queue and plays
 * each file's bytes as 22000 Hz mono 16-bit PCM through a new AudioTrack, one file at a time.
 * While PapagoJNI.b_is_stopping is set, taken paths are discarded. The loop ends only when the
 * thread is interrupted during take.
 */
package com.pelnevan.M7;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.ixretix.S1.Papago;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

class PCMAudioTrack implements Runnable{
	    private final BlockingQueue<String> queue;
	    
	    PCMAudioTrack(BlockingQueue<String> _queue) {
	    	queue = _queue;
	    }

	    public void run() {
	    	
	        try {
	            while (true) { 
	            	String audiostr = queue.take();
	            	// Paths taken while stopping are dropped, not put back, so the queue drains.
	            	if(PapagoJNI.b_is_stopping) 
	            	{
	            		continue;
	            	}
	            	
	        	    byte[] audiobyte = null;
	        		try{
	        			File file = new File(audiostr);
	        			// The whole file goes into one array sized from its length; a file that
	        			// cannot be opened or read is skipped.
	        			audiobyte = new byte[(int)file.length()];
	        		    FileInputStream in = new FileInputStream(file);
	        		    in.read(audiobyte);
	        		    in.close();
	        		}catch(FileNotFoundException fe) 
	        		{
		        	    fe.printStackTrace();
		        	    audiobyte = null;

	        		}
	        		catch(IOException ioe) 
	        		{
			            ioe.printStackTrace();
			            audiobyte = null;
	        		}
	        		if(audiobyte == null)
	        		{
	        			continue;
	        		}
	        		
	        	  //  直接播放
	        	    final int intSize = AudioTrack.getMinBufferSize(22000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
	                
	                // In stream mode write blocks until all bytes are queued, so the next file
	                // waits; stop then lets the written audio finish playing.
	                AudioTrack at = new AudioTrack(Papago.m_Voice_STREAM_TYPE, 22000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, intSize, AudioTrack.MODE_STREAM);
	                at.play();
	     
	        	    at.write(audiobyte, 0, audiobyte.length);
	                at.stop();
	                // A track is built per file, so each is released to free its resources.
	                at.release();
					
	            }
	        } catch (InterruptedException ex) { return; }
	    }
	   
	}
