// Stand-in for the player library's media player of the native video engine (org.stagex, not served): a clock over the file's duration read by MediaMetadataRetriever, reporting to the listeners on the main looper.
package org.stagex.danmaku.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Plays nothing, unlike the library's players, which decode and show the video: it only runs a
 * clock. prepareAsync reads the duration and size with MediaMetadataRetriever on the main looper,
 * then reports the size and then prepared, or error 1 if reading fails. start then posts a
 * progress callback every 200 ms. Each callback takes the position from elapsed uptime since the
 * last start or seek, capped at the duration. When the position reaches the duration, the callback
 * pauses and reports completion.
 */
public abstract class AbsMediaPlayer {

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(AbsMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(AbsMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(AbsMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(AbsMediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(AbsMediaPlayer mp);
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(AbsMediaPlayer mp, int time, int duration);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height);
    }

    private static final int PROGRESS_MS = 200;

    private final Handler clock = new Handler(Looper.getMainLooper());

    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnPreparedListener preparedListener;
    private OnProgressUpdateListener progressUpdateListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;

    private String dataSource;
    private int duration;
    private int videoWidth;
    private int videoHeight;
    private int position;
    private long positionTime;
    private boolean prepared;
    private boolean playing;
    private boolean timerStopped;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            int time = getCurrentPosition();
            if (time >= duration) {
                pause();
                position = duration;
                if (completionListener != null) {
                    completionListener.onCompletion(AbsMediaPlayer.this);
                }
                return;
            }
            if (!timerStopped && progressUpdateListener != null) {
                progressUpdateListener.onProgressUpdate(AbsMediaPlayer.this, time, duration);
            }
            clock.postDelayed(this, PROGRESS_MS);
        }
    };

    /** true gives the default player, false the VLC one. */
    public static AbsMediaPlayer getMediaPlayer(boolean useDefault) {
        return useDefault ? new DefMediaPlayer() : new VlcMediaPlayer();
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        progressUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    /** Nothing is drawn here. */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    /**
     * Both volumes are ignored here, since no sound is played.
     */
    public void setVolume(float left, float right) {
    }

    public void setFrameGrabMode(int mode) {
    }

    /** true stops the progress callbacks; completion is still reported. */
    public void setTimerStop(boolean stop) {
        timerStopped = stop;
    }

    /** Reads duration and size, then reports size and prepared (or an error) on the looper. */
    public void prepareAsync() {
        clock.post(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(dataSource);
                    duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    videoWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    videoHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } catch (RuntimeException e) {
                    if (errorListener != null) {
                        errorListener.onError(AbsMediaPlayer.this, 1, 0);
                    }
                    return;
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                prepared = true;
                position = 0;
                if (videoSizeChangedListener != null) {
                    videoSizeChangedListener.onVideoSizeChangedListener(AbsMediaPlayer.this, videoWidth, videoHeight);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(AbsMediaPlayer.this);
                }
            }
        });
    }

    private static int parse(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (position >= duration) {
            position = 0;
        }
        positionTime = SystemClock.uptimeMillis();
        playing = true;
        clock.postDelayed(progress, PROGRESS_MS);
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
        clock.removeCallbacks(progress);
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void reset() {
        stop();
        dataSource = null;
        duration = 0;
        position = 0;
    }

    public void release() {
        reset();
        clock.removeCallbacksAndMessages(null);
    }

    public void seekTo(int msec) {
        position = Math.max(0, Math.min(msec, duration));
        positionTime = SystemClock.uptimeMillis();
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return (int) Math.min(position + SystemClock.uptimeMillis() - positionTime, duration);
    }

    public int getDuration() {
        return duration;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
