package com.pelnevan.cvr;

import com.prilaren.debug.Debug;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class Utility
{
	private static final String LOG_TAG = "Utility";
	
	/**
	 * Convert a short array to a byte array
	 * 
	 * @param shortData the short array to be converted
	 * @param start convertion starts from this index of <b>shortData</b>
	 * @param length convertion length
	 * @return byte array which is a result of the conversion
	 */
	public static byte[] convShortArray2ByteArray(short []shortData, int start, int length)
	{
		int i, index;
		// Output is little-endian, low byte first, so 0x1234 becomes {0x34, 0x12}. The array holds
		// length * 2 bytes.
		byte []byteData = new byte[length * 2];

		for (i = 0; i < length; i++)
		{
			index = i * 2;
			byteData[index + 1] = (byte) ((shortData[start + i] & 0xFF00) >>> 8);
			byteData[index] = (byte) (shortData[start + i] & 0xFF);
		}

		return byteData;
	}

	/**
	 * It brings required amount of voice data from a input stream connected a wave file which is bring in.
	 * 
	 * @param inputStream a input stream connected a wave file which would brings data in
	 * @param length amount of required voice data in bytes
	 * @return voice data you got, or null if the stream holds fewer than <b>length</b> bytes or reading fails
	 */
	public static short[] getSampleInStream(DataInputStream inputStream, int length)
	{
		short[] sampleData = null;
		byte[] byteData = null;
		int i, index;

		try
		{
			// Returns null when fewer than length bytes remain, so an exhausted stream gives null
			// rather than a short chunk.
			if (inputStream.available() >= length)
			{
				sampleData = new short[length / 2];
				byteData = new byte[(length / 2) * 2];

				inputStream.read(byteData, 0, length);

				for (i = 0; i < (length / 2); i++)
				{
					index = i * 2;
					// Bytes are little-endian. Masking with 0xFF keeps a negative low byte from
					// sign-extending into the high bits, so {0x34, 0x12} gives 0x1234.
					sampleData[i] = (short) (((byteData[index + 1] & 0xFF) << 8) | (byteData[index] & 0xFF));
				}
			}
		}
		catch (IOException e)
		{
			sampleData = null;
		}

		return sampleData;
	}
	
	/**
	 * It creates a input stream connected to a wave file, positioned behind the 44 byte header
	 * 
	 * @param waveFile wave file name which need connected
	 * @return input stream of the wave file connected, or null on failure
	 */
	public static DataInputStream getStreamByWavFile(String waveFile)
	{
		DataInputStream inputStream = null;

		try
		{
			DataInputStream fileStream = new DataInputStream(new FileInputStream(waveFile));
			// Skips the 44-byte canonical WAV header so that reads start at the PCM samples.
			fileStream.skip(44);
			inputStream = fileStream;
		}
		catch (NullPointerException e1)
		{
			Debug.e(LOG_TAG, String.format("Wave File Not Found !! (%s)", waveFile));
		}
		catch (IOException e)
		{
			Debug.e(LOG_TAG, e.toString());
		}

		return inputStream;
	}
	
}
