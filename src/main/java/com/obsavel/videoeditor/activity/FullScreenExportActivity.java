/*
 * Runs a full-screen export of a MediaDatabase project to a video or GIF file, then sends the
 * finished file to the chosen share route. onCreate works out two sizes from intent extras and the
 * display: the on-screen size of the render view and the encoded output size. initViews builds the
 * transparent PreviewPlayer surface and the progress UI. The first window-focus gain starts
 * ClipManager, the fly-in animations and the ads. After that the export runs on uiHandler
 * messages: progress, hardware-encoder errors that restart output, cancellation, and an end
 * message that records the draft result, releases the renderer and opens the editor or a share
 * target. Many flags live in statics of PreviewPlayer, FxConfig and AdLoadingDialog, so onDestroy
 * and the end handler reset them.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore.Video;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.intowow.sdk.NativeAd;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AdLoadingDialog;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.fullscreen.ad.FullScreenAdController;
import com.obsavel.videoeditor.ads.IntowowFullScreen;
import com.obsavel.videoeditor.ads.handle.FullScreenAdHandle;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.config.ExportNotification;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.ads.scroll.ScrollAdListener;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.LocaleUtil;
import com.obsavel.videoeditor.util.ExportProgressManager;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.MessageCenter;
import com.obsavel.videoeditor.util.ScreenStateMonitor;
import com.obsavel.videoeditor.util.StatisticsUtil;
import com.obsavel.videoeditor.view.BezierImageView;
import com.obsavel.videoeditor.view.WaveLoadingView;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxEngineState;
import hl.productor.fxlib.FxPlayMode;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.player.PreviewPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * 视频全屏导出页面
 */
public class FullScreenExportActivity extends BaseActivity implements ScrollAdListener{
    private String tag = "FullScreenExportActivity";

    /**
     * Renders the export frames. It is created in initViews with uiHandler as its callback. The
     * end message (24) releases it, detaches it and sets it to null, so code that runs later, such
     * as the runnable started by message 52, checks it for null first.
     */
    private PreviewPlayer glView = null;
    private RelativeLayout openGlContainer;
    private RelativeLayout exportFrame;
    private ProgressBar progressBar;
    private WaveLoadingView waveLoadingView;
    private BezierImageView leftFirstView;
    private BezierImageView rightFirstView;
    private BezierImageView leftSecondView;
    private BezierImageView rightSecondView;
    private BezierImageView middleView;
    private TextView progressText;
    private TextView exportTipsText;
    private Button cancelButton, backstageButton;
    /**
     * Created once by startExportEngine. Its null check is what stops a second focus gain from
     * building a second engine.
     */
    private ClipManager exportEngine = null;
    /**
     * The project from the "serializableImgData" extra, or null if the extra is missing. This
     * class writes its isDraftExportSuccessful and isSWEncodeMode fields and persists them through
     * saveDraft. It is forwarded to the editor, share and result screens.
     */
    private MediaDatabase mediaDatabase = null;
    private Context context = null;
    private int glWidth; // 渲染画面的宽
    private int glHeight; // 渲染画面的高
    private int glExportWidth; // 导出视频的宽
    private int glExportHeight; // 导出视频的高
    private int screenWidth; // 设备屏幕的宽
    private int screenHeight; // 设备屏幕的高
    /**
     * Set to true by initViews and cleared on the first focus gain. This makes the deferred start
     * in onWindowFocusChanged run exactly once, after the window has been laid out.
     */
    private boolean pendingInit = false;
    private ExportNotification exportNotifier = null; // 系统通知栏对象
    private PackageManager packageManager; // 系统应用包管理对象
    /**
     * Set by both cancel paths and by message 23. Message 24 reads it to choose the cancel branch
     * (delete the output, reopen the editor) over the success branch, and clears it there.
     */
    private boolean exportCancelled = false;
    /**
     * Progress messages (22) are dropped while this is false. startExportEngine sets it to true
     * and both branches of message 24 set it back to false.
     */
    private boolean exporting = false;
    /**
     * Stage value copied from the latest progress message (0, 1 or 2). It chooses both the part of
     * the bar the raw progress maps into and which native abort a cancel calls.
     */
    private int exportState = 0;
    /**
     * Quality from the "exportvideoquality" extra, default 1. Values 2 and 3 size the frame from
     * FxConfig.fixResolutionShort. Value 3 also changes which tip is shown. For GIF exports it
     * picks the output width.
     */
    private int exportQuality = 1;
    /**
     * Double-press window for the small-screen layout. It is true for two seconds after a first
     * cancel press, and a second press inside that window aborts.
     */
    private boolean stopRequested = false;
    /**
     * Mirrors the screen on and off callbacks from screenReceiver.
     */
    private boolean screenOn = true;
    private boolean focusHandled = false;
    /**
     * The last focus value passed to onWindowFocusChanged. It is updated even when focus is lost.
     */
    private boolean hasWindowFocus = true;
    private ScreenStateMonitor screenReceiver;
    
    /**
     * Points to the current activity from onCreate on. The MessengerUtils share in message 24
     * passes it as the calling Activity.
     */
    public static FullScreenExportActivity instance = null ;

    /**
     * Marker extras. The GIF checks compare each one case-insensitively with a fixed key string,
     * and a null extra simply fails the test.
     */
    private String gifVideoActivity = "";
    private String gifPhotoActivity = "";
    private String singleVideoToGif = "";

    /**
     * Read from "editor_mode" and forwarded unchanged to ShareResultActivity.
     */
    private String editorMode = "";
    //用于滚动显示的文字
    private TextView fullContextView;
    /**
     * Tip strings from R.array.text_full_context. Message 1000 shows them in turn, and
     * fullContextIndex wraps to 0 after the last one.
     */
    private String[] fullContextTexts;
    private int fullContextIndex = 0;
    private Runnable tipRotationRunnable = null;

