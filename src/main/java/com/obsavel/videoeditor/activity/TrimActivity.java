/*
 * Previews one video and lets the user pick a start and end time on a TrimToolSeekBar, then runs
 * one of four exports chosen by the "editor_type" extra: quick trim, audio extraction, compression
 * or reverse. loadMedia makes one of two SurfaceViews visible, and that surface's creation opens
 * either the default or the VLC-backed AbsMediaPlayer. Each player callback is turned into a
 * Message and handled on the main thread by handler. A 50 ms Timer task polls the playback
 * position, loops playback at trimEnd and feeds progress to the same handler. trimStart, trimEnd
 * and videoDuration, all in milliseconds, are shared by the bar listener, the timer task, the
 * handler and the export paths. Each video export estimates the KB it needs, checks free storage,
 * builds an output path and hands a Bundle to ShareActivity through startExport; audio export
 * calls Tools.startAudioExport instead.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.media.RotationUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.EaseUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import com.obsavel.videoeditor.view.TrimToolSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.AbsMediaPlayer;
import org.stagex.danmaku.player.DefMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayerv6;

/**
 * Implements the player listener interfaces so that one AbsMediaPlayer can report straight to the
 * activity. Every callback except onProgressUpdate is re-posted to handler, so the UI work runs on
 * the thread that created it. The View.OnClickListener, OnTouchListener and SeekBar listener
 * methods are empty here; the trim bar is driven by its own SeekBarListener, which initSeekBar
 * installs.
 */
