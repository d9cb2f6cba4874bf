/*
 * Queues audio items such as text, wave file names, sample buffers and silences, then plays them
 * at 16 kHz mono 16-bit on two threads. play() first stops any earlier run. It then starts a data
 * thread that passes a snapshot of the queue to PlayStreamMgr.process. The manager returns PCM
 * chunks through audioCallbackMethod into a shared list, and a playback thread reads that list and
 * writes it to WavePlay. The volatile mIsPlaying flag, cleared by stop(), ends both threads.
 * init() must run before play, stop or release, since they use the manager it creates.
 */
package com.prilaren.utility;

import android.content.Context;
import android.os.Handler;

import com.prilaren.engine.PlayStreamMgr;
import com.ixretix.S1.Papago;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Vector;

public class PlayStreamAudio implements PlayStreamMgr.AudioCallback
{
	private static final String LOG_TAG = "PlayStreamAudio";
	private Context mContext;
	private Handler mHandler;
	private PlayStreamMgr mStreamMgr;
	private WavePlay mWavePlay = new WavePlay();
	private WaveFile mWaveFile = null;

	/**
	 * Flat list of pairs: an int[]{type} marker, then its payload object, guarded by locking on
	 * the list itself.
	 */
	private Vector<Object> mItems;
	/**
	 * PCM chunks made by the callback on the data thread and taken by the playback thread, with
	 * each access locked on the list.
	 */
	private LinkedList<byte[]> mDataItems = new LinkedList<byte[]>();

	private Thread mPlayThread = null;
	private Thread mDataThread = null;
	private boolean mIsPostAtEnd = true;
	private volatile boolean mIsPlaying = false;

	private static final int M_SAMPLE_RATE = 16000;

	/**
	 * Static, so the counter is shared by all instances; each asynchronous play increments it, and
	 * it is sent as arg2 of MSG_PLAY_END.
	 */
	private static int m_iId = 0;
	private static short[] m_sBeep = null;
	/**
	 * Counts 16-bit samples, so length >> 1 turns bytes into samples: a 640-byte chunk adds 320.
	 */
	private int mCountFrames = 0;

	private static boolean m_bLogWaveFile = false;

	public PlayStreamAudio(Context context, Handler handler)
	{
		mContext = context;
		mHandler = handler;
		mItems = new Vector<Object>();

	} // PlayStreamAudio
	
	public synchronized boolean init(boolean enableUnderrunCallback)
	{

		// Each init builds a new manager and registers this object as its audio callback.
		mStreamMgr = new PlayStreamMgr(this);
		if (!mStreamMgr.init()){
			return false;
		}

		mStreamMgr.setSpeed(100);
		mStreamMgr.setVolume(300);
		
		return true;

	} // init

	public synchronized void release()
	{
		// Stopping first lets both worker threads end before the manager and player are released.
		stop(0);

		mStreamMgr.release();

		mWavePlay.setStopFlag(true);
		mWavePlay.stop();
		mWavePlay.release();


	} // release

	public void clearItems()
	{
		synchronized (mItems)
		{
			mItems.clear();
		}
	} // clearItems

	public void addTTSAudioItem(String text, int volume)
	{
		// Two characters go before the text, 'A' and then 'A' offset by the volume, so volume 3
		// gives the prefix "AD".
		text = "" + (char) ('A') + (char) ('A' + volume) + text;
		addAudioItem(1, text);
	} // addTTSAudioItem

	public void addWaveFileAudioItem(String fileName)
	{
		addAudioItem(3, fileName);
	} // addWaveFileAudioItem

	public void addWaveBufferAudioItem(short[] buffer, boolean playImmediate)
	{
		// An empty buffer is dropped without being queued.
		if (buffer.length <= 0)
			return;
		// first sample carries the play-immediate flag
		buffer[0] = (short) (playImmediate == false ? 1 : 0);
		// The caller's array is changed in place: its first sample becomes 1 when playImmediate is
		// false and 0 when it is true.
		addAudioItem(4, buffer);
	} // addWaveBufferAudioItem

	private void addBeep()
	{
		if (m_sBeep == null || m_sBeep.length <= 0)
			return;
		addWaveBufferAudioItem(m_sBeep, true);
	}

