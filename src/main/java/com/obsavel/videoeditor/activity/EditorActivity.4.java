/*
 * Runs the editor screen's theme and music pickers and the bar that splits volume between the
 * clips' own sound and the added music. Picking a theme loads its entity on a worker thread and
 * swaps in its music. The worker then either signals a size change or rewinds the player, and
 * saves a draft in both cases. Picking a built-in track rebuilds the sound list, resyncs the
 * timeline and audio service, rewinds the player and saves. Both pickers and the volume bar edit
 * the shared mediaDatabase sound list and push it to audioClipService so playback matches what is
 * saved.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.TimelineManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.EditorMaterialAdapter;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.entity.MaterialItem;
import com.obsavel.videoeditor.entity.MusicData;
import com.obsavel.videoeditor.event.EventMessage;
import com.obsavel.videoeditor.event.EventObserver;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.tool.EditorPreferences;
import com.obsavel.videoeditor.tool.LoadingDialog;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.RenderPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {

	public static int sScreenWidth;
	public static int sScreenHeight;

	public static Context sAppContext;
	/**
	 * Indexed by music list position in onMusicItemClick; an empty entry means no music, and index
	 * 0 is never read because position 0 opens the music picker.
	 */
	public static String sMediaTypes[] = { "", "" };

	private TimelineManager timelineManager;

	private AudioClipService audioClipService;
	private FxSoundService fxSoundService;

	private RenderPlayer mPlayer;
	private MediaDatabase mediaDatabase;

	public static Intent sLaunchIntent = null;

	private EditorMaterialAdapter effectAdapter;
	private EditorMaterialAdapter soundAdapter;

	/**
	 * Compared against the computed output size after a theme loads to decide whether the render
	 * surface must change size.
	 */
	public static int sLastWidth = 0;
	public static int sLastHeight = 0;
	public static boolean sAutoPlay = true;
	private String editorMode2;
	private boolean isLoaded;
	private boolean isDisabled;
	/**
	 * When set, theme clicks are swallowed and counted until fullscreenClickCount exceeds 2, then
	 * the lock clears.
	 */
	private boolean fullscreenClickLocked;
	private int fullscreenClickCount;
	/**
	 * Default video-volume percentage for built-in music; 0 is treated as unset and replaced by 50
	 * on first use.
	 */
	private int flagAv;
	private boolean flagAI;

	private LoadingDialog loadingDialog;
	private final int STATE_NONE;
	private final int stateRefresh;

	float scaleFactor;

	int dialogTypeB;
	Dialog exportDialog;
	SeekBar seekBar;
	TextView exportProgressText;
	boolean flagJ;

	boolean flagK;
	boolean flagL;

	private boolean autoPlayDisabled;
	private LinearLayout controlBar;
	private LinearLayout topBar;

	/**
	 * Holds the music volume percentage, always 100 minus the volume bar's progress; for example
	 * progress 30 gives 70.
	 */
	private int fadeOutMs;

	private String[] fxNames;

	int glWidth;

	int glHeight;

	private String loadType;
	private boolean clipsChanged;
	private SeekBar volumeSeekBar; // 音量调节进度条
	private TextView titleText;
	private TextView subtitleText;

	final Handler handler;

	/**
	 * Only event codes 6 to 9 refresh the theme adapters; every other code is ignored.
	 */
	private class EditorEventListener implements EventObserver {
		@Override
		public void onEvent(EventMessage event) {
			switch (event.getCode()) {
			case 6:
			case 7:
			case 8:
			case 9:
				refreshThemeAdapters();
				break;

			}
		}
	}

	private void initVolumeSeekBar() {
		topBar = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
		titleText = (TextView) findViewById(R.id.conf_volume_video);
		subtitleText = (TextView) findViewById(R.id.conf_volume_music);
		volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);
		volumeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// Analytics and the project save run once when a drag ends, not on every
					// progress step, so a drag writes the project only once.
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						JSONObject json = new JSONObject();
						try {
							json.put("百分百", fadeOutMs + "%");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						AnalyticsUtil.logEvent("调节音乐下的音量百分比", json);
						MobclickAgent.onEvent(EditorActivity.this,
								"EDITOR_SCREEN_VOLUME_SEEKBAR_SET");
						saveProject();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Music share is the complement of the video share: progress 30 leaves 70
						// for music, later sent to the audio service as 0.7.
						fadeOutMs = 100 - progress;
						// Progress 100 is pushed back to 99, which calls this listener again with
						// 99, so the music share never drops below 1%.
						if (progress == 100) {
							volumeSeekBar.setProgress(seekBar.getProgress() - 1);

						} else {
							// 修改画面声音的播放百分比
							titleText.setText(progress + "%");
							subtitleText.setText(fadeOutMs + "%");
							// In segment mode only the sound whose time range covers the playhead
							// gets the new video volume; otherwise every sound and voice entry
							// does.
							if (FxConfig.clipVolumeBySegment) {
								ArrayList<SoundEntity> tmpList = mediaDatabase
										.getSoundList();
								if (tmpList != null && mPlayer != null) {
									for (int i = 0; i < tmpList.size(); i++) {
										SoundEntity tmpSound = tmpList.get(i);
										// Player time is multiplied by 1000 to match the entries'
										// start and end times, e.g. 2.5 becomes 2500.
										int currentTimestamp = (int) (mPlayer
												.getCurrentTime() * 1000);
										if (tmpSound != null
												&& tmpSound.gVideoStartTime <= currentTimestamp
												&& tmpSound.gVideoEndTime >= currentTimestamp) {
											tmpSound.musicset_video = progress;
											// Stops at the first matching sound, so overlapping
											// entries beyond it keep their old value.
											break;
										}
									}
								}
							} else {
								ArrayList<SoundEntity> tmpList = mediaDatabase
										.getSoundList();
								if (tmpList != null) {
									for (int i = 0; i < tmpList.size(); i++) {
										SoundEntity tmpSound = tmpList.get(i);
										if (tmpSound != null) {
											tmpSound.musicset_video = progress;
										}
									}
								}

								tmpList = mediaDatabase.getVoiceList();
								if (tmpList != null) {
									for (int i = 0; i < tmpList.size(); i++) {
										SoundEntity tmpSound = tmpList.get(i);
										if (tmpSound != null) {
											tmpSound.musicset_video = progress;
										}
									}
								}
							}

							if (audioClipService != null) {
								audioClipService.setVolume(
										(fadeOutMs / 100.0f),
										(fadeOutMs / 100.0f));
							}
							// The mute tip is shown only for a drag by the user to 0, not for
							// progress set from code.
							if (fromUser) {
								if (progress == 0) {
									MobclickAgent
											.onEvent(
													EditorActivity.this,
													"EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
									ToastHelper.show(R.string.video_mute_tip);
								}
							}
							// A message with what 44 is posted after every accepted change so the
							// handler can react on the UI thread.
							Message seekbarMsg = new Message();
							seekbarMsg.what = 44;
							handler.sendMessage(seekbarMsg);
						}
					}
				});
	}

	/**
	 * A null entity hides the volume bar; otherwise the bar shows the entity's video share and its
	 * complement, e.g. 30 gives "30%" and "70%".
	 */
	private void updateVolumeControls(SoundEntity selectedEntity) {
		if (selectedEntity != null) {
			if (topBar != null) {
				topBar.setVisibility(View.VISIBLE);
			}
			if (volumeSeekBar != null) {
				volumeSeekBar.setProgress(selectedEntity.musicset_video);
			}
			if (titleText != null) {
				titleText
						.setText(selectedEntity.musicset_video + "%");
			}
			if (subtitleText != null) {
				subtitleText.setText((100 - selectedEntity.musicset_video)
						+ "%");
			}
		} else {
			if (topBar != null) {
				topBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Ignores clicks while there is no player or timeline, or while the application reports itself
	 * busy.
	 */
	private void onThemeItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mPlayer == null) {
			return;
		}
		if (timelineManager == null) {
			return;
		}
		VideoEditorApplication.getInstance();
		if (VideoEditorApplication.isBusy()) {
			return;
		}

		if (fullscreenClickLocked) {
			// With the count starting at 0, the first three locked clicks only count up to 3, the
			// fourth clears the lock, and the fifth goes through.
			if (fullscreenClickCount > 2) {
				fullscreenClickLocked = false;
			}
			fullscreenClickCount++;
			return;
		}

		fullscreenClickCount = 0;
		// Position 0 opens the theme material screen with request code 14 instead of applying a
		// theme, after recording the first click and refreshing the adapter.
		if (position == 0) {
			if (!EditorPreferences.isThemeMaterialClicked(sAppContext)) {
				EditorPreferences.setThemeMaterialClicked(sAppContext, true);

				effectAdapter.notifyDataSetChanged();
			}
			isLoaded = true;
			Bundle bundle = new Bundle();
			bundle.putInt("categoryIndex", 0);
			bundle.putString("categoryTitle",
					this.getResources().getString(
							R.string.material_category_theme));
			bundle.putBoolean("is_from_edit_page", true);
			bundle.putInt("category_type", 1);
			ActivityLauncher.startMaterialActivity(EditorActivity.this, bundle, 14);
			MobclickAgent.onEvent(sAppContext, "CLICK_MATERIAL_THEME_DOWNLOAD_EDITOR");
		} else {
			flagL = true;
			// Because flagAI is cleared here, the current-theme check below depends only on
			// whether the saved theme id equals the clicked one.
			if (flagAI) {
				flagAI = false;
			}

			EditorMaterialAdapter.ViewHolder holder = (EditorMaterialAdapter.ViewHolder) view.getTag();
			Object tag2 = holder.iconView.getTag();
            if(tag2==null){
                return;
            }
			MaterialItem item = (MaterialItem) tag2;
			final int themeId = item.id;
			if (item.type == 1) {
				return;
			}
			// The analytics event name comes from the theme id when its int value at key 1 is 0,
			// otherwise from its string value at key 3.
			if (EditorSetup.getThemeIntValue(themeId, 1) == 0) {
				MobclickAgent.onEvent(this,
						"CLICK_EDITOR_SCREEN_3DTHEME_" + item.id);
			} else {
				MobclickAgent.onEvent(this,
						EditorSetup.getThemeStringValue(themeId, 3));
			}

			JSONObject json = new JSONObject();
			try {
				json.put("主题", item.name);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			AnalyticsUtil.logEvent("使用主题", json);

			// 点击的是当前主题
			if (!flagAI
					&& mediaDatabase.getFxThemeU3DEntity() != null
					&& mediaDatabase.getFxThemeU3DEntity().fxThemeId == themeId) {

				// Clicking the active theme in edit mode pauses if playing and opens the title
				// dialog; outside edit mode it only acts when the player is paused.
				if (flagK) {
					boolean isPlaying = mPlayer.isPlaying();
					if (isPlaying) {
						setPlayState(mPlayer.isPlaying(),
								true);
					}
					showThemeTitleDialog();
				} else {
					if (!mPlayer.isPlaying()) {
						setPlayState(mPlayer.isPlaying(),
								true);
					}
				}

			} else {
				// A different theme leaves edit mode and moves the adapter's selection before the
				// heavy loading starts.
				flagK = false;
				effectAdapter.setEditMode(flagK);

				effectAdapter.setSelectedPosition(position);
				effectAdapter.setSelectedId(themeId);
				if (loadingDialog == null) {
				    loadingDialog = LoadingDialog.create(EditorActivity.this);
				}
				showProgressDialog();
				// Theme loading, audio probing and draft saving run on a worker thread; results
				// reach the UI only through handler messages 45 and 47.
				new Thread(new Runnable() {

					@Override
					public void run() {
						mediaDatabase.titleEntity = null;
						MusicData musicData = EditorSetup
								.loadThemeEntity(themeId, position, editorMode2,
										mediaDatabase, sAppContext);
						boolean isImage = loadType != null
								&& loadType.equals("image");

						mediaDatabase.initThemeU3D(musicData, true, isImage, true);

						// Position 1 clears the theme background by passing null; every other
						// position uses the loaded music data.
						if (position == 1) {
							applyThemeBackground(null);
						} else {
							applyThemeBackground(musicData);
						}

						mediaDatabase.setThemeU3dEntity(musicData);

						ArrayList<SoundEntity> list = mediaDatabase
								.getSoundList();
						// Existing user sound is kept, or the theme has no music, unless the list
						// is empty or holds only one theme sound. The else branch therefore always
						// has non-null musicData with a non-empty musicConfig.
						if (list != null
								&& list.size() != 0
								&& (list.size() != 1 || !list.get(0).isTheme)
								|| musicData == null
								|| TextUtils.isEmpty(musicData.musicConfig)) {
							if (list != null && list.size() > 0) {
								// A lone theme sound is dropped, and a lone non-camera sound is
								// stretched to the new total duration. Otherwise camera clip audio
								// is added.
								if (list.size() == 1 && list.get(0).isTheme) {
									mediaDatabase.getSoundList().clear();
								} else if(list.size() == 1 && !list.get(0).isCamera) {
									SoundEntity soundEntity = mediaDatabase.getSoundList().get(0);
									soundEntity.gVideoEndTime = mediaDatabase.getTotalDuration();
								} else {
									mediaDatabase.addCameraClipAudio();
								}
							}
						} else {
							// 添加主题音乐
							try {
								// The video share starts at 50, keeps the first non-camera sound's
								// value when there is one, and becomes 0 when videos are muted
								// outside sound areas.
								int musicset_video = 50;
								if (list != null) {
									if (list.size() >= 1) {
										if (!list.get(0).isCamera) {
											musicset_video = list.get(0).musicset_video;
										}
									}
								}

								if (list != null) {
									list.clear();
									mediaDatabase.upCameraClipAudio();
								}

								if (mediaDatabase.isVideosMuteExceptSoundArea) {
									musicset_video = 0;
								}

								int totalDuration = mediaDatabase
										.getTotalDuration();
								String filePath = "";
								String musicName = "";
								int duration = 0;
								// A musicConfig wrapped in braces is JSON holding a path relative
								// to the theme folder plus localized names; anything else is a key
								// into the application's theme music map.
								if (musicData.musicConfig.startsWith("{")
										&& musicData.musicConfig.endsWith("}")) {
									try {
										JSONObject jsonObject = new JSONObject(
												musicData.musicConfig);
										String name = musicData.u3dThemePath
												+ jsonObject.getString("path");
										File file = new File(name);
										boolean exists = file.exists();
										if (exists) {
											filePath = name;
											String langStr = LocaleUtil.getLocaleTag();
											String deviceLang = LocaleUtil.getLanguage();
											// The name is taken from the locale tag, then the
											// device language, then "en"; if none is present it
											// stays empty.
											if (!jsonObject.isNull(langStr)) {
												musicName = jsonObject
														.getString(langStr);
											} else if (!jsonObject
													.isNull(deviceLang)) {
												musicName = jsonObject
														.getString(deviceLang);
											} else if (!jsonObject
													.isNull("en")) {
												musicName = jsonObject
														.getString("en");
											}

											try {
												// MediaPlayer.create returns null on failure, so the
												// duration read then throws. The catch retries with
												// setDataSource and prepare, and the duration stays
												// 0 if both fail.
												MediaPlayer mp = MediaPlayer
														.create(
																sAppContext,
																Uri.parse(filePath));
												duration = mp.getDuration();
												mp.release();
											} catch (Exception e) {
												e.printStackTrace();
												try {
													MediaPlayer musicPlayer = new MediaPlayer();
													musicPlayer
															.setDataSource(filePath);
													musicPlayer.prepare();
													duration = musicPlayer
															.getDuration();
													musicPlayer.release();
												} catch (Exception e1) {
													e1.printStackTrace();
												}
											}

											// A track is added only with a positive duration,
											// spanning from 0 to the project's total duration.
											if (duration > 0) {
												mediaDatabase.addClipAudio(
														musicName, filePath, 0,
														duration, duration,
														true, 0, totalDuration,
														false, true);
												SoundEntity soundEntity = mediaDatabase
														.getSoundList().get(0);
												soundEntity.musicset_video = musicset_video;
												if (audioClipService != null) {
													audioClipService
															.setSoundList(mediaDatabase
																			.getSoundList());
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Map valueMap = (Map) VideoEditorApplication
											.getThemeMusicMap().get(
													musicData.musicConfig);
									if (valueMap != null) {
										String name = PathConfig
												.getThemeMusicDir()
												+ (String) valueMap
														.get("fileName");
										File file = new File(name);

										boolean exists = file.exists();
										if (exists) {
											filePath = name;
											musicName = (String) valueMap
													.get("musicName");

											// A non-numeric duration string throws here and is
											// caught by the outer handler, so no theme music is
											// added.
											duration = Integer
													.valueOf((String) valueMap
															.get("duration"));

											mediaDatabase.addClipAudio(
													musicName, filePath, 0,
													duration, duration, true,
													0, totalDuration, false,
													true);
											SoundEntity soundEntity = mediaDatabase
													.getSoundList().get(0);
											soundEntity.musicset_video = musicset_video;
											if (audioClipService != null) {
												audioClipService
														.setSoundList(mediaDatabase
																		.getSoundList());
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						int nowGlViewWidth = sLastWidth;
						int nowGlViewHeigth = sLastHeight;

						// Only indexes 1 and 2 of the computed size are read, as width and height.
						int[] outputSize = calcOutputSize();
						int outWidth = outputSize[1];
						int outHeight = outputSize[2];


						// When the output size differs, the clips are flagged as changed and
						// message 45 is sent; otherwise playback is stopped, rewound to the first
						// clip's trim start and message 47 is sent.
						if (sLastWidth != outWidth || sLastHeight != outHeight) {
							clipsChanged = true;
							handler.sendEmptyMessage(45);
							VideoEditorApplication
							.getInstance()
							.getDraftManager().saveDraft(mediaDatabase);
						}else {
							// 播放器暂停&UI更新
							if (mPlayer.isPlaying()) {
								mPlayer.pause();
								mPlayer.resetState();
								pauseAllServices();
							}
							autoPlayDisabled = true;

							mPlayer.setRenderTime(0);
							if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0)
								mPlayer.setStartPosition(
										mediaDatabase.getClip(0).getTrimStartTime());
							handler.sendEmptyMessage(47);
							VideoEditorApplication
							.getInstance()
							.getDraftManager().saveDraft(mediaDatabase);
						}

					}
				}).start();

			}
		}
	}
	
	/**
	 * Clicks are ignored until both the player and the timeline manager exist.
	 */
	private void onMusicItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (mPlayer == null) {
			return;
		}

		if (timelineManager == null) {
			return;
		}
		// The name at this position in fxNames is sent as the analytics event id, so fxNames must
		// cover every list position.
		String name = fxNames[position];
		MobclickAgent.onEvent(this, name);
		// Position 0 opens the music picker with request code 12 and turns autoplay off for the
		// whole class, since sAutoPlay is static.
		if (position == 0) {
			if (!EditorPreferences.isMusicMaterialClicked(sAppContext)) {
				EditorPreferences.setMusicMaterialClicked(sAppContext, true);
				soundAdapter.notifyDataSetChanged();
			}

			isDisabled = true;
			sAutoPlay = false;
			updateVolumeControls(null);
			Intent intent = new Intent(sAppContext, MusicActivityNew.class);
			intent.putExtra("REQUEST_CODE", 12);
			intent.putExtra("RESULT_CODE", 12);
			intent.putExtra("serializableImgData", mediaDatabase);
			startActivityForResult(intent, 12);
		} else {
			soundAdapter.setSelectedPosition(position);
			String musicpath = "";
			musicpath = sMediaTypes[position];

			// Choosing any built-in entry first clears all existing music, so an empty path leaves
			// the project with no added music.
			if (mediaDatabase.getSoundList() != null) {
				mediaDatabase.getSoundList().clear();
				mediaDatabase.upCameraClipAudio();
			}

			if (!"".equals(musicpath)) {
				String tempPath = PathConfig.builtinMusicDir + musicpath;
				MediaPlayer mp = MediaPlayer.create(this, Uri.parse(tempPath));
				if (mp != null) {
					// Built-in music uses flagAv as its video share, so the first pick sets it to
					// 50 and later picks reuse the stored value.
					if (flagAv == 0) {
						flagAv = 50;
					}
					SoundEntity soundEntity = SoundEntity.createSoundEntity(
							musicpath, tempPath, false, false, "", 0, 0,
							mp.getDuration(), mp.getDuration(), true, flagAv);
					soundEntity.gVideoStartTime = 0;
					// The track covers the whole timeline: player total time times 1000, e.g. 12.3
					// gives 12300.
					soundEntity.gVideoEndTime = (int) (timelineManager.getPlayer()
							.getTotalTime() * 1000);
					soundEntity.index = position;
					mediaDatabase.addSoundEntity(soundEntity);
				}

			}

			// The timeline and audio service get the rebuilt list before the volume bar shows its
			// first entry.
			if (timelineManager != null) {
				timelineManager.updateMediaDatabase(mediaDatabase);
			}
			if (audioClipService != null) {
				audioClipService.setSoundList(
						mediaDatabase.getSoundList());
			}

			if (mediaDatabase.getSoundList() != null
					&& mediaDatabase.getSoundList().size() > 0) {
				updateVolumeControls(mediaDatabase.getSoundList().get(0));
			} else {
				updateVolumeControls(null);
			}

			// 播放器暂停&UI更新
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				mPlayer.resetState();
				pauseAllServices();
			}

			mPlayer.setRenderTime(0);
			// Requires at least one clip; playback restarts from the first clip's trim start, and
			// autoplay is disabled before the play state is refreshed and the project saved.
			mPlayer.setStartPosition(
					mediaDatabase.getClip(0).getTrimStartTime());
			autoPlayDisabled = true;
			setPlayState(mPlayer.isPlaying(), false);
			saveProject();

		}
	}
	
}
