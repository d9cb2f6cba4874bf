/*
 * Filesystem helpers for recursive delete and copy, free and total space through StatFs, and
 * finding writable storage by reading the output of the "mount" command. GetMountablePaths feeds
 * GetVfatPaths, which keeps only vfat mount points whose app data folder passes SpaceCanWrite.
 * SpaceCanWrite creates the folder if needed, then writes and removes a test file. getSaveFolder
 * looks a file up first through GetFolder.getFullPath and then under a caller-given base folder.
 * copyDir reuses one static buffer across all its calls.
 */
package com.pelnevan.objs;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AnyFileUtils {
    public static final String Tmp_FOLDER = "tmp";
    /**
     * Allocated lazily on the first copyDir call and kept for all later copies, so file contents
     * move in 1024-byte chunks.
     */
    private static byte[] _internalBuffer; //global buffer
    private static final int _INTERNAL_BUFFER_SIZE = 1024;
    /**
     * Depth-first: children are removed before their directory, because File.delete fails on a
     * directory that is not empty. The result reflects only the top-level delete.
     */
    public static boolean delete(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                delete(child);

        return fileOrDirectory.delete();
    }
    private static void allocInteralBuffer() {
        _internalBuffer = new byte[_INTERNAL_BUFFER_SIZE];
    }
    /**
     * Recurses over the source tree, creating each missing destination directory before copying
     * into it. A plain file is streamed byte for byte into dst, replacing any existing file.
     */
    public static void copyDir(File src, File dst) throws IOException {
        if (_internalBuffer==null) allocInteralBuffer();
        if (src.isDirectory()) {
            if (!dst.exists()) {
                dst.mkdir();
            }
            String files[] = src.list();
            for (String file : files) {
                File srcFile = new File(src, file);
                File destFile = new File(dst, file);
                copyDir(srcFile, destFile);
            }
        } else {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dst);
                try {
                    int length;
                    // read returns -1 at end of stream, which ends the loop. A 2500-byte file is
                    // written as 1024, 1024 and 452 bytes.
                    while ((length = in.read(_internalBuffer)) > 0)
                        out.write(_internalBuffer, 0, length);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }
    //Step-1 : sdcard/Android/data/package/file
    //Step-2 : sdcard-vfat/Android/data/package/file
    //Step-3 : usb/Android/data/package/file
    public static String getSaveFolder(String iFileName,String sFolder, String cFolder, Context context){
        // getFullPath returns the folder that holds iFileName, or null. The file is checked again
        // inside that folder before its full path is returned.
        String File_FullPath = GetFolder.getFullPath(sFolder , iFileName, context);
        if (File_FullPath!=null){
            // getFullPath runs a second time here, repeating the whole storage search, rather than
            // reusing File_FullPath.
            File m_File = new File(GetFolder.getFullPath(sFolder , iFileName, context)+FileIO_Common_Variable.fileSeparator+iFileName);
            if (m_File.exists()){
                return m_File.getPath();
            }
        }
        // Fallback: cFolder/sFolder/iFileName. Null is returned when neither location has the
        // file.
        File m_File = new File(cFolder+FileIO_Common_Variable.fileSeparator+sFolder+FileIO_Common_Variable.fileSeparator+iFileName);
        if (m_File.exists()){
            return m_File.getPath();
        }
        return null;
    }

    public static long getAvaiableSizeInBytes(String path) {
        // A missing path reports 0 bytes instead of letting StatFs fail on it.
        if (!(new File(path).exists())) return 0;
        StatFs stat = new StatFs(path);
        long blockSize;
        long availableBlocks;

        // New methods are only available for Android 4.3 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        }
        // Older calling form for earlier versions
        else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        // Free bytes = available blocks × block size, for example 250000 blocks × 4096 bytes =
        // 1,024,000,000 bytes.
        return availableBlocks * blockSize;
    }

    public static long getTotalSizeInBytes(String path) {
        if (!(new File(path).exists())) return 0;
        StatFs stat = new StatFs(path);
        long blockSize;
        long totalBlocks;

        // New methods are only available for Android 4.3 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        }
        // Older calling form for earlier versions
        else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }
        // Total capacity = block count × block size, computed the same way as the free-space
        // figure.
        return totalBlocks * blockSize;
    }

    /**
     * Runs "mount" with stderr merged into stdout and returns its output split into lines, one per
     * mount entry. Any failure is printed and gives null.
     */
    public static String[] GetMountablePaths(){
        try {
            ProcessBuilder cmd;
            String result="";

            String[] args = {"mount"};
            cmd = new ProcessBuilder(args);
            cmd.redirectErrorStream(true);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[1024];
            int count;
            // Chunks are appended until end of stream. waitFor is called only after the output has
            // been fully read.
            while((count = in.read(re)) != -1){
                result = result + new String(re, 0, count);
            }
            in.close();
            process.waitFor();
            String[] Results_lines=result.split("\n");
            return Results_lines;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    public static ArrayList<String> GetVfatPaths(String[] _Paths,String packName){
        ArrayList<String> vfatResult=new ArrayList<String>();
        // A null or empty input gives an empty list, never null.
        if ((_Paths==null) || (_Paths.length==0))return vfatResult;
        for (int i=0;i<_Paths.length;i++){
            // Only lines that contain "vfat" anywhere are considered.
            if (-1 != _Paths[i].indexOf("vfat")){
                // Splitting on single whitespace takes the second token as the mount point, so
                // "dev /mnt/ext vfat rw" gives /mnt/ext followed by Android, data and packName,
                // each joined with fileSeparator and ending with a trailing separator. Runs of
                // spaces produce empty tokens and would shift this index.
                String _Path=_Paths[i].split("\\s")[1]+ FileIO_Common_Variable.fileSeparator+ "Android"+FileIO_Common_Variable.fileSeparator+"data"+FileIO_Common_Variable.fileSeparator+packName+FileIO_Common_Variable.fileSeparator;
                // Each candidate is probed by writing to it, which may also create its folders.
                if (SpaceCanWrite(_Path)){
                    vfatResult.add(_Path);
                }
            }
        }
        return vfatResult;
    }

    /**
     * Creates the directory tree first, so probing a path can leave empty folders behind. The
     * result is true only if the test file could be written and closed.
     */
    public static Boolean SpaceCanWrite(String iPath) {
        Boolean SpaceExist=false;
        File dir = new File(iPath);
        if (!dir.exists()){
            dir.mkdirs();
        }
        try {
            File file = new File(iPath, "writetest");
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            bw.write("Yes, I can write");
            bw.close();
            SpaceExist=true;
        } catch (IOException e) {
            SpaceExist=false;
        }finally {
            // The test file is removed whether or not the write succeeded, so a probe leaves no
            // file behind.
            File file = new File(iPath, "writetest");
            if (file.exists()) {
                file.delete();
            }
        }
        return SpaceExist;
    }
}
