/*
 * Drives a MediaRecorder through a state machine clocked by a 100 ms timer. Callers such as
 * startRecord, stopRecord and surfaceDestroyed only set mNextState and a tick countdown; onTimer
 * applies the change when the countdown runs out and performs the recorder step for the new state.
 * Losing the preview surface pauses by releasing the recorder, and a new surface resumes into a
 * new file with a fresh recorder. Start failures are reported to Papago through a Handler so the
 * toast and stop run on that Handler's thread.
 */
package com.pelnevan.M7;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.ixretix.S1.Papago;
import com.ixretix.s1OBU.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class DVR implements SurfaceHolder.Callback {
	// States
	static final int S_ERROR = -1;
	static final int S_INITIAL = 0;
	static final int S_DATASRCREADY = 1;
	static final int S_RECORDING = 2;
	static final int S_RELEASED = 3;
	static final int S_PAUSE = 4;
	
	static String mFilePath;

	/**
	 * Read by startRecord only on the fallback path, when no camcorder profile was applied.
	 */
	public int mFramesPerSecond = 12;

	MediaRecorder mRecorder = null;
	SurfaceHolder mPreviewSurfaceHolder = null;

	/**
	 * Bound to the constructing thread's looper, so runnables posted from the timer thread run
	 * there.
	 */
	private Handler mErrorHandler = new Handler();	
	private Papago mPapago = null;
	
	/**
	 * Changed only by onTimer, once a pending mNextState's countdown expires, and by
	 * resumeRecordFailed.
	 */
	public int mState = S_INITIAL;
	private int mNextState = S_INITIAL;
	private int mChangeStateStepCountDown = 0;
	private int mTimer1StepCountDown = 10;
	private Timer mTimer1 = new Timer("dvr_loop");
	/**
	 * Set by releaseRecord so any later tick returns before touching the released recorder.
	 */
	private boolean mReleased = false;
	
 	private	TimerTask mTimer1tsk = new TimerTask () {
		@Override
		public void run() {
			onTimer();
		}
	};

	public DVR(String filepath, Papago papago) {
		// Ticking starts at once and continues until releaseRecord cancels the timer.
		mTimer1.scheduleAtFixedRate(mTimer1tsk, 0, 100);
		setRecordPath(filepath);
		mRecorder = new MediaRecorder();
		mRecorder.setOnInfoListener(new RecorderListener());

		mPapago = papago;
	}

	static void setRecordPath( String path )	{
		mFilePath = path;
	}
	
	public void setPreviewHolder( SurfaceHolder ph ) {
		mPreviewSurfaceHolder = ph;
		mPreviewSurfaceHolder.addCallback(this);	//這句用來註冊Surfaceview監聽器，這樣才能在surfaceCreated()時繼續
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("CameraTest", "SurfaceView.surfaceChanged was called" + format + width + height);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) { 
		Log.d("CameraTest", "SurfaceView.surfaceCreated was called");
		
		// Only a paused recorder reacts, because entering S_PAUSE released the previous recorder.
		if (mState == S_PAUSE) {
			mFilePath = Papago.newVideoItemString();
				
			try { 
				mRecorder = new MediaRecorder();
				mRecorder.setOnInfoListener(new RecorderListener());
				// startRecord only configures the recorder and schedules S_DATASRCREADY; prepare
				// and start follow on later ticks.
				startRecord();
			} catch(IOException e) {
				Log.d("CameraTest", "!!!C!!!");
				e.printStackTrace();
				Log.d("CameraTest", "Resume REC failed! " + e.toString());
				resumeRecordFailed();
			} catch (IllegalStateException e) {        		
				Log.d("CameraTest", "!!!C1!!!");				
				e.printStackTrace();
				resumeRecordFailed();
			} catch (IllegalArgumentException e) {
				Log.d("CameraTest", "!!!C2!!!");
				e.printStackTrace();
				resumeRecordFailed();
			} 
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("CameraTest", "SurfaceView.surfaceDestroyed was called");
		// The pause itself happens on the next tick, where onTimer stops and releases the
		// recorder; in other states losing the surface is ignored.
		if (mState == S_RECORDING) {
			mNextState = S_PAUSE;
			mChangeStateStepCountDown = 1;
		}		
	}

	/**
	 * Throws IOException when external storage is not mounted or the target directory cannot be
	 * created, before any recorder setter runs.
	 */
	public void startRecord() throws IOException, IllegalStateException, IllegalArgumentException {
		//-----------------------
		//	check storage	
		//-----------------------
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED) == false) {
				throw new IOException("SD card is not mounted. It is " + state	+ ".");														
			}	
			
			File directory = new File(mFilePath).getParentFile();//取得檔案父目錄是否存在，否則建立
			if (directory.exists() == false && directory.mkdirs() == false) {
				throw new IOException("Path to file could not be created.");
			}						
		
		
		//-----------------------
		//	create MediaRecorder	
		//-----------------------
		//建立一個MediaRecorder物件後，需要按照以下順序組態(Configuration)錄音機並且準備錄音:
		//1.呼叫setAudioSource() 來指定錄音來源麥克風
		//2.呼叫setVideoSource() 設定拍攝來源相機(camera) 
		//3.設定輸出格式和編碼器
		//4.呼叫setOutputFile() 設定output檔案
		//5.呼叫prepare() 開始準備

		mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
		
		// Becomes true once a 720p camcorder profile has been applied; while it is false, the
		// manual 3GPP, AMR-NB and H.263 settings below are used instead.
		boolean bIsSDKVersionError = false;
		// An IllegalArgumentException from either profile branch is swallowed, leaving the flag
		// false so the fallback applies; below API 8 no profile is tried.
		if ( Build.VERSION.SDK_INT >= 11 ) {
			try {
				CamcorderProfile camProf = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
				mRecorder.setProfile(camProf);
				bIsSDKVersionError = true;
			} catch (IllegalArgumentException e){
			}
		}
		else if ( Build.VERSION.SDK_INT >= 8 ){
			try {
				CamcorderProfile camProf = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
				mRecorder.setProfile(camProf);
				bIsSDKVersionError = true;
			} catch (IllegalArgumentException e){
			}
		}
		if ( bIsSDKVersionError == false ){		
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
			mRecorder.setVideoSize(mPapago.nVideoResolutionWidth, mPapago.nVideoResolutionHeight);
			mRecorder.setVideoFrameRate(mFramesPerSecond);	
		}
		mRecorder.setMaxDuration(1000*60*2 );//限定錄影長度為2分鐘
		if (mPreviewSurfaceHolder != null) {
			mRecorder.setPreviewDisplay(mPreviewSurfaceHolder.getSurface());
		}
		mRecorder.setOutputFile(mFilePath);

		// Ten ticks, about one second, pass before onTimer calls prepare.
		mNextState = S_DATASRCREADY;
		mChangeStateStepCountDown = 10;
	}

	public void stopRecord(){	//做個判斷，只有在錄影狀態下才切換狀態
		if (mState == S_RECORDING) {
			Log.d("CameraTest", "stopRecord during recording");
			try {
				// Stop and reset run at once, while the return to S_INITIAL waits for the next
				// tick; an exception from stop is logged and the state still returns to S_INITIAL.
				mRecorder.stop();
				mRecorder.reset();			
				Log.d("CameraTest", "A mRecorder.stop()...");
			} catch(IllegalStateException e) {
				Log.d("CameraTest", "!!!A mRecorder.stop() called before start() !!!");
				e.printStackTrace(); 		                			
			} catch(RuntimeException e) {
				Log.d("CameraTest", "!!!A"); 		                
				e.printStackTrace(); 
			} 
			
			mNextState = S_INITIAL;
			mChangeStateStepCountDown = 1;
		}
	}
	
	/**
	 * Synchronized with onTimer, so a tick never runs while the recorder is being released; once
	 * the timer is cancelled, no further state changes happen.
	 */
	public synchronized void releaseRecord(){
		mReleased = true;
		if( mRecorder != null ){
			mRecorder.release();
			mRecorder = null;
		}

		mTimer1.cancel();
	}
	
	/**
	 * Starts the recorder directly, outside the state machine, without updating mState.
	 */
	public void restartRecord(){
		if( mRecorder != null ){
			mRecorder.start();
		}
	}

	/**
	 * Stops and resets without releasing; stop throws IllegalStateException when the recorder was
	 * not started, which the S_PAUSE case catches.
	 */
	public void resetRecordObject() {
		if( mRecorder != null ){
			mRecorder.stop();
			mRecorder.reset();
		}
	}
	
	/**
	 * Runs on the timer thread every 100 ms; after startRecord a typical run is 10 ticks to
	 * S_DATASRCREADY (prepare), 3 ticks to S_RECORDING (start), 1200 ticks to S_RELEASED, then 1
	 * tick to S_INITIAL.
	 */
	private synchronized void onTimer() { // 100ms tick
		if (mReleased) return;
		// The && short-circuits, so the countdown moves only while mNextState differs from mState.
		boolean isFileReady = (mState != mNextState && --mChangeStateStepCountDown == 0);	//檔案產生並準備完成
		if (mTimer1StepCountDown >= 0) mTimer1StepCountDown = mTimer1StepCountDown -1;

		if (isFileReady) {
			if (mState == S_RECORDING) {	//原始狀態DVR錄影中,DVR停止錄影
				Log.d("CameraTest", "Stop REC");
			} else if (mState == S_PAUSE) {
				Log.d("CameraTest", "Resume REC");
				if (mNextState == S_RECORDING) {
					mRecorder.start();

				}
			}
			mState = mNextState; //更新狀態值為下個狀態
			switch (mState) {
			case S_INITIAL:   

				break;
			// Afterwards mNextState equals mState, so no tick fires until surfaceCreated schedules
			// a resume through startRecord.
			case S_PAUSE:
				Log.d("CameraTest", "Pause REC");
				try {
					resetRecordObject();
					mRecorder.release();
                	mRecorder = null;
					Log.d("CameraTest", "B mRecorder.stop()...");
				} catch(IllegalStateException e) {
					Log.d("CameraTest", "!!!B mRecorder.stop() called before start() !!!");
					e.printStackTrace(); 		                
				} catch(RuntimeException e) {
					Log.d("CameraTest", "!!!B"); 		                
					e.printStackTrace(); 
				} 

				// Releases the recorder when stop or reset threw before the release above.
				if (mRecorder != null) {
					mRecorder.release();
					mRecorder = null;
				}

				mNextState = S_PAUSE;
				break;
			
			case S_ERROR:
				break;
			// A successful prepare schedules start 3 ticks later, and an IOException resets and
			// returns to S_INITIAL next tick; an IllegalStateException leaves mNextState equal to
			// S_DATASRCREADY, so the machine stays here.
			case S_DATASRCREADY:
				Log.d("CameraTest", "Prepare data");
				try {
					mRecorder.prepare();
					Log.d("CameraTest", "mRecorder.prepare()...");					
					mNextState = S_RECORDING;
					mChangeStateStepCountDown = 3;	//等待3*100ms = 300ms讓狀態改變
				} catch (IOException e) {
					e.printStackTrace();
					mRecorder.reset();
					mNextState = S_INITIAL;
					mChangeStateStepCountDown = 1;
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				break;
			// If start fails, the state returns to S_INITIAL and the error runnable shows a toast
			// and stops recording through Papago.
			case S_RECORDING:
				Log.d("CameraTest", "Start REC");
				try {
					mRecorder.start();
					Log.d("CameraTest", "mRecorder.start()...");
									
					mNextState = S_RELEASED;
					// 1200 ticks of 100 ms make 120 s, the same span as setMaxDuration.
					mChangeStateStepCountDown = 1200/*覆蓋週期*/;	
				} catch (Exception e) {
					e.printStackTrace();
					mNextState = S_INITIAL;
					mChangeStateStepCountDown = 1;
					mErrorHandler.post(doRecordErrorHandler);
				}
				break;
			case S_RELEASED:	//一輪完
			
				mNextState = S_INITIAL;
				mChangeStateStepCountDown = 1;
				break;
			}
		}
	}

	
	//-----------------------
	//	errorHandler/	
	//-----------------------
	private final Runnable doRecordErrorHandler = new Runnable() {
		public void run() {
			recordErrorHandler();
		}
	};

	private void recordErrorHandler() {
		mPapago.ToastDisplay(R.string.alert_dialog_startrecordError);		
		mPapago.StopRecordVideo();
	}

	/**
	 * Forces the state to S_INITIAL at once with no pending change, then reports the error on the
	 * handler's thread.
	 */
	private void resumeRecordFailed() {
		mRecorder.reset();
		mNextState = S_INITIAL;
		mState = S_INITIAL;
		mErrorHandler.post(doRecordErrorHandler);
	}

	
}
