/*
 * Parses a list whose first line gives a count N, followed by N lines each holding an ein file
 * name and a local name separated by a tab. Each pair is stored as an EinData keyed by its 0-based
 * entry index, in insertion order. A missing, empty or tab-less entry line raises
 * InvalidIniFormatException through parseError. The reader is closed whether parsing succeeds or
 * fails.
 */
package com.prilaren.utility;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.LinkedHashMap;

public class ServiceIni extends LinkedHashMap<Integer, ServiceIni.EinData> {
	
	private static final long serialVersionUID = 1L;
	private static final String TAG = "ServiceIni";
	
	/**
	 * Set from the header before the entries are read, so it holds the declared count even when a
	 * later line fails.
	 */
	public int mNumLocal;
	
	public ServiceIni(){
		mNumLocal = 0;
	}
	
	public ServiceIni(InputStreamReader r) throws IOException {
		this();
		load(r);
	}
	
	public void load(InputStreamReader r) throws IOException {
		parse(r);
	}
	
	/**
	 * Returns the declared count, not the number of entries actually stored.
	 */
	public int getVaule(){
		return mNumLocal;
	}
		
	protected void parse(Reader r) throws IOException{
		
		LineNumberReader lnr = new LineNumberReader(r);
		try {
		
		String line1 = lnr.readLine();
		// The header must be a bare integer: a missing line, surrounding spaces or other text
		// throws NumberFormatException, while a count of 0 or less reads no entries.
		mNumLocal = Integer.valueOf(line1);
		for(int line = 0 ; line < mNumLocal ; line++)
		{			
			line1 = lnr.readLine();
			if(line1 != null)
				line1 = line1.trim();
			// parseError always throws, so a bad line never reaches the tab scan.
			if(line1 == null || line1.length() == 0)
			{
				Log.d(TAG, "line1.length() == 0");
				parseError(line1, line + 1);
			}

			// find the tab separating the ein file from the local name
			int i = 0;
			// The line has been trimmed, so a tab cannot be its first or last character; the file
			// part is therefore never empty and the local part keeps any inner spacing.
			while(line1.charAt(i)!= 0x09)
			{
				if(i == line1.length() - 1){
					parseError(line1, line + 1);
				}
				
				i++;
			}
			
			if(line1.charAt(i) == 0x09){
				
				Log.d(TAG, "line1.charAt(" + i + ") = '\\t'");
				String strEinFile = line1.substring(0, i).trim();
				String strLocalName = line1.substring(i+1, line1.length());
				Log.d(TAG, "line = " + line + ", strEinFile = " + strEinFile
						+ ", strLocalName = " + strLocalName);
				// load does not clear the map, so loading again overwrites keys 0 to N-1 but keeps
				// higher keys from a longer earlier list.
				put(line, new EinData(strLocalName, strEinFile));				
			}
		}

		} finally {
			// The reader is closed whether or not parsing succeeds.
			r.close();
		}
	}
	/**
	 * Always throws; the message holds the entry number and the offending text, which may be null.
	 */
	protected void parseError(String line, int currentLine) throws InvalidIniFormatException{
		throw new InvalidIniFormatException("parse error (at line: " + currentLine + "): " + line);	
	}
	
	/**
	 * The constructor takes the local name first, the reverse of the order in the file line.
	 */
	public class EinData {		
		private String mLocal;
		private String mEinFile;
		
		public EinData(String local, String einFile)
		{
			mLocal = local;
			mEinFile = einFile;
		}
		
		public String getLocal(){
			return mLocal;
		}
		
		public String getEinFile(){
			return mEinFile;
		}		
	}
}
