/*
 * Drives a native recognition engine (CNaviPro) over live microphone audio and reports the outcome
 * to an Android Handler. The engine handle is created by Init or reInit and freed by Release.
 * SetParam must supply a Handler before Start, because the worker thread posts every status
 * message through mHandler. Start runs the Runnable on a new thread that records 16 kHz mono PCM,
 * feeds it frame by frame to the engine and ends with message 34. After a success, GetNBest reads
 * the candidates from the same handle. The caller's thread and the worker share mbStop,
 * mACNPHandler and return_value.
 */
package com.prilaren.utility;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.prilaren.engine.CNaviPro;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

public class CNPRecog 
{
    /**
     * Outcome code the worker sends as arg1 of message 34: 1 found, 2 aborted, 3 timed out, 4 wave
     * file not found, 5 failed.
     */
    private int return_value;
    private static final String TAG = "CNPRecog";
	//Variables
	private volatile boolean mbStop = false;
	private boolean mbDumpWave = false;
	private int mCNPTimeout = 8000;
	private int mSampleRate = 16000;
	private int mSkipRecodingHeaderInMS = 100;
	private int mSkipRecodingHeaderSize = 0;
	private boolean mbSendUpdateMessage = false;
	//Objects
	private Thread mThread = null;
	private Handler mHandler = null;
	/**
	 * One-element array holding the native engine handle; 0 means no handle is open.
	 */
	private int[] mACNPHandler = null;
	private CNaviPro mCNP = null;
	private Context mContext = null;

	//Constants Recognition Errors
    static final public int CNP_SUCCESS=0;
    /**
     * Error codes are negative so callers can tell them apart from the 0 success value and from
     * positive counts returned by GetNBest.
     */
    static final public int CNP_ERR_NoCNPInstance=-201;
    static final public int CNP_ERR_NoHandler=-202;
    static final public int CNP_ERR_Initialize_Fail=-203;
    static final public int CNP_ERR_SetParamFail=-204;

    public class ResData 
    {
    	private int mScore = 0;
    	private String mResult = null;
        
        public ResData(int nScore,String strResult) 
        {
        	mScore = nScore;
        	mResult = strResult;
        }

        public int getScore()  { return mScore;  }
        public String getResult()  { return mResult;  }        
    }
    
    public CNPRecog(Context context) 
    {
    	mCNP = new CNaviPro();
    	mContext = context;
    }
    
    public int GetVersionNumber(char[] nVer)
    {
    	return mCNP.CVOCGetVersionNumber(nVer);
    }

	public int SetCnpPath(String strLibPath,String strInvokeLibPath)
	{
        if (null != mCNP)
        {
            return mCNP.CVOCSetLibDir(strLibPath, strInvokeLibPath);
        }
        else
        {
            Log.e(TAG,"CNP handle is null.");
            return CNP_ERR_NoCNPInstance; //Null means there is no object of CNP.
        }
	}

	public int Init(String strEin, int[] anCnpOption)
	{
		if (null == mCNP)
		{
			return CNP_ERR_NoCNPInstance;
		}

		mACNPHandler = new int[]{0};
        Log.d(TAG,"ein file name = "+strEin);
		mACNPHandler[0] = mCNP.CVOCInit(strEin,anCnpOption);
		
		// The engine returns 0 as the handle when initialisation fails.
		if (0 == mACNPHandler[0])
		{
			return CNP_ERR_Initialize_Fail;
		}
		return 0;
	}

	public int Release()
	{
		if (null == mCNP || null == mACNPHandler)
		{
			return CNP_ERR_NoCNPInstance; //Null means there is no object of CNP.
		}
		
		// After the handle is released it is zeroed, so a second Release returns CNP_ERR_NoHandler
		// instead of freeing it twice.
		if (mACNPHandler[0] !=0)
		{
			final int nRet = mCNP.CVOCRelease(mACNPHandler[0]);
			mACNPHandler[0] = 0;
			return nRet;
	    }
	    else
	    {
	        return CNP_ERR_NoHandler; //Null means there is no handle for this object of cnp.
	    }
	}

    public int reInit(String strEin, int[] anCnpOption)
    {
        if (null == mCNP)
        {
            return CNP_ERR_NoCNPInstance;
        }
        
        Log.d(TAG,"ein file name = "+strEin);

        // Any handle already open is released before the model is loaded again; the array is
        // reused, or created if Init was never called.
        if ((null != mACNPHandler) && (mACNPHandler[0] !=0))
        {
            mCNP.CVOCRelease(mACNPHandler[0]);
            mACNPHandler[0] = 0;
        }
        
        if (null == mACNPHandler)
        {
            mACNPHandler = new int[]{0};
        }

        mACNPHandler[0] = mCNP.CVOCInit(strEin,anCnpOption);
        
        if (0 == mACNPHandler[0])
        {
            return CNP_ERR_Initialize_Fail;
        }
        
        return 0;
    }

    
	public int SetParam(Handler handler, int nCNPTimeout, boolean bSendUpdateMessage)
	{
		if (null == mCNP)
		{
			return CNP_ERR_NoCNPInstance; //Null means there is no object of CNP.
		}
		// A timeout of 0 or less, or a null handler, is rejected and the earlier settings stay in
		// force.
		if (nCNPTimeout <= 0 || null == handler)
		{
			return CNP_ERR_SetParamFail;
		}
		mCNPTimeout = nCNPTimeout;
		mHandler = handler;
		mbSendUpdateMessage = bSendUpdateMessage;
		return 0;
	}
	
