package com.pelnevan.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class FileUtils {

    /**
     * Lines of dir/name without their line ends. A missing or unreadable file gives an empty list.
     */
    public static ArrayList<String> readFileAsStringArray(String dir, String name) {
        ArrayList<String> lines = new ArrayList<String>();
        File file = new File(dir, name);
        if (!file.exists()) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
