package com.obsavel.videoeditor;

/**
 * The export waiting for the share screen; the share screen clears it once it has passed the file on.
 */
public class ExportState {

    public static Object pendingExport;
}
