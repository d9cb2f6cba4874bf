/*
 * Plays a queued sequence of typed audio items through PlayStreamMgr and WavePlay, using two
 * threads per play. Callers fill mItems with the add*AudioItem methods, and play() starts a data
 * thread that hands a snapshot of the list to the manager. The manager's audio arrives in
 * audioCallbackMethod and is queued in mDataItems, which a playback thread drains into WavePlay.
 * stop() clears mIsPlaying, which every loop checks, then joins both threads and releases
 * WavePlay. init must succeed before play, stop or release, because each of them calls mStreamMgr,
 * and the end of each play is reported to the handler as MSG_PLAY_END.
 */
package com.pelnevan.cvr;

import android.content.Context;
import android.os.Handler;

import com.prilaren.debug.Debug;
import com.prilaren.engine.PlayStreamMgr;
import com.ixretix.S1.Papago;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Vector;

public class PlayStreamAudio implements PlayStreamMgr.AudioCallback {
	private static final String LOG_TAG = "PlayStreamAudio";
	/**
	 * This is static, so play ids are shared by every instance. play() increments it for
	 * non-blocking plays, and the playback thread sends its value at that moment as arg2 of
	 * MSG_PLAY_END.
	 */
	private static int m_iId = 0;
	private Context mContext = null;
    private WavePlay mWavePlay = new WavePlay();
    private PlayStreamMgr mStreamMgr;
    /**
     * Entries alternate: an int[] holding the source type, then its payload. The list is kept
     * across plays until clearItems is called, so calling play() again replays the same items.
     */
    private Vector<Object> mItems;
    private WaveFile mWaveFile = null;
    
    /**
     * Carries buffers from the manager's callback to the playback thread. Both sides lock on the
     * list itself while adding or removing.
     */
    private LinkedList<byte[]> mDataItems = new LinkedList<byte[]>(); 
    private Handler mHandler = null;
    private Thread mPlayThread = null;
    private Thread mDataThread = null;
    
    private static boolean m_bLogWaveFile = false;
    
    private static int mSampleRate = 16000;
    
    private boolean mIsPostAtEnd = true;
    /**
     * Volatile because play and stop set it on the caller's thread, while both worker threads and
     * the callback poll it to decide whether to continue.
     */
    private volatile boolean mIsPlaying = false;
    
	public PlayStreamAudio(Context context, Handler handler)
	{
		
		mContext = context;
		mHandler = handler;
		
		mItems = new Vector<Object>();
	}
	
	public void ResetVolume()
	{
		// Scales the shared volume by 400 and truncates the result, so a volume of 0.5 gives 200.
		// For the one product id tested below, the value is fixed at 300.
		int volume = (int) (Papago.m_NowVolume * 400);
		if(Papago.M_jstrPID != null && Papago.M_jstrPID.equals("SPHOM003"))
			volume = 300;
		mStreamMgr.setVolume(volume);
	}
	
	public synchronized boolean init()
	{
		// The manager is given this object as its AudioCallback, so the audio it produces is
		// delivered to audioCallbackMethod.
		mStreamMgr = new PlayStreamMgr(this);
		if (!mStreamMgr.init())
		{
			Debug.w(LOG_TAG, "PlayStreamMgr init fail!");
			return false;
		}
		
		ResetVolume();
		
		return true;
	}
	public synchronized void release()
	{
		// Joins both worker threads before the manager is released, so neither thread is still
		// using it when it is released.
		stop(0);
		
		mStreamMgr.release();
		
        mWavePlay.setStopFlag(true);
        
        mWavePlay.stop();
        mWavePlay.release(); 
	}
	
	public void clearItems()
	{
		synchronized(mItems)
		{
			mItems.clear();
		}
	}
	
