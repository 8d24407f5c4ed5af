package com.obsavel.videoeditor.tool;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;

/**
 * Records the voice-over from the microphone into a file of the app's music folder.
 */
public class RecordPathUtil {

    /** Results of {@link #startRecord}. */
    public static final int RESULT_NO_STORAGE = 0;
    public static final int RESULT_BUSY = 1;
    public static final int RESULT_NOT_ALLOWED = 2;
    public static final int RESULT_RECORDER_FAILED = 3;
    public static final int RESULT_STARTED = 4;

    private static MediaRecorder recorder;
    private static String recordPath;

    /**
     * Starts recording. Returns {@link #RESULT_STARTED}, or why it could not: no writable storage, a recording
     * already running, no RECORD_AUDIO permission, or a recorder that failed to start.
     */
    public static synchronized int startRecord(Context context) {
        if (recorder != null) {
            return RESULT_BUSY;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return RESULT_NOT_ALLOWED;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || dir == null
                || (!dir.isDirectory() && !dir.mkdirs())) {
            return RESULT_NO_STORAGE;
        }
        String path = new File(dir, "record_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            mediaRecorder.release();
            new File(path).delete();
            return RESULT_RECORDER_FAILED;
        }
        recorder = mediaRecorder;
        recordPath = path;
        return RESULT_STARTED;
    }

    /** Stops a running recording and returns the path of its file (the last one when none runs, null when it held no audio). */
    public static synchronized String stopRecord(Context context) {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped right after start: the file holds no audio
                if (recordPath != null) {
                    new File(recordPath).delete();
                }
                recordPath = null;
            }
            recorder.release();
            recorder = null;
        }
        return recordPath;
    }

    /** Path of the finished recording; a recording still running is stopped first. */
    public static String getRecordPath(Context context) {
        return stopRecord(context);
    }
}
