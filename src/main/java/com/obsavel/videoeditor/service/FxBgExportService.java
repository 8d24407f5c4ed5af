/*
 * Runs one video or GIF export inside a service and shows its progress in a full-screen overlay
 * window. A client starts or binds the service with an intent that carries the draft and size,
 * quality and share extras. initFromIntent works out the display and output sizes, adds the
 * overlay through WindowManager, builds a PreviewPlayer and a ClipManager, and starts the export.
 * Engine events come back as messages on exportHandler: 21 prepared, 22 progress, 23 abort, 24
 * end, 52 engine ready and 1000 tip rotation. These drive the overlay, a notification, the draft
 * record and, on success, the next share or result screen. Bound clients send lifecycle messages
 * through the Messenger returned by onBind, which hide or restore the overlay or ask to cancel.
 * Much of the state is shared through static fields on FxConfig, PreviewPlayer, AdLoadingDialog
 * and FxEngineState, so the end-of-export path and onDestroy must reset them.
 */
package com.obsavel.videoeditor.service;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AdLoadingDialog;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.activity.ConfigTextActivity;
import com.obsavel.videoeditor.activity.GifTrimActivity;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.ShareBackgroundActivity;
import com.obsavel.videoeditor.activity.ShareResultActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.config.ExportNotification;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.ExportProgressManager;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.HomeKeyWatcher;
import com.obsavel.videoeditor.util.ScreenStateMonitor;
import com.obsavel.videoeditor.util.StatisticsUtil;
import com.obsavel.videoeditor.view.BezierImageView;
import com.obsavel.videoeditor.view.WaveLoadingView;

import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxEngineState;
import hl.productor.fxlib.FxPlayMode;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.MediaDatabase;

public class FxBgExportService extends Service {
    private final static String LOG_TAG = "FxBgExportService";

    private PreviewPlayer glView = null;
    private ClipManager exportEngine = null;

    private MediaDatabase draftData = null;

    private Context context = null;

    /**
     * Set to true by initViews and cleared by initFromIntent right after, so the post-view setup
     * (progress reset, startExport, animations) runs once per initialization.
     */
    private boolean needsViewInit = false;
    private ExportNotification exportNotification = null;
    /**
     * Set by a confirmed cancel in stopExport or by message 23. Message 24 reads it to choose
     * between the abort cleanup and the success path, and the abort path clears it again.
     */
    private boolean isExportAbortByUser = false;
    private RelativeLayout exportLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView exportTipsText;
    private TextView fullContextText;
    private WaveLoadingView waveLoadingView;
    private BezierImageView leftFirstImage;
    private BezierImageView rightFirstImage;
    private BezierImageView leftSecondImage;
    private BezierImageView rightSecondImage;
    private BezierImageView middleImage;
    private Button cancelButton;
    private Button backstageButton;

    private ScreenStateMonitor screenStateMonitor;
    private HomeKeyWatcher homeKeyWatcher;

    /**
     * Becomes true in startExport. While it is false, progress messages are ignored and the
     * overlay is neither hidden nor restored on lifecycle messages.
     */
    private boolean isExporting = false; //是否正在导出当中
    /**
     * Copied from the "state" value of each progress message. 0 is the encode pass, 1 is the pass
     * whose notification tip is the muxer tip, and 2 is the last pass. It selects how raw progress
     * is scaled in message 22 and which native abort stopExport calls.
     */
    private int exportState = 0;
    private int screenWidth;
    private int screenHeight;
    private int glWidth;
    private int glHeight;
    /**
     * Quality read from the intent, default 1. Values 2 and 3 use FxConfig.outputHeight when
     * sizing, 3 shows an extra tip, and for GIFs 1/2/3 cap the long side at 320/480/640.
     */
    private int exportQuality = 1;
    private int exportWidth;
    private int exportHeight;
    private String exportPath;
    /**
     * True for one second after the first cancel request; a second request inside that window
     * really aborts the export.
     */
    private boolean exitConfirmArmed = false;
    RelativeLayout rootView;
    private RelativeLayout glContainer;
    /**
     * Index into fullContextTexts; message 1000 wraps it to 0 once it reaches the array length.
     */
    private int tipIndex = 0;

    private String[] fullContextTexts;

    private boolean isScreenOn = true;
    private boolean isHomePressed = false;
    private boolean isServiceActive = true;

    /**
     * Static so other classes can read it. Set on the worker thread just before glView.startExport
     * in message 52, and cleared at the start of initFromIntent and in message 24.
     */
    public static boolean isBackgroundExporting = false;
    /**
     * Static reference to the activity that launched the export. onCreate uses it as the context
     * when set, and the end-of-export paths unbind it, finish it and set it back to null.
     */
    public static BaseActivity exportActivity;

    private int exportSeqNo = 0;
    private int exportSeqBase = 0;

    private boolean isShareEnabled = false;
    /**
     * Chooses what opens after a successful export: 0 opens ShareActivity, 1 opens
     * ShareResultActivity, and the other listed values open ShareBackgroundActivity.
     */
    private int shareChannel = 0;

    String instagramUrl = VideoEditorApplication
            .marketUrlPrefix + "apps/details?id=com.instagram.android";
    String youtubeUrl = VideoEditorApplication
            .marketUrlPrefix + "apps/details?id=com.google.android.youtube";
    String facebookUrl = VideoEditorApplication
            .marketUrlPrefix + "apps/details?id=com.facebook.katana";
    String whatsappUrl = VideoEditorApplication
            .marketUrlPrefix + "apps/details?id=com.whatsapp";
    String lineUrl = VideoEditorApplication
            .marketUrlPrefix + "apps/details?id=jp.naver.line.android";
    String weixinUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
    String hashtagText = "#reelcraft made with @reelcraft";

    private String exportName = "";
    /**
     * Passed with the output path to addExportingVideoPath when the export succeeds.
     */
    private int exportOrdinal = 0;
    Intent launchIntent = null;
    private String editorType = "";

    private PowerManager.WakeLock wakeLock = null;

    /**
     * These intent strings are compared with fixed marker values to decide whether the export is a
     * GIF made from photos or video, or a single video turned into a GIF.
     */
    private String gifVideoActivity;
    private String gifPhotoActivity;
    private String singleVideoToGif;
    private String editorMode;

