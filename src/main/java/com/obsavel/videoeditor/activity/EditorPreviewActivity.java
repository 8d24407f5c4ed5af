/*
 * Plays a full-screen preview of an edited video project, held as a MediaDatabase, with a seek bar
 * and a play/pause button. The project either arrives serialized from the editor or is built in
 * loadIntentData from files that another app sends or views. onCreate resolves the project and the
 * view size. The first window focus runs setupPlayer, which creates a PreviewPlayer and a
 * ClipManager; both post state messages to the mHanlder handler. The handler keeps the current
 * time, the seek bar, the current clip and three bound audio services (music, voice, fx sound) in
 * step. Leaving returns the project to the caller with result code 15, or goes home when the
 * activity was launched from outside.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.helper.AppInstallChecker;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.PerfLogger;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxGlobal;
import hl.productor.fxlib.MediaType;
import hl.productor.player.PreviewPlayer;

import java.io.File;
import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Preview video to check it's effects
 * Editor Preview Activity
 */
public class EditorPreviewActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Log tag used by the lifecycle and finish logging below.
     */
    private final String tag = "EditorPreviewActivity";
    /**
     * Timeline index of the clip last treated as current. The value -1 means unknown, and the
     * handler then recomputes it from the player's render time before using it as a list index.
     */
    private int currentClipIndex = -1;

    /**
     * Display size in pixels, read from the window's metrics in onCreate. Every fit calculation
     * compares the player view against these values.
     */
    public static int screenWidth, screenHeight;
    /**
     * Set in onCreate and used as the Context for analytics events, animations, dialogs and
     * starting other activities.
     */
    public static EditorPreviewActivity instance = null;
    /**
     * Copied from the "isPlaying" extra, or forced true for an external launch. When true, the
     * delayed runnable of the reset message binds the services and starts playback by itself.
     */
    public static boolean isPlaying = true;
    /**
     * Passed to playerCore.setPlayState when playback starts from the play button.
     */
    private final int invalidIndex = -1;
    /**
     * Codes that updateServicesState accepts after it re-seeks the services: 0 binds every service
     * and 1 pauses every service. The handler passes -1, which only re-seeks.
     */
    private final int stateServicesStart = 0;
    private final int stateServicesPause = 1;

    // View
    private RelativeLayout rlPlayerViewGroup;

    /**
     * Container for the PreviewPlayer's view. setupPlayer empties it and adds the new view, and
     * leaving or editing removes the view again.
     */
    private RelativeLayout playerViewLayout;

    /**
     * The play button toggles playback through updatePlayState. controlView is the overlay that
     * fades out after a delay unless the user has paused.
     */
    private Button playButton;
    private Toolbar toolbar;
    private RelativeLayout controlView;

    /**
     * Project load type, handed on to EditorActivity. It is taken from the database, from the
     * "load_type" extra, or set to "image/video" by loadIntentData.
     */
    private String loadType = null;

    /**
     * Third element of mediaDatabase.getClipType(), stored by computeVideoSize.
     */
    private boolean hasMixedClips;

    /**
     * Player render time in milliseconds. Each time update pushes it to the audio, voice and fx
     * services so that they follow the video.
     */
    private int curPlayTimeMs = 0;
    // Editor video time
    private float totalTime;
    /**
     * Current timeline position in seconds. Time updates and seek-bar drags write it, and the
     * prepared message compares it with lastPreparedTime.
     */
    private float curTime;
    /**
     * Timeline position, in seconds, at which the editor was when it opened the preview.
     * setupPlayer starts the player there.
     */
    private float editorRenderTime;
    /**
     * Clip the editor had selected. It is the first clip of the player's range and the clip that
     * is seeked into on first focus.
     */
    private int editorClipIndex;
    /**
     * True from initViews until the first onWindowFocusChanged, so that the player is built
     * exactly once.
     */
    private boolean isFirstFocus;
    /**
     * Target size of the player view in pixels, first from the intent and then fitted to the
     * screen.
     */
    private int playerViewWidth;
    private int playerViewHeight;

    /**
     * True while the user has paused with the button. The delayed hide runnables check it so that
     * the controls stay visible while paused.
     */
    private boolean isPlayingState = false;

    private MediaDatabase mediaDatabase = null;
    private ClipManager clipManager;
    private PreviewPlayer playerCore = null;

    /**
     * Sets starting values before onCreate. The size limits stay 0 until the first focus fills
     * them, and fxIndex starts at -1.
     */
    public EditorPreviewActivity() {
        isFirstFocus = false;
        totalTime = 0.0f;
        playerViewWidthLimit = 0;
        playerViewHeightLimit = 0;
        lastSeekState = 0;
        fxIndex = -1;
        isPlayingState = false;
    }


    /**
     * Resolves the project, computes the player view size and inflates the views. The player
     * itself is created later, on the first window focus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the application's adsHolder reference before this screen starts.
        VideoEditorApplication.getInstance().adsHolder = null;
        EditorPreviewActivity.instance = this;
        // Keeps the display awake for as long as the preview window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        adsInitHandler = new Handler();
        Intent intent = getIntent();
        // The editor's playback state. Missing extras default to time 0, clip 0 and not playing.
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0f);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
        isPlaying = intent.getBooleanExtra("isPlaying", false);

        // Project serialized by the editor. It is null when another app started this activity.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        // An empty or missing load type in the project falls back to the "load_type" extra.
        if (mediaDatabase == null || TextUtils.isEmpty(mediaDatabase.load_type)) {
            loadType = getIntent().getStringExtra("load_type");
        } else {
            loadType = mediaDatabase.load_type;
        }

        // No project means an external launch, so loadIntentData builds one from the intent. On
        // failure the method returns before any layout is set, and nothing further is set up.
        if (mediaDatabase == null) {
            if (!loadIntentData()) {
                isExternalIntent = true;
                return;
            } else {
                isPlaying = true;
                //Ads initialize
                if (!AdsInitUtil.is_ads_init) {
                    AdsInitUtil.is_ads_init = true;
                    AdsInitUtil.initAllAds(instance, adsInitHandler);
                }
                // External launches get the edit menu item, go home on back, and have their size
                // computed from the clips in setupPlayer.
                isExternalIntent = true;
            }
        }

        // Real display metrics, used as the bounds for every fit calculation below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // The editor's view size. A missing extra means the full screen.
        playerViewWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        playerViewHeight = intent.getIntExtra("glHeightEditor", screenHeight);

        // A zero dimension would divide by zero in the aspect fit below, so the full screen is
        // used instead.
        if (playerViewWidth == 0 || playerViewHeight == 0) {
            playerViewHeight = screenHeight;
            playerViewWidth = screenWidth;

        }

        // An external launch starts full screen here; setupPlayer later replaces this with a size
        // derived from the clips.
        if (isExternalIntent) {
            playerViewHeight = screenHeight;
            playerViewWidth = screenWidth;
        } else {
            // Wider views lock to landscape and are scaled to fit the screen while keeping their
            // aspect ratio. For example, on a 1920x1080 screen a 1000x800 view gives 800*1920/1000
            // = 1536, which is more than 1080, so the height is capped: width = 1000*1080/800 =
            // 1350 and height = 1080. Integer division truncates.
            if (playerViewWidth > playerViewHeight) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (((playerViewHeight * screenWidth) / playerViewWidth) > screenHeight) {
                    playerViewWidth = (playerViewWidth * screenHeight) / playerViewHeight;
                    playerViewHeight = screenHeight;

                } else {
                    playerViewHeight = (playerViewHeight * screenWidth) / playerViewWidth;
                    playerViewWidth = screenWidth;
                }
            } else {
                // Taller or square views lock to portrait. For example, 720x1280 on a 1080x1920
                // screen gives 720*1920/1280 = 1080, which is not more than 1080, so width = 1080
                // and height = 1280*1080/720 = 1920.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (((playerViewWidth * screenHeight) / playerViewHeight) > screenWidth) {
                    playerViewHeight = (playerViewHeight * screenWidth) / playerViewWidth;
                    playerViewWidth = screenWidth;
                } else {

                    playerViewWidth = (playerViewWidth * screenHeight) / playerViewHeight;
                    playerViewHeight = screenHeight;

                }
            }
        }


        // initViews must run after setContentView, because it looks up every view by id.
        setContentView(R.layout.activity_editor_preview);
        initViews();

        // The seek bar gets the clip list. The project's current clip is then set to the editor's
        // clip, so currentClip matches the start position.
        mSeekBar.setList(mediaDatabase);
        mediaDatabase.setCurrentClip(editorClipIndex);
        currentClip = mediaDatabase.getCurrentClip();
    }

    /**
     * Initialize all included Views in this Activity
     */
    public void initViews() {
        // Looks up the views and connects the player area, the seek bar and the play button to the
        // handler and to updatePlayState. Setting isFirstFocus here arms the one-time player setup
        // in onWindowFocusChanged.
        controlView = (RelativeLayout) findViewById(R.id.rl_control_view);
        playerViewLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        isFirstFocus = true;

        rlPlayerViewGroup = (RelativeLayout) findViewById(R.id.fm_editor);
        // A tap on the player area while playing only shows the controls with the pause icon and
        // schedules them to hide; it does not pause.
        rlPlayerViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerCore != null && playerCore.isPlaying()) {
                    updatePlayState(playerCore.isPlaying(), false, false);
                }
            }
        });

        mSeekBar = (MSeekbarNew) findViewById(R.id.editor_seekbar);
        mSeekBar.setTouchable(true);
        mSeekBar.setProgress(0.0f);
        // Seek-bar changes go through mHanlder as message 5, with the time in seconds as a Float
        // in obj. The "state" string tells a live drag ("move") from the release ("up").
        mSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.OnSeekBarChangeListener() {
            @Override
            public void onSeekMove(float time) {
                LogUtil.debug("dev", "OnSeekBarChange value=" + time);
                Message msg = new Message();
                msg.what = 5;
                Bundle bl = new Bundle();
                bl.putString("state", "move");
                msg.setData(bl);
                msg.obj = time;
                mHanlder.sendMessage(msg);
            }

            @Override
            public void onSeekStart(float time) {
            }

            // On release the handler does the full seek work: it switches the clip and seeks the
            // video.
            @Override
            public void onSeekEnd(float time) {
                Message msg = new Message();
                msg.what = 5;
                Bundle bl = new Bundle();
                bl.putString("state", "up");
                msg.setData(bl);
                msg.obj = time;
                mHanlder.sendMessage(msg);
            }
        });
        rlSeekbar = (RelativeLayout) findViewById(R.id.rl_seekbar);
        tagTextView1 = (TextView) findViewById(R.id.tx_bar_1);
        tagTextView2 = (TextView) findViewById(R.id.tx_bar_2);


        // The button toggles from the player's current state. isButton true means that a pause
        // keeps the controls visible.
        playButton = (Button) findViewById(R.id.bt_video_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerCore != null) {
                    updatePlayState(playerCore.isPlaying(), true, false);
                    // Re-enables the button after the configured delay_response_time.
                    mHanlder.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                        }
                    }, getResources().getInteger(R.integer.delay_response_time));
                }
            }
        });

        // Clears the title and uses the toolbar as the action bar with a back icon. The toolbar
        // and app bar get the same full-screen control color.
        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        findViewById(R.id.appbar_layout).setBackgroundColor(getResources().getColor(R.color.full_screen_control_view_color));
        toolbar.setBackgroundColor(getResources().getColor(R.color.full_screen_control_view_color));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editpreview_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isExternalIntent) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            menu.findItem(R.id.action_edit).setVisible(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            menu.findItem(R.id.action_edit).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like the back key.
        int id = item.getItemId();

        // Going through onBackPressed makes home pause and use finishEditor, the same path as the
        // back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_edit) {
            Intent it = new Intent(instance, EditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("load_type", loadType);

            bundle.putString("editor_type", "editor_preview");

            bundle.putString("editor_mode", "editor_mode_pro");
            bundle.putSerializable("serializableImgData", mediaDatabase);
            it.putExtras(bundle);

            ArrayList<String> playlist = new ArrayList<String>();
            // The playlist stays empty when the project has no clips.
            if (mediaDatabase.getClipArray().size() > 0)
                playlist.add(mediaDatabase.getClipArray().get(0).path);
            it.putExtra("selected", 0);
            it.putExtra("playlist", playlist);
            it.putExtra("is_from_editor_choose", false);
            startActivity(it);

            // The player is released and its view removed before finish(), because this activity
            // does not come back.
            if (playerCore != null) {
                playerViewLayout.removeView(playerCore.getView());
                playerCore.release();
                playerCore = null;
            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Load Activity intent Media Data
     * @return boolean
     */
    protected boolean loadIntentData() {
        // Builds a new project from an external SEND, SEND_MULTIPLE or VIEW intent. It returns
        // true only when at least one clip was added. Every failure returns false, usually after a
        // toast or after opening another app or the home screen.
        Intent intent = getIntent();

        String action_str = intent.getAction();
        // External content is always added as the mixed "image/video" type.
        loadType = "image/video";
        // An intent with no action returns false without a toast.
        if (action_str == null) {
            return false;
        }
        // SEND and SEND_MULTIPLE each log an analytics event before their extras are read.
        if (action_str.equals(Intent.ACTION_SEND) || action_str.equals(Intent.ACTION_SEND_MULTIPLE)) {
            if (action_str.equals(Intent.ACTION_SEND)) {
                MobclickAgent.onEvent(instance, "EDITOR_ACTIVITY_ACTION_SEND_ALL");
            } else {
                MobclickAgent.onEvent(instance, "EDITOR_ACTIVITY_ACTION_EDIT");
            }
            Bundle extras = intent.getExtras();
            // Shared streams in EXTRA_STREAM take priority over the intent's data Uri.
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    ArrayList<Uri> uriList = new ArrayList<Uri>();
                    if (action_str.equals(Intent.ACTION_SEND_MULTIPLE)) {
                        MobclickAgent.onEvent(instance, "EDITOR_PREVIEW_ACTIVITY_ACTION_SEND_MULTIPLE");
                        // For SEND_MULTIPLE the list comes from the extras and may be null, which
                        // the size check below catches.
                        uriList = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        MobclickAgent.onEvent(instance, "EDITOR_PREVIEW_ACTIVITY_ACTION_SEND");
                        Uri path = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                        if (path != null) {
                            uriList.add(path);
                        }
                    }

                    // A null or empty list returns false from inside the try, without the
                    // unavailable-video toast.
                    if (uriList == null || uriList.size() == 0) {
                        return false;
                    }

                    // prepare the project directory for the new project
                    String projectPath = PathConfig.getDirPath(3);
                    String projectName = PathConfig.getProjectFileName();
                    File dirPath = new File(projectPath);
                    if (!dirPath.exists())
                        dirPath.mkdirs();
                    mediaDatabase = new MediaDatabase(projectPath, projectName);
                    for (Uri sendUri : uriList) {
                        String sendPath = FileUtil.getPathFromStreamUri(EditorPreviewActivity.instance, sendUri);
                        LogUtil.debug("VIDEO EDITOR", "sendPath-->" + sendPath);
                        if (sendPath == null) {
                            LogUtil.error("VIDEO EDITOR", "intent.getDataString is null!222");
                            String sendStr = sendUri.toString();
                            if (sendStr.contains("file://")) {
                                sendPath = sendUri.getPath();
                            }
                            if (sendPath == null) {
                                continue;
                            }
                        }

                        // One unsupported file aborts the whole batch, even if earlier Uris were
                        // added. The compressor package is opened if it is installed, otherwise a
                        // market link is opened.
                        if (Tools.isUnsupportedFormat(sendPath)) {
                            ToastUtil.showText(getResources().getString(R.string.unregnizeformat), -1, 1);
                            if (AppInstallChecker.isInstalled(EditorPreviewActivity.instance)) {
                                if (uriList.size() > 1) {
                                    MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");
                                } else {
                                    MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                                }
                                AppInstallChecker.open(this);
                                finish();
                            } else {
                                if (uriList.size() > 1) {
                                    MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");
                                } else {
                                    MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                                }
                                VideoEditorApplication.getInstance().openMarketLink(EditorPreviewActivity.instance, "https://short.example/compress");
                            }
                            return false;
                        }
                        // When handleSpecialFile handles the path, the user goes home and loading
                        // stops with false.
                        if (FileUtil.handleSpecialFile(EditorPreviewActivity.instance, sendPath, false)) {
                            return exitToHome();
                        }

                        // Codes 1 to 6 show their toast and skip only this Uri. Code 7 shows the
                        // pro dialog and aborts loading. Code 0 keeps the clip.
                        switch (mediaDatabase.addClip(sendPath, loadType, true)) {
                            case 0:
                                break;
                            case 1:
                                ToastUtil.show(R.string.too_big_video);
                                continue;
                            case 2:
                                ToastUtil.show(R.string.unregnizeformat);
                                continue;
                            case 3:
                                ToastUtil.show(R.string.unregnizeformat);
                                continue;
                            case 4:
                                ToastUtil.showWithStyle(R.string.exceed_cliplimit, -1, 1);
                                continue;
                            case 5:
                                ToastUtil.showWithStyle(R.string.exceed_cliplimit_video, -1, 1);
                                continue;
                            case 6:
                                if ("image".equals(loadType)) {
                                    ToastUtil.showWithStyle(R.string.add_video_format, -1, 1);
                                } else if ("video".equals(loadType)) {
                                    ToastUtil.showWithStyle(R.string.add_video_format, -1, 1);
                                }
                                continue;
                            case 7:
                                showBuyProDialog();
                                return false;
                        }
                    }
                    // Succeeds when at least one Uri produced a clip. For example, if 3 Uris
                    // arrive and one is too big, the other 2 still form the project.
                    return mediaDatabase.getClipArray().size() > 0;
                } catch (Exception e) {
                    // An exception is logged, and the method then falls through to the
                    // unavailable-video toast and returns false.
                    LogUtil.error("VIDEO EDITOR", e.toString());
                }
            } else if ((extras == null || !extras.containsKey(Intent.EXTRA_TEXT))
                    && intent.getData() != null && intent.getData().getPath() != null) {
                // Without EXTRA_STREAM or EXTRA_TEXT, a SEND intent's data Uri is loaded as a
                // single file.
                String videoPath = FileUtil.getPathFromUri(EditorPreviewActivity.instance, intent.getData());
                if (videoPath == null) {
                    return false;
                }

                // check whether the file format is supported
                if (Tools.isUnsupportedFormat(videoPath)) {
                    // Same unsupported-format handling as the stream branch, with the single-file
                    // analytics event.
                    ToastUtil.showText(getResources().getString(R.string.unregnizeformat), -1, 1);
                    if (AppInstallChecker.isInstalled(EditorPreviewActivity.instance)) {
                        MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                        AppInstallChecker.open(this);
                        finish();
                    } else {
                        MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                        VideoEditorApplication.getInstance().openMarketLink(EditorPreviewActivity.instance, "https://short.example/compress");
                    }
                    return false;
                }

                // prepare the project directory for the new project
                String projectPath = PathConfig.getDirPath(3);
                String projectName = PathConfig.getProjectFileName();
                File dirPath = new File(projectPath);
                if (!dirPath.exists())
                    dirPath.mkdirs();
                // The project is created before the special-file check, so that check can still
                // end in exitToHome.
                mediaDatabase = new MediaDatabase(projectPath, projectName);
                if (FileUtil.handleSpecialFile(EditorPreviewActivity.instance, videoPath, false)) {
                    return exitToHome();
                }

                // With a single file, any code other than 0 fails the load after its message. An
                // unknown code leaves the switch and ends with the unavailable-video toast.
                switch (mediaDatabase.addClip(videoPath, loadType, true)) {
                    case 0:
                        return true;
                    case 1:
                        ToastUtil.show(R.string.too_big_video);
                        return false;
                    case 2:
                        ToastUtil.show(R.string.unregnizeformat);
                        return false;
                    case 3:
                        ToastUtil.show(R.string.unregnizeformat);
                        return false;
                    case 4:
                        ToastUtil.showWithStyle(R.string.exceed_cliplimit, -1, 1);
                        return false;
                    case 5:
                        ToastUtil.showWithStyle(R.string.exceed_cliplimit_video, -1, 1);
                        return false;
                    case 6:
                        if ("image".equals(loadType)) {
                            ToastUtil.showWithStyle(R.string.add_video_format, -1, 1);
                        } else if ("video".equals(loadType)) {
                            ToastUtil.showWithStyle(R.string.add_video_format, -1, 1);
                        }
                        return false;
                    case 7:
                        showBuyProDialog();
                        return false;
                }
            }
        } else if (action_str.equals(Intent.ACTION_VIEW)) {
            // VIEW intents carry one file in their data. A missing Uri returns false without a
            // toast.
            Uri data = intent.getData();
            if (data == null) {
                return false;
            }
            MobclickAgent.onEvent(instance, "EDITOR_PREVIEW_ACTIVITY_ACTION_VIEW");
            String videoPath = FileUtil.getPathFromUri(EditorPreviewActivity.instance, data);
            if (videoPath == null) {
                LogUtil.error("VIDEO EDITOR", "intent.getDataString is null!222");
                if (data.toString().contains("file://")) {
                    videoPath = data.getPath();
                }
                if (videoPath == null) {
                    return false;
                }
            }

            // check whether the file format is supported
            if (Tools.isUnsupportedFormat(videoPath)) {
                // Unsupported formats are handed to the compressor package or its market link, as
                // in the SEND branches.
                ToastUtil.showText(getResources().getString(R.string.unregnizeformat), -1, 1);
                if (AppInstallChecker.isInstalled(EditorPreviewActivity.instance)) {
                    MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                    AppInstallChecker.open(this);
                    finish();
                } else {
                    MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                    VideoEditorApplication.getInstance().openMarketLink(EditorPreviewActivity.instance, "https://short.example/compress");
                }
                return false;
            }

            // prepare the project directory for the new project
            String projectPath = PathConfig.getDirPath(3);
            String projectName = PathConfig.getProjectFileName();
            File dirPath = new File(projectPath);
            if (!dirPath.exists())
                dirPath.mkdirs();
            // The project directory and name are prepared the same way as for shared streams.
            mediaDatabase = new MediaDatabase(projectPath, projectName);
            if (FileUtil.handleSpecialFile(EditorPreviewActivity.instance, videoPath, false)) {
                return exitToHome();
            }

            // Result codes are handled as in the single-file SEND branch.
            switch (mediaDatabase.addClip(videoPath, loadType, true)) {
                case 0:
                    return true;
                case 1:
                    ToastUtil.show(R.string.too_big_video);
                    return false;
                case 2:
                    ToastUtil.show(R.string.unregnizeformat);
                    return false;
                case 3:
                    ToastUtil.show(R.string.unregnizeformat);
                    return false;
                case 4:
                    ToastUtil.showWithStyle(R.string.exceed_cliplimit, -1, 1);
                    return false;
                case 5:
                    ToastUtil.showWithStyle(R.string.exceed_cliplimit_video, -1, 1);
                    return false;
                case 6:
                    if ("image".equals(loadType)) {
                        ToastUtil.showWithStyle(R.string.add_video_format, -1, 1);
                    } else if ("video".equals(loadType)) {
                        ToastUtil.showWithStyle(R.string.add_video_format, -1, 1);
                    }
                    return false;
                case 7:
                    showBuyProDialog();
                    return false;
            }
        }

        // Reached for any other action, for a SEND with EXTRA_TEXT and no stream, after an
        // exception, and when a switch matches no case.
        ToastUtil.showText(getResources().getString(R.string.unvailable_video), -1, 1);
        return false;
    }

    /* Toggle between play and pause and update the control view */
    public void updatePlayState(boolean isPlaying, boolean isButton, boolean isServiceStatus) {
        // isPlaying is the player's state before the toggle. isButton says whether a pause came
        // from the user, who then keeps the controls visible. isServiceStatus true skips binding
        // the services because the caller binds them itself. A playing player with isButton false
        // is not paused; it only flashes the controls.
        LogUtil.debug("VIDEOSHOW", "$$$ click play/pause button");

        // Does nothing until setupPlayer has created both the player and the clip manager.
        if (playerCore != null && clipManager != null) {
            if (isPlaying) {
                if (isButton) {
                    // Marks the pause as a user pause, so that pending hide runnables leave the
                    // controls visible.
                    isPlayingState = true;
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                    controlView.setVisibility(View.VISIBLE);
                    pausePlayer();
                } else {
                    isPlayingState = false;
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.btn_preview_pause_normal);
                    controlView.setVisibility(View.VISIBLE);
                    // Controls hide after delay_control_view_time unless the user pauses in the
                    // meantime, which sets isPlayingState.
                    mHanlder.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isPlayingState) {
                                Animation animation = AnimationUtils.loadAnimation(instance, R.anim.anim_alpha_out);
                                controlView.setAnimation(animation);
                                controlView.setVisibility(View.GONE);

                            }
                        }
                    }, getResources().getInteger(R.integer.delay_control_view_time));

                }
            } else {
                isPlayingState = false;
                playButton.setBackgroundResource(R.drawable.btn_preview_pause_normal);    // Set background to pause button

                // Both render playback and video decoding are started, and the player state is set
                // to invalidIndex.
                playerCore.play();

                playerCore.playVideo();
                playerCore.setPlayState(invalidIndex);

                // The reset message passes true here because it has already bound the services.
                if (!isServiceStatus) {

                    bindAllServices();

                }
                mHanlder.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isPlayingState) {
                            controlView.setVisibility(View.GONE);
                            Animation animation = AnimationUtils.loadAnimation(instance, R.anim.anim_alpha_out);
                            controlView.setAnimation(animation);
                        }
                    }
                }, getResources().getInteger(R.integer.delay_control_view_time));
            }
        }


    }

    /**
     * Pauses rendering, the video and all three services. The bindings stay in place, so
     * bindAllServices can restart the services without rebinding.
     */
    private void pausePlayer() {
        playerCore.pause();
        playerCore.pauseVideo();

        pauseAllServices();

        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Playback is paused first, so the audio stops before the activity finishes.
        if (playerCore != null && playerCore.isPlaying()) {
            updatePlayState(playerCore.isPlaying(), true, false);
        }

        if (!isFinishing()) {
            // An external launch has no calling editor to return to, so it goes to the home screen
            // as well.
            if (isExternalIntent) {
                VideoEditorApplication.goHome(this);
            }
            finishEditor();
        }

    }

    /**
     * Finishes only once isLoadPlayReset is true, which the reset message's delayed runnable sets
     * about 800 ms after load. A back press before that only sets the flag, so the next back press
     * finishes.
     */
    private void finishEditor() {
        LogUtil.info(tag, "isLoadPlayReset:" + isLoadPlayReset);
        if (!isLoadPlayReset) {
            isLoadPlayReset = true;
        } else {
            // Video and player are released and the views removed before the services are unbound.
            if (this.playerCore != null) {
                this.playerCore.releaseVideo();
                this.playerCore.release();
            }

            if (playerViewLayout != null) {
                playerViewLayout.removeAllViews();
            }

            unbindAllServices();

            // Returns the project to the caller under result code 15, with the extra name the
            // editor used to send it.
            Intent intent = new Intent();
            intent.putExtra("serializableImgData", mediaDatabase);
            setResult(15, intent);

            finish();
        }
    }

    /** messageHandler */
    final Handler mHanlder = new Handler() {
        // Runs the messages sent by the player, the clip manager and this activity on the main
        // thread: 0 rewinds, 8 loads the project, 26 and 27 react to the video being prepared and
        // to seeks completing, 5 handles seek-bar drags and 3 handles time updates.
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before setupPlayer has finished or after release are dropped.
            if (playerCore == null || clipManager == null) {
                return;
            }
            switch (msg.what) {


                case 0: {
                    // rewind to the start and pause
                    isPlayingState = true;
                    // Pauses through updatePlayState with isButton true, so the controls stay on
                    // screen at the start.
                    updatePlayState(true, true, false);
                    curTime = 0.0f;
                    // Setting -1 makes the next time update reselect the clip from the render
                    // time.
                    currentClipIndex = -1;
                    selectClip(0, true);
                    mSeekBar.setProgress(0.0f);

                    // Each bound service is seeked to 0 without playing, so the audio restarts in
                    // step with the video.
                    if (audioService != null) {
                        audioService.seekAudio2(0, false);
                    }
                    if (voiceService != null) {
                        voiceService.seekTo(0, false);
                    }
                    if (fxService != null) {
                        fxService.seekAudio(0, false);
                    }

                    playerCore.resetToStart();
                    break;
                }
                case 8: {
                    // FX_STATE_PLAY_RESET_MEDIABASE
                    if (isReadyToPlay) {
                        clipManager.setMediaDatabase(mediaDatabase);

                        // Loads the project into the clip manager and player starting at clip 0,
                        // then sets player state 1.
                        clipManager.refresh(true, 0);

                        playerCore.setPlayState(1);

                        // After 800 ms, playback starts when isPlaying is set. isServiceStatus
                        // true avoids a second bind. The runnable then allows finishEditor to
                        // finish.
                        mHanlder.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isPlaying) {
                                    bindAllServices();
                                    if (playerCore != null && !playerCore.isPlaying()) {
                                        updatePlayState(playerCore.isPlaying(), true, true);
                                    }
                                }
                                isLoadPlayReset = true;
                            }
                        }, 800);
                    }
                    break;
                }
                case 26: {
                    // FX_STATE_PLAY_VIDEO_PREPARED
                    boolean videoPrepareSeekTo = msg.getData().getBoolean("state");
                    // skip a repeated prepare at the same position
                    if (!needSeekVideo && lastPreparedTime == curTime && !videoPrepareSeekTo) {
                        LogUtil.debug("Seek", "prepared: break; fx_play_cur_time:" + curTime);
                        break;
                    }
                    lastPreparedTime = curTime;
                    // The clip is chosen by the player's render time, and the list index is
                    // assumed valid for that time.
                    int tmp_cur_clip_index = clipManager.getClipIndex(playerCore.getRenderTime());
                    ArrayList<ClipEntity> clipList = clipManager.getTimeline().getClipList();
                    LogUtil.debug("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
                    if (clipList != null) {
                        ClipEntity clipCur1 = clipList.get(tmp_cur_clip_index);
                        if (clipCur1.type != MediaType.Image) {
                            // Converts timeline time to a time inside the source file. For
                            // example, curTime 12.0, clip start 10.0 and trim start 3.0 give
                            // local_time 5.0, and seekVideo(5010) ms.
                            final float local_time = curTime - clipCur1.gVideoClipStartTime + clipCur1.trimStartTime;
                            LogUtil.debug("Seek", "prepared: fx_play_cur_time:" + curTime
                                    + " clipCur1.gVideoClipStartTime:" + clipCur1.gVideoClipStartTime + " clipCur1.trimStartTime:" + clipCur1.trimStartTime);
                            LogUtil.debug("Seek", "prepared: local_time:" + local_time + " needSeekVideo:" + needSeekVideo);
                            // Seeks only for a trimmed clip or a pending drag seek, and skips
                            // seeks within the first 0.1 s unless a seek is pending. needSeekVideo
                            // is cleared either way.
                            if (clipCur1.trimStartTime > 0.0f || needSeekVideo) {
                                if (local_time > 0.1 || needSeekVideo) {
                                    mHanlder.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtil.debug("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                            if (playerCore != null) {
                                                playerCore.seekVideo((int) (local_time * 1000) + 10);
                                            }
                                        }
                                    }, 0);
                                }
                                needSeekVideo = false;
                            }
                            // Posted after any seek runnable. Both use a 0 ms delay and the queue
                            // is first in, first out, so the video plays from the new position.
                            mHanlder.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (playerCore != null) {
                                        playerCore.playVideo();
                                    }
                                }
                            }, 0);
                        }
                    }
                    break;
                }
                case 27: {
                    // FX_STATE_PLAY_VIDEO_SEEK_COMPLETE
                    if (currentClipIndex < 0) {
                        currentClipIndex = clipManager.getClipIndex(playerCore.getRenderTime());
                    }
                    // Completed seek position in milliseconds within the source file. It is mapped
                    // back to timeline time only for the log: 10.0 + (5010/1000 - 3.0) = 12.01.
                    int seek_complete = msg.getData().getInt("cur_time_seek_complete");
                    ArrayList<ClipEntity> videoClipList = clipManager.getTimeline().getClipList();
                    if (videoClipList != null) {
                        if (currentClipIndex >= videoClipList.size()) {
                            currentClipIndex = clipManager.getClipIndex(playerCore.getRenderTime());
                        }
                        float trim_time = videoClipList.get(currentClipIndex).trimStartTime;
                        LogUtil.debug("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_complete + " trimStartTime=" + trim_time
                                + " new_time_float=" + (clipManager.getClipStartTime(currentClipIndex) + (seek_complete / 1000.0f - trim_time)));
                    }
                    break;
                }
                case 5: {
                    // FX_STATE_PLAY_DRAG_PROGRESS
                    Bundle bundle = msg.getData();
                    // Player state -1 marks a drag in progress. curTime takes the seek-bar time
                    // from the message.
                    playerCore.setPlayState(-1);
                    int mag;
                    curTime = (Float) msg.obj;
                    int total = (int) (totalTime * 1000);
                    int now = (int) (curTime * 1000);
                    LogUtil.debug("Seek", "mag: curTime==0");
                    if (now != 0) {
                        // Positions within the first 2% of the project snap to 0. For a 100 s
                        // project, 1.5 s gives 100000/1500 = 66, which is at least 50, so it
                        // snaps; 2.5 s gives 40 and is kept.
                        mag = total / now;
                        LogUtil.debug("Seek", "mag:" + mag);
                        if (mag >= 50) {

                            curTime = 0;
                        }
                    } else {
                        LogUtil.debug("Seek", "mag: curTime==0");
                    }
                    // Updates the elapsed-time label before the render time moves.
                    tagTextView1.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) curTime * 1000));

                    float last_play_time = playerCore.getRenderTime();
                    // The render time moves at once. The services are then re-seeked to it with
                    // -1, which neither binds nor pauses them.
                    playerCore.setRenderTime(curTime);

                    updateServicesState(-1);

                    LogUtil.debug("EDITORACTIVITY", "last_play_time:" + last_play_time + ",fx_play_cur_time:" + curTime);
                    // A live "move" only moves time. Clip switching and video seeking wait for the
                    // "up" release.
                    if (!bundle.getString("state").equals("move")) {
                        int index = Integer.valueOf(clipManager.getClipIndex(curTime));
                        ArrayList<ClipEntity> clipList = clipManager.getTimeline().getClipList();


                        if (clipList != null) {
                            // The current index is filled from the render time, which
                            // setRenderTime has already moved to curTime.
                            if (currentClipIndex < 0) {
                                currentClipIndex = clipManager.getClipIndex(playerCore.getRenderTime());
                            }
                            int videoClipListSize = clipList.size();
                            // Both indexes must be inside the timeline before the entities are
                            // read.
                            if (currentClipIndex < videoClipListSize && index < videoClipListSize) {
                                ClipEntity clipCur1 = clipList.get(currentClipIndex);
                                ClipEntity clipCur2 = clipList.get(index);
                                if (bundle.getInt("state") == 2) {
                                    if (playerCore != null) {
                                        playerCore.setDragging(true);
                                    }
                                } else {
                                    // The player's dragging flag is cleared 200 ms later.
                                    mHanlder.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (playerCore != null) {
                                                playerCore.setDragging(false);
                                            }
                                        }
                                    }, 200);
                                }
                                LogUtil.debug("EDITORACTIVITY", "cur_clip_index:" + currentClipIndex + ",index:" + index + "clipCur.type=" + clipCur1.type.toString());
                                if (currentClipIndex != index) {
                                    // Leaving a video clip for an image releases the video
                                    // decoder, which the image does not need.
                                    if (clipCur1.type == MediaType.Video && clipCur2.type == MediaType.Image) {
                                        playerCore.releaseVideo();
                                    }
                                } else if (currentClipIndex == index) {
                                    // Within the same video clip the file is seeked directly,
                                    // using the same timeline-to-file formula as message 26,
                                    // without the 10 ms offset.
                                    if (clipCur1.type == MediaType.Video) {
                                        float trimStartTime = clipCur1.trimStartTime;
                                        float local_time = curTime - clipCur1.gVideoClipStartTime + trimStartTime;
                                        LogUtil.debug("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + local_time);
                                        playerCore.seekVideo((int) (local_time * 1000));
                                    }
                                }
                                // A clip change clears the effect clip cache. For a video target,
                                // needSeekVideo and resetVideoFilePath make the next prepared
                                // message (26) seek into the new file. An image target is drawn at
                                // once.
                                if (currentClipIndex != index) {
                                    LogUtil.debug("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:" + currentClipIndex + " index" + index);
                                    FxGlobal.resetClipCache();
                                    if (clipCur2.type == MediaType.Video) {
                                        if (bundle.getString("state").equals("up")) {
                                            needSeekVideo = true;
                                            LogUtil.debug("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                            playerCore.resetVideoFilePath();
                                        }
                                    } else {
                                        playerCore.showImageClip();
                                    }

                                    // The index is recorded before selectClip, so later time
                                    // updates do not see this as another change.
                                    currentClipIndex = index;
                                    selectClip(index, true);
                                }
                                LogUtil.debug("handler", "index:" + index);
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    // FX_STATE_PLAY_UPDATE_CURRENT_TIME
                    Bundle bundle = msg.getData();
                    // Periodic progress from the player, with the timeline position and project
                    // length in seconds.
                    curTime = bundle.getFloat("cur_time");
                    totalTime = bundle.getFloat("total_time");
                    if (playerCore != null) {
                        // The services follow the player's render time in milliseconds rather than
                        // curTime. Music also re-syncs against the clip manager's timeline.
                        curPlayTimeMs = (int) (playerCore.getRenderTime() * 1000);
                        if (audioService != null) {
                            audioService.setTimelinePos(curPlayTimeMs);
                            audioService.setTimelineController(clipManager, curPlayTimeMs);
                        }
                        if (voiceService != null) {
                            voiceService.setTimeline(curPlayTimeMs);
                        }
                        if (fxService != null) {
                            fxService.setTimeline(curPlayTimeMs);
                        }

                        // Within 50 ms of the end the label shows the total, so the counter ends
                        // on the full length. For example, total 30.00 and cur 29.97 leave 30 ms,
                        // and the label shows the total.
                        if ((totalTime - curTime) * 1000 < 50) {
                            tagTextView1.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (totalTime * 1000)));
                        } else {
                            tagTextView1.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (curTime * 1000)));
                        }
                        mSeekBar.setMax(totalTime);
                        mSeekBar.setProgress(curTime);
                        // Detects a clip boundary. The first detection, when the index is -1,
                        // selects without changeSelected, which also re-seeks the services.
                        int index = Integer.valueOf(clipManager.getClipIndex(curTime));
                        clipManager.setClipChanged(false);
                        if (currentClipIndex != index) {
                            LogUtil.debug("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:" + currentClipIndex + "index:" + index + "fx_play_cur_time:" + curTime);

                            if (currentClipIndex == -1)
                                selectClip(index, false);
                            else
                                selectClip(index, true);
                            ArrayList<ClipEntity> clipList = clipManager.getTimeline().getClipList();
                            // Bounds checks both indexes, because the first detection leaves
                            // currentClipIndex at -1.
                            if (currentClipIndex >= 0 && clipList != null && clipList.size() - 1 >= currentClipIndex) {
                                if (index >= 0 && clipList.size() - 1 >= index) {
                                    ClipEntity clipCur1 = clipList.get(currentClipIndex);
                                    ClipEntity clipCur2 = clipList.get(index);
                                    // Video to image releases the decoder and clears the file
                                    // path, so the next video clip prepares from scratch.
                                    if (clipCur1.type == MediaType.Video && clipCur2.type == MediaType.Image) {
                                        playerCore.releaseVideo();
                                        playerCore.resetVideoFilePath();
                                    } else if (clipCur1.type == MediaType.Image && clipCur2.type == MediaType.Video) {

                                    }
                                }
                            }
                            // Remembers the new clip, so the change is handled once per boundary.
                            currentClipIndex = index;
                        }

                        LogUtil.debug("handler", "index:" + index);
                    }
                    break;
                }

                default:
                    break;
            }
        }

    };


    /**
     * Returns false, so touches on the view are never consumed here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }


    /**
     * The standard SeekBar callbacks are empty, because the custom MSeekbarNew reports through its
     * own listener in initViews.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
    }

    /** 绑定Audio service */
    private AudioClipService audioService = null; // music时间轴

    private boolean isAudioBound = false;
    private boolean isVoiceBound = false;
    private boolean isFxBound = false;


    /**
     * Each service reference is null until its connection callback fires and again after
     * disconnect or unbind, so every use first checks it for null.
     */
    private VoiceClipService voiceService = null; // recorder

    private FxSoundService fxService = null;  // Fx


    /**
     * On connect, the music service gets the project's music and sound list, is moved to the
     * player's current render time, starts and keeps a player reference for syncing.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = ((AudioClipService.LocalBinder) service).getService();
            if (audioService != null) {
                audioService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                audioService.setSoundClips(mediaDatabase.getSoundList());
                if (playerCore != null) {
                    int currentTime = (int) (playerCore.getRenderTime() * 1000);
                    audioService.setTimelinePos(currentTime);
                }
                audioService.startPlay();
                audioService.setPlayerView(playerCore);
            }
        }
    };

    /**
     * Same setup for recorded voice clips: voice list, current time, start, player reference.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceService = ((VoiceClipService.LocalBinder) service).getService();
            if (voiceService != null) {
                voiceService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setSoundClips(mediaDatabase.getVoiceList());
                if (playerCore != null) {
                    int currentTime = (int) (playerCore.getRenderTime() * 1000);
                    voiceService.setTimeline(currentTime);
                }
                voiceService.startPlay();
                voiceService.setView(playerCore.getRenderView());
            }
        }
    };

    /**
     * Same setup for sound effects, which need only the fx sound list before starting at the
     * player's time.
     */
    private ServiceConnection fxConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            fxService = ((FxSoundService.LocalBinder) service).getService();
            if (fxService != null) {
                fxService.setClips(mediaDatabase.getFxSoundEntityList());

                if (playerCore != null) {
                    int currentTime = (int) (playerCore.getRenderTime() * 1000);
                    fxService.setTimeline(currentTime);
                }

                fxService.startPlay();
                fxService.setRenderView(playerCore.getRenderView());
            }
        }
    };

    /**
     * A connected service just restarts with the current player. Otherwise it is bound, and its
     * setup happens in audioConnection once it connects.
     */
    private synchronized void bindAudioService() {
        if (audioService != null) {
            audioService.startPlay();
            audioService.setPlayerView(playerCore);
        } else if (!isAudioBound) {
            Intent serviceIntent = new Intent(this, AudioClipService.class);
            isAudioBound = bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Voice counterpart of bindAudioService, configured through voiceConnection.
     */
    private synchronized void bindVoiceService() {
        if (voiceService != null) {
            voiceService.startPlay();
            voiceService.setView(playerCore.getRenderView());
        } else if (!isVoiceBound) {
            Intent serviceIntent = new Intent(this, VoiceClipService.class);
            isVoiceBound = bindService(serviceIntent, voiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Fx counterpart, configured through fxConnection.
     */
    private synchronized void bindFxSoundService() {
        if (fxService != null) {
            fxService.startPlay();
            fxService.setRenderView(playerCore.getRenderView());
        } else if (!isFxBound) {
            Intent serviceIntent = new Intent(this, FxSoundService.class);
            isFxBound = bindService(serviceIntent, fxConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops playback, clears the reference and unbinds. An exception from unbindService, such as
     * for a connection that is no longer registered, is only printed.
     */
    private synchronized void unbindAudioService() {
        try {
            if (audioService != null) {
                audioService.stopPlay();
                audioService = null;
            }
            if (isAudioBound) {
                isAudioBound = false;
                unbindService(audioConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same teardown for the voice service.
     */
    private synchronized void unbindVoiceService() {
        try {
            if (voiceService != null) {
                voiceService.stopPlay();
                voiceService = null;
            }
            if (isVoiceBound) {
                isVoiceBound = false;
                unbindService(voiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same teardown for the fx service.
     */
    private synchronized void unbindFxSoundService() {
        try {
            if (fxService != null) {
                fxService.stopPlay();
                fxService = null;
            }
            if (isFxBound) {
                isFxBound = false;
                unbindService(fxConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds or restarts music, voice and fx, in that order.
     */
    private synchronized void bindAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxSoundService();
    }

    /**
     * Called from finishEditor, onStop and onDestroy. Each unbind is skipped when there is nothing
     * left to release, so repeated calls do nothing.
     */
    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxSoundService();
    }

    /**
     * Pauses without unbinding, so a later bind call only has to restart.
     */
    private synchronized void pauseAllServices() {
        if (audioService != null) {
            audioService.pausePlay();
        }

        if (voiceService != null) {
            voiceService.pausePlay();
        }

        if (fxService != null) {
            fxService.pausePlay();
        }
    }

    /**
     * Every connected service is first seeked to the player's render time in milliseconds, with
     * its playing flag. For example, 4.25 s gives seek(4250, playing). The index then picks an
     * optional bind (0) or pause (1).
     */
    private synchronized void updateServicesState(int index) {
        if (audioService != null) {
            audioService.seekAudio2((int) (playerCore.getRenderTime() * 1000), playerCore.isPlaying());
        }
        if (voiceService != null) {
            voiceService.seekTo((int) (playerCore.getRenderTime() * 1000), playerCore.isPlaying());
        }

        if (fxService != null) {
            fxService.seekAudio((int) (playerCore.getRenderTime() * 1000), playerCore.isPlaying());
        }

        switch (index) {
            case stateServicesStart:
                bindAllServices();
                break;
            case stateServicesPause:
                pauseAllServices();
                break;
            default:
                break;
        }
    }

    /**
     * Remembers whether playback was running when the activity paused, so onResume restarts it
     * only in that case.
     */
    private boolean wasPlayingOnPause = false;

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug("VIDEOEDIT", "EditorPreviewActivity onPause");
        isWindowFocused = false;
        MobclickAgent.onPause(this);
        if (playerCore != null && playerCore.isPlaying()) {
            wasPlayingOnPause = true;
            playerCore.pause();
            playerCore.pauseVideo();
            pauseAllServices();
        } else {
            wasPlayingOnPause = false;
        }

        if (playerCore != null) {
            playerCore.setActive(false);
            if (this.isFinishing()) {
                playerCore.release();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(tag, "onResume=====");
        MobclickAgent.onResume(this);

        if (wasPlayingOnPause) {
            mHanlder.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playerCore != null) {
                        playerCore.play();
                        playerCore.playVideo();
                    }

                    bindAllServices();
                }
            }, 800);
        }

        if (playerCore != null) {
            playerCore.setActive(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        PerfLogger.log("EditorActivity onStop before:");
        LogUtil.debug("VIDEOEDIT", "EditorActivity onStop");
        unbindAllServices();

        LogUtil.debug("ClearVideoPath", "EditorActivity.onStop");
        PerfLogger.log("EditorActivity onStop after:");
    }


    /**
     * Creates the player view at the computed size and loads the project into it
     */
    private void setupPlayer() {

        // External launches size the view from the clips: computeVideoSize returns the raw size,
        // which is then fitted to the screen the same way onCreate fits the editor's size.
        if (isExternalIntent) {
            int[] videoConfig = computeVideoSize();
            int index = videoConfig[0];
            playerViewWidth = videoConfig[1];
            playerViewHeight = videoConfig[2];

            //以最大视频分辨率显示时，策略是以屏幕最大宽高显示最大视频分辨率视频

            if (playerViewWidth > playerViewHeight) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                //以最大视频宽度长宽算出最大视频高度，并与屏幕高度比较
                if (((playerViewHeight * screenWidth) / playerViewWidth) > screenHeight) {
                    //最大视频高度比较大，以最大视频高度比较屏幕高度
                    playerViewWidth = (playerViewWidth * screenHeight) / playerViewHeight;
                    playerViewHeight = screenHeight;
                } else {
                    //最大视频高度比较小，以最大视频宽度与屏幕宽度比较
                    playerViewHeight = (playerViewHeight * screenWidth) / playerViewWidth;
                    playerViewWidth = screenWidth;

                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                //以最大视频高度长宽算出最大视频宽度，并与屏幕宽度比较
                if (((playerViewWidth * screenHeight) / playerViewHeight) > screenWidth) {
                    //最大高度计算的最大宽度比较大，以最大视频宽度与屏幕宽度比较
                    playerViewHeight = (playerViewHeight * screenWidth) / playerViewWidth;
                    playerViewWidth = screenWidth;
                } else {
                    //最大高度计算的最大宽度比较小，以最大视频高度与屏幕高度比较
                    playerViewWidth = (playerViewWidth * screenHeight) / playerViewHeight;
                    playerViewHeight = screenHeight;

                }
            }
        }

        // Any earlier player is detached and released before a new one is made.
        if (this.playerCore != null) {
            if (this.playerViewLayout != null) {
                playerViewLayout.removeView(playerCore.getView());
            }
            this.playerCore.release();
            this.playerCore = null;
        }
        // EditorSetup is reset before the new view size is stored.
        EditorSetup.init();

        // Clearing clipManager before the check below means the load block always runs.
        clipManager = null;
        // The player reports its state changes to mHanlder.
        playerCore = new PreviewPlayer(this, mHanlder);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(playerViewWidth, playerViewHeight);
        this.playerCore.getView().setLayoutParams(params);
        EditorSetup.setPreviewSize(playerViewWidth, playerViewHeight);
        this.playerCore.getView().setVisibility(View.VISIBLE);

        this.playerViewLayout.removeAllViews();
        this.playerViewLayout.addView(this.playerCore.getView());
        this.playerViewLayout.setVisibility(View.VISIBLE);

        if (clipManager == null) {
            // The player starts at the editor's time and plays clips from editorClipIndex to the
            // last clip.
            playerCore.setRenderTime(editorRenderTime);
            playerCore.setClipRange(editorClipIndex, mediaDatabase.getClipArray().size() - 1);
            clipManager = new ClipManager(this, playerCore, mHanlder);

            LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");


            // Queues the reset message (8). It loads the project once onWindowFocusChanged has set
            // isReadyToPlay.
            Message msg = new Message();
            msg.what = 8;
            mHanlder.sendMessage(msg);

            // Posted after message 8 and run after it in queue order, so the timeline is loaded
            // before the total-duration label is filled.
            mHanlder.post(new Runnable() {
                @Override
                public void run() {
                    if (clipManager.getTimeline() != null) {
                        //init project total time
                        totalTime = clipManager.getTimeline().getTotalDuration();
                        tagTextView2.setText("" + SystemUtility.getTimeMinSecNoMilliFormt((int) (totalTime * 1000)));
                        LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + totalTime);
                    }
                }
            });
        }
    }

    /**
     * Calculate the Video resolution
     * @return int[]
     */
    private int[] computeVideoSize() {
        // Returns {clip-type index, width, height}. A missing project or clip list returns index 0
        // and the current view size.
        if (mediaDatabase == null) {
            return new int[]{0, playerViewWidth, playerViewHeight};
        }
        int index = 0;

        ArrayList<MediaClip> mediaList = mediaDatabase.getClipArray();
        if (mediaList == null) {
            return new int[]{0, playerViewWidth, playerViewHeight};
        }
        int tempEditorWidth = playerViewWidth;
        int tempEditorHeight = playerViewHeight;


        // getClipType returns an Integer index, a list of MediaClipBean and a Boolean mixed flag,
        // read here by position.
        Object[] clipType = mediaDatabase.getClipType();
        index = (Integer) clipType[0];
        ArrayList<MediaClipBean> videoClipList = (ArrayList<MediaClipBean>) clipType[1];
        hasMixedClips = (Boolean) clipType[2];
        int video_mode = mediaDatabase.videoMode;
        // An unset mode (-1) or a theme id above 1 derives the mode from the clip-type index: 0
        // and 1 give 0, 2 gives 2 and 3 gives 1. Other indexes keep the stored mode.
        if (video_mode == -1 || (
                mediaDatabase.getFxThemeU3DEntity() != null &&
                        mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)) {
            switch (index) {
                case 0:
                    video_mode = 0;
                    break;
                case 1:
                    video_mode = 0;
                    break;
                case 2:
                    video_mode = 2;
                    break;
                case 3:
                    video_mode = 1;
                    break;
            }
        }
        // The derived mode is saved into the project only when it has no theme, or one with id 0
        // or less.
        if (mediaDatabase.getFxThemeU3DEntity() == null ||
                mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
            mediaDatabase.videoMode = video_mode;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);

        int count = mediaList.size();


        switch (video_mode) {
            case 0:

                // Mode 0 with index 2 uses a 16:9 box across the screen width. For example, width
                // 1080 gives a height of 1080*9/16 = 607.
                if (index == 2) {
                    tempEditorWidth = screenWidth;
                    tempEditorHeight = screenWidth * 9 / 16;
                } else {
                    // Otherwise the width is the width limit, and the height follows the clip with
                    // the largest width/height ratio among clips with a non-zero width and
                    // orientationType 0. If no clip qualifies, clip 0 is used.
                    FxConfig.useOriginalRatio = true;

                    tempEditorWidth = playerViewWidthLimit;
                    int videoClipListSize = videoClipList.size();
                    if (0 != videoClipListSize) {
                        int maxWidth = 0;
                        int maxHeightIndex = 0;
                        float maxHeightRatio = 0;
                        for (int i = 0; i < videoClipListSize; i++) {
                            MediaClipBean meidaChip = videoClipList.get(i);
                            if (meidaChip.width != 0 && meidaChip.orientationType == 0) {
                                float tmpHeightRatio = (1.0f * meidaChip.width) / meidaChip.height;
                                if (tmpHeightRatio > maxHeightRatio) {
                                    maxHeightRatio = tmpHeightRatio;
                                    maxHeightIndex = i;
                                }
                            }
                        }

                        MediaClipBean maxHeightClip = videoClipList.get(maxHeightIndex);
                        float widthHeight = 0;
                        if (0 == widthHeight) {
                            maxWidth = maxHeightClip.width;
                            widthHeight = (1.0f * maxWidth) / maxHeightClip.height;
                            fxIndex = -1;
                        } else if (0 != maxHeightRatio) {
                            maxWidth = maxHeightClip.width;
                            widthHeight = (1.0f * maxWidth) / maxHeightClip.height;
                            fxIndex = -1;
                        }

                        // For example, a limit of 1080 and a 1920x1080 clip give a height of
                        // 1080*1080/1920 = 607.
                        if (maxHeightClip.width != 0) {
                            tempEditorHeight = maxHeightClip.height * tempEditorWidth / maxHeightClip.width;
                        }
                    }
                }
                break;
            case 1:

                // Mode 1 is a fixed square across the screen width.
                tempEditorWidth = screenWidth;
                FxConfig.useOriginalRatio = false;
                FxConfig.fixedRatio = true;
                tempEditorHeight = tempEditorWidth;

                break;
            case 2:
                FxConfig.useOriginalRatio = true;

                // Mode 2 fixes the height at the height limit, and the width follows the widest
                // clip by ratio among clips with a non-zero height.
                tempEditorHeight = playerViewHeightLimit;
                int videoClipListSize = videoClipList.size();
                if (0 != videoClipListSize) {
                    int maxHeight = 0;
                    int maxWidthIndex = 0;
                    float maxWidthRatio = 0;

                    for (int i = 0; i < videoClipListSize; i++) {
                        MediaClipBean meidaChip = videoClipList.get(i);
                        if (meidaChip.height != 0) {
                            float tmpWidthRatio = (1.0f * meidaChip.width) / meidaChip.height;
                            if (tmpWidthRatio > maxWidthRatio) {
                                maxWidthRatio = tmpWidthRatio;
                                maxWidthIndex = i;
                            }
                        }
                    }

                    MediaClipBean maxWidthClip = videoClipList.get(maxWidthIndex);
                    float widthHeight = 0;

                    if (0 == widthHeight) {
                        maxHeight = maxWidthClip.height;
                        widthHeight = (1.0f * maxWidthClip.width) / maxHeight;
                        fxIndex = -1;
                    } else if (0 != maxWidthRatio) {
                        maxHeight = maxWidthClip.height;
                        widthHeight = (1.0f * maxWidthClip.width) / maxHeight;
                        fxIndex = -1;
                    }

                    // For example, a height limit of 1080 and a 1920x1080 clip give a width of
                    // 1920*1080/1080 = 1920, which the clamp below cuts to the screen width.
                    if (maxWidthClip.width != 0) {
                        tempEditorWidth = maxWidthClip.width * tempEditorHeight / maxWidthClip.height;
                    }

                }
                break;
            default:
                break;
        }

        // Each dimension is clamped to the screen separately, so the aspect ratio can change here.
        if (tempEditorWidth > screenWidth) {
            tempEditorWidth = screenWidth;
        }
        if (tempEditorHeight > screenHeight) {
            tempEditorHeight = screenHeight;
        }

        // Themes above id 1 use the full screen width, with 4:3 for ratios up to 14/9 and 16:9
        // above that. For example, width 1080 at ratio 16/9 gives 607, and at ratio 4/3 gives 810.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            float ratio = (1.0f * tempEditorWidth / tempEditorHeight);
            tempEditorWidth = screenWidth;
            if (ratio <= 10.0 / 9 || ratio <= 14.0 / 9) {
                tempEditorHeight = (int) (tempEditorWidth * 3.0 / 4);
                FxConfig.fixedRatio = true;
            } else {
                tempEditorHeight = (int) (tempEditorWidth * 9.0 / 16);
                FxConfig.fixedRatio = true;
            }
        } else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1 &&
                mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
            // A title fold forces full width. Fold size 1 or ratios up to 10/9 become square.
            // Ratios up to 14/9 become 4:3 only if the theme has a "4" directory. Wider ratios
            // become 16:9 only if a "16" directory exists; otherwise they become square.
            float ratio = (1.0f * tempEditorWidth / tempEditorHeight);
            tempEditorWidth = screenWidth;
            if (mediaDatabase.titleEntity.foldSize == 1 && tempEditorWidth != tempEditorHeight) {
                tempEditorHeight = tempEditorWidth;
                FxConfig.fixedRatio = true;
            } else if (ratio <= 10.0 / 9) {
                tempEditorHeight = tempEditorWidth;
                FxConfig.fixedRatio = true;
            } else if (ratio <= 14.0 / 9) {
                File file = new File(mediaDatabase.titleEntity.themeFilePath + "4");
                FxConfig.fixedRatio = true;
                if (file.isDirectory()) {
                    tempEditorHeight = (int) (tempEditorWidth * 3.0 / 4);
                } else {
                    tempEditorHeight = tempEditorWidth;
                }

            } else {
                File file = new File(mediaDatabase.titleEntity.themeFilePath + "16");
                FxConfig.fixedRatio = true;
                tempEditorHeight = (int) (tempEditorWidth * 9.0 / 16);
                if (!file.isDirectory()) {
                    tempEditorHeight = tempEditorWidth;
                }
            }
        }
        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        // The index is returned alongside the size, so the caller gets the clip type from the same
        // call.
        return new int[]{index, tempEditorWidth, tempEditorHeight};
    }

    /**
     * On the first focus, sets up the player and seeks to the editor's position
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Builds the player on the first focus only, when the window is attached, and afterwards
        // seeks into the editor's clip.
        LogUtil.debug(tag, "onWindowFocusChanged==============" + hasFocus);
        // Set true on every focus change, whether focus was gained or lost.
        isWindowFocused = true;
        if (isFirstFocus) {
            isFirstFocus = false;
            // Both size limits are set from playerViewWidth, so computeVideoSize uses one value
            // for both dimensions.
            playerViewHeightLimit = playerViewWidth;
            playerViewWidthLimit = playerViewWidth;
            setupPlayer();
            // Marked ready right after setupPlayer, so the queued reset message (8) loads the
            // project when it runs.
            isReadyToPlay = true;
            // After 800 ms a video clip is seeked to the editor's offset within it. For example,
            // editorRenderTime 12.5 and a clip start of 10.0 give 2500 ms, which is added to the
            // clip's trim start.
            mHanlder.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaClip clip = mediaDatabase.getClip(editorClipIndex);
                    if (playerCore != null && clip != null) {
                        if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                            float clipStart = clipManager.getClipStartTime(editorClipIndex);
                            int tempClipTime = (int) ((editorRenderTime - clipStart) * 1000);
                            playerCore.seekVideo(clip.getTrimStartTime() + tempClipTime);
                        }
                    }
                    // Shows the editor's start time even when the clip is an image and no seek
                    // happens.
                    tagTextView1.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (editorRenderTime * 1000)));
                }
            }, 800);

        }
    }

    /**
     * Destroy the objects
     */
    @Override
    protected void onDestroy() {
        // Releases the player and its view, unbinds the services, then releases the global effect
        // state.
        super.onDestroy();
        if (playerCore != null) {
            if (playerViewLayout != null) {
                playerViewLayout.removeView(playerCore.getView());
            }
            playerCore.release();
            playerCore = null;
        }

        unbindAllServices();

        LogUtil.debug("ClearVideoPath", "EditorActivity.onDestroy");
        FxGlobal.release();
    }

    /**
     * Set to -1 by computeVideoSize when it picks a reference clip.
     */
    int fxIndex;
    /**
     * Size limits filled on the first focus, which computeVideoSize uses as the base width (mode
     * 0) or height (mode 2).
     */
    int playerViewWidthLimit;
    int playerViewHeightLimit;
    /**
     * Set after setupPlayer; the reset message (8) loads nothing until it is true.
     */
    private boolean isReadyToPlay = false;
    /**
     * Set by a release onto another video clip, and consumed by the next prepared message to force
     * a seek into the new file.
     */
    private boolean needSeekVideo;
    private boolean isWindowFocused;
    /**
     * curTime of the last handled prepared message, used to drop repeats at the same position.
     */
    private float lastPreparedTime;
    /**
     * True when the project was built from another app's intent, which changes sizing, the menu
     * and back behaviour.
     */
    private boolean isExternalIntent;
    /**
     * Guards finishEditor, which finishes only after the reset message's delayed runnable has set
     * this flag.
     */
    private boolean isLoadPlayReset;
    private Handler adsInitHandler;
    private RelativeLayout rlSeekbar;
    private MSeekbarNew mSeekBar;
    private TextView tagTextView1, tagTextView2;
    private MediaClip currentClip;
    float curTmp = 0.0f;
    float fxTotalDurationFloatVideoClip = 0;
    int lastSeekState = 0;
    int lastClickSeekIndex = 0;
    boolean isInitMove = false;
    float new_time_seconds = 0;

    /**
     * Makes index the project's current clip and falls back to clip 0 when that index yields no
     * clip, for example -1. Passing changeSelected false also re-seeks every service to the render
     * time. Every call sets mediaDatabase.isExecution.
     */
    public void selectClip(int index, boolean changeSelected) {
        mediaDatabase.setCurrentClip(index);
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null) {
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        if (!changeSelected) {
            updateServicesState(-1);
        }
        mediaDatabase.isExecution = true;
    }

    /**
     * show buy pro dialog
     */
    public void showBuyProDialog() {
        // Logs the show event, then opens a dialog whose confirm button starts the pro purchase
        // flow. Cancel, and any key on the dialog, go home.
        MobclickAgent.onEvent(instance, "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        String buyButtonText = getString(R.string.setting_purchase);
        Dialog dialog = DialogUtil.showDialog(this,
                getString(R.string.choose_4k_buypro_title),
                getString(R.string.choose_4k_buypro_content),
                true,
                false,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(instance, "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                        VideoEditorApplication.openProPurchase(instance, "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
                    }

                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.goHome(EditorPreviewActivity.this);
                    }
                },
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        VideoEditorApplication.goHome(EditorPreviewActivity.this);
                        return false;
                    }
                }, false);
        // The confirm button is relabeled with the purchase text and the cancel text recolored
        // after the dialog is built.
        Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        okBtn.setText(buyButtonText);
        Button exitBtn = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        exitBtn.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Goes home and returns false, so loadIntentData can return this call directly as a failed
     * load.
     */
    private boolean exitToHome() {
        VideoEditorApplication.goHome(this);
        return false;
    }

}
