// Stand-in for the native video engine's preview player (hl.productor, not served): a clock runs over the timeline length the app gives it and reports to the app's handler; an export writes a small file.
package hl.productor.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import hl.productor.fxlib.FxEngineState;
import hl.productor.fxlib.FxGlobal;
import hl.productor.fxlib.FxPlayMode;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.view.MyView;
import hl.productor.view.RenderView;

import org.stagex.danmaku.player.VideoMuxer;

import com.obsavel.videoeditor.AdLoadingDialog;
import com.obsavel.videoeditor.activity.CameraActivity;

/**
 * Messages sent to the handler given to the constructor (the ids the app's handlers switch on):
 * 3 time update (data "cur_time", "total_time" in seconds), 0 playback reached the end (after a last
 * update at the end and one at 0), 26 video prepared (data "state" false), 27 video seek done
 * (data "cur_time_seek_complete" in ms), 22 export progress (data "state" 0 encode / 1 mux /
 * 2 GIF, "progress" 0 to 100), 23 export aborted, 24 export ended (obj the output path), -1 export
 * error (obj the text). A GIF export (AdLoadingDialog.isGifExport, set by the app before
 * beginOutput) runs state 2 after the video and writes name.gif beside the video file; the export
 * (AdLoadingDialog.outputFilePath) then names the GIF.
 */
public class PreviewPlayer {

    private static final int MSG_EXPORT_ERROR = -1;
    private static final int MSG_PLAY_STOP = 0;
    private static final int MSG_UPDATE_TIME = 3;
    private static final int MSG_EXPORT_PROGRESS = 22;
    private static final int MSG_EXPORT_ABORT = 23;
    private static final int MSG_EXPORT_END = 24;
    private static final int MSG_VIDEO_PREPARED = 26;
    private static final int MSG_SEEK_COMPLETE = 27;

    private static final int TICK_MS = 50;
    private static final int EXPORT_STEP_MS = 100;

    public static boolean outPutMode;
    public static boolean outPutModeAlt;
    public static boolean outputStarted;
    public static boolean outputPrepared;
    public static boolean outputPaused;
    public static boolean surfaceRenderMode;
    public static boolean isExporting;
    public static boolean beginOutput;
    public static boolean beginOutPut;
    public static boolean encodeFrameIsNotEnded;
    public static boolean encodeFrameNotEnded;
    public static boolean mosaicEnabled;
    public static boolean mosaicInitialized;
    public static int surfaceWidth;
    public static int surfaceHeight;

    private static int outputQuality;
    private static int exportClipIndex;

    /** false while playing; read by the audio services. */
    public boolean paused = true;

    private final Handler handler;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private final RenderView view;

    private float totalDuration;
    private float renderTime;
    private int videoPosition;
    private int videoStartPosition;
    private long lastTickTime;
    private boolean playing;
    private boolean videoPlaying;
    private boolean preparing;
    private boolean seeking;
    private boolean dragging;
    private boolean active = true;
    private boolean renderEnabled = true;
    private boolean frameUpdateEnabled = true;
    private boolean videoMuted;
    private boolean exportMode;
    private int clipStartIndex;
    private int clipEndIndex;
    private int state;
    private int mode;
    private int renderMode;
    private int playMode;
    private int playIndex = -1;
    private int pendingSeek = -1;

