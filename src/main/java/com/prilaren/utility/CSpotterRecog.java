/*
 * Wraps a CSpotter engine handle for continuous keyword spotting from the microphone. Init creates
 * the handle, SetParam stores the Handler and AddRecogCommands loads the command list. Start must
 * come after these, because the worker uses both the handle and the Handler without checks. The
 * worker records 16 kHz frames, feeds each one to the engine, stores any result for GetResult and
 * reports progress as Handler messages. Stop sets a volatile flag and joins the worker, and
 * Release frees the handle.
 */
package com.prilaren.utility;

import android.os.Handler;
import android.util.Log;

import com.prilaren.debug.Debug;
import com.prilaren.engine.CSpotter;
import com.pelnevan.cvr.WaveFile;
import com.pelnevan.cvr.WaveRecord;
import com.ixretix.S1.Papago;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CSpotterRecog {
	
	//------Error Code
	public static final int CSPOTTER_RECOG_SUCCESS = 0;

	public static final int CSPOTTER_RECOG_ERR_NoCNPInstance		=-201; //CSPOTTER_RECOG
	public static final int CSPOTTER_RECOG_ERR_NoHandler 			=-202;
	public static final int CSPOTTER_RECOG_ERR_Initialize_Fail 		=-203;
	public static final int CSPOTTER_RECOG_ERR_SetParamFail 		=-204;
	public static final int CSPOTTER_RECOG_ERR_SetRecogCmd 			=-205;
	public static final int RECORD_SAMPLE_RATE						=16000;

	//-----------------
	
	private static final String TAG = "CSpotterRecog";
	
	/**
	 * Written by Stop on the caller's thread and read by the worker after each frame; volatile so
	 * the worker sees the change.
	 */
	private volatile boolean mbStop = false;
	private boolean mbDumpWave = false;
	private int mSkipRecodingHeaderInMS = 0;
	private int mSkipRecodingHeaderSize = 0;
	private Thread mThread = null;
	private Handler mHandler = null;
	private String mRecogResult;
	/**
	 * One-element array holding the engine handle; 0 means Init failed.
	 */
	private int [] mACSpotterHandle = null;
	private CSpotter mCSpotter = null;
	private LoadCmd mLoadCmd = null;
	private Papago mContext = null;
	
	public CSpotterRecog(Papago context){
		mCSpotter = new CSpotter();
		mContext = context;
	}
	
	/**
	 * When the engine returns a 0 handle this reports CSPOTTER_RECOG_ERR_Initialize_Fail, but the
	 * array is still replaced, so later calls see the 0 handle.
	 */
	public int Init(String strPackage, int[] xResDataTable){
		
		if(mCSpotter == null)
			return CSPOTTER_RECOG_ERR_NoCNPInstance;
		
		mACSpotterHandle = new int[1];
		mACSpotterHandle[0] = mCSpotter.CSpotterInit(strPackage, xResDataTable);
		if (mACSpotterHandle[0] == 0) 
			return CSPOTTER_RECOG_ERR_Initialize_Fail;
		return CSPOTTER_RECOG_SUCCESS;
	}
	
	/**
	 * On a valid handle, returns whatever CSpotterRelease returns rather than
	 * CSPOTTER_RECOG_SUCCESS.
	 */
	public int Release(){
		if(mCSpotter == null || mACSpotterHandle == null)
			return CSPOTTER_RECOG_ERR_NoCNPInstance;
		if(mACSpotterHandle[0] == 0)
			return CSPOTTER_RECOG_ERR_NoHandler;

		return mCSpotter.CSpotterRelease( mACSpotterHandle[0] );
	}
	
	public int SetParam(Handler h){
		
		if(mCSpotter == null)
			return CSPOTTER_RECOG_ERR_NoCNPInstance;

		if(h != null)
			mHandler = h;
		else
			return CSPOTTER_RECOG_ERR_SetParamFail; 

		return CSPOTTER_RECOG_SUCCESS;
	}
	
	/**
	 * Requires Init first, since it reads mACSpotterHandle[0]; returns -1, not a named code, when
	 * the file yields no lines.
	 */
	public int AddRecogCommands(String strFile) throws IOException {
		mLoadCmd = new LoadCmd(strFile);
		int nCmdNum = mLoadCmd.size();	
		Debug.d(TAG, "AddRecogCommands(): nCmdNum=" + nCmdNum);
		if (nCmdNum == 0) {
			Debug.d(TAG, "Error: fail to load commands");
			return -1;
		}

		// commands are passed to the engine as one NUL-separated string
		String str = mLoadCmd.get(0);
		
		// Example: lines a, b, c give "a\0b\0c" with nCmdNum 3, with no trailing NUL.
		for(int i=1;i< nCmdNum;i++){
			str += "\0";
			str += (String)mLoadCmd.get(i);		
		}

		int res = mCSpotter.CSpotterSetRecogCommand(mACSpotterHandle[0], str, nCmdNum);
		if (res != 0) {
			Debug.d(TAG, "Error: fail to set RecogCommand," + res);
			return CSPOTTER_RECOG_ERR_SetRecogCmd;
		} 
           
		return CSPOTTER_RECOG_SUCCESS;
	}
	
	/**
	 * Starts a new worker on each call; with polling true the caller blocks until the worker ends
	 * and mThread is cleared.
	 */
	public void Start(int nSkipRecodingHeaderInMS,boolean polling) {

		mbStop = false;

		mSkipRecodingHeaderInMS = nSkipRecodingHeaderInMS;		
		// Example: 200 ms gives 200 * 16000 / 1000 = 3200.
		mSkipRecodingHeaderSize = mSkipRecodingHeaderInMS * RECORD_SAMPLE_RATE / 1000 ;
		Debug.d(TAG, "Skip " + mSkipRecodingHeaderInMS + "milliansecond, skip "
				+ mSkipRecodingHeaderSize + "byte");
		mThread = new Thread(mCSpotterRecog);
		mThread.start();
        
        if (polling) {
			try {
				if (mThread != null) {
					mThread.join();
					mThread = null;
				}
			} catch (InterruptedException e) {
			}
		}

	}
	
	
	
	
	/**
	 * Waits for the worker to finish its current frame and leave the loop, then clears the flag so
	 * a later Start begins unstopped. If interrupted while waiting, the flag stays true and
	 * mThread stays set.
	 */
	public void Stop() {
		if (mThread == null) {
			return;
		}
		mbStop = true;
		
		try {
			if (mThread != null) {
				mThread.join();
				mThread = null;
			}
		} catch (java.lang.NullPointerException ex) {
			Debug.e(TAG, ex.toString());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return;
		} catch (Exception e) {
		}
		
		mbStop = false;
			
	}

	/**
	 * Returns false after a polling Start or a completed Stop, since both clear mThread; otherwise
	 * reports whether the worker is still running.
	 */
	public boolean isRecog() {

		if (mThread != null) {
			return mThread.isAlive();
		} else {
			return false;
		}
	}
	
	public String GetResult(){
		return mRecogResult;
	}
	
	/**
	 * Two-step read: a null buffer asks the engine for the length, then a buffer of that size is
	 * filled and the returned count trims the string. Returns 1 when mRecogResult was updated;
	 * otherwise returns the engine's nonpositive length and keeps the old result.
	 */
	private int GetRecogResult() {
		int nResLen, res;

		nResLen = mCSpotter.CSpotterGetResult(mACSpotterHandle[0], null);
		Debug.d(TAG, "nResLen = " + nResLen);
		if (nResLen > 0) {
			char [] chAResult = new char[nResLen];
			res = mCSpotter.CSpotterGetResult(mACSpotterHandle[0], chAResult);
			Debug.d(TAG, "chAResult Len = " + nResLen);
			mRecogResult = String.copyValueOf(chAResult, 0, res);
		} else {
			return nResLen;
		}

		return 1;
	}

	private Runnable mCSpotterRecog = new Runnable() {
		@Override
		public void run() {
			
			// Runs on the worker thread that Start creates.
			WaveRecord w = new WaveRecord();
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			// 1280 samples per frame, which is 80 ms at 16000 Hz; nFrameSize 2560 is the same
			// frame in bytes, at two bytes per short.
			int nFrameLen = 80*16;
			int nDataLen = 0;
			int nFrameSize = nFrameLen * 2;
			short sample_data[] = new short [ nFrameLen ];   				
			int res;

			// retry the recorder initialization once before giving up
			w.initialize(1, 16, RECORD_SAMPLE_RATE, nFrameSize, 25);
       		// After two failed attempts the worker sends message 80 and returns before the try, so
       		// the recorder is never started, stopped or released.
       		if( !w.isInitOK() ){
       			w.initialize(1, 16, RECORD_SAMPLE_RATE, nFrameSize, 25);
        		if( !w.isInitOK() ){
        			mHandler.sendMessage(mHandler.obtainMessage( 80, 0, 0));
        			return;
        		}
       		}
       		
    		Debug.d(TAG, "mCSpotterRecog Step.0");
               
			// Message 33 signals that the recorder is ready; it is sent before the engine starts.
			mHandler.sendMessage(mHandler.obtainMessage( 33, 0, 0));
			
        	boolean bActive = true;
        	
            WaveFile waveFile = null;
            
    		Debug.d(TAG, "mCSpotterRecog Step.0.1");
            
            try {
            
            
	            if (mbDumpWave) {
	                Date curDate = new Date();
	            	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
	                String strDate = String.format("record_%s.wav", simpleDateFormat.format(curDate));
	                waveFile = new WaveFile(mContext, strDate);
	                waveFile.setFormat(16, 1, RECORD_SAMPLE_RATE);
	            	
	           		Debug.d(TAG, String.format("%s%srecord_%s.wav", simpleDateFormat.format(curDate)));
	            }
	        		
                		

				
          		Debug.d(TAG, "mCSpotterRecog Step.1");	
				w.start();       	       	
				
	   			Debug.d(TAG, "mCSpotterRecog Step.2");
                
				// A nonzero code becomes an exception, so the catch below sends message 34 with
				// arg1 5 and the finally still releases the recorder.
				res = mCSpotter.CSpotterRecogStart(mACSpotterHandle[0]);
				if (res != 0) {
					Debug.d(TAG, "Fail to start recognition. error code =" + res);
					throw new Exception("Fail to start recognition");
				}

	   			Debug.d(TAG, "mCSpotterRecog Step.3");
	   			Debug.d(TAG, "mCSpotterRecog Step.4");
	   			
                while (bActive) {

					nDataLen = w.readShortWave(sample_data);
					// A short read ends the session quietly, with no failure message.
					if( nDataLen!=sample_data.length )
						break;

					res = mCSpotter.CSpotterAddSample( mACSpotterHandle[0], sample_data, sample_data.length);																	
			
					if(waveFile!=null){
						waveFile.writeData(sample_data);
						Debug.d(TAG, "waveFile.writeData(sample_data);");
					}				 
					
					// A 0 from CSpotterAddSample is treated as a detection. Message 1 is sent only
					// if a result was fetched, and the loop keeps listening for further commands.
					if(res == 0){						
						Debug.d(TAG, "MSG_RECOGNITION_OK");	       	    	
	       	        	if (GetRecogResult() > 0)
	       	        		mHandler.sendMessage(mHandler.obtainMessage( 1, 0, 0));
	       	        	
	       	    	}
					// The flag is checked once per frame, so Stop waits at most for one read plus
					// one engine call.
					if(mbStop == true){
						Debug.d(TAG, "MSG_RECOGNITION_ABORT");		                             					         		  
						break;
					}	                		    	
				}
                
                

				} catch (FileNotFoundException e) {
	       	        	Debug.d(TAG,"MSG_RECOGNITION_OPEN_WAVE_FAIL");
	       	        	// Message 34 ends a failed session: arg1 4 when the wave file can't be opened, 5 otherwise.
	       	        	mHandler.sendMessage(mHandler.obtainMessage( 34, 4, 0));
				} catch (Exception e) {
	       	        	Debug.d(TAG,"MSG_RECOGNITION_FAIL");
	       	        	Log.e(TAG,"Output", e);
	       	        	mHandler.sendMessage(mHandler.obtainMessage( 34, 5, 0));
				} finally {

					Debug.d(TAG, "mCNPRecog Step.6");
                
					// Closes the dump file, then stops and releases the recorder; any exception
					// here is swallowed so the worker ends normally.
					try {
						if (waveFile != null) {
							waveFile.close();
						}
						w.stop();
						w.release();            	
					} catch (Exception e) {
					}
                
					Debug.d(TAG, "mCSpotterRecog Step.6.1");
				}

				Debug.d(TAG, "mCSpotterRecog Step.7");
			
        
		}
	};
	
    
	
	/**
	 * Holds a score and a result string fixed at construction. It is an inner class, so each
	 * instance needs an enclosing CSpotterRecog.
	 */
	public class ResData {
	    private static final long serialVersionUID = 1L;
	    
	    private int mScore = 0;
	    private String mResult = null;
	    
	    public ResData( int nScore,  String strResult) {
	    	mScore = nScore;
	    	mResult = strResult;	
	    } 
	    
	    public int getScore(){	    	
	    	return mScore;	    	
	    }
	    
	    public String getResult(){	    	
	    	return mResult;	    	
	    }
	    
	}
}//CSpotterRecog
