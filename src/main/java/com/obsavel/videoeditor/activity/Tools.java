package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.videoeditor.videomaker.photos.music.pictures.R;

import hl.productor.fxlib.Transcoder;
import hl.productor.fxlib.VideoEncoder;

import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.MediaClipTrim;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers of the app (storage space, debug mode, media probing, key-frame snapping, the
 * changelog) and the transcoding jobs of the single-video tools: a job hands its request (source,
 * ranges, size, speed, reverse, audio only) to the engine's Transcoder, which writes the output file
 * the caller names; it reports progress through the caller's handler on the way and stops without
 * writing when an abort is requested. An instance exports one edit request of
 * the trim tools (SerializeEditData) with a progress dialog and calls back when the file is written.
 */
public class Tools {

    private static final String TAG = "Tools";

    private static final int JOB_STEPS = 10;
    private static final long JOB_STEP_MS = 100;

    /** Containers the platform decoders do not read. */
    private static final List<String> UNSUPPORTED_VIDEO_EXTENSIONS =
            Arrays.asList("rm", "rmvb", "wmv", "asf", "flv", "f4v", "vob", "avi");
    private static final List<String> AUDIO_EXTENSIONS =
            Arrays.asList("mp3", "aac", "m4a", "wav", "amr", "ogg", "flac");
    private static final List<String> IMAGE_EXTENSIONS =
            Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    /** False while a transcoding job runs; a new job is refused until it is true again. */
    public static volatile boolean transcoderIdle = true;

    /** Set by the constructor: the request names a source and an output and no other job runs. */
    public boolean isReady;
    public ProgressDialog progressDialog;

    private final MediaDatabase mediaDatabase;
    private final SerializeEditData editData;
    private ExportCallback exportCallback;
    /** Set by startAudioExport: only the audio of the range is written. */
    private boolean audioOnly;

    public interface ExportCallback {
        void onExportFinished(String outputPath, MediaDatabase mediaDatabase);
    }

    /** Where a seek time is moved to: mode_closer takes the nearest key frame. */
    public enum SeekMode {
        mode_closer(MediaExtractor.SEEK_TO_CLOSEST_SYNC);

        private final int extractorMode;

        SeekMode(int extractorMode) {
            this.extractorMode = extractorMode;
        }
    }

    /** mediaDatabase (may be null) is handed back to the callback with the written file. */
    public Tools(Activity activity, int exportMode, MediaDatabase mediaDatabase,
            SerializeEditData editData, String editorType) {
        this.mediaDatabase = mediaDatabase;
        this.editData = editData;
        isReady = transcoderIdle && editData != null && editData.outputPath != null
                && editData.inputPathList != null && !editData.inputPathList.isEmpty();
    }

    public void setExportCallback(ExportCallback exportCallback) {
        this.exportCallback = exportCallback;
    }

