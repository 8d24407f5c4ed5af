/*
 * Appends lines stamped with the current epoch milliseconds to named files in the app's files
 * folder, through one shared instance that opens and closes the file on every call.
 */
package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends log lines to a file of the app's files folder.
 */
public class FileLogger {

    private static final FileLogger instance = new FileLogger();

    public static FileLogger getInstance() {
        return instance;
    }

    /**
     * Synchronized on the shared instance, so whole lines from different threads never interleave
     * in the file.
     */
    public synchronized void write(String fileName, String text) {
        try (FileWriter writer = new FileWriter(new File(VideoEditorApplication.getInstance().getFilesDir(), fileName), true)) {
            writer.write(System.currentTimeMillis() + " " + text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
