package com.pelnevan.M7;

import java.util.concurrent.BlockingQueue;

/**
 * Queue consumer used instead of PCMAudioTrack where no AudioTrack is available: it takes each
 * queued PCM file path and drops it, so PlayPCMBlock never blocks on a full queue.
 */
class PCMDummy implements Runnable{
	    private final BlockingQueue<String> queue;

	    PCMDummy(BlockingQueue<String> _queue) {
	    	queue = _queue;
	    }

	    public void run() {
	        try {
	            while (true) {
	            	queue.take();
	            }
	        } catch (InterruptedException ex) { return; }
	    }
	}
