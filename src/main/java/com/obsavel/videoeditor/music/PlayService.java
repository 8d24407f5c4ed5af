/*
 * Plays a single preview through one MediaPlayer at a time. A play command first tears down any
 * current player, then prepares the new source asynchronously. Once it is prepared, playback
 * starts and a main-thread tick reports progress every 200 ms. Completion, errors, the stop action
 * and onDestroy all go through stopPlayer, which releases the player and sends onMusicReset. The
 * static listener, the current material id and the buffering percent are what each report is built
 * from.
 */
package com.obsavel.videoeditor.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obsavel.videoeditor.gsonentity.MusicInfoBean;

/**
 * Plays the preview of one music material at a time with a MediaPlayer. ACTION_MEDIA_PLAY plays the
 * file or address in the "music_path" extra for the material in "material_id";
 * ACTION_MEDIA_STOP_SERVICE stops it and the service. The listener hears how it goes.
 */
public class PlayService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String ACTION_MEDIA_PLAY = "com.obsavel.videoeditor.ACTION_MEDIA_PLAY";
    public static final String ACTION_MEDIA_STOP_SERVICE = "com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE";

    /**
     * Static, so a screen can register before the service starts; it stays registered until it is
     * replaced.
     */
    private static MusicPlayListener musicPlayListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    /**
     * Guards getDuration, which infoBean only calls once the player has reported onPrepared.
     */
    private boolean prepared;
    private int materialID;
    private int bufferingProgress;

    public static void setMusicPlayListener(MusicPlayListener listener) {
        musicPlayListener = listener;
    }

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // The tick stops rescheduling itself as soon as playback ends or the player is
            // released; stopPlayer also removes any pending tick.
            if (player != null && prepared && player.isPlaying()) {
                if (musicPlayListener != null) {
                    musicPlayListener.onMusicPlayProgress(infoBean());
                }
                handler.postDelayed(this, 200);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, such as a restart, matches neither action and does nothing.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_MEDIA_PLAY.equals(action)) {
            play(intent.getIntExtra("material_id", 0), intent.getStringExtra("music_path"));
        } else if (ACTION_MEDIA_STOP_SERVICE.equals(action)) {
            stopPlayer();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void play(int id, String path) {
        // Stopping the old player first, before materialID is overwritten, lets the previous
        // material's row get onMusicReset with its own id.
        stopPlayer();
        materialID = id;
        bufferingProgress = 0;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayer();
        }
    }

    private void stopPlayer() {
        handler.removeCallbacks(progressTick);
        if (player != null) {
            // The bean is built before release because infoBean reads the player's position.
            MusicInfoBean bean = infoBean();
            player.release();
            player = null;
            prepared = false;
            if (musicPlayListener != null) {
                musicPlayListener.onMusicReset(bean);
            }
        }
    }

    private MusicInfoBean infoBean() {
        int duration = prepared ? player.getDuration() : 0;
        // Multiplying as long avoids int overflow. For example, 45000 ms of 180000 ms gives 25
        // percent.
        int progress = duration > 0 ? (int) (player.getCurrentPosition() * 100L / duration) : 0;
        return new MusicInfoBean(materialID, duration, progress, bufferingProgress);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // This must be set before infoBean runs so that the prepared report carries the real
        // duration.
        prepared = true;
        mp.start();
        if (musicPlayListener != null) {
            musicPlayListener.onMusicPrepared(mp, infoBean());
        }
        handler.post(progressTick);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferingProgress = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (musicPlayListener != null) {
            // onMusicComplete is sent while the player still exists so the bean has its duration;
            // onMusicReset follows from stopPlayer.
            musicPlayListener.onMusicComplete(infoBean());
        }
        stopPlayer();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlayer();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onDestroy() {
        stopPlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
