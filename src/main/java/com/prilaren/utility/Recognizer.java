/*
 * Records microphone audio in 80 ms frames on a background thread and feeds each frame to the Vsr
 * recognizer, reporting to a Handler. start() chooses the 8 kHz or 16 kHz model from the action
 * and starts the thread. The thread sends MSG_RECOGNITION_START once the recorder opens.
 * Recognition ends on a result, a frame limit, a short read or a stop request, and
 * MSG_RECOGNITION_END then carries the outcome in arg1. stop() sets the shared volatile mStop
 * flag, waits for the thread to die, then clears the flag for the next run.
 */
package com.prilaren.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prilaren.engine.Vsr;
import com.pelnevan.M7.PapagoJNI;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Recognizer
{
	private final static String LOG_TAG = "Recognizer";
	private Context mSDK;
	private volatile boolean mStop = false;
	private boolean mDumpWave = false;
	private final static int FRAME_TIME = 80;

	private int mRecognizer = 0;
	private Thread mThread = null;
	private Handler mHandler = null;

	/**
	 * Keeps its last value: an action other than 1 or 2 leaves the rate and the model choice as
	 * they were.
	 */
	private int mSampleRate = 8000;
	private static final int ACTION_8K_VSR = 1;
	private static final int ACTION_16K_VSR = 2;
	
	public Recognizer(Context sdk, Handler handler)
	{
		mSDK = sdk;
		mHandler = handler;
	} // Recognizer

	public void start(int recognizer, int action, String fileName)
	{
		mRecognizer = recognizer;

		if (action == ACTION_16K_VSR)
		{
			mSampleRate = 16000;
			Vsr.SetVsrUse16kModel(true);
		}
		else if (action == ACTION_8K_VSR)
		{
			mSampleRate = 8000;
			Vsr.SetVsrUse16kModel(false);			
		}
		mThread = new Thread(mVSRRunnable);
		mThread.start();
	} // start

	public void stop()
	{
		// Blocks the caller, polling every 50 ms with no time limit. The loop sees the flag only
		// after its next frame, and the flag is reset afterwards so the next start is not aborted
		// at once.
		mStop = true;
		try
		{
			if (mThread != null)
			{
				while (mThread.isAlive())
				{
					Thread.sleep(50);
				}
				mThread = null;
			}
		}
		catch(NullPointerException e)
		{
			Log.e(LOG_TAG, e.toString());
		}
		catch(Exception e)
		{
		}
		mStop = false;
	} // stop

	private Runnable mVSRRunnable = new Runnable()
	{
		public void run()
		{
			WaveRecord recorder = new WaveRecord();
			// The frame limit is the timeout divided by the frame time plus 10 frames: a timeout
			// of 5000 gives 62 + 10 = 72.
			int recognitionTime = (int) (PapagoJNI.mVSRTimeout / FRAME_TIME) + 10;
			// Set thread priority
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			int bytesPerSample = 16 / 8;
			int numChannels = 1;
			// Bytes per frame: 1 * 2 * 8000 * 80 / 1000 = 1280 at 8 kHz, so 640 samples, or 2560
			// bytes and 1280 samples at 16 kHz.
			int bufferSample = numChannels * 2 * mSampleRate * FRAME_TIME / 1000;
			int sampleSize = bufferSample / bytesPerSample;			
			short[] sampleData = new short[sampleSize];
			
			// Initialization is tried twice. If both attempts fail, MSG_RECORDER_INITIALIZE_FAIL
			// is sent and the thread returns without sending MSG_RECOGNITION_END.
			recorder.initialize(numChannels, 16, mSampleRate, bufferSample, 5 * 5);


			if (recorder.isInitOK() == false)
			{
				recorder.initialize(numChannels, 16, mSampleRate, bufferSample, 5 * 5);
				if (recorder.isInitOK() == false)
				{
					mHandler.sendMessage(mHandler.obtainMessage(
							SDKMessage.MSG_RECORDER_INITIALIZE_FAIL, 0, 0));
					return;
				}
			}
			
			Log.d(LOG_TAG, "Record initialize success.");
			
			mHandler.sendMessage(mHandler.obtainMessage(
					SDKMessage.MSG_RECOGNITION_START, 0, 0));	
			
			// Main recognition loop
			int result = SDKMessage.MSG_RECOGNITION_FAIL;			
			WaveFile waveFile = null;
			try
			{
				// When enabled, every frame is also written to a record_ file named with a
				// timestamp.
				if(mDumpWave)
				{								
					Date dt = new Date();
					SimpleDateFormat f = new SimpleDateFormat( "yyyyMMdd_HHmmss"); 
					waveFile = new WaveFile(mSDK, String.format("record_%s.wav", f.format(dt)));
					waveFile.setFormat(16, numChannels, mSampleRate);
					Log.d(LOG_TAG, String.format("record_%s.wav", f.format(dt)));
				}				
				// Set recognition timeout.
				Vsr.SetTimeout(mRecognizer,  (short)PapagoJNI.mVSRTimeout);
				
				recorder.start();

				// A nonzero start code is turned into an exception, so it ends as
				// MSG_RECOGNITION_FAIL after cleanup.
				int ret = Vsr.StartRecognition(mRecognizer);
				if(ret != 0)
				{
					Log.d(LOG_TAG, "Fail to start recognition. error code =" + ret);
					throw new Exception("Fail to start recognition");  
				}
									
				int frameCount = 0;
				while (true)
				{					
					// Any read that does not fill a whole frame ends recognition as a failure.
					if (recorder.readShortWave(sampleData) != sampleSize)
					{
						result = SDKMessage.MSG_RECOGNITION_FAIL;
						break;
					}

					ret = Vsr.AddSample(mRecognizer, sampleData, sampleSize);
					Log.d(LOG_TAG, "Add Sample result = " + ret);
					if (waveFile != null)
					{
						waveFile.writeData(sampleData);
						Log.d(LOG_TAG, "waveFile.writeData(sample_data);");
					}

					++frameCount;
					// 0: recognized, -2: no result available
					if ( ret == 0 || ret == -2)
					{
						// Code -2 is reported as a timeout result, not as a failure.
						if (ret == 0)
						{
							result = SDKMessage.MSG_RECOGNITION_OK;
							Log.d(LOG_TAG,"MSG_RECOGNITION_OK");
						}
						else
						{
							new Message().what = SDKMessage.MSG_RECOGNITION_TIMEOUT;
							result = SDKMessage.MSG_RECOGNITION_TIMEOUT;
							Log.d(LOG_TAG,"MSG_RECOGNITION_TIMEOUT");
						}
						break;
					}
					else if (frameCount > recognitionTime)
					{
						new Message().what = SDKMessage.MSG_RECOGNITION_TIMEOUT;
						// With a limit of 72, the loop ends after the 73rd frame that brought no
						// result.
						result = SDKMessage.MSG_RECOGNITION_TIMEOUT;
						Log.d(LOG_TAG,"MSG_RECOGNITION_TIMEOUT");
						break;
					}
					else if (mStop == true)
					{
						result = SDKMessage.MSG_RECOGNITION_ABORT;
						Log.d(LOG_TAG, "MSG_RECOGNITION_ABORT");
						break;
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// A FileNotFoundException from the block above is reported apart from every other
				// error.
				result = SDKMessage.MSG_RECOGNITION_OPEN_WAVE_FAIL;
				Log.d(LOG_TAG, "MSG_RECOGNITION_OPEN_WAVE_FAIL");
			}
			catch (Exception e)
			{
				result = SDKMessage.MSG_RECOGNITION_FAIL;
				Log.d(LOG_TAG, "MSG_RECOGNITION_FAIL");
			}
			finally
			{
				// The recorder is stopped and released on every path once it has initialized; a
				// failed close of the dump file is ignored.
				recorder.stop();
				Log.d(LOG_TAG, "recorder.stop();");
				recorder.release();
				Log.d(LOG_TAG, "recorder.release();");	
				if(waveFile != null)
				{
					try {
						waveFile.close();
					}catch (Exception e){
						
					}
				}
				
				// A pending stop request overrides any result, even a successful recognition.
				if (mStop == true)
					result = SDKMessage.MSG_RECOGNITION_ABORT;				
			}

			// Send recognition result.
			mHandler.sendMessage(mHandler.obtainMessage(
					SDKMessage.MSG_RECOGNITION_END, result, 0));		

			Log.d(LOG_TAG, "Recognition ends : " + result);
		}
	};
}
