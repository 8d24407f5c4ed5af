/*
 * Lets the user place, trim, re-level and delete audio clips in the project's voice list on a
 * timeline that runs beside a video preview, then hands the edited MediaDatabase back to
 * EditorActivity. onCreate reads the project and start position from the intent and snapshots the
 * voice list. The first window focus builds the PreviewPlayer and ClipManager, and both report
 * back through PreviewHandler messages. Those messages move the timeline cursor during playback,
 * drive recording ticks and rebuild the mixed sound, while timeline callbacks seek the preview and
 * decide which of the add, edit and delete buttons shows. A bound VoiceClipService plays the voice
 * list in step with the preview, and finishEditing either keeps the edits or restores the snapshot
 * before returning result code 6.
 */
package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.config.MathUtil;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressTracker;
import com.obsavel.videoeditor.tool.RecordPathUtil;
import com.obsavel.videoeditor.tool.TipPopup;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.tool.VoiceTimelineView;
import com.obsavel.videoeditor.util.ClipUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;

import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Listens to its own volume slider and to the timeline view, so slider moves, timeline drags,
 * handle moves and scroll ends all come back into this activity's methods.
 */
public class ConfigSoundEffectActivity extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener, VoiceTimelineView.OnTimelineListener {
    /**
     * Filled from the display metrics in onCreate; initViews uses the width as the preview
     * container's height, so initViews must run after it is set.
     */
    public static int screenWidth;
    public static int screenHeight;