	public void addTTSAudioItem(String str, int countNum)
	{
		StringBuffer sb = new StringBuffer();
		// Puts two chars in front of the text: 'A', then 'A' shifted by countNum. For example,
		// countNum 2 gives "AC" followed by str.
		sb.append((char)(0x41)).append((char)(0x41 + countNum)).append(str);
		// source type 1: TTS text
		addAudioItem(1, sb.toString());
	}
	public void addWaveFileAudioItem(String str)
	{
		// source type 3: wave file
		addAudioItem(3, str);
	}
	public void addWaveBufferAudioItem(short[] str,boolean isStop)
	{
        // The end flag is written into str[0] of the caller's own array, replacing that sample: 0
        // when isStop is true, 1 otherwise. An empty array is ignored because it has no slot for
        // the flag.
        if(str.length <= 0){
            return;
        }
        //end flag
        str[0] = (short)(isStop?0:1);
		// source type 4: wave buffer
		addAudioItem(4, str);
	}
	private void addBeep()
	{
		// With no beep buffer nothing is queued, so after prepareBeep the list is empty and play()
		// posts MSG_PLAY_END at once.
		if( m_sBeep == null || m_sBeep.length <= 0)
		{
			Debug.d(LOG_TAG, "Without beeping resource");
			return;
		}
		
		addWaveBufferAudioItem(m_sBeep, true);
	}
	public void addSilenceAudioItem(int ms)
	{
		// source type 5: silence
		addAudioItem(5, new int[] {ms});
	}
	private void addAudioItem(int type, Object obj)
    {
    	synchronized(mItems)
		{
	    	// The type marker and its payload are added under one lock, so a snapshot taken by the
	    	// data thread never splits a pair.
	    	mItems.add(new int[] {type});
			mItems.add(obj);
		}
    }
	private static short[] m_sBeep = null;
    private Runnable mDataRunnable = new Runnable()
    {
    	public void run()
    	{
    		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
    		Debug.i(LOG_TAG, "Data thread into");
    		// play() sets mIsPlaying before starting this thread. If stop has already cleared it,
    		// the run does nothing.
    		if( mIsPlaying)
			{
    			
    			SimpleDateFormat simpleDateFmt;
    	    	// When logging is on, the manager's output is also written to a timestamped 16-bit
    	    	// mono WAV file at mSampleRate. Errors while creating the file are ignored.
    	    	if( m_bLogWaveFile )
    	    	{
    	    		simpleDateFmt = new SimpleDateFormat("yyyyMMdd_HHmmss");
    	    		
    	    		try
    				{
    					mWaveFile = new WaveFile(mContext, String.format("TTS_%s.wav", simpleDateFmt.format(new Date())));
    					mWaveFile.setFormat(16, 1, mSampleRate);
    				}
    				catch(Exception e){
    					
    				}
    	    	}
    			
		    	Object[] items;
				// Copies the list under its lock, so callers can add or clear items while the
				// manager works on the copy.
				synchronized(mItems)
				{
					items = mItems.toArray();
				}
				
				// Applied again on every play, so volume changes made since init take effect.
				ResetVolume();
				
				// Once this call returns and the thread ends, the playback loop treats an empty
				// queue as the end of the data.
				mStreamMgr.process(items);
				try
				{
					if(mWaveFile != null)
					{
						mWaveFile.close();
						mWaveFile = null;
					}
				}
				catch(Exception e){
					
				}
				Debug.d(LOG_TAG, "mCountFrames=" + mCountFrames);
			}
    		Debug.i(LOG_TAG, "Data thread leave");
    	}
    };
    private Runnable mPlaybackRunnable = new Runnable()
    {
    	public void run()
		{
        	final int ACTION_NORMAL = 0;
        	final int ACTION_ABORT = 1;

        	int action = ACTION_NORMAL;
        	
        	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
    		Debug.i(LOG_TAG, "playback thread into");
    		
            //init WavePlay
            mWavePlay.stop();
            // WavePlay is reset and reopened as mono 16-bit at mSampleRate for each play. If this
            // fails, the play ends as an abort without reading the queue.
            mWavePlay.release();
            if(!mWavePlay.init(Papago.m_Voice_STREAM_TYPE, 1, 16, mSampleRate))
            {
            	Debug.e (LOG_TAG, "fail to create AudioTrack object.");
            	action = ACTION_ABORT;
            } 
            else if( mIsPlaying)
			{
                mCountFrames = 0;
                mWavePlay.start(null, 0, 0);
            	try
        		{
            		// Gives the data thread about 100 ms to queue its first buffers before polling
            		// starts.
            		Thread.sleep(100);
            		while(mIsPlaying)
            		{	
			    		byte[] wave = null;
            			synchronized(mDataItems)
            			{
            				if(!mDataItems.isEmpty())
            					wave = mDataItems.removeFirst();
            			}
            			// On an empty queue the loop waits 1 ms while the data thread is still
            			// alive. Once that thread has ended and the queue is drained, the loop
            			// exits normally.
            			if(wave != null)
            			{            				 
            				mWavePlay.write(wave);
                     	}
            			else
            			{            				
        					// dummy block for wait data thread priming data
        					if(mDataThread != null && mDataThread.isAlive())
        						Thread.sleep(1);
        					else
        						break;
            			}
            		}
        		}
        		catch(InterruptedException e)
        		{
            		// after an interrupt, keep feeding the remaining data
            		while(mIsPlaying)
            		{
            			byte[] wave = null;
            			synchronized(mDataItems)
            			{
            				if(!mDataItems.isEmpty())
            					wave = mDataItems.removeFirst();
            			}
            			if(wave != null)
            			{            				 
            				mWavePlay.write(wave);
                     	}
            			else
            			{            				
        					// dummy block for wait data thread priming data
        					if(mDataThread != null && mDataThread.isAlive())
        					{
        						try
        						{
        							Thread.sleep(1);
        						}
        						catch(InterruptedException ie){
        						}
        					}
        					else
        						break;
            			}
            		}
        		}
				

            	Debug.d(LOG_TAG, "mCountFrames= " + mCountFrames);
            	// If mIsPlaying is still set, the data ran out normally, so the thread waits for
            	// WavePlay to finish the buffered audio. If stop cleared it during the loop, the
            	// result becomes an abort.
            	if( mIsPlaying )
				{
            		mWavePlay.waitPlayFinish();
				}
            	else
            	{
            		action = ACTION_ABORT;
            	}
			}
            else
        	{
        		action = ACTION_ABORT;
        	}
        	
        	// The result goes in arg1 of MSG_PLAY_END: MSG_PLAY_ABORT when WavePlay fails to
        	// initialize or the play is stopped, MSG_PLAY_OK otherwise.
        	int msg;
        	switch(action)
        	{
        	case ACTION_ABORT:
        		msg = SDKMessage.MSG_PLAY_ABORT;
        		break;
        	case ACTION_NORMAL:
        		msg = SDKMessage.MSG_PLAY_OK;
        		break;
        	default:
        		msg = SDKMessage.MSG_PLAY_OK;
        		break;
        	}
        	// play(false, ...) suppresses this message. m_iId is read at posting time, not when
        	// the play started.
        	if( mIsPostAtEnd && mHandler != null )
        		mHandler.sendMessage(mHandler.obtainMessage(SDKMessage.MSG_PLAY_END, msg, m_iId));
    		Debug.i(LOG_TAG, "playback thread leave");
		}
    };
    /**
     * Counts samples received in the current play. Each callback adds size >> 1, so 3200 bytes add
     * 1600, which is 100 ms at 16000 Hz. The playback thread resets it, and both threads log it.
     */
    private int mCountFrames = 0;    
    public int play()
	{
    	return play( true, false );
    }
    public synchronized int play( boolean isPostAtEnd, boolean isBlockForEnd )
	{
    	// An empty list still reports completion: MSG_PLAY_END is sent with MSG_PLAY_OK and the
    	// current id, and 0 is returned without starting any thread. mHandler must be non-null
    	// here.
    	if( mItems.isEmpty() )
    	{
    		Debug.w(LOG_TAG, "Without playing item");    		
    		mHandler.sendMessage(mHandler.obtainMessage(SDKMessage.MSG_PLAY_END, SDKMessage.MSG_PLAY_OK, m_iId));
    		return 0;
    	}
    	
		// Ends any earlier play first, so each instance runs at most one data and playback pair at
		// a time.
		stop(0);		
		
		// Blocking plays return 0 and leave m_iId unchanged. Other plays get a new id, so the
		// first non-blocking play returns 1.
		int id = 0;
		if( !isBlockForEnd )
			id = ++m_iId;

		mIsPostAtEnd = isPostAtEnd;
		// Set before the threads start, because each thread checks it on entry and would skip its
		// work if it were false.
		mIsPlaying = true;
    	mDataItems.clear();
    	
        //data thread transmits to playback thread
    	mDataThread = new Thread(mDataRunnable);
    	mDataThread.start();
       
        mPlayThread = new Thread(mPlaybackRunnable);
        mPlayThread.start();
    
    	// In blocking mode both threads are joined, so play returns only after MSG_PLAY_END has
    	// been sent, when posting is on. An interrupt during the joins is ignored.
    	if( isBlockForEnd )
    	{
    		try
    		{//block until thread finish
    			if (mDataThread != null) 
    	    	{
    	    		mDataThread.join();
    	            mDataThread = null;
    	    	}
            	
            	if (mPlayThread != null) 
            	{
            		mPlayThread.join();
            		mPlayThread = null;
            	}
    		
    			
    		}
    		catch( InterruptedException e)
    		{
    		}
        }
    	return id;
	}
    public synchronized void stop(long sleepTime)
	{
    	// Cleared first so every worker loop and the callback stop at their next check. The stop
    	// flag and the manager's stop then ask WavePlay and the manager to end early.
    	mIsPlaying = false;
    	    	
    	mWavePlay.setStopFlag(true);
    	mStreamMgr.stop();
    	try
    	{
	        if (mDataThread != null) 
	    	{
	        	int count = 0;
	        	do
	        	{
	        		mDataThread.join(3000);
	        		if( !mDataThread.isAlive() )
	        		{
	        			mDataThread = null;
	                	break;
	        		}
	        		// count++ > 3 first holds after the fifth 3 s join, so after about 15 s the
	        		// thread is interrupted and given 600 ms more before the reference is dropped.
	        		if( count++ > 3)
	        		{
	        			Debug.e(LOG_TAG, "Fail to wait data thread end.");
	        			
	        			mDataThread.interrupt();
	        			mDataThread.join(600);
	        			mDataThread = null;
	        			break;
	        		}
	        	}while(true);
	    	}
	    	
	    	if (mPlayThread != null) 
	    	{
	    		int count = 0;
	        	do
	        	{
		        	mPlayThread.join(3000);
	        		if( !mPlayThread.isAlive() )
	        		{
		        		mPlayThread = null;
	        			break;
	        		}
	        		// Uses the same bound as for the data thread: five 3 s joins, then an
	        		// interrupt and a 600 ms wait.
	        		if( count++ > 3)
	        		{
	        			Debug.e(LOG_TAG, "Fail to wait play thread end.");
	        			mPlayThread.interrupt();
	        			mPlayThread.join(600);
	        			mPlayThread = null;
	        			break;
	        		}
	        	}while(true);
	    	}
	    	// An optional pause after both threads end; stop(0), as called from play and release,
	    	// skips it. Any exception here or in the joins is ignored, and the cleanup below still
	    	// runs.
	    	if( sleepTime > 0)
	    		Thread.sleep(sleepTime);
    	}
    	catch(Exception e){
    	}
        
    	// Drops buffers the playback thread never wrote, so the next play starts from an empty
    	// queue.
    	mDataItems.clear();
    	
    	mWavePlay.stop();
        mWavePlay.release(); 
	}
	@Override
	public int audioCallbackMethod(int handle, byte[] data, int size) 
	{	
	
		// Only buffers with a positive size that arrive while playing are queued, and they are
		// queued as given. The method returns 0 in every case.
		if( size > 0 )
		{
    		if(mIsPlaying)
    		{
                int bufferFrames = size >> 1; // 2 bytes per sample (short)
        		mCountFrames += bufferFrames;
                //data thread transmits to playback thread
                synchronized (mDataItems)
                {            			
                	mDataItems.addLast(data);
                }
                
                // While a WAV dump is open, each buffer is also written to it, and write errors
                // are ignored.
                if(mWaveFile != null)
                {
                	try{
                		mWaveFile.writeData(data);
                	}catch(Exception e)
                	{
                		
                	}
                }         		
    		}
	        	
		}
		return 0;
	}
	public void prepareBeep()
	{
		// Replaces the whole item list with the beep alone, queued with end flag 0.
		clearItems();
		addBeep();		
	}
}
