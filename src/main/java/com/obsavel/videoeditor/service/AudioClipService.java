/*
 * Bound service that plays the project's sound clips in step with the video timeline preview. A
 * caller binds through LocalBinder and passes in the clip list, the PreviewPlayer, the ClipManager
 * and the timeline position. startPlay then runs PlayTask every 50 ms on a Timer thread, while
 * seekAudio2 repositions on demand. Each tick finds the clip under timelinePos and loads it into
 * the single MediaPlayer through initPlayer. It starts or pauses that player to follow the
 * preview's paused and playing state, handles looping at the clip end and corrects drift with
 * syncAudioToVideo. mediaPlayer, currentClip, preparing and timelinePos are shared between the
 * caller's threads and the timer thread.
 */
package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.config.AudioEffect;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.tool.LogUtil;

import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.FxGlobal;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xvideo.videoeditor.database.SoundEntity;

/**
 * 根据timeline的当前时间精确同步播放的视频和音乐
 */
public class AudioClipService extends Service implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

	private final String tag = "AudioClipService";
	/** 声音片段列表（来之Timeline） */
	private ArrayList<SoundEntity> soundClips;
	
	/** 预览时每隔一段时间，取当前硬解码所在时间与播放器所在时间进行同步。 */
	private Timer playTimer = null;	
	
	/** 播放状态下，每隔 updateInterval 毫秒触发一次。 */
	private PlayTask playTask = null;			
	
	private final int updateInterval = 50;	
	
	/** 每创建一个媒体播放器都需要时间。为避免阻塞UI线程，使用一个监视变量。 */
	private boolean preparing = false;
	
	/** 由Timeline引用过来，用于查找音频和视频对齐。*/
	private ClipManager timeline = null;

	/** 保存当前音频片段所在的路径 */
	private String currentPath = null;

	/**
	 * NORMAL is used for loads from PlayTask. SEEK is used for loads from seekAudio2, where
	 * onPrepared does not start playback unless seekPlaying is set.
	 */
	private enum PlayMode {NORMAL, SEEK}
    private PlayMode playMode = PlayMode.NORMAL;
	private int lastSeekPos  = 0;
	private int lastSeekEnd  = 0;

	
	private int timelinePos;		// 记录时间线的位置
	private MediaPlayer mediaPlayer;
	private SoundEntity currentClip;// 当前正在播放的音频片段
	private boolean seekPlaying;    // 是否正在播放
	private PreviewPlayer playerView;	
	
	//	-----------------------------------------------------------------------------------
	//  播放
	//  -----------------------------------------------------------------------------------
	
	/** 本地绑定用的Binder，返回服务实例。 */
	public class LocalBinder extends Binder {
		public AudioClipService getService() {
			return AudioClipService.this;
		}
	}	
	
	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	 
	@Override
    public boolean onUnbind(Intent intent) {
        LogUtil.log(tag, "onUnbind");
        // Only the timer is stopped here; the player is released in stopPlay and onDestroy.
        stopTimerTask();
        return super.onUnbind(intent);
    } 	
	
	/** 播放完毕，如果是循环播放 */
	@Override
	public void onCompletion(MediaPlayer player1) {
		LogUtil.log(tag,
				"AudioClipService.onCompletion entry player1:"
						+ player1);

	}

	/** Called to indicate an error. */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtil.log(tag,
				"AudioDebug AudioClipService.onError entry player:"
						+ mediaPlayer + " what:" + what
						+ " extra:" + extra);
		// Returning false means MediaPlayer also calls onCompletion, which only logs.
		preparing = false;
		return false;
	}

	/** Called when the media file is ready for playback. */
	/** 如果不加onPrepared，视频，声音都无法播放 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtil.log(tag,
				"AudioDebug AudioClipService.onPrepared entry player1:"
						+ mediaPlayer);
		try {
			if (mediaPlayer == null || mediaPlayer.isPlaying()) {
				return;
			}
			LogUtil.log(tag,
					"AudioClipService.onPrepared entry player2:"
							+ mediaPlayer);
			if (null != currentClip) {
				// Maps the timeline into the clip's trimmed span and wraps for loops. For example,
				// with start_time 2000, end_time 7000, gVideoStartTime 10000 and timelinePos
				// 23000, the offset is 13000 % 5000 = 3000, so the seek is to 5000. If end_time
				// equals start_time, the modulo throws and the catch clears preparing.
				int pointOffset = (timelinePos - currentClip.gVideoStartTime)
						% (currentClip.end_time - currentClip.start_time);
				mediaPlayer.seekTo(currentClip.start_time + pointOffset);
			}

			// 是否为预览
			if (playMode == PlayMode.SEEK && seekPlaying == false) {
				// This returns before preparing is cleared, so PlayTask will not load another clip
				// until stopTimerTask or stopMediaPlayer resets it, for example through startPlay.
				return;
			}

			if (null != playerView) {
				// The player is started only while the preview is neither paused nor stopped.
				if (!playerView.paused) {
					if (playerView.isPlaying()) {
						LogUtil.log(tag,
						 				"AudioDebug player.start() pos:" +mediaPlayer.getCurrentPosition());
						mediaPlayer.start();
					}
				}
			}
			preparing = false;

		} catch (Exception e) {
			e.printStackTrace();
			preparing = false;
		}

	}

	/** Called to indicate the completion of a seek operation. */
	@Override
	public void onSeekComplete(MediaPlayer mp) {

		try {
			LogUtil.log(tag,
					"AudioClipService.onSeekComplete entry player:"
							+ mediaPlayer + " mp:"+ mp +" pos:"+mp.getCurrentPosition());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//如果该服务被终止，则会尝试重新创建，此时可接收到的 intent 应为null。
		return START_STICKY;
	}	
	
	/** 载入项目时，将相应的音乐片段传递过来。 */
	public synchronized void setSoundClips(ArrayList<SoundEntity> clips) {
		soundClips = clips;
		// A new project restarts the timeline at 0.
		timelinePos = 0;
		if (null != soundClips) {
			LogUtil.log(tag, "mSoundClips--->" + soundClips.size());		
			for (SoundEntity tmp : soundClips) {
				LogUtil.log(tag, "mSoundClips--->" + tmp.gVideoStartTime
						+ "--" + tmp.start_time + "--"
						+ tmp.gVideoEndTime);
			}
		}
	}	
	
    /** 载入Timeline时时调用。传到play()方法点时间 */
    public void setTimelinePos(int pos) {
    	timelinePos = pos;
    }
    
    
    /** 载入Timeline时调用。*/
	public void setPlayerView(PreviewPlayer pv) {
		playerView = pv;
	}	

	/**
	 * 将音频定位到时间线的指定位置
	 */
	public synchronized boolean seekAudio2(int render_time, boolean isPlaying) {
		LogUtil
				.log(tag, "seekAudio()player:android.media.MediaPlayer@43aacd48"
						+ " render_time: " + render_time + " | isPlaying: "
						+ isPlaying);
		// seekPlaying decides both whether the player is paused below and whether onPrepared may
		// start it.
		seekPlaying = isPlaying;// 是否正在播放
		this.timelinePos = render_time; // 当前时间
		SoundEntity clip = findClipAt(timelinePos);
		if (null == clip) {
			// No clip covers this time, so the player is released and false is returned whatever
			// isPlaying was.
			stopMediaPlayer();
			return false;
		}

		if (clip.equals(currentClip)) {
			// 找到的片段是当前已经播放的片段，只需处理Seek即可
			if (mediaPlayer != null) {
				int pointOffset = 0;
				final int axisDuration = clip.end_time - clip.start_time;
				// A zero-length trimmed span keeps the offset at 0 instead of dividing by zero.
				if (axisDuration > 0) {
					pointOffset = (timelinePos - clip.gVideoStartTime)
							% axisDuration;
				}
				try {
					if ((seekPlaying == false) && mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
					mediaPlayer.seekTo(clip.start_time + pointOffset);
				} catch (Exception e) {
					// After a failed seek the player is dropped. The next load for a different
					// clip creates a new one.
					mediaPlayer.release();
					mediaPlayer = null;
					e.printStackTrace();
				}
			}
		} else {
			// 找到了要播放的片段
			if (!preparing) {
				currentClip = clip;
			}
			// initPlayer does nothing while another load is preparing, so currentClip keeps the
			// clip that is loaded.
			initPlayer(currentClip, PlayMode.SEEK);
		}

		return isPlaying;
	}	
	
	/**
	 * 返回指定时间上应该播放的音乐片段
	 * 
	 * @return 找到了返回音乐片段，未找到返回null。
	 */
	public SoundEntity findClipAt(int totalTime) {
		if (soundClips != null) {
			for (SoundEntity element : soundClips) {
				// The interval is half-open, so a clip ending at 5000 and another starting at 5000
				// do not both match. With overlaps, the first clip in list order wins.
				if (totalTime >= element.gVideoStartTime
						&& totalTime < element.gVideoEndTime) {
					return element;
				}
			}
		}
		return null;
	}	
	
	/** 停止播放定时任务 */
	public synchronized void stopTimerTask() {
		LogUtil.log(tag, "AudioDebug AudioClipService.stopTimerTask");
		// Clearing preparing lets the next PlayTask or seek start a fresh load.
		preparing = false;

		if (playTimer != null) {
			playTimer.purge();
			playTimer.cancel();
			playTimer = null;
		}

		if (playTask != null) {
			playTask.cancel();
			playTask = null;
		}		
	}	

	/**
	 * 如果播放器不为空，引用置空。只清除数据，不操作数据库。
	 */
	public synchronized void stopMediaPlayer() {
		LogUtil.log(tag, "stopMediaPlayer");
		preparing = false;

		if (mediaPlayer != null) {
			// currentClip is cleared only when a player existed, so a clip remembered without a
			// player survives this call.
			currentClip = null;
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer = null;
		}
		
		// The audio effect on slot 1 is disabled on every call, even when there was no player.
		AudioEffect.getInstance().setEffectEnabled(1, false);
	}	
	
	
	/**
	 * 开始播放
	 */
	public synchronized void startPlay() {
		LogUtil.log(tag, "startPlay");

		if (soundClips == null) {
			return;
		}

		seekPlaying = true;
		// Stopping the old timer first guarantees a single PlayTask. Timer(true) runs it on a
		// daemon thread, with the first tick immediately.
		stopTimerTask();		
		playTimer = new Timer(true); // 先定一个参数先初始化timer
		playTask = new PlayTask(); // 定义timer task
		playTimer.schedule(playTask, 0, updateInterval); // 每隔 updateInterval 毫秒调用一次定时器。
	}	
	
	/** 处于播放模式，播放过程不暂停。*/
	private class PlayTask extends TimerTask  {
		@Override
		public void run() {
			synchronized (AudioClipService.this) {
			// A tick that waited while the task was stopped or replaced does nothing.
			if (playTask != this) {
				return;
			}
			LogUtil.log(tag,"Timeline--->"+ timelinePos+ " | seekPlaying:"+seekPlaying+" myView:"+playerView);
			
			try {
				// Without a preview to follow, playback pauses and the task cancels itself.
				if (null == playerView) {
					if (null != mediaPlayer && mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
					stopTimerTask();
					return;
				}
				
				SoundEntity clip = findClipAt(timelinePos);
				if (null != currentClip) {
					// Playback is stopped once the timeline is within 75 ms of the current clip's
					// end. For example, with gVideoEndTime 30000 and timelinePos 29950, 30025 >
					// 30000, so the clip stops.
					if (timelinePos+75 > currentClip.gVideoEndTime) { //timeline 播放结束
						stopMediaPlayer();
						return;
					}				
				}
				
				if (null == clip) { //timeline超过音频时间			
					stopMediaPlayer();
					return;
				}				
				
				if (playerView.paused == false && mediaPlayer != null && !mediaPlayer.isPlaying()) {
					// The player is started only when a load is not in flight and the preview is
					// actually playing.
					if (!preparing && clip !=null ) { //播放器已准备好但未在播放时开始播放
						if (playerView.isPlaying()) {
							mediaPlayer.start();
						}
					}
				}
				
				syncAudioToVideo(); // 音频同步
					
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					// The player is paused whenever the caller's play flag is off or the preview
					// is paused or stopped.
					if (!seekPlaying || playerView.paused || playerView.isPlaying() == false) {
						mediaPlayer.pause();

					} else {

						int playPos = mediaPlayer.getCurrentPosition();
						int length = mediaPlayer.getDuration();
						int endTime = currentClip.end_time;
						int clipDuration = currentClip.end_time - currentClip.start_time;
						final int axisDuration = currentClip.gVideoEndTime - currentClip.gVideoStartTime;

						// If the clip occupies less timeline than its trimmed span, playback ends
						// early. For example, with start_time 1000, end_time 9000 and 5000 ms on
						// the timeline, endTime becomes 6000 instead of 9000.
						if (axisDuration < clipDuration) {
							endTime = currentClip.start_time + axisDuration;
						}
						LogUtil.log(tag, "seekPlaying: " + seekPlaying
								+ " playPos:" + playPos
								+ "---end_time:" + currentClip.end_time
								+ "|" + endTime
								+ "---start_time:" + currentClip.start_time
								+ "---length:" + length
								+ "---axisDura:" + axisDuration
								+ "---clipDura:" + clipDuration
								+ "---gStart:" + currentClip.gVideoStartTime
								+ " | gVideoStartTimeLine:" + timelinePos
								+ "---gEnd:" + currentClip.gVideoEndTime 	);
						// Looks one tick ahead, 50 ms plus 10, so the end is caught before the
						// next tick overshoots it.
						playPos += ( updateInterval + 10 );
						if (playPos >= endTime) { // 达到一段的结束时间。
							LogUtil.log(tag, "reach end_time" + currentClip.end_time);
													
							 if (currentClip.isLoop) {
								// At the file's full duration the player rewinds to the trimmed
								// start. Before that, it rewinds only once the timeline has run
								// more than one trimmed span past the clip start.
								if (playPos >= currentClip.duration) {
									mediaPlayer.seekTo(currentClip.start_time);
								} else {
			                        if (timelinePos - currentClip.gVideoStartTime > clipDuration) {//防止误判timeline播放完毕的情况
			                            LogUtil.log(tag, "reach maxTimeline" + timelinePos);
			                            mediaPlayer.seekTo(currentClip.start_time);															
			                        }
								}
							} else {
		                        LogUtil.log(tag, "不执行循环");  //播放器已播放。等待片段定位，或timeline结束
		                    }
							
						} else {
							
							// The timeline has moved into a different clip while the current one
							// is still playing, so the old player is released and the new clip
							// loaded.
							if (clip != null && !preparing && clip != currentClip) {
								stopMediaPlayer();
								// 找到了要播放的片段
								currentClip = clip;
								initPlayer(currentClip, PlayMode.NORMAL);
							}
						}

					}
				} else {
					// This branch covers no player or a player that is not playing. Any such tick
					// with nothing preparing reloads the clip under the timeline from its file.
					if (clip != null && !preparing) {
						currentClip = clip;
						initPlayer(currentClip, PlayMode.NORMAL);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		}
	}	

	
	/**
	 * 暂停播放
	 */
	public synchronized void pausePlay() {
		LogUtil.log(tag, "pausePlay");
		stopTimerTask();
		if (null != mediaPlayer) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止所有播放
	 */
	public synchronized void stopPlay() {
		LogUtil.log(tag, "stopPlay");
		stopTimerTask();
		stopMediaPlayer();
	}

	@Override
	public synchronized void onDestroy() {
		LogUtil.log(tag, "onDestroy");
		stopPlay();
	}


	/**
	 * Timeline指定位置，查找播放器，进行初始化。
	 */
	private synchronized int initPlayer(SoundEntity clip, PlayMode seek) {
		int result = 0;

		LogUtil.log(tag,
				"AudioDebug AudioClipService.initPlayer---1");
		// Only one load runs at a time; a second request returns 0 without changing anything.
		if (preparing) {
			return result;
		}
		preparing = true;
		playMode = seek;
		
		LogUtil.log(tag,
				"AudioDebug AudioClipService.initPlayer---2");
		try {
			
			
			if (mediaPlayer != null) {
				try {
					mediaPlayer.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
			
			currentClip = clip;

			if (null == mediaPlayer) {
				// Create player and prepare source
				mediaPlayer = new MediaPlayer();

			} else {
				// An existing player is reset and reused rather than recreated.
				mediaPlayer.reset();
			}
			mediaPlayer.setDataSource(clip.path);
			
			AudioEffect.setup(mediaPlayer);

			currentPath = clip.path;
					
			if (AudioEffect.getInstance().applyEffect(mediaPlayer, clip, 1, 1) == false) {
				// Used when no effect is applied: musicset_video is a 0–100 share taken from the
				// music. For example, 30 gives a volume of 0.7 on both channels.
				mediaPlayer.setVolume((100 - clip.musicset_video) / 100F,
						(100 - clip.musicset_video) / 100F);
				LogUtil.log(null, "AudioTest AudioCLipService setVolume volume1:"+(100 - clip.musicset_video) / 100F);
			}
			
			mediaPlayer.setLooping(clip.isLoop);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			// prepare() is synchronous, so this call blocks its caller, which is the timer thread
			// or the seekAudio2 caller.
			mediaPlayer.prepare();
			result = 1;
		}  catch (Exception e) {
			e.printStackTrace();
			// On any failure preparing is cleared so a later tick can retry, and 0 is returned.
			preparing = false;
		}
		return result;
	}

	/**
	 * 调整声音 volume范围[0,1]，0音量最小，1音量最大
	 */
	public boolean setVolume(float leftVolume, float rightVolume) {
		if (null != mediaPlayer) {
			// Each channel is clamped to [0,1], so 1.4 becomes 1 and -0.2 becomes 0. The result is
			// false when there is no player or the set fails.
			if (leftVolume < 0f) {
                leftVolume = 0f;
            } else if (leftVolume > 1){
                leftVolume = 1f;
            }
			if (rightVolume < 0f) {
                rightVolume = 0f;
            } else if (rightVolume > 1){
                rightVolume = 1f;
            }
			try {
				LogUtil.log(null, "AudioTest AudioCLipService setVolume volume2:"+leftVolume);
				mediaPlayer.setVolume(leftVolume, rightVolume);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 关联Timeline控制器和当前时间线位置。
	 */
	public void setTimelineController(ClipManager controller, int pos) {		
		this.timelinePos = pos;
		this.timeline = controller;
	}
	

	/** 自动同步。*/
	public void syncAudioToVideo() {

		if (null != timeline) { 
			// getClipIndex takes seconds, so the millisecond timeline position is divided by 1000.
			int idx = Integer.valueOf(timeline.getClipIndex(timelinePos/1000f));
			
			if (null != timeline.getTimeline().getClipList()) {
				ClipEntity videoClip = (ClipEntity) timeline.getTimeline().getClipList().get(idx);
				
				if (videoClip.type == MediaType.Video) {
					
					try {
						if (null != mediaPlayer && mediaPlayer.isPlaying() 
								&& FxGlobal.renderFrameCount >= 5) { //渲染进度大于5帧
							SoundEntity audioClip = findClipAt(timelinePos);
							int interval = 0;
							
							// Only clips with isCamera set are corrected; other audio runs on its
							// own clock.
							if (audioClip.isCamera) { //仅录制音乐才必须与视频完全同步
								//考虑到编辑视频的移动，音频要想同步得考虑trim时间（Timeline操作会修改片段在video文件的开始时间(float)）
								//帧渲染进度 + 部分片段相对于Timeline的开始时间 - 片段从video的开始时间 得到当前渲染进度与在video首中的时间差。
								int videoTs = (int)(videoClip.gVideoClipStartTime*1000)+FxGlobal.getRenderPosition() 
										 - (int)(videoClip.trimStartTime *1000);
								int audioTrimDuration = audioClip.end_time - audioClip.start_time;
								
								if (audioTrimDuration <= 0) {//兼容旧版(无end/start time)
									audioTrimDuration = audioClip.duration;
								}
								// This is the whole number of finished loops times the span. For
								// example, with gVideoStartTime 0, a span of 4000 and videoTs
								// 9500, it gives 2 loops, or 8000. A player at start_time+1200
								// then gives audioTs 9200.
								int audioClipsTime = ((int)(videoTs -  audioClip.gVideoStartTime)/audioTrimDuration)*(audioTrimDuration);
								int audioTs = audioClip.gVideoStartTime + audioClipsTime +(mediaPlayer.getCurrentPosition() - audioClip.start_time);
								
								LogUtil.log(null, "AudioClipService-11 gap:"
										+(videoTs - audioTs)+
										" videoTs:"+videoTs+
										" audioTs:"+audioTs+
										" audioTrimDuration:"+audioTrimDuration+
										" audioClipsTime:"+audioClipsTime);
								LogUtil.log(null, "AudioClipService-22 gap:"+
										(videoTs - audioClip.gVideoStartTime) +
										" audioClipNum:" + 
										(videoTs - audioClip.gVideoStartTime)/audioTrimDuration);
								LogUtil.log(null, "AudioClipService-33 gap:" + 
										(mediaPlayer.getCurrentPosition() - audioClip.start_time) + 
										" playPos:" + mediaPlayer.getCurrentPosition());
								LogUtil.log(null, "AudioClipService-44 gap:" + 
										"("+audioClip.end_time +"-"+ audioClip.start_time + ")" +"=" + 
										(audioClip.end_time - audioClip.start_time) + 
										" audioDuration:" + audioClip.duration);

								// 取音视频时间差的绝对值
							    if (audioTs >= videoTs) {
									interval = audioTs - videoTs;
								} else {
									interval = videoTs - audioTs;
								}
								
							    LogUtil.log(null, "AudioClipService-55 interval:"+interval);
								// Continuing the example, the gap is 300 ≥ 200 and 9200 > 8000, so
								// the audio is re-seeked to 9500. Gaps under 200 ms are left
								// alone.
								if (interval >= 200 && audioTs > audioClipsTime+audioClip.gVideoStartTime) {
									LogUtil.log("MUSIC_VIDEO_DEBUG","WOWO sync interval:"
									+interval+",audioTs:"+audioTs
									+",videoTs:"+videoTs);
									LogUtil.d("MUSIC_VIDEO_DEBUG","WOWO sync the music? :"+"path:"+audioClip.path);
									LogUtil.d("MUSIC_VIDEO_DEBUG","WOWO sync the music? :"+"mCurrentPath:"+currentPath);
									if (currentPath != null && currentPath.equals(audioClip.path)) {
										seekAudio2(videoTs, true);
									}
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}	

}
