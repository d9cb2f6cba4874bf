package com.pelnevan.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import com.pelnevan.FileIOLib.FileUtility;

import tw.com.velrenia.io.AnyFileUtils;

public class FileUtils {

    /**
     * Lines of dir/name without their line ends. A missing or empty file gives an empty list.
     */
    public static ArrayList<String> readFileAsStringArray(String dir, String name) {
        String text = FileUtility.ReadDataFromFile(new File(dir, name).getPath());
        return text.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(text.split("\r\n")));
    }

    public static void deleteFile(File file) {
        AnyFileUtils.delete(file);
    }
}
