/*
 * Scrambles bytes, strings and files by XOR with a repeating key. XOR with the same key undoes
 * itself, so the decrypt methods just call encrypt or encrypt2 again. getEncryptXY and decryptXY
 * carry a Double through its toString text and back. decryptXYZ and decryptXYZ2 return the
 * restored text, and encryptFile adds a position mask. Failures in the string methods are logged
 * under TAG and give an empty string or 0.
 */
package com.pelnevan.M7;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StringXORer 
{
	static final String TAG = "StringXORer";

    private static final byte[] encryptKey ={48,48,48,48,48,48,48,48};
	private static final byte[] encryptKey2 ={48,48,48,48,48,48,48,48};
 
    
    /**
     * Byte i uses key byte i % 8, so bytes 0 and 8 share a key byte; null or empty input is
     * returned as is, not copied.
     */
    public static byte[] encrypt(byte[] original) {  
        byte[] result = original;
        if (original == null ||original.length == 0 ||encryptKey == null ||encryptKey.length ==0) {  
            return result;  
        }  
  
        result = new byte[original.length];  
        for (int i=0; i<original.length; i++) {  
            result[i] =(byte) (original[i] ^ encryptKey[i%encryptKey.length]);  
        }  

        return result;  
    } 
	/**
	 * Same as encrypt but with encryptKey2, so text must be restored with the method that
	 * scrambled it.
	 */
	public static byte[] encrypt2(byte[] original) {
		byte[] result = original;
		if (original == null ||original.length == 0 ||encryptKey2 == null ||encryptKey2.length ==0) {
			return result;
		}

		result = new byte[original.length];
		for (int i=0; i<original.length; i++) {
			result[i] =(byte) (original[i] ^ encryptKey2[i%encryptKey2.length]);
		}

		return result;
	}
    /**
     * The byte at index n becomes b ^ keyBytes[n % keyBytes.length] ^ (n & 0xFF). For example, n =
     * 300 uses key byte 300 % length and mask 44. Running it again on the output with the same key
     * restores the input. keyBytes must be non-empty, or the modulo throws ArithmeticException.
     */
    public static void encryptFile(File originFile, File encryptedFile, byte[] keyBytes) throws Exception {

        final int BUFFER_SIZE = 10240;
       
        FileInputStream inputStream = null;
        OutputStream outputStream = null;
       
        try {
            inputStream = new FileInputStream(originFile);

            outputStream = new BufferedOutputStream(new FileOutputStream(encryptedFile), BUFFER_SIZE);

            int byteRead = -1;
            long index = 0;
           
            while ((byteRead = inputStream.read()) != -1) {
                outputStream.write(byteRead ^ keyBytes[(int) (index % keyBytes.length)] ^ (int) (index & 0xFF));
                ++index;
            }
           
            outputStream.flush();
           
        } finally {
            close(inputStream);
            close(outputStream);
        }
    }
   
    /**
     * Close errors are swallowed, so a failure on the first stream still lets the second one
     * close.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
               
            }
        }
    }
    
    /**
     * Writes each byte as unsigned base-2 digits without leading zeros, joined by commas; for
     * example, {5, -1} gives "101,11111111". It needs a non-empty array, because substring(0, -1)
     * throws.
     */
    public static String conver2HexStr(byte[] b) {  
        StringBuffer result = new StringBuffer();  
        for (int i=0; i<b.length; i++) {  
            result.append(Long.toString(b[i]&0xff, 2) +",");  
        }  
        return result.toString().substring(0, result.length()-1);  
    }  

    public static String bytes2String(byte[] original) throws Exception {  
        return new String(original, "UTF-8");  
    }

    public static String getEncryptXY(Double ns){
    	byte[] temp = encrypt(ns.toString().getBytes());
    	String tempstr = "";
    	try 
    	{
    		tempstr = bytes2String(temp);
    	}
		catch (Exception e) 
		{
			Log.e(TAG, "getEncryptXY: "+ e.toString());
		}
    	
    	return tempstr;
    }
    
    /**
     * ex must be non-null, since it is used before the try; text that can't be parsed is logged
     * and yields 0.
     */
    public static Double decryptXY(String ex){
    	byte[] temp = encrypt(ex.toString().getBytes());
    	double tempns = 0;
    	try 
    	{
    		tempns = Double.parseDouble(bytes2String(temp));
    	}
		catch (Exception e) 
		{
			Log.e(TAG, "decryptXY: "+ e.toString());
		}
    	 
    	return tempns;
    }

    public static String decryptXYZ(String ex){
    	byte[] temp = encrypt(ex.toString().getBytes());
    	String tempns = "";

    	try
    	{
    		tempns = bytes2String(temp);
    	}
    	catch (Exception e)
    	{
    		Log.e(TAG, "decryptXYZ: "+ e.toString());
    	}
    	return tempns;
    }

	public static String decryptXYZ2(String ex){
		byte[] temp = encrypt2(ex.toString().getBytes());
		String tempns = "";

		try
		{
			tempns = bytes2String(temp);
		}
		catch (Exception e)
		{
			Log.e(TAG, "decryptXYZ: "+ e.toString());
		}
		return tempns;
	}
}
