package com.obsavel.videoeditor;

/**
 * Analytics event names of the project background colours, by MediaDatabase.background_color - 1 (1 white, 2 black,
 * 3 blur).
 */
public class BackgroundColorConfig {

    public static final String[] colorEventNames = {"OUTPUT_VIDEO_BACKGROUND_COLOR_WHITE",
            "OUTPUT_VIDEO_BACKGROUND_COLOR_BLACK", "OUTPUT_VIDEO_BACKGROUND_COLOR_GAUSE"};
}
