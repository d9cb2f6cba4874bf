package com.pelnevan.cvr;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.prilaren.debug.Debug;
import com.prilaren.engine.Vsr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Voice tag class provides voice tag build / delete functions.
 */
public class VoiceTag
{
	
	private static final String LOG_TAG = "VoiceTag";
	private static final int SAMPLE_RATE = 8000; // Hz
	private static final int FRAME_TIME = 80;
	/**
	 * 8000 Hz * 80 ms / 1000 = 640 samples per chunk, which is read as 1280 bytes of 16-bit audio.
	 */
	private static final int SAMPLE_PER_SHOOT = (SAMPLE_RATE * FRAME_TIME / 1000);
	private static final String TEMP_FILE = "temp.wav";
	
	// private data member
	private Handler mHandler = null;
	private int mRecognizer = 0;
	private String mCommand = null;
	private String mWavFile = null;
	/**
	 * Volatile because stop() sets it on the caller's thread while the training thread polls it.
	 */
	private volatile boolean mStop = false;
	private Thread mTrainThread = null;
	private Context mContext = null;
	private int mCommandType = 2;
	private int mCommandID = Integer.MAX_VALUE;
	private int mTrainType = 2;
	private int mTrainID = Integer.MAX_VALUE;
	
	/**
	 * Constructs a VoiceTag object which is used to build or delete voice tag.
	 * 
	 * @param context the application context
	 * @param recognizer recognizer handle
	 * @param handler that parent used generated from it to communicate with parent
	 */
	public VoiceTag(Context context, int recognizer, Handler handler)
	{
		mContext = context;
		mRecognizer = recognizer;
		mHandler = handler;
	}
	
	/**
	 * Build a voice tag using a wave file
	 * 
	 * @param command command string of the voice tag
	 * @param id ID number of the voice tag
	 * @param nFlag type of the voice tag: 0 single, 1 prefix, 2 central, 3 postfix
	 * @param wavPath wave file used for building the voice tag
	 */
	public void build(String command, int id, int nFlag, String wavPath)
	{
		mCommand = command;
		mCommandType = nFlag;
		mCommandID = id;
		mWavFile = wavPath;
		mTrainType = nFlag;
		mTrainID = id;
		
		// start the thread operating voice tag
		mTrainThread = new Thread(mTrainRunnable);
		// Training runs on its own thread, so build returns at once and the outcome arrives as
		// message 50.
		mTrainThread.start();

	}
	
	/**
	 * Delete a voice tag
	 * 
	 * @param id ID of the voice tag
	 * @param nFlag type of the voice tag
	 * @see #build
	 */
	public void delete(int id, int nFlag)
	{
		// initial values
		mCommand = null;
		mCommandType = nFlag;
		mCommandID = id;
		mWavFile = null;

		String fileName = "";
		fileName = getFileName(id, nFlag);
		// && short-circuits, so the .dat file is not deleted when deleting the .wav fails. The
		// toast shows only when both files are removed.
		if(mContext.deleteFile(fileName+".wav")&&mContext.deleteFile(fileName+".dat"))
		{
			Toast.makeText(mContext, "Voice tag deleted !!", Toast.LENGTH_SHORT).show();
		}

	}
	
	public void stop()
	{
		mStop = true;
		
		try
		{
			if (mTrainThread != null)
			{
				// Blocks the caller, polling every 50 ms until the training thread has ended.
				while(mTrainThread.isAlive())
				{
					Thread.sleep(50);
				}
				mTrainThread = null;
			}
		}
		catch (NullPointerException e)
		{
			Debug.e(LOG_TAG, e.toString());	
		}
		catch (Exception e)
		{
			;
		}
		
		// Cleared only after the thread has ended, so the next build does not stop at once.
		mStop = false;
	}
	