public class TrimActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        AbsMediaPlayer.OnBufferingUpdateListener,
        AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnErrorListener,
        AbsMediaPlayer.OnInfoListener, AbsMediaPlayer.OnPreparedListener,
        AbsMediaPlayer.OnProgressUpdateListener,
        AbsMediaPlayer.OnVideoSizeChangedListener {

    private final String tag = "TrimActivity";
    private Context context;
    private TrimToolSeekBar seekBar;
    /**
     * Start of the selected range in milliseconds. It is set from the left thumb, snapped by
     * Tools.adjustSeekTime, or from the duration dialog, and it is the seek target whenever
     * playback loops, completes or is reset.
     */
    private int trimStart;// 截取开始位置
    /**
     * End of the range in milliseconds, where 0 means not set yet. The prepared handler, the timer
     * task and the export paths each replace 0 with videoDuration. Exports write 0 back when the
     * range covers the whole video, so the field can return to 0 after an export.
     */
    private int trimEnd;// 截取结束位置
    private int trimDuration;// 裁剪总时长
    private int compressValue;// 压缩值
    /**
     * Holds -1 until the first prepared message with a positive duration. The handler accepts a
     * duration only while this is 0 or less, so re-prepares after onRestart keep the first value.
     */
    private int videoDuration = -1;// 视频时长 毫秒
    /**
     * Saved at ACTION_DOWN so that ACTION_UP or ACTION_CANCEL knows which label and seek target to
     * finish, whatever thumb the up event reports.
     */
    private int touchedThumb; // 当前拖动的进度条标识 0表示开始标识 1表示结束标识
    /**
     * Last polled playback position, or trimStart after a drag; it is handed to the duration
     * dialog as the current position.
     */
    private int lastPosition; // 最后播放位置
    /**
     * Ensures the end label is filled once, either by the prepared handler or by the first
     * position tick, whichever runs first.
     */
    private boolean durationShown;// 控制预览整段时间只显示一次
    /**
     * Set when the prepared callback comes from one of the two known player classes;
     * startPlaybackIfReady refuses to start without it.
     */
    private boolean mediaReady = false;
    /**
     * Limits the automatic start and the timer creation in startPlaybackIfReady to once per
     * prepared player. onRestart clears it, and onResume clears it after an export, so a newly
     * opened player starts again.
     */
    private boolean playbackStarted = false;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * True only when ACTION_DOWN landed on a thumb; without it the up event changes nothing.
     */
    private boolean touchActive;
    private Toolbar toolbar;
    private Button playButton;
    private SurfaceView defSurfaceView;
    private SurfaceView vlcSurfaceView;
    /**
     * Passed to adjustVideoSize as the mode. It is not reassigned in this class, so the view keeps
     * the video's own aspect ratio (mode 0).
     */
    private int displayMode = 0;
    private SurfaceHolder defHolder;
    private SurfaceHolder vlcHolder;
    /**
     * Filled by readIntentData; the entry at selectedIndex is the URL that both surface callbacks
     * open.
     */
    private ArrayList<String> playlist = null;
    private int selectedIndex = -1;
    private Handler handler;
    private TextView durationText;// 选择的进度时长
    File outputDir;
    File audioOutputDir;// 声音截取输出文件夹
    private String outFilePath = null;// 输出文件路径
    private String outAudioPath = null;// 声音输出路径
    private String inputPath; // 处理的文件路径
    private String fileName;// 导入的文件名
    /**
     * Holds only inputPath. The whole list goes to ShareActivity and to the audio export, and its
     * first element becomes "oldPath".
     */
    private ArrayList<String> inputPathList = new ArrayList<String>();
    /**
     * Daemon timer that drives PlaybackPositionTask; it is created lazily by startPositionTimer
     * and cancelled in onDestroy.
     */
    private Timer timer = null;
    private PlaybackPositionTask positionTask = null;
    /**
     * Written on the timer thread and read by the handler's position case, which turns it into the
     * bar's progress fraction.
     */
    private int currentTime = -1;// 视频播放至滚动条的时间
    /**
     * Set after each prepare. The next position message pauses the player and rewinds to
     * trimStart, so the automatically started preview settles on the first frame of the range.
     */
    private Boolean pendingReset = false;
    /**
     * Set by onRestart so that the pending reset shows the range length and the previous progress
     * instead of zeroing the display.
     */
    private Boolean restarting = false;
    private static String pathKey = "path";
    private boolean seeking = false;
    public static TrimActivity instance;
    private String editorType;// 编辑类型
    /**
     * A 50 ms window around trimEnd, equal to the timer period, so a poll that lands just short of
     * the end still counts as reaching it.
     */
    private final int seekTolerance = 50;

    private AbsMediaPlayer mediaPlayer = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the application's cached data and the Tools state before anything below reads
        // them.
        VideoEditorApplication.getInstance().cachedData = null;
        Tools.prepare();
        this.setContentView(R.layout.trim_activity);
        this.context = this;
        TrimActivity.instance = this;
        // initSeekBar must run before initData, which calls seekBar.setVideoPath. The handler must
        // exist before initSurfaces, because surface callbacks open the player and every player
        // callback posts to handler.
        this.initSeekBar();
        this.initData();
        this.onInitDone();
        this.initHandler();
        // readIntentData fills playlist and selectedIndex, which the lines below and both
        // surfaceCreated callbacks index into.
        this.readIntentData();
        if (playlist == null || playlist.size() == 0) {
            finish();
            return;
        }
        this.initSurfaces();
        // 初始化播放器数据
        String uri = playlist.get(selectedIndex);
        LogUtil.d("cxs", "uri=" + uri);
        // loadMedia only chooses which SurfaceView is visible; the player itself is opened later,
        // when that surface's surfaceCreated callback fires.
        this.loadMedia(uri, false);
    }

    /**
     * Offers the two quick-trim ways. Choosing one stores it through VideoEditorPrefs and at once
     * calls exportTrimmed, which reads the stored way back. An unset trimEnd is widened to the
     * full duration first, and an empty or inverted range stops with an invalid_param toast before
     * any dialog is shown.
     */
    private void showQuickTrimDialog() {
        if (trimEnd == 0) {
            trimEnd = videoDuration;
        }
        if (trimStart >= trimEnd) {
            ToastUtil.show(context.getResources().getString(
                    R.string.invalid_param), -1, 1);
            return;
        }
        DialogUtil.showOptionDialog(TrimActivity.this, "",
                context.getResources().getStringArray(
                        R.array.trim_option_dialog_message), -1,

                new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup,
                            int checkedId) {
                        // Any other checked id leaves the stored way as it was, so exportTrimmed
                        // then runs with whichever way was saved earlier.
                        switch (checkedId) {
                        case R.id.rb_0:
                            VideoEditorPrefs.setTrimVideoWay(context, 0);
                            break;
                        case R.id.rb_1:
                            VideoEditorPrefs.setTrimVideoWay(context, 1);
                            break;
                        default:
                            break;
                        }
                        exportTrimmed();
                    }
                });
    }

    /**
     * Runs the quick trim for the way stored in VideoEditorPrefs. Way 0 sizes the output by the
     * kept range and calls startExport with editType 0; way 1 sizes it by the part outside the
     * range and calls startExport with editType 3. In both ways, if the estimate exceeds the
     * chosen storage, a single-storage device gets a toast and break leaves without exporting. On
     * a two-storage device whose other storage has room, EditorActivity is started with a tip and
     * the code continues on to the export.
     */
    private void exportTrimmed() {
        int editType = 0;
        switch (VideoEditorPrefs.getTrimVideoWay(context)) {
        case 0:
            // 计算输出所需的空间大小，以视频时长的比例进行估算
            int storageType;
            // Estimate in KB: 1.1 × file size × kept fraction / 1024. For a 104857600-byte file
            // with 30 s kept out of 120 s this gives 1.1 × 104857600 × 0.25 / 1024 = 28160 KB.
            long length = FileUtil.getFileSize(inputPath);
            long need = (long) (1.1 * length
                    * ((trimEnd - trimStart) * 1.0F / videoDuration)) / 1024L;
            // Storage type 2 is used when the application writes to secondary storage, otherwise
            // 1; the same number selects the storage in Tools.getAvailableSpace.
            if (VideoEditorApplication.isDefaultStorageUdisk()) {
                storageType = 2;
            } else {
                storageType = 1;
            }
            long available = Tools.getAvailableSpace(storageType);
            Tools.logSpaceInfo(available, need, 0, 0, length / 1024L);
            if (need > available) {
                // With a single storage there is nowhere else to write. The message with the
                // needed and available KB is sent to analytics and shown as a toast, and break
                // leaves the switch without exporting.
                if (!VideoEditorApplication.hasTwoSdCards) {
                    // 空间大小不足以输出导出的裁剪视频
                    String noEnoughSpaceString = getResources().getString(
                            R.string.share_no_enough_space)
                            + getResources().getString(
                                    R.string.noenough_space_ex)
                            + ", "
                            + getResources().getString(
                                    R.string.noenough_space_ex_need)
                            + " "
                            + need
                            + " KB. "
                            + getResources().getString(
                                    R.string.noenough_space_ex_cur)
                            + " "
                            + available + " KB. ";
                    MobclickAgent.onEvent(context,
                            "NOT_ENOUGHSPACE_EX",
                            "model:" + Build.MODEL + ":"
                                    + noEnoughSpaceString);
                    ToastUtil.show(
                            noEnoughSpaceString,
                            -1, 6000);
                    break;
                }
                long available_second;
                int tip;
                // Checks the other storage: 2 when writing to 1, and 1 when writing to 2. The
                // matching tip string and editType are what EditorActivity.startEditorActivity
                // receives.
                if (storageType == 1) {
                    available_second = Tools
                            .getAvailableSpace(2);
                    tip = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    editType = 1;
                } else {
                    available_second = Tools
                            .getAvailableSpace(1);
                    tip = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    editType = 0;
                }
                // Uses >= while the first check uses >, so an exact match on the other storage
                // also counts as not enough.
                if (need >= available_second) {
                    String noEnoughSpaceString = "Have two sd card~"
                            + getResources().getString(
                                    R.string.noenough_space_ex)
                            + ", "
                            + getResources().getString(
                                    R.string.noenough_space_ex_need)
                            + " "
                            + need
                            + " KB, "
                            + getResources().getString(
                                    R.string.noenough_space_ex_cur)
                            + " "
                            + available_second
                            + " KB ";

                    MobclickAgent.onEvent(context,
                            "NOT_ENOUGHSPACE_EX",
                            "model:" + Build.MODEL + ":"
                                    + noEnoughSpaceString);
                    ToastUtil.show(
                            noEnoughSpaceString,
                            -1, 6000);
                    break;
                }
                EditorActivity.startEditorActivity(this, tip, editType);
            }
            // The output directory is recreated if it disappeared after initData. The file name
            // follows the imported name when EaseUtil accepts its base name, otherwise a default
            // .mp4 name is built.
            outputDir = new File(
                    PathConfig.getVideoOutputDir(3));
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            if (EaseUtil.isValidName(FileUtil
                    .getBaseName(fileName))) {
                outFilePath = outputDir
                        + "/"
                        + PathConfig.buildFileName(
                                context, ".mp4",
                                fileName, 0);
            } else {
                // 默认保存
                outFilePath = outputDir
                        + "/"
                        + PathConfig.buildDefaultFileName(
                                context, ".mp4",
                                "");
            }
            LogUtil.d("FileManager",
                    "410outFilePath = "
                            + outFilePath);
            MobclickAgent.onEvent(context,
                    "OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED");
            LogUtil.d("TRIM_DEBUG",
                    "111 $$ readyForVideoExport start:"
                            + trimStart
                            + ",trim_end:"
                            + trimEnd);
            // 导出视频
            if (trimDuration == 0) {
                trimDuration = trimEnd - trimStart;
            }
            if (compressValue < 0) {
                compressValue = 0;
            }
            // No compress size is passed; the range is the current trimStart and trimEnd in
            // milliseconds.
            startExport(0, 0, 0,
                    0, trimStart, trimEnd);
            break;
        case 1:
            // 计算输出所需的空间大小，以视频时长的比例进行估算
            int storageType1;
            long length1 = FileUtil.getFileSize(inputPath);
            // Way 1 sizes by the part outside the range at 2.2×: the same 104857600-byte file with
            // 30 s of 120 s selected gives 2.2 × 104857600 × 0.75 / 1024 = 168960 KB.
            long need1 = (long) (2.2 * length1
                    * ((videoDuration - (trimEnd - trimStart)) * 1.0F / videoDuration)) / 1024L;
            if (VideoEditorApplication.isDefaultStorageUdisk()) {
                storageType1 = 2;
            } else {
                storageType1 = 1;
            }
            long available1 = Tools.getAvailableSpace(storageType1);
            Tools.logSpaceInfo(available1, need1, 0, 0, length1 / 1024L);
            if (need1 > available1) {
                if (!VideoEditorApplication.hasTwoSdCards) {
                    // 空间大小不足以输出导出的裁剪视频
                    String noEnoughSpaceString = getResources().getString(
                            R.string.share_no_enough_space)
                            + getResources().getString(
                                    R.string.noenough_space_ex)
                            + ", "
                            + getResources().getString(
                                    R.string.noenough_space_ex_need)
                            + " "
                            + need1
                            + " KB. "
                            + getResources().getString(
                                    R.string.noenough_space_ex_cur)
                            + " "
                            + available1 + " KB. ";
                    MobclickAgent.onEvent(context,
                            "NOT_ENOUGHSPACE_EX",
                            "model:" + Build.MODEL + ":"
                                    + noEnoughSpaceString);
                    ToastUtil.show(
                            noEnoughSpaceString,
                            -1, 6000);
                    break;
                }
                long available_second;
                int tip;
                if (storageType1 == 1) {
                    available_second = Tools
                            .getAvailableSpace(2);
                    tip = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    editType = 1;
                } else {
                    available_second = Tools
                            .getAvailableSpace(1);
                    tip = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    editType = 0;
                }
                if (need1 >= available_second) {
                    String noEnoughSpaceString = "Have two sd card~"
                            + getResources().getString(
                                    R.string.noenough_space_ex)
                            + ", "
                            + getResources().getString(
                                    R.string.noenough_space_ex_need)
                            + " "
                            + need1
                            + " KB, "
                            + getResources().getString(
                                    R.string.noenough_space_ex_cur)
                            + " "
                            + available_second
                            + " KB ";

                    MobclickAgent.onEvent(context,
                            "NOT_ENOUGHSPACE_EX",
                            "model:" + Build.MODEL + ":"
                                    + noEnoughSpaceString);
                    ToastUtil.show(
                            noEnoughSpaceString,
                            -1, 6000);
                    break;
                }
                EditorActivity.startEditorActivity(this, tip, editType);
            }

            outputDir = new File(
                    PathConfig.getVideoOutputDir(3));
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            if (EaseUtil.isValidName(FileUtil
                    .getBaseName(fileName))) {
                outFilePath = outputDir
                        + "/"
                        + PathConfig.buildFileName(
                                context, ".mp4",
                                fileName, 0);
            } else {
                outFilePath = outputDir
                        + "/"
                        + PathConfig.buildDefaultFileName(
                                context, ".mp4",
                                "");
            }
            LogUtil.d("FileManager",
                    "536outFilePath = "
                            + outFilePath);
            MobclickAgent
                    .onEvent(
                            context,
                            "OUTPUT_QUICK_TRIM_TO_DELETE_SELECTED");
            // 导出视频
            if (trimDuration == 0) {
                trimDuration = trimEnd - trimStart;
            }

            // Same range bounds as way 0, but editType 3 and a different analytics event.
            startExport(3, 0, 0, 0,
                    trimStart, trimEnd);
            break;
        default:
            break;
        }
    }

    /**
     * Common hand-off to ShareActivity for every video export. Open ShareActivity and
     * ShareResultActivity instances are finished first, so only the new one runs. The preview
     * player is stopped and released and the field set to null, which onRestart later uses as its
     * signal to rebuild playback. Time bounds are in milliseconds, and callers pass endTime 0 when
     * the range reaches the end of the video.
     */
    protected void startExport(int editType, int editTypeNew, int compressWidth,
            int compressHeight, int startTime, int endTime) {
        if (ShareActivity.instance != null
                && !ShareActivity.instance.isDestroyed) {
            ShareActivity.instance.finish();
        }
        if (ShareResultActivity.instance != null
                && !ShareResultActivity.instance.isDestroyed) {
            ShareResultActivity.instance.finish();
        }
        // Errors while stopping the player are printed and ignored, so the export still launches.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent it_tmp = null;
        it_tmp = new Intent();
        it_tmp.setClass(context, ShareActivity.class);

        it_tmp.putExtra("editorType", this.editorType);
        it_tmp.putExtra("exporttype", "1");
        it_tmp.putExtra("exportduration", 0);
        it_tmp.putExtra("tag", 2);

        it_tmp.putExtra("enableads", true);
        it_tmp.putExtra("export2share", true);

        // The trim parameters travel together under the "trim_bundle" extra. "oldPath" is the
        // single input path, and "duration" is copied from the Intent that started this activity,
        // not from videoDuration.
        Bundle bundle = new Bundle();

        bundle.putInt("editType", editType);
        bundle.putStringArrayList("inputPathList", this.inputPathList);
        bundle.putString("outputPath", outFilePath);
        bundle.putString("outputPath2", "");
        bundle.putInt("startTime", startTime);
        bundle.putInt("endTime", endTime);
        bundle.putInt("compressWidth", compressWidth);
        bundle.putInt("compressHeight", compressHeight);

        bundle.putInt("editTypeNew", editTypeNew);
        bundle.putString("oldPath", this.inputPathList.get(0));
        bundle.putInt("duration", getIntent().getIntExtra("duration", 0));

        it_tmp.putExtra("trim_bundle", bundle);

        // The application's exportState is reset to 0 just before the new ShareActivity starts.
        VideoEditorApplication.exportState = 0;

        context.startActivity(it_tmp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_trim_activity, menu);
        return true;
    }

    /**
     * The export action dispatches on editorType. An unknown type does nothing, but the click is
     * still reported as handled because ret stays true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 导出按钮
        boolean ret = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        case R.id.action_video_export:

            if (this.editorType.equals("trim")) {
                exportQuickTrim();// 快速裁剪
            } else if (this.editorType.equals("mp3")){
                exportAudio();
            } else if (this.editorType.equals("compress")
                    || this.editorType.equals("compress_send")) {
                exportCompressed();
            } else if (this.editorType.equals("video_reverse")) {
                exportReverse();
            }

            break;

        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    /**
     * Reads the name, path and editor_type extras. The bar gets the video path before playback,
     * and inputPath becomes the only entry in inputPathList. Both output directories are created
     * up front so later exports can write into them, and the toolbar title is chosen from the same
     * four editor types that the export action understands.
     */
    public void initData() {
        fileName = getIntent().getStringExtra("name");

        this.inputPath = getIntent().getStringExtra(TrimActivity.pathKey);
        this.editorType = getIntent().getStringExtra("editor_type");
        this.seekBar.setVideoPath(inputPath);
        inputPathList.add(inputPath);
        SimpleDateFormat df = new SimpleDateFormat("MMddHHmm");// 设置日期格式
        df.format(new Date());
        createProgressDialog(this,
                getString(R.string.editor_triming));
        outputDir = new File(
                PathConfig.getVideoOutputDir(3));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        audioOutputDir = new File(
                PathConfig.getAudioOutputDir(3));
        if (!audioOutputDir.exists()) {
            audioOutputDir.mkdirs();
        }
        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);

        if (this.editorType.equals("trim")) {
            toolbar.setTitle(getResources().getText(R.string.editor_trim));
        }else if (this.editorType.equals("mp3")){
            toolbar.setTitle(getResources().getText(R.string.main_mp3));
        }else if (this.editorType.equals("compress")
                || this.editorType.equals("compress_send")) {
            toolbar.setTitle(getResources().getText(R.string.main_video_compress));
        } else if(this.editorType.equals("video_reverse")) {
            toolbar.setTitle(getResources().getText(R.string.main_reverse));
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        // The play button toggles. Pausing marks the bar as trimming and shows the play icon;
        // resuming goes through startPlayback, which may rewind to trimStart first.
        playButton = (Button) findViewById(R.id.img_video);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    // 暂停播放视频
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        seekBar.setTriming(true);
                        playButton
                                .setBackgroundResource(R.drawable.btn_preview_play_select);
                    } else {// 播放视频
                        startPlayback();
                    }
                }
            }
        });
    }

    /**
     * A position within seekTolerance of trimEnd means the last loop stopped there, so playback
     * rewinds to trimStart first: with trimEnd 5000, a position of 4970 gives |4970 − 5000| = 30 ≤
     * 50 and seeks back. Volume is raised to full here because openPlayer starts the player muted.
     * startPlaybackIfReady acts only the first time for each player, starting the position timer;
     * later presses rely on that timer already running.
     */
    private void startPlayback() {
        if (mediaPlayer != null) {
            LogUtil.d(tag, "bt_start onClick getCurrentPosition:"
                    + mediaPlayer.getCurrentPosition() + " trim_end:" + trimEnd);
            if (Math.abs(mediaPlayer.getCurrentPosition() - trimEnd) <= seekTolerance) {
                mediaPlayer.seekTo(trimStart);
            }
            mediaPlayer.setVolume(1.0F, 1.0F);
            mediaPlayer.start();

            startPlaybackIfReady();
            seekBar.setTriming(false);
            playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
        }
    }

    /**
     * Lists the target resolutions below the short side, in a fixed order whose indices become the
     * radio button ids handled in showCompressDialog (0→240, 1→320, 2→480, 3→720, 4→1080). A
     * 1280x720 video, with short side 720, gets three options. Short sides up to 1088 stop at 720,
     * so a 1920x1080 video is not offered 1080; the fifth option appears only above 1088.
     */
    private ArrayList<String> buildCompressOptions(int shortSide) {
        ArrayList<String> options = new ArrayList<String>();
        // A short side of 240 or less gets an empty list; exportCompressed already rejects that
        // size before calling.
        if (shortSide <= 240) {
            // do nothing
        } else if (shortSide <= 320) {
            options.add(getString(R.string.compress_p240));
        } else if (shortSide <= 480) {
            options.add(getString(R.string.compress_p240));
            options.add(getString(R.string.compress_p320));
        } else if (shortSide <= 720) {
            options.add(getString(R.string.compress_p240));
            options.add(getString(R.string.compress_p320));
            options.add(getString(R.string.compress_p480));
        } else if (shortSide <= 1080) {
            options.add(getString(R.string.compress_p240));
            options.add(getString(R.string.compress_p320));
            options.add(getString(R.string.compress_p480));
            options.add(getString(R.string.compress_p720));
        } else if (shortSide <= 1088) {
            options.add(getString(R.string.compress_p240));
            options.add(getString(R.string.compress_p320));
            options.add(getString(R.string.compress_p480));
            options.add(getString(R.string.compress_p720));
        } else {
            options.add(getString(R.string.compress_p240));
            options.add(getString(R.string.compress_p320));
            options.add(getString(R.string.compress_p480));
            options.add(getString(R.string.compress_p720));
            options.add(getString(R.string.compress_p1080));
        }
        return options;
    }

    /**
     * Builds a dialog with one radio button per option. Picking one computes the output size,
     * checks storage, builds the output path and calls startExport with editTypeNew 1, then
     * dismisses the dialog. videoSize is {width, height}, and the 720 case may write into it.
     */
    private void showCompressDialog(ArrayList<String> options, final int[] videoSize) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        int rbIndex;

        View dialogView = mInflater.inflate(
                R.layout.dialog_compress_select, null);
        final Dialog builder = new Dialog(context,
                R.style.Transparent);
        builder.setContentView(dialogView);

        RadioGroup rg = (RadioGroup) builder.findViewById(R.id.compress_radio_group);

        for (rbIndex = 0; rbIndex < options.size(); rbIndex++) {
            RadioButton radioButton = new RadioButton(context);
            // The id equals the list index, which is what the switch below keys on; reordering
            // buildCompressOptions changes which size each button exports.
            radioButton.setId(rbIndex);
            radioButton.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            radioButton.setButtonDrawable(getResources().getDrawable(
                    R.drawable.btn_radio_selector));
            radioButton.setPadding((int) getResources().getDimension(
                    R.dimen.dialog_button_radio_padding), 0, 0, 0);
            // Height and text size are raw values that are not scaled by screen density.
            radioButton.setHeight(160);
            radioButton.setText(options.get(rbIndex));
            radioButton.setTextColor(getResources().getColor(R.color.black));
            radioButton.setTextSize(16);

            rg.addView(radioButton, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        Button bt_cancel = (Button) builder
                .findViewById(R.id.bt_dialog_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消按钮
                builder.dismiss();
            }
        });

        rg.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        // The short side becomes the chosen height (landscape) or width
                        // (portrait), and the long side is scaled to keep the ratio, then rounded
                        // down to a multiple of 8. Example: 1280x720 with 240 chosen gives
                        // round(1280 × 240 / 720) = 427, minus 427 % 8 = 3, so 424x240.
                        int outputHeight = 1080;
                        int outputWidth;
                        // 短边取选中的分辨率，长边按比例缩放后向下取 8 的倍数
                        switch (checkedId) {
                        case 0:
                            if (videoSize[0] > videoSize[1]) {
                                outputHeight = 240;
                                int round = Math.round((float) videoSize[0] * 240 / videoSize[1]);
                                outputWidth = round - round % 8;
                            } else {
                                outputWidth = 240;
                                int round = Math.round((float) videoSize[1] * 240 / videoSize[0]);
                                outputHeight = round - round % 8;
                            }
                            break;
                        case 1:
                            if (videoSize[0] > videoSize[1]) {
                                outputHeight = 320;
                                int round = Math.round((float) videoSize[0] * 320 / videoSize[1]);
                                outputWidth = round - round % 8;
                            } else {
                                outputWidth = 320;
                                int round = Math.round((float) videoSize[1] * 320 / videoSize[0]);
                                outputHeight = round - round % 8;
                            }
                            break;
                        case 2:
                            if (videoSize[0] > videoSize[1]) {
                                outputHeight = 480;
                                int round = Math.round((float) videoSize[0] * 480 / videoSize[1]);
                                outputWidth = round - round % 8;
                            } else {
                                outputWidth = 480;
                                int round = Math.round((float) videoSize[1] * 480 / videoSize[0]);
                                outputHeight = round - round % 8;
                            }
                            break;
                        // For the 1920x1088 case the 720 output becomes round(1920 × 720 / 1080) =
                        // 1280, giving 1280x720 instead of 1271 rounded down to 1264. The change
                        // is written into videoSize itself, so it stays if the user picks again in
                        // the same dialog.
                        case 3:
                            // 横向视频的情况下
                            if (videoSize[0] > videoSize[1]) {
                                // 1920x1088 的视频按 1080 计算
                                if (videoSize[0] * videoSize[1] == 2088960) {
                                    videoSize[1] = 1080;
                                }
                                outputHeight = 720;
                                int round = Math.round((float) videoSize[0] * 720 / videoSize[1]);
                                outputWidth = round - round % 8;
                            } else {
                                // 1088x1920 的视频按 1080 计算
                                if (videoSize[0] * videoSize[1] == 2088960) {
                                    videoSize[0] = 1080;
                                }
                                outputWidth = 720;
                                int round = Math.round((float) videoSize[1] * 720 / videoSize[0]);
                                outputHeight = round - round % 8;
                            }
                            break;

                        // Landscape keeps the default height of 1080 and scales the width:
                        // 3840x2160 gives round(3840 × 1080 / 2160) = 1920, already a multiple of
                        // 8, so 1920x1080. Portrait fixes the width at 1080 and scales the height.
                        case 4:
                            if (videoSize[0] > videoSize[1]) {
                                int round = Math.round((float) videoSize[0] * 1080 / videoSize[1]);
                                outputWidth = round - round % 8;
                            } else {
                                int round = Math.round((float) videoSize[1] * 1080 / videoSize[0]);
                                outputHeight = round - round % 8;
                                outputWidth = 1080;
                            }
                            break;

                        // Any other id yields 0x0, which makes the size estimate below 0 KB.
                        default:
                            outputHeight = 0;
                            outputWidth = 0;
                            break;
                        }

                        // 计算输出所需的空间大小，以视频时长，分辨率比例进行估算
                        int storageType;
                        // Estimate in KB: width × height × seconds × 1.2 / 1024. For 424x240 and a
                        // 10 s range this is 101760 × 10 × 1.2 / 1024 ≈ 1192 KB.
                        long need = (long) (outputWidth * outputHeight
                                * ((trimEnd - trimStart) / 1000.0F) * 1.2) / 1024L;
                        if (VideoEditorApplication.isDefaultStorageUdisk()) {
                            storageType = 2;
                        } else {
                            storageType = 1;
                        }

                        long available = Tools.getAvailableSpace(storageType);
                        Tools.logSpaceInfo(available, need, outputWidth,
                                outputHeight, 0L);
                        if (need > available) {
                            if (!VideoEditorApplication.hasTwoSdCards) {
                                // 空间大小不足以输出导出的裁剪视频
                                String noEnoughSpaceString = getResources()
                                        .getString(
                                                R.string.share_no_enough_space)
                                        + getResources().getString(
                                                R.string.noenough_space_ex)
                                        + ", "
                                        + getResources().getString(
                                                R.string.noenough_space_ex_need)
                                        + " "
                                        + need
                                        + " KB. "
                                        + getResources().getString(
                                                R.string.noenough_space_ex_cur)
                                        + " " + available + " KB. ";
                                MobclickAgent.onEvent(context,
                                        "NOT_ENOUGHSPACE_EX", "model:"
                                                + Build.MODEL + ":"
                                                + noEnoughSpaceString);
                                ToastUtil.show(noEnoughSpaceString,
                                        -1, 6000);
                                // Returning here leaves the dialog open, so the user can pick a
                                // smaller size.
                                return;
                            }
                            long available_second;
                            int tip;
                            int edittype;
                            if (storageType == 1) {
                                available_second = Tools
                                        .getAvailableSpace(2);
                                tip = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                                edittype = 1;
                            } else {
                                available_second = Tools
                                        .getAvailableSpace(1);
                                tip = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                                edittype = 0;
                            }
                            if (need >= available_second) {
                                String noEnoughSpaceString = "Have two sd card~"
                                        + getResources().getString(
                                                R.string.noenough_space_ex)
                                        + ", "
                                        + getResources().getString(
                                                R.string.noenough_space_ex_need)
                                        + " "
                                        + need
                                        + " KB, "
                                        + getResources().getString(
                                                R.string.noenough_space_ex_cur)
                                        + " "
                                        + available_second
                                        + " KB ";

                                MobclickAgent.onEvent(context,
                                        "NOT_ENOUGHSPACE_EX", "model:"
                                                + Build.MODEL + ":"
                                                + noEnoughSpaceString);
                                ToastUtil.show(noEnoughSpaceString,
                                        -1, 6000);
                                return;
                            } else {
                                // The other storage has room: EditorActivity gets the tip and edit
                                // type, and the code continues to the export below.
                                EditorActivity.startEditorActivity(TrimActivity.this, tip,
                                        edittype);
                            }
                        }

                        outputDir = new File(PathConfig.getVideoOutputDir(3));
                        if (!outputDir.exists()) {
                            outputDir.mkdirs();
                        }
                        if (EaseUtil.isValidName(FileUtil.getBaseName(fileName))) {
                            outFilePath = outputDir
                                    + "/"
                                    + PathConfig.buildFileName(context, ".mp4",
                                    fileName, 0);
                        } else {
                            // 默认保存
                            outFilePath = outputDir
                                    + "/"
                                    + PathConfig.buildDefaultFileName(context,
                                            ".mp4", "");
                        }

                        LogUtil.d("FileManager", "1069outFilePath = "
                                + outFilePath);
                        MobclickAgent.onEvent(context, "OUTPUT_COMPRESS_" + outputWidth);

                        // 导出视频
                        if (trimStart == 0 && trimEnd == 0) {
                            trimEnd = 0;
                        }
                        if (trimStart == 0 && trimEnd == videoDuration) {
                            trimEnd = 0;
                        }
                        if (trimDuration == 0) {
                            trimDuration = trimEnd - trimStart;
                        }
                        if (compressValue < 0) {
                            compressValue = 0;
                        }
                        // editType 0 with editTypeNew 1 and the computed size; the dialog is
                        // dismissed only after startExport returns.
                        startExport(0, 1, outputWidth, outputHeight, trimStart, trimEnd);
                        builder.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * The percent travels in arg1, but the handler's case for this code ignores it.
     */
    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        Message m = new Message();
        m.obj = mp;
        m.what = 16385;
        m.arg1 = percent;
        handler.sendMessage(m);
    }

    /**
     * The handler's case for this code restores the play icon, shows the range length, rewinds to
     * trimStart and zeroes the bar.
     */
    @Override
    public void onCompletion(AbsMediaPlayer mp) {
        Message m = new Message();
        m.obj = mp;
        m.what = 16386;
        handler.sendMessage(m);
    }

    public void onInitDone() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * After an export, startExport has released the player, so playbackStarted is cleared to let
     * the next prepare start playback again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ShareActivity.exportActive) {
            playbackStarted = false;
            ShareActivity.exportActive = false;
        }
        MobclickAgent.onResume(this);
    }

    /**
     * A player released while the activity was stopped leaves mediaPlayer null; in that case
     * playback is rebuilt exactly as in onCreate. restarting makes the first position message keep
     * the selected length and the previous progress instead of showing 0.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mediaPlayer == null) {
            playbackStarted = false;
            restarting = true;
            this.initSurfaces();
            // 初始化播放器数据
            String uri = playlist.get(selectedIndex);
            LogUtil.d("cxs", "uri=" + uri);
            this.loadMedia(uri, false);
        }
    }

    /**
     * Returns true to mark the error as handled; the handler then shows openvideo_error and
     * finishes the activity.
     */
    @Override
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {

        Message m = new Message();
        m.obj = mp;
        m.what = 16387;
        m.arg1 = what;
        m.arg2 = extra;
        handler.sendMessage(m);
        return true;
    }

    @Override
    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message m = new Message();
        m.obj = mp;
        m.what = 16388;
        m.arg1 = what;
        m.arg2 = extra;
        handler.sendMessage(m);
        return true;
    }

    /**
     * The duration is read inside the callback and carried in arg2, so the handler does not need
     * to query the player again.
     */
    @Override
    public void onPrepared(AbsMediaPlayer mp) {
        Message m = new Message();
        m.obj = mp;
        m.what = 16389;
        m.arg2 = mp.getDuration();
        handler.sendMessage(m);
    }

    /**
     * Only logs; the position shown on screen comes from PlaybackPositionTask, not from this
     * callback.
     */
    @Override
    public void onProgressUpdate(AbsMediaPlayer mp, int time, int duration) {
        LogUtil.d("TrimActivity", "onProgressUpdate time:" + time + " length:"
                + duration);
    }

    /**
     * The handler ignores these arguments and reads the size back from the player itself in
     * adjustVideoSize.
     */
    @Override
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width,
            int height) {
        Message m = new Message();
        m.obj = mp;
        m.what = 16391;
        m.arg1 = width;
        m.arg2 = height;
        handler.sendMessage(m);
    }

    /**
     * Creates the default or VLC player according to setDefPlayer and registers the activity for
     * every callback before prepareAsync, so onPrepared is delivered here. The player is bound to
     * the given holder. Volume is set to zero, so the automatic start after prepare stays silent
     * until startPlayback raises it. It is called from the surfaceCreated callbacks.
     */
    protected void openPlayer(boolean setDefPlayer, String url,
            SurfaceHolder holder) {

        mediaPlayer = AbsMediaPlayer.getMediaPlayer(setDefPlayer);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnProgressUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.reset();
        mediaPlayer.setDisplay(holder);
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepareAsync();
        mediaPlayer.setFrameGrabMode(0);
        mediaPlayer.setVolume(0f, 0f);
    }

    /**
     * Releases the player only when its type matches the surface being destroyed, so destroying
     * one surface leaves a player of the other type alone. setTimerStop(true) is called on any
     * non-null player, whether its type matches or not.
     */
    protected void closePlayer(boolean setDefPlayer) {
        LogUtil.d("TEST", "$$$ destroyMediaPlayer");
        if (mediaPlayer != null) {
            mediaPlayer.setTimerStop(true);
            if (setDefPlayer == isDefPlayer(mediaPlayer)) {
                mediaPlayer.setDisplay(null);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Wires both surfaces. Each one opens a player of its own type when created, rebinds the
     * display when changed and closes its own type of player when destroyed. Because loadMedia
     * sets the unused view to GONE, only the visible one gets a surface. The VLC holder uses
     * SURFACE_TYPE_NORMAL and the default one SURFACE_TYPE_PUSH_BUFFERS.
     */
    protected void initSurfaces() {
        if (defHolder != null) {
            return;
        }
        // initialize the VLC player
        vlcSurfaceView = (SurfaceView) findViewById(R.id.player_surface_vlc);
        vlcHolder = vlcSurfaceView.getHolder();
        vlcHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        vlcHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceholder) {
                openPlayer(false, playlist.get(selectedIndex), vlcHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceholder, int format,
                    int width, int height) {
                if (vlcSurfaceView.getVisibility() == View.VISIBLE) {
                }
                mediaPlayer.setDisplay(surfaceholder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceholder) {
                LogUtil.e("emmaplayer",
                        "destroyMediaPlayer\n");
                closePlayer(false);
            }

        });
        vlcSurfaceView.setOnTouchListener(this);
        defSurfaceView = (SurfaceView) findViewById(R.id.player_surface_def);
        defSurfaceView.setOnTouchListener(this);
        defHolder = defSurfaceView.getHolder();
        defHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        defHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceholder) {
                openPlayer(true, playlist.get(selectedIndex), defHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceholder, int format,
                    int width, int height) {
                mediaPlayer.setDisplay(surfaceholder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceholder) {
                closePlayer(true);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
    }

    /**
     * Compares the runtime class name exactly, so a subclass of DefMediaPlayer would not count;
     * the argument must be non-null.
     */
    private static boolean isDefPlayer(Object player) {
        return (player.getClass().getName()
                .compareTo(DefMediaPlayer.class.getName()) == 0);
    }

    /**
     * Accepts either VLC implementation class, again by exact class name.
     */
    private static boolean isVlcPlayer(Object player) {
        return (player.getClass().getName()
                .compareTo(VlcMediaPlayer.class.getName()) == 0)
                || (player.getClass().getName()
                        .compareTo(VlcMediaPlayerv6.class.getName()) == 0);
    }

    /**
     * An ACTION_VIEW intent plays its data URI as a one-item playlist at index 0, and an empty
     * data string returns early with playlist still null. Otherwise the "playlist" and "selected"
     * extras are used, with the index defaulting to 0. A null or empty playlist calls finish().
     */
    protected void readIntentData() {
        // decode Intent
        Intent intent = getIntent();
        String action = intent.getAction();
        if ((action != null) && (action.equals(Intent.ACTION_VIEW))) {
            String link = intent.getDataString();
            if (TextUtils.isEmpty(link)) {
                return;
            }
            selectedIndex = 0;
            playlist = new ArrayList<String>();
            playlist.add(link);
        } else {
            selectedIndex = intent.getIntExtra("selected", 0);
            playlist = intent.getStringArrayListExtra("playlist");
        }
        // check if playlist is valid
        if (playlist == null || (playlist.size() == 0))
            finish();
    }

    /**
     * Runs on the Timer's background thread every 50 ms and does nothing while the player is
     * paused. It reads the position, fills a zero videoDuration, clamps a negative position to
     * trimStart (or 0) and widens an unset trimEnd to the duration. A position within
     * seekTolerance of trimEnd rewinds to trimStart and pauses: with trimEnd 5000 and time 4960,
     * 4960 + 50 ≥ 5000. It then posts the time, the duration and whether it looped, and the
     * handler does all UI work. Exceptions are caught and printed so they do not leave run.
     */
    private class PlaybackPositionTask extends TimerTask {
        @Override
        public void run() {
            Boolean result = false;
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int time = mediaPlayer.getCurrentPosition();
                    LogUtil.d(tag, "getCurrentPosition:" + time
                            + " trim_start:" + trimStart + " trim_end:"
                            + trimEnd);
                    if (videoDuration == 0) {
                        videoDuration = mediaPlayer.getDuration();
                    }
                    if (time < 0) {
                        if (trimStart >= 0)
                            time = trimStart;
                        else
                            time = 0;
                    }
                    // Shared with the handler: currentTime feeds the progress fraction, and
                    // lastPosition feeds the duration dialog.
                    currentTime = time;
                    lastPosition = currentTime;
                    LogUtil.d(tag, "VideoPlayerTimerTask time:" + time);
                    if (trimEnd <= 0) {
                        trimEnd = videoDuration;
                        LogUtil.d(tag, "VideoPlayerTimerTask trim_end:"
                                + trimEnd);
                    }
                    if ((time + seekTolerance) >= trimEnd) {
                        LogUtil.d(tag,
                                "VideoPlayerTimerTask reach trim_end:" + trimEnd
                                        + " seekto trim_start:" + trimStart);
                        mediaPlayer.seekTo(trimStart);
                        mediaPlayer.pause();
                        result = true;
                    }
                    Message m = new Message();
                    m.obj = result;
                    m.what = 16390;
                    m.arg1 = time;
                    m.arg2 = videoDuration;
                    handler.sendMessage(m);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses the daemon Timer if one exists, purging cancelled tasks, and cancels any earlier
     * task, so at most one PlaybackPositionTask is scheduled. The new task fires at once and then
     * every 50 ms. Being a daemon, the timer thread does not keep the process alive.
     */
    private void startPositionTimer() {
        // initialize timer
        if (timer != null) {
            timer.purge();
        } else {
            // start as deamon
            timer = new Timer(true);
        }

        if (positionTask != null) {
            try {
                positionTask.cancel();
                positionTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // configure the timer
        positionTask = new PlaybackPositionTask();
        timer.schedule(positionTask, 0, 50);

    }

    /**
     * The Handler is created on the main thread in onCreate, so every case runs there. The message
     * codes match those posted by the player callbacks and by PlaybackPositionTask, and the
     * handler is also given to the seek bar through initDuration. Code 10 only redraws the bar.
     */
    protected void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                boolean reset;
                switch (message.what) {
                case 10:
                    seekBar.invalidate();
                    break;
                case 16385: {
                    if (mediaReady) {
                    }
                }
                    break;
                case 16386: {
                    playButton
                            .setBackgroundResource(R.drawable.btn_preview_play_select);
                    // Playback reached its natural end: the label goes back to the range length
                    // and the player waits at trimStart with the bar at 0.
                    int recordTime = (trimEnd - trimStart);
                    durationText.setText(SystemUtility
                            .getTimeMinSecFormt(recordTime));
                    if (mediaPlayer != null)
                        mediaPlayer.seekTo(trimStart);
                    seekBar.setProgress(0);
                    seekBar.setTriming(true);
                }
                    break;
                case 16387: {
                    ToastUtil.show(getResources().getString(R.string.openvideo_error), -1, 1);
                    finish();
                }
                    break;
                // The player is marked ready only for the two known player classes. The first
                // positive duration sets up the bar, widens an unset trimEnd and shows the total
                // length; later prepares skip this block because videoDuration is already set.
                // Then it seeks to a nonzero trimStart, starts through startPlaybackIfReady and
                // sets pendingReset, so the next position tick pauses at trimStart.
                case 16389: {
                    if (isDefPlayer(message.obj) || isVlcPlayer(message.obj)) {
                        mediaReady = true;
                    }
                    int duration = message.arg2;
                    if (videoDuration <= 0 && duration > 0) {
                        seekBar.initDuration(duration, handler);
                        videoDuration = duration;
                        if (trimEnd == 0) {
                            trimEnd = videoDuration;
                        }
                        if (!durationShown) {
                            String str = SystemUtility
                                    .getTimeMinSecFormt(videoDuration);
                            endTimeText.setText(str);
                            durationShown = true;
                        }
                        String str = SystemUtility
                                .getTimeMinSecFormt(videoDuration);
                        durationText.setText(str);
                        seekBar.setTrimRange(trimStart, trimEnd, videoDuration);
                    }
                    if (trimStart > 0) {
                        if (mediaPlayer != null)
                            mediaPlayer.seekTo(trimStart);
                    }
                    startPlaybackIfReady();
                    pendingReset = true;
                    seekBar.setTriming(false);
                }
                    break;
                // Resizes the surface that matches the reporting player's type, using the fixed
                // display mode.
                case 16391: {
                    AbsMediaPlayer mp = (AbsMediaPlayer) message.obj;
                    SurfaceView view = isDefPlayer(mp) ? defSurfaceView
                            : vlcSurfaceView;
                    int mode = displayMode;
                    adjustVideoSize(mp, view, mode);
                }
                    break;
                // Position tick. Progress is the fraction of the range already played: with a
                // range of 2000–6000 and currentTime 3000, (3000 − 2000) / 4000 = 0.25. A position
                // before trimStart, or an empty range, leaves the bar unchanged.
                case 16390:

                    reset = (Boolean) message.obj;
                    if (!durationShown) {
                        String str = SystemUtility
                                .getTimeMinSecFormt(videoDuration);
                        endTimeText.setText(str);
                        seekBar.setTrimRange(trimStart, trimEnd, videoDuration);
                        durationShown = true;
                    }
                    if ((currentTime - trimStart) >= 0
                            && (trimEnd - trimStart) > 0) {
                        if (!seeking) {
                            String str = SystemUtility
                                    .getTimeMinSecFormt(currentTime);
                            durationText.setText(str);
                        }
                        float pro = (float) (currentTime - trimStart)
                                / (trimEnd - trimStart);
                        seekBar.setProgress(pro);
                    }

                    // reset is true when the task has just looped at trimEnd; the bar returns to
                    // 0, the play icon comes back and the label shows the range length.
                    if (reset) {
                        seekBar.setTriming(true);
                        seekBar.setProgress(0);
                        playButton
                                .setBackgroundResource(R.drawable.btn_preview_play_select);
                        int recordTime = (trimEnd - trimStart);
                        String str = SystemUtility
                                .getTimeMinSecFormt(recordTime);
                        durationText.setText(str);
                    }
                    // First tick after a prepare: pause and rewind so the preview waits at
                    // trimStart. After onRestart the range length and previous progress are kept;
                    // otherwise the label and bar show 0.
                    if (pendingReset) {
                        pendingReset = false;
                        playButton
                                .setBackgroundResource(R.drawable.btn_preview_play_select);
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                            mediaPlayer.seekTo(trimStart);
                        }
                        if (restarting) {
                            restarting = false;
                            int recordTime = (trimEnd - trimStart);
                            String str = SystemUtility
                                    .getTimeMinSecFormt(recordTime);
                            durationText.setText(str);
                            if ((currentTime - trimStart) >= 0
                                    && (trimEnd - trimStart) > 0) {
                                float pro = (float) (currentTime - trimStart)
                                        / (trimEnd - trimStart);
                                seekBar.setProgress(pro);
                            }
                        } else {
                            String str = SystemUtility.getTimeMinSecFormt(0);
                            durationText.setText(str);
                            seekBar.setProgress(0);
                        }
                        seekBar.setTriming(true);
                    }
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * Picks the player from the URL's extension. .flv, .hlv, .m3u8, .mkv, .rm and .rmvb, compared
     * in lower case so "clip.MKV" matches, go to the VLC surface; everything else goes to the
     * default surface, and audio forces VLC. A URL without a dot uses the default player. Only
     * visibility changes here; the player is opened by the visible surface's callback.
     */
    protected void loadMedia(String url, boolean audio) {
        // 根据不同的播放路径，选择播放器类型
        boolean setDefPlayer = true;
        int loc = url.lastIndexOf('.');
        if (loc != -1) {
            String ext = url.substring(loc);
            ext = ext.toLowerCase();
            if (ext.compareTo(".flv") == 0 || ext.compareTo(".hlv") == 0
                    || ext.compareTo(".m3u8") == 0 || ext.compareTo(".mkv") == 0
                    || ext.compareTo(".rm") == 0 || ext.compareTo(".rmvb") == 0)
                setDefPlayer = false;
        }
        if (audio)
            setDefPlayer = false;
        defSurfaceView.setVisibility(setDefPlayer ? View.VISIBLE : View.GONE);
        vlcSurfaceView
                .setVisibility(setDefPlayer ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts the player, the position timer and the pause icon once per prepared player. Without
     * mediaReady or a player it does nothing and leaves playbackStarted false, so a later call can
     * still start.
     */
    protected void startPlaybackIfReady() {
        if (!playbackStarted && mediaReady) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                playbackStarted = true;
                startPositionTimer();
                playButton
                        .setBackgroundResource(R.drawable.btn_preview_pause_select);
            }
        }
    }

    /**
     * Sets the surface buffer to the video size, sizes the view to the largest box with the mode's
     * aspect ratio that fits the screen, then shrinks it to the view's current height. Sizes of 0
     * or less leave the view untouched.
     */
    protected void adjustVideoSize(AbsMediaPlayer mp, SurfaceView view, int mode) {
        int aw = mp.getVideoWidth();
        int ah = mp.getVideoHeight();
        if (aw > 0 && ah > 0) {
            view.getHolder().setFixedSize(aw, ah);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int sw = metrics.widthPixels;
            int sh = metrics.heightPixels;
            // adjust view size
            int vw = 16;
            int vh;
            switch (mode) {
            case 0: // original
                vw = aw;
                vh = ah;
                break;
            case 1: // auto-fit
                vw = -1;
                vh = -1;
                break;
            case 2: // native size
                vw = -1;
                vh = -1;
                sw = aw;
                sh = ah;
                break;
            case 3: // 4:3
                vw = 4;
                vh = 3;
                break;
            case 4: // 16:9
                vh = 9;
                break;
            case 5: // 16:10
                vh = 10;
                break;
            default:
                vw = -1;
                vh = -1;
                break;
            }
            // needs to maintain video ratio?
            if (vw > 0 && vh > 0) {
                if ((double) sw / sh > (double) vw / vh)
                    sw = sh * vw / vh;
                else
                    sh = sw * vh / vw;
            }
            ViewGroup.LayoutParams vlp = view.getLayoutParams();
            // If the view is currently shorter than the computed height, both sides shrink in
            // proportion: with wh 500, sw = 1080 × 500 / 607 = 889 and sh = 500.
            int wh = view.getBottom() - view.getTop();
            if (wh < sh) {
                sw = sw * wh / sh;
                sh = wh;
            }
            vlp.width = sw;
            vlp.height = sh;
            view.setLayoutParams(vlp);
            view.invalidate();
        }
    }

    /**
     * 回调 接收音频路径和音频裁剪的开始 结束 时间参数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is read, and the path, starttime and endtime strings
        // are just logged; nothing is stored.
        if (resultCode == Activity.RESULT_OK) {
            if (1 == requestCode) {
                if (null != data) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {

                        String musicPath = bundle.getString("path");// 音频路径
                        String startTimeString = bundle.getString("starttime");// 音频裁剪开始时间
                        String endTimeString = bundle.getString("endtime");// 音频裁剪结束时间
                        LogUtil.d("cxs", "musicPath=" + musicPath + "---"
                                + "startTimeString=" + startTimeString + "---"
                                + "endTimeString=" + endTimeString);
                    }
                }
            }
        }
    }

    /**
     * Pauses without releasing. If the surface is destroyed meanwhile, closePlayer releases the
     * player, and onRestart sees the null field and rebuilds it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            seekBar.setTriming(true);
        }
    }

    /**
     * Binds the three time labels and installs the trim bar listener. onSeekProgress maps the
     * bar's 0–1 progress into the range: a range of 2000–6000 at 0.5 seeks to 4000. onTrimChanged
     * moves trimStart or trimEnd from a thumb and keeps the labels and player in step with the
     * touch phase.
     */
    public void initSeekBar() {
        startTimeText = (TextView) findViewById(R.id.tx_trim_1);
        endTimeText = (TextView) findViewById(R.id.tx_trim_2);
        durationText = (TextView) findViewById(R.id.tv_touch_tip);

        seekBar = (TrimToolSeekBar) findViewById(R.id.tool_video_seekbar);
        seekBar.setSeekBarListener(new TrimToolSeekBar.SeekBarListener() {

            @Override
            public void onSeekProgress(TrimToolSeekBar bar, float progress) {
                int percent = (int) ((trimEnd - trimStart) * progress)
                        + trimStart;
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(percent);// 在截取区间内按比例加上开始时间再seek
                }
            }

            // Last accepted thumb values. Moves smaller than minStep, which is 0.005 of the
            // duration (300 ms for a 60 s video), are dropped to limit seeking. They belong to
            // this listener instance and start at 0.
            float minValueLast = 0;
            float maxValueLast = 0;
            float minStep = 0.005f;

            @Override
            public void onTrimChanged(TrimToolSeekBar v, float minValue,
                    float maxValue, int thumb, MotionEvent event) {
                if (mediaPlayer != null) {
                    // Thumb 0 moves the start, snapped by Tools.adjustSeekTime, and a start past
                    // the end drags the end along. Any other thumb value moves the end without
                    // snapping, clamped so it cannot fall below the start.
                    if (thumb == 0) {

                        if (Math.abs(minValueLast - minValue) < minStep) {
                            return;
                        }
                        LogUtil.d(
                                null,
                                "TrimActivity.initTrim.onSeekBar minValueLast:"
                                        + minValueLast
                                        + " minValue:"
                                        + minValue);
                        minValueLast = minValue;
                        // Example: a 60000 ms duration with minValue 0.25 gives 15000 before
                        // snapping.
                        trimStart = (int) (videoDuration * minValue);
                        trimStart = Tools.adjustSeekTime(inputPath, trimStart,
                                Tools.SeekMode.mode_closer);
                        // 当开始时间大于结束时间
                        if (trimStart > trimEnd) {
                            trimEnd = trimStart;
                        }
                    } else {

                        if (Math.abs(maxValueLast - maxValue) < minStep) {
                            return;
                        }
                        LogUtil.d(
                                null,
                                "TrimActivity.initTrim.onSeekBar maxValueLast:"
                                        + maxValueLast
                                        + " maxValue:"
                                        + maxValue);
                        maxValueLast = maxValue;
                        trimEnd = (int) (videoDuration * maxValue);
                        // 当结束时间小于开始时间
                        if (trimEnd < trimStart) {
                            trimEnd = trimStart;
                        }
                    }

                    // DOWN on a thumb pauses a playing preview and records the thumb. MOVE updates
                    // the labels and seeks so the frame follows the thumb. UP or CANCEL repeats
                    // the final label and seek only if DOWN hit a thumb.
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        int recordTime = (trimEnd - trimStart);
                        String str = SystemUtility
                                .getTimeMinSecFormt(recordTime);
                        durationText.setText(str);
                        // 当前滑动标识位的值不为-1
                        if (thumb != -1) {
                            if (mediaPlayer.isPlaying()) {
                                seekBar.setProgress(0);
                                mediaPlayer.pause();// 先暂停再移动进度条
                                seekBar.setTriming(true);
                                playButton
                                        .setBackgroundResource(R.drawable.btn_preview_play_select);
                            }
                            touchedThumb = thumb;
                            touchActive = true;
                        } else {
                            touchActive = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        recordTime = (trimEnd - trimStart);
                        str = SystemUtility.getTimeMinSecFormt(recordTime);
                        durationText.setText(str);
                        // 第一个进度值改变
                        if (thumb == 0) {
                            str = SystemUtility.getTimeMinSecFormt(trimStart);
                            startTimeText.setText(str);
                            mediaPlayer.seekTo(trimStart);// 滑动过程中实时更新视频的视频播放时间
                        } else if (thumb == 1) {
                            str = SystemUtility.getTimeMinSecFormt(trimEnd);
                            endTimeText.setText(str);
                            mediaPlayer.seekTo(trimEnd);
                        }
                        // lastPosition follows trimStart during drags, even when the end thumb is
                        // the one moving.
                        lastPosition = trimStart;
                        LogUtil.d("TRIM SEEK",
                                "trim_start " + trimStart
                                        + ",trim_end " + trimEnd);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 当前滑动标识位的值不为初始值
                        if (touchActive) {
                            recordTime = (trimEnd - trimStart);
                            str = SystemUtility.getTimeMinSecFormt(recordTime);
                            durationText.setText(str);
                            if (touchedThumb == 0) {
                                str = SystemUtility.getTimeMinSecFormt(trimStart);
                                startTimeText.setText(str);
                                mediaPlayer.seekTo(trimStart);
                            } else if (touchedThumb == 1) {
                                str = SystemUtility.getTimeMinSecFormt(trimEnd);
                                endTimeText.setText(str);
                                mediaPlayer.seekTo(trimEnd);
                            }
                            afterSeek();
                            LogUtil.d("TRIM_DEBUG",
                                    "Start mediaplayer play. to get real timestamp after seek");
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        });
        seekBar.setProgress(0);
        // Opens the preset range dialog through showDurationSelection.
        Button bt_video_start_end = (Button) findViewById(R.id.bt_duration_selection);
        bt_video_start_end.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDurationSelection();
            }
        });
    }

    /**
     * Available only once a player exists and the duration is known, and a playing preview is
     * paused first. Each dialog button carries an int[]{start, end} tag. A changed start is
     * snapped with Tools.adjustSeekTime, while a changed end is taken as is. Any change updates
     * the labels and the bar's range and rewinds the player to the new start.
     */
    private void showDurationSelection() {
        if (mediaPlayer != null && videoDuration > 0) {

            if (mediaPlayer.isPlaying()) {
                seekBar.setProgress(0);
                mediaPlayer.pause();// 先暂停再移动进度条
                seekBar.setTriming(true);

                playButton
                        .setBackgroundResource(R.drawable.btn_preview_play_select);
            }
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean valueChanged = false;
                    int start = ((int[]) v.getTag())[0];
                    if (start != trimStart) {
                        trimStart = start;
                        trimStart = Tools.adjustSeekTime(inputPath,
                                trimStart, Tools.SeekMode.mode_closer);
                        String str = SystemUtility
                                .getTimeMinSecFormt(trimStart);
                        startTimeText.setText(str);
                        valueChanged = true;
                    }
                    int end = ((int[]) v.getTag())[1];
                    if (end != trimEnd) {
                        trimEnd = end;

                        String str = SystemUtility.getTimeMinSecFormt(trimEnd);
                        endTimeText.setText(str);
                        valueChanged = true;
                    }
                    if (valueChanged) {
                        StatisticsUtil.onEvent("使用" + "FastSetting",
                                new JSONObject());

                        String str = SystemUtility.getTimeMinSecFormt(trimEnd
                                - trimStart);
                        durationText.setText(str);

                        seekBar.setTrimRange(trimStart, trimEnd, videoDuration);
                        seekBar.setProgress(0);
                        mediaPlayer.seekTo(trimStart);
                        afterSeek();
                        touchedThumb = 0;
                    }
                }
            };
            // Initial focused button for each editor type, passed to DialogUtil.showDurationDialog
            // together with the current range and last position.
            int focusButtonId = 2;
            if (editorType.equals("trim")) {
                focusButtonId = 2;
            }else if (editorType.equals("mp3")){
                focusButtonId = 4;
            } else if (editorType.equals("compress")) {//视频压缩
                focusButtonId = 3;
            } else if (editorType.equals("compress_send")) {//视频发送
                focusButtonId = 3;
            } else if (editorType.equals("video_reverse")) {
                focusButtonId = 15;
            }
            DialogUtil.showDurationDialog(context, onClick, null,
                    videoDuration, lastPosition, trimStart, trimEnd, focusButtonId);
        }
    }

    /**
     * 创建进度对话框
     */
    public static ProgressDialog createProgressDialog(Activity context,
            String note) {
        // Builds a horizontal, cancelable progress dialog with progress set to 100 and returns it
        // without showing it; showing it is up to the caller.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("提示");
        dialog.setMessage(note);
        dialog.setIcon(android.R.drawable.ic_menu_upload);
        dialog.setIndeterminate(false);
        dialog.setProgress(100);
        dialog.setCancelable(true);
        return dialog;
    }


    /**
     * 快速裁剪导出
     */
    private void exportQuickTrim() {

        // A range equal to the whole video has nothing to cut and shows export_info. A range of
        // 100 ms or less, such as 2000–2080 (80 ms), shows invalid_param. Otherwise playback is
        // paused and the way dialog opens.
        if (trimStart == 0 && (trimEnd == 0 || trimEnd == videoDuration)) {
            ToastUtil.show(context.getResources().getString(
                    R.string.export_info), -1, 1);
        } else {
            if (trimEnd - trimStart <= 100) {
                ToastUtil.show(context.getResources().getString(
                        R.string.invalid_param), -1, 1);
            } else {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    seekBar.setTriming(true);
                }
                MobclickAgent.onEvent(context, "TRIM_EXPORT_ICON_CLICK_QUICK");
                showQuickTrimDialog();
            }
        }
    }
    /**
     * mp3导出
     */
    private void exportAudio() {
        // Pauses the preview, widens an unset end and rejects ranges of 100 ms or less. It then
        // runs the same storage check as the video exports and calls Tools.startAudioExport
        // directly instead of going through startExport.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            seekBar.setTriming(true);
        }
        if (trimEnd == 0) {
            trimEnd = videoDuration;
        }

        if ((trimEnd - trimStart) <= 100) {
            ToastUtil.show(context.getResources().getString(
                    R.string.invalid_param), -1, 1);
        } else {
            // 计算输出所需的空间大小，以视频时长的比例进行估算
            int storageType;
            // Estimate at 40 KB per second: 40 × 1024 × seconds / 1024, so a 30 s range needs 1200
            // KB.
            int audioBitRate = 40 * 1024;
            long need = (long) ((audioBitRate) * ((trimEnd - trimStart) / 1000.0F)) / 1024L;
            if (VideoEditorApplication.isDefaultStorageUdisk()) {
                storageType = 2;
            } else {
                storageType = 1;
            }

            long available = Tools
                    .getAvailableSpace(storageType);
            Tools.logSpaceInfo(available, need, 0, 0, 0L);
            if (need > available) {
                if (!VideoEditorApplication.hasTwoSdCards) {
                    // 空间大小不足以输出导出的裁剪视频
                    String noEnoughSpaceString = getResources().getString(
                            R.string.share_no_enough_space)
                            + getResources().getString(
                                    R.string.noenough_space_ex)
                            + ", "
                            + getResources().getString(
                                    R.string.noenough_space_ex_need)
                            + " "
                            + need
                            + " KB. "
                            + getResources().getString(
                                    R.string.noenough_space_ex_cur)
                            + " "
                            + available
                            + " KB. ";
                    MobclickAgent.onEvent(context,
                            "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":"
                                    + noEnoughSpaceString);
                    ToastUtil.show(noEnoughSpaceString, -1,
                            6000);
                    return;
                }
                long available_second;
                int tip;
                int edittype;
                if (storageType == 1) {
                    available_second = Tools
                            .getAvailableSpace(2);
                    tip = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    edittype = 1;
                } else {
                    available_second = Tools
                            .getAvailableSpace(1);
                    tip = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    edittype = 0;
                }
                if (need >= available_second) {
                    String noEnoughSpaceString = "Have two sd card~"
                            + getResources().getString(
                                    R.string.noenough_space_ex)
                            + ", "
                            + getResources().getString(
                                    R.string.noenough_space_ex_need)
                            + " "
                            + need
                            + " KB, "
                            + getResources().getString(
                                    R.string.noenough_space_ex_cur)
                            + " "
                            + available_second + " KB ";

                    MobclickAgent.onEvent(context,
                            "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":"
                                    + noEnoughSpaceString);
                    ToastUtil.show(noEnoughSpaceString, -1,
                            6000);
                    return;
                }
                EditorActivity.startEditorActivity(this, tip, edittype);
            }
            audioOutputDir = new File(
                    PathConfig.getAudioOutputDir(3));
            if (!audioOutputDir.exists()) {
                audioOutputDir.mkdirs();
            }
            // With an accepted base name the .mp3 path is built from it under audioOutputDir;
            // otherwise a default name is built under audioOutputDir.
            if (EaseUtil.isValidName(FileUtil
                    .getBaseName(fileName))) {
                // 重名功能
                outAudioPath = audioOutputDir
                        + "/"
                        + PathConfig.buildFileName(context,
                                ".mp3", fileName, 1);
            } else {
                // 默认 保存
                outAudioPath = audioOutputDir + "/"
                        + PathConfig.buildDefaultFileName(context, ".mp3", "");
            }
            LogUtil.d("FileManager", "737music_outFilePath = "
                    + outAudioPath);
            MobclickAgent.onEvent(context, "OUTPUT_QUICK_ONE_VIDEO_TRANS_MP3");

            // The segment length is taken before trimEnd may be set to 0 below, so it keeps the
            // real range length; a negative value is clamped to 0.
            int bgmSegmentTime = (trimEnd - trimStart);
            if (bgmSegmentTime < 0)
                bgmSegmentTime = 0;

            // 导出音频
            if (trimStart == 0 && trimEnd == videoDuration) {
                trimEnd = 0;
            }
            if (trimDuration == 0) {
                trimDuration = trimEnd - trimStart;
            }
            if (compressValue < 0) {
                compressValue = 0;
            }
            Tools.startAudioExport(TrimActivity.this, 0,
                    inputPathList, outAudioPath, "", trimStart,
                            trimEnd, 0, 0, bgmSegmentTime, editorType);
        }
    }
    /**
     * 视频压缩导出
     */
    private void exportCompressed() {

        // Reads the displayed size from Tools and falls back to RotationUtil when either side is
        // 0. The short side decides the options, and 240 or less shows video_size_too_small and
        // stops. A 1920x1080 video has short side 1080 and is offered four sizes. The 100 ms range
        // check matches the other exports.
        int[] videoSize = Tools.getVideoRealWidthHeight(inputPath);
        if (videoSize[0] == 0 || videoSize[1] == 0) {
            videoSize = RotationUtil.getVideoSize(inputPath);
        }

        // 设置按钮
        int videoShortSide;
        int minWidth = 240;

        if (videoSize[0] > videoSize[1]) {
            videoShortSide = videoSize[1];
        } else {
            videoShortSide = videoSize[0];
        }
        if (videoShortSide <= minWidth) {
            ToastUtil.showRes(R.string.video_size_too_small);
            return;
        }
        if (trimEnd == 0) {
            trimEnd = videoDuration;
        }

        if ((trimEnd - trimStart) <= 100) {
            ToastUtil.show(context.getResources().getString(
                    R.string.invalid_param), -1, 1);
        } else {
            ArrayList<String> optionResolutionList = buildCompressOptions(videoShortSide);
            showCompressDialog(optionResolutionList, videoSize);
        }
    }

    /**
     * Same unset-end widening and 100 ms check as the other exports; playback is paused before the
     * reverse export starts.
     */
    private void exportReverse(){
        if (trimEnd == 0) {
            trimEnd = videoDuration;
        }

        if ((trimEnd - trimStart) <= 100) {
            ToastUtil.show(context.getResources().getString(
                    R.string.invalid_param), -1, 1);
        } else {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {// 导出前先判断播放器是否有在播放视频
                                                        // 停止播放视频
                mediaPlayer.pause();
                seekBar.setTriming(true);
            }
            startReverseExport();
        }
    }

    /**
     * Uses the same storage estimate, storage fallback and path building as quick-trim way 0, then
     * calls startExport with editType 6.
     */
    private void startReverseExport() {
        int editType = 0;
        // 计算输出所需的空间大小，以视频时长的比例进行估算
        int storageType;
        long length = FileUtil.getFileSize(inputPath);
        long need = (long) (1.1 * length * ((trimEnd - trimStart) * 1.0F / videoDuration)) / 1024L;
        if (VideoEditorApplication.isDefaultStorageUdisk()) {
            storageType = 2;
        } else {
            storageType = 1;
        }
        long available = Tools.getAvailableSpace(storageType);
        Tools.logSpaceInfo(available, need, 0, 0, length / 1024L);
        if (need > available) {
            if (!VideoEditorApplication.hasTwoSdCards) {
                // 空间大小不足以输出导出的裁剪视频
                String noEnoughSpaceString = getResources().getString(
                        R.string.share_no_enough_space)
                        + getResources().getString(
                                R.string.noenough_space_ex)
                        + ", "
                        + getResources().getString(
                                R.string.noenough_space_ex_need)
                        + " "
                        + need
                        + " KB. "
                        + getResources().getString(
                                R.string.noenough_space_ex_cur)
                        + " "
                        + available + " KB. ";
                MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                        "model:" + Build.MODEL + ":" + noEnoughSpaceString);
                ToastUtil.show(noEnoughSpaceString,
                        -1, 6000);
                return;
            }
            long available_second;
            int tip;
            if (storageType == 1) {
                available_second = Tools
                        .getAvailableSpace(2);
                tip = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                editType = 1;
            } else {
                available_second = Tools
                        .getAvailableSpace(1);
                tip = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                editType = 0;
            }
            if (need >= available_second) {
                String noEnoughSpaceString = "Have two sd card~"
                        + getResources().getString(
                                R.string.noenough_space_ex)
                        + ", "
                        + getResources().getString(
                                R.string.noenough_space_ex_need)
                        + " "
                        + need
                        + " KB, "
                        + getResources().getString(
                                R.string.noenough_space_ex_cur)
                        + " "
                        + available_second + " KB ";

                MobclickAgent.onEvent(context,
                        "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":"
                                + noEnoughSpaceString);
                ToastUtil.show(noEnoughSpaceString,
                        -1, 6000);
                return;
            }
            EditorActivity.startEditorActivity(this, tip, editType);
        }

        outputDir = new File(PathConfig.getVideoOutputDir(3));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        if (EaseUtil.isValidName(FileUtil.getBaseName(fileName))) {
            outFilePath = outputDir
                    + "/"
                    + PathConfig.buildFileName(context, ".mp4", fileName, 0);
        } else {
            outFilePath = outputDir
                    + "/"
                    + PathConfig.buildDefaultFileName(context, ".mp4", "");
        }

        LogUtil.d("FileManager", "1069outFilePath = " + outFilePath);

        // 导出视频
        if (trimStart == 0 && trimEnd == 0) {
            trimEnd = 0;
        }
        if (trimStart == 0 && trimEnd == videoDuration) {
            trimEnd = 0;
        }
        if (trimDuration == 0) {
            trimDuration = trimEnd - trimStart;
        }
        if (compressValue < 0) {
            compressValue = 0;
        }
        // The compress width and height come from the "width" and "height" extras of the launching
        // Intent, or 0 if they are absent.
        Intent intent = getIntent();
        startExport(
                6,
                0,
                intent.getIntExtra("width", 0),
                intent.getIntExtra("height", 0),
                trimStart, trimEnd);
    }

    /**
     * Hands the activity to VideoEditorApplication.finishActivity instead of the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        VideoEditorApplication.finishActivity(this);
    }

    /**
     * Frees the bar, stops and releases the player, and cancels the task and timer. All steps
     * share one try block, so a failure is printed, the remaining steps in the block are skipped
     * and super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if (seekBar != null) {
                seekBar.release();
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (positionTask != null) {
                positionTask.cancel();
                positionTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Empty hook, called after a drag ends and after a preset range is applied.
     */
    private void afterSeek() {
    }

    /** When set, the share screen leaves this screen open after an export of its clips. */
    public boolean keepOpen;
}