    /**
     * Only in developer mode, shows a tappable row that flips FxConfig's export-info flag. The
     * label names the action the next tap will take, so it shows the opposite of the current flag.
     * The click handler reads the old flag, sets the label from it, then stores the inverse. For
     * example, with the flag off the row reads "打开导出详情", and one tap turns the flag on and sets
     * the label to "关闭导出详情". It is called once, from the first focus gain.
     */
    private void setupExportInfoTip() {
        boolean isDeveloperMode = Tools.isDebugMode(this);
        if (isDeveloperMode == true) {
            RelativeLayout rl_show_exportinfo_tip =
                    (RelativeLayout) findViewById(R.id.rl_show_exportinfo_tip);
            final TextView tv_show_exportinfo_tip =
                    (TextView) findViewById(R.id.tv_show_exportinfo_tip);
            boolean showExportLogPanelStatus = FxConfig.isShowExportInfo(context);
            if (showExportLogPanelStatus == true) {
                tv_show_exportinfo_tip.setText("关闭导出详情");
            }
            else {
                tv_show_exportinfo_tip.setText("打开导出详情");
            }
            rl_show_exportinfo_tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean showExportLogPanelStatusNew =
                            FxConfig.isShowExportInfo(context);
                    if (showExportLogPanelStatusNew == false) {
                        tv_show_exportinfo_tip.setText("关闭导出详情");
                    }
                    else {
                        tv_show_exportinfo_tip.setText("打开导出详情");
                    }
                    FxConfig.setShowExportInfo(context,!showExportLogPanelStatusNew);
                }
            });
            rl_show_exportinfo_tip.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Parsed from the string extra "exporttype" and forwarded to ShareResultActivity as an int. It
     * stays -1 when the extra is absent. A string that is not a number makes Integer.valueOf throw
     * in onCreate.
     */
    private int exportType = -1;
    private String editorType = "";

    /**
     * Handles the ad broadcasts registered in onCreate. A show request puts the next native ad
     * into the current container. A first-show request asks nativeAdManager to show it. On a show
     * failure, the controller's own ad platform is used when one is set (its refresh schedule is
     * started only once); otherwise the native ad is tried again.
     */
    private BroadcastReceiver intowowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.log("FullScreenAD", "Shareactity has reached " );
            String action = intent.getAction();
            if (action.equals("ad_intowow_show")) {
                showNativeAd();
            } else if (action.equals("ad_intowow_first_show")) {
                if (nativeAdManager!= null) {
                    LogUtil.log("FullScreenAD", "AD_INTOWOW_FIRST_SHOW");
                    nativeAdManager.showIntowowAd();
                }
            } else if (action.equals("ad_intowow_show_failed")) {
                if (nativeAdManager != null) {
                    LogUtil.log("FullScreenAD", "AD_INTOWOW_SHOW_FAILED");
                    if (!TextUtils.isEmpty(nativeAdManager.getAdPlatform())) {
                        //如果存在第三方在线广告则加载第三方在线广告
                        if (nativeAdManager.scheduled == false) {
                            // The scheduled flag keeps the refresh schedule from being started a
                            // second time when several failures arrive.
                            nativeAdManager.scheduleAdRefresh();
                            nativeAdManager.showAd();
                        }
                    } else {
                        LogUtil.log("FullScreenAD", "INTOWOW加载失败，native 失败");
                        showNativeAd();
                    }
                }

            }
        }
    };
    /**
     * Only written, and only reset to false in onDestroy.
     */
    boolean fullScreenAdActive = false;

    /**
     * Copy of AdLoadingDialog.outputFilePath taken on success, before that static is cleared. The
     * share branches and onResume use this copy.
     */
    private String exportPath;
    /**
     * Store links made of VideoEditorApplication.marketUrlPrefix plus an app id, and three fixed
     * web links.
     */
    String instagramUrl = VideoEditorApplication.marketUrlPrefix +
            "apps/details?id=com.instagram.android";
    String youtubeUrl = VideoEditorApplication.marketUrlPrefix +
            "apps/details?id=com.google.android.youtube";
    String facebookUrl = VideoEditorApplication.marketUrlPrefix +
            "apps/details?id=com.facebook.katana";
    String whatsappUrl = VideoEditorApplication.marketUrlPrefix +
            "apps/details?id=com.whatsapp";
    String lineUrl = VideoEditorApplication.marketUrlPrefix +
            "apps/details?id=jp.naver.line.android";
    String wechatUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
    /**
     * Chooses the route after a successful export in message 24. Channels 0 and 1 open an in-app
     * screen and finish. The other numbered channels send the file to an outside target. The
     * default is 0.
     */
    private int shareChannel = 0;
    /**
     * Set on success before the share routes run. For routes that leave this activity open, the
     * next onResume sees it and opens ShareResultActivity in place of this screen.
     */
    private boolean pendingShareResult = false;
    /**
     * Taken in onResume and released in onPause, so it is held only while the activity is in the
     * foreground.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * The "name" extra. It goes to glView.setName, and onExportSuccess receives only whether it is
     * non-empty.
     */
    private String exportName = "";
    private int exportOrdinal = 0;

    /**
     * Slide animations used to swap the two ad containers. createAnimations builds them only when
     * ads are shown.
     */
    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * Two ad containers used in turn. Both are null on the small-screen layout, so every use is
     * behind the same small-screen test.
     */
    private RelativeLayout stayAdLayout;
    private RelativeLayout nextAdLayout;
    /**
     * Size for native ad media views. initAds2 reads it from stayAdLayout after layout, and until
     * then both values are 0.
     */
    private int adHeight = 0;
    private int adWidth = 0;
    /**
     * True when nextAdLayout holds the ad on screen, false when stayAdLayout does. It starts true,
     * so the first native ad goes into nextAdLayout.
     */
    private boolean adShowingFirst = true;
    /**
     * Created only when ads are not removed and the layout is not the small one, so every use
     * checks it for null.
     */
    private FullScreenAdController nativeAdManager;

    /**
     * Reads the request, sizes the frame and the output, inflates the layout and registers
     * listeners. The export itself waits for the first focus gain. The sizing must finish before
     * initViews, because initViews passes glWidth, glHeight and the export size to PreviewPlayer
     * and EditorSetup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.log(tag, "onCreate begin");
        super.onCreate(savedInstanceState);
        this.context = this;
        // Published before anything else so the static reference is valid while the activity
        // exists.
        instance = this;

        // Keeps the display on during the export. onResume also takes a wake lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registering uiHandler lets code that holds MessageCenter post export messages to this
        // activity.
        MessageCenter.getInstance().addHandler(uiHandler);

        packageManager = this.getPackageManager();
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");

        // Unknown values simply fall to the non-2/3 sizing path and the GIF default width.
        exportQuality = getIntent().getIntExtra("exportvideoquality", 1);

        DisplayMetrics dm;
        dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // If the caller did not pass the preview size, the full display size is used, which treats
        // the source as display-shaped.
        glWidth = intent.getIntExtra("glViewWidth", screenWidth);
        glHeight = intent.getIntExtra("glViewHeight", screenHeight);

        shareChannel = intent.getIntExtra("shareChannel", 0);
        exportName = intent.getStringExtra("name");
        exportOrdinal = intent.getIntExtra("ordinal", 0);
        gifVideoActivity = intent.getStringExtra("gif_video_activity");
        gifPhotoActivity = intent.getStringExtra("gif_photo_activity");
        singleVideoToGif = intent.getStringExtra("singleVideoToGif");
        editorMode = intent.getStringExtra("editor_mode");
        String strExportType = intent.getStringExtra("exporttype");
        if (strExportType != null) {
            exportType = Integer.valueOf(strExportType);
        }
        editorType = intent.getStringExtra("editorType");
        if (editorType == null) {
            editorType = "";
        }

        // isRenderLandscape records a source wider than tall. isLandscape is cleared again below
        // when that frame fits the display unrotated, so only a frame that has to be rotated keeps
        // it.
        boolean isRenderLandscape = false;
        boolean isLandscape = false;
        if (glWidth > glHeight) {
            isRenderLandscape = true;
            isLandscape = true;
        }
        {
            // Long-side ratio bands: under 1.3 picks FxConfig's low-ratio width and under 1.7 the
            // middle one, anything wider the high one. Qualities 2 and 3 ignore the ratio and use
            // fixResolutionShort.
            if (isLandscape) {
                float whRatio = glWidth * 1.0f / glHeight;
                int maxPerFixResolution = FxConfig.fixResolutionShort;
                int FIX_WIDTH = 0;
                if (exportQuality == 2
                        || exportQuality == 3) {
                    FIX_WIDTH = maxPerFixResolution;
                }
                else {
                    if (whRatio < 1.3f) {
                        FIX_WIDTH = FxConfig.fixWidthLowRatio;
                    }
                    else if (whRatio < 1.7f) {
                        FIX_WIDTH = FxConfig.fixWidthMiddleRatio;
                    }
                    else {
                        FIX_WIDTH = FxConfig.fixWidthHighRatio;
                    }
                }
                // tempWidth is the long side the frame would need at FIX_WIDTH, trimmed down to a
                // multiple of 8. Only its comparison with the display width is used. For example,
                // a FIX_WIDTH of 720 at 1280/720 gives 1279, trimmed to 1272.
                int tempWidth = (int) (whRatio * FIX_WIDTH);
                int tmpMod = tempWidth % 8;
                tempWidth = tempWidth - tmpMod;
                FIX_WIDTH = FIX_WIDTH - FIX_WIDTH % 8;

                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
                // When that long side is wider than the display, the display axes are swapped and
                // the frame is fitted into the rotated display. Example: 1280x720 on a 1080x1920
                // display with tempWidth 1272. The screen becomes 1920x1080. tempglWidth =
                // 720*1920/1280 = 1080, which is not above 1080, so the frame becomes 1920x1080
                // and isLandscape stays true.
                if (tempWidth > screenWidth) {
                    screenWidth = dm.widthPixels;
                    screenHeight = dm.heightPixels;
                    screenWidth = dm.heightPixels;
                    screenHeight = dm.widthPixels;
                    int tempglWidth = glHeight * screenWidth / glWidth;
                    // If fitting to the full rotated width would make the frame too tall, it is
                    // fitted to the full height instead. Integer division truncates here, so
                    // fitted sizes can be a few pixels short of a standard size.
                    if (tempglWidth > screenHeight) {
                        glWidth = glWidth * screenHeight / glHeight;
                        glHeight = screenHeight;
                    }
                    else {
                        glHeight = glHeight * screenWidth / glWidth;
                        glWidth = screenWidth;
                    }
                }
                else {
                    // The frame is fitted unrotated. It uses full width when scaling to full
                    // height would be too wide, otherwise full height. Clearing isLandscape stops
                    // the view size from being swapped later, while isRenderLandscape keeps the
                    // output landscape.
                    int tempglWidth = glWidth * screenHeight / glHeight;
                    if (tempglWidth > screenWidth) {
                        glHeight = glHeight * screenWidth / glWidth;
                        glWidth = screenWidth;
                        isRenderLandscape = true;
                        isLandscape = false;
                    }
                    else {
                        glWidth = glWidth * screenHeight / glHeight;
                        glHeight = screenHeight;
                        isRenderLandscape = true;
                        isLandscape = false;
                    }
                }
            }
            else {
                // Portrait or square source, with the ratio taken height over width. Only the fit
                // step at the end of this branch sets the frame. For 720x1280 on 1080x1920,
                // tempglWidth = 720*1920/1280 = 1080, not above 1080, so the frame becomes
                // 1080x1920.
                float whRatio = glHeight * 1.0f / glWidth;
                int maxPerFixResolution = FxConfig.fixResolutionShort;
                int FIX_WIDTH = 0;
                if (exportQuality == 2
                        || exportQuality == 3) {
                    FIX_WIDTH = maxPerFixResolution;
                }
                else {
                    if (whRatio < 1.3f) {
                        FIX_WIDTH = FxConfig.fixWidthLowRatio;
                    }
                    else if (whRatio < 1.7f) {
                        FIX_WIDTH = FxConfig.fixWidthMiddleRatio;
                    }
                    else {
                        FIX_WIDTH = FxConfig.fixWidthHighRatio;
                    }
                }
                int tempWidth = (int) (whRatio * FIX_WIDTH);
                int tmpMod = tempWidth % 8;
                tempWidth = tempWidth - tmpMod;
                FIX_WIDTH = FIX_WIDTH - FIX_WIDTH % 8;

                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
                int tempglWidth = glWidth * screenHeight / glHeight;
                if (tempglWidth > screenWidth) {
                    glHeight = glHeight * screenWidth / glWidth;
                    glWidth = screenWidth;
                }
                else {
                    glWidth = glWidth * screenHeight / glHeight;
                    glHeight = screenHeight;
                }
            }
        }

        LogUtil.log(tag, "onCreate formatExportSize befor glWidth:" + glWidth
                + " glHeight:" + glHeight);
        // Sizes within 16 pixels of 720x1280, 1080x1920 or their landscape forms snap to the exact
        // size, so a fitted 1072x1904 becomes 1080x1920. No size can be near both pairs, so the
        // two checks are independent.
        if (Math.abs(glWidth - 720) <= 16 && Math.abs(glHeight - 1280) <= 16) {
            glWidth = 720;
            glHeight = 1280;
        }
        else if (Math.abs(glHeight - 720) <= 16
                && Math.abs(glWidth - 1280) <= 16) {
            glWidth = 1280;
            glHeight = 720;
        }
        if (Math.abs(glWidth - 1080) <= 16 && Math.abs(glHeight - 1920) <= 16) {
            glWidth = 1080;
            glHeight = 1920;
        }
        else if (Math.abs(glHeight - 1080) <= 16
                && Math.abs(glWidth - 1920) <= 16) {
            glWidth = 1920;
            glHeight = 1080;
        }
        LogUtil.log(tag, "onCreate formatExportSize after glWidth:" + glWidth
                + " glHeight:" + glHeight);

        // Rotated landscape: the output takes the long side as width, and the view gets the
        // swapped portrait size. Continuing the 1920x1080 example, the output is 1920x1080 and the
        // view 1080x1920.
        if (isLandscape) {
            glExportWidth = Math.max(glWidth, glHeight);
            glExportHeight = Math.min(glWidth, glHeight);
            glWidth = glExportHeight;
            glHeight = glExportWidth;
        }
        else {
            // Unrotated frame: the output's orientation follows the source through
            // isRenderLandscape, and the view size is left as fitted.
            if (isRenderLandscape) {
                glExportWidth = Math.max(glWidth, glHeight);
                glExportHeight = Math.min(glWidth, glHeight);
            }
            else {
                glExportHeight = Math.max(glWidth, glHeight);
                glExportWidth = Math.min(glWidth, glHeight);
            }
        }
        // && binds tighter than ||, so this is true when either GIF marker matches.
        if (gifPhotoActivity != null && gifPhotoActivity.equalsIgnoreCase("gif_photo_activity") || gifVideoActivity != null && gifVideoActivity.equalsIgnoreCase("gif_video_activity")) {
            //gif导出设置分辨率
            int exportGifWidth = 640;
            // Quality 1 gives 320, 2 gives 480, 3 gives 640, and any other value keeps the 640
            // default.
            switch (exportQuality) {
                case 1:
                    exportGifWidth = 320;
                    break;
                case 2:
                    exportGifWidth = 480;
                    break;
                case 3:
                    exportGifWidth = 640;
                    break;
                default:
                    break;
            }
            //计算新的导出分辨率wh
            float ratio = (float) glExportWidth / (float) glExportHeight;
            // The long side becomes the GIF width and the short side follows the ratio, truncated.
            // For 1920x1080 at quality 2, ratio 1.777 gives 480x270.
            if (glExportWidth > glExportHeight) {
                glExportWidth = exportGifWidth;
                glExportHeight = (int) ((float) glExportWidth / ratio);
            } else {
                glExportHeight = exportGifWidth;
                glExportWidth = (int) ((float) glExportHeight * ratio);
            }
        }

        //480*320屏幕使用单独布局
        if ((VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight) == 153600) {
            setContentView(R.layout.activity_fullscreen_export_480x320);

        } else {
            setContentView(R.layout.activity_fullscreen_export);
        }
        initViews();
        // The listener only updates screenOn. onDestroy releases the monitor.
        screenReceiver = new ScreenStateMonitor(this);
        screenReceiver.setListener(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                LogUtil.log(tag, "onScreenOn");
                screenOn = true;
            }

            @Override
            public void onScreenOff() {
                LogUtil.log(tag, "onScreenOff");
                screenOn = false;
            }
        });
        // The receiver is unregistered either by the cancel dialog or by onDestroy, whichever runs
        // first. Both calls are wrapped in try/catch because unregistering a receiver that is no
        // longer registered throws.
        IntentFilter actionFilter = new IntentFilter();

        actionFilter.addAction("ad_intowow_show");
        actionFilter.addAction("ad_intowow_first_show");
        actionFilter.addAction("ad_intowow_show_failed");
        actionFilter.addAction("ad_full_screen_re");
        registerReceiver(intowowReceiver, actionFilter);
    }

    /**
     * Back is ignored for a single-video-to-GIF export. Otherwise it runs the same confirmation as
     * the cancel button.
     */
    @Override
    public void onBackPressed() {
        if (singleVideoToGif != null && singleVideoToGif.equals("single_video_to_gif")) {

        } else {
            confirmCancelExport();
        }


    }

    /**
     * Runs the deferred start on the first focus gain after initViews. By then the views have been
     * measured, so initAds2 and animateAdView see real sizes and positions. Losing focus returns
     * right away. Later gains find pendingInit false and only log.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.log(tag, "onWindowFocusChanged begin " + " hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        hasWindowFocus = hasFocus;
        if (hasFocus == false) {
            LogUtil.log(tag, "onWindowFocusChanged-wh hasFocus == false");
            return;
        }
        if (pendingInit) {
            pendingInit = false;

            setupExportInfoTip();

            // The widgets are reset to 0% before startExportEngine sends message 21, which makes
            // the export frame visible.
            updateProgress(0);

            startExportEngine();
            boolean isSmallScreen = VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight == 153600;
            // The bezier views, the wave view and the ad containers exist only in the full layout.
            // The three delayed posts start the fly-ins at 300, 800 and 1300 ms, each flight
            // lasting 1500 ms. The outer pairs move together and the middle view moves last.
            if (!isSmallScreen) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        leftFirstView.setVisibility(View.VISIBLE);
                        rightFirstView.setVisibility(View.VISIBLE);
                        animateAdView(leftFirstView, 1500);
                        animateAdView(rightFirstView, 1500);
                    }
                }, 300);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        leftSecondView.setVisibility(View.VISIBLE);
                        rightSecondView.setVisibility(View.VISIBLE);
                        animateAdView(leftSecondView, 1500);
                        animateAdView(rightSecondView, 1500);
                    }
                }, 800);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        middleView.setVisibility(View.VISIBLE);
                        animateAdView(middleView, 1500);
                    }
                }, 1300);
                // Ads start only when they are not removed. The controller gets the measured
                // container size first, then its refresh schedule starts unless it is already
                // running.
                if(!AppSettings.isAdsRemoved(context)) {
                    initAds2();
                    if (nativeAdManager != null) {
                        if (!nativeAdManager.scheduled) {
                            nativeAdManager.scheduleAdRefresh();
                            nativeAdManager.showAd();
                        }
                    }
                }
            }
            LogUtil.log(tag, "onWindowFocusChanged glWidth:"
                    + this.glView.getView().getWidth() + " glHeight:"
                    + this.glView.getView().getHeight() + " glExportWidth:"
                    + glExportWidth + " glExportHeight:" + glExportHeight);
        }
        focusHandled = false;
    }

    /**
     * Initialises the IntowowFullScreen singleton and gives the controller the size of
     * stayAdLayout. getWidth and getHeight return 0 before layout, which is why this runs from the
     * focus callback and not from onCreate.
     */
    private void initAds2() {
        IntowowFullScreen.getInstance().initAds(context);

        adHeight = stayAdLayout == null?200: stayAdLayout.getHeight();
        adWidth = stayAdLayout.getWidth();

        if(nativeAdManager!=null){
            nativeAdManager.setAdWidth(adWidth);
            nativeAdManager.setAdHeight(adHeight);
        }
    }

    /**
     * Wires the widgets the export depends on: the PreviewPlayer surface, the export size in
     * EditorSetup, progress, tips and buttons. It also sets pendingInit so that
     * onWindowFocusChanged starts the export.
     */
    private void initViews(){
        openGlContainer = (RelativeLayout) this
                .findViewById(R.id.rl_fx_openglview);
        pendingInit = true;
        EditorSetup.init();
        /**
         * 初始化预览引擎
         */
        glView = new PreviewPlayer(this, uiHandler);
        // The view is laid out at the on-screen size glWidth x glHeight. The encoded size is set
        // separately through EditorSetup and, later, ClipManager.
        glView.setName(exportName);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                glWidth, glHeight);
        glView.getView().setLayoutParams(rl);
        glView.getView().setVisibility(View.VISIBLE);

        /**
         * 渲染导出视频画面宽高
         */
        EditorSetup.setPreviewSize(glExportWidth, glExportHeight);

        /**
         * 设置在设备上的绘制画面
         */
        glView.getView().setAlpha(0);
        // The view is transparent because its alpha is 0. It is attached only in software-encode
        // mode. With hardware encoding it stays detached until message -1 falls back to software
        // and attaches it, and the end message removes it in both cases.
        if(!FxConfig.video_hw_encode_enable){
            openGlContainer.addView(glView.getView());
        }

        exportFrame = (RelativeLayout) this.findViewById(R.id.fm_export);

        // Same product test as the layout choice in onCreate. The small layout has no ad
        // containers, bezier views or wave view, so those fields stay null.
        boolean isSmallScreen = VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight == 153600;
        if (!isSmallScreen) {
            stayAdLayout = (RelativeLayout) findViewById(R.id.re_stay_in_this_page);
            nextAdLayout = (RelativeLayout) findViewById(R.id.re_next_ad);
            leftFirstView = (BezierImageView) findViewById(R.id.riv_left_first);
            rightFirstView = (BezierImageView) findViewById(R.id.riv_right_first);
            leftSecondView = (BezierImageView) findViewById(R.id.riv_left_second);
            rightSecondView = (BezierImageView) findViewById(R.id.riv_right_second);
            middleView = (BezierImageView) findViewById(R.id.riv_middle);
            waveLoadingView = (WaveLoadingView) findViewById(R.id.waveLoadingView);
            if (!AppSettings.isAdsRemoved(context)) {
                createAnimations();
                nativeAdManager = new FullScreenAdController(this, uiHandler, this);
            }
        }

        progressBar = (ProgressBar) this
                .findViewById(R.id.ProgressBar_circular);
        progressBar.setProgress(0);

        progressText = (TextView) this
                .findViewById(R.id.ProgressBar_circular_text);
        progressText.setText("0%");


        exportTipsText = (TextView) this.findViewById(R.id.tv_export_tips);
        // At quality 3, GIF exports show the general tips text, and all other exports show the
        // 1080p tip in its place.
        if (exportQuality == 3) {
            if (gifPhotoActivity != null && gifPhotoActivity.equalsIgnoreCase("gif_photo_activity") || gifVideoActivity != null && gifVideoActivity.equalsIgnoreCase("gif_video_activity")) {
                ((TextView) this.findViewById(R.id.tv_export_1080p_tips)).setVisibility(View.INVISIBLE);
                exportTipsText.setVisibility(View.VISIBLE);
            } else {
                ((TextView) this.findViewById(R.id.tv_export_1080p_tips)).setVisibility(View.VISIBLE);
                exportTipsText.setVisibility(View.INVISIBLE);
            }
        }

        cancelButton = (Button) this.findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) this.findViewById(R.id.bt_export_backstage);

        // 设置字体下划线
        TextPaint tp = backstageButton.getPaint();
        tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tp.setAntiAlias(true);
        backstageButton.setVisibility(View.GONE);

        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Before confirming, the clip count is sent to statistics. The event is skipped
                // when there is no project or no clip array, and a JSON error is only printed.
                if (mediaDatabase != null && mediaDatabase.getClipArray() != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("片段数", mediaDatabase.getClipArray().size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatisticsUtil.onEvent("取消导出", jsonObject);
                }
                confirmCancelExport();
            }
        };

        cancelButton.setOnClickListener(clickListener);
        // Sends the HOME intent, which takes the user to the launcher without finishing this
        // activity.
        backstageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                startActivity(intent);
            }
        });

        //滚动文字
        fullContextView = (TextView) findViewById(R.id.tv_full_context);
        // The array has to be loaded before startTipRotation, whose first message reads it at
        // once.
        fullContextTexts = getResources().getStringArray(R.array.text_full_context);

        startTipRotation();

    }


    /**
     * Flies a bezier view into the wave progress view. The start is the view's window x and the
     * vertical centre of its top and bottom. The end centres the view over waveLoadingView and
     * puts the view's bottom on the wave's bottom. For example, a 100-pixel view and a wave
     * spanning left 300 to right 700 end at x = 300 + 200 - 50 = 450. waveLoadingView must exist,
     * which the small-screen guard in the caller ensures.
     */
    private void animateAdView(final BezierImageView view, final int duration) {
        /**
         * 构建开始点的位置
         */
        int[] ivLocation = new int[2];
        view.getLocationInWindow(ivLocation);
        view.setStartPosition(new Point(ivLocation[0], view.getTop() + (view.getBottom() - view.getTop()) / 2));

        /**
         * 构建结束点的位置
         */
        int[] progressIvLocation = new int[2];
        waveLoadingView.getLocationInWindow(progressIvLocation);
        view.setEndPosition(new Point(waveLoadingView.getLeft() + (waveLoadingView.getRight() - waveLoadingView.getLeft()) / 2 - view.getWidth() / 2, waveLoadingView.getBottom() - view.getHeight()));
        view.startBezier(duration);
    }


    @JavascriptInterface
    public void add(String text) {
        Toast.makeText(context, "" + text, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onRestart() {
        LogUtil.log(tag, "onRestart begin");
        super.onRestart();

    }

    @Override
    protected void onStart() {
        LogUtil.log(tag, "onStart begin");
        super.onStart();

    }

    /**
     * Releasing here pairs with the acquire in onResume, so the lock is never held while the
     * activity is paused.
     */
    @Override
    protected void onPause() {
        LogUtil.log(tag, "onPause begin");

        if(wakeLock!=null){
            wakeLock.release();
            wakeLock = null;
        }

        super.onPause();
    }

    /**
     * The null check pairs the acquire with the release in onPause, so each resume holds exactly
     * one screen-bright lock.
     */
    @Override
    protected void onResume() {
        LogUtil.log(tag, "onResume begin");
        super.onResume();

        if(wakeLock ==null){
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            wakeLock.acquire();
        }

        // After an export whose share route left this activity open, returning here opens
        // ShareResultActivity with the output path and export settings and finishes. The flag is
        // cleared first, so this happens once.
        if (pendingShareResult) {
            pendingShareResult = false;
            Intent intent = new Intent();
            intent.setClass(context, ShareResultActivity.class);
            intent.putExtra("gif_video_activity", gifVideoActivity);
            intent.putExtra("gif_photo_activity", gifPhotoActivity);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("export2share", true);
            intent.putExtra("path", exportPath);
            intent.putExtra("trimOrCompress", false);
            intent.putExtra("exporttype", exportType);
            intent.putExtra("editorType", editorType);
            intent.putExtra("glViewWidth", glExportWidth);
            intent.putExtra("glViewHeight", glExportHeight);
            intent.putExtra("date", mediaDatabase);
            intent.putExtra("exportvideoquality", exportQuality);
            intent.putExtra("editor_mode", editorMode);
            context.startActivity(intent);
            ((Activity) context).finish();
            AdLoadingDialog.outputFilePath = null;
        }
    }

    @Override
    protected void onStop() {
        LogUtil.log(tag, "onStop begin");
        super.onStop();

    }

    /**
     * Resets the ad singletons and the static export flags on PreviewPlayer and FxConfig. These
     * outlive the activity, and a later session would otherwise still find output mode switched
     * on.
     */
    @Override
    protected void onDestroy() {
        LogUtil.log(tag, "onDestroy begin");
        LogUtil.trace("WebViewURLAd", "onDestroy");

        FullScreenAdHandle.getInstance().setAdListIndex(0);
        IntowowFullScreen.getInstance().setAdLoading(false);
        if (nativeAdManager != null) {
            nativeAdManager.resetLoadCounters();
            nativeAdManager.setReady(false);
        }

        fullScreenAdActive = false;
        PreviewPlayer.outputStarted = false;
        PreviewPlayer.outPutMode = false;
        PreviewPlayer.surfaceRenderMode = false;
        FxConfig.nonLinearEdit = false;
        LogUtil.log(tag, "Set MyView.outPutMode----6 = " + PreviewPlayer.outPutMode);
        super.onDestroy();
        screenReceiver.release();
        if (tipRotationRunnable != null) {
            uiHandler.removeCallbacks(tipRotationRunnable);
        }
        uiHandler.removeMessages(1000);
        // If fixResolutionShort is 1080 and backups of both sides are recorded, the backups are
        // restored and zeroed. Zeroing them means a second pass cannot restore them again.
        if (FxConfig.fixResolutionShort == 1080 && FxConfig.fixResolutionShortBak != 0 && FxConfig.fixResolutionLongBak != 0)
        {
            FxConfig.fixResolutionShort = FxConfig.fixResolutionShortBak;
            FxConfig.fixResolutionLong = FxConfig.fixResolutionLongBak;
            FxConfig.fixResolutionShortBak = 0;
            FxConfig.fixResolutionLongBak = 0;
        }
        try {
            unregisterReceiver(intowowReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.log(tag, "onConfigurationChanged begin");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows a 0 to 100 value on the circular bar and in the percent text, and also on the wave
     * view in the full layout, where it exists.
     */
    private void updateProgress(int exportProgress) {
        progressBar.setProgress(exportProgress);
        boolean isSmallScreen = VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight == 153600;
        if (!isSmallScreen) {
            waveLoadingView.setProgressValue(exportProgress);
        }
        progressText.setText(exportProgress + "%");
    }

    /**
     * Starts the export once. The player is set to export mode with render range 0 to 1 and
     * unpaused, then ClipManager gets the export size and the project before initExport. exporting
     * becomes true before message 21 is sent, so progress messages that arrive after this are no
     * longer dropped.
     */
    private void startExportEngine() {
        if (exportEngine == null) {
            glView.setRenderRange(0, 1);
            glView.setPauseFlag(false);
            glView.setExportMode(true);
            exportEngine = new ClipManager(this, glView, uiHandler);
            exportEngine.setExportSize(glExportWidth, glExportHeight);
            exportEngine.setMediaDatabase(mediaDatabase);
            exportEngine.initExport(true, 0);
            exporting = true;
            Message message = new Message();
            message.what = 21;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Cancels by calling the native abort that matches exportState and setting exportCancelled;
     * the end message does the cleanup. On the full layout the abort waits for the yes button of a
     * confirmation dialog. On the small layout it needs a second press within two seconds.
     */
    private void confirmCancelExport() {
        boolean isSmallScreen = VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight == 153600;
        if (!isSmallScreen) {
            new android.support.v7.app.AlertDialog.Builder(context)

                    .setMessage(R.string.quit_exporting_your_video)
                    .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // State 1 is stopped through VideoMuxer and state 0 through the
                            // encoder. The software path calls VideoEncoder.AbortEncode. The
                            // hardware path clears PreviewPlayer.encodeFrameIsNotEnded and also
                            // aborts transcoding when the asymutex flag is on. Any other state
                            // only sets the cancel flag.
                            if (1 == exportState) {
                                LogUtil.log("JNIMsg",
                                        "VideoMuxer.nativeAbortTranscodingRunningInfo called");
                                VideoMuxer.nativeAbortTranscodingRunningInfo();
                            } else if (exportState == 0) {
                                if (FxConfig.video_hw_encode_enable == false) { // 软编模式停止编码
                                    LogUtil.log("JNIMsg",
                                            "VideoEncoder.AbortEncode called");
                                    VideoEncoder.AbortEncode();
                                } else {
                                    LogUtil.log("JNIMsg",
                                            "hw VideoEncoder.AbortEncode called");
                                    PreviewPlayer.encodeFrameIsNotEnded = false;// 是否当前抛出的帧编码结束
                                    LogUtil.log(tag,
                                            "Set encodeFrameIsNotEnded----9 = " + PreviewPlayer.encodeFrameIsNotEnded);
                                    LogUtil.log(tag,
                                            "video_hw_decode_encode_asymutex_enable:" + FxConfig.video_hw_decode_encode_asymutex_enable);
                                    if (FxConfig.video_hw_decode_encode_asymutex_enable) {
                                        VideoMuxer
                                                .nativeAbortTranscodingRunningInfo();
                                        AdLoadingDialog.isTranscodingAborted = true;
                                    }
                                }
                            }
                            exportCancelled = true;
                            MobclickAgent.onEvent(context, "OUTPUT_STOP_EXPORTING");
                            // The ad pipeline is stopped and the receiver unregistered here as
                            // well, so ad broadcasts are no longer handled while the export ends.
                            // onDestroy's second unregister is caught.
                            FullScreenAdHandle.getInstance().setAdListIndex(0);
                            IntowowFullScreen.getInstance().setAdLoading(false);
                            if (nativeAdManager != null) {
                                nativeAdManager.resetLoadCounters();
                                nativeAdManager.setReady(false);
                            }
                            try {
                                unregisterReceiver(intowowReceiver);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {

            // stopRequested means an earlier press happened within the last two seconds. Presses
            // at 0 s and 1.5 s abort. Presses at 0 s and 2.5 s only show the tip twice.
            if (stopRequested) {
                if (1 == exportState) {
                    LogUtil.log("JNIMsg",
                            "VideoMuxer.nativeAbortTranscodingRunningInfo called");
                    VideoMuxer.nativeAbortTranscodingRunningInfo();
                } else if (exportState == 0) {
                    if (FxConfig.video_hw_encode_enable == false) { // 软编模式停止编码
                        LogUtil.log("JNIMsg", "VideoEncoder.AbortEncode called");
                        VideoEncoder.AbortEncode();
                    } else {
                        LogUtil.log("JNIMsg",
                                "hw VideoEncoder.AbortEncode called");
                        PreviewPlayer.encodeFrameIsNotEnded = false;// 是否当前抛出的帧编码结束
                        LogUtil.log(tag,
                                "Set encodeFrameIsNotEnded----9 = " + PreviewPlayer.encodeFrameIsNotEnded);
                        LogUtil.log(tag,
                                "video_hw_decode_encode_asymutex_enable:" + FxConfig.video_hw_decode_encode_asymutex_enable);
                        if (FxConfig.video_hw_decode_encode_asymutex_enable) {
                            VideoMuxer.nativeAbortTranscodingRunningInfo();
                            AdLoadingDialog.isTranscodingAborted = true;
                        }
                    }
                }
                exportCancelled = true;
                MobclickAgent.onEvent(context, "OUTPUT_STOP_EXPORTING");
            } else {
                ToastUtil.showMessage(
                        context.getResources().getString(
                                R.string.stop_exporting_video_tip), -1, 1);

                // A separate thread keeps the window open for two seconds and then closes it. If
                // the sleep is interrupted, the flag stays true until the next run of this thread.
                Thread stopThread = new Thread() {
                    @Override
                    public void run() {
                        stopRequested = true;
                        try {
                            Thread.sleep(2000);
                            stopRequested = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                stopThread.start();
            }
        }

    }

    /**
     * Rotates the view by 270 degrees about its own centre in 10 ms, so it jumps to the rotated
     * pose and stays there.
     */
    public void showAnimation(View view) {
        RotateAnimation ra = new RotateAnimation(0, 270, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(10);
        ra.setFillAfter(true); //动画结束后保持动画结束后的状态
        view.startAnimation(ra);
    }

    /**
     * Main message loop for the export. It is passed to PreviewPlayer, ClipManager and
     * FullScreenAdController and registered with MessageCenter, so those can post to it as well.
     * It handles: -1 error text, 52 start output, 22 progress, 23 cancel, 24 end, 21 frame shown,
     * 1000 next tip.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            float rate = 0.0f;
            switch (msg.what) {
                case -1:
                    // Only error texts from the hardware encoder, which contain MediaCodecRecorder
                    // or EncodeThread, are acted on. Any other text is just logged.
                    if (msg.obj != null) {
                        final String exInfo = (String) msg.obj;
                        LogUtil.log(null, "FullScreenExportActivity exInfo:" + exInfo);

                        if (exInfo != null) {
                            if (exInfo.contains("MediaCodecRecorder")
                                    || exInfo.contains("EncodeThread")) {
                                // 硬编码出错，自动切换为软编码
                                ToastUtil.show(
                                        R.string.export_hw_encoder_err_auto_change_to_sw);

                                MobclickAgent.onEvent(context,
                                        "HW_ENCODER_ERR");
                                // Device details are sent with the failure event as one string,
                                // the map's toString.
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                hashMap.put("osVersion", LocaleUtil.getOsVersion() + " " + LocaleUtil.getOsBuild());
                                hashMap.put("device", LocaleUtil.getDeviceModel());
                                hashMap.put("cpuCommand", LocaleUtil.getCpuCommand());
                                hashMap.put("cpuName", LocaleUtil.getCpuName());
                                hashMap.put("cpuCoreNum", LocaleUtil.getCpuCoreCount() + "");
                                hashMap.put("romMemory", FileUtil.formatSize(Tools.getAvailableSpace(1) * 1024L, 1073741824L) + "");
                                hashMap.put("screenWH", LocaleUtil.getScreenWidth(context) + "*" + LocaleUtil.getScreenHeight(context));
                                MobclickAgent.onEvent(context, "HW_ENCODER_ERR_DEVICE_INFO", hashMap.toString());

                                // First hardware failure: switch the bitrate mode to 2 and retry
                                // in hardware. Failure while already in mode 2: record the error
                                // in prefs and attach the player view. Then switch FxConfig to
                                // software encoding, mark the project software-encoded and save
                                // the draft. Both branches restart output with message 52.
                                if (FxConfig.getBitrateMode() != 2) {
                                    LogUtil.log(tag,
                                            "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                                    MobclickAgent.onEvent(context,
                                            "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                                    FxConfig.setBitrateMode(2);
                                } else {
                                    // 此处设置硬编码失败
                                    VideoEditorPrefs.setHwEncoderErr(context, true);
                                    VideoEditorPrefs.setOutputBackgroundType(context, 0);
                                    VideoEditorPrefs
                                            .setHwEncoderErrTipCounter(context,
                                                    VideoEditorPrefs.getHwEncoderErrTipCounter(context) + 1);

                                    // In hardware mode initViews never attached the view, so it is
                                    // attached here before the switch to software.
                                    if (true == FxConfig.video_hw_encode_enable) {
                                        openGlContainer.addView(glView.getView());
                                    }
                                    FxConfig.video_hw_encode_enable = false;
                                    FxConfig.hwEncodeFailed = true;
                                    if (mediaDatabase != null) {
                                        //标记为软编码模式
                                        mediaDatabase.isSWEncodeMode = true;
                                        saveDraft();
                                    }

                                }
                                uiHandler
                                        .sendEmptyMessage(52);
                            }
                        }
                    }
                    break;
                case 52:
                    LogUtil.log(null, "Export FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED received~");
                    // Output runs off the UI thread. The static GIF flags and sizes in
                    // AdLoadingDialog are set first, because the progress mapping in 22 and the
                    // cleanup in 24 read them. A single video to GIF goes through
                    // convertVideoToGif with the PathConfig paths. Everything else goes through
                    // glView.beginOutput with quality and export size.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (glView != null) {
                                LogUtil.log(null, "Export BeginOutput start~");
                                if (gifPhotoActivity != null && gifPhotoActivity.equalsIgnoreCase("gif_photo_activity") || gifVideoActivity != null && gifVideoActivity.equalsIgnoreCase("gif_video_activity")) {
                                    AdLoadingDialog.isGifExport = true;
                                    AdLoadingDialog.gifExportWidth = glExportWidth;
                                    AdLoadingDialog.gifExportHeight = glExportHeight;

                                } else {
                                    AdLoadingDialog.isGifExport = false;
                                }
                                if (singleVideoToGif != null && singleVideoToGif.equalsIgnoreCase("single_video_to_gif")) {
                                    AdLoadingDialog.isSingleVideoToGif = true;
                                    AdLoadingDialog.gifExportWidth = glExportWidth;
                                    AdLoadingDialog.gifExportHeight = glExportHeight;

                                } else {
                                    AdLoadingDialog.isSingleVideoToGif = false;
                                }
                                if(AdLoadingDialog.isSingleVideoToGif){//单个视频转gif单独做处理
                                    AdLoadingDialog.convertVideoToGif(context, mediaDatabase.getClip(0).path, AdLoadingDialog.outputFilePath, 0,"");
                                }else{
                                    glView.beginOutput(exportQuality, glExportWidth, glExportHeight);
                                }

                            }
                        }
                    }).start();

                    break;
                case 22:

                    // Ignored unless exporting. Each message carries the engine stage and a raw 0
                    // to 100 progress, which is mapped into one band of the overall bar.
                    if (exporting) {
                        Bundle data = msg.getData();
                        exportState = data.getInt("state");
                        int exportProgress = data.getInt("progress");
                        LogUtil.log(tag,"FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + exportProgress);
                        // rate is the part of the bar given to state 0. It is 0.8, or 0.95 (0.9
                        // for GIF) when the asymutex flag is on. rateGif is the part for state 2:
                        // the rest of the bar for GIF exports, the whole bar for a single video to
                        // GIF, and 0 otherwise.
                        rate = 0.8f;
                        if (FxConfig.video_hw_decode_encode_asymutex_enable) {
                            if (AdLoadingDialog.isGifExport) {
                                rate = 0.9f;
                            } else {
                                rate = 0.95f;
                            }
                        }
                        float rateGif = 0.0f;
                        if (AdLoadingDialog.isGifExport) {
                            if (AdLoadingDialog.isSingleVideoToGif) {
                                rate = 0.0f;
                                rateGif = 1.0f;
                            } else {
                                rateGif = 1.0f - rate;
                            }

                        }
                        LogUtil.log(tag, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS rate:" + rate + " rateGif:" + rateGif + " state:" + exportState);
                        // State 0 maps onto 0 to rate*100, state 1 starts at rate*100 with width
                        // 1-rate-rateGif, and state 2 fills the last rateGif part. Non-GIF with
                        // rate 0.8: state 0 at 50 shows 40, and state 1 covers 80 to 100. GIF with
                        // rate 0.8 and rateGif about 0.2: state 1 stays at 80, and state 2 fills
                        // 80 to 100.
                        if (2 == exportState) {
                            exportProgress = ((int) (exportProgress * rateGif))
                                    + (int) ((1.0f - rateGif) * 100);
                        } else if (1 == exportState) {
                            exportProgress = ((int) (exportProgress * (1.0f - rate - rateGif)))
                                    + (int) (100 * rate);
                        } else if (exportState == 0) {
                            if (AdLoadingDialog.isSingleVideoToGif == true) {
                                exportProgress = ((int) (exportProgress * rateGif))
                                        + (int) ((1.0f - rateGif) * 100);
                            } else {
                                exportProgress = (int) (exportProgress * rate);
                            }

                        }

                        // The mapped value goes to ExportProgressManager, the widgets and the
                        // notification, not the raw one.
                        ExportProgressManager.getInstance().setProgress(
                                exportProgress + "");
                        updateProgress(exportProgress);
                        LogUtil.log(null, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + exportProgress);
                        if (2 == exportState) {

                        } else if (1 == exportState) {

                        } else if (exportState == 0) {

                        }

                        // The notification is used only for background or hardware-encoded
                        // exports. The notifier is created once and also stored in
                        // VideoEditorApplication.exportNotification. State 2 leaves the tip unset.
                        if (FxConfig.backgroundExport
                                || FxConfig.video_hw_encode_enable) {
                            ExportNotifyBean bean = new ExportNotifyBean();
                            bean.title = getResources().getString(com.kyleduo.switchbutton.R.string.app_name);
                            bean.progress = exportProgress;
                            bean.speedStr = "";
                            bean.exportInfo = "";
                            if (1 == exportState) {
                                bean.tip = getString(R.string.export_output_muxer_tip);
                            } else if (exportState == 0) {
                                bean.tip = context.getString(R.string.export_output_title);
                            }
                            if (exportNotifier == null) {
                                exportNotifier = new ExportNotification(context);
                                VideoEditorApplication.exportNotification = exportNotifier;
                            }
                            exportNotifier.update(bean, false);
                        }
                    }
                    break;
                // Clears the notification, marks the export cancelled and goes straight to the end
                // handling in 24.
                case 23:
                    if (exportNotifier != null) {
                        exportNotifier.update(null, true);
                    }
                    exportCancelled = true;
                    uiHandler
                            .sendEmptyMessage(24);
                    break;
                // End of export, for both cancel and success. The project's draft result is
                // written only while it is still 0: -1 after a cancel and 1 after a success, each
                // saved on a background thread.
                case 24:
                    if (exportCancelled) {
                        if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {
                            mediaDatabase.isDraftExportSuccessful = -1;
                            saveDraft();
                        }
                    } else {
                        if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {
                            mediaDatabase.isDraftExportSuccessful = 1;
                            saveDraft();
                        }
                    }

                    // The hardware encode and decode flags are restored from their backups one
                    // second later. Because of the delay, the checks of video_hw_encode_enable
                    // below still see the value used for this export.
                    uiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            LogUtil.log(
                                    tag,
                                    "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_encode_enable:"
                                            + FxConfig.video_hw_encode_enable
                                            + " FxConfig.video_hw_encode_enable_bak:"
                                            + FxConfig.video_hw_encode_enable_bak);
                            FxConfig.video_hw_encode_enable = FxConfig.video_hw_encode_enable_bak;
                            LogUtil.log(
                                    tag,
                                    "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_decode_enable:"
                                            + FxConfig.video_hw_decode_enable
                                            + " FxConfig.video_hw_decode_enable_bak:"
                                            + FxConfig.video_hw_decode_enable_bak);
                            FxConfig.video_hw_decode_enable = FxConfig.video_hw_decode_enable_bak;
                        }
                    }, 1000);
                    ExportProgressManager.getInstance().finish();

                    // Encoder buffers are released and the GL surface cleared before the engine
                    // returns to preview mode. The player is then released, detached and set to
                    // null, so a late message 52 runnable skips output.
                    VideoEncoder.ReleaseEncodingBuffer();
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
                            | GLES20.GL_DEPTH_BUFFER_BIT);
                    FxEngineState.setPlayMode(FxPlayMode.Preview);
                    if (glView != null) {
                        glView.setRendering(false);
                        glView.release();
                        openGlContainer.removeView(glView.getView());
                        if (true == FxConfig.backgroundExport) {
                            if (glView.getView() != null) {
                                HLRenderThread.stopRender();
                            }
                        }
                        glView = null;
                    }
                    // Cancel branch: the partial output file is deleted and the static export
                    // flags reset. The editor is then reopened with the same project and the
                    // current draft entity, and return skips all sharing.
                    if (exportCancelled) {
                        FileUtil.deleteFile(AdLoadingDialog.outputFilePath);
                        exportCancelled = false;
                        LogUtil.log("FX_STATE_PLAY_RESET_MEDIABASE",
                                "FX_STATE_VIDEO_EXPORT_END");
                        FxConfig.backgroundExport = false;
                        PreviewPlayer.outPutMode = false;
                        PreviewPlayer.outputStarted = false;
                        FxConfig.nonLinearEdit = false;
                        LogUtil.log(tag, "Set MyView.outPutMode----7 = "
                                + PreviewPlayer.outPutMode);
                        exporting = false;

                        Intent intent = new Intent(FullScreenExportActivity.this,
                                EditorActivity.class);
                        intent.putExtra(
                                "serializableImgData", mediaDatabase);
                        intent.putExtra(
                                "draftboxentity",
                                VideoEditorApplication.getInstance().getDraftBoxHandler().getCurrentDraft());
                        startActivity(intent);
                        finish();

                        if (!FxConfig.video_hw_encode_enable) {
                            MobclickAgent.onEvent(context,
                                    "EXPORT_SW_FG_CANCEL");
                        } else {
                            MobclickAgent.onEvent(context,
                                    "EXPORT_HW_BG_CANCEL");
                        }
                        return;
                    }
                    // Statistics report the encode mode. A hardware success is recorded once in
                    // prefs.
                    if (!FxConfig.video_hw_encode_enable) {
                        MobclickAgent.onEvent(context,
                                "EXPORT_SW_FG_SUCCESSFUL");
                    } else {
                        MobclickAgent.onEvent(context,
                                "EXPORT_HW_BG_SUCCESSFUL");
                        //标记硬编码导出成功
                        if (!VideoEditorPrefs.isHwEncoderSuccessful(context)) {
                            VideoEditorPrefs
                                    .setHwEncoderSuccessful(context, true);
                        }
                    }
                    // The completion notification targets activity.MyStudioActivity. It is updated
                    // only if a notifier was created by an earlier progress message.
                    if (FxConfig.backgroundExport
                            || FxConfig.video_hw_encode_enable) {
                        if (exportNotifier != null) {
                            ExportNotifyBean bean = new ExportNotifyBean();
                            bean.title = getResources().getString(
                                    com.kyleduo.switchbutton.R.string.app_name);
                            bean.progress = 100;
                            bean.speedStr = "";
                            bean.exportInfo = "";
                            bean.tip = getResources().getString(
                                    R.string.export_output_complete);
                            bean.clsName = "activity.MyStudioActivity";
                            exportNotifier.update(bean, false);
                        }
                    }

                    PreviewPlayer.outPutMode = false;
                    PreviewPlayer.outputStarted = false;
                    FxConfig.nonLinearEdit = false;
                    LogUtil.log(tag, "Set MyView.outPutMode----8 = "
                            + PreviewPlayer.outPutMode);
                    exporting = false;
                    FxConfig.backgroundExport = false;
                    MobclickAgent.onEvent(context,
                            "VIDEO_EXPORT_SUCCESS_FULLSCREEN");

                    //视频版导出成功~
                    {
                        // pendingShareResult is set before sharing, so routes that leave this
                        // activity open end in onResume's hand-off. exportPath keeps the file
                        // path, because AdLoadingDialog.outputFilePath is cleared below.
                        pendingShareResult = true;
                        exportPath = AdLoadingDialog.outputFilePath;
                        String durationString="";
                        if(mediaDatabase!=null) {
                            durationString = SystemUtility.getTimeMinSecFormt(mediaDatabase.getTotalDuration());
                        }
                        // The application receives the path, whether a name was given, the ordinal
                        // and the duration as min:sec text. The duration text is empty when there
                        // is no project.
                        VideoEditorApplication.getInstance()
                                .addExportedVideo(exportPath,
                                        !TextUtils.isEmpty(exportName),
                                        exportOrdinal,durationString);
                        // For a GIF made from the project, the .mp4 with the same base name in the
                        // same folder is deleted, so /x/clip.gif removes /x/clip.mp4.
                        if(AdLoadingDialog.isGifExport && !AdLoadingDialog.isSingleVideoToGif) {
                            String fNameInfo = FileUtil.getParentPath(exportPath) + File.separator + FileUtil.getNameWithoutExtension(FileUtil.getFileName(exportPath)) + ".mp4";
                            FileUtil.deleteFile(fNameInfo);
                        }

                        AdLoadingDialog.outputFilePath = null;
                    }

                    // Channel 0 opens ShareActivity with the project marked as a draft, ads
                    // enabled and shareStartMode 0, then finishes.
                    if (shareChannel == 0) {
                        {
                            Intent intent = new Intent();
                            intent.setClass(context, ShareActivity.class);
                            intent.putExtra("path", exportPath);
                            intent.putExtra("exporttype", "4");
                            intent.putExtra("date", mediaDatabase);
                            intent.putExtra("isDraft", true);
                            intent.putExtra("enableads", true);
                            intent.putExtra("export2share", true);
                            intent.putExtra("shareChannel", shareChannel);
                            VideoEditorApplication.shareStartMode = 0;
                            context.startActivity(intent);
                            ((Activity) context).finish();

                            AdLoadingDialog.outputFilePath = null;
                        }

                    } else if (shareChannel == 1) {
                        // Channel 1 goes straight to ShareResultActivity with the same extras
                        // onResume would send, then finishes.
                        Intent intent = new Intent();
                        intent.setClass(context,
                                ShareResultActivity.class);
                        intent.putExtra("shareChannel", shareChannel);
                        intent.putExtra("export2share", true);
                        intent.putExtra("path", exportPath);
                        intent.putExtra("trimOrCompress", false);
                        intent.putExtra("exporttype", exportType);
                        intent.putExtra("editorType", editorType);
                        intent.putExtra("gif_video_activity", gifVideoActivity);
                        intent.putExtra("gif_photo_activity", gifPhotoActivity);
                        intent.putExtra("glViewWidth", glExportWidth);
                        intent.putExtra("glViewHeight", glExportHeight);
                        intent.putExtra("date", mediaDatabase);
                        intent.putExtra("exportvideoquality", exportQuality);
                        intent.putExtra("editor_mode", editorMode);
                        VideoEditorApplication.shareStartMode = 0;
                        context.startActivity(intent);
                        ((Activity) context).finish();

                    } else if (shareChannel == 15) {
                    }
                    else if (shareChannel == 2) {
                        // Sends to a fixed component with ACTION_SEND and a file Uri. Nothing is
                        // sent unless exportPath names an existing regular file.
                        if (exportPath != null) {
                            Intent intent = new Intent();
                            ComponentName comp = new ComponentName(
                                    "com.tencent.mm",
                                    "com.tencent.mm.ui.tools.ShareImgUI");
                            intent.setComponent(comp);
                            intent.setAction("android.intent.action.SEND");
                            intent.setType("video/*");
                            File f = new File(exportPath);
                            if (f != null && f.exists() && f.isFile()) {
                                intent.setType("video/*");
                                Uri u = Uri.fromFile(f);
                                intent.putExtra("android.intent.extra.STREAM",
                                        u);
                                startActivity(intent);

                            }
                        }

                    } else if (shareChannel == 3) {

                        // Channels 3 and 4 send to the component the caller resolved, taken from
                        // the "paramResolveInfo" extra of the launching intent, with a file Uri
                        // and only for an existing regular file.
                        ResolveInfo ri = getIntent().getParcelableExtra(
                                "paramResolveInfo");
                        if (exportPath != null) {
                            ActivityInfo actInfo = ri.activityInfo;
                            ComponentName name = new ComponentName(
                                    actInfo.applicationInfo.packageName,
                                    actInfo.name);
                            Intent shareIntent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            shareIntent.setType("video/*");
                            shareIntent.setComponent(name);
                            File f = new File(exportPath);
                            if (f != null && f.exists() && f.isFile()) {
                                shareIntent.setType("video/*");
                                Uri u = Uri.fromFile(f);
                                shareIntent.putExtra(
                                        android.content.Intent.EXTRA_STREAM, u);
                                startActivity(shareIntent);

                            }
                        }

                    } else if (shareChannel == 4) {
                        ResolveInfo ri = getIntent().getParcelableExtra(
                                "paramResolveInfo");
                        if (exportPath != null) {
                            Intent intent = new Intent();
                            ActivityInfo actInfo = ri.activityInfo;
                            ComponentName comp = new ComponentName(
                                    actInfo.applicationInfo.packageName,
                                    actInfo.name);
                            intent.setComponent(comp);
                            intent.setAction("android.intent.action.SEND");
                            intent.setType("video/*");
                            File f = new File(exportPath);
                            if (f != null && f.exists() && f.isFile()) {
                                intent.setType("video/*");
                                Uri u = Uri.fromFile(f);
                                intent.putExtra("android.intent.extra.STREAM",
                                        u);
                                startActivity(intent);
                            }
                        }
                    } else if (shareChannel == 5) {
                        // Same resolved target, with title, subject and text extras added. The
                        // stream Uri is a file Uri built from the path string, and the file is not
                        // checked.
                        ResolveInfo ri = getIntent().getParcelableExtra(
                                "paramResolveInfo");
                        if (exportPath != null) {
                            Uri u = Uri.fromFile(new File(exportPath));
                            ActivityInfo actInfo = ri.activityInfo;
                            ComponentName name = new ComponentName(
                                    actInfo.applicationInfo.packageName,
                                    actInfo.name);
                            Intent shareIntent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            shareIntent.setType("video/*");
                            shareIntent.setComponent(name);
                            shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            shareIntent
                                    .putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                    "#clipmakerapp made with @clipmakerapp");
                            shareIntent.putExtra(
                                    android.content.Intent.EXTRA_STREAM, u);
                            startActivity(shareIntent);
                        }
                    } else if (shareChannel == 6) {// youtube
                        // The file is inserted into MediaStore so the target receives a content
                        // Uri. If insert returns null, findVideoUri looks up an existing row. If
                        // that also fails, a toast and an event are shown and break leaves the
                        // handler without sharing.
                        ContentValues content = new ContentValues(4);
                        content.put(Video.VideoColumns.DATE_ADDED,
                                System.currentTimeMillis() / 1000);
                        content.put(Video.Media.MIME_TYPE, "video/mp4");
                        LogUtil.log("shareDebug", "share path = " + exportPath);
                        content.put(Video.Media.DATA, exportPath);

                        Uri u = context
                                .getContentResolver()
                                .insert(Video.Media.EXTERNAL_CONTENT_URI,
                                        content);
                        if (u == null) {
                            String videoUriStr = findVideoUri(context,
                                    exportPath);
                            if (videoUriStr != null) {
                                u = Uri.parse(videoUriStr);
                            } else {
                                ToastUtil.showMessage(context
                                        .getResources()
                                        .getString(R.string.share_info_error),
                                        -1, 1);
                                MobclickAgent.onEvent(context,
                                        "SHARE_VIA_YOUTUBE_FAIL");
                                break;
                            }
                        }

                        ResolveInfo ri = getIntent().getParcelableExtra(
                                "paramResolveInfo");
                        ActivityInfo actInfo = ri.activityInfo;
                        ComponentName name = new ComponentName(
                                actInfo.applicationInfo.packageName,
                                actInfo.name);
                        Intent shareIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.setComponent(name);

                        shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by ClipMaker:http://clipmaker.example/free");
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                "#clipmakerapp made with @clipmakerapp");
                        shareIntent.putExtra(
                                android.content.Intent.EXTRA_STREAM, u);
                        startActivity(shareIntent);
                    } else if (shareChannel == 8) {// line
                        // Sends to a fixed chat-picker component with a file Uri built from the path
                        // and fixed title, subject and text extras.
                        Uri u = Uri.fromFile(new File(exportPath));

                        ResolveInfo ri = getIntent().getParcelableExtra(
                                "paramResolveInfo");
                        ActivityInfo actInfo = ri.activityInfo;
                        ComponentName name = new ComponentName("jp.naver.line.android","jp.naver.line.android.activity.selectchat.SelectChatActivity");
                        Intent shareIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.setComponent(name);

                        shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                "#clipmakerapp made with @clipmakerapp");
                        shareIntent.putExtra(
                                android.content.Intent.EXTRA_STREAM, u);
                        startActivity(shareIntent);
                    } else if (shareChannel == 9) {// whatsapp
                        // Same as channel 8 with a different fixed component.
                        Uri u = Uri.fromFile(new File(exportPath));
                        ComponentName name = new ComponentName("com.whatsapp","com.whatsapp.ContactPicker");
                        Intent shareIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.setComponent(name);

                        shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                "#clipmakerapp made with @clipmakerapp");
                        shareIntent.putExtra(
                                android.content.Intent.EXTRA_STREAM, u);
                        startActivity(shareIntent);
                    } else if (shareChannel == 10) {// message
                        // An ACTION_SEND with the file name as subject, a resource string as body
                        // and a file Uri as the stream.
                        File f = new File(exportPath);
                        Intent sendIntent = new Intent(Intent.ACTION_SEND,
                                Uri.parse("smsto:"));
                        sendIntent.putExtra("subject", f.getName());
                        sendIntent.setType("video/*");
                        sendIntent
                                .putExtra(
                                        "body",
                                        context.getResources()
                                                .getString(
                                                        R.string.send_to_friend_sms));
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                        startActivity(sendIntent);
                    } else if (shareChannel == 11) {// email
                        // Sends to the resolved component with a text extra and a file Uri.
                        ResolveInfo ri = getIntent().getParcelableExtra(
                                "paramResolveInfo");
                        Uri u = Uri.fromFile(new File(exportPath));

                        ActivityInfo actInfo = ri.activityInfo;
                        ComponentName name = new ComponentName(
                                actInfo.applicationInfo.packageName,
                                actInfo.name);
                        Intent shareIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.setComponent(name);
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                "#clipmakerapp made with @clipmakerapp");
                        shareIntent.putExtra(
                                android.content.Intent.EXTRA_STREAM, u);
                        startActivity(shareIntent);
                    } else if (shareChannel == 14) {// fb messenger
                        Uri u = Uri.parse("file://" + exportPath);
                        ShareToMessengerParams shareToMessengerParams =
                                ShareToMessengerParams.newBuilder(u, "video/mp4")
                                        .setMetaData("{ \"video\" : \"video\" }")
                                        .build();
                        MessengerUtils.shareToMessenger(
                                FullScreenExportActivity.instance,
                                1,
                                shareToMessengerParams);
                    } else if (shareChannel == 13) {// more
                        // An ACTION_SEND with no component, so the system chooses the receiving
                        // app.
                        File f = new File(exportPath);
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.putExtra("subject", f.getName());
                        sendIntent.setType("video/*");
                        sendIntent
                                .putExtra(
                                        "body",
                                        context.getResources()
                                                .getString(
                                                        R.string.send_to_friend_sms));
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                        startActivity(sendIntent);
                    } else if (shareChannel == 7) {// 其他
                        // When the resolved package is the one checked here, the MediaStore route
                        // of channel 6 is used, including its break on failure. Any other resolved
                        // component receives the file Uri and text directly.
                        ResolveInfo ri = getIntent().getParcelableExtra(
                                "paramResolveInfo");
                        Uri u = Uri.fromFile(new File(exportPath));
                        if (ri.activityInfo.packageName
                                .equals("com.google.android.youtube")) {
                            ContentValues content = new ContentValues(4);
                            content.put(Video.VideoColumns.DATE_ADDED,
                                    System.currentTimeMillis() / 1000);

                            content.put(Video.Media.MIME_TYPE, "video/mp4");
                            LogUtil.log("shareDebug", "share path = " + exportPath);
                            content.put(Video.Media.DATA, exportPath);

                            u = context
                                    .getContentResolver()
                                    .insert(Video.Media.EXTERNAL_CONTENT_URI,
                                            content);
                            if (u == null) {
                                String videoUriStr = findVideoUri(context,
                                        exportPath);
                                if (videoUriStr != null) {
                                    u = Uri.parse(videoUriStr);
                                } else {
                                    ToastUtil.showMessage(context
                                            .getResources()
                                            .getString(R.string.share_info_error),
                                            -1, 1);
                                    MobclickAgent.onEvent(context,
                                            "SHARE_VIA_YOUTUBE_FAIL");
                                    break;
                                }
                            }

                            ActivityInfo actInfo = ri.activityInfo;
                            ComponentName name = new ComponentName(
                                    actInfo.applicationInfo.packageName,
                                    actInfo.name);
                            Intent shareIntent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            shareIntent.setType("video/*");
                            shareIntent.setComponent(name);

                            shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                                    "Subject");
                            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                    "#clipmakerapp made with @clipmakerapp");
                            shareIntent.putExtra(
                                    android.content.Intent.EXTRA_STREAM, u);
                            startActivity(shareIntent);
                        } else {
                            LogUtil.trace(
                                    "shareDefault",
                                    "packageName"
                                            + ri.activityInfo.packageName
                                            + "name" + ri.activityInfo.name);
                            Intent shareIntent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            shareIntent.setType("video/*");
                            shareIntent.putExtra(
                                    android.content.Intent.EXTRA_STREAM, u);
                            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                    "#clipmakerapp made with @clipmakerapp");
                            shareIntent.setComponent(new ComponentName(
                                    ri.activityInfo.packageName,
                                    ri.activityInfo.name));
                            startActivity(shareIntent);
                        }
                    }

                    break;
                case 21:
                    // 导出入口
                    AdLoadingDialog.setExportType(4);
                    // Sent by startExportEngine. It records export state 4 in AdLoadingDialog,
                    // shows the export frame and starts ExportProgressManager with the player's
                    // export duration.
                    exportFrame.setVisibility(View.VISIBLE);
                    ExportProgressManager.getInstance().start(glView.getExportDuration(), 1);
                    MobclickAgent.onEvent(context, "FG_EXPORT_PREPARED");
                    break;
                case 1000:
                    // The index wraps before it is read, so with three tips the order is 0, 1, 2,
                    // 0, and so on.
                    if(fullContextIndex >= fullContextTexts.length){
                        fullContextIndex = 0;
                    }
                    fullContextView.setText(fullContextTexts[fullContextIndex]);

                    fullContextIndex++;

                    break;
            }
        }
    };


    /**
     * Finds the MediaStore video row whose DATA column matches the path and returns its content
     * Uri string, the collection Uri plus "/" plus _ID. It returns null when no row matches or the
     * query throws, and a throw also shows a toast and records an event. The share routes call it
     * when inserting a new row returned null.
     */
    public static String findVideoUri(Context context, String data) {
        String videoUriStr = null;
        ContentResolver cr = context.getContentResolver();
        Cursor cur = null;
        try {
            Uri audioUri = Video.Media.getContentUri("external");
            String[] columns = {Video.Media._ID};
            String where = Video.Media.DATA + " LIKE ?";
            String[] selectionArgs = new String[]{
                    data
            };
            cur = cr.query(audioUri, columns, where, selectionArgs, null);

            // moveToFirst runs before the count check. With zero rows the method returns null at
            // once, before the column is read.
            cur.moveToFirst();
            int columnIndex = cur.getColumnIndex(columns[0]);
            LogUtil.trace("shareDebug", "columnIndex=" + columnIndex);
            if (cur.getCount() == 0) {
                return videoUriStr;
            }
            long videoID = cur.getLong(columnIndex);
            cur.close();
            if (videoID != -1) {

                videoUriStr = audioUri.toString() + "/" + videoID;
            }
            LogUtil.log("shareDebug", "videoUriStr=" + videoUriStr);
        } catch (Exception e) {
            ToastUtil.showMessage(context.getResources()
                    .getString(R.string.share_info_error), -1, 1);
            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return videoUriStr;
    }

    /**
     * 保存草稿箱
     */
    public void saveDraft() {
        // Saves the whole mediaDatabase through the draft box manager on a new thread, so the
        // caller returns at once. Each call starts its own thread.
        new Thread() {
            @Override
            public void run() {
                VideoEditorApplication
                        .getInstance()
                        .getDraftBoxHandler()
                        .saveDraft(mediaDatabase);
            }
        }.start();
    }

    /**
     * 滚动文字提示
     */
    private void startTipRotation() {
        // Posts a runnable that sends message 1000 and then posts itself again 5000 ms later. The
        // first tip appears at once and then changes every five seconds.
        if (uiHandler != null) {
            tipRotationRunnable = new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1000;
                    uiHandler.sendMessage(message);
                    uiHandler.postDelayed(this, 5000);
                }
            };
            uiHandler.post(tipRotationRunnable);
        }
    }

    /**
     * Slides a new ad view in by swapping the two containers. If nextAdLayout is hidden, the view
     * goes into it, stayAdLayout slides out and nextAdLayout slides in. Otherwise the roles are
     * reversed. adShowingFirst records which container now holds the ad, and the animation
     * listeners read it to know which one to show and which to clear. A null view changes nothing.
     */
    @Override
    public void onScrollAdView(View view) {
        LogUtil.log("FullScreenAD", "切换");
        if (view != null) {
            if (nextAdLayout.getVisibility() == View.GONE) {
                LogUtil.trace("ViewAD", "gone");
                adShowingFirst = true;
                nextAdLayout.removeAllViews();
                nextAdLayout.addView(view);

                stayAdLayout.startAnimation(outAnimation);
                nextAdLayout.startAnimation(inAnimation);
            } else {
                LogUtil.trace("ViewAD", "visible");
                adShowingFirst = false;
                stayAdLayout.removeAllViews();
                stayAdLayout.addView(view);

                nextAdLayout.startAnimation(outAnimation);
                stayAdLayout.startAnimation(inAnimation);
            }
        }
    }

    /**
     * Builds the 3000 ms slide-in from the right and slide-out to the left, both kept at their end
     * position. screenWidth is the value onCreate left, which is the display height when that code
     * swapped the axes.
     */
    private void createAnimations() {
        inAnimation = new TranslateAnimation(screenWidth,0,0,0);
        inAnimation.setDuration(3000);
        inAnimation.setRepeatCount(0);
        inAnimation.setFillAfter(true);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // At the start of the slide-in, the incoming container is made visible so it can
                // be seen moving in.
                if (adShowingFirst) {
                    if (nextAdLayout != null) {
                        LogUtil.trace("ViewAD", "gone-VISIBLE");
                        nextAdLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (stayAdLayout != null) {
                        LogUtil.trace("ViewAD", "visible-GONE");
                        stayAdLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        outAnimation = new TranslateAnimation(0,-screenWidth,0,0);
        outAnimation.setDuration(3000);
        outAnimation.setRepeatCount(0);
        outAnimation.setFillAfter(true);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end of the slide-out, the outgoing container is emptied and hidden. Its
                // GONE state then tells the next onScrollAdView call to fill it.
                if (adShowingFirst) {
                    if (stayAdLayout != null) {
                        stayAdLayout.removeAllViews();
                        stayAdLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (nextAdLayout != null) {
                        nextAdLayout.removeAllViews();
                        nextAdLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Puts the next native ad from the IntowowFullScreen singleton into the container that
     * currently holds the ad. It sizes the media view to adWidth by adHeight and registers the
     * container, with the media view as its only clickable view, for interaction.
     */
    public void showNativeAd() {
        RelativeLayout layout;
        if (adShowingFirst) {
            layout = nextAdLayout;
        } else {
            layout = stayAdLayout;
        }
        NativeAd nativeAd = IntowowFullScreen.getInstance().getNextNativeAd();
        // A missing or invalid ad is skipped, and the current container keeps what it shows.
        if (nativeAd != null && nativeAd.isValid()) {
            LogUtil.log("FullScreenAD", "onShowIntowowAdView");
            Map<String, Object> customParams = new HashMap<>();
            // Silent start follows the singleton's mIsSilentStart setting, and the video plays
            // once without repeating.
            customParams.put("SILENT_START", IntowowFullScreen.getInstance().mIsSilentStart);
            customParams.put("VIDEO_AUTO_REPEAT", false);

            NativeAd.MediaView mediaView = new NativeAd.MediaView(context, customParams);
            LogUtil.log("FullScreenAD", adWidth + "==" + adHeight);
            mediaView.setLayoutParams(new RelativeLayout.LayoutParams(adWidth, adHeight));

            mediaView.setNativeAd(nativeAd);

            layout.removeAllViews();
            layout.addView(mediaView);
            LogUtil.log("FullScreenAD", layout.isHardwareAccelerated() + "");
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(mediaView);
            nativeAd.registerViewForInteraction(layout, clickableViews);
        }
    }

}
