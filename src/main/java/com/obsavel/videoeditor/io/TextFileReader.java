/*
 * Reads the file into memory in 8 KB chunks and decodes the bytes as UTF-8. Instead of throwing,
 * it returns null when the path is null, is not a regular file, or reading fails.
 */
package com.obsavel.videoeditor.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole text file (UTF-8).
 */
public class TextFileReader {

    /** The file's text, or null when it is missing or unreadable. */
    public static String read(String path) {
        // A directory or missing path returns here before any stream is opened.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // in stays null when the FileInputStream constructor throws, so close is only tried on
            // a stream that was opened.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
