/*
 * Shows the result of an export and sends the finished file to other apps. initFromIntent reads
 * the launch extras into fields. It then either starts an export or shows the saved path, duration
 * and size, and it fills the thumbnail. shareToTarget and shareToFacebook send an ACTION_SEND
 * intent straight away when editMode is 1 or 4, and otherwise hand the target to dispatchShare.
 * dispatchShare sets the shared static FxConfig output fields before starting an export, or, when
 * exportMode is 1, routes to a reverse or trim export. The static isExporting, exportActive and
 * instance fields can be read by other classes.
 */
package com.obsavel.videoeditor.activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.InterstitialAdUtil;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.imageloader.ThumbnailLoader;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DateUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.FileUtil;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxGlobal;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * 视频导出分享页
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace {

    /**
     * Context used for analytics events, toasts, dialogs, the content resolver and the media
     * scanner.
     */
    private Context context;
    /**
     * 视频文件的保存路径
     */
    String outputPath;

    Tools tools;

    private FrameLayout frameLayout;
    /**
     * Shows a decoded image for GIF output, a scaled video frame for editMode 1 or 4, or else the
     * first clip of mediaDatabase.
     */
    private ImageView thumbnailView;
    /**
     * Hidden for .mp3 output, where arrowImageW is shown instead; video output shows it and hides
     * the arrow.
     */
    private ImageView playButton;
    private ImageView arrowImageW;
    private TextView durationView;

    /**
     * Used by queryShareTargets to list activities that accept a video share.
     */
    private PackageManager packageManager;

    /**
     * Holds the videoDuration extra; for GIF output it replaces the computed duration in the
     * duration text.
     */
    private String editorTypeName = "";

    private ThumbnailLoader thumbnailLoader;
    /**
     * True only when the enableads extra is set and an interstitial had already loaded when
     * initFromIntent ran.
     */
    public static boolean isExporting = false;

    /**
     * Passed to the Messenger SDK as the calling activity.
     */
    static public ShareActivity instance;

    /**
     * Values 1 and 4 select the path where outputPath is shared directly; any other value routes
     * shares through dispatchShare and draws the thumbnail from mediaDatabase.
     */
    int editMode = 0;
    boolean isDraft = false;
    private MediaDatabase mediaDatabase;
    private String draftPath = "";
    private int ordinal = 0;

    /**
     * Selects the flow in initFromIntent and dispatchShare; 1 sends shares to the trim or reverse
     * export, and other values go through the FxConfig-based export.
     */
    private int exportMode = -1;
    private String editorType = "";
    /**
     * Set when a share actually sends the file, or when an export is picked for any channel other
     * than 15.
     */
    private boolean hasUserChosenExport = false;

    /**
     * Store page offered through openLinkDialog when the matching app can't take the share.
     */
    String facebookUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.facebook.katana";
    String whatsappUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.whatsapp";
    String lineUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=jp.naver.line.android";
    String weixinUrl = "http://weixin.qq.com/";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
    String meituUrl = "http://u.meitu.com/eu2e6rh";

    /**
     * Export quality read from VideoEditorPrefs; 0 means none is saved, and 3 falls back to 2 when
     * 1080p output isn't possible.
     */
    private int exportMode2 = 0;
    /**
     * Must be true, together with device and screen checks, for the 1080x1920 output size.
     */
    private boolean hasMixedOrientation;
    private boolean isFlagSet = false; // 判断是否是gif还是编辑
    private String editorMode;

    public static boolean exportActive = false;

    /**
     * The toolbar home button behaves like Back; other items go to the superclass, whose result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        boolean isOk = false;
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            isOk = true;
        }else{
            isOk = super.onOptionsItemSelected(menuItem);
        }
        return isOk;
    }

    /**
     * Wraps outputPath as a file URI with the video/mp4 type and hands it to the Messenger SDK
     * with 1 as the request code.
     */
    private void shareToMessenger(){
        ShareToMessengerParams shareToMessengerParams =
            ShareToMessengerParams.newBuilder(
                    Uri.parse("file://" + outputPath),
                    "video/mp4")
                    .setMetaData("{ \"video\" : \"video\" }")
            .build();

        MessengerUtils.shareToMessenger(
                instance,
                1,
                shareToMessengerParams);
    }


    /**
     * Rebuilds the trim settings from the trim_bundle extra and exports them for the given
     * channel. The extra must be present, because its getters are called without a null check. The
     * local outputPath shadows the field and comes from the bundle. Speed is always passed as 0.
     */
    private void shareTrimmedClip(int shareChannel, ResolveInfo resolveInfo) {
        Intent intent = getIntent();

        Bundle bundle = intent.getBundleExtra("trim_bundle");
        int editType = bundle.getInt("editType", 0);
        ArrayList<String> inputPathList = bundle.getStringArrayList("inputPathList");
        String outputPath = bundle.getString("outputPath");
        String outputPath2 = bundle.getString("outputPath2");
        int startTime = bundle.getInt("startTime");
        int endTime = bundle.getInt("endTime");
        int squareWidth = bundle.getInt("compressWidth");
        int squareHeight = bundle.getInt("compressHeight");
        int editTypeNew = bundle.getInt("editTypeNew");
        String oldPath = bundle.getString("oldPath");
        int mSpeed = 0;
        int ultraCutClipSize = bundle.getInt("ultraCutClipSize");
        // 裁剪
        SerializeEditData editData = Tools
                .createTrimEditData(this, editType, inputPathList, outputPath,
                        outputPath2, startTime, endTime, squareWidth,
                        squareHeight, mSpeed);
        // Hands the built edit data to exportTrimmedClip along with the channel, the target and
        // the remaining bundle values.
        exportTrimmedClip(shareChannel, editData, resolveInfo, editType, editTypeNew,
                oldPath, ultraCutClipSize);
    }

    /**
     * Reads the launch extras into fields, then optionally starts or completes an export, and
     * fills the thumbnail last so that it uses the outputPath read here.
     */
    private void initFromIntent() {
        Intent intent = getIntent();

        isFlagSet = intent.getBooleanExtra("isGif", false); //判断是否是制作gif  还是 编辑
        editorTypeName = intent.getStringExtra("videoDuration");
        outputPath = intent.getStringExtra("path");
        draftPath = intent.getStringExtra("name");
        ordinal = intent.getIntExtra("ordinal",0);

        LogUtil.info(null,"视频路径--->"+outputPath);
        isDraft = intent.getBooleanExtra("isDraft", false);

        boolean isShareEnable = false;
        boolean isshowads = intent.getBooleanExtra("enableads", false);
        if (isshowads) {
            // getInstance runs before the static isLoaded query; with ads disabled, isExporting
            // stays false.
            InterstitialAdUtil.getInstance(context);
            isShareEnable = InterstitialAdUtil.isLoaded();
        }
        isExporting = isShareEnable;
        Boolean optionIsTrimVideo = intent.getBooleanExtra(
                "trimOnlyAudio", false);

        // Mode 0, or mode 1 with trimOnlyAudio, starts a fresh export; modes 2, 3 and 4 show the
        // saved file instead. For example, exportMode 1 without trimOnlyAudio takes neither
        // branch.
        if (exportMode == 0
                || (exportMode == 1 && optionIsTrimVideo)) {
            startExport();
            // export mode trim ,only audio
            VideoEditorApplication.trimExportState = 1;
        } else if (exportMode == 3 || exportMode == 2 || exportMode == 4) {
            boolean export2share = intent.getBooleanExtra("export2share", false);
            // 显示出保存路径
            showOutputInfo();
            // The success steps run for mode 2 or when export2share is true. Only mode 2 also
            // records the video with the application, marking it as coming from a draft when
            // draftPath is non-empty.
            if (exportMode == 2 || export2share == true) {
                try {
                    onExportSuccess();
                    reportExportEvents();

                    if (exportMode == 2) {
                        VideoEditorApplication.getInstance().saveExportedVideo(this.outputPath, !TextUtils.isEmpty(this.draftPath), ordinal, "");
                    }

                    // FxGlobal.cleanUp runs on its own thread rather than on the calling thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FxGlobal.cleanUp();
                        }
                    }).start();
                } catch (Exception ex) {
                    // A failure in any success step is printed, and the thumbnail setup below
                    // still runs.
                    ex.printStackTrace();
                }
            }
        }

        // 得到第一张图片并且显示
        if (1 == editMode || 4 == editMode) {
            if (isFlagSet) { //制作gif
                // GIF output is decoded as a whole image file; a null bitmap leaves the view
                // unchanged.
                Bitmap bitmap = BitmapFactory.decodeFile(outputPath);
                if (bitmap != null) {
                    thumbnailView.setImageBitmap(bitmap);
                }
            } else {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
                        outputPath, 1);
                if (bitmap != null) {
                    // Crops and scales the frame to 200x200; OPTIONS_RECYCLE_INPUT frees the
                    // larger source frame.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    thumbnailView.setImageBitmap(bitmap);
                }
            }
        } else {
            if (mediaDatabase != null) {
                // Reads the first clip's path, so the clip array must not be empty.
                thumbnailLoader.displayImage(mediaDatabase.getClipArray().get(0).path, thumbnailView, "hsview_big");
            }
        }
    }

    /**
     * Acts only for editMode 1 or 4 with a non-null path. It shows the path, builds a line of the
     * time followed by the size in the form "time(size )", and passes the file to MediaScanner.
     */
    private void showOutputInfo(){
        LogUtil.info(null, "ShareActivity outputVide path:" + outputPath);
        if ((1 == editMode || 4 == editMode)
                && outputPath != null) {

            ((TextView) findViewById(R.id.tv_video_path)).setText(getResources().getString(R.string.file_path) + outputPath);
            // 显示视频的时长
            durationView.setVisibility(View.VISIBLE);
            String stringTime="";
            // Audio output swaps the play icon for the arrow and takes its duration from the
            // exportduration extra; only non-mp3 files are probed.
            if (outputPath.endsWith(".mp3")){
                playButton.setBackgroundResource(R.drawable.bg_music_play_red);
                thumbnailView
                        .setBackgroundResource(R.drawable.bg_music_mp3);
                arrowImageW.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);

                int exportduration = getIntent().getIntExtra("exportduration", 0);
                stringTime = SystemUtility.getTimeMinSecFormt(exportduration)+"("+FileUtil.formatFileSize(FileUtil.getFileSize(outputPath), 1073741824L)+" )";

            }else {
                playButton.setBackgroundResource(R.drawable.my_studio_play_icon);
                arrowImageW.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);

                // Index 3 of the returned array is read as the duration.
                int[] durationWH = Tools.getVideoRealWidthHeight(outputPath);
                stringTime = SystemUtility.getTimeMinSecFormt((int) durationWH[3])+"("+FileUtil.formatFileSize(FileUtil.getFileSize(outputPath), 1073741824L)+" )";

            }
            // GIF output replaces the computed time with editorTypeName but keeps the size suffix.
            if (isFlagSet)
                stringTime = editorTypeName+"("+FileUtil.formatFileSize(FileUtil.getFileSize(outputPath), 1073741824L)+" )";
            durationView.setText(stringTime);

            new MediaScanner(context, new File(outputPath));
            // Sets MainActivity's static sFirstLaunch and clears sPendingMessage whenever an
            // output is shown here.
            MainActivity.sFirstLaunch = true;
            MainActivity.sPendingMessage = "";
        }
    }
    /**
     * Logs an analytics event for each known package, then shares outputPath directly for editMode
     * 1 or 4, or passes the target to dispatchShare with channel 7. Any Throwable is printed and
     * swallowed, so a failed share leaves the screen unchanged.
     */
    public void shareToTarget(ResolveInfo resolveInfo){
        try {
            String packagename = resolveInfo.activityInfo.packageName;
            if (packagename.equals("com.google.android.youtube")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_YOUTOBE");
            } else if (resolveInfo.activityInfo.packageName
                    .equals("com.instagram.android")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_INSTAGRAM");
            } else if (resolveInfo.activityInfo.packageName
                    .equals("com.facebook.katana")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_FACEBOOK");
            } else if (resolveInfo.activityInfo.packageName
                    .equals("com.snapchat.android")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_SNAPCHAT");
            } else if (packagename.equals("com.whatsapp")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_WHATSAPP");
            } else if (packagename.equals("jp.naver.line.android")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_LINE");
            } else if (packagename.equals("com.tencent.mm")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_WEIXIN");
            } else if (packagename.equals("com.tencent.mobileqq")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_QQ");
            } else if ((packagename.equals("com.youku.phone")) ||
                    (packagename.equals("com.youku.tv"))) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_YOUKU");
            }
            if (1 == editMode || 4 == editMode) {
                Uri uri = Uri.fromFile(new File(outputPath));
                hasUserChosenExport = true;
                if (packagename.equals("com.google.android.youtube")) {
                    // The YouTube target gets a MediaStore content URI instead of a file URI. The
                    // file is inserted into the external video table with its path, an mp4 type
                    // and the current time in seconds.
                    ContentValues content = new ContentValues(4);
                    content.put(MediaStore.Video.Media.DATE_ADDED,
                            System.currentTimeMillis() / 1000);
                    content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    LogUtil.info("cxs", "share path = " + outputPath);
                    content.put(MediaStore.Video.Media.DATA, outputPath);
                    ContentResolver resolver = context
                            .getContentResolver();
                    Uri uri2 = resolver.insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                    // If the insert returns null, getVideoUriByPath looks for an existing row for
                    // the path; with no row, a toast and a failure event end the share.
                    if (uri2 == null) {
                        String uriString = getVideoUriByPath(context,
                                outputPath);
                        if (uriString == null) {
                            ToastUtil.showToast(context.getResources()
                                    .getString(
                                            R.string.share_info_error), -1, 1);
                            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                            return;
                        }
                        uri2 = Uri.parse(uriString);
                    }
                    ActivityInfo ai = resolveInfo.activityInfo;
                    ComponentName comp = new ComponentName(
                            ai.applicationInfo.packageName, ai.name);

                    Intent intent2 = new Intent(Intent.ACTION_SEND);
                    if (this.editorType != null && this.editorType.equalsIgnoreCase("mp3")) {
                        intent2.setType("audio/*");
                    } else {
                        intent2.setType("video/*");
                    }
                    intent2.setComponent(comp);
                    intent2.putExtra(Intent.EXTRA_TITLE, "Title");
                    intent2.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    intent2.putExtra(Intent.EXTRA_TEXT, "#sampleeditor made with @sampleeditor");
                    intent2.putExtra(Intent.EXTRA_STREAM, uri2);
                    this.startActivity(intent2);
                } else {
                    LogUtil.debug("shareDefault",
                            "packageName" + packagename + "name" + resolveInfo.activityInfo.name);
                    // Other targets get the plain file URI, sent to the exact component the user
                    // picked.
                    Intent share = new Intent(
                            Intent.ACTION_SEND);
                    if (this.editorType != null && this.editorType.equalsIgnoreCase("mp3")) {
                        share.setType("audio/*");
                    } else {
                        share.setType("video/*");
                    }
                    share.putExtra(Intent.EXTRA_STREAM, uri);

                    share.putExtra(Intent.EXTRA_TEXT, "#sampleeditor made with @sampleeditor");

                    share.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));

                    startActivity(share);
                }
            } else {
                dispatchShare(7, resolveInfo);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

    }
    private List<ResolveInfo> queryShareTargets() {
        // 查询所有支持分享的应用
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("video/*");
        // The stream extra is part of the query intent only; no file is read.
        mIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("")));
        List<ResolveInfo> resInfo = packageManager
                .queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
        ArrayList<ResolveInfo> filteredInfo = new ArrayList<ResolveInfo>();
        Iterator<ResolveInfo> it = resInfo.iterator();
        for (int i = 0; i < resInfo.size() && it.hasNext(); i++) {
            ResolveInfo info = it.next();
            String pakageName = info.activityInfo.packageName;
            if (pakageName.equals("com.google.android.youtube") || pakageName.equals
                    (VideoEditorApplication.appPackageName))
                continue;
            if (resInfo.get(i).activityInfo.packageName.equals(info.activityInfo.packageName)) {
                filteredInfo.add(info);
            }
        }
        return filteredInfo;
    }
   private void showFacebookTip() {

       DialogUtil.showTipDialog(context,
               getString(com.alphab.R.string.abc_action_bar_home_description),
               getString(R.string.facebook_copyright_tip), true,
               new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       shareToFacebook();
                   }
               });
   }

    /**
     * Opens the store link if the Facebook app isn't found as a share target. For editMode 1 or 4
     * the file is sent directly, and other modes export first through dispatchShare with channel
     * 11.
     */
    private void shareToFacebook(){
        // Facebook
        ResolveInfo resolveInfo = findShareResolveInfo(context,
                "com.facebook.katana");
        if (resolveInfo == null) {
            openLinkDialog(facebookUrl);
            return;
        }
        MobclickAgent.onEvent(this, "SHARE_VIA_FB");
        if (1 == editMode || 4 == editMode) {
            // With no output path nothing happens; hasUserChosenExport stays unchanged and no link
            // is offered.
            if (outputPath == null)
                return;
            hasUserChosenExport = true;
            Uri uri = Uri.fromFile(new File(outputPath));
            ActivityInfo ai = resolveInfo.activityInfo;
            ComponentName comp = new ComponentName(
                    ai.applicationInfo.packageName, ai.name);
            Intent intent2 = new Intent(Intent.ACTION_SEND);
            if (this.editorType != null && this.editorType.equalsIgnoreCase("mp3")) {
                intent2.setType("audio/*");
            } else {
                intent2.setType("video/*");
            }
            intent2.setComponent(comp);
            intent2.putExtra(Intent.EXTRA_TEXT, "#sampleeditor made with @sampleeditor");
            intent2.putExtra(Intent.EXTRA_STREAM, uri);
            // Checks that the explicit intent resolves before starting it, so startActivity can't
            // throw ActivityNotFoundException; otherwise the store link is offered.
            if (intent2.resolveActivity(getPackageManager()) == null) {
                // could not resolve activity....
                openLinkDialog(facebookUrl);

            } else {
                this.startActivity(intent2);
            }

        } else {
            dispatchShare(11, resolveInfo);
        }
    }

    /**
     * Outside exportMode 1, sets the FxConfig output size from the saved export type and starts a
     * share export. In mode 1, a non-zero channel goes to the reverse screen or the trim export,
     * and channel 0 does nothing.
     */
    private void dispatchShare(int share_channel, ResolveInfo resolveInfo) {
        if (exportMode != 1) {
            // 初始化FxConfig宽、高的默认值
            if (FxConfig.defaultOutputWidth == 0 && FxConfig.defaultOutputHeight == 0) {
                FxConfig.defaultOutputWidth = FxConfig.outputWidth;
                FxConfig.defaultOutputHeight = FxConfig.outputHeight;
            }
            exportMode2 = VideoEditorPrefs.getExportType(context, 0);

            if (VideoEditorApplication.randomExportTest) {
                // In random export test mode the saved type is replaced by 2 or 1. Seeding with
                // DateUtil.getDateSeed gives the same choice for the same seed.
                Random random = new Random(DateUtil.getDateSeed());
                if (random.nextBoolean() == false) {
                    exportMode2 = 2;
                } else {
                    exportMode2 = 1;
                }
            }

            // With no saved type, control passes to onExportSelected and returns before any
            // FxConfig change.
            if (exportMode2 == 0) {
                // export mode not defined
                onExportSelected(share_channel, resolveInfo);
                return;
            }
            // Channel 15 is not counted as a user choice.
            if (share_channel != 15) {
                hasUserChosenExport = true;
            }

            // 导出按照选定选项进行
            FxConfig.outputWidth = FxConfig.defaultOutputWidth;
            FxConfig.outputHeight = FxConfig.defaultOutputHeight;

            if (exportMode2 == 2) {
                MobclickAgent.onEvent(context,
                        "OUTPUT_AUTO_KEEP_QUALITY");
            } else if (exportMode2 == 1) {
                MobclickAgent.onEvent(context,
                        "OUTPUT_AUTO_COMPRESS_QUALITY");
            } else if (exportMode2 == 3) {
                // 1080x1920 output needs device support, mixed orientation and a screen whose
                // shorter side is at least 1080; otherwise mode 3 is downgraded to 2. For example,
                // a 720x1280 screen gives a minimum of 720, so exportMode2 becomes 2.
                if (FxConfig.supports1080p == true && hasMixedOrientation == true
                        && Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080) {
                    FxConfig.outputWidth = 1080;
                    FxConfig.outputHeight = 1920;
                    MobclickAgent.onEvent(context,
                            "OUTPUT_AUTO_1080P_QUALITY");
                } else {
                    exportMode2 = 2;
                    MobclickAgent.onEvent(context,
                            "OUTPUT_AUTO_KEEP_QUALITY");
                }
            }
            startShareExport(share_channel, resolveInfo);
        } else if (share_channel != 0) {

            // An editorType of "video_reverse" opens FullScreenExportToolsActivity with the
            // original trim bundle, channel, editor mode and, if given, the target, then finishes
            // this screen. Other types rebuild and export the trim here.
            if (exportMode == 1
                    && !TextUtils.isEmpty(editorType)
                    && editorType.equals("video_reverse")) {
                Bundle bundle = getIntent().getBundleExtra("trim_bundle");
                // reverse clip parameters
                Intent intent = new Intent();
                intent.setClass(context, FullScreenExportToolsActivity.class);
                intent.putExtra("editorType", editorType);
                intent.putExtra("exporttype", "1");
                intent.putExtra("exportduration", 0);
                intent.putExtra("tag", 2);
                intent.putExtra("enableads", true);
                intent.putExtra("export2share", true);
                intent.putExtra("shareChannel", share_channel);
                intent.putExtra("trim_bundle", bundle);
                intent.putExtra("editor_mode", editorMode);
                if (resolveInfo != null) {
                    intent.putExtra("paramResolveInfo", resolveInfo);
                }
                startActivity(intent);
                finish();
            } else {
                shareTrimmedClip(share_channel, resolveInfo);
            }

        }
    }
    /**
     * Saves mediaDatabase as a draft on a new thread, so this returns before the save finishes.
     * The field is read when the thread runs, not when this method is called.
     */
    public void saveMediaDatabase() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // 保存到外部草稿
                VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
            }
        };
        thread.start();
    }
}