    private String name;
    private String outputPath;
    private int exportWidth;
    private int exportHeight;
    private boolean outputRunning;
    private int exportStage;
    private int exportProgress;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            advance();
            if (renderTime >= totalDuration) {
                endPlayback();
            } else {
                sendTime();
                clock.postDelayed(this, TICK_MS);
            }
        }
    };

    private final Runnable exportStep = new Runnable() {
        @Override
        public void run() {
            if (VideoEncoder.abortRequested || VideoMuxer.abortRequested
                    || (exportStage == 0 && (!encodeFrameIsNotEnded || !encodeFrameNotEnded))) {
                endOutput();
                send(MSG_EXPORT_ABORT, null, null);
                return;
            }
            exportProgress += exportStage == 0 ? 10 : 25;
            Bundle data = new Bundle();
            data.putInt("state", exportStage);
            data.putInt("progress", exportProgress);
            send(MSG_EXPORT_PROGRESS, data, null);
            if (exportProgress < 100) {
                clock.postDelayed(this, EXPORT_STEP_MS);
            } else if (exportStage == 0) {
                exportStage = 1;
                exportProgress = 0;
                encodeFrameIsNotEnded = false;
                encodeFrameNotEnded = false;
                clock.postDelayed(this, EXPORT_STEP_MS);
            } else if (exportStage == 1 && AdLoadingDialog.isGifExport && !AdLoadingDialog.isSingleVideoToGif) {
                exportStage = 2;
                exportProgress = 0;
                clock.postDelayed(this, EXPORT_STEP_MS);
            } else {
                finishOutput();
            }
        }
    };

    public PreviewPlayer(Context context, Handler handler) {
        this.handler = handler;
        view = new RenderView(context, this);
    }

    /** The camera preview: the preview surface's texture goes to the camera screen, which opens the camera on it. */
    public PreviewPlayer(Context context, Handler handler, boolean cameraPreview) {
        this(context, handler);
        if (cameraPreview) {
            CameraActivity.setSurfaceTexture(new SurfaceTexture(0));
        }
    }

    public View getView() {
        return view;
    }

    public RenderView getRenderView() {
        return view;
    }

    /** Set by the app (ClipManager): the length of the loaded timeline in seconds. */
    public void setTotalDuration(float seconds) {
        totalDuration = seconds;
    }

    public float getTotalDuration() {
        return totalDuration;
    }

    public float getExportDuration() {
        return totalDuration;
    }

    /** Set by the app (ClipManager): the file an export writes. */
    public void setOutputPath(String path) {
        outputPath = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExportName(String name) {
        this.name = name;
    }

    // ---- clip range ----

    public void setClipRange(int startIndex, int endIndex) {
        clipStartIndex = startIndex;
        clipEndIndex = endIndex;
    }

    public void loadClips(int startIndex, int endIndex) {
        setClipRange(startIndex, endIndex);
    }

    public void setRenderRange(int startIndex, int endIndex) {
        setClipRange(startIndex, endIndex);
    }

    public void setRenderMode(int startIndex, int endIndex) {
        setClipRange(startIndex, endIndex);
    }

    public void updateEffects(int startIndex, int endIndex) {
        setClipRange(startIndex, endIndex);
    }

    public void setup(int startIndex, int endIndex) {
        setClipRange(startIndex, endIndex);
    }

    public static void setClipIndex(int clipIndex) {
        exportClipIndex = clipIndex;
    }

    // ---- playing ----

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (playing) {
            return;
        }
        if (renderTime >= totalDuration) {
            renderTime = 0f;
        }
        lastTickTime = SystemClock.uptimeMillis();
        playing = true;
        videoPlaying = true;
        paused = false;
        updateView();
        clock.removeCallbacks(tick);
        clock.postDelayed(tick, TICK_MS);
    }

    public void resume() {
        play();
    }

    /** Plays from the start of the timeline. */
    public void start() {
        setRenderTime(0f);
        play();
    }

    public void setPlaying(boolean playing) {
        if (playing) {
            play();
        } else {
            pause();
        }
    }

    public void startProgressUpdates() {
        if (playing) {
            clock.removeCallbacks(tick);
            clock.post(tick);
        }
    }

    public void pause() {
        advance();
        playing = false;
        paused = true;
        clock.removeCallbacks(tick);
        updateView();
    }

    public void pausePlayback() {
        pause();
    }

    public void pauseSound() {
        pause();
    }

    public void stopAudio() {
        pause();
    }

    public void suspend() {
        pause();
    }

    public void stopRender() {
        pause();
    }

    public void releaseRender() {
        pause();
    }

    public void onPlayStop() {
        pause();
    }

    public void stop() {
        pause();
        videoPlaying = false;
    }

    public void stopPlay() {
        stop();
    }

    public void stopPlayback() {
        stop();
    }

    public void stopPreview() {
        stop();
    }

    public void syncPausedState() {
        paused = !playing;
        updateView();
    }

    public void updatePauseState() {
        syncPausedState();
    }

    public void setPauseFlag(boolean paused) {
        this.paused = paused;
        updateView();
    }

    public void release() {
        pause();
        clock.removeCallbacksAndMessages(null);
        if (outputRunning) {
            endOutput();
        }
    }

    // ---- time ----

    public float getRenderTime() {
        if (!playing) {
            return renderTime;
        }
        return Math.min(renderTime + (SystemClock.uptimeMillis() - lastTickTime) / 1000f, totalDuration);
    }

    public float getCurrentTime() {
        return getRenderTime();
    }

    /** A seek renders the frame at the new time. */
    public void setRenderTime(float seconds) {
        advance();
        renderTime = Math.max(seconds, 0f);
        FxGlobal.onFrameRendered((int) (renderTime * 1000), videoPosition);
    }

    public void setRenderTime(int milliseconds) {
        setRenderTime(milliseconds / 1000f);
    }

    public void seekTo(float seconds) {
        setRenderTime(seconds);
    }

    public void setProgress(float seconds) {
        setRenderTime(seconds);
    }

    public void resetPlay() {
        setRenderTime(0f);
        videoPosition = videoStartPosition;
    }

    public void resetToStart() {
        resetPlay();
    }

    public void resetPlayback() {
        resetPlay();
    }

    public void save() {
        pendingSeek = (int) (getRenderTime() * 1000);
    }

    public void setPendingSeek(int milliseconds) {
        pendingSeek = milliseconds;
    }

    public int getPendingSeek() {
        return pendingSeek;
    }

    // ---- video of the current clip (positions in ms inside the source file) ----

    public int getVideoPosition() {
        if (!playing || !videoPlaying) {
            return videoPosition;
        }
        return videoPosition + (int) (SystemClock.uptimeMillis() - lastTickTime);
    }

    public void seekVideo(int milliseconds) {
        advance();
        videoPosition = milliseconds;
        Bundle data = new Bundle();
        data.putInt("cur_time_seek_complete", milliseconds);
        send(MSG_SEEK_COMPLETE, data, null);
    }

    public void seekVideoTo(int milliseconds) {
        seekVideo(milliseconds);
    }

    public void seekTo(int milliseconds) {
        seekVideo(milliseconds);
    }

    /** The source position that time 0 shows (the first clip's trim start). */
    public void setStartTime(int milliseconds) {
        videoStartPosition = milliseconds;
        videoPosition = milliseconds;
    }

    public void setStartPosition(int milliseconds) {
        setStartTime(milliseconds);
    }

    public void setPlayStart(int milliseconds) {
        setStartTime(milliseconds);
    }

    public void setTrimStartTime(int milliseconds) {
        setStartTime(milliseconds);
    }

    public void playVideo() {
        advance();
        videoPlaying = true;
    }

    public void resumeVideo() {
        playVideo();
    }

    public void pauseVideo() {
        advance();
        videoPlaying = false;
    }

    public void stopVideo() {
        pauseVideo();
    }

    public void releaseVideo() {
        pauseVideo();
    }

    public void resetVideoFilePath() {
        pauseVideo();
    }

    /** The video is "loaded" at once: message 26 follows on the looper. */
    public void reloadVideo() {
        preparing = true;
        clock.post(new Runnable() {
            @Override
            public void run() {
                preparing = false;
                Bundle data = new Bundle();
                data.putBoolean("state", false);
                send(MSG_VIDEO_PREPARED, data, null);
            }
        });
    }

    public void resetVideo() {
        reloadVideo();
    }

    public void prepare() {
        reloadVideo();
    }

    public boolean isPreparing() {
        return preparing;
    }

    public void setVideoMute(boolean mute, boolean update) {
        videoMuted = mute;
    }

    // No frame is drawn here, so these have nothing to redraw or drop.
    public void refreshFrame() {
    }

    public void refreshImage() {
    }

    public void showImageClip() {
    }

    public void clearCache() {
    }

    // ---- states and modes the app keeps in the engine ----

    public void setPlayState(int state) {
        this.state = state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setRunningState(int state) {
        this.state = state;
    }

    public void setRenderState(int state) {
        this.state = state;
    }

    public void resetState() {
        state = 0;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int isEditMode() {
        return mode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
        updateView();
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
        updateView();
    }

    public void setFrameUpdateEnabled(boolean enabled) {
        frameUpdateEnabled = enabled;
    }

    public void setRecordFinished(boolean finished) {
        frameUpdateEnabled = finished;
    }

    public void setRenderEnabled(boolean enabled) {
        renderEnabled = enabled;
    }

    public void enableRendering(boolean enabled) {
        renderEnabled = enabled;
    }

    public void setPreviewEnabled(boolean enabled) {
        renderEnabled = enabled;
    }

    public void setRendering(boolean rendering) {
        renderEnabled = rendering;
    }

    public void setExportEnabled(boolean enabled) {
        exportMode = enabled;
    }

    public void setExportMode(boolean exportMode) {
        this.exportMode = exportMode;
    }

    public void setExportMode(int startIndex, int endIndex) {
        setClipRange(startIndex, endIndex);
        exportMode = true;
    }

    // ---- export ----

    /** Quality used by the size calculations and the next export. */
    public static void setExportMode(int quality) {
        outputQuality = quality;
    }

    public static void setQuality(int quality) {
        outputQuality = quality;
    }

    /** Output size for a preview size: the short side becomes 480, 720 or 1080 by quality, sides even. */
    public static int[] calculateVideoSize(Object editData, int width, int height) {
        return outputSize(width, height);
    }

    public static int[] getPreviewSize(Object mediaDatabase, int width, int height) {
        return outputSize(width, height);
    }

    private static int[] outputSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return new int[]{width, height};
        }
        int shortSide = outputQuality >= 3 ? 1080 : (outputQuality == 2 ? 720 : 480);
        float scale = shortSide / (float) Math.min(width, height);
        return new int[]{Math.round(width * scale) & ~1, Math.round(height * scale) & ~1};
    }

    /** Runs the export on the main looper (it may be called from any thread). */
    public void beginOutput(int quality, int width, int height) {
        outputQuality = quality;
        exportWidth = width;
        exportHeight = height;
        clock.post(new Runnable() {
            @Override
            public void run() {
                startOutput();
            }
        });
    }

    public void startExport(int quality, int width, int height) {
        beginOutput(quality, width, height);
    }

    private void startOutput() {
        pause();
        VideoEncoder.abortRequested = false;
        VideoMuxer.abortRequested = false;
        encodeFrameIsNotEnded = true;
        encodeFrameNotEnded = true;
        beginOutput = true;
        beginOutPut = true;
        MyView.beginOutPut = true;
        outputStarted = true;
        FxEngineState.setPlayMode(FxPlayMode.Output);
        outputRunning = true;
        exportStage = 0;
        exportProgress = 0;
        clock.removeCallbacks(exportStep);
        clock.postDelayed(exportStep, EXPORT_STEP_MS);
    }

    private void finishOutput() {
        endOutput();
        String path = outputPath;
        if (path != null) {
            if (!writeOutput(path)) {
                return;
            }
            if (exportStage == 2) {
                path = path.substring(0, path.lastIndexOf('.')) + ".gif";
                if (!writeOutput(path)) {
                    return;
                }
                AdLoadingDialog.outputFilePath = path;
            }
        }
        send(MSG_EXPORT_END, null, path);
    }

    private boolean writeOutput(String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("stand-in export " + name + " " + exportWidth + "x" + exportHeight
                    + " " + totalDuration + "s\n").getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            send(MSG_EXPORT_ERROR, null, "PreviewPlayer could not write " + path + ": " + e);
            send(MSG_EXPORT_ABORT, null, null);
            return false;
        }
    }

    private void endOutput() {
        clock.removeCallbacks(exportStep);
        outputRunning = false;
        beginOutput = false;
        beginOutPut = false;
        MyView.beginOutPut = false;
    }

    // ---- clock ----

    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (playing) {
            long elapsed = now - lastTickTime;
            renderTime += elapsed / 1000f;
            if (videoPlaying) {
                videoPosition += (int) elapsed;
            }
        }
        lastTickTime = now;
    }

    private void endPlayback() {
        playing = false;
        videoPlaying = false;
        paused = true;
        updateView();
        renderTime = totalDuration;
        sendTime();
        renderTime = 0f;
        videoPosition = videoStartPosition;
        sendTime();
        send(MSG_PLAY_STOP, null, null);
    }

    private void sendTime() {
        FxGlobal.onFrameRendered((int) (renderTime * 1000), videoPosition);
        Bundle data = new Bundle();
        data.putFloat("cur_time", renderTime);
        data.putFloat("total_time", totalDuration);
        send(MSG_UPDATE_TIME, data, null);
    }

    private void send(int what, Bundle data, Object obj) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what, obj);
        if (data != null) {
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }

    private void updateView() {
        view.paused = paused;
        view.isRenderBlock = seeking || dragging;
    }
}
