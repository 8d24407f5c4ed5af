/*
 * Applies an editing theme to the project held in mediaDatabase. It loads the theme, sets the
 * shared FxConfig background, and replaces or keeps the project's music according to what the
 * sound list already holds. switchFxTheme runs that work on a worker thread. It then compares the
 * new output size with the static sLastWidth/sLastHeight and either posts a timeline-rebuild
 * message or rewinds the preview player. The project is saved in both cases. Events of types 6 to
 * 9 from the event bus refresh the theme lists.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.EffectListAdapter;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.entity.BackgroundItem;
import com.obsavel.videoeditor.entity.MusicData;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.tool.LoadingDialog;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.LocaleUtil;
import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.FxConfig;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * @说明:视频编辑窗体主类
 */

public class EditorActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {

    public static int sEditorState;
    /**
     * Static Context used for theme loading, the MediaPlayer duration probes and the background
     * preference, so it must be set before applyThemeAndMusic runs.
     */
    public static Context appContext = null;
    int glWidth;
    int glHeight;
    float scaleFactor;
    Dialog exportDialog;
    SeekBar exportSeekBar;
    TextView exportProgressText;
    private MediaDatabase mediaDatabase;
    private AudioClipService audioClipService;
    private PreviewPlayer mPlayer;

    private String loadType;
    private String editorMode2;
    private int currentThemeId;
    private boolean autoPlayDisabled;
    private boolean clipsChanged;
    private EffectListAdapter themeAdapter, effectAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Receives the numeric messages the worker thread in switchFxTheme posts after a theme has
     * been applied.
     */
    final Handler handler;

    /**
     * Last known output size, compared with calcOutputSize results to decide whether a theme
     * change needs the timeline rebuilt; static, so shared by every instance.
     */
    public static int sLastWidth = 0;
    public static int sLastHeight = 0;

    /**
     * When true, switchFxTheme reapplies a theme even if it is already the current one.
     */
    private boolean flagAI = false;

    private class EditorEventListener implements BusEventHandler {
        @Override
        public void onEditorEvent(EditorEvent event) {
            // Only event types 6 to 9 refresh the adapters; every other type is ignored.
            switch (event.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshThemeAdapters();
                    break;
            }
        }
    }

