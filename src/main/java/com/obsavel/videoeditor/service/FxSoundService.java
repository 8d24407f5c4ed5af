/*
 * Plays the audio clips attached to effects in step with an external video timeline, as a bound
 * Android service. A caller binds through LocalBinder, hands over the clips and the RenderView,
 * and keeps pushing the current timeline position. startPlay then runs a 10 ms daemon Timer whose
 * tick, holding the service lock, finds the clip under the timeline, prepares a MediaPlayer for it
 * through initPlayer2, and starts, pauses, seeks or stops it as the RenderView and clip bounds
 * require. seekAudio handles jumps, and onPrepared seeks each newly prepared player to the offset
 * matching the timeline.
 */
package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import org.xvideo.videoeditor.database.MediaDatabase;
import com.obsavel.videoeditor.entity.AudioClip;
import com.obsavel.videoeditor.audio.AudioSessionHelper;
import com.obsavel.videoeditor.tool.LogUtil;
import hl.productor.view.RenderView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**********************************
 *
 * 特效配乐服务
 *
 **********************************/
public class FxSoundService extends Service implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
    private final String logTag = "FxSoundService";
    private enum PlayMode {
        NORMAL, SEEK
    };
    /**
     * Handed to binders so callers in the same process can reach this instance directly through
     * getService.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Replaced or set to null by initPlayer2, stopMediaPlayer and failed seeks, so every user
     * checks it for null first.
     */
    private MediaPlayer mediaPlayer;
    private Timer timer = null;
    private PlaybackTimerTask timerTask = null;
    /**
     * Timer period in milliseconds; the tick also uses it as look-ahead slack when comparing
     * positions to clip ends.
     */
    private final int tickMs = 10;
    private List<AudioClip> clips;
    /**
     * Current video position in milliseconds, written by callers and read by the timer thread,
     * hence volatile.
     */
    private volatile int timeline;
    /**
     * Clip the current player was set up for; the tick compares it by reference with the clip
     * found at the timeline.
     */
    private AudioClip currentClip;
    private volatile RenderView renderView;
    /**
     * Whether playback is wanted; onPrepared and the tick only start or keep the player running
     * while this is true.
     */
    private volatile boolean playing;

    /**
     * True from the start of initPlayer2 until onPrepared, onError or a stop clears it; while
     * true, initPlayer2 returns at once and the tick does not switch clips.
     */
    private volatile boolean preparing = false;
    private MediaDatabase project = null;
    private String currentPath = null;
    private PlayMode playMode = PlayMode.NORMAL;

    // mediaplayer报onError
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.d(logTag, "AudioClipService.onError entry player:" + mediaPlayer
                + " what:" + what + " extra:" + extra);
        // Clears the preparing guard so a later tick can try to set up a player again; returning
        // false lets MediaPlayer go on to its completion handling.
        preparing = false;
        return false;
    }

    // mediaplayer报onSeekComplete
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        try {
            LogUtil.d(logTag, "AudioClipService.onSeekComplete entry player:" + mediaPlayer
                    + " mp:" + mp + " pos:" + mp.getCurrentPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // mediaplayer报onCompletion
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only logs; clip ends and loops are handled by the timer tick, not by this callback.
        LogUtil.d(logTag, "AudioClipService.onCompletion entry player1:" + mp);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.d(logTag, "AudioClipService.onPrepared entry player1:" + mediaPlayer);
        try {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                LogUtil.d(logTag, "AudioClipService.onPrepared entry player2:" + mediaPlayer);
                if (currentClip != null) {
                    // Maps the timeline onto the clip's source range, wrapping by clip length,
                    // e.g. start_time 2000, end_time 5000, gVideoStartTime 10000, timeline 17000
                    // gives (7000 % 3000) = 1000, so it seeks to 3000.
                    int clipLen = currentClip.end_time - currentClip.start_time;
                    int gPos = (timeline - currentClip.gVideoStartTime) % clipLen;
                    mediaPlayer.seekTo(currentClip.start_time + gPos);
                }
                // When playback is not wanted the player is left prepared and seeked but not
                // started; preparing is cleared only past this point or in the catch.
                if (!playing) {
                    return;
                }
                LogUtil.d(logTag, "onPrepared--->"
                        + timeline + " | myView--->" + (renderView == null ? "=false" : renderView.isRenderBlock));
                // Starts only if the RenderView exists, is not blocked and is itself playing;
                // otherwise the tick starts it later once these hold.
                if (renderView != null && !renderView.isRenderBlock && renderView.isPlaying()) {
                    mediaPlayer.start();
                }
                preparing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Also reached by a zero-length clip, whose modulo throws ArithmeticException, so the
            // guard is released either way.
            preparing = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.d(logTag, "onUnbind");
        // Stops ticking on unbind but keeps the player; it is released in onDestroy through
        // stopPlay.
        stopTimerTask();
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if it is killed after being started.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A placeholder player with no data source; initPlayer2 releases it and creates a new one
        // for the first clip.
        mediaPlayer = new MediaPlayer();
    }

    public class LocalBinder extends Binder {
        public FxSoundService getService() {
            return FxSoundService.this;
        }
    }

    /**
     * 设置播放的片段
     * 
     * @param clips
     */
    public synchronized void setClips(List<AudioClip> clips) {
        this.clips = clips;
        // Resets the position to the start of the new list; currentClip is kept, so the tick
        // replaces the player only when the clip found differs by reference.
        this.timeline = 0;
    }

    /**
     * 设置当前播放的时间线
     * 
     * @param position
     */
    public void setTimeline(int position) {
        this.timeline = position;
    }

    /**
     * 设置renderView，用于判断
     * 
     * @param myView
     */
    public void setRenderView(RenderView myView) {
        this.renderView = myView;
    }

    /**
     * 跳转到某个时间线，并根据isPlaying播放指定的音频
     * 
     * @param position
     * @param isPlaying
     * @return 返回当前的Playing状态
     */
    public synchronized boolean seekAudio(int position, boolean isPlaying) {
        LogUtil.d(logTag, "seekAudio render_time: " + position
                + " | isPlaying: " + isPlaying
                + " | player: " + mediaPlayer);
        this.playing = isPlaying;
        this.timeline = position;
        if (!playing) {
            if (mediaPlayer != null) {
                // With playback off, a jump to 0 rewinds the current player to its clip's start so
                // it is ready for the next start.
                if (position == 0 && currentClip != null) {
                    mediaPlayer.seekTo(currentClip.start_time);
                }
                if (mediaPlayer.isPlaying()) {
                    LogUtil.d(logTag, "seekAudio player.pause()");
                    mediaPlayer.pause();
                }
            }
            return isPlaying;
        }

        // From here playback is wanted, so the player is brought to the clip under the new
        // position.
        AudioClip audioClip = findClipAt(timeline);
        if (audioClip == null) { // 结束，或者播放时间前不存在
            // No clip covers the position, so the player is released and the caller is told
            // playback is not running.
            stopMediaPlayer();
            return false;
        } else if (audioClip.equals(currentClip)) {
            if (mediaPlayer != null) {
                // Same clip: seek within it, wrapping by clip length as in onPrepared; a
                // zero-length clip seeks to start_time.
                int clipLen = audioClip.end_time - audioClip.start_time;
                int gPos = 0;
                if (clipLen > 0) {
                    gPos = (timeline - audioClip.gVideoStartTime) % clipLen;
                }
                try {
                    if (!playing) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    }
                    mediaPlayer.seekTo(audioClip.start_time + gPos);
                } catch (Exception e) {
                    // A failed seek drops the player; the next tick sees no player playing and
                    // builds a fresh one.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    e.printStackTrace();
                }
            }
        } else {
            currentClip = audioClip;
            // Different clip: a new player is prepared in SEEK mode, and onPrepared seeks it to
            // the timeline offset.
            initPlayer2(currentClip, PlayMode.SEEK);
        }
        return isPlaying;
    }

    /**
     * 找到timeline时间点的片段
     * 
     * @param timeline
     * @return
     */
    public AudioClip findClipAt(int timeline) {
        if (clips == null) {
            return null;
        }

        // Each range is half-open, so a position equal to gVideoEndTime belongs to the next clip;
        // with overlapping clips the first in list order wins.
        for (AudioClip audioClip : clips) {
            if (timeline >= audioClip.gVideoStartTime && timeline < audioClip.gVideoEndTime) {
                return audioClip;
            }
        }
        return null;
    }

    /**
     * 停止timer
     */
    public synchronized void stopTimerTask() {
        LogUtil.d(logTag, "stopTimerTask");
        // Clearing the guard here lets the next tick or seek prepare a new player even if an
        // earlier preparation never reported back.
        preparing = false;
        if (timer != null) {
            // Cancelling the Timer stops future ticks; a tick already waiting on the lock returns
            // early because timerTask no longer points to it.
            timer.purge();
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private synchronized void stopMediaPlayer() {
        LogUtil.d(logTag, "stopMediaPlayer");
        preparing = false;
        if (mediaPlayer != null) {
            // Clearing currentClip makes the next tick treat any clip found as new and prepare a
            // player for it.
            currentClip = null;
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        // Called even when no player existed, so the audio session helper is updated on every
        // stop.
        AudioSessionHelper.getInstance().setState(1, false);
    }

    /**
     * 开始播放
     */
    public synchronized void startPlay() {
        LogUtil.d(logTag, "startPlay");
        // Without clips there is nothing to sync, so no timer is started and playing stays
        // unchanged.
        if (clips == null) {
            return;
        }
        playing = true;

        // Cancels any earlier timer so only one task ticks at a time; the first tick runs at once
        // (delay 0).
        stopTimerTask();
        timer = new Timer(true);
        timerTask = new PlaybackTimerTask();
        timer.schedule(timerTask, 0, tickMs);
    }

    public synchronized void pausePlay() {
        LogUtil.d(logTag, "pausePlay");
        playing = false;

        stopTimerTask();

        if (mediaPlayer != null) {
            // The pause runs on a new thread outside the lock and acts on whichever player the
            // field holds when it runs, which may be null or newer.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MediaPlayer p = mediaPlayer;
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
        LogUtil.d(logTag, "stopPlay");

        stopTimerTask();

        // Releases the player after the timer is gone, so no tick can use it in between.
        stopMediaPlayer();

    }

    @Override
    public synchronized void onDestroy() {
        LogUtil.d(logTag, "onDestroy");
        stopPlay();

    }

    private synchronized int initPlayer2(AudioClip clip, PlayMode mode) {

        // Refuses to rebuild while a preparation is pending; returns 0, the same value as a
        // failure.
        if (preparing) {
            return 0;
        }

        preparing = true;
        playMode = mode;
        LogUtil.d(logTag, "initPlayer");

        try {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaPlayer = null;
            }
            // Always builds a fresh player rather than reusing the old one, since a released
            // player cannot be set up again.
            mediaPlayer = new MediaPlayer();
            // The new player is bound to the shared audio session before its data source is set.
            AudioSessionHelper.bindPlayer(mediaPlayer);
            mediaPlayer.setDataSource(clip.path);
            currentPath = clip.path;
            mediaPlayer.setVolume(clip.volume, clip.volume);
            LogUtil.d(null, "AudioTest AudioCLipService setVolume volume1:" + clip.volume);
            currentClip = clip;
            mediaPlayer.setLooping(clip.isLoop);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            // Synchronous prepare on the calling thread, often the timer thread; the seek to the
            // timeline offset happens in onPrepared.
            mediaPlayer.prepare();

            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception during setup lands here, releasing the guard so a later tick can retry.
        preparing = false;
        return 0;

    }

    /**
     * 设置音量
     * 
     * @param leftVolume
     * @param rightVolume
     * @return
     */
    public boolean setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            // Clamps each channel to 0..1, e.g. 1.5 becomes 1 and -0.2 becomes 0; returns false
            // when there is no player or the call throws.
            if (leftVolume < 0) {
                leftVolume = 0;
            } else if (leftVolume > 1) {
                leftVolume = 1;
            }

            if (rightVolume < 0) {
                rightVolume = 0;
            } else if (rightVolume > 1) {
                rightVolume = 1;
            }

            try {
                LogUtil.d(null, "AudioTest AudioCLipService setVolume volume2:" + leftVolume);
                mediaPlayer.setVolume(leftVolume, rightVolume);
            } catch (Exception e) {

                e.printStackTrace();
                return false;
            }
            return true;
        } else {
            return false;
        }

    }

    private class PlaybackTimerTask extends TimerTask {
        @Override
        public void run() {
            synchronized (FxSoundService.this) {
            // A tick that waited while the task was stopped or replaced does nothing.
            if (timerTask != this) {
                return;
            }
            LogUtil.d(logTag, "Timeline--->"
                    + timeline + " | myView.isRenderBlock--->" + (renderView == null ? "=(false)" : renderView.isRenderBlock));
            try {

                // Without a RenderView there is nothing to follow, so sound is paused and the tick
                // ends.
                if (renderView == null) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    return;
                }
                AudioClip audioClip = findClipAt(timeline);
                // 未被渲染阻塞、未在准备且当前时间点存在片段时继续播放音乐
                if ((!renderView.isRenderBlock && mediaPlayer != null &&
                        !mediaPlayer.isPlaying() && !preparing && audioClip != null) &&
                        renderView.isPlaying()) {
                    mediaPlayer.start();
                }

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // 未播放，或者myView.isRenderBlock为true的时候，就暂停并退出
                    if ((false == playing) || renderView.isRenderBlock) {
                        mediaPlayer.pause();
                    } else if ((timeline
                            + tickMs + 100) > currentClip.gVideoEndTime) {
                        mediaPlayer.pause();
                        stopMediaPlayer();
                    } else {
                        int playPos = mediaPlayer.getCurrentPosition();
                        int playLen = mediaPlayer.getDuration();

                        // 单位都是毫秒
                        int endTime = currentClip.end_time;
                        int clipDura = currentClip.end_time - currentClip.start_time;
                        int axisDura = currentClip.gVideoEndTime - currentClip.gVideoStartTime;
                        int maxTime = endTime;

                        // maxTime is the source position where this clip's sound must end, e.g.
                        // start_time 1000, end_time 9000, axis 5000 gives clipDura 8000 >
                        // axisDura, so maxTime becomes 6000.
                        if (clipDura > currentClip.fxDuration && axisDura > clipDura) {
                            maxTime = currentClip.start_time + currentClip.fxDuration; // 片段长度超过特效时长时，以特效时长为准
                        }

                        if (axisDura < clipDura) {
                            // 音频到达时间线的结束时间时候必须停止
                            maxTime = currentClip.start_time + axisDura;
                        }

                        LogUtil.d(logTag, "playPos:"
                                + playPos + "---end_time:" + currentClip.end_time + "---start_time:"
                                + currentClip.start_time + "---length:"
                                + playLen + "---axisDura:" + axisDura + "---clipDura:" + clipDura
                                + "---gStart:"
                                + currentClip.gVideoStartTime + "---gEnd:"
                                + currentClip.gVideoEndTime);
                        // Acts two ticks (20 ms) before maxTime so the seek lands before the
                        // player runs past it.
                        if ((playPos + tickMs + tickMs) >= maxTime) {
                            LogUtil.d(logTag, "reach end_time" + currentClip.end_time);
                            if (currentClip.isLoop) {
                                // When the file itself is about to end, the loop restarts at
                                // start_time.
                                if ((playPos + tickMs + tickMs) >= currentClip.duration) {
                                    // 如果已经达到文件结束，就调到开始时间
                                    LogUtil.d(logTag, "reach maxTimeline1:" + timeline);
                                    mediaPlayer.seekTo(currentClip.start_time);
                                } else if ((timeline
                                        - currentClip.gVideoStartTime) > clipDura) {
                                    LogUtil.d(logTag, "reach maxTimeline2:" + timeline);
                                    mediaPlayer.seekTo(currentClip.start_time);
                                } else if (((playPos + tickMs + tickMs) >= currentClip.fxDuration)
                                        && (axisDura > clipDura)) {
                                    // 如果播放时间已经达到fxduration,时间线时间尚未到达音频段结束时间，重新开始播放。
                                    int gPos = (timeline + tickMs + tickMs
                                            - currentClip.gVideoStartTime) % currentClip.fxDuration;
                                    LogUtil.d(logTag, "reach maxTimeline3:"
                                            + timeline + " | loopPos:");
                                    // Any position at or before zero, past end_time or past the
                                    // file falls back to start_time.
                                    if (gPos <= 0 || (currentClip.start_time + gPos) >= currentClip.end_time
                                            || gPos >= currentClip.duration) {
                                        mediaPlayer.seekTo(currentClip.start_time);

                                    } else {
                                        mediaPlayer.seekTo(currentClip.start_time + gPos);
                                    }
                                }

                            } else {
                                // A non-looping clip keeps playing; the timeline check above stops
                                // it near its end.
                                LogUtil.d(logTag, "不执行循环");
                            }
                        } else {
                            if (audioClip == null) {
                                return;
                            }
                            if (preparing) {
                                return;
                            }

                            // Compared by reference: a different clip object under the timeline
                            // swaps in a new player while the old one plays.
                            if (audioClip != currentClip) {
                                stopMediaPlayer();
                                // 找到了片段，并且和原片段不一样，就直接执行
                                currentClip = audioClip;
                                LogUtil.d(logTag, "执行1 != initPlayer()");
                                initPlayer2(currentClip, PlayMode.NORMAL);
                            }

                        }
                    }
                } else {
                    // Player missing or not running: prepare one for the clip under the timeline
                    // unless none exists, one is pending, or the clip is about to end.
                    if (audioClip == null) {
                        return;
                    }

                    if (preparing) {
                        return;
                    }
                    // 如果Timeline在gVideoEndTime结束位置，就忽略
                    if (timeline
                            + tickMs + 100 > audioClip.gVideoEndTime) {
                        return;
                    }
                    currentClip = audioClip;
                    LogUtil.d(logTag, "执行2 pase initPlayer()");
                    initPlayer2(currentClip, PlayMode.NORMAL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        };
    };

}