    // Export progress, opening or adding the changed voice, aborting the transcoding
    final Handler mainHandler = new Handler() {
        // Runs on the main thread. Message 5 carries arg1 as progress, arg2 as maximum and obj as
        // a Boolean finished flag; 6 and 7 carry a file path in obj; 8 takes no payload.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    if (progressDialog != null && progressBar != null) {
                        int progress = msg.arg1;
                        int max = msg.arg2;
                        boolean finished = (Boolean) msg.obj;
                        // Clamps progress so the bar and percent never pass the maximum: with
                        // progress 250 and max 200 the bar shows 200 and the text 100%. The
                        // percent uses integer division, so 50 of 200 reads 25%.
                        if (progress > max) {
                            progress = max;
                        }
                        // Stored even while an abort is under way, since the static is written
                        // before the isReversing check.
                        timelineProgress = progress;
                        if (!isReversing) {
                            progressBar.setMax(max);
                            progressBar.setProgress(progress);
                            percentText.setText(progress * 100 / max + "%");
                        }
                        // Only a finished run that is not being aborted is handed on: the output
                        // is copied to tempPath, and that copy, not outputPath, is what messages 6
                        // and 7 receive; a failed copy is reported and handed on to neither.
                        if (finished && !isReversing) {
                            boolean copied = FileUtil.copyFile(outputPath, tempPath);
                            // Dismissing a dialog of a finishing or destroyed activity is skipped;
                            // the field is cleared either way, so later progress messages fall
                            // through the null check above.
                            if (!ConfigSoundEffectActivity.this.isFinishing()
                                    && !VideoEditorApplication.isActivityDestroyed(ConfigSoundEffectActivity.this)
                                    && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            progressDialog = null;
                            if (!copied) {
                                ToastUtil.show(R.string.export_output_faild);
                                break;
                            }
                            // saveAndPlay picks the branch: true sends the copy to an external
                            // player through message 6 and breaks before the add step; false sends
                            // it to message 7 to become a timeline clip.
                            if (saveAndPlay) {
                                Message playMsg = new Message();
                                playMsg.what = 6;
                                playMsg.obj = tempPath;
                                if (mainHandler != null) {
                                    mainHandler.sendMessage(playMsg);
                                }
                                break;
                            }
                            Message addMsg = new Message();
                            addMsg.what = 7;
                            addMsg.obj = tempPath;
                            if (mainHandler != null) {
                                mainHandler.sendMessage(addMsg);
                            }
                        }
                    }
                    break;
                case 6: {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(Uri.parse("file://" + (String) msg.obj), "audio/*");
                    ConfigSoundEffectActivity.this.startActivity(intent);
                    break;
                }
                case 7:
                    // Replaces the selected clip with the processed file: the cursor and preview
                    // go to the old clip's start, the old clip is removed, and a new clip is
                    // placed there through the same checks the add button uses.
                    if (currentSound != null) {
                        ToastUtil.show(R.string.voice_change_done);
                        timelineView.seekToTime(currentSound.gVideoStartTime, true);
                        seekPreviewMsec(currentSound.gVideoStartTime);
                        hasChanges = true;
                        // Replace the old sound with the changed one
                        timelineView.removeSoundEntity(currentSound, true);
                        timelineView.setCurSound(true);
                        // The voice list is capped at 50 entries; at the cap only a toast is shown
                        // and the old clip stays deleted.
                        if (mediaDatabase != null && mediaDatabase.getVoiceList() != null
                                && mediaDatabase.getVoiceList().size() >= 50) {
                            ToastUtil.show(R.string.tip_config_sound_add_count_50);
                            break;
                        }
                        // requestAudioSpace asks the database whether a clip of the timeline's
                        // current duration fits at the cursor position; a refusal stops here with
                        // a toast.
                        if (!mediaDatabase.requestAudioSpace(timelineView.getMsecForTimeline(),
                                timelineView.getDurationMsec())) {
                            ToastUtil.show(R.string.timeline_not_space);
                            break;
                        }
                        // Render time is in seconds and the timeline in milliseconds, so a render
                        // time of 3.25 moves the timeline to 3250 while the clip index comes from
                        // the same time.
                        int position = clipManager.getClipIndex(previewPlayer.getRenderTime());
                        timelineView.setTimelineByMsec((int) (previewPlayer.getRenderTime() * 1000));
                        ClipEntity clip = clipManager.getClip(position);
                        // addSound may return null when the timeline finds no room, which ends the
                        // case without attaching audio.
                        currentSound = timelineView.addSoundEntity(clip, true, true, recordName, false, false);
                        if (currentSound == null) {
                            ToastUtil.show(R.string.timeline_not_space);
                            MobclickAgent.onEvent(ConfigSoundEffectActivity.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");
                            break;
                        }
                        timelineView.setCurSound(false);
                        String path = (String) msg.obj;
                        // The first element of the returned array is a status: 2 means the audio
                        // was attached, 1 means it was too short, and other values get no handling
                        // here.
                        int[] flag = timelineView.trimRecordedSound(appContext, path);
                        if (flag[0] == 2) {
                            MobclickAgent.onEvent(ConfigSoundEffectActivity.this, "CLICK_VOICE_ADD_AUDIO_SUCCESS");
                            // The service gets the new list so its playback includes the added
                            // clip; refreshControls then shows the new clip's volume and buttons.
                            if (voiceService != null) {
                                voiceService.setSoundClips(mediaDatabase.getVoiceList());
                            }
                            hasChanges = true;
                            refreshControls(currentSound, recordState);
                            break;
                        }
                        if (flag[0] == 1) {
                            LogUtil.debug(logTag, "音效时长太短！");
                        }
                    }
                    break;
                case 8:
                    // Set before the worker starts so that progress messages arriving meanwhile
                    // stop touching the bar and cannot start the copy-and-add step.
                    isReversing = true;
                    // Abort the transcoding, then delete its output file
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Keeps asking the transcoder to abort every 100 ms until it
                                // reports finished, so the output file is deleted only after
                                // writing has stopped.
                                while (!Tools.transcoderIdle) {
                                    LogUtil.debug(null,
                                            "ReverseVideo nativeVideoReverse delete file waitting....");
                                    Tools.nativeAbortTranscoding();
                                    Thread.sleep(100L);
                                }
                                boolean deleted = FileUtil.deleteFile(outputPath);
                                // The flag is cleared on the worker thread, but the dialog is
                                // dismissed through mainHandler.post because views may only be
                                // touched on the main thread.
                                isReversing = false;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                    }
                                });
                                LogUtil.debug(null, "ReverseVideo delete file result:" + deleted);
                            } catch (Exception e) {
                            }
                        }
                    }).start();
                    break;
                default:
                    break;
            }
        }
    };
    final int fxStateOne = 1, fxStateTwo = 2;
    final int fxStateZeroA = 0, fxStateOneB = 1, fxStateTwoB = 2,
            fxStateThreeB = 3, fxStateFourB = 4, fxStateFiveB = 5;
    final int fxStateZeroC = 0, fxStateOneC = 1, fxStateTwoC = 2,
            fxStateThreeC = 3, fxStateFourC = 4, fxStateFiveC = 5;
    /**
     * Static, so it outlives one instance: initPreviewPlayer records the player view's real size
     * here, onCreate uses it as the default when the intent lacks a size, and finishEditing
     * returns it.
     */
    private static int configGlWidth;
    private static int configGlHeight;
    private final String logTag = "ConfigVoiceActivity";
    /**
     * Recording states kept in recordState: idle, recording and done. codeRecording and codeDone
     * are also used as PreviewHandler message codes for the recording tick and the finish step.
     */
    private final int codeIdle = 2457;
    private final int codeRecording = 2458;
    private final int codeDone = 2459;
    /**
     * Size of the preview surface taken from the intent; initPreviewPlayer lays out the player
     * view and the common preview container with it.
     */
    public static int glWidthEditor = 0;
    public static int glHeightEditor = 0;
    public static boolean enableRender = true;
    /**
     * Static so the worker thread started by message 8 and mainHandler share them; while
     * isReversing is true, message 5 does not touch the progress UI.
     */
    public static int timelineProgress = 0;
    public static boolean isReversing = false;
    /**
     * Message 44 rebuilds the mixed sound only while this is false.
     */
    public boolean dirtyFlag = false;

    /**
     * 选中的媒体片段索引
     */
    int lastClipIndex = -1;
    ProgressBar progressBar = null;
    TextView progressText = null;
    TextView percentText = null;
    /**
     * outputPath is the file produced by the transcoding that mainHandler tracks; tempPath
     * receives a copy of it when the run finishes.
     */
    String tempPath;
    String outputPath;
    boolean pausedTouch = false;
    /**
     * Set in onPause when the preview was playing, so onResume restarts playback; cleared again as
     * soon as onResume sees it.
     */
    boolean pausedByPlayer = false;
    int currentRecordMsec = 0;
    int pendingMsec = 0;
    int pendingIndex = 0;
    int pendingCount = 0;
    int pendingTotal = 0;
    float windowY = 0;
    float pendingY = 0;
    int selectedIndex = -1;
    boolean firstFocus = true;
    /**
     * Remembers the last non-zero background volume from before a mute, so unmuting can put it
     * back instead of leaving 0.
     */
    private int lastMusicVolume = 0;
    private Toolbar toolbar;

    private FrameLayout previewContainer;
    private FrameLayout commonPreviewContainer;//common预览的容器
    private RelativeLayout fxContainer;
    private PreviewPlayer previewPlayer;
    private ClipManager clipManager;

    private Button muteButton;
    private Button previewButton;
    private TextView lengthText;
    private TextView seekText;

    private VoiceTimelineView timelineView;
    private MediaDatabase mediaDatabase;
    /**
     * 保存原始配音信息,点击返回不保存时进行数据恢复
     */
    private ArrayList<SoundEntity> originalVoiceList;
    private ImageButton addMusicButton;
    private ImageButton deleteMusicButton;
    private ImageButton editorMusicButton;

    private Button changeVoiceButton;
    private Button addAudioButton;
    private LinearLayout volumeLayout;
    private TextView musicVolumeText;
    private TextView videoVolumeText;
    private SeekBar volumeSeekBar;
    /**
     * Null until voiceConnection reports a connection, and null again after unbinding or a
     * disconnect; every use checks for null.
     */
    private VoiceClipService voiceService = null;

    /**
     * Created in initViews and given to both PreviewPlayer and ClipManager, so player events reach
     * PreviewHandler as messages; it must exist before initPreviewPlayer runs.
     */
    private Handler previewHandler;
    private Handler timelineHandler;
    private SoundEntity currentSound;
    private Dialog progressDialog;
    /**
     * Moves from codeIdle to codeRecording to codeDone; the PreviewHandler cases compare against
     * it before sending codeDone, so the finish step runs once.
     */
    private int recordState = codeIdle;
    private ImageView musicVolumeIcon;

    private Button durationButton;
    private Context appContext;
    private int totalDuration;
    private int recordTime;
    /**
     * Length in milliseconds handed to updateRecord on each recording tick.
     */
    private int recordPollMs = 100;
    private long recordStartTime = 0;
    private boolean recordingFlag;
    private boolean muteTouching = false;
    private float renderTime = 0;
    private int clipIndex = 0;
    private boolean resumedFromRestart;
    /**
     * Read from an integer resource in onCreate; the delay before the too-short recording tip
     * appears.
     */
    private int popupDelayMs = 0;
    /**
     * Makes the first time-update message select the sound under the cursor and refresh the
     * controls, even when playback is not running.
     */
    private boolean firstTimeUpdate = true;
    /**
     * Cursor position the timeline returns to when a recording turns out too short.
     */
    private int timelineStartMsec;
    /**
     * Any edit sets this; onBackPressed then asks whether to save instead of leaving at once.
     */
    private Boolean hasChanges = false;
    private boolean pendingDone = false;
    /**
     * True when the cursor has been dragged off the current clip or no clip is current;
     * onSeekFinished then locks the timeline and swaps buttons, and refreshControls hides the
     * volume slider.
     */
    private boolean isDragOut = false;

    // 编辑锁定(默认解锁)
    private boolean editLockMode = false;

    /**
     * On connection the service gets the voice list, starts playback and is tied to the preview
     * player so it can follow it; on disconnect the reference is dropped so resumeVoice binds
     * again.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
            LogUtil.debug(logTag,
                    "onServiceDisconnected=============断开绑定============");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.debug(logTag,
                    "onServiceConnected=============绑定成功============");
            voiceService = ((VoiceClipService.LocalBinder) service)
                    .getService();
            if (voiceService != null) {
                voiceService.setSoundClips(mediaDatabase.getVoiceList());
                LogUtil.debug(logTag,
                        "onServiceConnected====>"
                                + timelineView.getMsecForTimeline());
                voiceService.startPlay();
                voiceService.setView(previewPlayer.getRenderView());
            }

        }
    };
    /**
     * Follows the window focus and is cleared in onPause; the too-short tip only shows while it
     * is true.
     */
    private boolean windowFocused = false;
    /**
     * Read by onPrepareOptionsMenu to show or hide the confirm action.
     */
    private boolean showNextTick = true;

    /**
     * 录音文件
     */
    private String recordName = "";
    private Double maxSizeValue = MathUtil.divide(2000000, 10);
    private float previewVolume = 0;
    private boolean pendingChange = false;
    private boolean pendingSeek = false;
    /**
     * Chooses whether a finished transcoding is played externally or added to the timeline.
     */
    private boolean saveAndPlay = false;
    /**
     * True when the activity was recreated from saved state; it suppresses the permission dialog
     * once when returning from the settings screen.
     */
    private boolean restoredFromState;

    /**
     * The intent must carry the project as serializableImgData, since its voice list is read right
     * away. Screen size is read before initViews because the preview's height depends on it.
     * Invalid clips are dropped after the snapshot is taken, so a discard brings them back too.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_voice);
        appContext = this;
        restoredFromState = savedInstanceState != null;
        Intent intent = getIntent();

        mediaDatabase = (MediaDatabase) intent
                .getSerializableExtra("serializableImgData");
        // When the extras are missing, the sizes fall back to the static values left by a previous
        // instance, or 0 the first time.
        glWidthEditor = intent
                .getIntExtra("glWidthEditor", configGlWidth);
        glHeightEditor = intent.getIntExtra(
                "glHeightEditor", configGlHeight);
        // The editor's render time in seconds and its clip index; the first window focus seeks the
        // preview and timeline to this point.
        renderTime = intent.getFloatExtra("editorRenderTime", 0);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);
        originalVoiceList = new ArrayList<>();
        if (mediaDatabase.getVoiceList() != null) {
            originalVoiceList.addAll(ClipUtil.copySoundList(mediaDatabase.getVoiceList()));

        }

        // 获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        initViews();
        initHandler();
        removeInvalidVoices();
        popupDelayMs = getResources().getInteger(R.integer.popup_delay_time);
    }

    /**
     * Message 10 from the timeline view asks for a redraw; the handler is passed to the view in
     * initPreviewPlayer.
     */
    private void initHandler() {
        timelineHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        timelineView.invalidate();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Walks backwards so a removal does not shift entries not yet visited. A clip is dropped when
     * its end is not after its start or it is shorter than 1000 ms, for example start 5000 with
     * end 5000, or a duration of 800.
     */
    private void removeInvalidVoices() {
        if (mediaDatabase == null) {
            return;
        }
        ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
        if (voiceList == null) {
            return;
        }
        for (int i = voiceList.size() - 1; i >= 0; i--) {
            SoundEntity sound = voiceList.get(i);
            if (sound.gVideoEndTime <= sound.gVideoStartTime || sound.duration < 1000) {
                voiceList.remove(i);
            }
        }
    }

    /**
     * Marks the player's recording as finished and, through previewHandler, undoes a mute held
     * during recording. Only a call made in codeRecording moves to codeDone and sends the finish
     * message, so a second call does nothing further.
     */
    private void onRecordDone() {
        previewPlayer.setRenderState(4);
        previewPlayer.setRecordFinished(true);
        previewHandler.post(new Runnable() {
            public void run() {
                if (muteTouching) {
                    muteTouching = false;
                    previewPlayer.pause();
                    previewButton.setVisibility(View.VISIBLE);
                    LogUtil.debug("setVideoVol",
                            "ConfigVoiceActivity.setOnTouchListener ACTION_UP mute:false");
                    previewPlayer.setVideoMute(false, true);
                }
            }
        });
        if (recordState == codeRecording) {
            LogUtil.debug(logTag,
                    "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---111");
            recordState = codeDone;
            previewHandler.sendEmptyMessage(codeDone);
        }
    }

    /**
     * Views must be built after screenWidth is known and before initPreviewPlayer, since the
     * preview handler and timeline listener are set up here.
     */
    private void initViews() {
        previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
        // Height equals the screen width, giving a square preview area.
        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(rl);
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        commonPreviewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);
        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);
        lengthText = (TextView) findViewById(R.id.conf_text_length);
        seekText = (TextView) findViewById(R.id.conf_text_seek);
        timelineView = (VoiceTimelineView) findViewById(R.id.conf_timeline_view);
        addMusicButton = (ImageButton) findViewById(R.id.conf_add_music);
        addMusicButton.setImageResource(R.drawable.btn_conf_add_selector);
        deleteMusicButton = (ImageButton) findViewById(R.id.conf_del_music);
        editorMusicButton = (ImageButton) findViewById(R.id.conf_editor_music);
        changeVoiceButton = (Button) findViewById(R.id.conf_change_voice);
        addAudioButton = (Button) findViewById(R.id.conf_add_audio);
        // The change-voice and add-audio buttons start hidden. Add, delete and the volume slider
        // start disabled: refreshControls enables add, and initPreviewPlayer's posted runnable
        // enables delete and the slider.
        addAudioButton.setVisibility(View.GONE);
        changeVoiceButton.setVisibility(View.GONE);

        fxContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
        // 调整音量seekbar
        volumeLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
        musicVolumeIcon = (ImageView) findViewById(R.id.conf_volume_music_label);
        musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
        musicVolumeIcon.setImageResource(R.drawable.ic_sound_volumn);
        volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);

        ControlClickListener mControlClickListener = new ControlClickListener();

        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_sound_effect));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewContainer.setOnClickListener(mControlClickListener);
        previewButton.setOnClickListener(mControlClickListener);
        deleteMusicButton.setOnClickListener(mControlClickListener);
        editorMusicButton.setOnClickListener(mControlClickListener);
        changeVoiceButton.setOnClickListener(mControlClickListener);
        addAudioButton.setOnClickListener(mControlClickListener);
        addMusicButton.setOnClickListener(mControlClickListener);
        muteButton.setOnClickListener(mControlClickListener);

        volumeSeekBar.setOnSeekBarChangeListener(this);

        addMusicButton.setEnabled(false);
        volumeSeekBar.setEnabled(false);
        deleteMusicButton.setEnabled(false);

        // Must be created before initPreviewPlayer hands it to the player and the clip manager.
        previewHandler = new PreviewHandler();

        timelineView.setOnTimelineListener(this);
        seekText.setText(SystemUtility.getTimeMinSecFormt(0));

        durationButton = (Button) findViewById(R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationSelector();
            }
        });
    }

    /**
     * One listener serves all control buttons and picks the action from the clicked view's id.
     */
    private class ControlClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // A tap on the preview only pauses, and only while playing and not recording.
                case R.id.conf_preview_container:
                    if (previewPlayer != null && recordState != codeRecording
                            && previewPlayer.isPlaying() == true) {
                        togglePlayback(true);
                    }
                    break;
                case R.id.conf_btn_preview:
                    if (previewPlayer != null && recordState != codeRecording
                            && !previewPlayer.isPlaying()) {
                        // If the timeline is still flinging, the fling is stopped and playback
                        // starts 500 ms later, once the cursor position has settled.
                        if (timelineView.getFastScrollMovingState()) {
                            timelineView.setFastScrollMoving(false);
                            previewHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    togglePlayback(false);
                                }
                            }, 500);
                        } else {
                            togglePlayback(false);
                        }
                    }
                    break;
                case R.id.bt_video_sound_mute:
                    if (previewPlayer != null) {
                        // The button is disabled for one second so quick repeated taps cannot
                        // start overlapping rebuilds.
                        muteButton.setEnabled(false);
                        muteButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                muteButton.setEnabled(true);
                            }
                        }, 1000);

                        if (previewPlayer.isPlaying()) {
                            togglePlayback(true);
                        }

                        // Playback is rewound to the start and the video reloaded before the
                        // volumes change.
                        previewPlayer.setRenderTime(0);
                        previewPlayer.reloadVideo();

                        // 音乐
                        ArrayList<SoundEntity> musicList = mediaDatabase
                                .getSoundList();
                        if (musicList != null && musicList.size() > 0) {
                            SoundEntity sound = musicList.get(0);

                            // A non-zero volume of the first music entry is kept in
                            // lastMusicVolume. When the button is not yet selected, every music
                            // entry is muted to 0; when it is selected, each gets lastMusicVolume
                            // back. So after the flip below, selected means muted.
                            int tempLast = sound.musicset_video;
                            if (tempLast != 0) {
                                lastMusicVolume = tempLast;
                            }
                            for (int i = 0; i < musicList.size(); i++) {
                                sound = musicList.get(i);
                                if (!muteButton.isSelected()) {
                                    sound.musicset_video = 0;
                                } else {

                                    sound.musicset_video = lastMusicVolume;
                                }
                            }
                        }

                        // 多段变音
                        List<SoundEntity> vocieList = mediaDatabase
                                .getVoiceList();
                        if (vocieList != null && vocieList.size() > 0) {
                            SoundEntity sound = vocieList.get(0);

                            int tempLast = sound.musicset_video;
                            if (tempLast != 0) {
                                lastMusicVolume = tempLast;
                            }
                            // Voice entries follow the same rule: 0 when muting, lastMusicVolume
                            // when unmuting.
                            for (int i = 0; i < vocieList.size(); i++) {
                                sound = vocieList.get(i);
                                if (!muteButton.isSelected()) {
                                    sound.musicset_video = 0;
                                } else {
                                    sound.musicset_video = lastMusicVolume;
                                }
                            }
                        }

                        // The mixed sound is rebuilt from the whole database on a background
                        // thread, keeping the main thread free.
                        muteButton.setSelected(!muteButton.isSelected());
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {

                                clipManager.updateMediaDatabase(mediaDatabase);

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void v) {
                            }
                        }.execute();

                    }
                    break;
                case R.id.conf_del_music:
                    // Playback pauses while the confirm dialog is open; the play button is shown
                    // right away, not after confirmation.
                    if (previewPlayer != null) {
                        previewPlayer.pause();
                        DialogUtil.showConfirmDialog(
                                ConfigSoundEffectActivity.this,
                                getString(R.string.editor_text_dialog_title),
                                getString(R.string.sure_delete_file), false,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 点击确定

                                        hasChanges = true;
                                        // After the deletion, the sound under the cursor becomes
                                        // current, or null when there is none, and the buttons
                                        // follow it.
                                        timelineView.removeSoundEntity(
                                                currentSound, true);

                                        // Get the sound that is now current
                                        // after the deletion.

                                        currentSound = timelineView.selectSoundAtCursor(false);
                                        refreshControls(currentSound, recordState);
                                        // When neither voice nor music entries remain, message 44
                                        // rebuilds the mixed sound from the now empty lists.
                                        boolean noSound;
                                        if (mediaDatabase.getSoundList() != null) {
                                            noSound = mediaDatabase.getVoiceList().size() == 0
                                                    && mediaDatabase.getSoundList().size() == 0;
                                        } else {
                                            noSound = mediaDatabase.getVoiceList().size() == 0;
                                        }
                                        if (noSound) {
                                            Message msg = new Message();
                                            msg.what = 44;
                                            previewHandler.sendMessage(msg);
                                        }
                                    }
                                });
                        previewButton.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.conf_editor_music:
                    // Enter/leave editing mode
                    if (editLockMode && !timelineView.isLocked()) {

                        editLockMode = false;
                        addMusicButton.setVisibility(View.GONE);
                        deleteMusicButton.setVisibility(View.GONE);
                        editorMusicButton.setVisibility(View.VISIBLE);
                    } else {

                        editLockMode = true;
                        addMusicButton.setVisibility(View.GONE);
                        deleteMusicButton.setVisibility(View.VISIBLE);
                        editorMusicButton.setVisibility(View.GONE);
                    }

                    timelineView.setLock(false);
                    timelineView.invalidate();
                    volumeLayout.setVisibility(View.VISIBLE);
                    isDragOut = false;
                    break;
                case R.id.conf_add_music:
                    // Rejections return early and leave the lock and isDragOut as they were. A
                    // placeholder clip is placed at the cursor before the picker opens;
                    // onActivityResult either fills it with the chosen audio or cancels it.
                    timelineView.setCurSound(true);

                    MobclickAgent.onEvent(ConfigSoundEffectActivity.this, "CLICK_VOICE_ADD_AUDIO");

                    // Same cap of 50 clips as message 7.
                    if (mediaDatabase != null && mediaDatabase.getVoiceList() != null) {
                        if (mediaDatabase.getVoiceList().size() >= 50) {
                            ToastUtil.show(R.string.tip_config_sound_add_count_50);
                            return;
                        }
                    }

                    // 判断新增的配音是否在已经配音空间内
                    if (!mediaDatabase.requestAudioSpace(timelineView.getMsecForTimeline(), timelineView.getDurationMsec())) {
                        ToastUtil.show(R.string.timeline_not_space);
                        MobclickAgent.onEvent(ConfigSoundEffectActivity.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");
                        return;
                    }

                    // The clip under the player's render time anchors the placeholder, and the
                    // timeline is first set to that time in milliseconds.
                    int position = clipManager.getClipIndex(previewPlayer.getRenderTime());
                    timelineView.setTimelineByMsec((int) (previewPlayer.getRenderTime() * 1000));
                    ClipEntity clip = clipManager.getClip(position);
                    currentSound = timelineView.addSoundEntity(clip, false,
                            false, "", false, false);

                    if (currentSound == null) {
                        ToastUtil.show(R.string.timeline_not_space);
                        MobclickAgent.onEvent(ConfigSoundEffectActivity.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");
                        return;
                    }

                    ActivityLauncher.startAudioPicker(ConfigSoundEffectActivity.this, null, 0);
                    isDragOut = false;
                    timelineView.setLock(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every message is ignored until both the player and the clip manager exist, which happens
     * after the first window focus.
     */
    private class PreviewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (previewPlayer == null || clipManager == null) {
                return;
            }

            switch (msg.what) {
                // 进入配音回调的初始化
                case 8:
                    // Message 8 is queued in initPreviewPlayer and handled only after
                    // onWindowFocusChanged has set pendingSeek. So on first focus the manager gets
                    // the project and prepares from 0, and the player is set to play index 1.
                    if (pendingSeek) {

                        clipManager.setMediaDatabase(mediaDatabase);
                        clipManager.refresh(true, 0);
                        previewPlayer.setPlayIndex(1);
                    }
                    break;
                // Finish step, sent with the codeDone value. The time elapsed since
                // recordStartTime and the record path go to finishRecord, which returns 0 for an
                // error, 1 for too short and 2 for success.
                case 2459:
                    previewPlayer.setRecordFinished(true);
                    LogUtil.debug(logTag,
                            "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE");

                    long timeTmp = (System.currentTimeMillis() - recordStartTime);

                    String sfxPath = RecordPathUtil.getRecordPath(ConfigSoundEffectActivity.this);

                    int flagV = timelineView
                            .finishRecording(ConfigSoundEffectActivity.this, sfxPath, timeTmp);
                    LogUtil.debug(logTag,
                            "ConfigVoiceActivity PreviewHandler.handleMessage type:"
                                    + flagV);
                    switch (flagV) {
                        case 0:
                            LogUtil.warn(
                                    logTag,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded error~");
                            break;
                        case 1:
                            LogUtil.warn(
                                    logTag,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded too short~");
                            // A too-short take leaves no current clip. The cursor and preview
                            // return to timelineStartMsec and, after popupDelayMs, a tip is
                            // anchored at the add button if the activity is still up and focused.
                            currentSound = null;
                            timelineView.seekToTime(timelineStartMsec, true);
                            seekPreviewMsec(timelineStartMsec);

                            addMusicButton.setVisibility(View.VISIBLE);
                            deleteMusicButton.setVisibility(View.GONE);
                            addMusicButton
                                    .postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!ConfigSoundEffectActivity.this
                                                            .isFinishing() && windowFocused) {
                                                        TipPopup.show(
                                                                ConfigSoundEffectActivity.this,
                                                                addMusicButton,
                                                                R.string.record_too_short,
                                                                0, 0, 0);
                                                    }
                                                }
                                            }, popupDelayMs);

                            break;
                        case 2:

                            LogUtil.debug(
                                    logTag,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded ok~");

                            // A good take is pushed to the service so it is heard on playback, and
                            // it counts as a change.
                            if (voiceService != null) {
                                voiceService.setSoundClips(mediaDatabase.getVoiceList());
                            }
                            hasChanges = true;
                            ToastUtil.show(R.string.record_completed);
                            break;
                        default:
                            break;
                    }
                    // Every outcome ends the same way: pause, show the play button, let the
                    // timeline handle touches again, and purge clips shorter than one second.
                    previewPlayer.pause();
                    previewButton.setVisibility(View.VISIBLE);
                    setTimelineTouchEnabled(false);
                    recordingFlag = false;
                    removeInvalidVoices();
                    LogUtil.debug(logTag,
                            "ConfigVoiceActivity PreviewHandler.handleMessage recordTime="
                                    + recordTime
                                    + "  path="
                                    + sfxPath
                                    + "<timeTmp--->" + timeTmp);

                    break;
                case codeRecording:

                    LogUtil.debug(
                            logTag,
                            "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING recordTime:"
                                    + recordTime);
                    // One recording tick: the player's render time is stored in milliseconds and
                    // the timeline extends the take by recordPollMs. State 0 (error) and state 1
                    // (done) both move to codeDone once; state 2 keeps recording.
                    currentRecordMsec = (int) (previewPlayer.getRenderTime() * 1000);
                    int state = timelineView.addRecordClip(recordPollMs);
                    LogUtil.debug(logTag,
                            "ConfigVoiceActivity PreviewHandler.handleMessage state:"
                                    + state);
                    switch (state) {
                        case 0://错误
                            LogUtil.debug(
                                    logTag,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING record_ing error!");
                            if (recordState != codeDone) {
                                LogUtil.debug(logTag,
                                        "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---333");
                                recordState = codeDone;
                                previewHandler.sendEmptyMessage(codeDone);
                            }
                            break;
                        case 1:
                            LogUtil.debug(
                                    logTag,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING record_done!");
                            if (recordState != codeDone) {
                                LogUtil.debug(logTag,
                                        "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---444");
                                recordState = codeDone;
                                previewHandler.sendEmptyMessage(codeDone);
                            }
                            break;
                        case 2:
                            LogUtil.debug(logTag,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING recording...");
                            break;
                    }
                    break;
                // Rebuilds the mixed sound from the project after volumes or clips change.
                case 44:
                    if (!dirtyFlag) {
                        if (clipManager != null) {
                            clipManager.updateMediaDatabase(mediaDatabase);
                            dirtyFlag = false;
                        }
                    }
                    break;
                case 3:
                    // Time update from the player, with cur_time and total_time in seconds. A
                    // value one millisecond short of the end is snapped to it: with a total of
                    // 12.5 s, a current 12499 ms becomes 12500, so the cursor reaches the end.
                    Bundle dataTime = msg.getData();
                    float currentRenderTime = dataTime.getFloat("cur_time");
                    float totalDuration = dataTime.getFloat("total_time");
                    int currentProgress = (int) (currentRenderTime * 1000);
                    int pointPosr = (int) (previewPlayer.getRenderTime() * 1000);
                    // The service is told the player's own render time, which can differ from
                    // cur_time in the message.
                    if (voiceService != null) {
                        voiceService.setTimeline(pointPosr);
                    }
                    if (currentProgress == ((int) (totalDuration * 1000) - 1)) {
                        currentProgress = (int) (totalDuration * 1000);
                    }
                    LogUtil.debug(logTag,
                            "FX_STATE_PLAY_UPDATE_CURRENT_TIME renderTime:"
                                    + currentRenderTime + "--->currentRenderTime:"
                                    + pointPosr);

                    // At time 0, voice playback is paused unless the player runs, the cursor goes
                    // home, the clip under it is selected 300 ms later, and the video is synced to
                    // the first clip.
                    if (currentRenderTime == 0) {
                        if (!previewPlayer.isPlaying()) {
                            pauseVoice();
                        }

                        timelineView.seekToTime(0, false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(0));

                        previewHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                currentSound = timelineView.selectSoundAtCursor(true);

                                refreshControls(currentSound, recordState);
                            }
                        }, 300);

                        syncPreviewToClip(currentRenderTime);
                    } else if (previewPlayer.isPlaying()
                            && recordState != codeRecording) {

                        currentSound = timelineView.selectSoundAtCursor(false);
                        refreshControls(currentSound, recordState);
                        timelineView.seekToTime(currentProgress, false);

                        seekText.setText(SystemUtility
                                .getTimeMinSecFormt(currentProgress));
                    }
                    if (firstTimeUpdate) {
                        firstTimeUpdate = false;
                        currentSound = timelineView.selectSoundAtCursor(true);
                        refreshControls(currentSound, recordState);
                    }

                    Integer tmp_cur_clip_index = Integer.valueOf(clipManager
                            .getClipIndex(currentRenderTime));
                    // On a clip change, the video is reloaded when moving between a video clip and
                    // an image clip, and stopped first when leaving video for an image. Both
                    // indexes are bounds-checked against the clip list before use.
                    if (lastClipIndex != tmp_cur_clip_index) {
                        ArrayList<ClipEntity> clipArray = clipManager.getTimeline()
                                .getClipList();
                        if (lastClipIndex >= 0
                                && clipArray.size() - 1 >= lastClipIndex
                                && tmp_cur_clip_index >= 0
                                && clipArray.size() - 1 >= tmp_cur_clip_index) {
                            ClipEntity lastClip = clipArray.get(lastClipIndex);
                            ClipEntity tmpCurClip = clipArray
                                    .get(tmp_cur_clip_index);
                            if (lastClip.type == MediaType.Video
                                    && tmpCurClip.type == MediaType.Image) {
                                previewPlayer.stopVideo();
                                previewPlayer.reloadVideo();
                            } else if (lastClip.type == MediaType.Image
                                    && tmpCurClip.type == MediaType.Video) {
                                previewPlayer.reloadVideo();
                            }
                        }

                        lastClipIndex = tmp_cur_clip_index;
                    }

                    break;
                case 0:
                    LogUtil.debug(logTag,
                            "ConfigVoiceActivity PreviewHandler.handleMessage FX_STATE_PLAY_STOP");
                    // Playback stopped: the play button returns, a recording in progress is
                    // finished through onRecordDone, and the voice service rewinds to 0 without
                    // playing.
                    previewPlayer.onPlayStop();
                    previewButton.setVisibility(View.VISIBLE);
                    if (recordState == codeRecording) {
                        LogUtil.debug(logTag,
                                "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---555");
                        onRecordDone();
                        setTimelineTouchEnabled(false);
                    }
                    if (voiceService != null) {
                        voiceService.seekTo(0, false);
                    }
                    break;
                case 26:
                    msg.getData().getBoolean("state");
                    // Resyncs the prepared video to the player's current render time.
                    syncPreviewToClip(previewPlayer.getRenderTime());
                    break;
            }
        }
    }

    /**
     * Replaces the timeline's touch listener. Returning true consumes every touch so the view
     * ignores it; returning false lets the view handle touches as usual.
     */
    private void setTimelineTouchEnabled(final boolean flag) {
        timelineView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return flag;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like back; the confirm action saves and leaves.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_next_tick) {//next step

            finishEditing(true);

        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The confirm action's visibility follows showNextTick each time the menu is prepared.
        if (showNextTick) {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        windowFocused = false;
        MobclickAgent.onPause(this);
        // Only a playing preview is paused and suspended, and pausedByPlayer records that so
        // onResume knows to restart it.
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            pausedByPlayer = true;
            previewPlayer.pause();
            previewPlayer.suspend();
            pauseVoice();
        } else {
            pausedByPlayer = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        resumedFromRestart = true;
    }

    @Override
    public void onResume() {

        super.onResume();
        MobclickAgent.onResume(this);
        // The video track is unmuted on every resume; playback restarts 800 ms later only when
        // onPause stopped it.
        if (previewPlayer != null) {
            previewPlayer.setVideoMute(false, true);
        }
        if (pausedByPlayer) {
            pausedByPlayer = false;
            previewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    previewPlayer.play();
                    resumeVoice();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
    }

    /**
     * Restarts voice playback when the service is bound; otherwise it binds, and voiceConnection
     * starts playback once connected.
     */
    private synchronized void resumeVoice() {
        if (voiceService != null) {
            voiceService.startPlay();
            voiceService.setView(previewPlayer.getRenderView());
        } else
            bindVoiceService();
    }

    private synchronized void pauseVoice() {
        if (voiceService != null) {
            voiceService.pausePlay();
        }
    }

    /**
     * The renderTime argument picks the clip, while the player's current render time sets the
     * position. For a non-image clip the source position is render time minus clip start plus trim
     * start: at 7.0 s in a clip starting at 5.0 s with 1.5 s trimmed, that is 3.5 s, seeked as
     * 3510 ms. Positions up to 0.1 s are not seeked; the frame is refreshed either way.
     */
    private void syncPreviewToClip(float renderTime) {
        if (previewPlayer != null && clipManager != null) {
            int tmp_cur_clip_index = clipManager.getClipIndex(renderTime);
            ArrayList<ClipEntity> clipArray = clipManager.getTimeline().getClipList();
            if (clipArray != null) {
                LogUtil.debug(
                        "ClearVideoPath",
                        "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                + tmp_cur_clip_index);
                ClipEntity clip = clipArray.get(tmp_cur_clip_index);
                if (clip.type != MediaType.Image) {

                    float clip_time = previewPlayer.getRenderTime() - (clip.gVideoClipStartTime);
                    final float position = clip_time + clip.trimStartTime;
                    LogUtil.debug(logTag, "prepared===" + previewPlayer.getRenderTime() + "==="
                            + clip.gVideoClipStartTime + "===" + clip.trimStartTime);
                    if (position > 0.1) {
                        previewHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.debug("Seek",
                                        "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                previewPlayer.seekVideo((int) (position * 1000) + 10);
                            }
                        }, 0);
                    }

                    previewHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (previewPlayer != null) {
                                previewPlayer.refreshFrame();
                            }
                        }
                    }, 0);

                }
            }
        }
    }

    @Override
    public void onPositionChanged(int timeline) {
        // Converts the timeline position to milliseconds, updates the time text and seeks the
        // preview while the player is flagged as seeking. isDragOut is set when no clip is current
        // or the cursor leaves it, with 20 ms of slack before the start: for a clip from 2000 to
        // 5000, 1985 stays inside and 1975 is out.
        int msec = timelineView.timelineToMsec((float) timeline);
        LogUtil.debug(logTag, "ConfigVoiceActivity onTimeline msec:" + msec
                + " timeline:" + timeline);
        seekText.setText(SystemUtility.getTimeMinSecFormt(msec));
        previewPlayer.setSeeking(true);
        seekPreviewMsec((msec));

        if (previewPlayer.getPlayIndex() != -1) {
            previewPlayer.setPlayIndex(-1);
        }

        if (currentSound == null) {
            isDragOut = true;
        }

        if (currentSound != null
                && (msec > currentSound.gVideoEndTime || msec < (currentSound.gVideoStartTime - 20))) {
            isDragOut = true;
        }

        LogUtil.debug("isDragOutTimenline", "================>" + isDragOut + timelineView.getSoundAt(msec));
    }

    @Override
    public void onSoundSelected(SoundEntity e) {
        // Makes the selected clip current and refreshes the controls for it.
        refreshControls(e, recordState);
    }

    @Override
    public void onTimelineChanged(VoiceTimelineView timelineView) {
        // A touch on the timeline pauses playback and voice and shows the play button.
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            previewPlayer.pause();
            pauseVoice();
            previewButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSeekFinished(boolean sync, final float sec) {

        // The timeline's current clip becomes current here. After a drag off a clip, the timeline
        // is locked, the volume slider hidden and the button chosen by what lies at the stop
        // point: edit when a clip is there, add when not. 200 ms later the service seeks to the
        // same point, playing only if the player is, and the seeking flag clears.
        currentSound = timelineView.getCurSoundEntity();

        refreshControls(currentSound, recordState);

        if (isDragOut) {
            int time = (int) (sec * 1000);
            SoundEntity fxU3DEntity = timelineView.getSoundAt(time);
            LogUtil.debug("fxU3DEntity", fxU3DEntity + "333333333333  SoundEntity");

            timelineView.setLock(true);

            volumeLayout.setVisibility(View.GONE);
            if (fxU3DEntity != null) {

                editorMusicButton.setVisibility(View.VISIBLE);
                addMusicButton.setVisibility(View.GONE);
                deleteMusicButton.setVisibility(View.GONE);
            } else {

                editorMusicButton.setVisibility(View.GONE);
                addMusicButton.setVisibility(View.VISIBLE);
                deleteMusicButton.setVisibility(View.GONE);
            }
        }

        previewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (voiceService != null) {
                    voiceService.seekTo((int) (sec * 1000), previewPlayer.isPlaying());
                }
                previewPlayer.setSeeking(false);
            }

        }, 200);

    }

    /**
     * Sets the render time, then for a video clip seeks to trim start plus offset in milliseconds:
     * time 7.0 in a clip starting at 5.0 with a trim start of 1500 seeks to 3500. Returns the clip
     * index, or 0 when there is no player.
     */
    private int seekPreviewTo(float time) {
        int index = 0;
        if (previewPlayer == null) {
            return index;
        }
        previewPlayer.setRenderTime(time);
        index = clipManager.getClipIndex(time);
        MediaClip mediaClip = mediaDatabase.getClip(index);
        if (mediaClip != null
                && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
            float clipStart = clipManager.getClipStartTime(index);
            float position = time - clipStart;
            previewPlayer.seekVideo(mediaClip.getTrimStartTime() + (int) (position * 1000));
        }
        return index;
    }

    @Override
    public void onSoundChanged(int type, SoundEntity fxU3DEntity) {
        // Type 0 means the clip's start, anything else its end; times are stored in milliseconds
        // and converted to seconds for the seek.
        float sec = type == 0 ? fxU3DEntity.gVideoStartTime / 1000f
                : fxU3DEntity.gVideoEndTime / 1000f;
        timelineView.seekToTime((int) (sec * 1000), false);
        refreshControls(fxU3DEntity, recordState);
        previewHandler.sendEmptyMessage(34);
        seekPreviewTo(sec);
    }

    @Override
    public void onSoundTrimmed(int type, SoundEntity fxU3DEntity) {
        // Same seek as the left handle; it also updates the time text and counts as a change.
        float sec = 0;
        if (type == 0) {
            sec = fxU3DEntity.gVideoStartTime / 1000f;
            seekPreviewTo(sec);
        } else {
            sec = fxU3DEntity.gVideoEndTime / 1000f;
            seekPreviewTo(sec);
        }
        timelineView.seekToTime((int) (sec * 1000), false);
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (sec * 1000)));
        refreshControls(fxU3DEntity, recordState);
        hasChanges = true;
        Message msg = new Message();
        msg.what = 34;
        previewHandler.sendMessage(msg);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Request code 2 is the return from the app settings screen. A grant shows a toast, and a
        // recreated activity skips the dialog once. Otherwise the dialog can reopen settings with
        // the same code, so this repeats until the user grants or refuses.
        if (requestCode == 2) {
            if (PermissionUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                ToastUtil.show(R.string.user_permit_permission_audio_recorder_tip);
            } else if (restoredFromState) {
                restoredFromState = false;
            } else {
                MobclickAgent.onEvent(appContext, "AUTH_VOICE_SHOW");
                new AlertDialog.Builder(this)
                        .setMessage(R.string.refuse_allow_audio_permission)
                        .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MobclickAgent.onEvent(appContext, "AUTH_VOICE_ALLOW");
                                Intent appDetailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                appDetailsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivityForResult(appDetailsIntent, 2);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MobclickAgent.onEvent(appContext, "AUTH_VOICE_REFUSE");
                        dialog.dismiss();
                    }
                }).show();
            }
        } else {
            // Result 1 from the audio picker carries the file path in extra_data and fills the
            // placeholder placed by the add button. Any other result removes that placeholder and
            // clears the current clip.
            switch (resultCode) {
                case 1:
                    timelineView.setCurSound(false);
                    String result = data.getStringExtra("extra_data");
                    LogUtil.debug(
                            logTag,
                            "111111111111====>result:" + result
                                    + " render_time:"
                                    + timelineView.getMsecForTimeline());
                    // Status 2 means attached and 1 means too short, as in message 7.
                    int[] flag = timelineView.trimRecordedSound(ConfigSoundEffectActivity.this,
                            result);
                    if (flag[0] == 2) {
                        MobclickAgent.onEvent(this, "CLICK_VOICE_ADD_AUDIO_SUCCESS");
                        if (voiceService != null) {
                            voiceService.setSoundClips(mediaDatabase.getVoiceList());
                        }
                        hasChanges = true;
                    } else if (flag[0] == 1) {
                        LogUtil.debug(logTag, "音效时长太短！");
                    }
                    timelineView.setLock(false);
                    isDragOut = false;
                    break;
                default:
                    timelineView.setLock(false);
                    isDragOut = false;
                    timelineView.setCurSound(false);
                    timelineView.deleteCurSound();
                    currentSound = null;
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With no changes it leaves at once through finishEditing(false), which restores the entry
        // snapshot.
        if (hasChanges) {
            confirmExit();
        } else {
            finishEditing(false);
        }
    }

    private void confirmExit() {
        // Save keeps the edits, discard restores the snapshot, and a key press only closes the
        // dialog.
        DialogUtil.showSaveDialog(ConfigSoundEffectActivity.this, "", getString(R.string.save_operation), false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishEditing(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishEditing(false);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }

    /**
     * true pauses playback and voice and selects the clip under the cursor; false prepares the
     * timeline, resumes voice, plays, and hides the play and duration buttons.
     */
    private void togglePlayback(boolean hasTimelineTime) {
        if (hasTimelineTime) {
            pauseVoice();
            previewPlayer.pause();
            previewButton.setVisibility(View.VISIBLE);
            currentSound = timelineView.selectSoundAtCursor(true);

            refreshControls(currentSound, recordState);
        } else {
            timelineView.clearSelection();
            resumeVoice();
            previewPlayer.play();
            // Play index -1 is set whenever another index is active, as onPositionChanged also does.
            if (previewPlayer.getPlayIndex() != -1) {
                previewPlayer.setPlayIndex(-1);
            }
            previewButton.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Without saving, the voice list is replaced by the entry snapshot. The player is stopped and
     * released and the service unbound before result 6 is returned with the project and the
     * recorded GL size, so nothing keeps playing after finish.
     */
    private void finishEditing(boolean save) {
        if (!save) {
            mediaDatabase.setVoiceList(originalVoiceList);
        }

        {
            if (previewPlayer != null) {
                previewPlayer.stopVideo();
                previewPlayer.release();
            }
            fxContainer.removeAllViews();
        }

        unbindVoiceService();
        Intent intent = new Intent(ConfigSoundEffectActivity.this,
                EditorActivity.class);
        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("glWidthConfig", configGlWidth);
        intent.putExtra("glHeightConfig", configGlHeight);
        setResult(6, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        // The timeline's own resources are released before the base teardown.
        if (timelineView != null) {
            timelineView.recycleThumbnails();
        }
        unbindVoiceService();
        try {
            unbindService(voiceConnection);
        } catch (IllegalArgumentException e) {
            // Not bound, or already unbound.
        }
        if (previewPlayer != null && !isFinishing()) {
            previewPlayer.stopVideo();
            previewPlayer.release();
        }
        super.onDestroy();
    }

    private void bindVoiceService() {
        // BIND_AUTO_CREATE starts the service if needed; voiceConnection fills voiceService when
        // the bind completes.
        if (voiceService == null) {
            Intent intent = new Intent(this, VoiceClipService.class);
            bindService(intent, voiceConnection, Context.BIND_AUTO_CREATE);

        }
    }

    private void unbindVoiceService() {
        // Playback stops and the reference is cleared before unbinding; an exception from either
        // step is printed and otherwise ignored.
        if (voiceService != null) {
            try {
                voiceService.stopPlay();
                voiceService = null;
                unbindService(voiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void seekPreviewMsec(int position) {
        // Ignored while playing, and before totalDuration is known, since it stays 0 until
        // initPreviewPlayer's posted setup. A position equal to the total is pulled back by 1 ms
        // so the clip lookup stays inside the last clip: with a total of 12000 the seek goes to
        // 11.999 s. No seek happens while recording.
        if (previewPlayer == null || clipManager == null) {
            return;
        }
        if (previewPlayer.isPlaying() || totalDuration == 0) {
            return;
        }
        if (position == totalDuration) {
            position = position - 1;
        }
        float time = position / 1000f;
        if (recordState != codeRecording) {
            previewPlayer.setRenderTime(time);
            ArrayList<ClipEntity> clipArray = clipManager
                    .getTimeline().getClipList();
            if (clipArray != null) {
                int index = clipManager.getClipIndex(time);
                ClipEntity clip = clipArray.get(index);
                // Only video clips seek, to trim start plus the offset into the clip, and never to
                // a negative position.
                if (clip.type == MediaType.Video) {
                    float clipStart = clip.gVideoClipStartTime;
                    float clipPosition = time - clipStart;
                    clipPosition = clip.trimStartTime + clipPosition;
                    if (clipPosition >= 0) {
                        previewPlayer.seekVideo((int) (clipPosition * 1000));
                    }
                }
            }
        }
    }

    private void refreshControls(SoundEntity e, final int state) {

        // Stores e as the current clip first, so passing null clears it. Calling setProgress on
        // the slider calls onProgressChanged when the value differs, which in turn sends message
        // 44.
        currentSound = e;

        if (e != null) {

            if (state == codeRecording) {
                addMusicButton.setSelected(true);

                addMusicButton.setVisibility(View.VISIBLE);
                deleteMusicButton.setVisibility(View.GONE);
                durationButton.setVisibility(View.GONE);
                volumeLayout.setVisibility(View.GONE);
                // Video volume is the clip's musicset_video and music gets the rest: 30 shows 30%
                // and 70%.
                volumeSeekBar.setProgress(e.musicset_video);
                videoVolumeText.setText(e.musicset_video + "%");
                musicVolumeText.setText((100 - e.musicset_video) + "%");

            } else {
                addMusicButton.setSelected(false);

                addMusicButton.setVisibility(View.GONE);
                deleteMusicButton.setVisibility(View.VISIBLE);
                // The voice change tip appears for voice clips that have not been changed yet.
                if (currentSound.isVoice && !currentSound.isVoiceChanged) {
                    showVoiceChangeTips();
                }
                durationButton.setVisibility(View.GONE);
                if (isDragOut) {
                    volumeLayout.setVisibility(View.GONE);
                } else {
                    volumeLayout.setVisibility(View.VISIBLE);
                }
                volumeSeekBar.setProgress(e.musicset_video);
                videoVolumeText.setText(e.musicset_video + "%");
                musicVolumeText.setText((100 - e.musicset_video) + "%");
            }
        } else {

            addMusicButton.setVisibility(View.VISIBLE);
            deleteMusicButton.setVisibility(View.GONE);

            durationButton.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);

            if (state == codeRecording) {
                addMusicButton.setSelected(true);
            } else {
                addMusicButton.setSelected(false);
            }
        }

        // The add button, disabled in initViews, becomes usable with the first refresh.
        if (!addMusicButton.isEnabled()) {
            addMusicButton.setEnabled(true);
        }
    }

    /**
     * 变音提示
     */
    public void showVoiceChangeTips() {
        // Shows a popup at the bottom of the window when the preference says the tip is still due.
        if (VideoEditorPrefs.shouldShowVoiceChangeFullscreenTip(appContext)) {
            ProgressTracker change = new ProgressTracker(appContext,
                    R.drawable.icon_sound_change_tips,
                    R.string.click_the_button_set_voice_change);
            change.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void initPreviewPlayer() {

        // Any previous player is detached and released. A new one is then created with
        // previewHandler, sized to glWidthEditor by glHeightEditor, and added as the only child of
        // fxContainer.
        if (previewPlayer != null) {
            fxContainer.removeView(previewPlayer.getView());
            previewPlayer.release();
            previewPlayer = null;
        }
        EditorSetup.init();

        // clipManager is nulled here, so the setup block below always runs.
        clipManager = null;
        previewPlayer = new PreviewPlayer(this, previewHandler);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                glWidthEditor, glHeightEditor);
        previewPlayer.getView().setLayoutParams(rlp);
        EditorSetup.setPreviewSize(glWidthEditor, glHeightEditor);
        previewPlayer.getView().setVisibility(View.VISIBLE);
        fxContainer.removeAllViews();
        fxContainer.addView(previewPlayer.getView());
        commonPreviewContainer.setLayoutParams(new FrameLayout.LayoutParams(glWidthEditor, glHeightEditor, Gravity.CENTER));

        LogUtil.debug(
                "OpenGL",
                "changeGlViewSizeDynamic width:" + glWidthEditor + " height:"
                        + glHeightEditor);
        // The recorded GL size falls back to the requested size when the view reports a width or
        // height of 0, as views do before layout.
        configGlWidth = previewPlayer.getView().getWidth() == 0 ? glWidthEditor
                : previewPlayer.getView().getWidth();
        configGlHeight = previewPlayer.getView().getHeight() == 0 ? glHeightEditor
                : previewPlayer.getView().getHeight();

        if (clipManager == null) {

            // The player starts at the editor's render time and clip range, the manager is built
            // and message 8 is queued. A posted runnable then enables the controls, stores the
            // total duration in milliseconds, and gives the timeline the project and its redraw
            // handler.
            previewPlayer.setRenderTime(renderTime);
            previewPlayer.setClipRange(clipIndex, clipIndex + 1);
            clipManager = new ClipManager(this, previewPlayer, previewHandler);

            Message msg = new Message();
            msg.what = 8;
            previewHandler.sendMessage(msg);
            previewHandler.post(new Runnable() {
                @Override
                public void run() {
                    volumeSeekBar.setEnabled(true);
                    deleteMusicButton.setEnabled(true);

                    float playTime = clipManager.getTimeline().getTotalDuration();
                    // A total of 12.5 s becomes 12500, the unit that seekPreviewMsec and the
                    // timeline work in.
                    totalDuration = (int) (playTime * 1000);

                    timelineView.loadDatabase(mediaDatabase, totalDuration);
                    timelineView.setMEventHandler(timelineHandler);
                    lengthText.setText("" + SystemUtility.getTimeMinSecFormt((int) (playTime * 1000)));

                    LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE",
                            "changeGlViewSizeDynamic--->" + playTime);

                }

            });

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus builds the player; pendingSeek is set before message 8 from
        // initPreviewPlayer is handled.
        windowFocused = hasFocus;
        if (firstFocus) {
            firstFocus = false;
            windowY = fxContainer.getY();

            initPreviewPlayer();

            pendingSeek = true;
            previewHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so it runs after the queued setup. For a video clip the preview seeks
                    // to trim start plus the offset of renderTime into clipIndex; then the
                    // timeline and text move there and the clip under the cursor is selected.
                    MediaClip mediaClip = mediaDatabase.getClip(clipIndex);
                    if (mediaClip != null && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float clipStart = clipManager.getClipStartTime(clipIndex);
                        float clip_time = renderTime - clipStart;
                        int position = mediaClip.getTrimStartTime()
                                + (int) (clip_time * 1000);

                        previewPlayer.seekVideo(position);
                    }
                    timelineView.seekToTime((int) (renderTime * 1000), false);
                    seekText.setText(SystemUtility
                            .getTimeMinSecFormt((int) (renderTime * 1000)));
                    currentSound = timelineView.selectSoundAtCursor(false);
                    refreshControls(currentSound, recordState);
                }

            });

        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // 特效-》原音音量调节
        if (progress == 100) {
            progress = progress - 1;
            volumeSeekBar.setProgress(progress);
        }
        int musicVolume = 100 - progress;
        videoVolumeText.setText(progress + "%");
        musicVolumeText.setText(musicVolume + "%");

        // With per-sound volume, only a user change is applied, and only to the current clip,
        // including musicset_video_tmp. Otherwise every voice and music entry gets the value,
        // whether or not the user moved the bar.
        if (FxConfig.perSoundVolume) {
            // 视频原音
            if (fromUser) {
                if (mediaDatabase.isVideosMute) {
                }
                if (currentSound != null) {
                    currentSound.musicset_video = progress;
                    currentSound.musicset_video_tmp = progress;
                }
            }
        } else {

            // 多段变音
            ArrayList<SoundEntity> vocieList = mediaDatabase.getVoiceList();
            if (vocieList != null) {
                int len = vocieList.size();
                for (int i = 0; i < len; i++) {
                    SoundEntity vocie = vocieList.get(i);
                    if (vocie != null) {
                        vocie.musicset_video = progress;
                    }
                }
            }
            // 配乐
            ArrayList<SoundEntity> musicList = mediaDatabase.getSoundList();
            if (musicList != null) {
                int len = musicList.size();
                for (int i = 0; i < len; i++) {
                    SoundEntity music = musicList.get(i);
                    if (music != null) {
                        music.musicset_video = progress;
                    }
                }
            }
        }
        // The service plays voice at the music share on both channels: progress 30 gives 0.7.
        if (voiceService != null) {
            voiceService.setVolume(musicVolume / 100f, musicVolume / 100f);
        }
        // A user change flags the project as having an adjusted volume, and a toast warns when the
        // video track is set to 0.
        if (fromUser) {
            if (progress == 0) {
                ToastUtil.show(R.string.video_mute_tip);
            }
            mediaDatabase.isVideosMuteAdjustVolume = true;
        }

        // Every change, including programmatic ones, rebuilds the mixed sound through message 44.
        Message msg = new Message();
        msg.what = 44;
        previewHandler.sendMessage(msg);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void showDurationSelector() {
        // Works only when the player and manager exist, a clip is current and playback is paused.
        if (null == previewPlayer || null == clipManager) {
            return;
        }
        if (null == currentSound) {
            return;
        }
        if (previewPlayer.isPlaying() == true) {
            ToastUtil.show(R.string.voice_info1);
            return;
        }

        View.OnClickListener rangeOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen view carries a two-element tag with the new start and end in
                // milliseconds. Only a real change updates the clip, scrolls 100 ms inside its
                // start and sends message 13.
                int[] range = (int[]) v.getTag();
                boolean changeFlag = false;
                if (range[0] != currentSound.gVideoStartTime) {
                    currentSound.gVideoStartTime = range[0];
                    changeFlag = true;
                }
                if (range[1] != currentSound.gVideoEndTime) {
                    currentSound.gVideoEndTime = range[1];
                    changeFlag = true;
                }
                if (changeFlag) {
                    StatisticsUtil.onEvent("使用FastSetting", new JSONObject());
                    timelineView.setCurSoundEntity(currentSound);
                    timelineView.seekToTime(currentSound.gVideoStartTime + 100, true);
                    Message msg = new Message();
                    msg.what = 13;
                    previewHandler.sendMessage(msg);
                }
            }
        };

        // The allowed range comes from the timeline, and the upper bound is lowered by the clip's
        // duration so it becomes the latest start: a range ending at 20000 with a 3000 ms clip
        // gives 17000.
        int[] inRange = timelineView.getVoiceBounds(currentSound);
        inRange[1] -= currentSound.duration;
        int msec = (int) (previewPlayer.getRenderTime() * 1000);

        DialogUtil.showDurationDialog(this, rangeOnClickListener, null,
                inRange[0], inRange[1], msec, currentSound.gVideoStartTime,
                currentSound.gVideoEndTime,
                true, currentSound.duration,
                13);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the microphone request, and a grant shows a toast. On a denial where
        // the system still allows asking, a dialog requests again; otherwise the dialog sends the
        // user to the app settings screen without a request code.
        LogUtil.debug(null, "onRequestPermissionsResult requestCode:" + requestCode
                + " permissions:" + LogUtil.joinStrings(permissions)
                + " grantResults:" + LogUtil.joinInts(grantResults));
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.show(R.string.user_permit_permission_audio_recorder_tip);
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                        MobclickAgent.onEvent(appContext, "AUTH_VOICE_SHOW");
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.refuse_allow_audio_permission)
                                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MobclickAgent.onEvent(appContext, "AUTH_VOICE_ALLOW");
                                        dialog.dismiss();
                                        ActivityCompat.requestPermissions(
                                                ConfigSoundEffectActivity.this,
                                                new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                                    }
                                }).setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MobclickAgent.onEvent(appContext, "AUTH_VOICE_REFUSE");
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        MobclickAgent.onEvent(appContext, "AUTH_VOICE_SHOW");
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.refuse_allow_audio_permission)
                                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MobclickAgent.onEvent(appContext, "AUTH_VOICE_ALLOW");
                                        Intent appDetailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        appDetailsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(appDetailsIntent);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MobclickAgent.onEvent(appContext, "AUTH_VOICE_REFUSE");
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
                break;
        }
    }
}
