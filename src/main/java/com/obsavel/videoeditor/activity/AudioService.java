/*
 * Plays one audio file between a start and an end position as a started service, optionally
 * looping that range. When no player exists, a start command reads path, starttime, endtime and
 * isLoop from the extras and prepares a MediaPlayer at the start position. Later commands only
 * restart playback if the player is not playing. A daemon Timer runs PlaybackTask every 50 ms to
 * pause or seek back near the end position, and onDestroy cancels the timer and releases the
 * player.
 */
package com.obsavel.videoeditor.activity;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.obsavel.videoeditor.tool.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener {
	MediaPlayer player;
	private int startTime;
	private int endTime;
	private boolean looping = false;
	private Timer timer = null;
	private PlaybackTask timerTask = null;
	/**
	 * Polling period in milliseconds. It is also the lead time before endTime at which the range
	 * counts as finished.
	 */
	private final int updateInterval = 50;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Reaching the end of the file stops the service, which leads to onDestroy releasing the
		// player.
		this.stopSelf();
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	class LocalBinder extends Binder //继承Binder
	{
	}

	private final IBinder binder = new LocalBinder();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes from a system restart of the service, and with no extras to read
		// nothing is played.
		if (intent == null) {
			LogUtil.info("VIDEOEDIT",
					"AudioService onStartCommand intent is NULL");
			return START_STICKY_COMPATIBILITY;
		}

		if (player == null) {
			Bundle bundle = intent.getExtras();// 通过Intent取出数据
			if (bundle == null) {
				LogUtil.warn("VIDEOEDIT",
						"AudioService onStartCommand Bundle is NULL");
				return START_STICKY_COMPATIBILITY;
			}
			String path = bundle.getString("path");// 通过Key取出数据
			startTime = bundle.getInt("starttime");
			endTime = bundle.getInt("endtime");
			looping = bundle.getBoolean("isLoop");

			player = new MediaPlayer();
			if (player == null) {
				return START_STICKY_COMPATIBILITY;
			}
			try {
				player.stop();
				player.reset();

				player.setDataSource(path);
				player.prepare();
				player.setOnCompletionListener(this);
				player.seekTo(startTime);
			} catch (Exception e) {
				e.printStackTrace();
				player.release();
				player = null;
				return START_STICKY_COMPATIBILITY;
			}
			if (timer == null) {
				timer = new Timer(true);
			}
		}
		// Reached on first setup, and again when a later command arrives while paused, such as
		// after PlaybackTask paused at endTime. Any old task is cancelled first, so only one
		// poller runs.
		if (!player.isPlaying()) {
			player.setLooping(looping);
			player.start();
			if (timer != null) {
				timer.purge();
			} else {
				timer = new Timer(true);
			}
			try {
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			timerTask = new PlaybackTask();
			timer.schedule(timerTask, 0, updateInterval);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		LogUtil.info("AUDIOSERVICE", "AudioService onDestroy entry");

		if (player != null) {
				if (timer != null) {
					timer.purge();
					timer.cancel();
					timer = null;
					if (timerTask != null) {
						timerTask.cancel();
					}
				}
				player.stop();
				player.release();
				
				player = null;
		}

	}

	private class PlaybackTask extends TimerTask {

		public void run() {
			LogUtil.info("AUDIOSERVICE", "AudioService continue");
			try{
			if (player == null) {
				return;
			}
			if (player.isPlaying()) {
				LogUtil.info("AUDIOSERVICE", "AudioService getDuration");
				int time = player.getCurrentPosition();
				int duration = player.getDuration();
				LogUtil.info("AudioService", "time:" + time + "  duration:"
						+ duration);

				// With endTime 5000, a position of 4960 triggers because 4960 + 50 >= 5000, so the
				// range can end up to one interval early rather than overshooting.
				if (time + updateInterval >= endTime) {
					LogUtil.info("AUDIOSERVICE", "reach end_time" + endTime
							+ "seekto start_time" + startTime + " isLoop:"
							+ looping);
					if (looping) {
						player.seekTo(startTime);
					} else {
						player.pause();
					}
				}
			}
			} catch (Exception e) {
			}
		}
	}
	
}
