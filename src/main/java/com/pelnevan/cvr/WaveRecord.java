package com.pelnevan.cvr;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records 16-bit PCM from the microphone with AudioRecord. initialize() takes the frame size in
 * bytes and the number of frames the recorder buffer holds.
 */
public class WaveRecord
{
	private AudioRecord mRecord = null;

	public void initialize(int channels, int bits, int sampleRate, int frameBytes, int frameCount)
	{
		release();
		int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		int encoding = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding), frameBytes * frameCount);
		try
		{
			mRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate, channelConfig, encoding, bufferSize);
		}
		catch (Exception e)
		{
			mRecord = null;
		}
	}

	public boolean isInitOK()
	{
		return mRecord != null && mRecord.getState() == AudioRecord.STATE_INITIALIZED;
	}

	public void start()
	{
		mRecord.startRecording();
	}

	/**
	 * Fills the whole buffer; returns the number of samples read, less than buf.length when the
	 * recording ends or fails.
	 */
	public int readShortWave(short[] buf)
	{
		int total = 0;
		while (total < buf.length)
		{
			int n = mRecord.read(buf, total, buf.length - total);
			if (n <= 0)
				break;
			total += n;
		}
		return total;
	}

	public void stop()
	{
		if (mRecord != null && mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
			mRecord.stop();
	}

	public void release()
	{
		if (mRecord != null)
		{
			mRecord.release();
			mRecord = null;
		}
	}
}