    /** Runs the export with a progress dialog on the activity; the callback follows the written file. */
    public void startExport(Activity activity) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.export_output_title));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
        Handler progressHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.setMax(msg.arg2);
                progressDialog.setProgress(msg.arg1);
                if ((Boolean) msg.obj) {
                    progressDialog.dismiss();
                    if (exportCallback != null) {
                        exportCallback.onExportFinished(editData.outputPath, mediaDatabase);
                    }
                } else if (transcoderIdle) {
                    progressDialog.dismiss();
                }
            }
        };
        int[] ranges = editData.ranges;
        if (ranges == null) {
            ranges = range(editData.inputPathList, editData.startTime, editData.endTime);
            if (editData.editType == 3) {
                // The range is cut out: what is written is the part before it and the part after it.
                ranges = new int[]{0, ranges[0], ranges[1], getAudioRealDuration(editData.inputPathList.get(0))};
            }
        }
        if (!startJob(progressHandler, 0, editData.inputPathList, editData.outputPath, ranges,
                editData.width, editData.height, 0, false, audioOnly, 0)) {
            progressDialog.dismiss();
        }
    }

    public void stopExport() {
        if (!transcoderIdle) {
            nativeAbortTranscoding();
        }
    }

    /**
     * The edit request of a trim tool: sources, output file, range (ms, 0 and 0 for all), output
     * size (0 and 0 keep the source's) and the edit type (3 cuts the range out, 5 joins the ranges
     * chosen on the multi-trim screens, VideoEditorApplication.trimClipList).
     */
    public static SerializeEditData buildEditData(Context context, int editType,
            ArrayList<String> inputPathList, String outputPath, String outputPath2, int startTime,
            int endTime, int width, int height, int speed) {
        SerializeEditData editData = new SerializeEditData();
        editData.editType = editType;
        editData.inputPathList = inputPathList;
        editData.outputPath = outputPath;
        editData.startTime = startTime;
        editData.endTime = endTime;
        editData.width = width;
        editData.height = height;
        ArrayList<MediaClipTrim> clips = VideoEditorApplication.trimClipList;
        if (editType == 5 && clips != null) {
            editData.ranges = new int[clips.size() * 2];
            for (int i = 0; i < clips.size(); i++) {
                editData.ranges[2 * i] = clips.get(i).startTime;
                editData.ranges[2 * i + 1] = clips.get(i).endTime;
            }
        }
        return editData;
    }

    /** The mp3 tool's export of the range to outputPath, with a progress dialog and a toast at the end. */
    public static void startAudioExport(Activity activity, int editType,
            ArrayList<String> inputPathList, String outputPath, String outputPath2, int startTime,
            int endTime, int width, int height, int speed, String editorType) {
        Tools tools = new Tools(activity, 0, null, buildEditData(activity, editType, inputPathList,
                outputPath, outputPath2, startTime, endTime, width, height, speed), editorType);
        if (!tools.isReady) {
            ToastUtil.show(R.string.export_output_faild);
            return;
        }
        tools.audioOnly = true;
        tools.setExportCallback(new ExportCallback() {
            @Override
            public void onExportFinished(String outputPath, MediaDatabase mediaDatabase) {
                ToastUtil.show(R.string.export_output_complete);
            }
        });
        tools.startExport(activity);
    }

    // ---- debug, storage

    public static boolean isDebugMode(Context context) {
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Free space in KB on storage 1 (primary) or 2 (secondary), numbered as in PathConfig. */
    public static long getAvailableSpace(int storage) {
        try {
            return new StatFs(PathConfig.getDirPath(storage)).getAvailableBytes() / 1024L;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static void logSpaceInfo(long availableKb, long neededKb, int width, int height,
            long sourceKb) {
        LogUtil.i(TAG, "space: available " + availableKb + " KB, needed " + neededKb + " KB, output "
                + width + "x" + height + ", source " + sourceKb + " KB");
    }

    /** Makes the output and temp folders of the current storage. */
    public static void createDirs() {
        FileUtil.makeDirs(PathConfig.getOutputDir(3));
        FileUtil.makeDirs(PathConfig.getTempDir(3));
    }

    // ---- media files

    /** {width, height} as shown (rotation applied), rotation in degrees, duration in ms; 0 when unreadable. */
    public static int[] getVideoRealWidthHeight(String path) {
        int[] values = readMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
                MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (values[2] % 180 != 0) {
            return new int[]{values[1], values[0], values[2], values[3]};
        }
        return values;
    }

    /** Length in ms of an audio (or video) file, 0 when unreadable. */
    public static int getAudioRealDuration(String path) {
        return readMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION)[0];
    }

    private static int[] readMetadata(String path, int... keys) {
        int[] values = new int[keys.length];
        if (path == null) {
            return values;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            for (int i = 0; i < keys.length; i++) {
                String value = retriever.extractMetadata(keys[i]);
                values[i] = value == null ? 0 : Integer.parseInt(value);
            }
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "cannot read " + path + ": " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return values;
    }

    public static boolean isUnsupportedFormat(String path) {
        return UNSUPPORTED_VIDEO_EXTENSIONS.contains(extension(path));
    }

    /** 0 video, 1 audio, 2 picture, by the file name. */
    public static int getMediaType(String path) {
        String extension = extension(path);
        if (AUDIO_EXTENSIONS.contains(extension)) {
            return 1;
        }
        return IMAGE_EXTENSIONS.contains(extension) ? 2 : 0;
    }

    private static String extension(String path) {
        return path == null ? "" : FileUtil.getExtension(path).toLowerCase(Locale.US);
    }

    /** The time (ms) of the key frame the mode picks for timeMs; timeMs when the file cannot be read. */
    public static int adjustSeekTime(String path, int timeMs, SeekMode mode) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    break;
                }
            }
            extractor.seekTo(timeMs * 1000L, mode.extractorMode);
            long sampleTime = extractor.getSampleTime();
            return sampleTime >= 0 ? (int) (sampleTime / 1000L) : timeMs;
        } catch (IOException | RuntimeException e) {
            return timeMs;
        } finally {
            extractor.release();
        }
    }

    public static float scaleSize(float size, float scale) {
        return size * scale;
    }

    // ---- changelog (an asset text, one entry a line)

    public static String getChangelogPath(Context context, boolean english) {
        String language = english ? "en"
                : context.getResources().getConfiguration().locale.getLanguage();
        return "changelog/changelog_" + language + ".txt";
    }

    /** The text of an asset file, "" when there is none. */
    public static String readFile(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public static ArrayList<String> parseChangelog(String text) {
        ArrayList<String> lines = new ArrayList<String>();
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    // ---- transcoding jobs

    /** Clears the abort requests an earlier job or export left. */
    public static void prepare() {
        VideoEncoder.ReleaseEncodingBuffer();
        VideoMuxer.abortRequested = false;
    }

    public static void nativeAbortTranscoding() {
        VideoMuxer.nativeAbortTranscodingRunningInfo();
    }

    /**
     * Speed change of the clip inputPaths[0] (startTime to endTime ms, 0 and 0 for all of it) into
     * outputPath. handler gets message 0: arg1 the ms done, arg2 the total, obj Boolean finished.
     */
    public static void exportSpeedVideo(Activity activity, Handler handler,
            ArrayList<String> inputPaths, String outputPath, int startTime, int endTime, int speed,
            int width, int height, String tempDir, boolean withAudio) {
        startJob(handler, 0, inputPaths, outputPath, range(inputPaths, startTime, endTime), width,
                height, speed, false, false, 0);
    }

    /** Reversed copy of the clip, reported as message 5 in the form of exportSpeedVideo. */
    public static void exportReverseVideo(Activity activity, Handler handler,
            ArrayList<String> inputPaths, String outputPath, int startTime, int endTime, int speed,
            int width, int height, String tempDir, boolean withAudio) {
        startJob(handler, 5, inputPaths, outputPath, range(inputPaths, startTime, endTime), width,
                height, speed, true, false, 0);
    }

    /** Pitch change of a recording, reported as message 5 in the form of exportSpeedVideo. */
    public static void startVoiceChange(Activity activity, Handler handler,
            ArrayList<String> inputPaths, String outputPath, int startTime, int endTime,
            double pitch) {
        startJob(handler, 5, inputPaths, outputPath, range(inputPaths, startTime, endTime), 0, 0, 0,
                false, true, pitch);
    }

    /** {startTime, endTime} in the source, an endTime of 0 (or not after startTime) at its end. */
    private static int[] range(ArrayList<String> inputPaths, int startTime, int endTime) {
        return new int[]{startTime, endTime > startTime ? endTime : getAudioRealDuration(source(inputPaths))};
    }

    private static String source(ArrayList<String> inputPaths) {
        return inputPaths == null || inputPaths.isEmpty() ? null : inputPaths.get(0);
    }

    /**
     * Transcodes the ranges (ms pairs) of inputPaths[0] into outputPath on a worker thread, at the
     * pitch given (0 none). False when it is refused because another job runs.
     */
    private static boolean startJob(final Handler handler, final int what,
            ArrayList<String> inputPaths, final String outputPath, final int[] ranges, final int width,
            final int height, final int speed, final boolean reversed, final boolean audioOnly,
            final double pitch) {
        final String inputPath = source(inputPaths);
        int length = 0;
        for (int i = 0; i + 1 < ranges.length; i += 2) {
            length += ranges[i + 1] - ranges[i];
        }
        final int total = length > 0 ? length : JOB_STEPS;
        synchronized (Tools.class) {
            if (!transcoderIdle) {
                return false;
            }
            transcoderIdle = false;
        }
        prepare();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int step = 0;
                while (step < JOB_STEPS && !abortRequested()) {
                    SystemClock.sleep(JOB_STEP_MS);
                    step++;
                    if (step < JOB_STEPS) {
                        report(handler, what, total * step / JOB_STEPS, total, false);
                    }
                }
                boolean written = step == JOB_STEPS && !abortRequested() && Transcoder.transcode(inputPath,
                        outputPath, ranges, width, height, speed, reversed, audioOnly, pitch);
                transcoderIdle = true;
                if (written) {
                    report(handler, what, total, total, true);
                } else {
                    report(handler, what, total * step / JOB_STEPS, total, false);
                }
            }
        }).start();
        return true;
    }

    private static boolean abortRequested() {
        return VideoEncoder.abortRequested || VideoMuxer.abortRequested;
    }

    private static void report(Handler handler, int what, int done, int total, boolean finished) {
        if (handler != null) {
            handler.obtainMessage(what, done, total, finished).sendToTarget();
        }
    }

    // ---- share screen: what it releases when it closes

    public void releaseEncoder() {
        VideoEncoder.ReleaseEncodingBuffer();
    }

    /** Drops the callback, so a job that still ends reports to no screen. */
    public void releaseResources() {
        exportCallback = null;
    }
    // GIF trim screen
    /** The speed and reverse jobs above can run here. */
    public static boolean isFfSupported = true;
    public static boolean isReverseSupported = true;
}
