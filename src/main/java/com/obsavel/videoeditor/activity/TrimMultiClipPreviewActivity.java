/*
 * Plays a list of trimmed ranges from one source video back to back as a single continuous
 * preview, and hands the clip list to the share screen when the user saves. onCreate loads the
 * clips, sums their durations and builds the views, the message handler, the playlist and the two
 * surfaces, in that order. Creating a surface opens a player, and the prepared callback
 * auto-starts playback at the first clip's start. Player callbacks and a 50 ms timer task post
 * Messages to one main-thread Handler, which updates the time text and seek bar and jumps between
 * clip ranges. currentClipIndex and elapsedInClips hold the playback position across clips and are
 * changed by the timer thread, the handler and seek-bar messages.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.util.EaseUtil;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.AbsMediaPlayer;
import org.stagex.danmaku.player.DefMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayerv6;
import org.xvideo.videoeditor.database.MediaClipTrim;

public class TrimMultiClipPreviewActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener, AbsMediaPlayer.OnBufferingUpdateListener,
        AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnErrorListener,
        AbsMediaPlayer.OnInfoListener, AbsMediaPlayer.OnPreparedListener,
        AbsMediaPlayer.OnProgressUpdateListener, AbsMediaPlayer.OnVideoSizeChangedListener {
    /**
     * Tag for the debug logs written by the timer task and the progress callback.
     */
    private static String logTag = "TrimClipPreviewActivity";

    private static String pathExtraKey = "path";

    private Context activityContext;
    /**
     * Static reference to the latest instance, set in onCreate; onDestroy clears it.
     */
    public static TrimMultiClipPreviewActivity activeInstance;

    private RelativeLayout seekbarLayout;
    private TextView currentTimeText;

    private SurfaceView vlcSurfaceView;
    private SurfaceHolder vlcSurfaceHolder;

    /**
     * Holds the one source path added in initData; sent to the share screen under "inputPathList".
     */
    private ArrayList<String> inputPathList = new ArrayList<>();
    File tempDir;

    private boolean isSourceReady = false;

    private Handler messageHandler;
    private boolean isReady;
    /**
     * startOffset and exportDuration set the start and end times passed to the share screen;
     * checkSpaceAndExport clamps a negative startOffset to 0 and replaces an exportDuration of 0
     * with trimEnd - trimStart.
     */
    private int startOffset;
    private int exportDuration;
    private String inputPath;


    private SurfaceView defSurfaceView;
    private SurfaceHolder defSurfaceHolder;

    /**
     * The one active player, either the default or the VLC-based kind depending on which surface
     * was created; it is set to null after release, so every user checks for null first.
     */
    private AbsMediaPlayer mediaPlayer = null;
    /**
     * Filled by readPlaylist; selectedIndex picks the URI that both surface callbacks open.
     */
    private ArrayList<String> playlist = null;
    private int selectedIndex = -1;
    /**
     * Passed to adjustVideoSize, where mode 0 keeps the video's own aspect ratio.
     */
    private int aspectMode = 0;

    /**
     * Clips in play order; each has startTime and endTime in source milliseconds and a duration.
     */
    private ArrayList<MediaClipTrim> clipList = null;
    /**
     * Sum of all clip durations, computed once in onCreate; used as the seek bar's maximum and the
     * total time label.
     */
    private int totalClipDuration = 0;

    private PlaybackTimerTask progressTask = null;
    /**
     * Used both as the timer period and as the look-ahead the timer task uses to decide that the
     * current clip is about to end.
     */
    private final int progressPeriod = 50;
    private int currentClipIndex = 0;
    /**
     * Sum of the time already played in the clips before currentClipIndex, so combined time =
     * elapsedInClips + (position - current clip startTime).
     */
    private int elapsedInClips = 0;
    private int currentPosition = -1;


    private Toolbar toolbar;
    private Button playButton;
    private MSeekbarNew editorSeekbar;
    private TextView totalTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoEditorApplication.getInstance().cachedData = null;
        Tools.prepare();
        setContentView(R.layout.trim_clip_preview_activity);
        activityContext = this;
        activeInstance = this;

        // The application-wide trimClipList wins over the intent extra; the extra is only read
        // when that static is null.
        clipList = VideoEditorApplication.trimClipList;
        if (clipList == null) {
            clipList = getIntent().getParcelableArrayListExtra("clipList");
        }

        // With no clips there is nothing to preview, so the activity shows a toast, finishes and
        // returns before any view or player is set up.
        if (clipList == null || clipList.isEmpty()) {
            ToastUtil.show(activityContext.getResources().getString(R.string.no_add_video_trim_clip_toast), -1, 1);
            finish();
            return;
        }

        // For example, clips of 3000 and 4500 ms give 7500 ms. This has to run before initViews,
        // which shows this total in the label.
        for (int i = 0; i < clipList.size(); i++) {
            totalClipDuration += clipList.get(i).duration;
        }
        // The order matters: the handler must exist before the surfaces, because surface callbacks
        // open a player whose callbacks post to messageHandler, and readPlaylist must run first
        // because surfaceCreated reads playlist.get(selectedIndex).
        initViews();
        initData();
        createMessageHandler();
        readPlaylist();
        initSurfaces();

        // readPlaylist may have left playlist null or empty and called finish; returning here
        // avoids indexing it.
        if (playlist == null || playlist.isEmpty()) {
            return;
        }
        String uri = playlist.get(selectedIndex);
        LogUtil.debug("cxs", "uri=" + uri);
        // Shows exactly one of the two surfaces, which decides whether the default or the
        // VLC-based player gets opened.
        updateSurfaceVisibility(uri, false);
    }

    /**
     * Estimates the output size, checks free space on the configured storage, then builds a unique
     * output path and launches the share screen; if space is short it shows a message and returns.
     */
    private void checkSpaceAndExport() {
        long traceSize = FileUtil.getFileSize(inputPath);
        // Estimate in KB = 1.1 x file bytes x (trimmed length / total length) / 1024. For example,
        // a 104857600-byte file with trimStart 0, trimEnd 30000 and totalDuration 60000 gives 1.1
        // x 104857600 x 0.5 / 1024 = 56320 KB.
        long psize = (long) (1.1 * traceSize * ((trimEnd - trimStart) * 1.0F / totalDuration)) / 1024L;
        int storageType;
        // storageType 2 means the default storage is the secondary one and 1 means it is not; the
        // value is passed straight to Tools.getAvailableSpace.
        if (VideoEditorApplication.isDefaultStorageUdisk()) {
            storageType = 2;
        } else {
            storageType = 1;
        }
        long freeSize = Tools.getAvailableSpace(storageType);

        Tools.logSpaceInfo(freeSize, psize, 0, 0, traceSize / 1024L);

        if (psize > freeSize) {
            if (VideoEditorApplication.hasTwoSdCards) {
                // Picks the other storage: from type 1 it checks type 2 with srcStorage 1,
                // otherwise it checks type 1 with srcStorage 0; srcStorage selects which tip text
                // is shown.
                int destStorage = 1;
                int srcStorage = 0;
                if (storageType == 1) {
                    destStorage = 2;
                    srcStorage = 1;
                }
                freeSize = Tools.getAvailableSpace(destStorage);
                int msg = -1;
                if (srcStorage != 0) {
                    msg = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                } else {
                    msg = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                }
                // If the other storage has room, startEditorActivity switches to it with the tip,
                // and the export goes on there: the output path below is built on that storage.
                if (psize < freeSize) {
                    EditorActivity.startEditorActivity(this, msg, srcStorage);
                } else {
                    // Neither storage has room, so the activity logs an analytics event with the
                    // device model, shows a 6000 toast and returns without exporting.
                    String msg_ex = "Have two sd card~"
                            + getResources().getString(R.string.noenough_space_ex)
                            + ", " + getResources().getString(R.string.noenough_space_ex_need)
                            + " " + psize + " KB, " + getResources().getString(R.string.noenough_space_ex_cur)
                            + " " + freeSize + " KB ";
                    MobclickAgent.onEvent(
                            activityContext,
                            "NOT_ENOUGHSPACE_EX",
                            "model:" + Build.MODEL + ":" + msg_ex);
                    ToastUtil.show(msg_ex, -1, 6000);
                    return;
                }
            } else {
                // Only one storage exists and it is too small; same analytics event and toast,
                // then return.
                String msg =
                        getResources().getString(R.string.share_no_enough_space)
                                + getResources().getString(R.string.noenough_space_ex)
                                + ", " + getResources().getString(R.string.noenough_space_ex_need)
                                + " " + psize + " KB. " + getResources().getString(R.string.noenough_space_ex_cur)
                                + " " + freeSize + " KB. ";
                MobclickAgent.onEvent(
                        activityContext,
                        "NOT_ENOUGHSPACE_EX",
                        "model:" + Build.MODEL + ":" + msg);
                ToastUtil.show(msg, -1, 6000);
                return;
            }
        }

        // Makes sure the output directory exists again in case it was removed after initData
        // created it.
        outputDir = new File(PathConfig.getOutputPath(3));
        if (outputDir.exists() == false) {
            outputDir.mkdirs();
        }

        String ext = "";
        // The extension always comes from the incoming name; the base name is passed to
        // createFileName only when EaseUtil accepts it, otherwise an empty name is passed.
        if (EaseUtil.isValidFileName(FileUtil.getFileNameNoExtension(fileName))) {
            ext = "." + FileUtil.getFileExtension(fileName);
            outputPath = outputDir + "/" + PathConfig.createFileName(activityContext, ext, fileName, 0);
        } else {
            ext = "." + FileUtil.getFileExtension(fileName);
            outputPath = outputDir + "/" + PathConfig.createFileName(activityContext, ext, "");
        }

        LogUtil.debug("FileManager", "410outFilePath = " + outputPath);
        MobclickAgent.onEvent(activityContext, "OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED");
        LogUtil.debug("TRIM_DEBUG", "111 $$ readyForVideoExport start:" + trimStart + ",trim_end:" + trimEnd);
        // An exportDuration of 0 means the whole trimmed range. For example, trimStart 0 and
        // trimEnd 60000 give 60000, so endTime = startOffset + 60000.
        if (exportDuration == 0) {
            exportDuration = trimEnd - trimStart;
        }
        if (startOffset < 0) {
            startOffset = 0;
        }

        // Export type 5 goes into the bundle as "editType"; width and height 0 are sent as the
        // compress size.
        launchShareActivity(5, 0, 0, startOffset, startOffset + exportDuration);
    }

    /**
     * Finishes any unfinished ShareActivity so only one is open, releases the player so playback
     * stops before export, then starts the share screen with fixed extras plus a "trim_bundle"
     * holding the clip count, input paths, output path and time range.
     */
    protected void launchShareActivity(int exportType, int trimWidth, int trimHeight,
                                       int startTime, int endTime) {
        if (ShareActivity.instance != null
                && ShareActivity.instance.isDestroyed == false) {
            ShareActivity.instance.finish();
        }

        releasePlayer();

        Intent shareIntent = new Intent();
        shareIntent.setClass(activityContext, ShareActivity.class);
        shareIntent.putExtra("editorType", editorType);
        shareIntent.putExtra("path", "");
        shareIntent.putExtra("exporttype", "1");
        shareIntent.putExtra("exportduration", 0);
        shareIntent.putExtra("tag", 2);
        shareIntent.putExtra("enableads", true);
        shareIntent.putExtra("export2share", true);

        Bundle shareBundle = new Bundle();
        shareBundle.putInt("editType", exportType);
        shareBundle.putInt("ultraCutClipSize", clipList.size());

        shareBundle.putStringArrayList("inputPathList", inputPathList);

        shareBundle.putString("outputPath", outputPath);
        shareBundle.putString("outputPath2", "");
        shareBundle.putInt("startTime", startTime);
        shareBundle.putInt("endTime", endTime);
        shareBundle.putInt("compressWidth", trimWidth);
        shareBundle.putInt("compressHeight", trimHeight);

        shareIntent.putExtra("trim_bundle", shareBundle);
        // Resets the application-wide trimMode before the share screen starts.
        VideoEditorApplication.trimMode = 0;
        activityContext.startActivity(shareIntent);
    }

    private String fileName;
    private String editorType;
    File outputDir;
    private String outputPath;

    /**
     * Reads the name, source path and editor type from the intent, creates the output and temp
     * directories, and sets up the toolbar and play button; onCreate calls it after initViews.
     */
    public void initData() {
        fileName = getIntent().getStringExtra("name");
        inputPath = getIntent().getStringExtra(pathExtraKey);
        editorType = getIntent().getStringExtra("editor_type");
        // getStringExtra gives null when "path" is absent, and the value is added to the list
        // either way.
        inputPathList.add(inputPath);
        new SimpleDateFormat("MMddHHmm").format(new Date());
        createProgressDialog(TrimMultiClipPreviewActivity.this, TrimMultiClipPreviewActivity.this.getString(R.string.editor_triming));

        outputDir = new File(PathConfig.getOutputPath(3));
        if (outputDir.exists() == false) {
            outputDir.mkdirs();
        }

        tempDir = new File(PathConfig.getTempPath(3));
        if (tempDir.exists() == false) {
            tempDir.mkdirs();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.title_preview));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        playButton = (Button) findViewById(R.id.img_video);
        // Toggles play and pause. Resuming calls startProgressTimer, which replaces any earlier
        // task, so only one timer task runs.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                    } else {
                        mediaPlayer.start();
                        startProgressTimer();
                        playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
                    }
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_trim_multiclip_preview_activity, menu);
        return true;
    }

    /**
     * Mirrors the raw position that the timer task last wrote to currentPosition.
     */
    private int lastPosition;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like Back, releasing the player. Export first pauses playback and then runs
        // the space check.
        switch (item.getItemId()) {
            case android.R.id.home :
                onBackPressed();
                break;
            case R.id.action_trim_multi_export :
                MobclickAgent.onEvent(activityContext, "Ultracut_preview_click_save");
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                checkSpaceAndExport();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After an export from the share screen, resets playback so the next prepared callback
        // auto-starts from the first clip. Clearing the static flag stops the reset from repeating
        // on later resumes.
        if (ShareActivity.exportActive) {
            playbackStarted = false;
            currentClipIndex = 0;
            elapsedInClips = 0;
            ShareActivity.exportActive = false;
        }
        MobclickAgent.onResume(this);
    }

    /**
     * useDef selects the player kind. The activity registers itself for every callback, so all
     * player events reach messageHandler through the posting methods below. prepareAsync returns
     * at once, and onPrepared later starts playback through the handler.
     */
    protected void openPlayer(boolean useDef, String uri, SurfaceHolder holder) {

        mediaPlayer = AbsMediaPlayer.getMediaPlayer(useDef);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnProgressUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);

        mediaPlayer.reset();
        mediaPlayer.setDisplay(holder);
        mediaPlayer.setDataSource(uri);
        mediaPlayer.prepareAsync();
        mediaPlayer.setFrameGrabMode(0);

    }

    /**
     * Wires both surfaces. Each one opens its own player kind when its surface is created and
     * releases it when destroyed, so the visibility set in updateSurfaceVisibility decides which
     * player is used.
     */
    protected void initSurfaces() {

        vlcSurfaceView = (SurfaceView) findViewById(R.id.player_surface_vlc);
        vlcSurfaceHolder = vlcSurfaceView.getHolder();
        vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        vlcSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                openPlayer(false, playlist.get(selectedIndex), vlcSurfaceHolder);

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (vlcSurfaceView.getVisibility() == View.VISIBLE) {
                }
                // Re-attaches the current player to the changed surface.
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtil.error("emmaplayer", "destroyMediaPlayer\n");
                // Passes false so only a non-default player is released; a default player is left
                // for its own surface's callback.
                destroyPlayer(false);
            }
        });
        vlcSurfaceView.setOnTouchListener(this);

        defSurfaceView = (SurfaceView) findViewById(R.id.player_surface_def);
        defSurfaceView.setOnTouchListener(this);
        defSurfaceHolder = defSurfaceView.getHolder();
        defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        defSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                openPlayer(true, playlist.get(selectedIndex), defSurfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                destroyPlayer(true);

            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;

    }

    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16385;
        msg.arg1 = percent;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onCompletion(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16386;
        messageHandler.sendMessage(msg);
    }

    @Override
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16387;
        msg.arg1 = what;
        msg.arg2 = extra;
        messageHandler.sendMessage(msg);
        return true;
    }

    @Override
    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16388;
        msg.arg1 = what;
        msg.arg2 = extra;
        messageHandler.sendMessage(msg);
        return true;
    }

    @Override
    public void onPrepared(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16389;
        // Carries the player's duration in arg2 for the prepared case.
        msg.arg2 = mp.getDuration();
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onProgressUpdate(AbsMediaPlayer mp, int time, int length) {

        // Only logs; clip switching is done by the timer task, not by this callback.
        LogUtil.debug(logTag, "onProgressUpdate time:" + time + " length:" + length);
    }

    @Override
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16391;
        msg.arg1 = width;
        msg.arg2 = height;
        messageHandler.sendMessage(msg);
    }


    /**
     * Always stops the player's timer, but releases the player only when its kind matches useDef.
     * Tearing down one surface therefore leaves a player of the other kind alone.
     */
    protected void destroyPlayer(boolean useDef) {

        LogUtil.debug("TEST", "$$$ destroyMediaPlayer");

        if (mediaPlayer != null) {
            mediaPlayer.setTimerStop(true);
            if (useDef == isDefPlayer(mediaPlayer)) {
                mediaPlayer.setDisplay(null);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private static boolean isDefPlayer(Object player) {
        // Compares exact class names, so a subclass of DefMediaPlayer does not count as the
        // default player.
        return player.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0;
    }

    /**
     * For ACTION_VIEW the intent's data URI becomes a one-item playlist. Otherwise "playlist" and
     * "selected" (default 0) come from the extras.
     */
    protected void readPlaylist() {
        Intent presetIntent = getIntent();
        String action = presetIntent.getAction();
        if ((action != null) && action.equals(Intent.ACTION_VIEW)) {
            String uri = presetIntent.getDataString();
            // Returns before the check below, leaving playlist null; onCreate's own playlist check
            // then stops setup.
            if (TextUtils.isEmpty(uri))
                return;// error when no data to play
            selectedIndex = 0;
            playlist = new ArrayList<String>();
            playlist.add(uri);
        } else {
            selectedIndex = presetIntent.getIntExtra("selected", 0);
            playlist = presetIntent.getStringArrayListExtra("playlist");
        }
        // finish() does not end onCreate itself; onCreate returns through its own check on
        // playlist.
        if (playlist == null || playlist.size() == 0) {
            finish();
        }

    }

    /**
     * Makes autoStartPlayback run only once per cycle, so a later prepare does not restart
     * playback. onResume clears it after an export.
     */
    private boolean playbackStarted = false;

    /**
     * Keeps one daemon Timer, purging cancelled tasks, and cancels the previous task before
     * scheduling a new one. Only one task ticks every 50 ms, starting at once.
     */
    private void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.purge();
        } else {
            progressTimer = new Timer(true);
        }

        if (progressTask != null) {
            try {
                progressTask.cancel();
                progressTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressTask = new PlaybackTimerTask();
        progressTimer.schedule(progressTask, 0, progressPeriod);
    }

    private Timer progressTimer = null;

    /**
     * Runs on the Timer thread. It turns the player's raw source position into combined time
     * across clips and jumps to the next clip near a clip's end. For example, with clips A
     * (1000-4000, duration 3000) and B (10000-12000), a position of 3960 gives combined 2960.
     * Since 3960 + 50 >= 4000, elapsedInClips becomes 2960 and the player seeks to 10000; later a
     * position of 11000 gives combined 3960.
     */
    private class PlaybackTimerTask extends TimerTask {
        @Override
        public void run() {

            boolean isPlayComplete = false;
            LogUtil.debug(logTag, "VideoPlayerTimerTask running~");
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                    int time = mediaPlayer.getCurrentPosition();

                    // totalDuration starts at -1 and is replaced in the prepared case, so the
                    // player is queried here only when the value is exactly 0.
                    if (totalDuration == 0) {
                        totalDuration = mediaPlayer.getDuration();
                    }

                    // A negative position is replaced by trimStart when that is not negative,
                    // otherwise by 0.
                    if (time < 0) {
                        if (trimStart >= 0) {
                            time = trimStart;
                        } else {
                            time = 0;
                        }
                    }
                    currentPosition = time;
                    lastPosition = currentPosition;
                    LogUtil.debug(logTag, "VideoPlayerTimerTask time:" + time);

                    // A trimEnd of 0 or less means up to the end of the source.
                    if (trimEnd <= 0) {
                        trimEnd = totalDuration;
                        LogUtil.debug(logTag, "VideoPlayerTimerTask trim_end:" + trimEnd);
                    }

                    int startTime = clipList.get(currentClipIndex).startTime;
                    int endTime = clipList.get(currentClipIndex).endTime;

                    // tmpElapsed is negative when the position is still before the clip's start,
                    // for example just after a seek; combined time then stays 0. Otherwise it is
                    // capped at totalClipDuration.
                    int tmpElapsed = time - startTime;
                    int tmpTotalTime = 0;
                    if (tmpElapsed >= 0) {
                        tmpTotalTime = elapsedInClips + tmpElapsed;
                        if (tmpTotalTime >= totalClipDuration) {
                            tmpTotalTime = totalClipDuration;
                        }
                    }

                    // near the end of the current clip: move on to the next one or wrap around
                    if ((time + progressPeriod) >= endTime) {
                        // Adds the time actually played rather than the clip's duration, so
                        // elapsedInClips can differ from the sum of durations by up to one period.
                        elapsedInClips = elapsedInClips + tmpElapsed;
                        int nextIndex = currentClipIndex + 1;
                        if (nextIndex < clipList.size()) {
                            currentClipIndex = nextIndex;
                            mediaPlayer.pause();
                            mediaPlayer.seekTo(clipList.get(nextIndex).startTime);
                            mediaPlayer.start();
                        } else {
                            // After the last clip it rewinds to the first clip's start, pauses and
                            // resets the counters. isPlayComplete tells the handler to reset the
                            // UI.
                            isPlayComplete = true;
                            if (mediaPlayer != null) {
                                mediaPlayer.seekTo(clipList.get(0).startTime);
                            }
                            mediaPlayer.pause();
                            currentClipIndex = 0;
                            elapsedInClips = 0;
                        }
                    }

                    // Posts the raw position in arg1 and the combined time in arg2.
                    Message msg = new Message();
                    msg.obj = isPlayComplete;
                    msg.what = 16390;
                    msg.arg1 = time;
                    msg.arg2 = tmpTotalTime;
                    messageHandler.sendMessage(msg);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void createMessageHandler() {

        // A Handler built without a Looper binds to the calling thread, which is the main thread
        // since onCreate calls this method; it is the only place that touches views.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AbsMediaPlayer mp;
                switch (msg.what) {
                    // seek bar moved or released
                    case 5:
                        // "state" is "move" while dragging and "up" on release; obj is the seek
                        // bar value as a Float of combined milliseconds.
                        String position = msg.getData().getString("state");
                        int seekTime = Math.round((Float) msg.obj);
                        int startTimeTemp = 0;
                        int remaining = seekTime;
                        int offsetInClip = 0;

                        // locate the clip that contains the seek position
                        for (int i = 0; i < clipList.size(); i++) {
                            // Subtracts durations until the remainder goes negative. For durations
                            // 3000 and 2000, seeking to 4000 leaves 1000 after clip 0, then -1000
                            // at clip 1, so clip 1 is chosen with offset 1000 and elapsedInClips
                            // 3000. Seeking to 1500 picks clip 0 with offset 1500. A seek to
                            // exactly 5000 never goes negative, so currentClipIndex keeps its old
                            // value and offsetInClip ends at 0.
                            MediaClipTrim clip = clipList.get(i);
                            remaining = remaining - clip.duration;
                            if (remaining < 0) {
                                if (i > 0) {
                                    currentClipIndex = i;
                                } else {
                                    currentClipIndex = 0;
                                    elapsedInClips = 0;
                                    offsetInClip = seekTime;
                                }
                                break;
                            } else {
                                startTimeTemp += clip.duration;
                                elapsedInClips = startTimeTemp;
                                offsetInClip = remaining;
                            }
                        }

                        currentTimeText.setText(SystemUtility.getTimeMinSecFormt(seekTime));

                        // Turns combined time back into a source position: the chosen clip's
                        // startTime plus the offset inside it.
                        mediaPlayer.seekTo(clipList.get(currentClipIndex).startTime + offsetInClip);

                        // Dragging pauses playback so frames follow the thumb; releasing resumes
                        // if paused.
                        if (position.equals("move")) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            }
                        } else {
                            if (!mediaPlayer.isPlaying()) {
                                mediaPlayer.start();
                                playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
                            }
                        }
                        break;
                    // buffering update
                    case 16385:
                        if (seekSupported) {
                        }
                        break;
                    // playback completed
                    case 16386:
                        // Does the same advance as the timer task, but adds the full clip
                        // duration; after the last clip it rewinds, pauses and resets the UI and
                        // counters.
                        int nextClipIndex = currentClipIndex + 1;
                        elapsedInClips = clipList.get(nextClipIndex - 1).duration + elapsedInClips;
                        if (nextClipIndex < clipList.size()) {
                            currentClipIndex = nextClipIndex;
                            mediaPlayer.pause();
                            mediaPlayer.seekTo(clipList.get(nextClipIndex).startTime);
                            mediaPlayer.start();
                        } else {
                            mediaPlayer.pause();
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            currentTimeText.setText(SystemUtility.getTimeMinSecFormt(0));

                            if (mediaPlayer != null) {
                                mediaPlayer.seekTo(clipList.get(0).startTime);
                            }

                            editorSeekbar.setProgress(0.0F);
                            currentClipIndex = 0;
                            elapsedInClips = 0;
                        }
                        break;
                    // playback error
                    case 16387:
                        // Any player error closes the preview after a toast.
                        ToastUtil.show(getResources().getString(R.string.openvideo_error), -1, 1);
                        finish();
                        break;
                    // player prepared
                    case 16389:
                        mp = (AbsMediaPlayer) msg.obj;
                        // Only the default and VLC player classes enable seeking, and
                        // autoStartPlayback will not start without it.
                        if (isDefPlayer(mp) || isVlcPlayer(mp)) {

                            seekSupported = true;
                        }
                        int duration = msg.arg2;
                        // Only the first positive duration is taken. A trimEnd of 0 then becomes
                        // the whole source, and the current time label briefly shows the full
                        // source length.
                        if (totalDuration <= 0 && duration > 0) {
                            totalDuration = duration;
                            if (trimEnd == 0) {
                                trimEnd = totalDuration;
                            }

                            if (!isReady) {
                                isReady = true;
                            }
                            currentTimeText.setText(SystemUtility.getTimeMinSecFormt(totalDuration));
                        }
                        // Runs on every prepare; playbackStarted keeps it from restarting playback
                        // more than once.
                        autoStartPlayback();
                        break;
                    // play time update from the timer task
                    case 16390:
                        if (!isReady) {
                            isReady = true;
                        }
                        // Uses the combined time from arg2, not the raw position in arg1, so the
                        // bar runs 0..totalClipDuration over all clips.
                        int totalTime = msg.arg2;
                        boolean isPlayComplete = (boolean) msg.obj;


                        currentTimeText.setText(SystemUtility.getTimeMinSecFormt(totalTime));

                        editorSeekbar.setMax(totalClipDuration);
                        editorSeekbar.setProgress(totalTime);

                        // When the timer task wrapped past the last clip, the button, label and
                        // bar go back to the start state.
                        if (isPlayComplete) {
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            currentTimeText.setText(SystemUtility.getTimeMinSecFormt(0));
                            editorSeekbar.setProgress(0.0F);
                        }
                        break;
                    // video size changed
                    case 16391:
                        mp = (AbsMediaPlayer) msg.obj;
                        // Resizes whichever surface matches the reporting player's kind.
                        SurfaceView surfaceView =
                                isDefPlayer(mp) ? defSurfaceView : vlcSurfaceView;
                        int targetAspect = aspectMode;
                        adjustVideoSize(mp, surfaceView, targetAspect);
                        break;
                    default:
                        break;
                }
            }

        };
    }


    /**
     * The listed extensions (case ignored) use the VLC surface; any other extension or a URI with
     * no '.' uses the default one. For example, "clip.MKV" gives ".mkv" and so VLC. disablePanel
     * forces VLC whatever the extension.
     */
    protected void updateSurfaceVisibility(String uri, boolean disablePanel) {
        boolean usedefPlayer = true;
        int index = uri.lastIndexOf('.');
        if (index != -1) {
            String suffix = uri.substring(index);
            suffix = suffix.toLowerCase();

            if (".flv".compareTo(suffix) == 0
                    || ".hlv".compareTo(suffix) == 0
                    || ".m3u8".compareTo(suffix) == 0
                    || ".mkv".compareTo(suffix) == 0
                    || ".rm".compareTo(suffix) == 0
                    || ".rmvb".compareTo(suffix) == 0) {
                usedefPlayer = false;
            } else {
                usedefPlayer = true;
            }
        }

        if (disablePanel) {
            usedefPlayer = false;
        }
        defSurfaceView.setVisibility(usedefPlayer ? View.VISIBLE : View.GONE);
        vlcSurfaceView.setVisibility(usedefPlayer ? View.GONE : View.VISIBLE);
    }

    private static boolean isVlcPlayer(Object player) {
        // Both VLC player classes count; as in isDefPlayer, exact class names are compared.
        return player.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0
                || player.getClass().getName().compareTo(VlcMediaPlayerv6.class.getName()) == 0;
    }

    private boolean seekSupported = false;

    /**
     * Starts only if it has not started yet, seeking is supported and a player exists. It seeks to
     * the current clip's start (clip 0 unless a seek changed it) and starts the progress timer.
     */
    protected void autoStartPlayback() {
        if (!playbackStarted) {
            if (seekSupported && mediaPlayer != null) {
                mediaPlayer.seekTo(clipList.get(currentClipIndex).startTime);
                mediaPlayer.start();
                startProgressTimer();
                playbackStarted = true;
                playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
            }
        } else if (seekSupported && mediaPlayer != null) {
            mediaPlayer.seekTo(clipList.get(currentClipIndex).startTime);
        }
    }

    /**
     * Fits the surface to the video ratio chosen by targetAspect and the screen, then shrinks it
     * to the view's current height. For example, a 1920x1080 video on a 1080x1920 screen in mode 0
     * has a screen ratio of 0.5625, below 1.78, so the height becomes 1080 x 1080 / 1920 = 607. If
     * the view is 500 px tall, the result is 1080 x 500 / 607 = 889 x 500, using integer division.
     */
    protected void adjustVideoSize(AbsMediaPlayer mp, SurfaceView surfaceView, int targetAspect) {
        // Get the dimensions of the video
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();

        // Sizes are not known yet, so no layout change is made; a later size message will run this
        // again.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }


        surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screeWidth = dm.widthPixels;
        int screeHeight = dm.heightPixels;

        int aspectX = -1;
        int aspectY = -1;

        // Mode 1 sets no ratio and fills the screen. Mode 2 uses the video's pixel size. Modes 3
        // to 5 force 4:3, 16:9 and 16:10. Unknown modes behave like mode 1.
        switch (targetAspect) {
            case 0:
                aspectX = videoWidth;
                aspectY = videoHeight;
                break;
            case 1:
                break;
            case 2:
                // keep the video's own size
                screeWidth = videoWidth;
                screeHeight = videoHeight;
                break;
            case 3:
                aspectX = 4;
                aspectY = 3;
                break;
            case 4:
                aspectX = 16;
                aspectY = 9;
                break;
            case 5:
                aspectX = 16;
                aspectY = 10;
                break;
            default:
                break;
        }

        if (aspectX > 0 && aspectY > 0) {
            if ((double) screeWidth / screeHeight > (double) aspectX / aspectY) {
                screeWidth = screeHeight * aspectX / aspectY;
            } else {
                screeHeight = screeWidth * aspectY / aspectX;
            }
        }

        // shrink to the height available to the surface view
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();

        // Despite its name, this is the surface view's own laid-out height, taken from its top and
        // bottom.
        int toolBarHeight = surfaceView.getBottom() - surfaceView.getTop();

        if (toolBarHeight < screeHeight) {
            screeWidth = screeWidth * toolBarHeight / screeHeight;
            screeHeight = toolBarHeight;

        }
        lp.width = screeWidth;
        lp.height = screeHeight;
        surfaceView.setLayoutParams(lp);
        surfaceView.invalidate();
    }


    private int trimStart;
    private int trimEnd;
    /**
     * -1 means unknown; the prepared case sets it from the first positive duration. trimStart and
     * trimEnd bound the range used for the space estimate and the export length.
     */
    private int totalDuration = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 1 with RESULT_OK and extras is handled, and the values are only
        // logged.
        if (resultCode == RESULT_OK) {

            if (1 == requestCode && data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String musicPath = extras.getString("path");
                    String startTimeString = extras.getString("starttime");
                    String endTimeString = extras.getString("endtime");

                    LogUtil.debug("cxs", "musicPath=" + musicPath + "---startTimeString=" + startTimeString + "---endTimeString=" + endTimeString);
                }
            }

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses but keeps the player. The timer task keeps ticking but posts nothing while the
        // player is not playing.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Sets up the time labels and seek bar. It reads totalClipDuration, so onCreate calls it after
     * summing the clips.
     */
    public void initViews() {
        seekbarLayout = (RelativeLayout) findViewById(R.id.rl_seekbar);
        currentTimeText = (TextView) findViewById(R.id.tx_bar_1);
        totalTimeText = (TextView) findViewById(R.id.tx_bar_2);
        totalTimeText.setText("" + SystemUtility.getTimeMinSecFormt(totalClipDuration));
        editorSeekbar = (MSeekbarNew) findViewById(R.id.editor_seekbar);
        editorSeekbar.setTouchable(true);
        editorSeekbar.setProgress(0.0F);
        // Move and release both post the seek case with the bar value and a state string; presses
        // are ignored.
        editorSeekbar.setmOnSeekBarChangeListener(new MSeekbarNew.OnSeekBarChangeListener() {
            @Override
            public void onSeekMove(float value) {


                LogUtil.debug("cxs", "OnSeekBarChange value=" + value);
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putString("state", "move");
                msg.setData(bundle);
                msg.obj = value;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onSeekStart(float value) {

            }

            @Override
            public void onSeekEnd(float value) {
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putString("state", "up");
                msg.setData(bundle);
                msg.obj = value;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds a cancelable horizontal dialog with progress set to 100 but does not show it; the
     * caller must call show().
     */
    public static ProgressDialog createProgressDialog(Activity activity,
                                                      String message) {
        ProgressDialog progressdialog = new ProgressDialog(activity);
        progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressdialog.setTitle("提示");
        progressdialog.setMessage(message);
        progressdialog.setIcon(android.R.drawable.ic_menu_upload);
        progressdialog.setIndeterminate(false);
        progressdialog.setProgress(100);
        progressdialog.setCancelable(true);
        return progressdialog;
    }




    @Override
    public void onBackPressed() {
       // Releases the player before finishing and returns RESULT_OK to the caller.
       releasePlayer();
       setResult(RESULT_OK);
        finish();
    }
    /**
     * Pauses if needed, then stops and releases. Exceptions are caught so Back and export continue
     * even if the player is in a bad state. The timer is left running; its task does nothing once
     * mediaPlayer is null.
     */
    private void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        // Stops the player and cancels both the task and the Timer thread so no tick posts to the
        // handler after the activity is gone.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (activeInstance == this) {
            activeInstance = null;
        }

        super.onDestroy();
    }

    /** When set, the share screen leaves this screen open after an export of its clips. */
    public boolean keepOpen;
}