	private Runnable mTrainRunnable = new Runnable()
	{
		public void run()
		{
			// Variable stage shows how far this operation proceeds,
			// it could be as following,
			// 1. successful build
			// 2. stop pressed
			// 3. training timeout / build error
			// 4. file not found
			// 5. other error
			int stage = 0;
			DataInputStream waveStream = null;
			WaveFile tmpWaveFmt = null;
			int sampleIdx = 0;
			
			Debug.d(LOG_TAG, "Build voice tag starts");
			
			try
			{
				// Message 49 marks the start. Message 50, with the stage as arg1, follows after
				// the streams are closed.
				sendMessage(49, 0, 0);
				
				// initiate sync trainer, create a empty voice tag with specified ID number
				Debug.d(LOG_TAG, "Build voice tag step1");
				// The tag is created under mTrainID before any audio is read. A nonzero result
				// ends the build with stage 5.
				int initRes = Vsr.InitSyncTrainerEx(mRecognizer, mCommand, mTrainID, 8);
				Debug.d(LOG_TAG, "Build voice tag step2");
				if (0 != initRes)
				{
					throw new Exception("Fail to InitSyncTrainerEx()");
				}
				
				// open a input stream connected a wave file which need be trained
				waveStream = Utility.getStreamByWavFile(mWavFile);
				
				Debug.d(LOG_TAG, "Build voice tag step3");
				
				// create a temporary wave file to record EPD sample
				tmpWaveFmt = new WaveFile(mContext, TEMP_FILE);
				tmpWaveFmt.setFormat(16, 1, SAMPLE_RATE);
				
				Debug.d(LOG_TAG, "Build voice tag step4");
				
				short[] sampleData = null;
				
				// start voice training
				while (true)
				{
					short[] newData;
					int res;
					byte[] byteToWrite;
					
					// read voice data from the wave file (two bytes per sample)
					newData = Utility.getSampleInStream(waveStream, SAMPLE_PER_SHOOT * 2);
					Debug.d(LOG_TAG, "Build voice tag step5");

					// once the wave file runs out, the last chunk is sent again
					if (newData != null)
					{
						sampleData = newData;
					}
					
					// send voice data to SDK
					Debug.d(LOG_TAG, String.format("mRecognizer=%x", mRecognizer));	
					Debug.d(LOG_TAG, "sampleData=" +  sampleData);
					// sampleData is null here only when no full chunk was ever read. The resulting
					// NullPointerException ends the build with stage 5.
					Debug.d(LOG_TAG, "sampleData.length=" +  sampleData.length);
					res = Vsr.AddSyncTrainSample(mRecognizer, sampleData, sampleData.length, (short)0);
					Debug.d(LOG_TAG, "Build voice tag step6");

					// write the voice data to the temporary wave file
					byteToWrite = Utility.convShortArray2ByteArray(sampleData, 0, sampleData.length);
					Debug.d(LOG_TAG, "Build voice tag step7");

					// The chunk is written before the result checks, so the temporary file holds
					// every sample sent, including the last. The end-point offsets from
					// CloseSyncTrainer index into this file.
					tmpWaveFmt.writeData(byteToWrite);
					Debug.d(LOG_TAG, "Build voice tag step8");
					
					++sampleIdx;

					// voice training completed
					if (res == 0)
					{
						stage = 1;
						break;
					}
					
					// voice training failed, stop building
					if (res == -2)
					{
						stage = 3;
						break;
					}
					
					// training takes too many frames
					if (sampleIdx > 100)
					{
						// At most 101 chunks are sent, about 8.08 s of audio at 80 ms each.
						stage = 3;
						break;
					}
					
					// Stop is checked last, so a chunk that completes or fails the training takes
					// priority over a stop request.
					if (mStop)
					{
						stage = 2;
						break;
					}
				}

				Debug.d(LOG_TAG, "Build voice tag step9");
				
				if (stage == 1)
				{
					int res;
					int[] start = new int[1];
					int[] length = new int[1];
					
					// close voice tag build operation and then return EPD information
					res = Vsr.CloseSyncTrainer(mRecognizer, start, length, null, null);
					Debug.d(LOG_TAG, String.format("CloseSyncTrainer() returne %d, Start EP 0 : %d, length 0 = %d", res, start[0], length[0]));
					
					// start and length come back in samples. * 16 / 8 turns them into bytes, and
					// the skip adds the 44-byte header, so a start of 1600 skips 3244 bytes.
					byte[] byteBuffer;
					FileInputStream id = null;
					
					// allocate size of the byte array (16 bit samples)
					byteBuffer = new byte[length[0] * 16 / 8];
					
					// copy data from the temporary wave file and then create a voice tag wave file
					id = mContext.openFileInput(TEMP_FILE);
					try
					{
						// skip non voice data
						id.skip(start[0] * 16 / 8 + 44);

						// copy data to the byte array
						id.read(byteBuffer, 0, length[0] * 16 / 8);
					}
					finally
					{
						id.close();
					}
					Debug.d(LOG_TAG, "Build voice tag step10");

					// create the voice tag wave file
					String fileName = "";
					fileName = getFileName(mTrainID, mTrainType);

					WaveFile vTagWaveFmt = new WaveFile(mContext, fileName+".wav");
					vTagWaveFmt.setFormat(16, 1, SAMPLE_RATE);
					vTagWaveFmt.writeData(byteBuffer);
					vTagWaveFmt.close();
					Debug.d(LOG_TAG, "Build voice tag step11");

					// get signature of the voice tag
					DataOutputStream fo;
					
					int[] signatureLen = new int[] { 0 };
					
					fo = new DataOutputStream(mContext.openFileOutput(fileName+".dat",0));
					
					// The first call passes a null signature to learn its length. The second call
					// fills an array of that size.
					Vsr.GetSDCommandByID(mRecognizer, mTrainID, null, null, null, signatureLen, 8);
					
					int[] signature = new int[signatureLen[0]];
					Vsr.GetSDCommandByID(mRecognizer, mTrainID, null, null, signature, signatureLen, 8);
					Debug.d(LOG_TAG, "Build voice tag step12");

					// write the signature to a signature file of the voice tag
					fo.writeInt(signatureLen[0]);
					// Signature file layout is an int count followed by that many ints, big-endian
					// as DataOutputStream writes them.
					for (int i = 0;	i < signatureLen[0]; i++)
					{	
						fo.writeInt(signature[i]);
						fo.flush();
					}
					
					fo.close();
					Debug.d(LOG_TAG, "Build voice tag step13");
				}
			}
			catch (FileNotFoundException e)
			{
				Debug.e(LOG_TAG, e.toString());
				stage = 4;
			}
			catch (IOException e)
			{
				Debug.e(LOG_TAG, e.toString());
				stage = 5;
			}
			catch (Exception e)
			{
				Debug.e(LOG_TAG, e.toString());
				stage = 5;
			}
			finally
			{
				// Both streams are closed on every path, and close failures are ignored so that
				// message 50 is still sent.
				try
				{
					if (waveStream != null)
					{
						waveStream.close();
					}
					if (tmpWaveFmt != null)
					{
						tmpWaveFmt.close();
					}
				}
				catch (Exception e2)
				{
					;
				}
			}
			sendMessage(50, stage, 0);
			
			Debug.d(LOG_TAG, "Build voice tag ends : " + stage);
		}
	};
	
	private void sendMessage(int what, int arg1, int arg2)
	{
		// Called from the training thread. The handler delivers the message on its own looper's
		// thread.
		mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2));
	}
	
	/**
	 * Create file name of the voice tag and its signature file
	 * 
	 * @param nID ID number of the voice tag
	 * @param nFlag type of the voice tag
	 * @return file name, or null for an unknown type
	 */
	public String getFileName(int nID, int nFlag)
	{
		// Also overwrites the ID and type fields.
		mCommandID = nID;
		mCommandType = nFlag;
		String retStr = null;
		
		if (nFlag == 0)
		{
			retStr = String.format("Single_%d", nID);
		}
		else if (nFlag == 1)
		{
			retStr = String.format("Pre_%d", nID);
		}
		else if (nFlag == 2)
		{
			retStr = String.format("Central_%d", nID);
		}
		else if (nFlag == 3)
		{
			retStr = String.format("Post_%d", nID);
		}
		
		return retStr;
	}
	
	
}
