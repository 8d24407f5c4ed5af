/*
 * Plays a list of sound clips in step with a video timeline kept by a bound client. The client
 * binds through LocalBinder, then hands over the clips and a RenderView, and keeps pushing the
 * timeline position. A 50 ms daemon timer task finds the clip under the timeline and creates or
 * prepares a MediaPlayer for it. It starts or pauses that player to follow the view, loops it, or
 * switches to the next clip. seekTo repositions for scrubbing, and the player, currentEntity and
 * the preparing flag are shared under the service's monitor.
 */
package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.obsavel.videoeditor.audio.AudioSessionHelper;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import hl.productor.view.RenderView;

import org.xvideo.videoeditor.database.SoundEntity;

public class VoiceClipService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
    private final String TAG = "VoiceClipService";
    private ArrayList<SoundEntity> soundClips;
    /**
     * Timeline position in milliseconds, compared against each clip's
     * gVideoStartTime/gVideoEndTime.
     */
    private int timeline;
    private MediaPlayer player;
    /**
     * Clip the player was last loaded with; getClipAt results are compared to it to decide whether
     * to reseek or reload.
     */
    private SoundEntity currentEntity;
    /**
     * When false, each tick pauses a playing player, and a SEEK-mode preparation only positions
     * the player without starting it.
     */
    private boolean seekPlaying;
    private RenderView view;
    private Timer timer = null;
    private PlaybackTimerTask timerTask = null;
    /**
     * Tick period in milliseconds, also added to the player position as a lookahead when testing
     * for a clip's end.
     */
    private final int timerInterval = 50;
    /**
     * Set by initPlayer until the prepared callback, an error or a stop clears it; while set,
     * ticks neither start the player nor load another clip.
     */
    private boolean preparing = false;

    /**
     * SEEK marks a load from seekTo and NORMAL a load from the tick; onPrepared uses this to
     * decide whether to start.
     */
    private static enum PlayMode {
        NORMAL, SEEK
    }

    private PlayMode playMode = PlayMode.NORMAL;
    private final IBinder binder = new LocalBinder();

    /**
     * In-process binding: clients call getService to call the public methods directly.
     */
    public class LocalBinder extends Binder {
        public VoiceClipService getService() {
            return VoiceClipService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.log(TAG, "onUnbind");
        // Stops the ticks but leaves the player and clip list in place.
        stopTimerTask();
        return super.onUnbind(intent);
    }

    @Override
    public void onCompletion(MediaPlayer player1) {
        LogUtil.log(TAG, "VoiceClipService.onCompletion entry player1:" + player1);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        LogUtil.log(TAG, "VoiceClipService.onError entry player:" + this.player
                + " what:" + what + " extra:" + extra);
        // Clearing the flag lets the next tick retry initPlayer; returning false makes MediaPlayer
        // also invoke onCompletion.
        preparing = false;
        return false;
    }

    @Override
    public void onPrepared(final MediaPlayer player1) {
        LogUtil.log(TAG, "VoiceClipService.onPrepared entry player1:" + player);
        try {
            if (player != null) {
                if (!player.isPlaying()) {
                    LogUtil.log(TAG, "VoiceClipService.onPrepared entry player2:"
                            + player);
                    // Seeks into the clip at the same loop phase as the timeline: start_time 2000,
                    // end_time 5000, gVideoStartTime 10000, timeline 17500 gives offset 7500 %
                    // 3000 = 1500, so the seek goes to 3500.
                    int offset = 0;
                    if (currentEntity != null) {
                        int outPointS = currentEntity.end_time
                                - currentEntity.start_time;
                        offset = (timeline - currentEntity.gVideoStartTime)
                                % outPointS;
                        this.player.seekTo(currentEntity.start_time + offset);
                    }
                    if (playMode == PlayMode.SEEK && !seekPlaying) {
                        // a seek while paused only positions the player; preparing stays set
                        return;
                    } else if (view != null && !view.paused) {
                        // Starts only while the view is unpaused and reports playing; otherwise a
                        // tick starts it later once preparing is cleared.
                        if (view.isPlaying()) {
                            this.player.start();
                        }
                    }
                    // Reached only after a start decision, so ticks may now start or replace the
                    // player.
                    preparing = false;
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
            preparing = false;
        }

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        try {
            LogUtil.log(TAG, "VoiceClipService.onSeekComplete entry player:"
                    + player + " mp:" + mp + " pos:" + mp.getCurrentPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
    }

    /**
     * Stores the list itself and resets the timeline to 0; callers pass null to stop playback
     * lookups.
     */
    public synchronized void setSoundClips(ArrayList<SoundEntity> soundClips1) {
        this.soundClips = soundClips1;
        timeline = 0;
        if (soundClips != null) {
            LogUtil.log(TAG, "mSoundClips--->" + soundClips.size());
            for (SoundEntity mSound : soundClips) {
                LogUtil.log(TAG, "mSoundClips--->" + mSound.gVideoStartTime
                        + "--" + mSound.start_time + "--"
                        + mSound.gVideoEndTime+"---"+mSound.isLoop);
            }
        }
    }

    public void setTimeline(int tL) {
        this.timeline = tL;
    }

    public void setView(RenderView view1) {
        view = view1;
    }

    /**
     * Returns false and releases the player when no clip covers tl; otherwise returns seekPlaying.
     */
    public synchronized boolean seekTo(final int tl, boolean seekPlaying1) {
        this.seekPlaying = seekPlaying1;
        timeline = tl;
        SoundEntity newEntity = getClipAt(timeline);
        if (newEntity != null) {
            // Same clip: reseek the loaded player instead of reloading it.
            if (newEntity.equals(currentEntity)) {
                if (player != null) {
                    int offset = 0;
                    int outPointS = newEntity.end_time - newEntity.start_time;
                    // A zero or negative clip length leaves offset 0, so the seek lands on
                    // start_time.
                    if (outPointS > 0) {

                        offset = (timeline - newEntity.gVideoStartTime)
                                % outPointS;
                        LogUtil.log(TAG, "offset:" + offset);
                    }
                    try {
                        if (!this.seekPlaying) {
                            if (player.isPlaying()) {
                                player.pause();
                            }
                        }
                        player.seekTo(newEntity.start_time + offset);
                    } catch (Exception e) {
                        // The player is discarded; a later tick sees it null and rebuilds it
                        // through initPlayer.
                        player.reset();
                        player.release();
                        player = null;
                        e.printStackTrace();
                    }
                }
            } else {
                currentEntity = newEntity;
                // Cleared first so initPlayer runs even if an earlier preparation never finished.
                preparing = false;
                initPlayer(currentEntity, PlayMode.SEEK);
            }
        } else {
            stopMediaPlayer();
            return false;
        }
        return this.seekPlaying;
    }

    /**
     * Returns the first clip in list order whose range [gVideoStartTime, gVideoEndTime) holds the
     * time, so with overlaps the earlier entry wins; e.g. ranges 0–4000 and 3000–9000 both cover
     * 3500 and the first is returned. Returns null without a list or match.
     */
    public SoundEntity getClipAt(int timeline1) {
        if (soundClips == null) {
            return null;
        }
        for (SoundEntity sound : soundClips) {
            if (timeline1 >= sound.gVideoStartTime) {
                if (timeline1 < sound.gVideoEndTime) {
                    return sound;
                }
            }
        }
        return null;
    }

    public synchronized void stopTimerTask() {
        LogUtil.log(TAG, "stopTimerTask");
        // Also drops a pending preparation so later loads are not blocked.
        preparing = false;
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Releases and nulls the player; currentEntity is cleared only when a player existed, and the
     * next load creates a fresh MediaPlayer.
     */
    public synchronized void stopMediaPlayer() {
        LogUtil.log(TAG, "stopMediaPlayer");
        preparing = false;
        if (this.player != null) {
            currentEntity = null;
            try {
                player.stop();
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
        }
    }

    /**
     * Does nothing until clips are set; otherwise replaces any running timer with a daemon timer
     * whose first tick runs at once.
     */
    public synchronized void startPlay() {
        LogUtil.log(TAG, "startPlay");
        if (soundClips == null) {
            return;
        }
        seekPlaying = true;
        stopTimerTask();
        timer = new Timer(true);
        timerTask = new PlaybackTimerTask();
        timer.schedule(timerTask, 0, timerInterval);
    }

    public synchronized void pausePlay() {
        LogUtil.log(TAG, "pausePlay");
        stopTimerTask();
        if (player != null) {
            // Pauses off the calling thread; the field is read again inside run, so a player
            // already released or replaced may be skipped.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MediaPlayer p = player;
                        if (p != null && p.isPlaying()) {
                            p.pause();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public synchronized void stopPlay() {
        LogUtil.log(TAG, "stopPlay");
        // Ticks are stopped before the player is released so no tick touches it midway.
        stopTimerTask();
        stopMediaPlayer();
    }

    @Override
    public synchronized void onDestroy() {
        LogUtil.log(TAG, "onDestroy");
        stopPlay();
    }

    /**
     * One tick: the service lock serialises it with seekTo, initPlayer and the stop methods.
     */
    private class PlaybackTimerTask extends TimerTask {

        @Override
        public void run() {
            synchronized (VoiceClipService.this) {
            // A tick that waited while the task was stopped or replaced does nothing.
            if (timerTask != this) {
                return;
            }
            LogUtil.log(TAG,
                    "Timeline--->" + timeline + " | seekPlaying:"
                            + seekPlaying + " myView:" + view);
            try {
                // Without a view there is nothing to follow, so the player is paused and ticking
                // ends until startPlay.
                if (view == null) {
                    if (player != null) {
                        if (player.isPlaying()) {
                            player.pause();
                        }
                    }
                    stopTimerTask();
                    return;
                }

                SoundEntity newEntity = getClipAt(timeline);
                // The timeline moved past the loaded clip's range end, so it is released even if
                // another clip starts there.
                if(currentEntity != null && timeline > currentEntity.gVideoEndTime){
                    stopMediaPlayer();
                }else if (newEntity == null) {
                    stopMediaPlayer();
                } else {
                    // Resumes an idle, already loaded player when the view has resumed playing.
                    if (!view.paused) {
                        if (player != null) {
                            if (!player.isPlaying()) {
                                if (!preparing) {
                                    if (newEntity != null) {
                                        if (view.isPlaying()) {
                                            player.start();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (player != null && player.isPlaying()) {
                        // Tracks the client's state on every tick: a paused view or seekPlaying
                        // false pauses the audio.
                        if (!seekPlaying || view.paused
                                || !view.isPlaying()) {
                            player.pause();
                        } else {
                            int playPos = player.getCurrentPosition();
                            int length = player.getDuration();
                            // The audible end is end_time unless the clip's slot on the timeline
                            // is shorter: start 2000, end 8000 (6000 long) placed over 10000–14000
                            // (4000) gives nextEndTime 6000.
                            int nextEndTime = currentEntity.end_time;
                            int outPointS = currentEntity.end_time
                                    - currentEntity.start_time;
                            int axisDuration = currentEntity.gVideoEndTime
                                    - currentEntity.gVideoStartTime;
                            if (axisDuration < outPointS) {
                                nextEndTime = currentEntity.start_time
                                        + axisDuration;
                            }
                            LogUtil.log(
                                    TAG,
                                    "seekPlaying: "
                                            + seekPlaying
                                            + " playPos:"
                                            + playPos
                                            + "---end_time:"
                                            + currentEntity.end_time
                                            + "|"
                                            + nextEndTime
                                            + "---start_time:"
                                            + currentEntity.start_time
                                            + "---length:"
                                            + length
                                            + "---axisDura:"
                                            + axisDuration
                                            + "---clipDura:"
                                            + outPointS
                                            + "---gStart:"
                                            + currentEntity.gVideoStartTime
                                            + " | gVideoStartTimeLine:"
                                            + timeline + "---gEnd:"
                                            + currentEntity.gVideoEndTime);
                            // 50 ms delay interval
                            playPos = playPos + timerInterval;
                            // Position plus the 50 ms lookahead plus a 10 ms margin: a position of
                            // 5945 gives 6005, which is at least 6000, so the end counts as
                            // reached one tick early.
                            if (playPos + 10 >= nextEndTime) {
                                LogUtil.log(
                                        TAG,
                                        "reach end_time"
                                                + currentEntity.end_time);
                                if (currentEntity.isLoop) {
                                    // A looping clip rewinds to start_time when near the media
                                    // duration, or when the timeline has run more than one clip
                                    // length past the slot start.
                                    if (playPos + 10 >= currentEntity.duration) {
                                        player.seekTo(currentEntity.start_time);
                                    }else if(timeline - currentEntity.gVideoStartTime > outPointS){
                                        LogUtil.log(TAG, "reach maxTimeline" + timeline);
                                        player.seekTo(currentEntity.start_time);
                                    }
                                }else{
                                    LogUtil.log(TAG, "不执行循环");
                                }
                            } else {
                                // Before the end, a different clip under the timeline (compared by
                                // reference) replaces the current one, unless a load is pending.
                                if (newEntity != null) {
                                    if (!preparing) {
                                        if (newEntity != currentEntity) {
                                            stopMediaPlayer();
                                            currentEntity = newEntity;
                                            initPlayer(currentEntity,
                                                    PlayMode.NORMAL);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // no player or not playing: (re)create it for the clip at the timeline
                        if (newEntity != null) {
                            // Covers a released or never-started player: the clip at the timeline
                            // is loaded in NORMAL mode and started by onPrepared.
                            if (!preparing) {
                                currentEntity = newEntity;
                                initPlayer(currentEntity, PlayMode.NORMAL);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        }

    }

    /**
     * Returns 1 once prepare has returned, and 0 when a load is already pending or any step
     * throws, in which case preparing is reset. The existing player is stopped and reset for
     * reuse, or created when null. The volume is 100 minus musicset_video as a fraction, so 30
     * gives 0.7 on both channels.
     */
    private synchronized int initPlayer(SoundEntity clip, PlayMode mode) {
        if (preparing) {
            return 0;
        }
        preparing = true;
        playMode = mode;
        LogUtil.log(TAG, "initPlayer");
        try {
            if (player != null) {
                try {
                    player.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.currentEntity = clip;
            if (player == null) {
                player = new MediaPlayer();
            } else {
                player.reset();
            }
            this.player.setDataSource(clip.path);
            AudioSessionHelper.configure(this.player);
            this.player.setVolume(
                    (100 - clip.musicset_video) / (float) 100,
                    (100 - clip.musicset_video) / (float) 100);
            this.player.setLooping(clip.isLoop);
            this.player.setOnCompletionListener(this);
            this.player.setOnPreparedListener(this);
            this.player.setOnErrorListener(this);
            this.player.setOnSeekCompleteListener(this);
            this.player.prepare();
            return 1;
        } catch (Exception err) {
            err.printStackTrace();
            preparing = false;
        }
        return 0;
    }

    /**
     * Changes only the current player; the next initPlayer overwrites it with the clip's own
     * volume. Returns false when no player exists or the call throws.
     */
    public boolean setVolume(float left, float right) {

        if (player != null) {
            try {
                player.setVolume(left, right);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed, without redelivering the
        // intent.
        return START_STICKY;
    }

}
