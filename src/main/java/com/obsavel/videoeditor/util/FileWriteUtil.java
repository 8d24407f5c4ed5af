package com.obsavel.videoeditor.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Small file writes, and reading a text value from the app's manifest meta-data.
 */
public class FileWriteUtil {

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /** The manifest meta-data value under key, or defaultValue when absent. */
    public static String readString(Context context, String key, String defaultValue) {
        return FileUtil.getMetaData(context, key, defaultValue);
    }

    /** Writes text (UTF-8) to the file, appending or replacing; the folder is created when missing. */
    public static void writeText(String path, String text, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            writer.write(text == null ? "" : text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
