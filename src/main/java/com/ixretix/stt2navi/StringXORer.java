/*
 * Scrambles bytes by XOR with a repeating key, so the same call both encrypts and decrypts.
 * encrypt works on byte arrays with the class's static key. getEncryptXY and decryptXY wrap it to
 * turn a Double into an XOR-ed UTF-8 string and back. encryptFile streams a file through a
 * caller-supplied key mixed with each byte's position, and the other helpers close streams while
 * ignoring errors and render bytes as text.
 */
package com.ixretix.stt2navi;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringXORer {
    static final String TAG = "StringXORer";
    /**
     * 加密密鑰
     */
    private static final byte[] encryptKey;

    // 密鑰佔位值，使用前請替換為實際密鑰
    static {
        encryptKey = new byte[8];
    }

    /**
     * 加密/解密
     * @param content 加密/解密字節數組
     */
    public static byte[] encrypt(byte[] content) {
        if (content == null || content.length == 0 || encryptKey == null
                || encryptKey.length == 0) {
            return content;
        }

        // Byte i uses key byte i mod key length, so with an 8-byte key content byte 9 is mixed
        // with key byte 1. Running the result through again gives back the input.
        byte[] result = new byte[content.length];
        for (int i = 0; i < content.length; i++) {
            result[i] = (byte) (content[i] ^ encryptKey[i%encryptKey.length]);
        }

        return result;
    }

    /**
     *
     * @param src 源文件
     * @param dest 目標文件
     * @param key 密鑰
     * @throws Exception
     */
    public static void encryptFile(File src, File dest,
                                   byte[] key) throws Exception {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);

            out = new BufferedOutputStream(new FileOutputStream(dest),
                    10 * 1024);
            long filePos = 0;
            int read;
            while ((read = in.read()) != -1) {
                // Each output byte XORs the input with the key byte at position mod key length and
                // with the low 8 bits of the position; for example, position 258 uses 258 & 0xff =
                // 2. Calling this again with the same key restores the file.
                read = ((int) read) ^ key[(int) (filePos % key.length)]
                        ^ (int) (0xff & filePos);
                out.write(read);
                ++filePos;
            }
            out.flush();
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                //ignore
            }
        }
    }

    /**
     * byte[]轉為二進制字串
     * @param content
     * @return 每個字節的二進制表示，以逗號分隔
     */
    public static String conver2HexStr(byte[] content) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < content.length; i++) {
            // Masking with 0xff prints bytes as unsigned, so -1 becomes 11111111 rather than a
            // negative number.
            sb.append( Long.toString(content[i]&0xff, 2)+ ",");
        }

        // Drops the trailing comma. An empty array gives end index -1, and substring throws.
        return sb.toString().substring(0, sb.length() - 1);
    }

    /**
     * byte[]轉為string
     */
    public static String bytes2String(byte[] data) throws Exception {
        String str = new String(data, "UTF-8");
        return str;
    }

    public static String getEncryptXY(Double d) {
        String s = "";
        byte[] dbyte = d.toString().getBytes();
        byte[] allbyte = StringXORer.encrypt(dbyte);
        try{s = StringXORer.bytes2String(allbyte);}
        catch (Exception e){Log.e(TAG, "getEncryptXY: " + e.toString());}
        return s;
    }

    public static Double decryptXY(String dStr){
        // This value is returned unchanged when decoding or parsing throws, after the error is
        // logged.
        Double r = 0.0;
        byte[] dbyte = dStr.toString().getBytes();
        byte[] allbyte = StringXORer.encrypt(dbyte);
        try{String text = StringXORer.bytes2String(allbyte);
            r = Double.parseDouble(text);}
        catch (Exception e){Log.e(TAG, "decryptXY: " + e.toString());}
        return r;
    }
}
