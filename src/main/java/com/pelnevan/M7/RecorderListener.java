/*
 * Restarts DVR recording when a MediaRecorder reports code 800, maximum duration: the recorder is
 * reset, a new item path is set and recording starts again. Other info codes are only logged.
 */
package com.pelnevan.M7;

import android.media.MediaRecorder;
import android.util.Log;

import com.ixretix.S1.Papago;

import java.io.IOException;

public class RecorderListener implements MediaRecorder.OnInfoListener
{
	public void onInfo(MediaRecorder recorder, int what, int extra)
	{
		Log.i("video test", "Video Info: " + what + ", " + extra);
		switch(what)
		{
		//interrupted by time up
		case 800: // max duration reached
			Log.d("RecorderListener", "----time is up----");
			Papago.mDVR.resetRecordObject();
			String path = Papago.newVideoItemString();
			DVR.setRecordPath(path);
			try
			{
				// Start failures are only printed, and no further segment is started here.
				Papago.mDVR.startRecord();
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (IllegalStateException e)
			{
				e.printStackTrace();
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}
}
