/*
 * Runs the main editing screen. When a screen it launched returns, it installs the project that
 * comes back and then syncs the seek bar, the clip buttons and the sound panels with it. Most
 * result branches follow one pattern. They read the MediaDatabase from the "serializableImgData"
 * extra, reset the static counters and load flags, select clip 0, and give the seek bar the clip
 * list and the total length in seconds. Most then persist the project with saveProject. Three
 * sound services (audio, voice and fx) play alongside PreviewPlayer. They are bound on demand,
 * synced to the player's current time, and paused or unbound together, all under the activity's
 * lock.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.facebook.CallbackManager;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.ToastUtil;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.PreviewPlayer;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * The activity is itself the listener for clicks, touches and seek-bar changes on its views, and
 * for material download callbacks.
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        MaterialDownloadListener {

    /**
     * Static, so it is shared by every EditorActivity instance. Each branch that reloads or
     * completes the project resets it to 0 together with exportHeight.
     */
    public static int clipCount = 0;

    /**
     * Static. Set to true by the branches that install a returned project (request codes 2, 10,
     * 11, 12 and 15). Nothing in this code sets it back to false.
     */
    public static boolean autoPlay = true;

    public static Context editorContext;

    /**
     * Static. Reset to 0 alongside clipCount whenever the project is reloaded or the settings
     * screen completes.
     */
    public static int exportHeight = 0;

    /**
     * Compared with "image" to choose the image-template argument when a theme is re-initialised.
     * It is switched to "image/video" and copied into mediaDatabase.load_type when clips come back
     * through the editor's chooser.
     */
    private String loadType;

    /**
     * The value 2 selects the theme-sound views (bottomToolbar, mThemeSoundRow, durationText,
     * infoPanel) for showing the chosen music. Any other value uses mNoSoundLayout, filterPanel,
     * mSoundDurationView and mSoundInfoLayout instead.
     */
    private int editorMode;

    /**
     * Project length in seconds. It is multiplied by 1000 to get the old length in milliseconds,
     * and it is the last fallback for a music end time.
     */
    private float totalDuration;

    public static Intent launchIntent = null;

    /**
     * The label switches between R.string.clip when the project holds a video and
     * R.string.setting_clip_duration when it holds images only.
     */
    private RadioButton mClipButtonFirst;
    private RadioButton mClipButtonSecond;

    private RadioGroup mRadioGroup;

    /**
     * Hidden once clips return through the chooser launched from the editor.
     */
    private Button batchEditorButton;

    /**
     * Read from the "isEditorToChooseToEditor" extra on request 4. On request 10 it decides
     * whether a video project relabels the first clip button and refreshes the tab.
     */
    private boolean flagCd;
    /**
     * Cleared after every project reload and after a theme switch.
     */
    private boolean isDirty;
    private boolean hasLoaded;

    /**
     * When this is 1 and the returned project contains video, updateTabSelection is called so the
     * tab matches the new clip type.
     */
    private int currentTab2;

    /**
     * When it equals "editor_mode_easy" (ignoring case), request 12 skips re-applying the theme
     * and skips all sound panel switching.
     */
    private String editorMode2;

    private RelativeLayout infoPanel;
    private LinearLayout bottomToolbar;
    private LinearLayout mNoSoundLayout;
    private RelativeLayout mSoundInfoLayout;
    private LinearLayout filterPanel;
    private TextView mThemeSoundName;
    private LinearLayout mThemeSoundRow;

    private AudioClipService audioClipService;

    private ClipManager timelineManager;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;

    /**
     * Re-read with mediaDatabase.getCurrentClip() right after setCurrentClip(0), so it always
     * refers to the first clip of the newly installed project.
     */
    private MediaClip currentClip;
    /**
     * Most result branches replace this object wholesale. That is why currentClip and the seek
     * bar's list are refreshed in the same branch that assigns it.
     */
    private MediaDatabase mediaDatabase;

    /**
     * Receives the clip list through setList and its maximum in seconds, computed as project
     * milliseconds / 1000f.
     */
    private MSeekbarNew progressSeekBar;

    /**
     * Carries the delayed runnable that re-enables export after an activity result.
     */
    private Handler uiHandler;

    /**
     * Compared with the string "true". It is flipped to "false" the first time a returned project
     * holds more than one clip, and this code never sets it back.
     */
    private String flagString;

    /**
     * Theme id that applyThemeAndMusic re-applies when the chosen sound carries a non-empty
     * musicTimeStamp.
     */
    private int currentThemeId;

    public static int screenWidth;

    private PreviewPlayer mPlayer;

    private int curPlayTimeMs;

    private CallbackManager callbackManager;

    int scrollPosition;
    int scrollOffset;
    private final int defaultMode;
    float ratio;
    /**
     * Set to true by every branch that installs a new or updated project.
     */
    boolean initialized;
    int viewWidth;
    int viewHeight;
    int viewLeft;
    int viewTop;
    /**
     * Reset to -1 whenever a returned project is installed.
     */
    int depthIndex;
    Dialog dialog;
    boolean isBusy;

    /**
     * Cleared at the start of every activity result and restored 2000 ms later. Each change is
     * followed by invalidateOptionsMenu so the options menu is rebuilt with the current value.
     */
    private boolean exportEnabled;
    /**
     * Set to true after a completed settings return (request 13) or after request 18. Set to false
     * when the settings screen returns without completing.
     */
    private boolean clipsChanged;

    /**
     * 混音和主题音乐预览
     */
    private ServiceConnection audioConnection;
    /**
     * These connection objects are passed to bindService, and Android requires the same objects to
     * be passed to unbindService.
     */
    private ServiceConnection mVoiceConnection;
    private ServiceConnection fxConnection;

    private TextView durationText;

    private TextView leftLabel;
    private TextView mSoundDurationView;

    /**
     * Receives message code 44 at the end of request 12, after the sound list and sound views have
     * been updated.
     */
    final Handler handler;
    boolean flagN;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("EditorActivity", "onActivityResult===========");
        // Forwarded before any request-specific handling and for every request code, so Facebook
        // SDK flows started from this activity get their results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Export is disabled for two seconds after any return. invalidateOptionsMenu rebuilds the
        // menu now, and again when the delayed runnable restores the flag.
        exportEnabled = false;
        invalidateOptionsMenu();
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                exportEnabled = true;
                invalidateOptionsMenu();
            }
        }, 2000);
        // The request code identifies which screen returned. Codes not listed here get only the
        // export cooldown above.
        switch (requestCode) {
            case 2:
                // Only these result codes install the returned project. Any other result for
                // request 2 leaves the current project in place.
                if (resultCode == 2 || resultCode == 6
                        || resultCode == 7 || resultCode == 8
                        || resultCode == 9 || resultCode == 19) {
                    autoPlay = true;
                    FxConfig.previewFlag = false;
                    // The whole project comes back serialized in the "serializableImgData" extra
                    // and replaces the current one.
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra(
                            "serializableImgData");
                    // An empty clip list leaves the flags, the seek bar and the saved project
                    // unchanged.
                    if (mediaDatabase.getClipArray().size() > 0) {
                        depthIndex = -1;
                        initialized = true;
                        isDirty = false;
                        clipCount = 0;
                        exportHeight = 0;
                        // Selecting clip 0 first keeps currentClip, the seek bar list and its max
                        // consistent with the new project. getTotalDuration is in milliseconds, so
                        // 20000 ms gives a max of 20.0.
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(
                                mediaDatabase.getTotalDuration() / 1000f);
                        // Saved only after the seek bar is updated, so the project is fully
                        // installed when it is persisted.
                        saveProject();
                    }
                }
                break;
            case 3:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The filter mode is stored on the project and then copied to each clip
                        // whose mediaType is 0. Clips of any other media type keep their own
                        // filter.
                        int filterMode = extras.getInt("filtermode");
                        mediaDatabase.setmFilterMode(filterMode);
                        if (mediaDatabase != null) {
                            for (MediaClip clip : mediaDatabase.getClipArray()) {
                                if (clip.mediaType == 0) {
                                    clip.setFilterMode(filterMode);
                                }
                            }
                        }
                        ToastUtil.show(R.string.editor_fx_info, -1, 1);
                    }
                }
                break;
            case 4:
                if (data != null) {
                    LogUtil.d("cxs", "选取图片返回");
                    //Import to reference the original project time
                    int reference_time = 0;
                    // Captures the old project length in ms before mediaDatabase is replaced
                    // below. It comes from totalDuration when positive (12.5 s gives 12500),
                    // otherwise from the current database; if neither is available it stays 0.
                    if (totalDuration > 0) {
                        reference_time = (int) (totalDuration * 1000);
                    } else {
                        if (mediaDatabase != null) {
                            reference_time = mediaDatabase.getTotalDuration();
                        }
                    }
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    flagCd = data.getBooleanExtra(
                            "isEditorToChooseToEditor", false);
                    LogUtil.d("cxs", "list size = " + mediaDatabase
                            .getClipArray().size());
                    // flagString flips once the returned project has two or more clips.
                    if (flagString.equals("true")
                            && mediaDatabase.getClipArray().size() > 1) {
                        flagString = "false";
                    }
                    // When clips return through the editor's chooser and the project has a theme
                    // (fxThemeId > 0), the theme is re-initialised for the new clip set. A
                    // loadType of "image" passes true for the image-template argument.
                    if (EditorChooseActivityTab.isFromEditor &&
                            mediaDatabase.getFxThemeU3DEntity() != null &&
                            mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                        boolean isSelectTemplateImage = false;
                        if (loadType != null && loadType.equals("image")) {
                            isSelectTemplateImage = true;
                        }
                        mediaDatabase.initThemeU3D(
                                mediaDatabase.getFxThemeU3DEntity(),
                                false, isSelectTemplateImage,
                                false);
                    }
                    if (mediaDatabase.getClipArray().size() > 0) {
                        // New total in ms. If no old length was available, the new total is used
                        // as the reference, so the theme-sound check below compares against the
                        // new length.
                        int temp_total = mediaDatabase.getTotalDuration();
                        if (reference_time == 0) {
                            reference_time = temp_total;
                        }
                        if (EditorChooseActivityTab.isFromEditor == true) {
                            loadType = "image/video";
                            mediaDatabase.load_type = loadType;
                            batchEditorButton.setVisibility(View.GONE);
                            //Template is theme and and add sound item, then update startime entime
                            if (mediaDatabase.getFxThemeU3DEntity() != null &&
                                    mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 &&
                                    mediaDatabase.getSoundList() != null &&
                                    mediaDatabase.getSoundList().size() == 1
                                    && !mediaDatabase.getSoundList().get(0).isCamera
                                    && mediaDatabase.getSoundList().get(0).isTheme) {
                                // Only a single theme sound that is not a camera sound is
                                // adjusted. If it ended within 150 ms of the old length, it is
                                // taken to span the whole project and its end moves to the new
                                // total. Example: old length 12500 and end 12400; since 12400 ≥
                                // 12350, the end becomes the new total, say 20000. An end of 10000
                                // is left alone.
                                int timeMargin = 150;
                                int end_time = mediaDatabase.getSoundList()
                                        .get(0).gVideoEndTime;
                                if (end_time >= reference_time - timeMargin) {
                                    mediaDatabase.getSoundList().get(0)
                                            .gVideoEndTime = temp_total;
                                }
                            }
                        }
                        // Any video gives the clip label, while images only give the duration
                        // label. The tab is refreshed only for video and only when currentTab2 is
                        // 1.
                        if (mediaDatabase != null && mediaDatabase.hasVideo()) {
                            if (mClipButtonFirst != null) {
                                mClipButtonFirst.setText(R.string.clip);
                            }
                            if (mClipButtonSecond != null) {
                                mClipButtonSecond.setText(R.string.clip);
                            }
                            if (currentTab2 == 1) {
                                updateTabSelection();
                            }
                        } else {
                            if (mClipButtonFirst != null) {
                                mClipButtonFirst
                                        .setText(R.string.setting_clip_duration);
                            }
                            if (mClipButtonSecond != null) {
                                mClipButtonSecond
                                        .setText(R.string.setting_clip_duration);
                            }
                        }
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(temp_total / 1000f);
                        saveProject();
                    }
                }
                break;
            case 5:
                if (data != null) {
                    LogUtil.d("cxs", "手绘图片返回");
                    //Import to reference the original project time
                    int reference_time = 0;
                    if (totalDuration > 0) {
                        reference_time = (int) (totalDuration * 1000);
                    } else {
                        if (mediaDatabase != null) {
                            reference_time = mediaDatabase.getTotalDuration();
                        }
                    }
                    // Unlike request 4, the returned database is not installed. Only the path and
                    // clip type of each of its clips are appended to the current project.
                    MediaDatabase mediaDatabase_temp = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    LogUtil.d("cxs", "list size = " + mediaDatabase_temp
                            .getClipArray().size());
                    // If the last clip is an append placeholder (isAppendClip), it is removed
                    // before the new clips are added and put back afterwards, so it stays last.
                    // Example: [A, B, +] plus new C, D becomes [A, B, C, D, +]. A last clip that
                    // is not a placeholder stays where it is.
                    MediaClip mediaClip_temp = null;
                    mediaClip_temp = mediaDatabase.getClipArray().get(
                            mediaDatabase.getClipArray().size() - 1);
                    if (mediaClip_temp.isAppendClip) {
                        mediaDatabase.getClipArray().remove(mediaDatabase.getClipArray().size() - 1);
                    } else {
                        mediaClip_temp = null;
                    }
                    for (int i = 0; i < mediaDatabase_temp.getClipArray().size(); i++) {
                        mediaDatabase.addClip(mediaDatabase_temp.getClip(i).path, mediaDatabase_temp.getClip(i).clipType);
                    }
                    if (mediaClip_temp != null) {
                        mediaDatabase.getClipArray().add(mediaClip_temp);
                    }
                    if (flagString.equals("true")
                            && mediaDatabase.getClipArray().size() > 1) {
                        flagString = "false";
                    }
                    if (EditorChooseActivityTab.isFromEditor &&
                            mediaDatabase.getFxThemeU3DEntity() != null &&
                            mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                        boolean isSelectTemplateImage = false;
                        if (loadType != null && loadType.equals("image")) {
                            isSelectTemplateImage = true;
                        }
                        mediaDatabase.initThemeU3D(
                                mediaDatabase.getFxThemeU3DEntity(),
                                false, isSelectTemplateImage,
                                false);
                    }
                    // The seek bar is updated here before the theme-sound end is adjusted. The
                    // adjustment uses the same 150 ms rule as request 4.
                    if (mediaDatabase.getClipArray().size() > 0) {
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        int temp_total = mediaDatabase.getTotalDuration();
                        if (reference_time == 0) {
                            reference_time = temp_total;
                        }
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(temp_total / 1000f);

                        //Template is theme and and add sound item, then update startime entime
                        if (EditorChooseActivityTab.isFromEditor == true &&
                                mediaDatabase.getFxThemeU3DEntity() != null &&
                                mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 &&
                                mediaDatabase.getSoundList() != null &&
                                mediaDatabase.getSoundList().size() == 1
                                && !mediaDatabase.getSoundList().get(0).isCamera
                                && mediaDatabase.getSoundList().get(0).isTheme
                                ) {
                            int timeMargin = 150;
                            int end_time = mediaDatabase.getSoundList().get(0).gVideoEndTime;
                            if (end_time >= reference_time - timeMargin) {
                                mediaDatabase.getSoundList().get(0).gVideoEndTime = temp_total;
                            }
                        }
                        if (mediaDatabase != null && mediaDatabase.hasVideo()) {
                            mClipButtonFirst.setText(R.string.clip);
                        } else {
                            mClipButtonFirst.setText(R.string.setting_clip_duration);
                        }
                        saveProject();
                    }
                }
                break;
            case 10: {
                if (data != null) {
                    //Import to reference the original project time
                    int reference_time = 0;
                    if (totalDuration > 0) {
                        reference_time = (int) (totalDuration * 1000);
                    } else {
                        if (mediaDatabase != null) {
                            reference_time = mediaDatabase.getTotalDuration();
                        }
                    }
                    // Replaces the project. If the extra is null, everything below is skipped.
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    if (mediaDatabase != null) {
                        LogUtil.d("EditorActivity", "FILE_RESULT_EDITOR_CLIP list size = " +
                                mediaDatabase.getClipArray().size());
                        if (flagString.equals("true")
                                && mediaDatabase.getClipArray().size() > 1) {
                            flagString = "false";
                        }
                        if (mediaDatabase.getClipArray().size() > 0) {
                            autoPlay = true;
                            depthIndex = -1;
                            initialized = true;
                            isDirty = false;
                            clipCount = 0;
                            exportHeight = 0;
                            mediaDatabase.setCurrentClip(0);
                            currentClip = mediaDatabase.getCurrentClip();
                            mediaDatabase.isExecution = true;
                            progressSeekBar.setList(mediaDatabase);
                            int temp_total = mediaDatabase.getTotalDuration();
                            if (reference_time == 0) {
                                reference_time = temp_total;
                            }
                            progressSeekBar.setMax(temp_total / 1000f);
                            // flagCd comes from an earlier request 4 return. When it is set and
                            // the project contains video, the first button is relabelled and the
                            // tab is refreshed if currentTab2 is 1.
                            if (flagCd && mediaDatabase != null && mediaDatabase.hasVideo()) {
                                if (mClipButtonFirst != null) {
                                    mClipButtonFirst.setText(R.string.clip);
                                }
                                if (currentTab2 == 1) {
                                    updateTabSelection();
                                }
                            }
                            //Template is theme and and add sound item, then update startime entime
                            if (mediaDatabase.getFxThemeU3DEntity() != null &&
                                    mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 &&
                                    mediaDatabase.getSoundList() != null &&
                                    mediaDatabase.getSoundList().size() == 1
                                    && !mediaDatabase.getSoundList().get(0).isCamera
                                    && mediaDatabase.getSoundList().get(0).isTheme
                                    ) {
                                // Same theme-sound stretch as request 4, except that
                                // EditorChooseActivityTab.isFromEditor is not required here.
                                int timeMargin = 150;
                                int end_time = mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                if (end_time >= reference_time - timeMargin) {
                                    mediaDatabase.getSoundList().get(0).gVideoEndTime = temp_total;
                                }
                            }
                            if (mediaDatabase != null && mediaDatabase.hasVideo()) {
                                if (mClipButtonFirst != null) {
                                    mClipButtonFirst.setText(R.string.clip);
                                }
                            } else {
                                if (mClipButtonFirst != null) {
                                    mClipButtonFirst
                                            .setText(R.string.setting_clip_duration);
                                }
                            }
                            saveProject();
                        }
                    }
                }
                break;
            }
            case 11: {
                // Only resultCode 11 installs the returned project. It is saved once on receipt
                // and again after the reload state is reset.
                if (resultCode == 11) {
                    autoPlay = true;
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    saveProject();
                    if (mediaDatabase.getClipArray().size() > 0) {
                        depthIndex = -1;
                        initialized = true;
                        isDirty = false;
                        clipCount = 0;
                        exportHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(
                                mediaDatabase.getTotalDuration() / 1000f);
                        saveProject();
                    }
                }
                break;
            }
            case 12: {
                // The music screen can return in three ways. A mute toggle (isVideosMuteFlag)
                // brings back the project with a new isVideosMute value. A chosen sound comes in
                // the "item" extra along with the project. A cancel with no Intent picks up
                // MusicActivityNew.selectedSound, which is then cleared so it is used only once.
                SoundEntity musicEntity = null;
                if (data != null && data.getBooleanExtra("isVideosMuteFlag", false)) {
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    mediaDatabase
                            .isVideosMute = data.getBooleanExtra(
                            "isVideosMute", false);
                }
                if (data != null) {
                    if (!data.getBooleanExtra("isVideosMuteFlag", false)) {
                        musicEntity = (SoundEntity) data
                                .getSerializableExtra("item");
                        mediaDatabase = (MediaDatabase) data
                                .getSerializableExtra("serializableImgData");
                    }
                } else if (resultCode == RESULT_CANCELED && data == null &&
                        MusicActivityNew.selectedSound != null) {
                    musicEntity = MusicActivityNew.selectedSound;
                    MusicActivityNew.selectedSound = null;
                }
                // A chosen sound replaces all existing sounds. The list is cleared and
                // upCameraClipAudio is called before the new entity is added.
                if (mediaDatabase != null && musicEntity != null) {
                    if (mediaDatabase.getSoundList() != null) {
                        mediaDatabase.getSoundList().clear();
                        mediaDatabase.upCameraClipAudio();
                    }
                    // The sound spans the whole project, from 0 to getTotalDuration ms. If that is
                    // 0, the player's total time in seconds is used instead (8.2 gives 8200), then
                    // totalDuration. If none of these is available, the end stays 0.
                    musicEntity.gVideoStartTime = 0;
                    musicEntity.gVideoEndTime = mediaDatabase.getTotalDuration();
                    if (musicEntity.gVideoEndTime == 0) {
                        if (timelineManager != null &&
                                timelineManager.getPlayer() != null) {
                            musicEntity.gVideoEndTime = (int) (timelineManager
                                    .getPlayer().getTotalTime() * 1000);
                        } else if (totalDuration > 0) {
                            musicEntity.gVideoEndTime = (int) (totalDuration * 1000);
                        }
                    }
                    mediaDatabase.addSoundEntity(musicEntity);
                }
                if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
                    autoPlay = true;
                    depthIndex = -1;
                    initialized = true;
                    isDirty = false;
                    clipCount = 0;
                    exportHeight = 0;
                    mediaDatabase.setCurrentClip(0);
                    currentClip = mediaDatabase.getCurrentClip();
                    mediaDatabase.isExecution = true;
                    progressSeekBar.setList(mediaDatabase);
                    progressSeekBar.setMax(
                            mediaDatabase.getTotalDuration() / 1000f);
                    saveProject();
                }
                // The sound info shows the first sound, or is cleared with a null entity when the
                // project has no sounds.
                if (mediaDatabase != null && mediaDatabase.getSoundList() != null &&
                        mediaDatabase.getSoundList().size() > 0) {
                    updateSoundInfo(mediaDatabase.getSoundList().get(0));
                } else {
                    updateSoundInfo((SoundEntity) null);
                }

                // Easy mode skips theme re-application and the panel switching below.
                if (!editorMode2.equalsIgnoreCase("editor_mode_easy")) {
                    // A sound with a non-empty musicTimeStamp triggers re-applying the current
                    // theme together with the new music.
                    if (musicEntity != null &&
                            musicEntity.musicTimeStamp != null &&
                            !musicEntity.musicTimeStamp.equals("")) {
                        applyThemeAndMusic(currentThemeId);
                    }

                    // Each layout either shows the first sound's name and its duration (formatted
                    // by getTimeMinSecFormt) or hides those views and shows its empty state.
                    if (editorMode == 2) {
                        if (mediaDatabase != null && mediaDatabase.getSoundList() != null &&
                                mediaDatabase.getSoundList().size() > 0) {
                            bottomToolbar.setVisibility(View.GONE);
                            mThemeSoundRow.setVisibility(View.VISIBLE);
                            durationText.setVisibility(View.VISIBLE);
                            infoPanel.setVisibility(View.VISIBLE);
                            SoundEntity sound = mediaDatabase.getSoundList().get(0);
                            mThemeSoundName.setText(sound.name);
                            durationText.setText(
                                    SystemUtility.getTimeMinSecFormt(sound.duration));
                        } else {
                            bottomToolbar.setVisibility(View.VISIBLE);
                            mThemeSoundRow.setVisibility(View.GONE);
                            durationText.setVisibility(View.GONE);
                            infoPanel.setVisibility(View.GONE);
                        }
                    } else {
                        if (mediaDatabase != null && mediaDatabase.getSoundList() != null &&
                                mediaDatabase.getSoundList().size() > 0) {
                            mNoSoundLayout.setVisibility(View.GONE);
                            filterPanel.setVisibility(View.VISIBLE);
                            mSoundDurationView.setVisibility(View.VISIBLE);
                            mSoundInfoLayout.setVisibility(View.VISIBLE);
                            SoundEntity volumeSound = mediaDatabase.getSoundList().get(0);
                            leftLabel.setText(volumeSound.name);
                            mSoundDurationView.setText(
                                    SystemUtility.getTimeMinSecFormt(volumeSound.duration));
                        } else {
                            mNoSoundLayout.setVisibility(View.VISIBLE);
                            filterPanel.setVisibility(View.GONE);
                            mSoundDurationView.setVisibility(View.GONE);
                            mSoundInfoLayout.setVisibility(View.GONE);
                        }
                    }
                }

                // sendMessage queues the message, so code 44 is handled after this method returns,
                // once all the updates above are in place.
                Message delaysaveproject = new Message();
                delaysaveproject.what = 44;
                handler.sendMessage(delaysaveproject);
                break;
            }
            case 14: {
                if (data != null) {
                    // Switches to the theme id in "apply_new_theme_id", or 0 when the extra is
                    // absent. isDirty is cleared even when no Intent came back.
                    switchFxTheme(data.getIntExtra("apply_new_theme_id", 0));
                }
                isDirty = false;
                break;
            }
            case 13: {
                // Only a completed settings return copies FxConfig.backgroundMode into the
                // project. Otherwise the global mode is rolled back to the project's stored
                // background_color.
                if (data != null && data.getBooleanExtra("is_complete_setting_video", false)) {
                    clipCount = 0;
                    exportHeight = 0;
                    initialized = true;
                    clipsChanged = true;
                    mediaDatabase.background_color = FxConfig.backgroundMode;
                    mediaDatabase.setCurrentClip(0);
                    // Background modes map to opaque ARGB colours: 1 gives white, 2 and 3 give
                    // black. Any other mode leaves FxConfig.backgroundColor unchanged.
                    if (FxConfig.backgroundMode == 1) {
                        FxConfig.backgroundColor = 0xffffffff;
                    } else if (FxConfig.backgroundMode == 2) {
                        FxConfig.backgroundColor = 0xff000000;
                    } else if (FxConfig.backgroundMode == 3) {
                        FxConfig.backgroundColor = 0xff000000;
                    }
                    FxConfig.needRefresh = true;
                    saveProject();
                } else {
                    clipsChanged = false;
                    FxConfig.backgroundMode = mediaDatabase.background_color;
                }
                break;
            }
            case 15:
                // Like request 11, but only the project, the flags and the seek bar are updated;
                // nothing is saved here.
                if (resultCode == 15) {
                    autoPlay = true;
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    if (mediaDatabase.getClipArray().size() > 0) {
                        depthIndex = -1;
                        initialized = true;
                        isDirty = false;
                        clipCount = 0;
                        exportHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(
                                mediaDatabase.getTotalDuration() / 1000f);
                    }
                }
                break;
            case 16:
                // Finishes when "exportend" is true, which is also the default when the extra is
                // missing. A false value or no Intent at all rebuilds the GL view instead.
                if (data != null && data.getBooleanExtra("exportend", true)) {
                    finish();
                } else {
                    rebuildGlView();
                }
                break;
            case 18:
                if (data != null) {
                    // Installs the returned project and marks it changed, but does not reassign
                    // currentClip or update the seek bar, unlike the other reload branches.
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    initialized = true;
                    isDirty = false;
                    clipCount = 0;
                    exportHeight = 0;
                    clipsChanged = true;
                    mediaDatabase.setCurrentClip(0);
                    FxConfig.needRefresh = true;
                    saveProject();
                }
                break;

        }
    }

    /**
     * If the service is already connected, playback restarts with the current PreviewPlayer.
     * Otherwise a bind is requested; BIND_AUTO_CREATE creates the service if needed. bindService
     * returns before the connection is made, so playback does not start in this call. All service
     * methods are synchronized on the activity, so binds, unbinds, pauses and syncs never
     * interleave on the service fields.
     */
    private synchronized void bindAudioService() {
        if (audioClipService != null) {
            audioClipService.startPlay();
            audioClipService.setPlayer(mPlayer);
        } else {
            Intent intent = new Intent(this, AudioClipService.class);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Same pattern as bindAudioService, for VoiceClipService through mVoiceConnection.
     */
    private synchronized void bindVoiceService() {
        if (voiceClipService != null) {
            voiceClipService.startPlay();
            voiceClipService.setPlayer(mPlayer);
        } else {
            Intent intent = new Intent(this, VoiceClipService.class);
            bindService(intent, mVoiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Same pattern as bindAudioService, for FxSoundService through fxConnection.
     */
    private synchronized void bindFxService() {
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setPlayer(mPlayer);
        } else {
            Intent intent = new Intent(this, FxSoundService.class);
            bindService(intent, fxConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops playback, then clears the field before unbindService, so later calls take the bind
     * path even if unbinding throws. Android throws IllegalArgumentException for a connection that
     * is not registered; it is caught and printed here.
     */
    private synchronized void unbindAudioService() {
        if (audioClipService != null) {
            try {
                audioClipService.stopPlay();
                audioClipService = null;
                unbindService(audioConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same stop, clear and unbind order as unbindAudioService, using mVoiceConnection.
     */
    private synchronized void unbindVoiceService() {
        if (voiceClipService != null) {
            try {
                voiceClipService.stopPlay();
                voiceClipService = null;
                unbindService(mVoiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same stop, clear and unbind order as unbindAudioService, using fxConnection.
     */
    private synchronized void unbindFxService() {
        if (fxSoundService != null) {
            try {
                fxSoundService.stopPlay();
                fxSoundService = null;
                unbindService(fxConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call is independent, so a service that is still unbound does not stop the others from
     * being restarted.
     */
    private synchronized void bindAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxService();
    }

    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxService();
    }

    /**
     * Pauses only services that are already connected. Unconnected ones are skipped, not bound.
     */
    private synchronized void pauseAllServices() {
        if (audioClipService != null) {
            audioClipService.pausePlay();
        }
        if (voiceClipService != null) {
            voiceClipService.pausePlay();
        }
        if (fxSoundService != null) {
            fxSoundService.pausePlay();
        }
    }

    /**
     * Syncs the sound services to the player's position, then binds/starts them (0) or pauses them (1).
     */
    private synchronized void syncServices(int state) {
        // Every connected service first gets the player's position in ms (getCurrentTime is in
        // seconds, so 3.456 gives 3456) and its playing state. This lines them up with the player
        // before they are started or paused below. Services not yet connected miss this sync.
        if (audioClipService != null) {
            audioClipService.syncTime(
                    (int) (mPlayer.getCurrentTime() * 1000),
                    mPlayer.isPlaying());
        }
        if (voiceClipService != null) {
            voiceClipService.syncTime(
                    (int) (mPlayer.getCurrentTime() * 1000),
                    mPlayer.isPlaying());
        }
        if (fxSoundService != null) {
            fxSoundService.syncTime(
                    (int) (mPlayer.getCurrentTime() * 1000),
                    mPlayer.isPlaying());
        }

        // State 0 binds or restarts all services and state 1 pauses them. Any other value only
        // syncs.
        switch (state) {
            case 0:
                bindAllServices();
                break;
            case 1:
                pauseAllServices();
                break;
        }
    }

    /**
     * Bus listener that refreshes the activity's theme adapters for event types 6 to 9 and ignores
     * every other type.
     */
    private class EditorEventListener implements BusEventHandler {

        @Override
        public void onEvent(EditorEvent event) {
            switch (event.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorActivity.this.refreshThemeAdapters();
                    break;
                default:
                    break;
            }
        }
    }
}
