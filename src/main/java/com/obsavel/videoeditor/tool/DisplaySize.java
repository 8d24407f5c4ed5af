package com.obsavel.videoeditor.tool;

/**
 * Shared sizes of the preview and of the mosaic box drawn over it, in pixels: the editor and the mosaic screen
 * read and write them directly.
 */
public class DisplaySize {

    /** Size of the preview surface as last laid out by the editor. */
    public static int displayWidth;
    public static int displayHeight;

    /** Size of the GL preview of the mosaic screen. */
    public static int glWidth;
    public static int glHeight;

    /** Size a new mosaic box starts with. */
    public static float defaultWidth = 200.0f;
    public static float defaultHeight = 200.0f;

    /** Size and top-left corner of the current mosaic box. */
    public static float currentWidth;
    public static float currentHeight;
    public static float topLeftX;
    public static float topLeftY;
}
