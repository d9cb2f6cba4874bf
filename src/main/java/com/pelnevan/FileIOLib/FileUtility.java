/*
 * Reads a version trailer from the end of a file and offers static helpers to copy a file, write a
 * string as UTF-8 and read a text file back. The constructor stores the path and calls readInfo at
 * once. Calling readInfo again resets every field and re-reads the file. The trailer is
 * little-endian: the last four bytes hold the bitwise inverse of the trailer size, and the trailer
 * opens with that size followed by model, major and minor.
 */
package com.pelnevan.FileIOLib;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

/** <strong>檔案讀取</strong>
 */
public class FileUtility
{
	  public boolean is_valid = false;
	  public boolean has_info = false;
	  /**
	   * -999999 marks a value that was not read from a trailer; readInfo restores it before each
	   * read.
	   */
	  public int model = -999999;
	  public int major = -999999;
	  public int minor = -999999;
	  public String fileName;
	  public FileUtility(String szPath)
	  {
	    this.fileName=szPath;
	    this.readInfo();
	  }
	  
	  public void readInfo()
	  {
		this.is_valid = false;
	    this.is_valid = false;
	    this.has_info = false;
	    this.model = -999999;
	    this.major = -999999;
	    this.minor = -999999;
	    File localFile = new File(this.fileName);
	    int length;
	    if (localFile.exists())
	    {
	      boolean bFileFound=true;
	      this.is_valid = bFileFound;
	      this.has_info = bFileFound;
	      length = (int)localFile.length();
	      try
	      {
	        // The last 4 bytes hold the inverted size of the info trailer
	        DataInputStream localDataInputStream = new DataInputStream(new FileInputStream(localFile));
	        int width;
	        try
	        {
	        localDataInputStream.skipBytes(length - 4);
	        // DataInputStream reads big-endian, so reverseBytes turns the stored little-endian
	        // value around and ~ undoes the inversion: a 20-byte trailer is stored as ~20, which
	        // is -21.
	        width = ~Integer.reverseBytes(localDataInputStream.readInt());
	        }
	        finally
	        {
	        localDataInputStream.close();
	        }
	        if (width > 0)
	        {
	          // The trailer must fit in front of the final four bytes.
	          if (length - 4 > width)
	          {
	          if (length <= width + 4)
	          {
	        	  has_info = false;
	          }
	          if (has_info)
	          {
	            localDataInputStream = new DataInputStream(new FileInputStream(localFile));
	            try
	            {
	            // Example: a 100-byte file with width 20 starts its trailer at byte 80, with the
	            // size at 80, model at 84, major at 88, minor at 92 and the inverted size at 96.
	            localDataInputStream.skipBytes(length - width);
	            // The leading copy of the size must match the trailing one, or the file counts as
	            // having no trailer.
	            if (Integer.reverseBytes(localDataInputStream.readInt()) != width)
	            {
	            	has_info = false;
	            }else {
		            if (has_info)
		            {
		              this.model = Integer.reverseBytes(localDataInputStream.readInt());
		              this.major = Integer.reverseBytes(localDataInputStream.readInt());
		              this.minor = Integer.reverseBytes(localDataInputStream.readInt());
		            }
	            } 
	            }
	            finally
	            {
	            localDataInputStream.close();
	            }
      	      }
	          } else {
	            has_info = false;
	          }
          } else {
            has_info = false;
          }
	      } catch (Exception localException)
	      {
	      }
	    } 
	  }

	  public void print()
	  {
	  }

	  /**
	   * @param a_offset : 輸出檔案
	   * @param a_size : 原始檔案
	   */
	public static void copy(String a_offset, String a_size) {
		// a_size names the source and a_offset the destination. Copying runs in 1024-byte chunks
		// until read returns -1; any exception ends it silently, and the finally block closes
		// whichever streams were opened.
		File fileOffset = new File(a_size);
		File fileSize = new File(a_offset);
		FileInputStream fSStream = null;
		FileOutputStream fOStream = null;
		try {
			fSStream = new FileInputStream(fileOffset);
			fOStream = new FileOutputStream(fileSize);
			byte[] buffer = new byte[1024];
			int byteread = 0;
			while ((byteread = fSStream.read(buffer)) != -1) {
				fOStream.write(buffer, 0, byteread);
			}
			fOStream.close();
			fSStream.close();
		} catch (Exception e) {
		} finally {
			try { if (fOStream != null) fOStream.close(); } catch (Exception ex) {}
			try { if (fSStream != null) fSStream.close(); } catch (Exception ex) {}
		}
	}
	public static boolean WriteDataToFile(String a_szData,String a_szPath)
	{   
		boolean b=true;
		File aFile;
		aFile = new File(a_szPath);
		// An existing file is deleted first, so the result holds only a_szData; returns false if
		// creating or writing throws.
		if(true==aFile.exists())
		{
			aFile.delete();
		}
		try
		{
			aFile.createNewFile();
		    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(a_szPath), "UTF-8");	     		    
		    osw.write(a_szData);		
		    osw.flush(); 
		    osw.close();
		}catch(Exception e)
		{
			b=false;
		}
		return b;
	}
	public static String ReadDataFromFile(String a_szPath)
	{
		File file=new File(a_szPath);
		if(!file.exists()){
			return "";
		}
		String result="";
		try
		{
	      if(a_szPath.length()>0)
	      {
	    	    FileReader fr=new FileReader(a_szPath);
	            BufferedReader br=new BufferedReader(fr);
	            try
	            {
	            String line="";
	            StringBuffer strBuffer = new StringBuffer("");
	            int n=1;
	            // Lines are rejoined with \r\n whatever their original ending, and the last line
	            // break is dropped, so "a\nb\n" reads back as "a\r\nb".
	            while((line = br.readLine()) != null)  
	            {  
	            	if(n>1){	                    
	                	strBuffer.append("\r\n"+line);
	                }else{	                    
	                	strBuffer.append(line);
	                }   
	            	n++;
	            }   
	            result=strBuffer.toString();
	            }
	            finally
	            {
	            	br.close();
	            }
	      }
		} catch (Exception e)
		{
			
		}
		// Returns "" for a missing file, an empty path or any read failure.
		return result;
	}
}
