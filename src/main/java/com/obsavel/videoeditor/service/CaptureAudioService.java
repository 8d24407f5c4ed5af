package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.obsavel.videoeditor.tool.LogUtil;

import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Plays the music chosen on the camera screen while it records. The screen binds, hands over the
 * sound and calls prepare when recording starts; its recorder starts once isBound and isPrepared
 * are both set, and then calls play. isPrepared is set even when the sound cannot be opened, so
 * the recording still starts, without music.
 */
public class CaptureAudioService extends Service {
    private static final String TAG = "CaptureAudioService";

    public static boolean isBound = false;
    public static boolean isPlaying = false;
    public static boolean isPrepared = false;
    /** Set by the camera screen while its MediaRecorder prepares. */
    public static boolean isRecorderPreparing = false;

    private MediaPlayer player;
    private SoundEntity soundEntity;

    public class LocalBinder extends Binder {
        public CaptureAudioService getService() {
            return CaptureAudioService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isBound = false;
        return super.onUnbind(intent);
    }

    public void setSoundEntity(SoundEntity soundEntity) {
        this.soundEntity = soundEntity;
    }

    /** Opens the sound and moves to its start; the music plays from there on play. */
    public synchronized void prepare() {
        release();
        if (soundEntity != null) {
            try {
                player = new MediaPlayer();
                player.setDataSource(soundEntity.path);
                player.setLooping(soundEntity.isLoop);
                player.prepare();
                player.seekTo(soundEntity.start_time);
            } catch (Exception e) {
                LogUtil.e(TAG, "cannot play " + soundEntity.path + ": " + e);
                release();
            }
        }
        isPrepared = true;
    }

    public synchronized void play() {
        if (player != null && !player.isPlaying()) {
            player.start();
            isPlaying = true;
        }
    }

    public synchronized void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        isPlaying = false;
    }

    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        isPlaying = false;
        isPrepared = false;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
