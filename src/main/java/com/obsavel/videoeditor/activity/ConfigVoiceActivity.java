/*
 * Runs the sound-editing screen for a project: it loads a MediaDatabase from the launching intent
 * and shows a preview player above a voice timeline. From there the user can record microphone
 * voice clips, delete them, set the video-versus-voice volume and re-encode a clip at a chosen
 * pitch, then hand the database back to EditorActivity. PreviewPlayer and ClipManager are built on
 * first window focus and report playback through PreviewMessageHandler, while timeline callbacks
 * and that handler keep currentSound and the visible buttons consistent through
 * updateSoundControls. Recording is a small state machine in recordState, advanced by a background
 * ticker thread that posts to previewHandler. Pitch changes flow from prepareReverseFiles to
 * Tools.startVoiceChange, which reports back through uiHandler, and a bound VoiceClipService plays
 * the voice list in step with the player.
 */
package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.VoiceChangeAdapter;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.config.MathUtil;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.entity.EffectItem;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressTracker;
import com.obsavel.videoeditor.tool.RecordPathUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.TipPopup;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.tool.VoiceTimelineView;
import com.obsavel.videoeditor.util.ClipUtil;
import com.obsavel.videoeditor.util.DateUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import com.obsavel.videoeditor.view.RobotoBoldButton;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;
import hl.productor.player.PreviewPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * 声音设置页面
 */
