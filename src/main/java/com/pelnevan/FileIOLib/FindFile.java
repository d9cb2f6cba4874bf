/*
 * Finds a storage root that contains a given relative path. It tries the external storage
 * directory first, then the mount points of vfat volumes listed by the mount command.
 * GetSDCardPath relies on hasSDCard_Ex having just filled the shared static mpSdcardPaths array,
 * whose entry 0 is the first match.
 */
package com.pelnevan.FileIOLib;

import android.os.Environment;

import java.io.File;
import java.io.InputStream;

/** 檔案搜尋
 * */
public class FindFile {
	
	public static String external_storage=Environment.getExternalStorageDirectory().getAbsolutePath();
	/** 確認掛載路徑是否正確
	 * @param a_szRelativePath : 相對路徑
	 * @return 正確的路徑 or 路徑為null
	 */
	public static String GetSDCardPath(String a_szRelativePath) {
		
		if (hasSDCard(a_szRelativePath)) {
			return external_storage;
		}
		else if(hasSDCard_Ex(a_szRelativePath)){
		    return mpSdcardPaths[0];
		}
		return null;
	}
	public static boolean hasSDCard(String relativePath) {
		
		boolean bGetDHCP_OK = false;
		try{
			// No separator is inserted here, so the relative path must start with one, such as
			// "/Music".
			String path=external_storage+relativePath;
			File file = new File(path);
			bGetDHCP_OK = file.exists();
			if (bGetDHCP_OK){return true;}
		}catch(Exception e)
		{
			System.err.println(e.toString()); 
		}  
		return false;
	}
	private static String[] mpSdcardPaths;
	public static int mnFindDevice=0;
	private static final int max_device=16;
	public static boolean hasSDCard_Ex(String a_szRel)
	{
		String result = "";
		String split = System.getProperty("file.separator");
		// Each call replaces the array and resets the count, so the results describe only the
		// latest relative path.
		mpSdcardPaths=new String[max_device];
		
		mnFindDevice=0;
		Process process = null;
		try 
		{
			process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
			InputStream is = process.getInputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = is.read(buffer)) != -1) {
				result = result + new String(buffer, 0, count);
			}
			is.close();
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Look for the relative path under every mount point of a vfat volume
		String[] lines = result.split("\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (-1 != line.indexOf("vfat")) {
				// Every whitespace-separated token is tried as a root, not just the mount-point
				// column; matches beyond 16 are dropped.
				String[] prop = line.split("\\s");
				for(int j=0;j<prop.length;j++){
					String szPath=prop[j]+split+a_szRel+split;
					File file = new File(szPath);
					if(file.exists()){
						if(mnFindDevice<max_device){
							mpSdcardPaths[mnFindDevice]=prop[j];
							mnFindDevice++;
						}
					}
				}
			}
		}
		return mnFindDevice!=0;
	}
	
}
