package com.pelnevan.cvr;

import android.media.AudioFormat;
import android.media.AudioTrack;

/**
 * Plays 16-bit PCM on an audio stream with a streaming AudioTrack. The stop flag ends a pending
 * write and waitPlayFinish().
 */
public class WavePlay
{
	private AudioTrack mTrack = null;
	private volatile boolean mStopFlag = false;
	private int mSampleRate;
	private int mFrameBytes;
	private long mFramesWritten = 0;

	public boolean init(int streamType, int channels, int bits, int sampleRate)
	{
		release();
		int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int encoding = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
		mSampleRate = sampleRate;
		mFrameBytes = channels * bits / 8;
		mFramesWritten = 0;
		mStopFlag = false;
		try
		{
			mTrack = new AudioTrack(streamType, sampleRate, channelConfig, encoding, Math.max(bufferSize, mSampleRate * mFrameBytes / 5), AudioTrack.MODE_STREAM);
		}
		catch (Exception e)
		{
			mTrack = null;
			return false;
		}
		if (mTrack.getState() != AudioTrack.STATE_INITIALIZED)
		{
			release();
			return false;
		}
		return true;
	}

	/** Starts playing; data (when not null) is the first audio, from offset for length bytes. */
	public void start(byte[] data, int offset, int length)
	{
		mTrack.play();
		if (data != null)
			write(data, offset, length);
	}

	public void write(byte[] data)
	{
		write(data, 0, data.length);
	}

	private void write(byte[] data, int offset, int length)
	{
		while (length > 0 && !mStopFlag)
		{
			int n = mTrack.write(data, offset, length);
			if (n <= 0)
				break;
			offset += n;
			length -= n;
			mFramesWritten += n / mFrameBytes;
		}
	}

	/** Waits until the written audio has been played, at most its own length and a second more. */
	public void waitPlayFinish()
	{
		if (mTrack == null)
			return;
		long remain = mFramesWritten - (mTrack.getPlaybackHeadPosition() & 0xFFFFFFFFL);
		long deadline = System.currentTimeMillis() + remain * 1000 / mSampleRate + 1000;
		while (!mStopFlag && (mTrack.getPlaybackHeadPosition() & 0xFFFFFFFFL) < mFramesWritten
				&& System.currentTimeMillis() < deadline)
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
	}

	public void setStopFlag(boolean stop)
	{
		mStopFlag = stop;
	}

	public void stop()
	{
		if (mTrack != null && mTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
			mTrack.stop();
	}

	public void release()
	{
		if (mTrack != null)
		{
			mTrack.release();
			mTrack = null;
		}
	}
}
