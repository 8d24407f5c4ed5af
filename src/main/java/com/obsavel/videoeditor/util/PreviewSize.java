package com.obsavel.videoeditor.util;

/**
 * A camera size (width and height in pixels) that can be changed in place.
 */
public class PreviewSize {
    private int width;
    private int height;

    public PreviewSize(int width, int height) {
        set(width, height);
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