	public void Start(int nSkipRecodingHeaderInMS, boolean bJoin) 
	{
		mbStop = false;
		mSkipRecodingHeaderInMS = nSkipRecodingHeaderInMS;
		// Converts milliseconds to a sample count, e.g. 100 ms at 16000 Hz gives 1600.
		mSkipRecodingHeaderSize = (mSkipRecodingHeaderInMS*mSampleRate)/1000;
		Log.d(TAG,"Skip "+mSkipRecodingHeaderInMS+"milliansecond, skip "+mSkipRecodingHeaderSize+"byte");
		mThread = new Thread(mCNPRecog);
		mThread.start();
        // With bJoin the caller blocks until recognition finishes; an interrupt during the join is
        // swallowed and mThread keeps its reference.
        if (bJoin)
        {
            try {
                if (null != mThread)
                {
                    mThread.join();
                    mThread = null;
                }
            } catch (InterruptedException e) {
            }
        }
	}
	
	public void Stop() 
	{
			// The worker only sees the flag after its current frame is processed, so join waits up
			// to one frame of audio. The flag is cleared afterwards so the next Start and Stop
			// work. On interrupt the interrupt status is restored and the flag stays true.
			if (null != mThread && !mbStop)
			{
				mbStop = true;
                if (null != mThread)
                {
                    try {
						mThread.join();
		    			mThread = null;
					} catch (NullPointerException e) {
						Log.e(TAG,e.toString());
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return;
					}catch (Exception e){
                        
                    }
                }
				mbStop = false;
				
			}		
	}

	public boolean isRecog()
	{
		if (null != mThread)
		{
			return mThread.isAlive();
		}
		return false;
	}

	public int GetNBest(int[] nANBest,LinkedHashMap<Integer,ResData> hmResList)
	{
		// Two-pass query: the first call, with null buffers, returns the total character length
		// and writes the candidate count into nANBest[0]. The second call fills buffers of those
		// sizes.
		final int nResLen = mCNP.CVOCGetNBest(mACNPHandler[0],nANBest,null,null);
		
        Log.d(TAG,"nResLen = "+nResLen+", nANBest[0] = "+nANBest[0]);
        
        // If there is text but the count is 0, nothing is added and 0 is returned.
        if ((nResLen > 0) && (nANBest[0] > 0))
        {
            char[] chAResult = new char[nResLen];
            int nASCORE[] = new int[nANBest[0]];
            mCNP.CVOCGetNBest(mACNPHandler[0],nANBest,chAResult,nASCORE);
            Log.d(TAG,"chAResult Len = "+chAResult.length);
            
            int nDumpResultIndex=0;
            int nCopyStart=0;
            int nCopyStop=0;
    
            for (;nDumpResultIndex<nANBest[0];++nDumpResultIndex)
            {//split string.
                // Results are packed as NUL-terminated strings. For "ab\0c\0" with count 2, entry
                // 0 is "ab" with score nASCORE[0] and entry 1 is "c".
                while (0 != chAResult[nCopyStop])
                {
                    ++nCopyStop;
                }
                String strResult= String.copyValueOf(chAResult,nCopyStart,nCopyStop-nCopyStart);
                
                hmResList.put(nDumpResultIndex,new ResData(nASCORE[nDumpResultIndex],strResult));
                Log.d(TAG,nDumpResultIndex +", strResult = "+strResult);
                
                nCopyStop = nCopyStop + 1;//Skip next '\0'
                nCopyStart= nCopyStop;
            }      
        }
        else if (nResLen <= 0)
        { //error code
            return nResLen;
        }

        return  nANBest[0];
	}

