package com.obsavel.videoeditor.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * The one MediaPlayer of the music preview dialog. prepare loads a file or an address; the listener
 * hears the preparing, the prepared player, the buffering and, while playing, the progress as a
 * fraction of the length.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener {

    public interface AudioPlayerListener {

        void onPreparing(MediaPlayer player);

        void onPrepared(MediaPlayer player);

        void onBufferingUpdate(MediaPlayer player, int percent);

        void onProgress(MediaPlayer player, float progress);
    }

    private static AudioPlayer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private AudioPlayerListener listener;
    private boolean prepared;
    private boolean streaming;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (listener != null && player.getDuration() > 0) {
                    listener.onProgress(player, (float) player.getCurrentPosition() / player.getDuration());
                }
                handler.postDelayed(this, 200);
            }
        }
    };

    public void setListener(AudioPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the music at path; streaming is true for an address on the network, whose buffering the
     * listener then hears; a local file counts as fully buffered once prepared.
     */
    public void prepare(String path, boolean streaming) {
        release();
        this.streaming = streaming;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        if (listener != null) {
            listener.onPreparing(player);
        }
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            handler.removeCallbacks(progressTick);
            handler.post(progressTick);
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    /** Goes to the fraction (0 to 1) of the music's length and plays from there. */
    public void seekTo(float progress) {
        if (player != null && prepared) {
            player.seekTo((int) (player.getDuration() * progress));
            play();
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void release() {
        handler.removeCallbacks(progressTick);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (listener != null) {
            if (!streaming) {
                listener.onBufferingUpdate(mp, 100);
            }
            listener.onPrepared(mp);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onProgress(mp, 1f);
        }
    }
}
