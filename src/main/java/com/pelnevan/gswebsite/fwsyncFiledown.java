/*
 * Downloads URLs into files. Static volatile fields let other threads stop a transfer and read its
 * progress. cgi_download copies a response straight into the target file. cgi_download_bigfile
 * writes to a ".dl" temporary file, publishes progress, checks the stop flag after each chunk, and
 * renames the file into place only when the byte count equals the reported Content-Length. reset
 * clears the flag and the counters before a new transfer.
 */
package com.pelnevan.gswebsite;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class fwsyncFiledown {
	private static final String Tag = "---fwsyncFiledown";
	/**
	 * Read inside the big-file loop, so setting it from another thread ends the transfer after the
	 * current chunk.
	 */
	public static volatile boolean mFW_DL_Stop = false;
	
	public static volatile int m_nDownloadCount = 0;
	public static volatile int m_nDownloadSize = 0;

	public static void reset() {
		mFW_DL_Stop = false;
		m_nDownloadCount = 0;
		m_nDownloadSize = 0;
	}
	
	public static void updateProgress(int nCount, int nSize) {
		m_nDownloadCount = nCount;
		m_nDownloadSize = nSize;
	}
	
	/**
	 * Uses a 3 s connect timeout and a 30 s read timeout. A non-200 status creates no file, and
	 * errors are only printed. The value returned is the retVal argument unchanged.
	 */
	public int cgi_download(int retVal, String szCGIURL, String szDestFile)
	{
		InputStream fileInStream = null;
		OutputStream fileOutStream = null;
		try {
			URL url = new URL(szCGIURL);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setReadTimeout(30000);
			con.setConnectTimeout(3000);
			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.setDoOutput(false);
			con.connect();
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

				int len = 0;
				byte[] buf = new byte[1024];

				fileInStream = con.getInputStream();
				fileOutStream = new FileOutputStream(szDestFile);

				while ((len = fileInStream.read(buf)) > 0) {
					fileOutStream.write(buf, 0, len);
				}

			}else
				fileInStream = null;

		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			if (fileOutStream != null) {
				try {
					fileOutStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fileInStream != null) {
				try {
					fileInStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} 
		return retVal;
	}

    public boolean cgi_download_bigfile(String szCGIURL, String szDestFile) {

    	long total = 0;
    	long sum = 0;
    	InputStream input = null;
    	OutputStream output = null;
    	
        // Writing to a ".dl" temporary file means an interrupted transfer never replaces
        // szDestFile. Any leftover temporary file from an earlier attempt is deleted first.
        String szDestFile_tmp = szDestFile + ".dl";
        File f=new File(szDestFile_tmp);
        f.delete();

        try {
            URL url = new URL(szCGIURL);
            URLConnection conexion = url.openConnection();
            conexion.connect();
            // getting file length
            int lenghtOfFile = conexion.getContentLength();
            total = lenghtOfFile;
            Log.d(Tag, "Lenght of file: " + lenghtOfFile);

            // input stream to read file - with 8k buffer
            input = new BufferedInputStream(url.openStream());

            // Output stream to write file
            output = new FileOutputStream(szDestFile_tmp);

            byte    data[] = new byte[1024*64];

            // report progress at most every 1% of the file, but not more often than every 640 KB
            int updatesize = (int)(total / 100);
            if (updatesize < 65536*10)
            	updatesize = 65536*10;
            
            int diffsize = 0;
            
            int count = 0;

            while (true)
            {
                count = input.read(data);
                if (count == -1) {
                	  break;
                }

                sum += count;
                output.write(data, 0, count);

                diffsize += count;
                if (diffsize > updatesize) {
                	diffsize = 0;

                	// sum and total are cast to int to fit the shared counters.
                	updateProgress((int)sum, (int)total);
                }
                
                if (mFW_DL_Stop) {
                	break;
                }
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            Log.d(Tag, "download done : " + szDestFile_tmp);
            
        } catch (Exception e) {
            Log.d(Tag, "failed to download: " + szCGIURL);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
        
        boolean bSuccess = true;
        // A stop request or a short read leaves sum below total, so the method returns false and
        // the temporary file is kept. Only a full match triggers the rename.
        if (total == 0 || sum != total) { 
        	bSuccess = false;
        }else {
            File f1=new File(szDestFile_tmp);
            File f2=new File(szDestFile);

            if(f1.exists()){
            	f1.renameTo(f2);
            	Log.d(Tag, "rename " + szDestFile_tmp + " to " + szDestFile);
            }
        }
        return bSuccess;
    }

}