	public void addSilenceAudioItem(int length)
	{
		// The silence length is wrapped in a one-element int array as the type 5 payload.
		addAudioItem(5, new int[]
		{	length});
	} // addSilenceAudioItem

	/**
	 * Both entries are added under one lock, and the data thread copies the list under the same
	 * lock, so a snapshot never splits a marker from its payload.
	 */
	private void addAudioItem(int type, Object obj)
	{
		int[] data =
		{	type};
		synchronized (mItems)
		{
			mItems.add(data);
			mItems.add(obj);
		}
	} // addAudioItem

	public int play()
	{
		return play(true, false);
	} // play

	public synchronized int play(boolean postAtEnd, boolean sync)
	{

		int ret = 0;
		// With nothing queued, MSG_PLAY_END is sent at once with arg1 1 and the current id, which
		// is not incremented, and 0 is returned.
		if (mItems.isEmpty())
		{
			mHandler.sendMessage(mHandler.obtainMessage(
					SDKMessage.MSG_PLAY_END, 1, m_iId));

		} // if
		else
		{
			stop(0);
			// Only asynchronous calls get a new id; a synchronous play returns 0.
			if (sync == false)
				ret = ++m_iId;
			mIsPostAtEnd = postAtEnd;
			mIsPlaying = true;
			mDataItems.clear();

			// The data thread starts before the playback thread, which ends once the data thread
			// is gone and the chunk list is empty.
			mDataThread = new Thread(mDataRunnable);
			mDataThread.start();
			mPlayThread = new Thread(mPlaybackRunnable);
			mPlayThread.start();
			
			// play is synchronized on this object, as stop is, so while a synchronous play waits
			// here, a stop from another thread blocks until the play returns. An interrupt just
			// ends the wait.
			if (sync == true)
			{
				try
				{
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
				} // try
				catch (InterruptedException e)
				{
					
				} // catch
			}
		} // else

		return ret;
	} // play

	public synchronized void stop(long waitTime)
	{
		// Clearing the flag first makes both worker loops exit, while the stop flag and the
		// manager stop ask the producers to end.
		mIsPlaying = false;
		mWavePlay.setStopFlag(true);
		mStreamMgr.stop();
		try
		{
				if (mDataThread != null)
				{
					// Each pass waits up to 3000 ms. The test i++ > 3 first holds on the fifth
					// pass, so after about 15 s the thread is interrupted, given 600 ms more and
					// dropped whether or not it ended.
					int i = 0;
					while (true)
					{
						mDataThread.join(3000L);
						if (!mDataThread.isAlive())
						{
							mDataThread = null;
							break;
						}
						if (i++ > 3)
						{
							mDataThread.interrupt();
							mDataThread.join(600L);
							mDataThread = null;
							break;
						}
					}
				}
				if (mPlayThread != null)
				{
					int i = 0;
					while (true)
					{
						mPlayThread.join(3000L);
						if (!mPlayThread.isAlive())
						{
							mPlayThread = null;
							break;
						}
						if (i++ > 3)
						{
							mPlayThread.interrupt();
							mPlayThread.join(600L);
							mPlayThread = null;
							break;
						}
					}
				}				
				// Any exception from the joins or this sleep is swallowed, and the cleanup below
				// still runs.
				if (waitTime > 0)
					Thread.sleep(waitTime);
		} // try
		catch (Exception e)
		{
		} // catch
		mDataItems.clear();
		mWavePlay.stop();
		mWavePlay.release();

	} // stop

