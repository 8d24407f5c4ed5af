package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

import java.io.File;
import java.util.List;

/**
 * Trim bar of the clip editor: the trim thumbs and frame strip of TrimToolSeekBar over a time span
 * (setRange, ms), showing the frames of one clip or of the whole project. Here the progress is a
 * fraction of the whole bar; dragging it reports onProgressChanged and, on release,
 * onProgressStopped.
 */
public class TrimGifSeekBar extends TrimToolSeekBar {

    private static final int THUMBNAIL_SIZE = 120;

    public interface OnTrimListener {
        void onProgressChanged(TrimGifSeekBar bar, float progress);

        void onProgressStopped(TrimGifSeekBar bar);

        /** A touch on the bar; thumb is the thumb it moves (0, 1) or -1. */
        void onTrimChanged(TrimGifSeekBar bar, float startProgress, float endProgress, int thumb, MotionEvent event);
    }

    /** Set by the screen to what loadClip and loadFrames answered. */
    public boolean clipLoaded;
    public boolean framesLoaded;

    private OnTrimListener onTrimListener;
    private int rangeStart;
    private int rangeEnd;
    private String clipPath;
    private MediaClip clip;
    private MediaDatabase mediaDatabase;
    private int duration;
    private Handler redrawHandler;

    public TrimGifSeekBar(Context context) {
        this(context, null);
    }

    public TrimGifSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarListener(OnTrimListener listener) {
        onTrimListener = listener;
    }

    /** The time span (ms) the bar stands for. */
    public void setRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
        invalidate();
    }

    /** Puts the thumbs on start and end (ms) within the span. */
    public void setTrimRange(int start, int end) {
        setTrimRange(start - rangeStart, end - rangeStart, rangeEnd - rangeStart);
    }

    /** Shows the frames of one clip; false when its file is missing. */
    public boolean loadClip(String path, MediaClip clip) {
        clipPath = path;
        this.clip = clip;
        mediaDatabase = null;
        return path != null && new File(path).exists();
    }

    public boolean loadFrames(String path, MediaClip clip) {
        return loadClip(path, clip);
    }

    /** Reads the frames over duration (ms); each read frame asks the handler to redraw. */
    public void setDuration(int duration, Handler handler) {
        this.duration = duration;
        redrawHandler = handler;
        loadFrames();
    }

    public void setTotalDuration(int duration, Handler handler) {
        setDuration(duration, handler);
    }

    /** Shows the frames of every clip of the project over its total duration (ms). */
    public void setMediaDatabase(MediaDatabase mediaDatabase, int totalDuration) {
        this.mediaDatabase = mediaDatabase;
        this.duration = totalDuration;
        loadFrames();
    }

    private void loadFrames() {
        if (duration <= 0) {
            return;
        }
        loadFrameStrip(redrawHandler, new FrameSource() {
            @Override
            public Bitmap frameAt(int index, int count) {
                int time = (int) ((long) duration * index / count);
                if (mediaDatabase == null) {
                    return clipFrame(clipPath, clip, time);
                }
                List<MediaClip> clips = mediaDatabase.getClipArray();
                for (MediaClip each : clips) {
                    int clipDuration = each.getClipDuration();
                    if (time < clipDuration && each.addMadiaClip != 1) {
                        return clipFrame(each.path, each, time);
                    }
                    time -= clipDuration;
                }
                return null;
            }
        });
    }

    /** The picture of an image clip, or the frame of a video clip at time (ms) after its trim start. */
    private static Bitmap clipFrame(String path, MediaClip clip, int time) {
        if (path == null) {
            return null;
        }
        if (clip != null && clip.mediaType == VideoEditData.IMAGE_TYPE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        }
        int start = clip != null ? clip.startTime : 0;
        return videoFrame(path, start + time);
    }

    @Override
    protected float progressPosition() {
        return progress;
    }

    @Override
    protected void onThumbTouch(int thumb, MotionEvent event) {
        if (onTrimListener != null) {
            onTrimListener.onTrimChanged(this, minValue, maxValue, thumb, event);
        }
    }

    @Override
    protected void onProgressTouch(float position, boolean finished) {
        setProgress(position);
        if (onTrimListener == null) {
            return;
        }
        if (finished) {
            onTrimListener.onProgressStopped(this);
        } else {
            onTrimListener.onProgressChanged(this, progress);
        }
    }
}
