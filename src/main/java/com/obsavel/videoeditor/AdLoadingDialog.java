package com.obsavel.videoeditor;

import android.content.Context;

import hl.productor.player.PreviewPlayer;

/**
 * State of the running export, shared by the editor, the export screen and the background export
 * service (the class is no dialog): the output file, the GIF flags and size, the abort flag and the
 * export mode (0 quick single-video export, 2 speed or reverse export, 4 full export).
 */
public class AdLoadingDialog {

    /** The file the running export writes; ClipManager sets it when it sets the export up. */
    public static String outputFilePath;
    public static boolean isGifExport;
    public static boolean isSingleVideoToGif;
    public static int gifExportWidth;
    public static int gifExportHeight;
    public static boolean isTranscodingAborted;
    /** The player running the export; ClipManager sets it when it sets the export up. */
    public static PreviewPlayer instance;

    private static int mode;

    public static void setExportType(int exportMode) {
        mode = exportMode;
    }

    public static int getMode() {
        return mode;
    }

    /** Clears what an earlier export left, before a new project is edited. */
    public static void preload() {
        isGifExport = false;
        isSingleVideoToGif = false;
        isTranscodingAborted = false;
    }

    /**
     * Turns a single video into a GIF of gifExportWidth x gifExportHeight at outputPath through the
     * export player, which reports progress and the end to the export screen's handler.
     */
    public static void convertVideoToGif(Context context, String inputPath, String outputPath,
            int quality, String name) {
        outputFilePath = outputPath;
        if (instance == null) {
            return;
        }
        instance.setName(name);
        instance.setOutputPath(outputPath);
        instance.beginOutput(quality, gifExportWidth, gifExportHeight);
    }
}
