/*
 * Runs one speech-recognition session on a worker thread: it records mono 16-bit audio, feeds it
 * frame by frame to the Vsr engine, and reports progress through the Handler. start() chooses the
 * sample rate and Vsr model and launches the thread, and stop() sets mStop and waits for the
 * thread to end. A session posts MSG_RECOGNITION_START, then MSG_RECOGNITION_END with an
 * SDKMessage result code in arg1. If the recorder cannot be opened, it posts only
 * MSG_RECORD_FINISH.
 */
package com.pelnevan.cvr;

import android.os.Handler;

import com.prilaren.debug.Debug;
import com.prilaren.engine.Vsr;
import com.ixretix.S1.Papago;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Recognizer {
	private static final String LOG_TAG = "Recognizer";
	private static final int ACTION_8K_VSR = 1;
	private static final int ACTION_16K_VSR = 2;
	/**
	 * Length in ms of each frame passed to Vsr.AddSample; vsrSize in the run loop is sized to
	 * match it.
	 */
	private static final int FRAME_TIME = 80;
	private volatile boolean mStop = false;
	private boolean mDumpWave = false;
	private int mRecognizer = 0;
	private Papago mSDK;
	private Thread mThread = null;
	private Handler mHandler = null;
	/**
	 * Session timeout in ms. It is passed to Vsr and is also used to derive the frame cap.
	 */
	private int mVSRTimeout = 6000;
	
	private int mSampleRate = 8000;
	

	public Recognizer(Papago sdk, Handler handler)
	{
		mSDK = sdk;
		mHandler = handler;
	}	
	
	/**
	 * Any action other than ACTION_8K_VSR or ACTION_16K_VSR keeps the previous sample rate and
	 * model setting.
	 */
	public void start(int recognizer, int action, String path)
	{
		mRecognizer = recognizer;
		if( action == ACTION_16K_VSR )
			mSampleRate = 16000;
		else if(action == ACTION_8K_VSR)
			mSampleRate = 8000;
		
		if( action == ACTION_16K_VSR )
			Vsr.SetVsrUse16kModel(true);
		else if(action == ACTION_8K_VSR)
			Vsr.SetVsrUse16kModel(false);
		
		mThread = new Thread(mVSRRunnable);
		mThread.start();
	}
	public void stop()
	{
		// The run loop checks mStop once per frame, so stop() polls every 50 ms until the loop's
		// next check and the cleanup have finished.
		mStop = true;
		    	
        try
    	{
	        if (mThread != null) 
	        {
				while(mThread.isAlive()) {
					Thread.sleep(50);
				}
	            mThread = null;
	        }
    	}
    	catch(NullPointerException e){
    		Debug.e(LOG_TAG, e.toString());
    	}
    	catch(Exception e){
    	}
    	// Reset afterwards so the next start() is not aborted at once.
    	mStop = false;
	}
	private Runnable mVSRRunnable = new Runnable()
    {
		public void run()
		{
        	int msg = SDKMessage.MSG_RECOGNITION_FAIL;
        	int countFrame = 0;
        	// The frame cap is 6000 / 80 + 10 = 85 frames, about 6.8 s, which ends the session as
        	// a timeout even if Vsr never returns -2.
        	int maxFrame = mVSRTimeout / FRAME_TIME + 10;
        	
        	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
    		// vsrSize is a byte count for 80 ms: 16000 * 160 / 1000 = 2560 bytes, which is 1280
    		// shorts. At 8000 Hz it is 1280 bytes and 640 shorts, still 80 ms per frame.
    		int vsrSize = mSampleRate * 160 / 1000; 
    		short[] vsrWave = new short[vsrSize / 2];
    		
            final WaveRecord record = new WaveRecord();
            // mono, 16 bit, audio source 25
            record.initialize(1, 16, mSampleRate, vsrSize, 25);
            // The recorder is retried once. If it still fails, only MSG_RECORD_FINISH is posted,
            // with no START or END message.
            if(!record.isInitOK())
            {
            	record.initialize(1, 16, mSampleRate, vsrSize, 25);
            	if(!record.isInitOK())
            	{
            		mHandler.sendMessage(mHandler.obtainMessage(CSpotterMessage.MSG_RECORD_FINISH, 0, 0));
            		return;
            	}
            }
            mHandler.sendMessage(mHandler.obtainMessage(CSpotterMessage.MSG_RECOGNITION_START, 0, 0));
            
            Date date;
	    	SimpleDateFormat simpleDateFmt;
			WaveFile dumpFile = null;
			try
			{
		    	if( mDumpWave )
		    	{
		    		date = new Date();
		    		simpleDateFmt = new SimpleDateFormat("yyyyMMdd_HHmmss");
		    		dumpFile = new WaveFile(mSDK, String.format("record_%s.wav", simpleDateFmt.format(date)));
		    		dumpFile.setFormat(16, 1, mSampleRate);
		    	}
		    	
				// The timeout must stay below 32768 ms to survive the short cast; 6000 fits.
				Vsr.SetTimeout(mRecognizer, (short)mVSRTimeout);
				record.start(); 
				
				// A nonzero start result is thrown as a generic exception, so the session ends
				// with MSG_RECOGNITION_FAIL.
				if( Vsr.StartRecognition(mRecognizer) != 0 )
            	{
            		throw new Exception("Fail to start recognition");            
            	}
				
				int result;
				do
				{						
					// A short read ends the loop with the default MSG_RECOGNITION_FAIL.
					if(record.readShortWave(vsrWave) != vsrWave.length)
					{
						break;
					}
					result = Vsr.AddSample(mRecognizer, vsrWave, vsrWave.length);
					if(dumpFile != null)
						dumpFile.writeData(vsrWave);
					countFrame++;
					
					// Engine results are tested before the frame cap and mStop. Even so, the
					// finally block turns any result into an abort whenever mStop is set.
					if(result == 0)
					{
						msg = SDKMessage.MSG_RECOGNITION_OK;
						break;
					}					
					// -2 ends the recognition as a timeout
					if(result == -2)
					{
						msg = SDKMessage.MSG_RECOGNITION_TIMEOUT;
						break;
					}
					if( countFrame > maxFrame )
					{
						msg = SDKMessage.MSG_RECOGNITION_TIMEOUT;
						break;
					}
					if( mStop )
					{
						msg = SDKMessage.MSG_RECOGNITION_ABORT;
						break;
					}					
				}
				while(true);
			}
			catch(FileNotFoundException e)
			{
				// A FileNotFoundException from the try, such as one raised while creating the dump
				// file, is reported as MSG_RECOGNITION_OPEN_WAVE_FAIL. Any other exception keeps
				// MSG_RECOGNITION_FAIL.
				msg = SDKMessage.MSG_RECOGNITION_OPEN_WAVE_FAIL;
        	}
        	catch(Exception e)
        	{
			}
			finally
			{
	        	// The finally block stops and releases the recorder even after an exception,
	        	// before END is posted.
	        	record.stop();
	        	record.release();
	        	if(dumpFile != null)
	        	{
	        		try{dumpFile.close();}catch(Exception e){}	    
	        	}
	        	if( mStop )
	    		{
	    			msg = SDKMessage.MSG_RECOGNITION_ABORT;
	    		}            		
			}
        	// MSG_RECOGNITION_END is 0x22 in both CSpotterMessage and SDKMessage.
        	mHandler.sendMessage(mHandler.obtainMessage(CSpotterMessage.MSG_RECOGNITION_END, msg, 0));
		}
    };
    
}