public class ConfigVoiceActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
        VoiceTimelineView.OnTimelineListener {
    /**
     * Filled from the display metrics in onCreate before initViews runs, because initViews uses
     * screenWidth as the preview container's height.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Static, so the values outlive this instance. They serve as fallback defaults for the
     * incoming size extras and are returned to EditorActivity in finishWithResult;
     * createPreviewPlayer overwrites them with the measured GL view size, or with glWidth/glHeight
     * while the view still reports 0.
     */
    private static int configGlWidth;
    private static int configGlHeight;
    /**
     * Size given to the PreviewPlayer view and to EditorSetup.setPreviewSize; read from the intent
     * extras in onCreate.
     */
    public static int glWidth = 0;
    public static int glHeight = 0;
    public static boolean isFirstEnter = true;
    /**
     * Last encoder position reported in uiHandler message 5, clamped to the total; reset to 0 at
     * the start of every applyVoiceChange.
     */
    public static int lastProgress = 0;
    /**
     * True from the moment an abort is requested (message 8) until the abort thread sees the
     * transcoder idle and has deleted the temporary file. While it is set, progress updates are
     * not drawn and a finish report neither moves the file nor replaces the sound.
     */
    public static boolean transcodeCancelling = false;

    private FrameLayout previewContainer;                 //视频外层控件
    private Button previewButton;                         //视频播放按钮
    private Button muteButton;                            //视频消音按钮
    private TextView lengthText;                          //视频时长
    private TextView seekText;
    private VoiceTimelineView timelineView;               //时间轴线
    private ImageButton addMusicButton;                   //音频添加按钮
    private ImageButton deleteMusicButton;
    private ImageButton editMusicButton;
    private Button changeVoiceButton;
    private Button addAudioButton;
    private LinearLayout volumeLayout;
    private TextView videoVolumeText;
    private ImageView musicVolumeIcon;
    private TextView musicVolumeText;
    private SeekBar volumeSeek;                           //音量Seek
    private Toolbar toolbar;
    /**
     * Follows the window focus and is cleared in onPause; the "recording too short" tip is only
     * shown while this is true.
     */
    private boolean windowFocused = false;                //窗口是否切换到前端返回焦点
    private FrameLayout commonPreviewContainer;
    private Button durationButton;

    private PopupWindow changeVoicePopup;                 //音频设置Pop
    private RecyclerView toneRecycler;
    private VoiceChangeAdapter toneAdapter;               //音调Adapter
    private Button popupOkButton;
    private EditText popupInputEdit;

    private RelativeLayout glContainer;

    /**
     * Null until onServiceConnected delivers the binder, and again after a disconnect or
     * unbindVoiceService, so every use is guarded by a null check.
     */
    private VoiceClipService voiceService = null;         //音频服务
    /**
     * Set in onPause only when the player was playing, so that onResume restarts playback;
     * onResume clears it again.
     */
    private boolean pausedByUser;                         //onPause动作标志
    private Handler previewHandler;
    /**
     * Makes onWindowFocusChanged build the player only on the first focus, when the layout has
     * real sizes.
     */
    private boolean needsInit = true;
    /**
     * True when the activity was recreated from saved state; onActivityResult uses it to skip the
     * permission dialog once after such a recreation.
     */
    private boolean restored;
    /**
     * Holds one of RECORD_IDLE, RECORD_ING or RECORD_DONE (2457, 2458, 2459), though the code
     * compares against the literals; 2458 and 2459 are also sent as previewHandler message codes
     * for a recording tick and recording finished.
     */
    private volatile int recordState = 2457;              //录音状态
    /**
     * Toggled by the add button: false means the next tap tries to start a recording, true means
     * the next tap ends it. The RECORD_DONE handler resets it to false.
     */
    private boolean recordPending;
    /**
     * Read by onPrepareOptionsMenu; the tick item is hidden 400 ms after the voice-change popup
     * opens and shown again when the popup is dismissed.
     */
    private boolean nextTickVisible = true;
    private MediaDatabase mediaDatabase;                  //视频基本信息
    /**
     * Deep copy of the voice list taken in onCreate; finishWithResult(false) puts it back into
     * mediaDatabase so that discarded edits, including edits to fields of existing SoundEntity
     * objects, do not reach the editor.
     */
    private ArrayList<SoundEntity> originalVoiceList;
    /**
     * When true, message 44 skips rebuilding the audio in ClipManager.
     */
    public boolean skipVoiceRefresh = false;
    private ClipManager clipManager;                      //视频操作管理器
    private PreviewPlayer previewPlayer;                  //视频预览播放器
    private boolean playerReleased = false;
    /**
     * Stays 0 until the runnable posted by createPreviewPlayer reads the play-list duration; until
     * then seekPreviewToMsec does nothing. The recording ticker stops at this value.
     */
    private int videoDurationMsec;                        //视频时长
    /**
     * The sound that the volume bar, delete and change-voice controls act on. updateSoundControls
     * always overwrites it, and null means no sound lies under the cursor, which shows the add
     * button.
     */
    private SoundEntity currentSound;                     //选中音频
    private Dialog transcodeDialog;
    private boolean restarted;
    /**
     * Set when recording playback starts; onRecordFinished only pauses and unmutes the video when
     * this is set, and then clears it.
     */
    private boolean muteActive = false;
    private float lastPosition = 0.0F;
    private boolean inited = false;
    /**
     * Set right after createPreviewPlayer; message 8 only refreshes clips and starts rendering
     * once this is true.
     */
    private boolean playerReady;
    /**
     * Millisecond counter owned by the ticker thread: it is seeded from the render time and grows
     * by recordIntervalMsec per tick, and recording ends once it reaches videoDurationMsec.
     */
    private int recordTime;
    /**
     * Wall-clock start of the recording; RECORD_DONE passes the elapsed milliseconds to
     * finishRecording.
     */
    private long recordStartTime = 0L;
    /**
     * Timeline position when recording began, used to scroll back there if the take turns out too
     * short.
     */
    private int recordStartMsec;
    private int recordRenderMsec;
    /**
     * Tick length of the recording loop and the amount passed to updateRecording on each tick;
     * starting at 8000 ms in a 10000 ms video gives about 20 ticks before the end.
     */
    private int recordIntervalMsec = 100;
    private String reverseTempDir;
    private Context activityContext;
    private final String logTag = "ConfigVoiceActivity";  //日志标记
    private final int RECORD_IDLE = 2457;                 //录音状态
    private final int RECORD_ING = 2458;
    private final int RECORD_DONE = 2459;

    private float pendingTime = 0.0F;
    /**
     * Last non-zero musicset_video seen by the mute button, so that unmuting restores that level
     * instead of 0.
     */
    private int lastMusicVolume = 0;
    /**
     * Handed to the timeline through setMEventHandler; its message 10 makes the timeline redraw.
     */
    private Handler timelineRefreshHandler;
    /**
     * Render time in seconds at which the editor was left; it becomes the player's start time and
     * the initial timeline scroll position.
     */
    private float editorRenderTime = 0.0F;
    /**
     * Clip index that goes with editorRenderTime; it sets the player's first clip range and
     * locates the video clip for the first seek.
     */
    private int editorClipIndex = 0;
    /**
     * Read from resources in onCreate; delay before the "too short" tip pops up above the add
     * button.
     */
    private int popupDelayMs = 0;
    /**
     * Makes the first time-update message select the sound under the cursor even when the player
     * is not playing.
     */
    private boolean firstRun = true;
    /**
     * Switches the action buttons between the edit button and the delete button.
     */
    private boolean editMode = false;

    /**
     * Any edit sets this, and onBackPressed then asks whether to save instead of leaving at once.
     */
    private Boolean hasChanges = false;                   //是否改变
    /**
     * The change-voice button opens the pitch popup only while this is true; updateSoundControls
     * sets it only for a recorded voice that has not been changed yet.
     */
    private boolean voiceChangeEnabled = false;           //音频Tone设置
    /**
     * Input list for the transcoder; rebuilt on each preparation to hold exactly the current
     * sound's path.
     */
    ArrayList<String> sourcePaths;
    /**
     * Collects final and temporary output paths of non-preview runs, each path added once.
     */
    ArrayList<String> outputPaths;
    /**
     * Final output file; when it already exists prepareReverseFiles returns 1 and the existing
     * file is used without encoding.
     */
    String outFilePath;
    /**
     * The encoder writes here; on finish the file is moved to outFilePath, on cancel it is
     * deleted.
     */
    String outFilePathTmp;

    //=====================ProgressBar==================================
    ProgressBar transcodeBar = null;
    /**
     * These views are taken from the current progress dialog in showTranscodeDialog and are
     * updated by uiHandler message 5.
     */
    TextView transcodeTitle = null;
    TextView transcodePercent = null;
    boolean stopRequested = false;
    boolean pausedByUserUnused;
    //==================================================

    private boolean dragOutOfTimeline = false;
    int tempInt = 0;
    int tempIndex = 0;
    int tempCount = 0;
    int tempOffset = 0;
    int selectedClip = -1;
    /**
     * Captured from glContainer on first focus.
     */
    float windowY = 0.0F;
    boolean needsInitUnused;
    private boolean isArtShowing = false;
    /**
     * Tone key of the last picked tone, sent with the OK analytics event and passed to addSound
     * when the changed file joins the timeline.
     */
    private String selectedTone = "";
    /**
     * Pitch factor passed to applyVoiceChange; its initial value comes from a MathUtil lookup and
     * is replaced when the user picks a tone.
     */
    private Double selectedPitch = MathUtil.getDoubleValue(2000000, 10);
    /**
     * When true a changed voice would be written to the temp folder and played (message 6) instead
     * of joining the project (message 7); this screen never sets it.
     */
    private boolean previewMode = false;
    final int timelineNormal = 1;
    final int timelineLocked = 2;
    final int timelineHidden = 0;
    final int timelineVisible = 1;
    final int timelineFast = 2;
    final int timelineSlow = 3;
    final int timelineSeek = 4;
    final int timelineEnd = 5;
    final int rangeStart = 0;
    final int rangeMiddle = 1;
    final int rangeEnd = 2;
    final int rangeFull = 3;
    final int rangeExtra = 4;
    final int rangeLast = 5;
    /**
     * Clip under the playhead at the last time update; starting at -1 means the first update only
     * records the index without comparing media types.
     */
    int lastClipIndex = -1;
    /**
     * Handles the voice-change pipeline on the main thread: 5 reports encoder progress, 6 opens
     * the output in an external player, 7 puts the encoded file in place of the current sound, and
     * 8 aborts a running encode.
     */
    final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 变声编码进度更新
                case 5:
                    if (transcodeDialog != null && transcodeBar != null) {
                        // arg1 is the encoded position, arg2 the total, and obj a Boolean that is
                        // true on the final report.
                        int ffVideoTime = msg.arg1;
                        int allFFVideoTime = msg.arg2;
                        boolean boFfFinish = (Boolean) msg.obj;
                        // Clamps so the bar and label never pass 100%; a report of 5200 out of
                        // 5000 becomes 5000.
                        if (ffVideoTime > allFFVideoTime) {
                            ffVideoTime = allFFVideoTime;
                        }
                        lastProgress = ffVideoTime;

                        if (!transcodeCancelling) {
                            transcodeBar.setMax(allFFVideoTime);
                            transcodeBar.setProgress(ffVideoTime);
                            // Integer percentage; 1250 out of 5000 gives 1250 * 100 / 5000 = 25,
                            // shown as "25%".
                            transcodePercent.setText((ffVideoTime * 100 / allFFVideoTime) + "%");
                        }

                        // Only the final report, and only when no abort is pending, moves the temp
                        // file to its final name, closes the dialog and hands the path on.
                        if (boFfFinish) {
                            if (!transcodeCancelling) {
                                FileUtil.moveFile(outFilePathTmp, outFilePath);
                                //编码结束
                                if (!ConfigVoiceActivity.this.isFinishing() && !VideoEditorApplication.isActivityDestroyed(ConfigVoiceActivity.this)) {
                                    if (transcodeDialog.isShowing()) {
                                        transcodeDialog.dismiss();
                                    }
                                }
                                transcodeDialog = null;
                                // previewMode chooses between opening the result for listening (6)
                                // and putting it into the project (7).
                                if (previewMode) {
                                    Message vCompletedMessage = new Message();
                                    vCompletedMessage.what = 6;
                                    vCompletedMessage.obj = outFilePath;
                                    if (uiHandler != null) {
                                        uiHandler.sendMessage(vCompletedMessage);
                                    }
                                } else {
                                    Message vCompletedMessage = new Message();
                                    vCompletedMessage.what = 7;
                                    vCompletedMessage.obj = outFilePath;
                                    if (uiHandler != null) {
                                        uiHandler.sendMessage(vCompletedMessage);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // 预览输出的音频
                case 6:
                    Intent vPreviewIntent = new Intent(Intent.ACTION_VIEW);
                    vPreviewIntent.setDataAndType(Uri.parse("file://" + msg.obj), "audio/*");
                    startActivity(vPreviewIntent);

                    break;
                // 变声编码完成，替换当前音频
                case 7:

                    // Nothing happens without a current sound, since the new file takes the place
                    // of that sound.
                    if (currentSound != null) {
                        ToastUtil.show(R.string.voice_change_done);
                        // Moves the timeline and preview to the old sound's start before deleting
                        // it, so that the new sound is added at the same spot.
                        timelineView.seekToTime(currentSound.gVideoStartTime, true);
                        seekPreviewToMsec(currentSound.gVideoStartTime);
                        hasChanges = true;

                        timelineView.removeSoundEntity(currentSound, true);
                        timelineView.setCurSound(true);

                        // The same cap of 50 voices that the add button enforces.
                        if (mediaDatabase != null && mediaDatabase.getVoiceList() != null && mediaDatabase.getVoiceList().size() >= 50) {
                            ToastUtil.show(R.string.tip_config_sound_add_count_50);
                            return;
                        }

                        // Asks the database whether there is room for a sound starting at the
                        // current timeline position.
                        boolean spaceAvailable =
                                mediaDatabase.requestAudioSpace(timelineView.getMsecForTimeline(),
                                        timelineView.getDurationMsec());
                        if (spaceAvailable) {
                            // Finds the clip at the render time and lines the timeline up with it,
                            // which is where addSound places the new entry.
                            int curClipIndex = clipManager.getClipIndex(previewPlayer.getRenderTime());
                            timelineView.setTimelineByMsec((int) (previewPlayer.getRenderTime() * 1000));
                            ClipEntity currentClip = clipManager.getClip(curClipIndex);

                            currentSound =
                                    timelineView.addSoundEntity(currentClip, true, true, selectedTone, false, false);

                            // Null means the timeline found no free gap at this position.
                            if (currentSound == null) {
                                ToastUtil.show(R.string.timeline_not_space);
                                MobclickAgent.onEvent(ConfigVoiceActivity.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");
                            } else {
                                timelineView.setCurSound(false);
                                String result = (String) msg.obj;
                                // The first element of the result is a status: 2 means the file
                                // was added, 1 means it was too short (logged only).
                                int[] val =
                                        timelineView.trimRecordedSound(activityContext, result);
                                if (val[0] == 2) {
                                    MobclickAgent.onEvent(ConfigVoiceActivity.this,
                                            "CLICK_VOICE_ADD_AUDIO_SUCCESS");
                                    // 刷新播放音频的service内容
                                    if (voiceService != null) {
                                        // Gives the service the updated list so playback includes
                                        // the new file.
                                        voiceService.setSoundClips(mediaDatabase
                                                .getVoiceList());
                                    }
                                    hasChanges = true;
                                    updateSoundControls(currentSound, recordState);

                                } else if (val[0] == 1) {
                                    LogUtil.d(logTag,
                                            "音效时长太短！");
                                }
                            }
                        } else {
                            ToastUtil.show(R.string.timeline_not_space);
                        }
                    }
                    break;
                // 变声编码取消时
                case 8:
                    // The flag is raised before the thread starts, so progress messages that
                    // arrive in the meantime are no longer drawn.
                    transcodeCancelling = true;

                    // Polls every 100 ms and keeps asking the native encoder to abort until
                    // Tools.transcoderIdle is true; only then is the temp file deleted, since the
                    // encoder may still be writing to it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                while (!Tools.transcoderIdle) {
                                    LogUtil.d(null,
                                            "ReverseVideo nativeVideoReverse delete file waitting....");
                                    Tools.nativeAbortTranscoding();
                                    Thread.sleep(100);
                                }
                                //删除临时文件
                                boolean result = FileUtil.deleteFile(outFilePathTmp);
                                // Cleared before the UI post so that a new voice change can start
                                // right away.
                                transcodeCancelling = false;
                                // Dialog views may only be touched on the main thread, so the
                                // dismissal is posted back through the handler.
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //消除进度条
                                        if (transcodeDialog != null) {
                                            if (transcodeDialog.isShowing()) {
                                                transcodeDialog.dismiss();
                                                transcodeDialog = null;
                                            }
                                        }
                                    }
                                });
                                LogUtil.d(null,
                                        "ReverseVideo delete file result:" + result);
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

    //销毁Sound实体类集合
    @Override
    public void onDestroy() {
        // Releases the timeline's resources before the base class tears down the activity.
        if (timelineView != null)
            timelineView.recycleThumbnails();

        unbindVoiceService();
        if (previewPlayer != null && !playerReleased) {
            previewPlayer.stopVideo();
            previewPlayer.release();
            playerReleased = true;
        }

        super.onDestroy();
    }

    /**
     * 变声处理音频
     * @param pitchVal
     */
    private void applyVoiceChange(double pitchVal) {
        // Clears the progress and abort state left by an earlier run, then acts on the result code
        // of prepareReverseFiles: 2 starts encoding, 1 reuses an existing file, 3 reports missing
        // space, and 5 means the encoder is busy.
        lastProgress = 0;
        transcodeCancelling = false;

        int isprepareFinished = prepareReverseFiles();
        if (isprepareFinished == 2) {
            // Pitch factors outside 0.25 to 4.0 are refused with a toast; 0.2 is rejected, 1.5 is
            // encoded.
            if (pitchVal < 0.25 || pitchVal > 4.0) {
                ToastUtil.show("请控制变频范围在0.25-4.0");
            } else {
                // The progress dialog must exist before encoding starts, because message 5 writes
                // into its bar and labels.
                showTranscodeDialog();

                // The encoder reports progress and completion to uiHandler as message 5, and
                // writes to the temp path, not the final one.
                Tools.startVoiceChange((Activity) activityContext,
                        uiHandler, sourcePaths,
                        outFilePathTmp, 0, 0, pitchVal);
            }
        } else if (isprepareFinished == 1) {
            //已经存在输出文件
            if (previewMode) {

                // The output already exists, so the same completion message as after a finished
                // encode is sent at once, without encoding.
                MobclickAgent.onEvent(activityContext,
                        "REVERSE_PREVIEW_FILE_EXIST");
                Message vCompletedMessage = new Message();
                vCompletedMessage.what = 6;
                vCompletedMessage.obj = outFilePath;
                if (uiHandler != null) {
                    uiHandler.sendMessage(vCompletedMessage);
                }
            } else {
                MobclickAgent
                        .onEvent(activityContext,
                                "REVERSE_ENCODE_FILE_EXIST");
                Message vCompletedMessage = new Message();
                vCompletedMessage.what = 7;
                vCompletedMessage.obj = outFilePath;
                if (uiHandler != null) {
                    uiHandler.sendMessage(vCompletedMessage);
                }
            }
        } else if (isprepareFinished == 3) {
            //空间不足
            if (previewMode) {
                // prepareReverseFiles has already shown the space toast; here only the analytics
                // event is sent and a message with the path is posted.
                MobclickAgent.onEvent(activityContext,
                        "REVERSE_PREVIEW_NO_SPACE");
            } else {
                MobclickAgent.onEvent(activityContext,
                        "REVERSE_ENCODE_NO_SPACE");
            }
            Message vCompletedMessage = new Message();
            vCompletedMessage.what = 9;
            vCompletedMessage.obj = outFilePath;
            if (uiHandler != null) {
                uiHandler.sendMessage(vCompletedMessage);
            }
        } else if (isprepareFinished == 4) {
            MobclickAgent.onEvent(activityContext,
                    "REVERSE_ENCODE_TOO_SHORT");
        } else if (isprepareFinished == 5) {

            // Another encode is still running, so the user gets a toast and nothing starts.
            MobclickAgent.onEvent(activityContext,
                    "REVERSE_ENCODE_TRANSCOING");
            //转码库没有准备好
            ToastUtil
                    .show(R.string.loading_shuffle_ad_toast);
        }

    }

    /**
     * 准备转码的数据
     *
     * @return 0 出错, 1 文件已存在, 2 可以转码, 3 空间不足, 5 转码库未就绪
     */
    private int prepareReverseFiles() {
        // Checks that the encoder is idle and a sound is selected, builds the output and temp file
        // names, checks free space, and fills sourcePaths. Returns 0 when there is no sound, 1
        // when the output exists, 2 when ready to encode, 3 when space is short, and 5 when the
        // encoder is busy.
        int isPrepareFinished = 1;
        // Checked first so that a running encode is left alone and its file paths are not
        // overwritten.
        if (!Tools.transcoderIdle) {
            //转码库未就绪
            return 5;
        }
        if (null == currentSound) {
            //出错
            return 0;
        }
        // The same category value selects both the temp directory and the output directory in
        // PathConfig.
        final int reverseTranstion = 3;

        if (previewMode) {
            outFilePath = PathConfig.getTempDir(reverseTranstion);
        } else {
            outFilePath = PathConfig.getOutputDir(reverseTranstion);
        }
        // The work directory and output directory are created first so the later file operations
        // have somewhere to write.
        FileUtil.makeDirs(PathConfig.getWorkDir());
        FileUtil.makeDirs(outFilePath);

        reverseTempDir = PathConfig
                .getTempDir(reverseTranstion);
        //创建文件夹
        FileUtil.makeDirs(reverseTempDir);

        // Name is the source name without extension, "_voice_change_", the duration and ".aac"; a
        // source rec01.m4a with duration 4200 gives rec01_voice_change_4200.aac, so the same
        // source and duration always map to the same output file.
        String fileName = FileUtil.removeExtension(
                FileUtil.getFileName(currentSound.path))
                + "_voice_change_"
                + currentSound.duration
                + ".aac";

        outFilePath = outFilePath + fileName;
        // The temp name adds "_", a timestamp and ".aac" to that name, so leftover temp files from
        // earlier runs do not clash with a new one.
        outFilePathTmp =
                reverseTempDir
                        + fileName
                        + "_"
                        + DateUtil.format(DateUtil.now(),
                        false) + ".aac";
        LogUtil.d("REVERSE",
                "outFilePath:" + outFilePath);
        LogUtil.d("REVERSE",
                "outFilePathTmp:" + outFilePathTmp);
        LogUtil.d("REVERSE",
                "reverseTempDir:" + reverseTempDir);
        //检查文件是否存在
        boolean exist = FileUtil.exists(outFilePath);
        // An existing output file skips the space check and the transcoder setup.
        if (exist) {
            isPrepareFinished = 1;
        } else {
            // Space is compared in KB; a 2,048,000-byte source needs 2000 KB.
            long needSize = FileUtil.getFileSize(currentSound.path) / 1024;
            int intSdcardTypeVal;
            // 1 selects the SD storage and 2 the USB storage, matching the default storage.
            if (VideoEditorApplication.isDefaultStorageUdisk()) {
                //(1)FORCE_SD, (2)FORCE_UDISK
                intSdcardTypeVal = 2;
            } else {
                intSdcardTypeVal = 1;
            }
            //判定FORCE_SD、FORCE_UDISK剩余空间
            long availableSize = Tools.getAvailableSpace(intSdcardTypeVal);
            // Not enough room on the default storage: with a single storage this ends with result
            // 3, otherwise the other storage is checked.
            if (needSize > availableSize) {
                if (!VideoEditorApplication.hasTwoSdCards) {
                    //设备只有一个存储
                    String tipStr =
                            "Only one sd card~"
                                    + getResources().getString(R.string.noenough_space_ex)
                                    + ", "
                                    + getResources().getString(R.string.noenough_space_ex_need)
                                    + " "
                                    + needSize + " KB, "
                                    + getResources().getString(R.string.noenough_space_ex_cur)
                                    + " " + availableSize + " KB ";
                    // Reports the device model and the need/available figures, and shows the same
                    // text for 5 seconds.
                    MobclickAgent.onEvent(activityContext, "NOT_ENOUGHSPACE_EX_REVERSE", "model:" + Build.MODEL + ":" + tipStr);
                    ToastUtil.show(tipStr, -1, 5000);
                    return 3;
                }

                int tipStrRes;
                // Defaults describe switching from SD to USB; the else branch flips the tip text
                // and sets configChoice to 0 for the other direction.
                int configChoice = 1;
                long supportSize;
                if (intSdcardTypeVal == 1) {
                    //FORCE_SD空间不足，切换成FORCE_UDISK
                    supportSize = Tools.getAvailableSpace(2);
                    tipStrRes = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                } else {
                    //FORCE_UDISK空间不足，切换成FORCE_SD
                    supportSize = Tools.getAvailableSpace(1);
                    tipStrRes = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    configChoice = 0;
                }

                //判定空间都不足
                if (needSize >= supportSize) {
                    // Needing exactly the free amount also fails here, since the test is >=.
                    String tipStr =
                            "Have two sd card~"
                                    + getResources().getString(R.string.noenough_space_ex)
                                    + ", "
                                    + getResources().getString(R.string.noenough_space_ex_need)
                                    + " "
                                    + needSize + " KB, "
                                    + getResources().getString(R.string.noenough_space_ex_cur)
                                    + " " + supportSize + " KB ";
                    MobclickAgent.onEvent(this, "NOT_ENOUGHSPACE_EX_REVERSE", "model:" + Build.MODEL + ":" + tipStr);
                    ToastUtil.show(tipStr, -1, 5000);
                    return 3;
                }

                // The other storage has room: EditorActivity.startEditorActivity is called with
                // the matching tip and choice, and preparation goes on.
                EditorActivity.startEditorActivity(activityContext, tipStrRes, configChoice);
            }

            // The list is reused between calls and always ends up holding only the current sound's
            // path.
            if (sourcePaths != null) {
                sourcePaths.clear();
            } else {
                sourcePaths = new ArrayList<String>();
            }
            sourcePaths.add(currentSound.path);

            // Only non-preview runs keep their paths in outputPaths, and contains() keeps
            // duplicates out.
            if (!previewMode) {
                //非预览
                if (outputPaths == null) {
                    outputPaths = new ArrayList<String>();
                }
                if (!outputPaths.contains(outFilePath)) {
                    outputPaths.add(outFilePath);
                }
                if (!outputPaths.contains(outFilePathTmp)) {
                    outputPaths.add(outFilePathTmp);
                }
            }
            //开始音频转码
            isPrepareFinished = 2;
        }
        // Returns 1 when the output already existed, or 2 when encoding can start.
        return isPrepareFinished;
    }

    /**
     * Builds a new bottom-docked progress dialog only when none is showing, so repeated calls
     * never stack dialogs. Outside touches and the system back do not close it; both the cancel
     * button and the back key go through cancelTranscode.
     */
    private void showTranscodeDialog() {
        if (transcodeDialog == null || !transcodeDialog.isShowing()) {
            LayoutInflater inflater =
                    (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogView =
                    inflater.inflate(R.layout.dialog_export_ff_speed_transcoding,
                            null);
            // The old, no longer showing dialog is dropped before a new one is made.
            if (transcodeDialog != null) {
                transcodeDialog = null;
            }
            transcodeDialog =
                    new Dialog(this,
                            R.style.fade_dialog_style);
            transcodeDialog.setContentView(dialogView);

            // Full width, wrapped height and bottom gravity make the dialog sit as a sheet along
            // the bottom edge.
            Window dialogWindow = transcodeDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);

            dialogWindow.setWindowAnimations(R.style.sticker_popup_animation);
            // These fields are replaced with the new dialog's views, and message 5 updates them.
            transcodeBar =
                    (ProgressBar) dialogView.findViewById(R.id.progressBar1);
            transcodeBar.setClickable(false);
            transcodeBar.setEnabled(false);
            transcodeDialog.setCanceledOnTouchOutside(false);
            transcodeBar.setFocusableInTouchMode(false);
            transcodeTitle = (TextView) dialogView.findViewById(R.id.tv_export_speed_transcoding_title);
            // Starts at 0 of 100 until the first progress report sets the real maximum.
            transcodeBar.setMax(100);
            transcodeBar.setProgress(0);
            transcodePercent = (TextView) dialogView.findViewById(R.id.tv_export_speed_transcoding_progress);
            transcodePercent.setText("0%");
            final RobotoBoldButton cancelButton =
                    (RobotoBoldButton) dialogView.findViewById(R.id.bt_dialog_cancel);

            cancelButton.setText(
                    R.string.editor_clip_ff_stop_encode_tip);

            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtil.d("FForReverse",
                            "showExportSpeedOrReverseDialog() stop_encode_tip 1");

                    // The fast-click check ignores rapid repeat taps, and the button is disabled
                    // so the abort is requested only once.
                    if (!VideoEditorApplication.isFastClick()) {
                        cancelButton.setEnabled(false);
                        cancelTranscode();
                    }
                }
            });
            transcodeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Reacts only to the release of a first back press, so a held key does not
                    // fire repeatedly.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        LogUtil.d("FForReverse",
                                "showExportSpeedOrReverseDialog() stop_encode_tip 2");
                        if (!VideoEditorApplication.isFastClick()) {
                            cancelButton.setEnabled(false);
                            // The back key also checks the abort flag, so an abort already under
                            // way is not requested again.
                            if (!transcodeCancelling) {
                                cancelTranscode();
                            }
                        }
                    }
                    // Returning false leaves the key unconsumed, but setCancelable(false) below
                    // keeps back from closing the dialog.
                    return false;
                }
            });
            transcodeDialog.setCancelable(false);
            transcodeDialog.show();
        }

    }

    /**
     * 停止转码
     */
    private void cancelTranscode() {
        // Acts only while the dialog is showing: the title changes to the stopping text and
        // message 8 starts the abort on uiHandler.
        stopRequested = true;
        if (transcodeDialog != null && transcodeDialog.isShowing() && uiHandler != null) {
            transcodeTitle.setText(getString(R.string.editor_clip_ff_stop_encode_tip) + "...");
            uiHandler.sendEmptyMessage(8);
        }
    }

    /**
     * On connect, the service gets the current voice list, starts playing and is tied to the
     * preview player so it can follow its time; on disconnect only the reference is cleared.
     */
    private ServiceConnection voiceServiceConnection =
            new ServiceConnection() {

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    voiceService = null;
                    LogUtil.d(logTag,
                            "onServiceDisconnected=============断开绑定============");
                }

                @Override
                public void onServiceConnected(ComponentName name,
                                               IBinder service) {
                    LogUtil.d(logTag,
                            "onServiceConnected=============绑定成功============");
                    voiceService = ((VoiceClipService.LocalBinder) service).getService();
                    if (voiceService != null) {
                        voiceService.setSoundClips(mediaDatabase
                                .getVoiceList());
                        LogUtil.d(logTag,
                                "onServiceConnected====>"
                                        + timelineView.getMsecForTimeline());
                        voiceService.startPlay();
                        voiceService.setView(previewPlayer.getRenderView());
                    }
                }
            };

    /**
     * 声音编辑的Activity主入口
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the project and preview settings from the intent, snapshots the voices, measures
        // the screen and builds the views. The preview player is not created here but on first
        // window focus.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_voice);

        activityContext = this;
        // A saved state marks the activity as restored, which onActivityResult checks.
        if (savedInstanceState != null) {
            restored = true;
        }

        // The "serializableImgData" extra must be present, since mediaDatabase is used below
        // without a null check.
        Intent _intent =
                this.getIntent();
        //获取视频基本数据
        mediaDatabase =
                (MediaDatabase) _intent
                        .getSerializableExtra("serializableImgData");

        //获取预览视频长宽
        glWidth = _intent.getIntExtra("glWidthEditor",
                configGlWidth);
        // Falls back to the last known static config size when the extras are missing.
        glHeight = _intent.getIntExtra("glHeightEditor",
                configGlHeight);

        //获取预览时间，点击声音编辑按钮时获取
        editorRenderTime =
                _intent.getFloatExtra(
                        "editorRenderTime", 0);
        //获取预览时间角标
        editorClipIndex =
                _intent
                        .getIntExtra("editorClipIndex", 0);
        //初始化视频声音初始集合
        originalVoiceList = new ArrayList<SoundEntity>();
        // The snapshot is taken before invalid voices are removed, so discarding edits brings
        // those voices back too.
        if (mediaDatabase.getVoiceList() != null) {
            originalVoiceList.addAll(ClipUtil.deepCopy(mediaDatabase.getVoiceList()));
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Must run before initViews, which sizes the preview container from screenWidth.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        //初始化xml布局各控件
        initViews();
        // The timeline redraw handler has to exist before createPreviewPlayer passes it to the
        // timeline.
        initPreviewHandler();
        //移除不可用音频
        removeInvalidVoices();

        // Delay, in milliseconds, before the recording tip is shown.
        popupDelayMs =
                getResources().getInteger(
                        R.integer.popup_delay_time);
    }

    private void initPreviewHandler() {
        // Only message 10 is handled; it redraws the timeline when the timeline asks for it.
        timelineRefreshHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10: {
                        //刷新Timeline
                        timelineView.invalidate();
                    }
                    break;
                    default:
                        break;
                }
            }

        };

    }

    /**
     * 移除不可用音频文件
     */
    private void removeInvalidVoices() {
        // Removes voices whose end is not after their start, or that last under 1000 ms; a sound
        // from 5000 to 5000, or one lasting 800 ms, is removed.
        if (mediaDatabase != null) {
            ArrayList<SoundEntity> mVoiceList =
                    mediaDatabase.getVoiceList();
            if (mVoiceList != null) {
                // Walks backwards so that removing an item does not shift the indexes still to be
                // visited.
                for (int i = mVoiceList.size() - 1; i >= 0; i--) {
                    SoundEntity sound = mVoiceList.get(i);
                    //过滤无效音频
                    if (sound.gVideoEndTime <= sound.gVideoStartTime
                            || sound.duration < 1000) {
                        mVoiceList.remove(i);
                    }
                }
            }
        }
    }

    /**
     * 录音结束
     */
    private void onRecordFinished() {
        // Called when the user stops a recording or playback stops during one. Player state 4 and
        // frame updates undo what startRecord set (state 7, frames off).
        previewPlayer.setState(4);
        previewPlayer.setFrameUpdateEnabled(true);

        // Posted so that pausing and unmuting happen after the current UI work; they only happen
        // if recording had muted the video.
        previewHandler.post(new Runnable() {
            @Override
            public void run() {
                if (muteActive) {
                    muteActive = false;
                    previewPlayer.pause();
                    previewButton.setVisibility(View.VISIBLE);

                    LogUtil.d("setVideoVol",
                            "ConfigVoiceActivity.setOnTouchListener ACTION_UP mute:false");
                    previewPlayer.setVideoMute(false, true);
                }
            }
        });

        // Moves to RECORD_DONE and posts 2459 only if the ticker has not already done so, so the
        // finish handling runs once.
        if (recordState == 2458 && finishRecordState()) {
            //设置结束
            LogUtil.d(logTag,
                    "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---111");
            previewHandler.sendEmptyMessage(2459);
        }
    }

    /**
     * 视频基本配置信息
     */
    private void initViews() {
        LinearLayout.LayoutParams linearParams;
        // Height equals the screen width, so the preview area is a square as wide as the screen.
        previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
        linearParams = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(linearParams);
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        commonPreviewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);
        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);
        lengthText = (TextView) findViewById(R.id.conf_text_length);
        seekText = (TextView) findViewById(R.id.conf_text_seek);
        timelineView = (VoiceTimelineView) findViewById(R.id.conf_timeline_view);
        addMusicButton = (ImageButton) findViewById(R.id.conf_add_music);
        deleteMusicButton = (ImageButton) findViewById(R.id.conf_del_music);
        editMusicButton = (ImageButton) findViewById(R.id.conf_editor_music);
        changeVoiceButton = (Button) findViewById(R.id.conf_change_voice);
        addAudioButton = (Button) findViewById(R.id.conf_add_audio);
        // The plain add-audio button stays hidden on this screen; the change-voice button takes
        // its place.
        addAudioButton.setVisibility(View.GONE);
        changeVoiceButton.setVisibility(View.VISIBLE);

        glContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);

        volumeLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);

        videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
        musicVolumeIcon = (ImageView) findViewById(R.id.conf_volume_music_label);
        musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
        musicVolumeIcon.setImageResource(R.drawable.ic_sound_volumn);
        volumeSeek = (SeekBar) findViewById(R.id.conf_volume_seek);

        // One listener serves several buttons and switches on the view id.
        ControlClickListener listener = new ControlClickListener();

        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_sound));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
        previewContainer.setOnClickListener(listener);
        previewButton.setOnClickListener(listener);
        deleteMusicButton.setOnClickListener(listener);
        editMusicButton.setOnClickListener(listener);
        changeVoiceButton.setOnClickListener(listener);
        muteButton.setOnClickListener(listener);
        volumeSeek.setOnSeekBarChangeListener(this);

        // Disabled until the player is ready: the volume bar and delete button are enabled by the
        // runnable posted in createPreviewPlayer, and updateSoundControls enables the add button.
        addMusicButton.setEnabled(false);
        volumeSeek.setEnabled(false);
        deleteMusicButton.setEnabled(false);

        // Toggles a recording. The first tap checks the 50-voice cap and the microphone permission
        // and starts recording; the next tap ends it.
        addMusicButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing can be recorded before the player exists, because startRecord reads its
                // render time.
                if (previewPlayer == null) {
                    return;
                }
                if (mediaDatabase != null
                        && mediaDatabase.getVoiceList() != null
                        && mediaDatabase.getVoiceList().size() >= 50) {
                    ToastUtil.show(R.string.tip_config_sound_add_count_50);
                    return;
                }

                if (!recordPending) {
                    boolean hasPermission =
                            PermissionUtil.hasPermission(ConfigVoiceActivity
                                    .this, Manifest.permission.RECORD_AUDIO);
                    // Without the permission, request code 1 asks for it, and
                    // onRequestPermissionsResult handles the answer; recording is not started, so
                    // the user has to tap again.
                    if (hasPermission) {
                        startRecord();
                        recordPending = recordState == 2458;
                        // recordState is only RECORD_ING if startRecord found room and the
                        // recorder started, so the timeline is locked only for a real recording.
                        if (recordState == 2458) {
                            setTimelineTouchLock(true);
                        }

                    } else {
                        recordPending = false;
                        ActivityCompat.requestPermissions(ConfigVoiceActivity.this,
                                new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    }
                } else {
                    // Ending path: finishes the recording, unlocks the timeline and, unless a
                    // recording is still marked active, lets touches reach it again.
                    recordPending = false;
                    onRecordFinished();
                    dragOutOfTimeline = false;

                    timelineView.setLock(false);
                    if (recordState != 2458) {
                        setTimelineTouchLock(false);
                    }
                }

            }
        });
        // The player and ClipManager created later report to this handler.
        previewHandler = new PreviewMessageHandler();
        timelineView.setOnTimelineListener(this);
        // The position label starts at 0 until the first seek or time update.
        seekText.setText(SystemUtility.getTimeMinSecFormt(0));
        durationButton = (Button) findViewById(R.id.bt_duration_selection);
        // Opens the start/end time dialog for the current sound.
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationDialog();
            }
        });
    }

    /**
     * Replaces the timeline's touch listener: returning true swallows every touch, so true locks
     * the timeline and false lets touches through to its own handling.
     */
    private void setTimelineTouchLock(final boolean state) {
        timelineView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return state;
            }
        });
    }

    private synchronized boolean finishRecordState() {
        if (recordState == 2459) {
            return false;
        }
        recordState = 2459;
        return true;
    }

    /**
     * 点击控制类
     */
    private class ControlClickListener implements View.OnClickListener {
        /**
         * Play, pause, delete, edit toggle, change voice and mute all share this handler; each
         * guards against a missing player where it needs one.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                /**预览播放事件*/
                case R.id.conf_btn_preview:
                    // Play is ignored while recording or already playing. If the timeline is still
                    // fast-scrolling, the scroll is stopped and playback starts 500 ms later from
                    // the settled position.
                    if (previewPlayer != null) {
                        if (recordState != 2458) {
                            if (!previewPlayer.isPlaying()) {
                                if (timelineView.getFastScrollMovingState()) {
                                    timelineView.setFastScrollMoving(false);
                                    previewHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            togglePreview(false);
                                        }
                                    }, 500);
                                } else {
                                    togglePreview(false);
                                }
                            }
                        }
                    }
                    break;
                // Tapping the preview area only pauses; starting playback needs the play button.
                case R.id.conf_preview_container:
                    if (previewPlayer != null) {
                        if (recordState != 2458) {
                            // 播放中
                            if (previewPlayer.isPlaying()) {
                                togglePreview(true);
                            }
                        }
                    }
                    break;
                /**删除事件*/
                case R.id.conf_del_music:
                    // Playback is paused before the confirm dialog. On confirm the current sound
                    // is deleted, the sound now under the cursor is selected, and if no voice or
                    // music is left, message 44 rebuilds the audio.
                    if (previewPlayer != null) {
                        // 停止预览
                        previewPlayer.pause();

                        DialogUtil
                                .showConfirmDialog(ConfigVoiceActivity.this,
                                        ConfigVoiceActivity.this.getString(R.string.editor_text_dialog_title),
                                        ConfigVoiceActivity.this.getString(R.string.sure_delete_file),
                                        false,
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                hasChanges = true;

                                                timelineView
                                                        .removeSoundEntity(currentSound, true);
                                                currentSound =
                                                        timelineView.selectSoundAtCursor(false);
                                                updateSoundControls(currentSound,
                                                        recordState);

                                                // When the sound list is null, only the voice list
                                                // is checked for emptiness.
                                                boolean nosound = mediaDatabase.getSoundList() != null ? (mediaDatabase.getVoiceList().size() == 0 && mediaDatabase.getSoundList().size() == 0) : mediaDatabase.getVoiceList().size() == 0;
                                                if (nosound) {
                                                    Message message = new Message();
                                                    message.what = 44;
                                                    previewHandler.sendMessage(message);
                                                }
                                            }

                                        });
                        previewButton.setVisibility(View.VISIBLE);
                    }
                    break;
                /**声音编辑事件*/
                case R.id.conf_editor_music:
                    // Leaves edit mode only if the timeline is not in the middle of an edit;
                    // otherwise it enters or stays in edit mode and shows delete.
                    if (editMode
                            && !timelineView
                            .isLocked()) {
                        editMode = false;
                        addMusicButton.setVisibility(View.GONE);
                        deleteMusicButton.setVisibility(View.GONE);
                        editMusicButton.setVisibility(View.VISIBLE);
                    } else {
                        // 处于可编辑状态
                        editMode = true;
                        addMusicButton.setVisibility(View.GONE);
                        deleteMusicButton.setVisibility(View.VISIBLE);
                        editMusicButton.setVisibility(View.GONE);
                    }
                    // Either way the timeline is unlocked, redrawn and the volume bar shown, and
                    // the drag-out flag is reset.
                    timelineView.setLock(false);
                    timelineView.invalidate();
                    volumeLayout.setVisibility(View.VISIBLE);
                    dragOutOfTimeline = false;
                    break;
                /**声音转换事件*/
                case R.id.conf_change_voice:
                    if (previewPlayer == null) {
                        return;
                    }
                    // Opens the pitch popup only for a recorded voice that has not been changed
                    // yet; otherwise a toast explains why nothing happens.
                    if (voiceChangeEnabled) {
                        previewPlayer.pause();
                        MobclickAgent.onEvent(activityContext, "VOICE_CHANGE_CLICK");
                        showChangeVoicePopup(v);
                    } else {
                        ToastUtil.show(getResources().getString(R.string.voice_change_click_tips));
                    }
                    break;
                /**视频静音事件*/
                case R.id.bt_video_sound_mute:
                    // Toggles the video sound. The button is disabled for one second against
                    // double taps, playback stops and rewinds to 0, and the button's selected
                    // state means muted.
                    if (previewPlayer != null) {
                        muteButton.setEnabled(false);
                        muteButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                muteButton.setEnabled(true);
                            }
                        }, 1000);
                        if (previewPlayer.isPlaying()) {
                            togglePreview(true);
                        }
                        previewPlayer.setRenderTime(0.0F);
                        previewPlayer.resetVideo();

                        // The first sound's non-zero level is remembered first. If not yet muted,
                        // every sound's video level is set to 0; if muted, every sound gets
                        // lastMusicVolume back.
                        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                        if (soundList != null && soundList.size() > 0) {
                            int volume = soundList.get(0).musicset_video;
                            if (volume != 0) {
                                lastMusicVolume = volume;
                            }
                            for (int i = 0; i < soundList.size(); i++) {
                                SoundEntity entity = soundList.get(i);
                                if (!muteButton.isSelected()) {
                                    entity.musicset_video = 0;
                                } else {
                                    entity.musicset_video = lastMusicVolume;
                                }
                            }
                        }
                        List<SoundEntity> entities = mediaDatabase.getVoiceList();
                        if (entities != null && entities.size() > 0) {
                            int volume = entities.get(0).musicset_video;
                            if (volume != 0) {
                                lastMusicVolume = volume;
                            }

                            for (int i = 0; i < entities.size(); i++) {
                                SoundEntity entity = entities.get(i);
                                if (!muteButton.isSelected()) {
                                    entity.musicset_video = 0;
                                } else {
                                    entity.musicset_video = lastMusicVolume;
                                }
                            }
                        }
                        // The selected state flips after both lists are updated, so the tests
                        // above used the state from before the tap.
                        muteButton.setSelected(!muteButton.isSelected());
                        // Rebuilding the audio runs on a background thread, and nothing needs
                        // doing when it finishes.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                clipManager.updateMediaDatabase(mediaDatabase);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                            }
                        }.execute();

                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    /**
     * Home behaves like the back key, with its save prompt; the tick saves at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else if (itemId == R.id.action_next_tick) {
            finishWithResult(true);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Shows or hides the tick according to nextTickVisible, which the voice-change popup toggles.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (nextTickVisible == true) {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Starts a recording at the playhead: it places an empty sound on the timeline and starts the
     * recorder. If the recorder fails, the empty sound is removed again; on success a ticker
     * thread drives the recording until it is stopped or reaches the end of the video.
     */
    void startRecord() {

        removeInvalidVoices();
        // A second start while recording is ignored.
        if (recordState == 2458) {
            return;
        }

        // The timeline is lined up with the render time so the new sound starts exactly at the
        // playhead.
        int curClipIndex =
                clipManager.getClipIndex(previewPlayer.getRenderTime());
        timelineView.setTimelineByMsec((int) (previewPlayer.getRenderTime() * 1000));
        ClipEntity currentClip =
                clipManager.getClip(curClipIndex);
        // 是否有合适位置可以录音
        currentSound =
                timelineView.addSoundEntity(currentClip, true, false, "", false, true);
        // No free gap at this position: the event records the duration, the cursor and every voice
        // range, e.g. "dura=10000 - cur=2000{g0=0-g1=3000 | }".
        if (currentSound == null) {
            ToastUtil.show(R.string.timeline_not_space);
            // 统计失败
            try {
                String info =
                        "dura=" + videoDurationMsec + " - cur=" + timelineView.getMsecForTimeline() + "{";
                for (int i = 0; i < mediaDatabase.getVoiceList().size(); i++) {
                    SoundEntity sound = mediaDatabase.getVoiceList().get(i);
                    info += "g0=" + sound.gVideoStartTime + "-g1=" + sound.gVideoEndTime + " | ";
                }
                info += "}";
                MobclickAgent.onEvent(this, "CONFIG_VOICE_NO_SPACE_NEW", info);
            } catch (Exception e) {
            }
        } else {
            // Playback pauses while the recorder starts; it resumes, muted, in the runnable posted
            // below.
            previewPlayer.pause();
            int result = RecordPathUtil.startRecord(activityContext);
            // Start time and position are taken right after the recorder call, so they cover the
            // failure cases too, where they are simply not used.
            recordStartTime = DateUtil.now();
            recordStartMsec = timelineView.getMsecForTimeline();
            // Results 0 to 3 are failures (no storage, a silent failure, recording not allowed,
            // recorder init failed) and all remove the empty sound; any other value means
            // recording has begun.
            switch (result) {
                case 0:
                    ToastUtil
                            .show(R.string.unvailable_sd);

                    timelineView.removeSoundEntity(currentSound, true);
                    break;
                case 1:
                    timelineView.removeSoundEntity(currentSound, true);
                    break;
                case 2:
                    //不允许录音操作
                    ToastUtil
                            .show(R.string.disallow_record_tips);

                    timelineView.removeSoundEntity(currentSound, true);
                    break;
                case 3:
                    //录音初始化失败
                    ToastUtil
                            .show(R.string.audio_exception);

                    timelineView.removeSoundEntity(currentSound, true);
                    break;
                default:
                    LogUtil.d(logTag,
                            "ConfigVoiceActivity.setOnTouchListener RECORD_ING---111");
                    // Must be set before the thread starts, or its loop would exit at once.
                    recordState = 2458;
                    timelineView.startRecording();

                    // Player state 7 and frame updates off stay in force during the recording;
                    // onRecordFinished and the RECORD_DONE handler turn frame updates back on.
                    previewPlayer.setState(7);
                    previewPlayer.setFrameUpdateEnabled(false);

                    // 分线程进行定时更新当前录制时间点获取
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Seeds the counter from the render time, then every 100 ms adds 100
                            // and posts a tick (2458), keeping the video muted on each pass. Once
                            // the counter reaches the video duration it sets RECORD_DONE and posts
                            // 2459, which also ends the loop.
                            recordTime =
                                    (int) (previewPlayer
                                            .getRenderTime() * 1000);
                            while (recordState == 2458) {

                                LogUtil.d(logTag,
                                        "ConfigVoiceActivity.startRecord recording^^^ recordTime：" + recordTime + " videoMsecDuration:" + videoDurationMsec);

                                previewPlayer.setVideoMute(true, true);
                                if (recordTime >= videoDurationMsec) {
                                    if (finishRecordState()) {
                                        previewHandler
                                                .sendEmptyMessage(2459);
                                    }
                                } else {
                                    try {
                                        Thread.sleep(recordIntervalMsec);

                                        recordTime += recordIntervalMsec;
                                        LogUtil.d(logTag,
                                                "ConfigVoiceActivity.startRecord recording^^^ recordTime：" + recordTime + " renderTime:"
                                                        + (int) (previewPlayer.getRenderTime() * 1000) + " videoPos:" + previewPlayer.getVideoPosition());
                                        previewHandler
                                                .sendEmptyMessage(2458);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).start();


                    // Runs after the current message: marks the video as muted for recording,
                    // notes the render position, starts playback and hides the play button.
                    previewHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            //设置开始
                            muteActive = true;

                            recordRenderMsec =
                                    (int) (previewPlayer
                                            .getRenderTime() * 1000);
                            previewPlayer.play();
                            previewButton
                                    .setVisibility(View.GONE);

                            LogUtil.d("setVideoVol",
                                    "ConfigVoiceActivity.setOnTouchListener ACTION_DOWN mute:true");
                        }
                    });
                    // Shown here straight away; the runnable posted just above hides it again once
                    // playback starts.
                    previewButton.setVisibility(View.VISIBLE);

                    break;
            }

        }
    }

    /**
     * Suspends the player and stops the voice service only if it was playing, and remembers that
     * for onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        windowFocused = false;
        MobclickAgent.onPause(this);
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            pausedByUser = true;
            previewPlayer.pause();
            previewPlayer.suspend();
            detachVoiceService();
        } else {
            pausedByUser = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        // The video is always unmuted on return, in case a recording left it muted.
        if (previewPlayer != null) previewPlayer.setVideoMute(false, true);

        if (pausedByUser) {
            pausedByUser = false;
            // Resumes 800 ms later. pausedByUser is only set when the player existed, so
            // previewPlayer is not null here.
            previewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    previewPlayer.play();
                    attachVoiceService();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
    }

    /**
     * 绑定声音文件服务
     */
    private synchronized void attachVoiceService() {
        // A bound service is restarted and tied to the player directly; otherwise binding is
        // started and onServiceConnected does the same once it connects.
        if (voiceService != null) {
            voiceService.startPlay();
            voiceService.setView(previewPlayer.getRenderView());
        } else {
            bindVoiceService();
        }
    }

    /**
     * 停止声音文件服务播放
     */
    private synchronized void detachVoiceService() {
        // Only stops playback; the binding stays until unbindVoiceService.
        if (voiceService != null) {
            voiceService.stopPlay();
        }
    }

    /**
     * 切换到指定时间
     *
     * @param time
     */
    private void seekToRenderTime(float time) {
        // Seeks the video decoder to match a render time. The clip is found from the argument, but
        // the offset inside it comes from the player's current render time: a render time of 12.5
        // s, clip start 10 s and trim 1 s give 3.5 s and seekVideo(3510). Image clips are skipped.
        if (previewPlayer != null && clipManager != null) {
            int clipIndex = clipManager.getClipIndex(time);
            ArrayList<ClipEntity> list = clipManager.getTimeline().getClipList();
            if (list != null) {
                LogUtil.d("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + clipIndex);
                ClipEntity clip = list.get(clipIndex);
                if (clip.type != MediaType.Image) {
                    //当前剪切片段中预览时间点
                    float seekTime = previewPlayer.getRenderTime() - clip.gVideoClipStartTime + clip.trimStartTime;
                    LogUtil.d(logTag, "prepared===" + previewPlayer.getRenderTime() + "===" + clip.gVideoClipStartTime + "===" + clip.trimStartTime);

                    // Offsets up to 0.1 s skip the seek, but the frame is refreshed in every case.
                    if (seekTime > 0.1) {
                        previewHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                previewPlayer.seekVideo((int) (seekTime * 1000) + 10);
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

    /**
     * Called while the timeline is dragged: it converts timeline units to milliseconds, updates
     * the label, marks the player as seeking and moves the preview. The seeking flag is cleared
     * 200 ms after the scroll ends.
     */
    @Override
    public void onPositionChanged(int msec) {
        int renderMsec = timelineView.timelineToMsec((float) msec);
        LogUtil.d(logTag, "ConfigVoiceActivity onTimeline msec:" + renderMsec + " timeline:" + msec);
        seekText.setText(SystemUtility.getTimeMinSecFormt(renderMsec));
        previewPlayer.setSeeking(true);

        seekPreviewToMsec(renderMsec);

        // Play mode -1 is forced on every move.
        if (previewPlayer.getPlayMode() != -1) {
            previewPlayer.setPlayMode(-1);
        }

        // 判断是否拖出了当前音频范围
        if (currentSound == null) {
            // Flags a drag that leaves the current sound, allowing 20 ms of slack before its
            // start; for a sound from 3000 to 6000, 2990 stays inside while 2970 and 6001 are
            // outside.
            dragOutOfTimeline = true;
        }
        if (currentSound != null) {
            if (renderMsec > currentSound.gVideoEndTime) {
                dragOutOfTimeline = true;
            } else if (renderMsec < currentSound.gVideoStartTime - 20) { //容错
                dragOutOfTimeline = true;
            }
        }

        LogUtil.d("isDragOutTimenline", "================>" + dragOutOfTimeline + timelineView.getSoundAt(renderMsec));

    }

    /**当音频实体类发生改变时*/
    @Override
    public void onSoundSelected(SoundEntity soundEntity) {
        // Makes the selected entity current and refreshes the controls for it.
        updateSoundControls(soundEntity, recordState);
    }

    /**
     * Touching the timeline pauses playback and the voice service and brings back the play button.
     */
    @Override
    public void onTimelineChanged(VoiceTimelineView voiceTimelineView) {
        //时间轴线手指按下时触发预览暂停事件
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            previewPlayer.pause();
            detachVoiceService();

            previewButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Once scrolling stops, the controls show the timeline's current sound. After a drag-out the
     * timeline is locked, the volume bar hidden, and either edit or add is offered depending on
     * whether a sound lies at the new time.
     */
    @Override
    public void onSeekFinished(boolean b, final float time) {

        updateSoundControls(timelineView.getCurSoundEntity(), recordState);


        if (dragOutOfTimeline) {
            SoundEntity fxU3DEntity = timelineView.getSoundAt((int) (1000 * time));
            LogUtil.d("fxU3DEntity", fxU3DEntity + "333333333333  SoundEntity");
            timelineView.setLock(true);
            volumeLayout.setVisibility(View.GONE);
            if (fxU3DEntity != null) {
                editMusicButton.setVisibility(View.VISIBLE);
                addMusicButton.setVisibility(View.GONE);
                deleteMusicButton.setVisibility(View.GONE);
            } else {
                editMusicButton.setVisibility(View.GONE);
                addMusicButton.setVisibility(View.VISIBLE);
                deleteMusicButton.setVisibility(View.GONE);
            }
        }
        // After 200 ms the voice service jumps to the new time, keeping its play state, and the
        // player's seeking flag is cleared.
        previewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (voiceService != null) {
                    voiceService.seekTo((int) (time * 1000), previewPlayer.isPlaying());
                }
                previewPlayer.setSeeking(false);
            }
        }, 200);
    }

    /**
     * 切換預覽狀態
     *
     * @param isStop 是否暂停播放
     */
    private void togglePreview(boolean isStop) {
        // true pauses playback and the service and re-selects the sound under the cursor; false
        // starts the timeline, the service and the player, in that order, and forces play mode -1.
        if (isStop) {
            //停止预览中的音乐播放
            detachVoiceService();
            //预览暂停
            previewPlayer.pause();
            //显示开始按钮
            previewButton.setVisibility(View.VISIBLE);

            currentSound = timelineView.selectSoundAtCursor(true);
            updateSoundControls(currentSound, recordState);
        } else {
            timelineView.clearSelection();
            //绑定预览音乐播放
            attachVoiceService();
            //预览开始
            previewPlayer.play();

            if (previewPlayer.getPlayMode() != -1) {
                previewPlayer.setPlayMode(-1);
            }
            previewButton.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
        }
    }

    /**
     * 定位预览时间点
     *
     * @param msec
     * @return
     */
    private int seekToTime(float msec) {
        // The argument is a render time in seconds (callers divide milliseconds by 1000). For a
        // video clip the decoder seeks to trim start plus the offset inside the clip: 12.5 s in a
        // clip that starts at 10 s with a 1000 ms trim gives 3500. Returns the clip index, or 0
        // with no player.
        if (previewPlayer == null) {
            return 0;
        }

        previewPlayer.setRenderTime(msec);

        int index = clipManager.getClipIndex(msec);

        // 视频播放定位
        MediaClip inClip = mediaDatabase.getClip(index);
        if (inClip != null && inClip.mediaType == VideoEditData.VIDEO_TYPE) {
            float time = clipManager.getClipStartTime(index); //当前剪切片段第一个时间
            float renderTime = msec;
            int startTime = inClip.getTrimStartTime() + (int) ((renderTime - time) * 1000);

            previewPlayer.seekVideo(startTime);
        }

        return index;
    }

    /**
     * 拖动音频边界时
     *
     * @param which 0 为开始端，其余为结束端
     * @param sound
     */
    @Override
    public void onSoundChanged(int which,
                                     SoundEntity sound) {
        float time;

        // which 0 means the start edge; any other value means the end edge.
        if (which == 0) {
            time = sound.gVideoStartTime / 1000f;
        } else {
            time = sound.gVideoEndTime / 1000f;
        }
        // The timeline scrolls to the edge being dragged so its time stays under the cursor, and
        // the preview seeks there.
        timelineView.seekToTime((int) (time * 1000), false);

        updateSoundControls(sound, recordState);

        previewHandler.sendEmptyMessage(34);
        seekToTime(time);
    }

    /**
     * 松开音频边界时
     *
     * @param which 0 为开始端，其余为结束端
     * @param sound
     */
    @Override
    public void onSoundTrimmed(int which,
                                      SoundEntity sound) {
        // After the edge is released, the preview and label move to the edge's time, and the
        // change is marked so leaving asks to save.
        float timeMsec;

        if (which == 0) {
            timeMsec = sound.gVideoStartTime / 1000f;
            seekToTime(timeMsec);
        } else {
            timeMsec = sound.gVideoEndTime / 1000f;
            seekToTime(timeMsec);
        }

        timelineView.seekToTime((int) (timeMsec * 1000), false);
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (timeMsec * 1000)));
        updateSoundControls(sound, recordState);

        hasChanges = true;
        Message message = new Message();
        message.what = 34;
        previewHandler.sendMessage(message);
    }

    /**预览页面收到的Handler消息*/
    private class PreviewMessageHandler extends Handler {
        /**
         * Every message is dropped until both the player and ClipManager exist, including ones
         * that arrive before createPreviewPlayer has finished.
         */
        @Override
        public void handleMessage(Message message) {
            if (previewPlayer == null || clipManager == null) {
                return;
            }
            switch (message.what) {
                //声音更新
                case 44: {

                    // Message 44 rebuilds the preview audio from the database after voices or
                    // volumes change.
                    if (!skipVoiceRefresh && clipManager != null) {
                        clipManager.updateMediaDatabase(mediaDatabase);
                        skipVoiceRefresh = false;
                    }
                }
                break;
                // Playback stopped: if a recording was running, it is ended here and the timeline
                // unlocked, and the voice service goes back to 0.
                case 0:
                    LogUtil.d(logTag, "ConfigVoiceActivity PreviewHandler.handleMessage FX_STATE_PLAY_STOP");
                    previewPlayer.onPlayStop();

                    previewButton.setVisibility(View.VISIBLE);
                    if (recordState == 2458) {
                        LogUtil.d(logTag,
                                "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---555");
                        onRecordFinished();
                        setTimelineTouchLock(false);
                    }
                    if (voiceService != null) {
                        voiceService.seekTo(0, false);
                    }
                    break;

                // One recording tick: the timeline grows the recorded sound by one interval. State
                // 1 means it reached its limit and 0 means an error; both switch to RECORD_DONE
                // just once, while 2 means it continues.
                case 2458: {
                    LogUtil.d(logTag, "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING recordTime:" + recordTime);
                    int currentRenderTime = (int) (previewPlayer.getRenderTime() * 1000);
                    int state = timelineView.addRecordClip(recordIntervalMsec);
                    recordRenderMsec = currentRenderTime;
                    LogUtil.d(logTag,
                            "ConfigVoiceActivity PreviewHandler.handleMessage state:" + state);
                    switch (state) {
                        case 1:
                            LogUtil.d(logTag,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING record_done!");
                            if (finishRecordState()) {
                                LogUtil.d(logTag,
                                        "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---444");
                                sendEmptyMessage(2459);
                            }
                            break;
                        case 0:
                            LogUtil.d(logTag,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING record_ing error!");
                            if (finishRecordState()) {
                                LogUtil.d(logTag,
                                        "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---333");
                                sendEmptyMessage(2459);
                            }
                            break;
                        case 2:
                            LogUtil.d(logTag, "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING recording...");
                            break;
                        default:
                            break;
                    }
                }
                break;
                // Stops the recorder and gives the file and elapsed time to the timeline, which
                // returns 1 for too short, 2 for success and 0 for an error. In every case
                // playback pauses, the timeline unlocks, recordPending is reset and invalid voices
                // are removed.
                case 2459: {
                    previewPlayer.setFrameUpdateEnabled(true);
                    LogUtil.d(logTag, "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE");

                    long timeTmp = System.currentTimeMillis() - recordStartTime;
                    String resultPath = RecordPathUtil.stopRecord(ConfigVoiceActivity.this);
                    int type = timelineView.finishRecording(ConfigVoiceActivity.this, resultPath, timeTmp);
                    LogUtil.d(logTag, "ConfigVoiceActivity PreviewHandler.handleMessage type:" + type);
                    switch (type) {
                        case 1:
                            //录音时间过短
                            LogUtil.e(logTag, "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded too short~");
                            // A too-short take is dropped: the view returns to where recording
                            // started and offers add again.
                            currentSound = null;
                            timelineView.seekToTime(recordStartMsec, true);
                            seekPreviewToMsec(recordStartMsec);
                            addMusicButton.setVisibility(View.VISIBLE);
                            deleteMusicButton.setVisibility(View.GONE);

                            voiceChangeEnabled = false;

                            // The tip waits popupDelayMs and is shown only if the activity is
                            // still in front.
                            addMusicButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing() && windowFocused) {
                                        TipPopup.show(ConfigVoiceActivity.this,
                                                addMusicButton, R.string.record_too_short,
                                                0, 0, 0);
                                    }
                                }
                            }, popupDelayMs);
                            break;
                        case 2:
                            LogUtil.d(logTag, "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded ok~");
                            // 刷新播放音频的service内容
                            if (voiceService != null) {
                                // The service gets the list that now contains the new recording.
                                voiceService.setSoundClips(mediaDatabase.getVoiceList());
                            }
                            hasChanges = true;
                            ToastUtil
                                    .show(R.string.record_completed);
                            break;
                        case 0:
                            LogUtil.e(logTag, "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded error~");
                            break;
                        default:
                            break;
                    }

                    previewPlayer.pause();
                    previewButton.setVisibility(View.VISIBLE);

                    setTimelineTouchLock(false);

                    //设置录音恢复空闲状态
                    recordPending = false;

                    removeInvalidVoices();
                    LogUtil.d(logTag, "ConfigVoiceActivity PreviewHandler.handleMessage recordTime=" + recordTime
                            + "  path=" + resultPath + "<timeTmp--->" + timeTmp);
                }
                break;
                // Regular time update: cur_time and total_time are in seconds. A value one
                // millisecond short of the end is snapped to the end, e.g. total 10.0 and current
                // 9.999 give 9999, which becomes 10000.
                case 3: {
                    // 更新播放时间相关UI，包括时间轴和播放时间控件
                    Bundle bundle = message.getData();
                    float renderTime = bundle.getFloat("cur_time"); //预览播放当前时间
                    float allRenderTime = bundle.getFloat("total_time");//视频播放的总时间

                    int currentRenderTime = (int) (renderTime * 1000);
                    if (currentRenderTime == (int) (allRenderTime * 1000) - 1) {
                        currentRenderTime = (int) (allRenderTime * 1000);
                    }
                    int currentTime = (int) (previewPlayer.getRenderTime() * 1000);

                    // The service follows the player's own render time, not the bundle value.
                    if (voiceService != null) {
                        voiceService.setTimeline(currentTime);
                    }

                    LogUtil.d(logTag, "FX_STATE_PLAY_UPDATE_CURRENT_TIME renderTime:" + renderTime + "--->currentRenderTime:" + currentTime);
                    // A time of 0 means playback stopped or rewound: the service stops if the
                    // player is idle, the view resets to 0, and 300 ms later the sound under the
                    // cursor is selected.
                    if (renderTime == 0) {
                        if (!previewPlayer.isPlaying()) {
                            detachVoiceService();
                        }

                        timelineView.seekToTime(0, false);
                        seekText
                                .setText(SystemUtility.getTimeMinSecFormt(0));
                        previewHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                currentSound =
                                        timelineView.selectSoundAtCursor(true);
                                updateSoundControls(currentSound, recordState);
                            }
                        }, 300);
                        seekToRenderTime(renderTime);
                    } else if (previewPlayer.isPlaying() && recordState != 2458) {
                        // While playing, and not recording, the selection, timeline and label
                        // follow the playhead.
                        currentSound =
                                timelineView.selectSoundAtCursor(false);
                        updateSoundControls(currentSound, recordState);
                        timelineView.seekToTime(currentRenderTime, false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(currentRenderTime));
                    }
                    // 首次进入更新当前音频
                    if (firstRun) {
                        firstRun = false;
                        currentSound =
                                timelineView.selectSoundAtCursor(true);
                        updateSoundControls(currentSound, recordState);
                    }

                    // When the clip under the playhead changes and both indexes are valid, going
                    // from video to image stops and resets the decoder, and going from image to
                    // video resets it.
                    int clipIndex =
                            Integer.valueOf(clipManager.getClipIndex(renderTime));
                    // 判断视频与图片片段切换
                    if (lastClipIndex != clipIndex) {
                        ArrayList<ClipEntity> list =
                                clipManager.getTimeline().getClipList();
                        if (lastClipIndex >= 0 && list.size() - 1 >= lastClipIndex && clipIndex >= 0 && list.size() - 1 >= clipIndex) {
                            ClipEntity lastClip =
                                    list.get(lastClipIndex);
                            ClipEntity clip = list.get(clipIndex);
                            if (lastClip.type == MediaType.Video && clip.type == MediaType.Image) {
                                previewPlayer.stopVideo();
                                previewPlayer.resetVideo();
                            } else if (lastClip.type == MediaType.Image && clip.type == MediaType.Video) {
                                previewPlayer.resetVideo();
                            }
                        }
                        lastClipIndex = clipIndex;
                    }
                }
                break;
                // Sent by createPreviewPlayer: once the player is ready, the clips are rebuilt
                // from the database and rendering starts with play mode 1.
                case 8:
                    if (playerReady) {
                        // 刷新预览剪切片段
                        clipManager.setMediaDatabase(mediaDatabase);
                        clipManager.refresh(true, 0);
                        // 启动渲染
                        previewPlayer.setPlayMode(1);
                    }
                    break;
                case 26: {
                    message.getData().getBoolean("state");
                    // Lines the decoder up with the player's current render time again.
                    seekToRenderTime(previewPlayer.getRenderTime());
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Unsaved changes lead to the save prompt; otherwise the screen closes and discards.
        if (hasChanges == true) {
            confirmSaveDialog();
        } else {
            finishWithResult(false);
        }
    }

    /**
     * 提示确认退出框
     */
    private void confirmSaveDialog() {
        // The first button saves and the second discards; any key press just closes the dialog.
        DialogUtil.showOptionDialog(this,
                "", getString(R.string.save_operation),
                false, false, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finishWithResult(true);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finishWithResult(false);
                    }
                },
                new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                },
                true);
    }


    /**
     * false puts the snapshot from onCreate back before leaving. The player is stopped and
     * released, its views removed and the service unbound, then result code 6 returns the database
     * and the config sizes to EditorActivity.
     */
    private void finishWithResult(boolean state) {
        if (!state) {
            mediaDatabase.setVoiceList(originalVoiceList);
        }

        if (previewPlayer != null) {
            previewPlayer.stopVideo();
            previewPlayer.release();
            playerReleased = true;
        }

        glContainer.removeAllViews();

        unbindVoiceService();

        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);

        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        intent.putExtra("glWidthConfig", configGlWidth);
        intent.putExtra("glHeightConfig", configGlHeight);
        setResult(6, intent);
        finish();
    }

    private void bindVoiceService() {
        // Binds only when no service is held; onServiceConnected fills voiceService.
        if (voiceService == null) {
            bindService(new Intent(this,
                            VoiceClipService.class),
                    voiceServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindVoiceService() {
        if (voiceService != null) {
            try {
                // The service is released and the reference cleared before unbinding; any
                // exception is printed and ignored.
                voiceService
                        .stopPlay();
                voiceService = null;
                unbindService(voiceServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 预览指定时间
     *
     * @param msec 指定播放时间
     */
    private void seekPreviewToMsec(int msec) {
        // Moves the preview to a timeline position in milliseconds. It does nothing while playing,
        // before the duration is known, or while recording.
        if (previewPlayer != null && clipManager != null) {
            if (previewPlayer.isPlaying()) return;
            if (videoDurationMsec == 0) return;

            float renderTime;

            // The exact end is moved back 1 ms, so 10000 in a 10000 ms video becomes 9999, or
            // 9.999 s, which stays inside the last clip.
            if (msec == videoDurationMsec) {
                msec--; //移动到结束位置时前移1ms
            }
            renderTime = (float) msec / 1000f;

            if (recordState != 2458) {
                previewPlayer.setRenderTime(renderTime);
                ArrayList<ClipEntity> list = clipManager.getTimeline().getClipList();

                if (list != null) {
                    // For a video clip the decoder seeks to the render time minus the clip start
                    // plus its trim; a negative result skips the seek.
                    ClipEntity clip = list.get(clipManager.getClipIndex(renderTime));
                    if (clip.type == MediaType.Video) {
                        float originPos = renderTime - clip.gVideoClipStartTime;
                        float seekTime = originPos + clip.trimStartTime; //当前剪切片段中预览时间点

                        if (seekTime >= 0) {
                            previewPlayer.seekVideo((int) (seekTime * 1000));
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新UI播放控制状态:
     * 包括seek bar,add music button,delete music button
     * text view等
     */
    private void updateSoundControls(SoundEntity sound,
                                     int state) {
        // Always replaces currentSound. There are three layouts: recording on a sound (add button
        // selected, everything else hidden), idle on a sound (delete and volume), and no sound
        // (add only). The labels show the video level and its complement, e.g. 30 gives "30%" and
        // "70%".
        currentSound = sound;
        if (sound != null) {
            if (state == 2458) {
                //正在录音状态
                addMusicButton.setSelected(true);
                addMusicButton
                        .setVisibility(View.VISIBLE);
                deleteMusicButton
                        .setVisibility(View.GONE);
                voiceChangeEnabled = false;
                durationButton
                        .setVisibility(View.GONE);
                volumeLayout
                        .setVisibility(View.GONE);
                volumeSeek
                        .setProgress(sound.musicset_video);
                videoVolumeText
                        .setText(sound.musicset_video + "%");
                musicVolumeText
                        .setText((100 - sound.musicset_video) + "%");
            } else {
                addMusicButton.setSelected(false);
                addMusicButton.setVisibility(View.GONE);
                deleteMusicButton
                        .setVisibility(View.VISIBLE);
                // Pitch change is offered only for a recorded voice not yet changed, which may
                // also show the one-time tip.
                if (currentSound.isVoice && !currentSound.isVoiceChanged) {
                    voiceChangeEnabled = true;
                    showTransitionTip();
                } else
                    voiceChangeEnabled = false;
                durationButton
                        .setVisibility(View.GONE);
                // After dragging out of a sound the volume bar stays hidden, even though a sound
                // is selected.
                if (dragOutOfTimeline) {
                    volumeLayout
                            .setVisibility(View.GONE);
                } else {
                    volumeLayout
                            .setVisibility(View.VISIBLE);
                }
                volumeSeek
                        .setProgress(sound.musicset_video);
                videoVolumeText
                        .setText(sound.musicset_video + "%");
                musicVolumeText
                        .setText((100 - sound.musicset_video) + "%");
            }
        } else {
            addMusicButton.setVisibility(View.VISIBLE);
            deleteMusicButton.setVisibility(View.GONE);
            voiceChangeEnabled = false;
            durationButton.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);

            if (state == 2458) {
                addMusicButton.setSelected(true);
            } else {
                addMusicButton.setSelected(false);
            }
        }

        // The add button starts disabled in initViews and is first enabled here.
        if (!addMusicButton.isEnabled()) {
            addMusicButton.setEnabled(true);
        }
    }

    /**
     * 展示语音转换时的操作介绍
     */
    public void showTransitionTip() {
        Context context = activityContext;
        // The full-screen hint appears only while the preferences say it is still due.
        if (VideoEditorPrefs.shouldShowVoiceChangeFullscreenTip(context)) {
            ProgressTracker pt;
            pt = new ProgressTracker(context, R.drawable.icon_sound_change_tips,
                    R.string.click_the_button_set_voice_change
            );

            pt.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Replaces any existing player and builds a new one at the GL size, then creates ClipManager
     * on it. Message 8 is queued first and the runnable after it, so clips are loaded before the
     * duration is read and the timeline built.
     */
    private void createPreviewPlayer() {
        if (previewPlayer != null) {
            glContainer.removeView(previewPlayer.getView());
            previewPlayer.release();
            previewPlayer = null;
        }

        // clipManager is cleared here, so the setup block below always runs.
        EditorSetup.init();
        clipManager = null;

        previewPlayer =
                new PreviewPlayer(this, previewHandler);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(glWidth, glHeight);
        previewPlayer.getView().setLayoutParams(params);
        EditorSetup.setPreviewSize(glWidth, glHeight);
        previewPlayer.getView().setVisibility(View.VISIBLE);
        glContainer.removeAllViews();
        glContainer.addView(previewPlayer.getView());
        commonPreviewContainer.setLayoutParams(new FrameLayout.LayoutParams(glWidth, glHeight, Gravity.CENTER));
        LogUtil.d("OpenGL", "changeGlViewSizeDynamic width:" + glWidth + " height:" + glHeight);

        // Before layout the view reports width 0, so the requested GL size is kept instead.
        configGlWidth = previewPlayer.getView().getWidth() == 0 ? glWidth : previewPlayer.getView().getWidth();
        configGlHeight = previewPlayer.getView().getHeight() == 0 ? glHeight : previewPlayer.getView().getHeight();

        if (clipManager == null) {
            // Render time and clip range must be set before ClipManager is built on this player.
            previewPlayer.setRenderTime(editorRenderTime);
            previewPlayer.setClipRange(editorClipIndex, editorClipIndex + 1);
            clipManager =
                    new ClipManager(this,
                            previewPlayer, previewHandler);

            Message message = new Message();
            message.what = 8;
            previewHandler.sendMessage(message);
            previewHandler.post(new Runnable() {
                @Override
                public void run() {
                    volumeSeek.setEnabled(true);
                    deleteMusicButton.setEnabled(true);
                    voiceChangeEnabled = true;

                    // Duration in seconds to milliseconds, e.g. 12.34 s gives 12340; the timeline
                    // and the length label are set up from it.
                    float var = clipManager.getTimeline().getTotalDuration();
                    videoDurationMsec = (int) (var * 1000);
                    timelineView.loadDatabase(mediaDatabase, videoDurationMsec);
                    timelineView.setMEventHandler(timelineRefreshHandler);
                    lengthText.setText("" + SystemUtility.getTimeMinSecFormt((int) (var * 1000)));

                    LogUtil.d("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + var);
                }
            });
        }
    }

    /**
     * The first focus comes after layout, so sizes are real: the player is built, then a posted
     * runnable seeks the decoder to the editor's time, scrolls the timeline there and selects the
     * sound under it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Follows the current focus state.
        windowFocused = hasFocus;

        if (needsInit) {
            needsInit = false;

            windowY = glContainer.getY();
            createPreviewPlayer();
            playerReady = true;
            previewHandler.post(new Runnable() {
                @Override
                public void run() {
                    int index = editorClipIndex;
                    MediaClip inClip =
                            mediaDatabase.getClip(index);
                    if (inClip != null && inClip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float time = clipManager.getClipStartTime(index); //当前剪切片段第一个时间
                        float renderTime = editorRenderTime; //声音编辑时的拖动时间
                        // Trim start plus the offset inside the clip in milliseconds; an editor
                        // time of 6.2 s in a clip that starts at 5 s with a 500 ms trim gives
                        // 1700.
                        int startTime = inClip.getTrimStartTime() + (int) ((renderTime - time) * 1000);

                        previewPlayer.seekVideo(startTime);
                    }
                    timelineView.seekToTime((int) (editorRenderTime * 1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (editorRenderTime * 1000)));


                    currentSound = timelineView.selectSoundAtCursor(false);
                    updateSoundControls(currentSound, recordState);
                }
            });
        }
    }


    /**
     * Left value is the video level and the rest goes to the voices. 100 is pulled back to 99, and
     * the setProgress call re-enters this method with 99.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress == 100) {
            progress -= 1;
            volumeSeek.setProgress(progress);
        }
        int musicProgress = 100 - progress;
        videoVolumeText.setText(progress + "%");
        musicVolumeText
                .setText(musicProgress + "%");

        // With independent volume only the current sound changes, and only on user input;
        // otherwise every voice and music entry gets the new level, including changes made in
        // code.
        if (FxConfig.independentVolume) {
            if (fromUser) {
                if (mediaDatabase.isVideosMute) {
                }

                if (currentSound != null) {
                    currentSound.musicset_video = progress;
                    currentSound.musicset_video_tmp = progress;
                }
            }
        } else {
            ArrayList<SoundEntity> mVoiceList = mediaDatabase.getVoiceList();
            if (mVoiceList != null) {
                int len = mVoiceList.size();
                for (int i = 0; i < len; i++) {
                    SoundEntity sound = mVoiceList.get(i);
                    if (sound != null) {
                        sound.musicset_video = progress;
                    }
                }
            }

            ArrayList<SoundEntity> mSoundList =
                    mediaDatabase.getSoundList();

            if (mSoundList != null) {
                int mSoundListSize =
                        mSoundList.size();
                for (int k = 0; k < mSoundListSize; k++) {
                    SoundEntity soundItem = mSoundList.get(k);
                    if (soundItem != null) {
                        soundItem.musicset_video = progress;
                    }

                }
            }

        }

        // The service gets the complementary level: progress 40 gives 0.6 for both channels.
        if (voiceService != null) {
            voiceService.setVolume((100 - progress) / 100f, (100 - progress) / 100f);
        }

        // A user moving the bar to 0 sees the mute tip, and the database records that the volume
        // was adjusted.
        if (fromUser) {
            if (progress == 0) {
                ToastUtil.show(R.string.video_mute_tip);
            }
            mediaDatabase.isVideosMuteAdjustVolume = true;
        }

        // Every change, including the ones updateSoundControls makes in code, triggers an audio
        // rebuild through message 44.
        Message message = new Message();
        message.what = 44;
        previewHandler.sendMessage(message);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Needs a player, a clip manager and a current sound, and refuses while playing. The chosen
     * start and end arrive as an int[2] in the clicked view's tag and are applied only when they
     * differ.
     */
    private void showDurationDialog() {
        if (previewPlayer == null || clipManager == null) {
            return;
        }
        if (currentSound == null) {
            return;
        }
        if (previewPlayer.isPlaying()) {
            ToastUtil.show(R.string.voice_info1);
        } else {
            // 设置开始结束时间监听事件
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isEdit = false;
                    int[] setTime = (int[]) v.getTag();
                    if (setTime[0] != currentSound.gVideoStartTime) {
                        isEdit = true;
                        currentSound.gVideoStartTime = setTime[0];
                    }

                    if (setTime[1] != currentSound.gVideoEndTime) {
                        isEdit = true;
                        currentSound.gVideoEndTime = setTime[1];
                    }

                    if (isEdit) {

                        StatisticsUtil.onEvent("使用FastSetting", new JSONObject());

                        timelineView.setCurSoundEntity(currentSound);
                        // The timeline lands 100 ms after the new start, inside the moved sound.
                        timelineView.seekToTime(currentSound.gVideoStartTime + 100, true);

                        Message message = new Message();
                        message.what = 13;
                        previewHandler.sendMessage(message);
                    }
                }
            };

            // The upper bound is reduced by the sound's duration; a range of 0 to 20000 with a
            // 4000 ms sound gives a last start of 16000.
            int[] range = timelineView.getVoiceBounds(currentSound);
            range[1] -= currentSound.duration;
            int curIndex = (int) (1000 * previewPlayer.getRenderTime()); //播放到当前的时间

            DialogUtil.showDurationDialog(this,
                    listener, null, range[0], range[1],
                    curIndex, currentSound.gVideoStartTime,
                    currentSound.gVideoEndTime, true, currentSound.duration, 13);
        }
    }

    /**
     * Request code 1 comes from the add button. A grant only shows a toast, so the user taps again
     * to record.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LogUtil.d(null, "onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + LogUtil.arrayToString(permissions) + " grantResults:" + LogUtil.arrayToString(grantResults));
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil
                            .show(R.string.user_permit_permission_audio_recorder_tip);
                } else {
                    // If the system still shows its rationale, the dialog asks again directly;
                    // otherwise (the user chose not to be asked again) it opens the app's settings
                    // page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                        MobclickAgent.onEvent(activityContext, "AUTH_VOICE_SHOW");
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.refuse_allow_audio_permission)
                                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        MobclickAgent.onEvent(activityContext, "AUTH_VOICE_ALLOW");
                                        dialogInterface.dismiss();
                                        ActivityCompat.requestPermissions(ConfigVoiceActivity.this,
                                                new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                                    }
                                })
                                .setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MobclickAgent.onEvent(activityContext, "AUTH_VOICE_REFUSE");
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        MobclickAgent.onEvent(activityContext, "AUTH_VOICE_SHOW");
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.refuse_allow_audio_permission)
                                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        MobclickAgent.onEvent(activityContext, "AUTH_VOICE_ALLOW");
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);

                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int bid) {
                                        MobclickAgent.onEvent(activityContext, "AUTH_VOICE_REFUSE");
                                        dialog.dismiss();

                                    }
                                })
                                .show();

                    }
                }

            }
            break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 returns from the settings page that the dialog below opens with
        // startActivityForResult. If the permission is still missing the dialog comes back, except
        // once after a restore.
        if (requestCode == 2) {
            boolean hasPermission = PermissionUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO);
            if (hasPermission) {
                ToastUtil
                        .show(R.string.user_permit_permission_audio_recorder_tip);
            } else {
                if (restored) {
                    restored = false;
                } else {
                    MobclickAgent.onEvent(activityContext, "AUTH_VOICE_SHOW");
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.refuse_allow_audio_permission)
                            .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog40, int id) {
                                    MobclickAgent.onEvent(activityContext, "AUTH_VOICE_ALLOW");
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);

                                    startActivityForResult(intent, 2);
                                    dialog40.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog38, int which) {
                                    MobclickAgent.onEvent(activityContext, "AUTH_VOICE_REFUSE");
                                    dialog38.dismiss();
                                }
                            })
                            .show();

                }
            }
        } else {
            switch (resultCode) {
                // Result 1 carries an audio path in "extra_data", which is added at the current
                // position; data must not be null here.
                case 1:
                    timelineView.setCurSound(false);

                    String result = data.getStringExtra("extra_data");

                    LogUtil.d(logTag, "111111111111====>result:" + result + " render_time:" + timelineView.getMsecForTimeline());

                    int[] val = timelineView.trimRecordedSound(this, result);

                    if (val[0] == 2) {
                        MobclickAgent.onEvent(this, "CLICK_VOICE_ADD_AUDIO_SUCCESS");

                        // 刷新播放音频的service内容
                        if (voiceService != null) {
                            voiceService.setSoundClips(mediaDatabase
                                    .getVoiceList());
                        }
                        hasChanges = true;
                    } else if (val[0] == 1) {
                        LogUtil.d(logTag,
                                "音效时长太短！");
                    }

                    timelineView.setLock(false);
                    dragOutOfTimeline = false;

                    break;
                // Any other result removes the empty sound that was waiting for a file and clears
                // the selection.
                default:
                    timelineView.setLock(false);
                    dragOutOfTimeline = false;
                    timelineView.setCurSound(false);
                    timelineView.deleteCurSound();
                    currentSound = null;
                    break;
            }
        }

    }

    /**
     * 初始化音调列表
     */
    private void initToneList(LinearLayout layout) {
        // Horizontal list of tones for the voice-change popup.
        toneRecycler = (RecyclerView) layout.findViewById(R.id.rv_list);
        LinearLayoutManager manager = new LinearLayoutManager(activityContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        toneRecycler.setLayoutManager(manager);
        toneAdapter = new VoiceChangeAdapter(activityContext, buildToneList());
        toneRecycler.setAdapter(toneAdapter);
    }

    /**
     * 生成音调数据
     */
    private List<EffectItem> buildToneList() {
        // Makes five entries; tone ids come from MathUtil.getToneId(i), and icon, name and
        // attribute from MathUtil lookups on that id.
        List<EffectItem> list = new ArrayList<EffectItem>();
        for (int i = 0; i < 5; i++) {
            EffectItem item = new EffectItem();
            int toneId = MathUtil.getToneId(i);
            item.id = toneId;
            item.iconResId = MathUtil.getIntValue(toneId, 1);
            item.name = getResources().getString(MathUtil.getIntValue(toneId, 2).intValue());
            item.attribute = MathUtil.getStringValue(toneId, 6);
            list.add(item);
        }
        return list;
    }

    /**
     * 显示变声设置弹窗
     */
    private void showChangeVoicePopup(View view) {
        // Refused while playing. The play button and time labels are hidden while the popup is
        // open, and it is built only when no instance exists.
        if (previewPlayer == null) {
            return;
        }
        if (previewPlayer.isPlaying()) {
            ToastUtil.show(R.string.voice_info1);
        } else {
            previewButton.setVisibility(View.GONE);
            lengthText.setVisibility(View.GONE);
            seekText.setVisibility(View.GONE);
            if (changeVoicePopup == null) {
                LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.popwindow_config_change_voice, null);
                popupOkButton = (RobotoBoldButton) layout.findViewById(R.id.btn_config_ok);
                popupInputEdit = (EditText) layout.findViewById(R.id.et_voice_float_input);
                int popupHeight = getResources().getDimensionPixelSize(R.dimen.pop_config_voice_change_height);
                changeVoicePopup = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, popupHeight);
                initToneList(layout);
                changeVoicePopup.setAnimationStyle(R.style.sticker_popup_animation);
                changeVoicePopup.setFocusable(true);
                changeVoicePopup.setOutsideTouchable(true);
                ColorDrawable drawable = new ColorDrawable(0);
                changeVoicePopup.setBackgroundDrawable(drawable);
                changeVoicePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            changeVoicePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            // Dismissing brings back the hidden views and the tick, and drops the popup, so the
            // next opening builds a new one with a new adapter.
            changeVoicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    changeVoicePopup = null;
                    previewButton.setVisibility(View.VISIBLE);
                    lengthText.setVisibility(View.VISIBLE);
                    seekText.setVisibility(View.VISIBLE);
                    volumeLayout.setVisibility(View.VISIBLE);
                    nextTickVisible = true;
                    invalidateOptionsMenu();
                }
            });
            changeVoicePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            // Listeners are bound after showing, because toneAdapter and popupOkButton come from
            // the popup build.
            bindToneListeners();
            // 400 ms later the tick and the volume bar are hidden while the popup stays open.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextTickVisible = false;
                    invalidateOptionsMenu();
                    volumeLayout.setVisibility(View.GONE);
                }
            }, 400);
        }
    }

    /**
     * 设置音调选择及确认事件
     */
    private void bindToneListeners() {
        toneAdapter.setItemClickListener(new VoiceChangeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                VideoEditorApplication.getInstance();
                // Ignores repeat clicks and positions beyond the list. The tone id comes from the
                // tag of the clicked item's tone view, and the tone key is only updated when that
                // tag is present.
                if (!VideoEditorApplication.isFastClick() && position < toneAdapter.getItemCount()) {
                    Object tag = ((VoiceChangeAdapter.VoiceChangeViewHolder) view.getTag()).itemText.getTag();
                    int toneId;
                    if (tag != null) {
                        toneId = ((EffectItem) tag).id;
                        selectedTone = MathUtil.getStringValue(toneId, 9);
                    } else {
                        toneId = 0;
                    }
                    // The pitch factor is parsed from a MathUtil string for the tone; with no tag,
                    // id 0 is used.
                    selectedPitch = Double.valueOf(MathUtil.getStringValue(toneId, 10));
                    toneAdapter.setSelectedPosition(position);
                }
            }
        });
        popupOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activityContext, "VOICE_CHANGE_CHOOSE_OK", selectedTone);
                // OK works only while the popup is showing: it closes the popup and then starts
                // the voice change with the selected pitch.
                if (changeVoicePopup != null && changeVoicePopup.isShowing()) {
                    changeVoicePopup.dismiss();
                    applyVoiceChange(selectedPitch.doubleValue());
                }
            }
        });
    }
}
