/*
 * Plays one recorded clip at a time on a SurfaceView inside a MyAbsoluteLayout panel, with overlay
 * labels for the clip index and for either a countdown or a wall-clock time parsed from the file
 * name. A 100 ms Timer drives everything: it counts tenths to tick the time display once a second,
 * and it steps a prepare, size and start state machine. Each UI update is posted through a Handler
 * rather than run on the timer thread. All five buttons and the screen size must be set before
 * Init, and Init must run before play. Every exit, whether by button, completion, error or
 * SystemOnPause, tears the views down through exitPlay and signals the next step through static
 * PapagoJNI flags.
 */
package com.pelnevan.M7;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixretix.S1.Papago;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayer implements MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener {
    private Context mContext = null;
    private Papago mPapago = null;

    private SurfaceHolder mPlaybackSurfaceHolder = null;
    private SurfaceView mPlaybackSurface = null;
    private MyAbsoluteLayout mPanelVideo = null;
    
    private MediaPlayer mPlayer;
	
    /**
     * Zero-based position of the current clip among mTotal clips; exitPlay resets both to -1.
     */
    private int mNowIdx;

    private Button mBtnPREV   = null;
    private Button mBtnNEXT   = null;
    private Button mBtnSTOP   = null;
    private Button mBtnPAUSE  = null;
    private Button mBtnPLAY   = null;
    private TextView mShowTime = null;
    private TextView mShowIndex = null;
    
    private int mTotal;
    /**
     * inPlay lets the ticker drive the play state machine, and inVideo lets it advance the time
     * display. Both are cleared before any exit so the ticker stops posting work.
     */
    public  volatile boolean inPlay = false;
    private boolean inVideo = false;
    /**
     * Step index for updatePlay: 0 prepares, 1 sizes the surface, 2 starts playback. It is
     * advanced after each step.
     */
    private int phasePlay = 0;
    /**
     * Ticks to wait before the next step. Positive values count down, 0 makes every tick post
     * updatePlay, and -1 idles until an event re-arms it.
     */
    private volatile int durPlayPhase = -1;
    /**
     * True when the file name parsed as a timestamp. The overlay then shows wall-clock time from
     * mFileStartTime, in ms since the epoch, instead of a countdown.
     */
    private boolean isValidDateTimeFmt = false;
    private long  mFileStartTime;

    private boolean isCountDown = true;
    private int countVideo = 0;

    private Timer timeTicker4Playback = null;
    private Handler timerHandler4Playback = new Handler();
    /**
     * Lock taken by the timer tick, the pause and play buttons, and onVideoSizeChanged around the
     * pause flag and the phase counters.
     */
    private Object sync_seed = new Object();
    private boolean mIsPause = false;
    private String dispMinutes = "0";
    private String dispSeconds = "00";
    /**
     * Counts from 9 down to 0 across ten 100 ms ticks, so the time display advances once per
     * second.
     */
    private int countTenths = 9;
    
    /**
     * Drops by one per tick from 10 and stops at -1. Its only effect is a log line when it reaches
     * 0.
     */
    private int timeTickDown = 10;
    
    private int mScreenWidth;
    private int mScreenHeight;
    private int mVideoWidth;
    private int mVideoHeight;
    
    private int mVideoDisp_Left;
    private int mVideoDisp_Top;
    private int mVideoDisp_Right;
    private int mVideoDisp_Bottom;
    
    private View mFullScreenViewRef;
	
    private boolean bError = false;
    /**
     * Ticks left before a failed play gives up; 30 is about 3 s at 100 ms per tick.
     */
    private int nCountDownToExitPlay = 0;
    
    
    /**
     * Releases the player first, then detaches and nulls the surface and both labels so a later
     * Init builds fresh ones. The buttons are only hidden, because they were supplied from outside
     * rather than added here.
     */
    protected void DeInit() {
    	Log.d("VPTest", "VideoPlayer.DeInit() called ");
    	
    	onPause();
    	
    	mPanelVideo.removeView(mShowIndex); mShowIndex = null;
    	mPanelVideo.removeView(mShowTime); mShowTime = null;
    	mPanelVideo.removeView(mPlaybackSurface); mPlaybackSurface = null;
        mPlaybackSurfaceHolder = null;
        Log.d("VPTest", "VideoPlayer.DeInit()(1) called ");
    	
    	mBtnPREV.setVisibility(View.GONE);
        mBtnSTOP.setVisibility(View.GONE);
        mBtnPAUSE.setVisibility(View.GONE);
        mBtnPLAY.setVisibility(View.GONE);
        mBtnNEXT.setVisibility(View.GONE);
        Log.d("VPTest", "VideoPlayer.DeInit()(2) called ");
    }
    
    public VideoPlayer(MyAbsoluteLayout panelVideo, Papago papago, Context context, View fullScreenViewRef) {
    	mPapago = papago;
        mPanelVideo = panelVideo;
        mContext = context;
        mFullScreenViewRef = fullScreenViewRef;
        inPlay = false;
        inVideo = false;
        
        // The ticker starts at construction, independent of Init or play; the state flags decide
        // whether each tick does anything.
        timeTicker4Playback = new Timer("Playback_Ticker");
        timeTicker4Playback.scheduleAtFixedRate(TimerTask4Playback, 0, 100);
    }
    
    public void Init() {
    
        mPlaybackSurface = new SurfaceView(mContext);
        mPlaybackSurfaceHolder = mPlaybackSurface.getHolder();
        mPlaybackSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    	mPanelVideo.addView(mPlaybackSurface);

    	mShowTime = new TextView(mContext);
    	mShowTime.setTextSize(20); mShowTime.setVisibility(View.INVISIBLE);
    	mShowTime.setText("XXXX/XX/XX XX:XX:XX"); mShowTime.setGravity(Gravity.RIGHT);
    	mPanelVideo.addView(mShowTime);
    	
    	mShowIndex = new TextView(mContext);
    	mShowIndex.setTextSize(28); mShowIndex.setVisibility(View.INVISIBLE);
    	mShowIndex.setText("X/X"); mShowIndex.setGravity(Gravity.RIGHT);
    	mPanelVideo.addView(mShowIndex);
    	
        // Init dereferences all five buttons, so every setXXXButton must have been called first.
        // mylayout also needs setScreenSize and the measured size of the full-screen view.
        mBtnPREV.setVisibility(View.GONE);
        mBtnSTOP.setVisibility(View.GONE);
        mBtnPAUSE.setVisibility(View.GONE);
        mBtnPLAY.setVisibility(View.GONE);
        mBtnNEXT.setVisibility(View.GONE);
        
        Log.d("VPTest", "Init Before.mylayout() called ");
        
        mylayout();
        
        Log.d("VPTest", "Init After.mylayout() called ");
        
    }
    
    public void setScreenSize(int width, int height)
    {
    	mScreenWidth = width;
    	mScreenHeight = height;
    }

    /**
     * Runs on the Timer's own thread, so it only posts view work to the Handler.
     */
    private TimerTask TimerTask4Playback = new TimerTask()
    {
        @Override
        public void run()
        {
            playBackPorc();
        }
    };

    public void onPause()
    {
        // The null check makes a second call a no-op.
        if (mPlayer!= null) {
            mPlayer.reset(); mPlayer.release();
            mPlayer = null;
        }
    }

    public void setPREVButton(Button btn) {
    	mBtnPREV = btn;
    	
    	mBtnPREV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
            	mBtnPREV.setVisibility(View.GONE);
            	mBtnNEXT.setVisibility(View.GONE);
            	
                Log.d("VPTest", "PREV Button Clicked!");
                // Flags are cleared before exitPlay so the ticker stops posting work for views
                // that DeInit is about to remove.
                inPlay = false; inVideo = false;                
                exitPlay();
                PapagoJNI.playpreviousvideo=1;
                
            }
        });
    }
    
    public void setNEXTButton(Button btn) {
    	mBtnNEXT = btn;
    	
    	mBtnNEXT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
            	mBtnPREV.setVisibility(View.GONE);
            	mBtnNEXT.setVisibility(View.GONE);
            	
                Log.d("VPTest", "NEXT Button Clicked!");
                inPlay = false; inVideo = false;
                exitPlay();
                PapagoJNI.playnextvideo=1;
            }
        });
    }
    
    public void setSTOPButton(Button btn) {
    	mBtnSTOP = btn;
    	
    	mBtnSTOP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                Log.d("VPTest", "STOP Button Clicked!");
                inPlay = false; inVideo = false;
                exitPlay();
                PapagoJNI.stopplayvideo=1;
                // Stopping restores nScreenOrientationType and clears bstartvideoplay, the same
                // sequence used by SystemOnPause, the last clip's completion and the error exit.
                mPapago.SetScreenOrientation(mPapago.nScreenOrientationType);
                PapagoJNI.bstartvideoplay = false;
            }
        });
    }

    public void setPAUSEButton(Button btn) {
    	mBtnPAUSE = btn;
    	
    	mBtnPAUSE.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View arg0)
            {
                Log.d("VPTest", "PAUSE Button Clicked!");
                //暫停
                synchronized(sync_seed) { mIsPause=true; }
                mPlayer.pause();

                mBtnPAUSE.setVisibility(View.GONE);
                mBtnPLAY.setVisibility(View.VISIBLE);
            }
        });
    }
    
    public void setPLAYButton(Button btn) {
    	mBtnPLAY = btn;
    	
    	mBtnPLAY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                Log.d("VPTest", "PLAY Button Clicked!");                
                synchronized(sync_seed) { mIsPause=false; }
                mPlayer.start();

                mBtnPAUSE.setVisibility(View.VISIBLE);
                mBtnPLAY.setVisibility(View.GONE);
            }
        });
    }
  
    private void exitPlay() {
    	show(false);
    	DeInit();
    	
        mNowIdx = -1; mTotal = -1;
    }

    private void playBackPorc()
    {
        if (timeTickDown == 0) {
            Log.d("VPTest", "Invoke todo...");
        }
        if (timeTickDown >= 0) timeTickDown--;

        // countTenths runs 9, 8, …, 0 over ten ticks. The tick that finds 0 resets it to 9 and
        // posts one display update, giving one post per second while inVideo.
        if (inVideo) {
            synchronized(sync_seed) {
                //sec time +1
                if (countTenths <= 0) {
                    countTenths = 9;
                    if (!mIsPause) { // 暫停空走，否則繼續
                        timerHandler4Playback.post(doUpdateVideoCounter);
                    }
                }
                else {
                    countTenths--;
                }
            }
        }
        
        if (inPlay) {
            synchronized(sync_seed) {
                // While durPlayPhase stays 0, every tick posts, which the error countdown relies
                // on. A value of 1 is decremented and produces a post on the following tick.
                if (durPlayPhase == 0) {
                    timerHandler4Playback.post(doUpdatePlay);
                }
                if (durPlayPhase > 0) durPlayPhase--;
            }
        }
    }

    public void SystemOnPause() {
        inPlay = false; inVideo = false;
        exitPlay();
        PapagoJNI.stopplayvideo=1;
        mPapago.SetScreenOrientation(mPapago.nScreenOrientationType);
        PapagoJNI.bstartvideoplay = false;
    }

    private final Runnable doUpdateVideoCounter = new Runnable() {
        @Override
        public void run() {
            updateVideoCounter();
        }
    };

    /**
     * Without a parsed timestamp the count falls by one per call and is clamped at 0. With one,
     * the start time advances 1000 ms and the date is reformatted.
     */
    private void updateVideoCounter() {
            if (mShowTime != null) {
                if (! isValidDateTimeFmt) {
                    if (isCountDown) {
                        if (--countVideo < 0) countVideo = 0;
                        makeMinutesSeconds(countVideo);
                        mShowTime.setText(" "+dispMinutes+":"+dispSeconds);
                    } else {
                        makeMinutesSeconds(++countVideo);
                        mShowTime.setText(" "+dispMinutes+":"+dispSeconds);
                    }
                }
                else {
                    mFileStartTime += 1000;
                    makePlayInfo();
                }
            }
    }

    public void show(boolean show) {
    	if (show)
    		mPanelVideo.setVisibility(View.VISIBLE);
    	else
    		mPanelVideo.setVisibility(View.GONE);
    }
    
    /**
     * Replaces any previous player with a new one bound to the surface, then arms durPlayPhase to
     * 1 so that prepare runs on the second tick. Any exception during player setup shows a toast
     * and enters the 3-second error exit instead of propagating.
     */
    public void play(String videoName, String dayPath, int nowIdx, int total) throws Exception {
    	Log.d("VPTest", "videoName => " + videoName);
    	Log.d("VPTest", "videoPath => " + dayPath);
        
        mNowIdx = nowIdx; mTotal = total;

        try {
            ParseDataTimeInfo(videoName);
            isValidDateTimeFmt = true; 
        } catch (ParseException pe) {
            isValidDateTimeFmt = false;
        }
        
        bError = false;
        
	    try {
	    	if (mPlayer != null) {
	    		mPlayer.release();
	    		mPlayer = null;
	    	}
        	
	    	mPlayer = new MediaPlayer( );

	    	mPlayer.setDataSource(dayPath);
	    	
	    	mPlayer.setDisplay(mPlaybackSurfaceHolder);
	    	mPlayer.setOnVideoSizeChangedListener(this);
	    	mPlayer.setOnCompletionListener(this);
	    	
	    	durPlayPhase = 1; phasePlay = 0; inPlay = true;
	    	
	    	mIsPause = false;
	        mBtnPLAY.setVisibility(View.GONE);

	    } catch(Exception e)
	    {
	    	makeToast("Video play failed");
	    	bError = true; nCountDownToExitPlay = 30; // recover in 3 seconds if fail
	    	inPlay = true; durPlayPhase = 0; // the play timer counts those 3 seconds down
	    }
    }
    
    final Runnable doUpdatePlay = new Runnable() {
        @Override
        public void run() {
            updatePlay();
        }
    };

    /**
     * Runs on the Handler's thread once per posted tick. In error mode each call decrements the
     * countdown, so 30 posts take about 3 s before the full stop sequence runs. Otherwise it
     * performs the step named by phasePlay, advances phasePlay, and lets each step choose the next
     * delay through durPlayPhase.
     */
    private void updatePlay() {
    	if (bError) {
    		if (--nCountDownToExitPlay == 0) {
    			inPlay = false; inVideo = false;
    	    	exitPlay();
    	    	PapagoJNI.stopplayvideo=1;
    	        mPapago.SetScreenOrientation(mPapago.nScreenOrientationType);
    	        PapagoJNI.bstartvideoplay = false;
    		}
    	}
    	else if (durPlayPhase == 0)
    	{
    		switch(phasePlay) {
	    	case 0:
	    		Log.d("VPTest", "mPlayer.prepare()...");
	    		// Setting -1 parks the machine; phase 1 runs only after onVideoSizeChanged re-arms
	    		// durPlayPhase.
	    		durPlayPhase = -1;
	    		try {
					mPlayer.prepare();
				} catch (IOException e) {
					makeToast("!!! IOException rised at mPlayer.prepare()");
					e.printStackTrace();
					bError = true; nCountDownToExitPlay = 30; // recover in 3 seconds if fail
					durPlayPhase = 0; // the play timer counts those 3 seconds down
					// On failure the navigation buttons are still shown for the 3-second wait.
					// PREV is hidden on the first clip and NEXT on the last, so with mTotal 4 and
					// mNowIdx 3, NEXT is hidden.
					mBtnPREV.setVisibility(mNowIdx == 0 ? View.GONE : View.VISIBLE);
					mBtnNEXT.setVisibility(mNowIdx == (mTotal-1) ? View.GONE : View.VISIBLE);
					mBtnSTOP.setVisibility(View.VISIBLE);
					mBtnPAUSE.setVisibility(View.GONE);
					
				} catch (IllegalStateException e) {
					makeToast("!!! IllegalStateException rised at mPlayer.prepare()");
					e.printStackTrace();
					bError = true; nCountDownToExitPlay = 30; // recover in 3 seconds if fail
					durPlayPhase = 0; // the play timer counts those 3 seconds down
					mBtnPREV.setVisibility(mNowIdx == 0 ? View.GONE : View.VISIBLE);
					mBtnNEXT.setVisibility(mNowIdx == (mTotal-1) ? View.GONE : View.VISIBLE);
					mBtnSTOP.setVisibility(View.VISIBLE);
					mBtnPAUSE.setVisibility(View.GONE);
					
				}
	    		break;
	    	case 1:
	    		// A value of 2 posts the start step on the third tick, roughly 300 ms after the
	    		// fixed size is set.
	    		durPlayPhase = 2;
	    		
	    		Log.d("VPTest", "SurfaceHolder.setFixedSize " + mVideoWidth + "x" + mVideoHeight);
	    		mPlaybackSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
	    		break;
	    	case 2:
	    		Log.d("VPTest", "mPlayer.start()...");
	    		durPlayPhase = -1;
	    		Log.d("VPTest", "mShowTime: " + mShowTime.getWidth() + "x" + mShowTime.getHeight());
	    		
	    		// The index label spans the video rectangle's top edge and the time label its
	    		// bottom edge, using the heights the labels already have.
	    		mPanelVideo.updateViewLayout(mShowIndex, 
                        new MyAbsoluteLayout.LayoutParams(   
                                mVideoDisp_Right - mVideoDisp_Left, mShowIndex.getHeight()
                                , mVideoDisp_Left, mVideoDisp_Top));    
	    		
	    		// Shown one-based, so mNowIdx 0 of 5 reads "1/5".
	    		mShowIndex.setText((mNowIdx+1)+"/"+mTotal);
	    		mShowIndex.setVisibility(View.VISIBLE); 
	    		
	    		mPanelVideo.updateViewLayout(mShowTime, 
                        new MyAbsoluteLayout.LayoutParams(   
                                mVideoDisp_Right - mVideoDisp_Left, mShowTime.getHeight()
                                , mVideoDisp_Left, mVideoDisp_Bottom - mShowTime.getHeight())); 
	    		
	    		if (! isValidDateTimeFmt) {
	    			if (isCountDown) {
	    				// The countdown starts from the duration in whole seconds: 125500 ms gives
	    				// 125, shown as " 2:05".
	    				countVideo = mPlayer.getDuration()/1000;
	    			} else {
	    				countVideo = 0;
	    			}
	    			makeMinutesSeconds(countVideo);
	    			mShowTime.setText(" "+dispMinutes+":"+dispSeconds);
	    		}
	    		else {
	    			makePlayInfo();
	    		}

	    		mShowTime.setVisibility(View.VISIBLE);
	    		    		
	    		// inVideo is raised before start so the display begins ticking from here.
	    		inVideo = true;

	    		try {
					mPlayer.start();
				} catch (IllegalStateException e) {
					makeToast("!!! IllegalStateException rised at mPlayer.start()");
					e.printStackTrace();
				}
	    		
	    		mBtnPREV.setVisibility(mNowIdx == 0 ? View.GONE : View.VISIBLE);
	    		mBtnNEXT.setVisibility(mNowIdx == (mTotal-1) ? View.GONE : View.VISIBLE);
	    		mBtnSTOP.setVisibility(View.VISIBLE);
	    		mBtnPAUSE.setVisibility(View.VISIBLE);
	    		
	    		break;
    		default:
    			makeToast("Bad phase in Play Timer: " + phasePlay);
    	    	bError = true; nCountDownToExitPlay = 30; // recover in 3 seconds if fail
    		}
    		
    		phasePlay++;
    	}
    }
    
    /**
     * Splits whole seconds into minutes, space-padded below 10, and two-digit seconds: 754 gives
     * "12" and "34", and 65 gives " 1" and "05".
     */
    private void makeMinutesSeconds(int ticks)
    {
    	int minutes = ticks / 60;
    	if (minutes >= 10) 
    		dispMinutes = "" + minutes;
    	else
    		dispMinutes = " " + minutes;
    	
    	int seconds = ticks % 60;
    	if (seconds >= 10)
    		dispSeconds = "" + seconds;
    	else
    		dispSeconds = "0" + seconds;
    }
    
    public void makeToast(String s) {
    	Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
    }
    
	/**
	 * Stores the size that phase 1 applies. While phasePlay is below 2, it re-arms durPlayPhase to
	 * 1 so the sizing step runs on the second tick after.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.d("VPTest", "VideoPlayer.onVideoSizeChanged() called width:" + width + " height:" +height);
		
		mVideoWidth = width;
		mVideoHeight = height;
		
		synchronized(sync_seed) { if (phasePlay < 2) durPlayPhase = 1; }
	}
    
	@Override
	public void onCompletion(MediaPlayer mp) {
		// go on with the next video if one remains
		inPlay = false; inVideo = false;
		// With mTotal 3, finishing mNowIdx 1 raises playnextvideo, while finishing mNowIdx 2 stops
		// and restores the orientation. Both paths then call exitPlay.
		if (mNowIdx < (mTotal-1)) {
                    PapagoJNI.playnextvideo=1;
		} else {
                    PapagoJNI.stopplayvideo=1;
                    mPapago.SetScreenOrientation(mPapago.nScreenOrientationType);
                    PapagoJNI.bstartvideoplay = false;
		}
                Log.d("VideoPlay Test", "VideoPlayer.onCompletion() called NextVideo:"+PapagoJNI.playnextvideo+"StopVideo"+PapagoJNI.stopplayvideo);
                exitPlay();
	}
	
	/**
	 * Fits the nVideoResolution aspect ratio to the screen. In landscape the height fills the
	 * full-screen view and the width is scaled and centred; otherwise the width fills it and the
	 * height is scaled and centred. A 1280x600 screen with a 640x480 resolution gives factor 1.25,
	 * width 800, left 240 and right 1040.
	 */
	protected void mylayout() {
		int new_left = 0;
    	int new_top = 0;
    	int new_right = 0;
    	int new_bottom = 0;
    	
    	if (mScreenWidth > mScreenHeight) { // 初始為橫向
	    	new_bottom = mFullScreenViewRef.getHeight();
	    	
	    	float factor = ((float)mScreenHeight / (float)mPapago.nVideoResolutionHeight);
	    	int new_width = (int) (factor * mPapago.nVideoResolutionWidth);
			new_left = (mScreenWidth - new_width) / 2;
			new_right = new_left + new_width;
	    	
    	}
    	else {
    		new_right = mFullScreenViewRef.getWidth();
    		
    		float factor = ((float)mScreenWidth / (float)mPapago.nVideoResolutionWidth);
	    	int new_height = (int) (factor * mPapago.nVideoResolutionHeight);
			new_top = (mScreenHeight - new_height) / 2;
			new_bottom = new_top + new_height;
    	}
	    		    	
		int wd = new_right - new_left;
		int ht = new_bottom - new_top;
		
		mVideoDisp_Left = new_left;
		mVideoDisp_Top = new_top;
		mVideoDisp_Right = new_right;
		mVideoDisp_Bottom = new_bottom;
		
		Log.d("VPTest", "VideoPlayer.mylayout() called " + wd + "x" + ht + " { " + 
			mVideoDisp_Left + ", " + mVideoDisp_Top + ", " + mVideoDisp_Right + ", " + mVideoDisp_Bottom + "}");
		
    	mPanelVideo.updateViewLayout(mPlaybackSurface, 
                new MyAbsoluteLayout.LayoutParams(   
                		wd, ht, new_left, new_top));    		    	
	}
    
    /**
     * Drops the last three characters, the extension, and parses the rest, which keeps its
     * trailing dot, against the yyyy_MM_dd_HH_mm_ss. pattern. A name in any other form throws
     * ParseException, and play then falls back to the countdown.
     */
    private void ParseDataTimeInfo(String inFileName) throws ParseException
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss.");
        char[] chars = inFileName.toCharArray();
        StringBuilder strBuild = new StringBuilder().append(chars, 0, inFileName.length()-3);
        Date date = sdf.parse(strBuild.toString());
        mFileStartTime = date.getTime();
    }

    private void makePlayInfo()
    {
        // Formatted in the default time zone of SimpleDateFormat.
        Date date = new Date(mFileStartTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        mShowTime.setText(sdf.format(date).toString());
    }
}