    /**
     * apply a new theme
     *
     * @param cv
     */
    private void applyThemeAndMusic(int cv) {
        // Stays 0 if both duration probes fail, and then no theme music clip is added.
        int soundDuration = 0;
        if (mediaDatabase != null) {
            mediaDatabase.titleEntity = null;
            currentThemeId = cv;
            MusicData newThemeObj = EditorSetup.loadTheme(cv, 0, editorMode2, mediaDatabase, appContext);
            // True only when loadType is exactly "image"; a null loadType gives false.
            boolean newClip = loadType != null && loadType.equals("image");
            mediaDatabase.initThemeU3D(newThemeObj, true, newClip, false);
            applyThemeBackground(newThemeObj);
            mediaDatabase.setThemeU3dEntity(newThemeObj);

            ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
            // if there is no sound entity or only the theme music, add the new theme music entity
            if (soundList == null || soundList.size() == 0 || (soundList.size() == 1 && soundList.get(0).isTheme)) {
                // Themes with no music config fall to the else branch below, which only drops a
                // leftover theme track.
                if (newThemeObj != null && !TextUtils.isEmpty(newThemeObj.musicConfig)) {
                    try {
                        String musicPath;
                        int musicVolume;
                        String musicName = "";
                        if (soundList != null) {
                            // Volume choice: a null or empty list gives 50, and a single theme
                            // entry passes on its own musicset_video unless it is a camera entry,
                            // which gives 50. For example, an old theme track at 80 makes the new
                            // track 80. The mute flag below overrides all of these with 0.
                            if (soundList.size() < 1) {
                                musicVolume = 50;
                            } else {
                                musicVolume = (soundList.get(0).isCamera) ? 50 : soundList.get(0).musicset_video;
                            }
                            soundList.clear();
                            mediaDatabase.upCameraClipAudio();
                        } else {
                            musicVolume = 50;
                        }
                        if (mediaDatabase.isVideosMuteExceptSoundArea) {
                            musicVolume = 0;
                        }
                        // The theme music is placed from 0 to this total project duration, so it
                        // spans the whole video.
                        int end = mediaDatabase.getTotalDuration();

                        // musicConfig has two forms: a JSON object giving a path relative to the
                        // theme directory plus localized names, or a key into the application's
                        // music config map.
                        if (newThemeObj.musicConfig.startsWith("{") && newThemeObj.musicConfig.endsWith("}")) {
                            try {
                                JSONObject appConfig = new JSONObject(newThemeObj.musicConfig);
                                musicPath = newThemeObj.u3dThemePath + appConfig.getString("path");
                                if (new File(musicPath).exists()) {
                                    // Display name lookup order is the current language key, then
                                    // the country key, then "en"; if none is present the name
                                    // stays empty.
                                    String languageKey = LocaleUtil.getLanguageKey();
                                    String countryKey = LocaleUtil.getCountryKey();
                                    if (!appConfig.isNull(languageKey)) {
                                        musicName = appConfig.getString(languageKey);
                                    } else if (!appConfig.isNull(countryKey)) {
                                        musicName = appConfig.getString(countryKey);
                                    } else if (!appConfig.isNull("en")) {
                                        musicName = appConfig.getString("en");
                                    }
                                    try {
                                        // MediaPlayer.create returns null when it cannot open the
                                        // file, so getDuration throws and the catch retries with
                                        // an explicit setDataSource and prepare.
                                        MediaPlayer mp = MediaPlayer.create(appContext, Uri.parse(musicPath));
                                        soundDuration = mp.getDuration();
                                        mp.release();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        try {
                                            MediaPlayer mp = new MediaPlayer();
                                            mp.setDataSource(musicPath);
                                            mp.prepare();
                                            soundDuration = mp.getDuration();
                                            mp.release();
                                        } catch (Exception exx) {
                                            exx.printStackTrace();
                                        }
                                    }
                                    if (soundDuration > 0) {
                                        mediaDatabase.addClipAudio(musicName, musicPath, 0,
                                                soundDuration, soundDuration, true, 0, end, false, true);
                                        // The list was cleared just before, so the clip just added
                                        // is at index 0 and receives the carried-over volume.
                                        mediaDatabase.getSoundList().get(0).musicset_video = musicVolume;
                                        // Pushes the updated list to the audio service so the
                                        // preview plays the new theme music.
                                        if (audioClipService != null) {
                                            audioClipService.setSoundClips(mediaDatabase.getSoundList());
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                            }
                        } else {
                            // Entries in the application map supply fileName, a duration stored as
                            // a string, and musicName.
                            Map musicConfig = (Map) VideoEditorApplication.getMusicConfigMap().get(newThemeObj.musicConfig);
                            if (musicConfig != null) {
                                musicPath = PathConfig.getMusicDir() + (String) musicConfig.get("fileName");
                                if (new File(musicPath).exists()) {
                                    // A non-numeric duration throws NumberFormatException, which
                                    // the outer catch swallows, leaving the sound list cleared
                                    // with no theme track.
                                    int musicDuration = Integer.valueOf((String) musicConfig.get("duration"));
                                    mediaDatabase.addClipAudio((String) musicConfig.get("musicName"), musicPath, 0, musicDuration, musicDuration, true, 0, end, false, true);
                                    mediaDatabase.getSoundList().get(0).musicset_video = musicVolume;
                                    if (audioClipService != null) {
                                        audioClipService.setSoundClips(mediaDatabase.getSoundList());
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // The theme has no music, so a single leftover theme track is removed and the
                    // project ends up with no music.
                    if (soundList != null && soundList.size() > 0) {
                        if (soundList.size() == 1 && soundList.get(0).isTheme) {
                            mediaDatabase.getSoundList().clear();
                        } else {
                            if (soundList.size() == 1 && !soundList.get(0).isCamera) {
                                mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                            } else {
                                mediaDatabase.addCameraClipAudio();
                            }
                        }
                    }
                }
            } else {
                // User-added sounds are kept: a sole non-camera sound has its end time stretched
                // to the new total duration (a 30000 total gives gVideoEndTime 30000); otherwise
                // addCameraClipAudio is called.
                if (soundList != null && soundList.size() > 0) {
                    if (soundList.size() == 1 && soundList.get(0).isTheme) {
                        mediaDatabase.getSoundList().clear();
                    } else {
                        if (soundList.size() == 1 && !soundList.get(0).isCamera) {
                            mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                        } else {
                            mediaDatabase.addCameraClipAudio();
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the theme's background value onto the global FxConfig state and persists it: 1 is
     * white, 2 is black, 3 is black with backgroundFlag set, and 4 or more indexes the application
     * background items at value minus 4 (5 selects item 1). A null theme falls back to black type
     * 2. Once backgroundFlag is set, later themes do not replace the background; when
     * themeBackgroundEnabled is off, it is reset to plain black.
     */
    private void applyThemeBackground(MusicData newThemeObj) {
        if (newThemeObj == null) {
            if (!FxConfig.backgroundFlag) {
                mediaDatabase.background_color = 2;
                FxConfig.backgroundType = 2;
                FxConfig.backgroundColor = Color.BLACK;
                VideoEditorPrefs.setVideoBackground(appContext, FxConfig.backgroundType);
            }
        } else {
            if (!FxConfig.backgroundFlag) {
                mediaDatabase.background_color = newThemeObj.backgroundColor;
                FxConfig.backgroundType = newThemeObj.backgroundColor;
                // Cleared before the branch so that only type 3 leaves the flag set.
                FxConfig.backgroundFlag = false;
                if (FxConfig.backgroundType == 1) {
                    FxConfig.backgroundColor = Color.WHITE;
                } else if (FxConfig.backgroundType == 2) {
                    FxConfig.backgroundColor = Color.BLACK;
                } else if (FxConfig.backgroundType == 3) {
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.backgroundFlag = true;
                    // With theme backgrounds disabled, type 3 reverts to plain black and the flag
                    // is cleared again.
                    if (!FxConfig.themeBackgroundEnabled) {
                        FxConfig.backgroundType = 2;
                        FxConfig.backgroundColor = Color.BLACK;
                        FxConfig.backgroundFlag = false;
                    }
                } else {
                    FxConfig.backgroundFlag = false;
                    FxConfig.backgroundColor = getResources().getColor(((BackgroundItem) VideoEditorApplication.getInstance().getBackgroundItems().get(FxConfig.backgroundType - 4)).colorRes);
                }
                VideoEditorPrefs.setVideoBackground(appContext, FxConfig.backgroundType);
            } else {
                if (!FxConfig.themeBackgroundEnabled) {
                    FxConfig.backgroundType = 2;
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.backgroundFlag = false;
                }
            }
        }
    }

    private void switchFxTheme(final int cv) {
        // Runs the full switch only when flagAI is set, no theme is applied yet, or the requested
        // id differs from the current one; otherwise it only refreshes the play state.
        if (flagAI || mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId != cv) {

            if (themeAdapter != null) {
                themeAdapter.setSelectedId(cv);
            }
            if (effectAdapter != null) {
                effectAdapter.setSelectedId(cv);
            }

            // The loading dialog is created on first use and reused by later switches.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(EditorActivity.this);
            }
            loadingDialog.show();
            // The theme is applied off the UI thread because it loads the theme and probes audio
            // files; results return to the UI through handler messages.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    applyThemeAndMusic(cv);
                    if (mPlayer != null) {
                        boolean timelineRebuilt = true;

                        int oldWidth = sLastWidth;
                        int oldHeight = sLastHeight;
                        // calcOutputSize returns width at index 1 and height at index 2.
                        int[] size = calcOutputSize();
                        int newWidth = size[1];
                        int newHeight = size[2];

                        // An unchanged output size means the timeline can be kept, so a playing
                        // preview is stopped and its services paused instead of being rebuilt.
                        if (sLastWidth == newWidth && sLastHeight == newHeight) {
                            timelineRebuilt = false;
                            if (mPlayer.isPlaying()) {
                                mPlayer.pause();
                                mPlayer.release();
                                pauseAllServices();
                            }
                        }
                        if (timelineRebuilt) {
                            // A changed size marks the clips as changed and asks the handler to
                            // rebuild; the project is saved either way.
                            clipsChanged = true;
                            handler.sendEmptyMessage(45);
                            VideoEditorApplication.getInstance().getProjectStore().saveMediaDatabase(mediaDatabase);
                        } else {
                            // Blocks auto play, then rewinds the preview to the first clip's trim
                            // start; getClip(0) requires the project to hold at least one clip.
                            autoPlayDisabled = true;
                            mPlayer.seekTo(0.0f);
                            mPlayer.setStartTime(mediaDatabase.getClip(0).getTrimStartTime());
                            handler.sendEmptyMessage(47);
                            VideoEditorApplication.getInstance().getProjectStore().saveMediaDatabase(mediaDatabase);
                        }
                    }
                }
            }).start();

        } else {
            // Same theme selected again: a paused player only has its play state refreshed, and
            // nothing is reapplied.
            if (mPlayer != null && !mPlayer.isPlaying()) {
                setPlayState(mPlayer.isPlaying(), true);
            }
        }
    }
}
