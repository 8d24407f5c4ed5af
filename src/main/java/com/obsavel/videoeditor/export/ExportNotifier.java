package com.obsavel.videoeditor.export;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;

import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * Hands the result of an export back to the app that asked for it (the request bundle EditorActivity keeps in
 * VideoEditorApplication.thirdPartEditBundle): a broadcast with the requested action to the requesting package,
 * carrying the output path, a status (1 done, 0 cancelled), a message and the extras the requester gave. Also tells
 * the media store about a new output file.
 */
public class ExportNotifier {

    private static final String PARAM = "com.obsavel.videoeditor.param.";

    /** Sends the result to the requesting app; nothing happens when no app asked. */
    public static void sendResult(Context context, String outputPath, int status, String message) {
        Bundle request = VideoEditorApplication.getInstance().thirdPartEditBundle;
        if (request == null) {
            return;
        }
        String action = request.getString(PARAM + "back_result_action");
        if (action == null) {
            return;
        }
        Intent intent = new Intent(action);
        String packageName = request.getString(PARAM + "package_name");
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        intent.putExtra(PARAM + "output_file_path", outputPath);
        intent.putExtra(PARAM + "result_status", status);
        intent.putExtra(PARAM + "result_msg", message);
        Bundle extras = request.getBundle(PARAM + "reback_extra_bundle");
        if (extras != null) {
            intent.putExtra(PARAM + "reback_extra_bundle", extras);
        }
        context.sendBroadcast(intent);
    }

    /** Forgets the request once its result was sent. */
    public static void clear(Context context) {
        VideoEditorApplication.getInstance().thirdPartEditBundle = null;
    }

    /** Lets the media store (gallery) know the file was written. */
    public static void notifyFileChanged(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
