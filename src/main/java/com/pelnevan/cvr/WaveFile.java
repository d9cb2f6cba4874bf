package com.pelnevan.cvr;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A PCM wave file in the app's files dir: a 44-byte header, then the samples written unbuffered
 * (a reader can see them before close). close() puts the sizes into the header.
 */
public class WaveFile
{
	private RandomAccessFile mFile;
	private int mDataSize = 0;

	public WaveFile(Context context, String fileName) throws FileNotFoundException
	{
		mFile = new RandomAccessFile(new File(context.getFilesDir(), fileName), "rw");
	}

	public void setFormat(int bits, int channels, int sampleRate) throws IOException
	{
		int blockAlign = channels * bits / 8;
		mFile.setLength(0);
		mFile.seek(0);
		mFile.writeBytes("RIFF");
		writeInt(36);
		mFile.writeBytes("WAVEfmt ");
		writeInt(16);
		writeShort(1); // PCM
		writeShort(channels);
		writeInt(sampleRate);
		writeInt(sampleRate * blockAlign);
		writeShort(blockAlign);
		writeShort(bits);
		mFile.writeBytes("data");
		writeInt(0);
		mDataSize = 0;
	}

	public void writeData(short[] data) throws IOException
	{
		byte[] bytes = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			bytes[i * 2] = (byte) data[i];
			bytes[i * 2 + 1] = (byte) (data[i] >> 8);
		}
		writeData(bytes);
	}

	public void writeData(byte[] data) throws IOException
	{
		mFile.write(data);
		mDataSize += data.length;
	}

	public void close() throws IOException
	{
		mFile.seek(4);
		writeInt(36 + mDataSize);
		mFile.seek(40);
		writeInt(mDataSize);
		mFile.close();
	}

	// little-endian, as the wave format stores numbers
	private void writeInt(int v) throws IOException
	{
		mFile.write(new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) });
	}

	private void writeShort(int v) throws IOException
	{
		mFile.write(new byte[] { (byte) v, (byte) (v >> 8) });
	}
}