	private Runnable mCNPRecog = new Runnable() 
	{		
	public void run() 
	{
		// Preset to failure so that a read loop ending on a short read, with no other outcome,
		// reports 5.
		return_value = 5; // recognition failed
		
		final int nMSPerFrame = 160;
		final int nBytePerSample = 2; /* Fix to PCM 16b */
		WaveRecord objWaveRecord = new WaveRecord();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		// 160 * 16000 / 1000 = 2560 bytes, which is 1280 16-bit samples, i.e. 80 ms of audio at 16
		// kHz.
		final int bufferSize = (nMSPerFrame * mSampleRate) / 1000;
		final int nInFrameLen = bufferSize / nBytePerSample;	/* 80 ms of samples per frame */
		short[] sample_data = new short[nInFrameLen];
		// mono, 16 bit, audio source 25
		objWaveRecord.initialize(1, 16, mSampleRate, bufferSize, 25);
		// Initialisation is retried once. If it still fails, message 80 is sent and the thread
		// returns without calling CVOCRecogEnd or sending message 34.
		if (!objWaveRecord.isInitOK() )
		{
			objWaveRecord.initialize(1, 16, mSampleRate, bufferSize, 25);
			if (!objWaveRecord.isInitOK())
			{
				mHandler.sendMessage(mHandler.obtainMessage(80, 0, 0)); // recorder not initialized
				return;
			}
		}
		Log.d(TAG,"mCNPRecog Step.0");
		//Begin recording
		mHandler.sendMessage(mHandler.obtainMessage(33, 0, 0));
		Log.d(TAG,"mCNPRecog Step.0.1");
		
		WaveFile objWaveFile = null;
		try 
		{  
			// When dumping is on, each run writes the same samples it feeds the engine to a
			// timestamped WAV file.
			if (mbDumpWave)
			{
				Date currentDate = new Date();
				SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String fileNameAll = String.format("record_%s.wav", sdfDate.format(currentDate));
				objWaveFile = new WaveFile(mContext, fileNameAll);
				objWaveFile.setFormat(16, 1, mSampleRate);
				Log.d(TAG,"record_"+sdfDate.format(currentDate)+".wav");
			}
			Log.d(TAG,"mCNPRecog Step.1");
           	objWaveRecord.start();
           	Log.d(TAG,"mCNPRecog Step.2");
           	// Start Recognize
           	final int nCVOCState = mCNP.CVOCRecogStart(mACNPHandler[0]);
           	// A non-zero engine state throws into the general catch, so the outcome becomes 5.
           	if (nCVOCState != 0)
           	{
				Log.d(TAG,"Fail to start recognition. error code ="+nCVOCState);
				throw (new Exception("Fail to start recognition"));
           	}
			Log.d(TAG,"mCNPRecog Step.3");
   			int nFrameCount = 0;
   			// With the default 8000 ms timeout: 8000 / 80 + 10 = 110 frames.
   			final int nMaxFrameCountInMS = mCNPTimeout / 80 + 10; //80 ms per frame, add 10 Frames
			
            // The loop also ends when the recorder returns fewer samples than a full frame.
            while (objWaveRecord.readShortWave(sample_data) == nInFrameLen) 
			{
				int nRESULT = mCNP.CVOCAddSample(mACNPHandler[0],sample_data, nInFrameLen);
				if (null != objWaveFile)
				{
				    objWaveFile.writeData(sample_data);
					Log.d(TAG,"waveFile.writeData(sample_data);");
				}
				nFrameCount++;
				// The checks run in this order: success, then stop, then timeout. A frame that
				// matches therefore wins over a pending stop or the frame limit.
				if (0 == nRESULT)//Successfully Found!
				{
					return_value = 1;
					Log.d(TAG,"MSG_RECOGNITION_OK");
					break;
				}
				else if (mbStop) 
				{
					return_value = 2;
					Log.d(TAG,"MSG_RECOGNITION_ABORT");
					break;
				} 
				else if (nFrameCount >= nMaxFrameCountInMS) 
				{
					return_value = 3;						
					Log.d(TAG,"MSG_RECOGNITION_TIMEOUT");
					break;
				}
				
				if (mbSendUpdateMessage)
				{
					// Progress as a percentage of the frame limit, e.g. frame 55 of 110 gives 50.
					// It is sent as arg1 of message 7 and is skipped on the frame that ends the
					// loop.
					int nProgress = nFrameCount * 100 / nMaxFrameCountInMS;
					mHandler.sendMessage(mHandler.obtainMessage(7, nProgress, 0));
				}
			}
        } 
        catch (FileNotFoundException e) 
        {         
            return_value = 4;
        	Log.d(TAG,"MSG_RECOGNITION_OPEN_WAVE_FAIL");
        } 
        catch (Exception e)
        {
            return_value = 5;
        	Log.d(TAG,"MSG_RECOGNITION_FAIL");
        	Log.e(TAG, "Output", e);
        }
        finally 
        {
        	Log.d(TAG,"mCNPRecog Step.6");
        	// Cleanup errors are ignored so the end-of-recognition steps below still run.
        	try 
        	{
	        	if (null != objWaveFile)
				{
	                objWaveFile.close();
	            }
	            objWaveRecord.stop();
				objWaveRecord.release();
        	}
        	catch (Exception e)
        	{ 
        		//Do nothing.
    		}
			Log.d(TAG,"mCNPRecog Step.6.1");
            // A stop request overrides every other outcome, including a success found on the same
            // frame.
            if (mbStop)
            {
            	return_value = 2;
            }
        }
		Log.d(TAG,"mCNPRecog Step.7");
		// Runs whenever recording began, even if CVOCRecogStart failed. Message 34 then reports
		// the final outcome code in arg1.
		mCNP.CVOCRecogEnd(mACNPHandler[0]);//Finish recognition.
		mHandler.sendMessage(mHandler.obtainMessage(34, return_value, 0));
		Log.d(TAG,"Recognition ends : "+return_value);
    }
   };
}
