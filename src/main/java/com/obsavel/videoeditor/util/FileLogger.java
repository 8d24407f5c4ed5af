package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.config.PathConfig;

/**
 * Appends log lines to text files in the app's folder.
 */
public class FileLogger {

    private static final FileLogger INSTANCE = new FileLogger();

    public static FileLogger getInstance() {
        return INSTANCE;
    }

    /** Appends the text as one line to the file of that name. */
    public synchronized void write(String fileName, String text) {
        FileWriteUtil.writeText(PathConfig.getDirPath() + fileName, text + "\n", true);
    }
}
