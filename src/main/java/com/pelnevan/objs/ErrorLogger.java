/*
 * Appends timestamped error lines to a text file in the app's external files directory through a
 * single shared instance. Before each write, a file of 5 MB or more is renamed with a timestamp
 * suffix and an empty file is created in its place, so older entries are kept in separate files.
 */
package com.pelnevan.objs;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ErrorLogger {

    /**
     * Created on the first getInstance call. The Context given then is kept for the life of the
     * process.
     */
    private static ErrorLogger instance;
    private Context context;
    private File logFile;
    private static final long MAX_LOG_FILE_SIZE = 5 * 1024 * 1024; // 5 MB

    private ErrorLogger(Context context) {
        this.context = context;
        this.logFile = new File(context.getExternalFilesDir(null), "error_log.txt");
    }

    /**
     * Later calls get the existing instance and ignore their context argument.
     */
    public static ErrorLogger getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorLogger(context);
        }
        return instance;
    }

    public void logError(String errorMessage) {
        // The path is rebuilt on every call from the stored context rather than taken from the
        // logFile field.
        File logFile = new File(context.getExternalFilesDir(null), "error_log.txt");
        try {
            // Checked before writing, so one write can push the file past the limit. Rotation
            // happens on the next call.
            if (logFile.length() >= MAX_LOG_FILE_SIZE) {
                rotateLogFile(context, logFile);
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String timestamp = sdf.format(new Date());
            String logMessage = timestamp + ": " + errorMessage;

            // Opened in append mode and closed after each message, so every line is on disk when
            // logError returns.
            BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true));
            try {
                writer.write(logMessage);
                writer.newLine();
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The old file is renamed to error_log_ plus a yyyyMMdd_HHmmss timestamp, then a new empty
     * file is created under the original name.
     */
    private void rotateLogFile(Context context, File oldLogFile) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timestamp = sdf.format(new Date());
        String newLogFileName = "error_log_" + timestamp + ".txt";
        File newLogFile = new File(context.getExternalFilesDir(null), newLogFileName);
        oldLogFile.renameTo(newLogFile);
        try {
            oldLogFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
