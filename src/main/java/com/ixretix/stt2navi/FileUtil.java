package com.ixretix.stt2navi;

import java.io.File;

import com.pelnevan.FileIOLib.FileUtility;

public class FileUtil {

    /**
     * Content of dir/name (FileUtility.ReadDataFromFile); a missing file gives "".
     */
    public static String readFileAsString(String dir, String name) {
        return FileUtility.ReadDataFromFile(new File(dir, name).getPath());
    }

    /**
     * Replaces dir/name with s (FileUtility.WriteDataToFile).
     */
    public static void writeStringAsFile(String s, String dir, String name) {
        FileUtility.WriteDataToFile(s, new File(dir, name).getPath());
    }
}