    /**
     * Receives messages that bound clients send through messenger: what 0 means the client
     * stopped, 1 means it resumed, and 2 means the back key was pressed.
     */
    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Recorded before hiding the overlay so the delayed runnable in
                    // handleHomeKeyResume can tell whether the client stopped again in the
                    // meantime.
                    activityState = 0;
                    LogUtil.info(LOG_TAG,
                            "IncomingHandler.handleMessage msg.what:MSG_IS_ONSTOP");
                    handleHomeKeyPressed();
                    break;
                }
                case 1: {
                    activityState = 1;
                    LogUtil.info(LOG_TAG,
                            "IncomingHandler.handleMessage msg.what:MSG_IS_RESUME");
                    handleHomeKeyResume();
                    break;
                }
                case 2: {
                    LogUtil.info(LOG_TAG,
                            "IncomingHandler.handleMessage msg.what:MSG_IS_ON_BACKKEY");

                    // For a single-video-to-GIF export the back key is ignored. Otherwise it goes
                    // through stopExport, which needs a second request within one second before it
                    // aborts.
                    if ((FxBgExportService.this.singleVideoToGif != null)
                            && (FxBgExportService.this.singleVideoToGif.equals("single_video_to_gif"))) {
                        break;
                    } else {
                        FxBgExportService.this.stopExport();
                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Created on the thread that builds the service, so engine callbacks from PreviewPlayer and
     * ClipManager are handled on that looper, where the overlay views can be touched.
     */
    final Handler exportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.info(LOG_TAG,
                    "ShareActivity.bgExportHandler.handleMessage msg.what:"
                            + msg.what);
            switch (msg.what) {

                case 21: {
                    // Message 21 is sent by startExport right after the engine starts. It reveals
                    // the export layout and seeds the progress manager with the player's total
                    // duration.
                    AdLoadingDialog.setExportType(4);
                    exportLayout.setVisibility(View.VISIBLE);
                    ExportProgressManager
                            .getInstance()
                            .startInit(glView.getTotalDuration(), 1);
                    MobclickAgent.onEvent(context, "BG_EXPORT_PREPARED");
                }
                break;
                case 22: {
                    LogUtil.info(LOG_TAG,
                            "ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS isExporting:"
                                    + isExporting);
                    // Progress arriving before startExport or after the end path has reset
                    // isExporting is dropped.
                    if (isExporting == true) {
                        Bundle bundle = msg.getData();
                        exportState = bundle
                                .getInt("state");
                        int progress = bundle.getInt("progress");
                        LogUtil.info(LOG_TAG,
                                "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:"
                                        + progress);

                        // rate is the share of the 0..100 bar given to the encode pass. It is 0.8
                        // by default, or 0.9 for GIF and 0.95 for video when the hardware
                        // decode/encode mixed mode is on.
                        float rate = (float) 0.8;
                        // 是否双MediaCodec编解码同时进行混合模式
                        if (FxConfig.videoHwDecodeEncodeAsymutexEnable) {
                            if (AdLoadingDialog.isGifExport) {
                                rate = (float) 0.9;
                            } else {
                                rate = (float) 0.95;
                            }
                        }

                        // rateGif is the share kept for the GIF pass: 1 - rate for GIF exports,
                        // and the whole bar for a single-video-to-GIF export, where rate drops to
                        // 0. Plain video keeps rateGif at 0.
                        float rateGif = 0;
                        if (AdLoadingDialog.isGifExport) {
                            rateGif = 1 - rate;
                        } else if (AdLoadingDialog.isSingleVideoToGif) {
                            rate = 0;
                            rateGif = 1;
                        }

                        LogUtil.info(LOG_TAG,
                                "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS rate:"
                                        + rate + " rateGif:" + rateGif + " state:" + exportState);

                        // State 2 fills the top rateGif slice. For plain video rateGif is 0, so
                        // this always shows 100. For a GIF with rate 0.8, raw 50 maps to about 10
                        // + 80 = 90.
                        if (2 == exportState) {
                            progress = ((int) (progress * (rateGif))) + ((int) (100 * (1 - rateGif)));
                        } else if (1 == exportState) {
                            // State 1 fills the slice between rate and 1 - rateGif. For plain
                            // video with rate 0.8 that is roughly 80..100. For a GIF the slice
                            // width 1 - rate - rateGif is 0, so the bar holds at about 80.
                            progress = ((int) (progress * (1 - rate - rateGif))) + ((int) (100 * (rate)));

                        } else if (exportState == 0) {
                            // State 0 maps raw progress into 0..rate, for example 50 × 0.8 = 40. A
                            // single-video-to-GIF export has rateGif 1, so its raw value passes
                            // through unchanged.
                            if (AdLoadingDialog.isSingleVideoToGif) {
                                progress = ((int) (progress * (rateGif))) + ((int) (100 * (1 - rateGif)));
                            } else {
                                progress = (int) (progress * rate);
                            }
                        }
                        ExportProgressManager.getInstance()
                                .updateProgressInfo(progress + "");
                        updateProgress(progress);
                        LogUtil.info(LOG_TAG,
                                "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:"
                                        + progress);
                        // Notification updates happen only when a notification already exists or
                        // the export runs in background or output mode; the notification is
                        // created on first need.
                        if (exportNotification != null
                                || FxEngineState.exportInBackground
                                || FxConfig.exportOutputMode) {
                            ExportNotifyBean bean = new ExportNotifyBean();
                            bean.title = getResources().getString(
                                    com.kyleduo.switchbutton.R.string.app_name);
                            bean.progress = progress;
                            bean.speedStr = "";
                            bean.exportInfo = "";
                            // Only states 0 and 1 set a tip, so in state 2 the notification is
                            // updated without one.
                            if (1 == exportState) {
                                bean.tip = getString(R.string.export_output_muxer_tip);
                            } else if (exportState == 0) {
                                bean.tip = context
                                        .getString(R.string.export_output_title);
                            }
                            if (null == exportNotification) {
                                exportNotification = new ExportNotification(
                                        context);
                            }
                            exportNotification.update(bean, false);
                        }
                    }

                }
                break;
                case 23: {
                    LogUtil.info(LOG_TAG,
                            "ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_VIDEO_EXPORT_ABORT");
                    // An abort from the engine dismisses the notification, marks the export as
                    // aborted, and then sends 24 so the same teardown runs as for a normal end.
                    if (exportNotification != null) {
                        exportNotification.update(null, true);
                    }
                    isExportAbortByUser = true;
                    exportHandler
                            .sendEmptyMessage(24);
                }
                break;
                case 24: {
                    LogUtil.info(LOG_TAG,
                            "ShareActivity.bgExportHandler msg.what:FX_STATE_VIDEO_EXPORT_END"
                                    + "  isExportAbortByUser:"
                                    + isExportAbortByUser
                                    + " shareChannel:"
                                    + shareChannel
                    );

                    // Runs one second after the teardown below. It restores the hardware encode
                    // and decode flags from their backups and records the draft's outcome.
                    final boolean exportAborted = isExportAbortByUser;
                    Runnable task = new Runnable() {
                        public void run() {
                            //设置系统导出完毕恢复用户配置状态
                            LogUtil.info(
                                    LOG_TAG,
                                    "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_encode_enable:"
                                            + FxConfig.videoHwEncodeEnable
                                            + " FxConfig.video_hw_encode_enable_bak:"
                                            + FxConfig.videoHwEncodeEnableBak
                            );
                            FxConfig.videoHwEncodeEnable = FxConfig.videoHwEncodeEnableBak;
                            LogUtil.info(
                                    LOG_TAG,
                                    "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_decode_enable:"
                                            + FxConfig.videoHwDecodeEnable
                                            + " FxConfig.video_hw_decode_enable_bak:"
                                            + FxConfig.videoHwDecodeEnableBak);
                            FxConfig.videoHwDecodeEnable = FxConfig.videoHwDecodeEnableBak;

                            // The draft status moves only from 0: to -1 when aborted and to 1 when
                            // finished. updateDraftInfo writes it on a separate thread.
                            if (exportAborted) {
                                if (draftData != null &&
                                        draftData.isDraftExportSuccessful == 0) {
                                    //标记草稿箱视频导出失败
                                    draftData.isDraftExportSuccessful = -1;
                                    updateDraftInfo();
                                }
                            } else {
                                if (draftData != null &&
                                        draftData.isDraftExportSuccessful == 0) {
                                    //标记草稿箱视频导出成功
                                    draftData.isDraftExportSuccessful = 1;
                                    updateDraftInfo();
                                }
                            }
                        }
                    };
                    exportHandler.postDelayed(task, 1000);

                    // Teardown order: release the encoder buffer and the progress manager, clear
                    // the GL surface, return the engine to preview mode, then stop and release the
                    // player and detach its view. The render thread is released only in output
                    // mode.
                    isBackgroundExporting = false;
                    //释放编码器
                    VideoEncoder.ReleaseEncodingBuffer();
                    ExportProgressManager.getInstance()
                            .destory();
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
                            | GLES20.GL_DEPTH_BUFFER_BIT);
                    FxEngineState.setPlayMode(FxPlayMode.Preview);
                    if (glView != null) {
                        glView.setPlaying(false);
                        glView.release();

                        glContainer.removeView(glView.getView());
                        if (true == FxConfig.exportOutputMode
                                && glView.getView() != null) {
                            HLRenderThread.release();
                        }
                        glView = null;
                    }
                    // Abort path: delete the partial file at the shared output path, clear every
                    // static output flag so a later preview does not stay in export mode, unbind
                    // from the launching activity and drop the reference to it.
                    if (isExportAbortByUser) {
                        //删除视频缓存文件
                        FileUtil.deleteFile(AdLoadingDialog.outputFilePath);
                        isExportAbortByUser = false;
                        LogUtil.info(LOG_TAG,
                                "EditorActivityStatesEntity.FX_STATE_VIDEO_EXPORT_END");
                        FxConfig.exportOutputMode = false;
                        PreviewPlayer.outPutMode = false;
                        PreviewPlayer.outputPrepared = false;
                        FxConfig.exportRendering = false;
                        LogUtil.info(LOG_TAG,
                                "Set MyView.outPutMode----A = "
                                        + PreviewPlayer.outPutMode);
                        isExporting = false;
                        if (exportActivity instanceof com.obsavel.videoeditor.activity.ShareActivity) {
                            ((com.obsavel.videoeditor.activity.ShareActivity) exportActivity)
                                    .unbindExportService();
                        } else if (exportActivity instanceof com.obsavel.videoeditor.activity.ShareResultActivity) {
                            ((com.obsavel.videoeditor.activity.ShareResultActivity) exportActivity)
                                    .unbindExportService();
                        } else if (exportActivity instanceof com.obsavel.videoeditor.activity.ConfigTextActivity) {
                            ((com.obsavel.videoeditor.activity.ConfigTextActivity) exportActivity)
                                    .unbindAudioService();
                        }
                        FxEngineState.exportInBackground = false;
                        exportActivity = null;
                        MobclickAgent.onEvent(context, "BG_EXPORT_CANCEL");
                    } else {
                        MobclickAgent.onEvent(context, "BG_EXPORT_SUCCESSFUL");
                        // The completion notification is posted only when the export ran in
                        // background or output mode and a notification already exists; its clsName
                        // names the screen to open.
                        if ((FxEngineState.exportInBackground
                                || FxConfig.exportOutputMode)
                                && exportNotification != null) {
                            ExportNotifyBean bean = new ExportNotifyBean();
                            bean.title = getResources().getString(
                                    com.kyleduo.switchbutton.R.string.app_name);
                            bean.progress = 100;
                            bean.speedStr = "";
                            bean.exportInfo = "";
                            bean.tip = getResources().getString(
                                    R.string.export_output_complete);
                            bean.clsName = "activity.MyStudioActivity";
                            exportNotification.update(bean, false);
                        }

                        PreviewPlayer.outPutMode = false;
                        PreviewPlayer.outputPrepared = false;
                        FxConfig.exportRendering = false;
                        LogUtil.info(LOG_TAG,
                                "Set MyView.outPutMode----B = "
                                        + PreviewPlayer.outPutMode);
                        isExporting = false;
                        FxConfig.exportOutputMode = false;
                        FxEngineState.exportInBackground = false;
                        MobclickAgent.onEvent(context,
                                "VIDEO_EXPORT_SUCCESS_FULLSCREEN");
                        // exportPath is captured here because AdLoadingDialog.outputFilePath is
                        // set to null further down.
                        isExportDone = true;
                        exportPath = AdLoadingDialog.outputFilePath;
                        // The draft's total duration is formatted as text for the exported-video
                        // record; it is empty when there is no draft.
                        String content = draftData != null ?
                                SystemUtility.getTimeMinSecFormt(draftData.getTotalDuration())
                                : "";
                        VideoEditorApplication.getInstance()
                                .addExportedVideo(exportPath,
                                        !TextUtils.isEmpty(exportName), exportOrdinal,
                                        content);
                        // After a GIF export, the file built from exportPath's parent folder, its
                        // file name without extension and a ".mp4" suffix is deleted.
                        if (AdLoadingDialog.isGifExport) {
                            String sourcesPath = FileUtil.getParentPath(exportPath)
                                    + File.separator
                                    +
                                    FileUtil.getFileNameNoExt(
                                            FileUtil.getFileName(exportPath))
                                    + ".mp4";
                            FileUtil.deleteFile(sourcesPath);

                        }


                        AdLoadingDialog.outputFilePath = null;
                        if (shareChannel != 0) {
                            if (shareChannel == 1) {
                                // Channel 1 opens ShareResultActivity with the output path, sizes,
                                // quality and mode extras. FLAG_ACTIVITY_NEW_TASK is required when
                                // context is the application rather than an activity.
                                Intent intent = new Intent();
                                intent.setClass(context,
                                        com.obsavel.videoeditor.activity.ShareResultActivity.class);
                                VideoEditorApplication.shareStartMode = 0;
                                intent.putExtra("shareChannel", shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("path", exportPath);
                                intent.putExtra("trimOrCompress", false);
                                intent.putExtra("date", draftData);
                                intent.putExtra("glViewWidth", exportWidth);
                                intent.putExtra("glViewHeight", exportHeight);
                                intent.putExtra("exportvideoquality", exportQuality);
                                intent.putExtra("gif_video_activity", gifVideoActivity);
                                intent.putExtra("gif_photo_activity", gifPhotoActivity);
                                intent.putExtra("editor_mode", editorMode);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                // The launching activity is finished straight away and its static
                                // reference cleared; the unbind call is posted to run 1.5 seconds
                                // later.
                                if (exportActivity != null
                                        && !exportActivity.isFinishing()
                                ) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {

                                            if (exportActivity instanceof com.obsavel.videoeditor.activity.ShareActivity) {
                                                ((com.obsavel.videoeditor.activity.ShareActivity) exportActivity)
                                                        .unbindExportService();
                                            } else if (exportActivity instanceof com.obsavel.videoeditor.activity.ConfigTextActivity) {
                                                ((com.obsavel.videoeditor.activity.ConfigTextActivity) exportActivity)
                                                        .unbindAudioService();
                                            }
                                        }
                                    }, 1500);
                                    exportActivity.finish();
                                    exportActivity = null;
                                }
                            } else if (shareChannel == 15) {
                                if (exportPath != null) {
                                    openShareBackground(shareChannel, exportPath, null);
                                }
                            } else if (shareChannel == 16) {
                                if (exportPath != null) {
                                    openShareBackground(shareChannel, exportPath, null);
                                }
                            } else if (shareChannel == 2
                                    || shareChannel == 8
                                    || shareChannel == 9
                                    || shareChannel == 10
                                    || shareChannel == 14
                                    || shareChannel == 13) {
                                if (exportPath != null) {
                                    openShareBackground(shareChannel, exportPath, null);
                                }
                            } else if (shareChannel == 3
                                    || shareChannel == 4
                                    || shareChannel == 5
                                    || shareChannel == 6
                                    || shareChannel == 11
                                    || shareChannel == 7) {
                                if (exportPath != null) {
                                    // launchIntent is the intent kept by initFromIntent, so the
                                    // ResolveInfo must have been supplied by the client that
                                    // started the export.
                                    ResolveInfo resolveInfo = launchIntent
                                            .getParcelableExtra("paramResolveInfo");
                                    openShareBackground(shareChannel, exportPath, resolveInfo);
                                }
                            }
                        } else {
                            // With no share channel the flow continues in ShareActivity, flagged
                            // as a draft export with ads enabled.
                            Intent intent = new Intent();
                            intent.setClass(
                                    context,
                                    com.obsavel.videoeditor.activity.ShareActivity.class);
                            intent.putExtra("path", exportPath);
                            intent.putExtra("exporttype", "4");
                            intent.putExtra("date", draftData);
                            intent.putExtra("isDraft", true);
                            intent.putExtra("enableads", true);
                            intent.putExtra("export2share", true);
                            intent.putExtra("shareChannel", shareChannel);
                            VideoEditorApplication.shareStartMode = 0;
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);

                            if (exportActivity != null
                                    && !exportActivity.isFinishing()
                            ) {
                                if (exportActivity instanceof com.obsavel.videoeditor.activity.ShareActivity) {
                                    ((com.obsavel.videoeditor.activity.ShareActivity) exportActivity)
                                            .unbindExportService();
                                } else if (exportActivity instanceof com.obsavel.videoeditor.activity.ConfigTextActivity) {
                                    ((com.obsavel.videoeditor.activity.ConfigTextActivity) exportActivity)
                                            .unbindAudioService();
                                }
                                exportActivity.finish();
                                exportActivity = null;
                            }
                            AdLoadingDialog.outputFilePath = null;
                        }
                    }

                }
                break;
                case 52: {
                    LogUtil.info(LOG_TAG,
                            "ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED");
                    // Message 52 arrives once the engine is ready. startExport runs on a new
                    // thread so the handler's looper is not blocked while export starts.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (glView != null) {
                                isBackgroundExporting = true;
                                // The GIF flags and sizes are stored in the AdLoadingDialog
                                // statics before export starts, because the progress mapping in
                                // message 22 reads them.
                                if (((gifPhotoActivity != null) && (gifPhotoActivity.equalsIgnoreCase("gif_photo_activity"))) ||
                                        ((gifVideoActivity != null) && (gifVideoActivity.equalsIgnoreCase("gif_video_activity")))
                                        ) {
                                    AdLoadingDialog.isGifExport = true;
                                    AdLoadingDialog.gifExportWidth = exportWidth;
                                    AdLoadingDialog.gifExportHeight = exportHeight;
                                } else {
                                    AdLoadingDialog.isGifExport = false;
                                }

                                if ((singleVideoToGif != null) && (singleVideoToGif.equalsIgnoreCase("single_video_to_gif"))
                                ) {
                                    AdLoadingDialog.isSingleVideoToGif = true;
                                    AdLoadingDialog.gifExportWidth = exportWidth;
                                    AdLoadingDialog.gifExportHeight = exportHeight;
                                } else {
                                    AdLoadingDialog.isSingleVideoToGif = false;
                                }
                                glView.startExport(exportQuality, exportWidth,
                                        exportHeight);
                            }
                        }
                    }).start();
                }
                break;
                case 1000: {
                    // Message 1000 shows the next tip and wraps around at the end of the array;
                    // after the increment the case falls into default, which does nothing.
                    if (tipIndex >= fullContextTexts.length) {
                        tipIndex = 0;
                    }
                    fullContextText.setText(fullContextTexts[tipIndex]);
                    tipIndex++;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 1 while the bound client is resumed and 0 after it reports a stop; set only by
     * IncomingHandler.
     */
    public int activityState = 1;

    final IncomingHandler incomingHandler = new IncomingHandler();
    /**
     * Handed to clients in onBind so their messages reach incomingHandler.
     */
    final Messenger messenger = new Messenger(incomingHandler);

    /**
     * Needs rootView from initFloatingWindow. The PreviewPlayer is built with exportHandler so its
     * state messages arrive there, and its view is made fully transparent. When hardware encoding
     * is on, the view is not added to glContainer here.
     */
    private void initViews() {
        glContainer = (RelativeLayout) rootView.findViewById(R.id.rl_fx_openglview);
        needsViewInit = true;

        EditorSetup.init();

        glView = new PreviewPlayer(this, exportHandler);
        glView.setExportName(exportName);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(glWidth, glHeight);
        glView.getView().setLayoutParams(params);
        glView.getView().setVisibility(View.VISIBLE);
        EditorSetup.setPreviewSize(exportWidth, exportHeight);
        glView.getView().setAlpha(0);
        if (FxConfig.videoHwEncodeEnable) {
            //当启动硬编码后需要在OpenGL创建完毕后添加在窗口上
        } else {
            glContainer.addView(glView.getView());
        }

        exportLayout = (RelativeLayout) rootView.findViewById(R.id.fm_export);
        // Screens whose width times height equals 480 × 320 use a smaller layout without the
        // animated images and wave view. updateProgress and the animation setup check the same
        // product before touching those fields.
        if (VideoEditorApplication.getScreenWidth(context, true)
                * VideoEditorApplication.screenHeight != 480 * 320) {
            leftFirstImage = (BezierImageView) rootView.findViewById(R.id.riv_left_first);
            rightFirstImage = (BezierImageView) rootView.findViewById(R.id.riv_right_first);
            leftSecondImage = (BezierImageView) rootView.findViewById(R.id.riv_left_second);
            rightSecondImage = (BezierImageView) rootView.findViewById(R.id.riv_right_second);

            middleImage = (BezierImageView) rootView.findViewById(R.id.riv_middle);
            waveLoadingView = (WaveLoadingView) rootView.findViewById(R.id.waveLoadingView);
        }

        progressBar = (ProgressBar) rootView.findViewById(R.id.ProgressBar_circular);
        progressText = (TextView) rootView.findViewById(R.id.ProgressBar_circular_text);
        exportTipsText = (TextView) rootView.findViewById(R.id.tv_export_tips);

        // At quality 3, a GIF export shows the general tip, while a video export shows the 1080p
        // tip instead.
        if (exportQuality == 3) {
            if (((gifPhotoActivity != null) && (gifPhotoActivity.equalsIgnoreCase("gif_photo_activity"))) ||
                    ((gifVideoActivity != null) && (gifVideoActivity.equalsIgnoreCase("gif_video_activity")))
                    ) {
                ((TextView) rootView.findViewById(R.id.tv_export_1080p_tips)).setVisibility(View.INVISIBLE);
                exportTipsText.setVisibility(View.VISIBLE);
            } else {
                ((TextView) rootView.findViewById(R.id.tv_export_1080p_tips)).setVisibility(View.VISIBLE);
                exportTipsText.setVisibility(View.INVISIBLE);
            }
        }

        cancelButton = (Button) rootView.findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) rootView.findViewById(R.id.bt_export_backstage);
        backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        backstageButton.getPaint().setAntiAlias(true);//抗锯齿
        if (VideoEditorPrefs.getOutputBackgroundType(context, 0) == 0) {
            backstageButton.setVisibility(View.VISIBLE);
        } else {
            backstageButton.setVisibility(View.GONE);
        }
        // The cancel tap logs the draft's clip count, so it expects draftData to be non-null, and
        // then goes through the two-tap rule in stopExport.
        View.OnClickListener clickCancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.info(LOG_TAG, "bt_export_cancel.onClick is called~");

                JSONObject content = new JSONObject();
                try {
                    content.put("片段数", draftData.getClipArray().size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEvent("取消导出", content);

                stopExport();
            }
        };
        cancelButton.setOnClickListener(clickCancel);

        // This makes the background button hidden whatever the preference check above chose.
        backstageButton.setVisibility(View.GONE);
        backstageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHome(false);
            }
        });

        fullContextText = (TextView) rootView.findViewById(R.id.tv_full_context);
        fullContextTexts = getResources().getStringArray(R.array.text_full_context);

        // Starts the loop that shows a new tip every five seconds.
        startFullContextTicker();
    }

    /**
     * back is true when the system Home key was already pressed, so no home intent is sent.
     * Otherwise the home screen is launched through the launching activity if there is one, or
     * from the service with FLAG_ACTIVITY_NEW_TASK.
     */
    private void goToHome(boolean back) {
        if (VideoEditorPrefs.shouldShowBackgroundExportTip(exportActivity)) {
            ToastUtil.show(R.string.background_export_tips,
                    Gravity.BOTTOM, 5000);
        }

        if (!back) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            if (exportActivity != null) {
                exportActivity.startActivity(intent);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        MobclickAgent.onEvent(context, "BG_EXPORT_ONCLICK_TO_HOME");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.info(LOG_TAG, "onConfigurationChanged begin");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 显示导出详情开关
     */
    private void initExportInfoTip() {
        // The debug-only toggle below switches the stored export-info preference and sets its
        // label to the opposite of the current state.
        if (Tools.isDebugMode(context)) {
            final RelativeLayout rl_show_exportinfo_tip = (RelativeLayout) rootView.findViewById(R.id.rl_show_exportinfo_tip);
            final TextView tv_show_exportinfo_tip = (TextView) rootView.findViewById(R.id.tv_show_exportinfo_tip);

            boolean show_export_info = FxConfig.isShowExportInfo(context);
            if (show_export_info) {
                tv_show_exportinfo_tip.setText("关闭导出详情");
            } else {
                tv_show_exportinfo_tip.setText("打开导出详情");
            }
            rl_show_exportinfo_tip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean show_export_info = FxConfig.isShowExportInfo(context);
                    if (show_export_info == false) {
                        tv_show_exportinfo_tip.setText("关闭导出详情");
                    } else {
                        tv_show_exportinfo_tip.setText("打开导出详情");
                    }
                    FxConfig.setShowExportInfo(context, !show_export_info);

                }

            });
            rl_show_exportinfo_tip.setVisibility(View.VISIBLE);
        }
    }

    //更改进度
    private void updateProgress(int progress) {
        // progress is the already-scaled 0..100 value from message 22, or 0 at start.
        progressBar.setProgress(progress);
        if (VideoEditorApplication.getScreenWidth(context, true)
                * VideoEditorApplication.screenHeight != 480 * 320) {
            waveLoadingView.setProgressValue(progress);
        }
        progressText.setText(progress + "%");
    }

    //开始导出
    private void startExport() {
        // The null check on exportEngine stops a repeated initFromIntent from starting a second
        // engine on the same service. The player is switched from preview to export before
        // ClipManager is built around it.
        if (exportEngine == null) {
            glView.setExportMode(0, 1);
            glView.setPreviewEnabled(false);
            glView.setExportEnabled(true);

            exportEngine = new ClipManager(this, glView, exportHandler);
            exportEngine.setExportSize(exportWidth, exportHeight);
            exportEngine.setMediaDatabase(draftData);

            exportEngine.initExport(true, 0);

            isExporting = true;

            // Sends 21 to show the export layout and start progress tracking.
            Message message = new Message();
            message.what = 21;
            exportHandler.sendMessage(message);
        }
    }

    /**
     * 点击取消按钮时，1秒内再次点击才停止导出
     */
    private void stopExport() {
        LogUtil.info(LOG_TAG,
                "stopExportTip() is called~  isfinished:"
                        + exitConfirmArmed);

        // On the confirmed second request, the abort depends on the current pass. State 1 aborts
        // the muxer. State 0 aborts the software encoder, or with hardware encoding clears the
        // frame-loop flag and also aborts the muxer in mixed mode. In state 2 no native call is
        // made.
        if (exitConfirmArmed) {
            if (1 == exportState) {
                LogUtil.info("JNIMsg", "VideoMuxer.nativeAbortTranscodingRunningInfo called");
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (exportState == 0) {
                if (FxConfig.videoHwEncodeEnable == false) {
                    LogUtil.info("JNIMsg", "VideoEncoder.AbortEncode called");
                    VideoEncoder.AbortEncode();
                } else {
                    LogUtil.info("JNIMsg", "hw VideoEncoder.AbortEncode called");
                    //编码流程停止
                    PreviewPlayer.encodeFrameIsNotEnded = false;
                    LogUtil.info(LOG_TAG,
                            "Set encodeFrameIsNotEnded----1 = "
                                    + PreviewPlayer.encodeFrameIsNotEnded);
                    LogUtil.info(
                            LOG_TAG,
                            "video_hw_decode_encode_asymutex_enable:"
                                    + FxConfig.videoHwDecodeEncodeAsymutexEnable);
                    if (FxConfig.videoHwDecodeEncodeAsymutexEnable) {
                        VideoMuxer.nativeAbortTranscodingRunningInfo();
                        AdLoadingDialog.isTranscodingAborted = true;
                    }
                }
            }

            // Only the flag is set here; the engine's end message 24 later reads it and runs the
            // abort cleanup.
            isExportAbortByUser = true;
            MobclickAgent.onEvent(context, "OUTPUT_STOP_EXPORTING");
        } else {
            LogUtil.info(LOG_TAG,
                    "stopExportTip() press again to exit export.");
            ToastUtil.show(context.getResources().getString(
                            R.string.stop_exporting_video_tip), -1, 1
            );

            // The first request shows a toast and arms exitConfirmArmed on a background thread
            // that disarms it after one second; if that sleep is interrupted, it stays armed.
            new Thread() {
                @Override
                public void run() {
                    FxBgExportService.this.exitConfirmArmed = true;
                    try {
                        Thread.sleep(1000);
                        FxBgExportService.this.exitConfirmArmed = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }

    /**
     * Passes ResolveInfo only when it is non-null, then unbinds the launching activity according
     * to its type, finishes it and clears the static reference.
     */
    private void openShareBackground(int shareChannel, String exportPath, ResolveInfo resolveInfo) {
        Intent intent = new Intent();
        intent.setClass(context,
                ShareBackgroundActivity.class);
        intent.putExtra("shareChannel", shareChannel);
        intent.putExtra("path", exportPath);
        intent.putExtra("date", draftData);
        if (resolveInfo != null) {
            intent.putExtra("paramResolveInfo", resolveInfo);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (exportActivity != null
                && !exportActivity.isFinishing()
        ) {
            if (exportActivity instanceof com.obsavel.videoeditor.activity.ShareActivity) {
                ((com.obsavel.videoeditor.activity.ShareActivity) exportActivity)
                        .unbindExportService();
            } else if (exportActivity instanceof com.obsavel.videoeditor.activity.ConfigTextActivity) {
                ((com.obsavel.videoeditor.activity.ConfigTextActivity) exportActivity)
                        .unbindAudioService();
            } else if (exportActivity instanceof GifTrimActivity) {
                ((GifTrimActivity) exportActivity).unbindExportService();
            }
            exportActivity.finish();
            exportActivity = null;
        }
    }

    /**
     * The database write runs on a new thread and reads draftData when it runs, not when this
     * method is called.
     */
    public void updateDraftInfo() {
        //更新数据库
        new Thread() {
            public void run() {
                VideoEditorApplication.getInstance().getDraftBoxHandler()
                        .saveDraft(draftData);
            }

        }.start();

    }

    @Override
    public void onCreate() {
        LogUtil.info(LOG_TAG, "FxBgExportService.onCreate() is called~");
        super.onCreate();

        // The launching activity is used as the context when one is set; otherwise the application
        // is used. The context serves toasts, activity starts and the notification.
        if (exportActivity != null) {
            context = exportActivity;
        } else {
            context = VideoEditorApplication.getInstance();
        }
        // Watches the Home key for the service's whole life; a press shows the background tip
        // without launching home again and marks isHomePressed.
        homeKeyWatcher = new HomeKeyWatcher(FxBgExportService.this);
        homeKeyWatcher.setOnHomePressedListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomeLongPressed() {
                LogUtil.info(LOG_TAG, "FxBgExportService.onHomeLongPressed() is called~");
            }

            @Override
            public void onHomePressed() {
                LogUtil.info(LOG_TAG, "FxBgExportService.onHomePressed() is called~");
                goToHome(true);
                isHomePressed = true;
                MobclickAgent.onEvent(FxBgExportService.this.context, "BG_EXPORT_ONCLICK_HOME_KEY");
            }
        });
        homeKeyWatcher.startWatch();
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        LogUtil.info(LOG_TAG, "FxBgExportService.onStart() is called~ intent:"
                + intent + " startId:" + startId);
        super.onStart(intent, startId);

        initFromIntent(intent);
    }


    void initFromIntent(Intent intent) {
        LogUtil.info(LOG_TAG, "FxBgExportService.init() is called~ intent:" + intent);
        // A null intent only clears isBackgroundExporting and leaves everything else untouched.
        isBackgroundExporting = false;
        if (intent != null) {
            LogUtil.info(LOG_TAG, "init begin");
            launchIntent = intent;
            FxEngineState.exportInBackground = false;

            // 视频编辑对象
            draftData = (MediaDatabase) launchIntent
                    .getSerializableExtra("serializableImgData");
            exportQuality = launchIntent.getIntExtra(
                    "exportvideoquality", 1);


            //默认为屏幕宽高
            screenWidth = VideoEditorApplication.screenWidth;
            screenHeight = VideoEditorApplication.screenHeight;
            initScreenWidth = screenWidth;
            initScreenHeight = screenHeight;
            // The display size defaults to the screen size when the client gives no glViewWidth or
            // glViewHeight.
            glWidth = launchIntent.getIntExtra(
                    "glViewWidth",
                    screenWidth);
            glHeight = launchIntent.getIntExtra(
                    "glViewHeight",
                    screenHeight);
            shareChannel = launchIntent
                    .getIntExtra("shareChannel", 0);

            String exportType = launchIntent.getStringExtra("exporttype");
            exportName = launchIntent.getStringExtra("name");

            gifVideoActivity = launchIntent.getStringExtra("gif_video_activity");
            gifPhotoActivity = launchIntent.getStringExtra("gif_photo_activity");
            singleVideoToGif = launchIntent.getStringExtra("singleVideoToGif");
            editorMode = launchIntent.getStringExtra("editor_mode");
            exportOrdinal = launchIntent.getIntExtra("ordinal", 0);

            // exporttype must hold a decimal integer; anything else makes Integer.valueOf throw
            // NumberFormatException.
            if (exportType != null) {
                exportTypeValue = Integer.valueOf(exportType).intValue();
            }

            editorType = launchIntent.getStringExtra("editorType");
            if (editorType == null) {
                editorType = "";
            }

            boolean isLandscapeEditor;
            boolean isHorizontalScreenEditor = false;
            // The editor is treated as landscape when the requested display is wider than tall; a
            // square one counts as portrait.
            if (glWidth > glHeight) {
                // 横屏编辑模式
                isLandscapeEditor = true;
            } else {
                // 竖屏编辑模式
                isLandscapeEditor = false;
            }

            if (isLandscapeEditor) {
                // 重新计算横屏状态下导出的宽高
                int export_height = 0;
                int export_width = 0;
                // The candidate output height depends on quality and aspect ratio: below 1.3 the
                // square height, below 1.7 the 4:3 height, otherwise the 16:9 height. Qualities 2
                // and 3 always use outputHeight.
                float ratio = glWidth * 1.0f / glHeight;

                int tempHeight = FxConfig.outputHeight;
                if (exportQuality == 2
                        || exportQuality == 3) {
                    tempHeight = FxConfig.outputHeight;
                } else {
                    if (ratio < 1.3f) {
                        tempHeight = FxConfig.outputHeightSquare;
                    } else if (ratio < 1.7f) {
                        tempHeight = FxConfig.outputHeight4x3;
                    } else {
                        tempHeight = FxConfig.outputHeight16x9;
                    }
                }

                // Width follows the aspect ratio and both sides are rounded down to a multiple of
                // 8, for example 1283 becomes 1280. Only the width is used below, in the
                // screen-fit test.
                export_width = (int) (tempHeight * ratio);
                // 保证8的倍数
                export_width = (export_width / 8) * 8;
                export_height = (tempHeight / 8) * 8;

                screenWidth = VideoEditorApplication.screenWidth;
                screenHeight = VideoEditorApplication.screenHeight;
                // If that width does not fit the screen, the screen sides are swapped and the
                // display is fitted inside the landscape screen, keeping the landscape flag.
                // Otherwise it is fitted inside the portrait screen and switched to the
                // horizontal-screen mode.
                if (export_width > screenWidth) {
                    // 屏幕宽度放不下，以屏幕高度为大小计算
                    screenWidth = VideoEditorApplication.screenHeight;
                    screenHeight = VideoEditorApplication.screenWidth;
                    if (glHeight * screenWidth / glWidth > screenHeight) {
                        glWidth = glWidth * screenHeight / glHeight;
                        glHeight = screenHeight;
                    } else {
                        glHeight = glHeight * screenWidth / glWidth;
                        glWidth = screenWidth;
                    }
                } else {
                    // Fits the display to the screen while keeping its ratio. On a 1080 × 1920
                    // screen a 1920 × 1080 display gives 1920 × 1920 / 1080 = 3413 > 1080, so it
                    // becomes 1080 wide and 1080 × 1080 / 1920 = 607 high.
                    if (glWidth * screenHeight / glHeight > screenWidth) {
                        glHeight = glHeight * screenWidth / glWidth;
                        glWidth = screenWidth;
                        isLandscapeEditor = false;
                        isHorizontalScreenEditor = true;
                    } else {
                        glWidth = glWidth * screenHeight / glHeight;
                        glHeight = screenHeight;
                        isHorizontalScreenEditor = true;
                        isLandscapeEditor = false;
                    }
                }

            } else {

                // 重新计算竖屏状态下导出的宽高
                int export_height = 0;
                int export_width = 0;
                float ratio = glHeight * 1.0f / glWidth;
                int tempHeight = FxConfig.outputHeight;
                if (exportQuality == 2
                        || exportQuality == 3) {
                    tempHeight = FxConfig.outputHeight;
                } else {
                    if (ratio < 1.3f) {
                        tempHeight = FxConfig.outputHeightSquare;
                    } else if (ratio < 1.7f) {
                        tempHeight = FxConfig.outputHeight4x3;
                    } else {
                        tempHeight = FxConfig.outputHeight16x9;
                    }
                }

                export_width = (int) (tempHeight * ratio);
                // 保证8的倍数
                export_width = (export_width / 8) * 8;
                export_height = (tempHeight / 8) * 8;

                screenWidth = VideoEditorApplication.screenWidth;
                screenHeight = VideoEditorApplication.screenHeight;
                // Portrait fit with the same rule. A 1080 × 1920 display on a 720 × 1280 screen
                // gives 1080 × 1280 / 1920 = 720, not more than 720, so it becomes 720 × 1280.
                if (glWidth * screenHeight / glHeight > screenWidth) {
                    glHeight = glHeight * screenWidth / glWidth;
                    glWidth = screenWidth;
                } else {
                    glWidth = glWidth * screenHeight / glHeight;
                    glHeight = screenHeight;
                }
            }


            LogUtil.info(LOG_TAG,
                    "onCreate formatExportSize befor glWidth:"
                            + glWidth + " glHeight:" + glHeight);
            // Sizes within 16 pixels of 720 × 1280 or 1080 × 1920, in either orientation, snap to
            // that exact size, for example 712 × 1288 becomes 720 × 1280.
            if (Math.abs(glWidth - 720) <= 16
                    && Math.abs(glHeight - 1280) <= 16) {
                glWidth = 720;
                glHeight = 1280;
            } else if (Math.abs(glHeight - 720) <= 16
                    && Math.abs(glWidth - 1280) <= 16) {
                glWidth = 1280;
                glHeight = 720;
            }

            if (Math.abs(glWidth - 1080) <= 16
                    && Math.abs(glHeight - 1920) <= 16) {
                glWidth = 1080;
                glHeight = 1920;
            } else if (Math.abs(glHeight - 1080) <= 16
                    && Math.abs(glWidth - 1920) <= 16) {
                glWidth = 1920;
                glHeight = 1080;
            }
            LogUtil.info(LOG_TAG,
                    "onCreate formatExportSize after glWidth:"
                            + glWidth + " glHeight:" + glHeight);
            // In landscape mode the output is wide and the display sides are swapped to portrait.
            // In horizontal-screen mode the output is wide; otherwise it is tall. Either way the
            // display keeps its sides.
            if (isLandscapeEditor) {
                // 设置显示尺寸和导出尺寸
                exportWidth = Math.max(glWidth, glHeight);
                exportHeight = Math.min(glWidth, glHeight);
                glWidth = exportHeight;
                glHeight = exportWidth;
            } else {

                if (isHorizontalScreenEditor) {
                    exportWidth = Math.max(glWidth, glHeight);
                    exportHeight = Math.min(glWidth, glHeight);
                } else {
                    exportHeight = Math.max(glWidth, glHeight);
                    exportWidth = Math.min(glWidth, glHeight);
                }
            }

            // GIF exports cap the long side at 320, 480 or 640 by quality, 640 by default, and
            // keep the ratio. For example 1280 × 720 at quality 1 becomes 320 × (int)(320 /
            // 1.7777778) = 180.
            if ((gifPhotoActivity != null && gifPhotoActivity.equalsIgnoreCase("gif_photo_activity")) ||
                    (gifVideoActivity != null && gifVideoActivity.equalsIgnoreCase("gif_video_activity"))
                    ) {
                //处理gif导出尺寸
                int maxOutputSize = 640;
                switch (exportQuality) {
                    case 1:
                        maxOutputSize = 320;
                        break;
                    case 2:
                        maxOutputSize = 480;
                        break;
                    case 3:
                        maxOutputSize = 640;
                        break;
                    default:
                        break;
                }
                float ratioTemp = exportWidth * 1.0f / exportHeight;
                if (exportWidth > exportHeight) {
                    exportWidth = maxOutputSize;
                    exportHeight = (int) (exportWidth / ratioTemp);
                } else {
                    exportHeight = maxOutputSize;
                    exportWidth = (int) (exportHeight * ratioTemp);
                }
            }


            // The screen on/off state is only recorded in isScreenOn.
            screenStateMonitor = new ScreenStateMonitor(FxBgExportService.this);
            screenStateMonitor.begin(new ScreenStateMonitor.ScreenStateListener() {
                @Override
                public void onScreenOn() {
                    LogUtil.info(LOG_TAG, "onScreenOn");
                    isScreenOn = true;
                }

                @Override
                public void onScreenOff() {
                    LogUtil.info(LOG_TAG, "onScreenOff");
                    isScreenOn = false;
                }
            });

            // Order matters: the overlay window creates rootView, initViews looks up its children
            // and builds the player, and only then can the export start.
            initFloatingWindow();

            initViews();

            isServiceActive = true;

            if (needsViewInit) {
                needsViewInit = false;

                initExportInfoTip();

                updateProgress(0);
                startExport();

                // The five images start their Bezier moves in three waves, at 300, 800 and 1300
                // ms, posted so the views have been laid out when their positions are read.
                if (VideoEditorApplication.getScreenWidth(context, true)
                        * VideoEditorApplication.screenHeight != 480 * 320) {
                    exportHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            leftFirstImage.setVisibility(View.VISIBLE);
                            rightFirstImage.setVisibility(View.VISIBLE);
                            animateImageView(leftFirstImage, 1500);
                            animateImageView(rightFirstImage, 1500);
                        }
                    }, 300L);
                    exportHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            leftSecondImage.setVisibility(View.VISIBLE);
                            rightSecondImage.setVisibility(View.VISIBLE);
                            animateImageView(leftSecondImage, 1500);
                            animateImageView(rightSecondImage, 1500);
                        }
                    }, 800L);
                    exportHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            middleImage.setVisibility(View.VISIBLE);
                            animateImageView(middleImage, 1500);
                        }
                    }, 1300L);
                }

                LogUtil.info(LOG_TAG,
                        "onWindowFocusChanged glWidth:" + glView.getView().getWidth()
                                + " glHeight:" + glView.getView().getHeight() + " glExportWidth:"
                                + exportWidth + " glExportHeight:" + exportHeight);
            }

            isHomePressed = false;
        }
    }

    /**
     * The start point is the image's x position in the window and its vertical centre. The end
     * point is horizontally centred over waveLoadingView and lines the image's bottom up with the
     * wave view's bottom, using the wave view's bounds in its parent.
     */
    private void animateImageView(BezierImageView imageView, final int delayMillis) {
        int[] position = new int[2];
        imageView.getLocationInWindow(position);
        imageView.setStartPosition(new Point(position[0], imageView.getTop() + (imageView.getBottom() - imageView.getTop()) / 2));
        position = new int[2];
        waveLoadingView.getLocationInWindow(position);
        imageView.setEndPosition(new Point((waveLoadingView.getLeft() +
                ((waveLoadingView.getRight() - waveLoadingView.getLeft()) / 2
                        - imageView.getWidth() / 2)),
                (waveLoadingView.getBottom() - imageView.getHeight())));
        imageView.startBezier(delayMillis);
    }

    /**
     * Adds a TYPE_PHONE overlay, which needs the draw-over-other-apps permission. It is not
     * focusable, so input goes to the windows below it. It sits at bottom-right with the size of
     * the screen recorded in initFromIntent, and the smaller layout is used on 480 × 320 screens.
     */
    private void initFloatingWindow() {
        windowParams = new WindowManager.LayoutParams();
        Application localApplication = getApplication();
        getApplication();
        windowManager = (WindowManager) localApplication.getSystemService("window");
        LogUtil.info(LOG_TAG, "mWindowManager--->" + windowManager);
        /* 新建浮动窗口 */
        // 设置window type
        windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        // 设置图片格式
        windowParams.format = PixelFormat.RGBA_8888;

        // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // 调整悬浮窗口至右下角
        windowParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // 设置x、y初始值
        windowParams.x = 0;
        windowParams.y = 0;

        // 设置悬浮窗口长宽数据
        windowParams.width = initScreenWidth;
        windowParams.height = initScreenHeight;

        LayoutInflater inflater = LayoutInflater.from(getApplication());
        //获取浮动窗口视图所在布局
        if (VideoEditorApplication.getScreenWidth(context, true)
                * VideoEditorApplication.screenHeight == 480 * 320) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.activity_fullscreen_export_480x320, null);
        } else {
            rootView = (RelativeLayout) inflater.inflate(R.layout.activity_fullscreen_export, null);
        }

        //添加悬浮窗口视图
        windowManager.addView(rootView, windowParams);

        // Measures the inflated view with unspecified size constraints right after it is added.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    @Override
    public void onDestroy() {
        LogUtil.info(LOG_TAG, "FxBgExportService.onDestroy() is called~");
        // The static output flags are cleared first so that a later preview does not start in
        // export mode if this service ends without message 24.
        PreviewPlayer.outputPrepared = false;
        PreviewPlayer.outPutMode = false;
        PreviewPlayer.outputPaused = false;
        FxConfig.exportRendering = false;
        LogUtil.info(LOG_TAG, "Set MyView.outPutMode----9 = "
                + PreviewPlayer.outPutMode);

        super.onDestroy();
        //移除悬浮窗口
        if (rootView != null) {
            windowManager.removeView(rootView);
        }
        rootView = null;
        windowParams = null;
        isServiceStopped = false;


        if (homeKeyWatcher != null) {
            homeKeyWatcher.stopWatch();
        }

        if (screenStateMonitor != null) {
            screenStateMonitor.unregister();
        }

        if (fullContextTicker != null) {
            exportHandler.removeCallbacks(fullContextTicker);
        }
        exportHandler.removeMessages(1000);

        // If the output height was raised to 1080 and non-zero backups exist, the previous output
        // size is restored and the backups are reset to 0.
        if (FxConfig.outputHeight == 1080 &&
                FxConfig.outputHeightBak != 0 &&
                FxConfig.outputWidthBak != 0) {
            FxConfig.outputHeight = FxConfig.outputHeightBak;
            FxConfig.outputWidth = FxConfig.outputWidthBak;
            FxConfig.outputHeightBak = 0;
            FxConfig.outputWidthBak = 0;
        }

    }

    WindowManager windowManager;
    WindowManager.LayoutParams windowParams;

    /**
     * Hides the overlay by shrinking it to 1 × 1 and making it transparent instead of removing it,
     * so the window and its views stay attached while the export goes on. It also sets the
     * background flag that turns on notification updates.
     */
    private void handleHomeKeyPressed() {
        LogUtil.info(LOG_TAG,
                "FxBgExportService.onHomeKeyPressedHandler() is called~  isExporting:"
                        + isExporting);

        //设置窗口隐藏
        if (isExporting
                && rootView != null
                && windowParams != null) {
            FxEngineState.exportInBackground = true;

            // 设置悬浮窗口长宽数据
            windowParams.width = 1;
            windowParams.height = 1;

            windowParams.alpha = 0;
            windowManager.updateViewLayout(rootView, windowParams);
        }
    }

    /**
     * Restores the overlay to full size, then after 500 ms clears the background flag only if the
     * client is still resumed, so a quick stop after resume keeps background mode.
     */
    private void handleHomeKeyResume() {
        LogUtil.info(
                LOG_TAG,
                "FxBgExportService.onHomeKeyBackHandler() is called~  isExporting:"
                        + isExporting);

        //恢复窗口显示
        if (isExporting
                && rootView != null
                && windowParams != null) {
            // 设置悬浮窗口长宽数据
            windowParams.width = initScreenWidth;
            windowParams.height = initScreenHeight;
            windowParams.alpha = 1;
            windowManager.updateViewLayout(rootView, windowParams);

            incomingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activityState == 1) {
                        FxEngineState.exportInBackground = false;
                    }
                }
            }, 500);
        }
    }

    boolean isServiceStopped = false;

    private Runnable fullContextTicker = null;

    private boolean isExportDone = false;
    private int exportTypeValue = -1;
    private int initScreenWidth = 0;
    private int initScreenHeight = 0;

    /**
     * Each bind runs the same initialization as a start, then returns the Messenger binder through
     * which the client sends its lifecycle messages.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.info(LOG_TAG, "FxBgExportService.onBind() is called~  intent:" + intent);

        //Get intent from client
        initFromIntent(intent);

        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.info(LOG_TAG, "FxBgExportService.onUnbind() is called~  intent:" + intent);
        return super.onUnbind(intent);
    }

    /**
     * The runnable sends message 1000 and then reposts itself every five seconds on exportHandler,
     * so tips keep rotating until onDestroy removes it.
     */
    private void startFullContextTicker() {
        LogUtil.debug("FxBgExportService", fullContextTexts.length + "1");

        if (fullContextTicker != null) {
            exportHandler.removeCallbacks(fullContextTicker);
        }
        fullContextTicker = new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("FxBgExportService", fullContextTexts.length + "2");
                Message message = new Message();
                message.what = 1000;
                exportHandler.sendMessage(message);
                exportHandler.postDelayed(this, 5000);
            }
        };
        exportHandler.post(fullContextTicker);
    }
}