	private Runnable mPlaybackRunnable = new Runnable()
	{

		public void run()
		{
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			byte[] data = null;
			int result = SDKMessage.MSG_PLAY_OK;

			// The player is reset and reopened for each run; if it fails to open, the result is
			// MSG_PLAY_ABORT.
			mWavePlay.stop();
			mWavePlay.release();
			if (!mWavePlay.init(Papago.m_Voice_STREAM_TYPE, 1, 16, M_SAMPLE_RATE))
			{
				result = SDKMessage.MSG_PLAY_ABORT;
			} 
			else
			{
				// Checked again because stop may have cleared the flag before this thread ran.
				if (mIsPlaying)
				{
					mCountFrames = 0;
					mWavePlay.start(null, 0, 0);

					try
					{
						Thread.sleep(100);
					} // try
					catch (Exception e)
					{
						
					} // catch
					// Writes queued chunks in order; an empty list ends the loop only once the
					// data thread has finished, otherwise it polls every 1 ms. An interrupt during
					// the sleep leaves this loop.
					while (mIsPlaying)
					{
						synchronized (mDataItems)
						{
							if (!mDataItems.isEmpty())
								data = mDataItems.removeFirst();
							else
								data = null;
						} // synchronized
						if (data != null)
							mWavePlay.write(data);
						else if (mDataThread == null || !mDataThread.isAlive())
							break;
						else
						{
							try
							{
								Thread.sleep(1);
							} // try
							catch (InterruptedException e)
							{
								break;
							} // catch
						} // else
					} // while

					// Drain remaining buffered data
					while (mIsPlaying)
					{
						// Repeats the loop above but ignores interrupts, so it writes what is left
						// until the list is empty and the data thread has ended.
						synchronized (mDataItems)
						{
							if (!mDataItems.isEmpty())
								data = mDataItems.removeFirst();
							else
								data = null;
						} // synchronized

						if (data != null)
							mWavePlay.write(data);
						else if (mDataThread == null || !mDataThread.isAlive())
							break;
						else
						{
							try
							{
								Thread.sleep(1);
							} // try
							catch (InterruptedException e)
							{
								// keep draining
							} // catch
						} // else
					} // while

					// After a stop, the result is abort and the device is not waited on.
					if (mIsPlaying)
						mWavePlay.waitPlayFinish();
					else
						result = SDKMessage.MSG_PLAY_ABORT;
				} // if
				else
					result = SDKMessage.MSG_PLAY_ABORT;
			} // else

			// The id is read when the message is sent, not when play started.
			if (mIsPostAtEnd && mHandler != null)
				mHandler.sendMessage(mHandler.obtainMessage(
						SDKMessage.MSG_PLAY_END, result, m_iId));


		} // run
	};

	private Runnable mDataRunnable = new Runnable()
	{

		public void run()
		{
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			if (mIsPlaying)
			{

				// When dumping is enabled, generated audio is also written to a TTS_ file named
				// with a timestamp; if creating it fails, mWaveFile stays null and nothing is
				// dumped.
				if (m_bLogWaveFile == true)
				{
					Date todayDate = new Date(); 
					SimpleDateFormat currentTime = new SimpleDateFormat( "yyyyMMdd_HHmmss"); 
					try
					{
						// file name uses the current date and time
						mWaveFile = new WaveFile(mContext, String.format("TTS_%s.wav", currentTime.format(todayDate)));
						mWaveFile.setFormat(16, 1, M_SAMPLE_RATE);
					}
					catch(Exception e)
					{
					}
				}

				Object[] items;
				synchronized (mItems)
				{
					// The copy is made under the lock so process runs without holding it, and
					// items added later do not affect this run.
					items = mItems.toArray();
				}
				// process runs on this thread and feeds audio through the callback; the end of
				// this thread is how the playback thread knows no more data will come.
				mStreamMgr.process(items);
		
				try
				{
					if (m_bLogWaveFile == true && mWaveFile != null)
					{
						mWaveFile.close();
						mWaveFile = null;
					}
				}
				catch(Exception e)
				{
				}
			}
		} // run
	};

	@Override
	public int audioCallbackMethod(int results, byte[] data, int length)
	{
		// Chunks are ignored once stopped or when length is not positive. The whole array is
		// queued and dumped, not only its first length bytes.
		if (length > 0 && mIsPlaying)
		{
			mCountFrames += length >> 1;
			
			synchronized (mDataItems)
			{
				mDataItems.addLast(data);
			}
			
			if (m_bLogWaveFile == true && mWaveFile != null)
			{
				try
				{
					mWaveFile.writeData(data);
				}
				catch(Exception e)
				{
				}
			}
		}	
		// Always returns 0 to the manager.
		return 0;
	} // audioCallbackMethod



	/**
	 * Replaces the whole queue with the beep buffer; play() must be called to hear it.
	 */
	public void prepareBeep(){
		clearItems();
		addBeep();
	}
} // PlayStreamAudio
