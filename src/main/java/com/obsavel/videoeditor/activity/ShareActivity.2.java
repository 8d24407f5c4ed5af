/*
 * Runs the step that follows a finished export on the share screen. When an export mode has been
 * set, it posts a task to the UI handler that builds a Tools exporter from the edit data, starts
 * it and registers a callback. When the export finishes, that callback logs analytics events,
 * closes the editor screens and stores the saved path in outputPath. It then either returns the
 * result to an external caller or records the video and sends it on through the share target
 * chosen by shareChannel. The activity's fields are shared across these steps and read again later
 * through showOutputInfo and the result screen's extras.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.EditorState;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.export.ExportNotifier;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.io.File;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;

/**
 * 分享页面
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace{
    /**
     * Holds a static reference to an activity, so it stays set until other code clears it; this
     * method neither reads nor writes it.
     */
    public static ShareActivity instance = null;
    /**
     * Static flag shared by every instance of this class; this method neither reads nor writes it.
     */
    public static boolean isExporting = false;
    public static boolean exportActive = false;
    public static boolean facebookAuthPending = false;

    private View contentView;
    private Context context;
    /**
     * Set to 1 in the export callback just before showOutputInfo, so that call always sees the
     * finished state.
     */
    int editMode = 0;// 0：编辑 1：编辑成功

    /**
     * Built from the application's store URL prefix plus a package id, so it changes whenever that
     * prefix changes.
     */
    String facebookUrl = VideoEditorApplication.storeUrlPrefix
            + "apps/details?id=com.facebook.katana";
    String lineUrl = VideoEditorApplication.storeUrlPrefix
            + "apps/details?id=jp.naver.line.android";
    Tools tools;

    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";

    /**
     * Empty until the export callback sets it; every share branch then reads the file from this
     * path.
     */
    String outputPath;
    private FrameLayout frameLayout;

    Dialog confirmDialog = null;
    /**
     * Updated only when the real size probed from the output file is positive; otherwise it keeps
     * its earlier value, which starts at 0, and that value is passed to the result screen.
     */
    private int glViewWidth; // 视频分辨率宽
    private int glViewHeight; // 视频分辨率高
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so tasks
     * posted through it run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * -1 means nothing is exported, and the share layout is hidden instead; any other value is
     * passed unchanged to Tools and to the result screen.
     */
    private int exportMode = -1;
    /**
     * Starts as "" rather than null, so the equals calls in the callback cannot fail on the
     * default. The share branches still check for null before testing for "mp3".
     */
    private String editorType = "";
    /**
     * Passed unchanged to addExportedVideo with the saved path.
     */
    private int ordinal = 0;
    /**
     * Only its emptiness matters here: a non-empty value sends true to addExportedVideo.
     */
    private String draftPath = "";

    /**
     * Becomes true only on the local-save path of the export callback, after the video has been
     * recorded; it is not set when an external caller gets the result.
     */
    private boolean isShareSuccess = false;

    /**
     * Starts the export and handles its result. shareChannel picks what happens with the finished
     * file, editData feeds the exporter, and info names the target component for the branches that
     * read info.activityInfo. For those branches (3, 4, 5, 6, 7 and 11), info must be non-null.
     * tuzaoType and trimCropMultiVideoCount only choose analytics events. editTypeNew and
     * tuzaopath are only forwarded to the result screen. All parameters are final so the anonymous
     * callbacks can capture them.
     */
    private void handleExportOutput(final int shareChannel,
            final SerializeEditData editData,
            final ResolveInfo info,
            final int tuzaoType,
            final int editTypeNew,
            final String tuzaopath,
            final int trimCropMultiVideoCount ) {
        // The layout is looked up before the mode check because it is only used when there is no
        // export mode, to hide the share block.
        LinearLayout layout = (LinearLayout) ShareActivity.this
                .findViewById(R.id.ln_share_ex);
        if (exportMode != -1) {
            // The export is posted rather than run inline, so it starts after the current UI work
            // and always on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A fresh Tools is built on every call and replaces the field. isReady, read
                    // next, decides whether the export can start at all.
                    tools = new Tools(ShareActivity.this, exportMode, null,
                            editData, editorType);
                    if (tools.isReady) {
                        // The trim screens are closed only when the exporter is ready, so a failed
                        // setup leaves the user's earlier screens in place.
                        closeTrimActivities();
                        tools.startExport(ShareActivity.this);
                    } else {
                        // When the exporter is not ready, a failure toast is shown and this screen
                        // finishes. The callback below is still registered on that Tools instance.
                        ToastUtil.showToast(context
                                        .getResources().getString(
                                                R.string.export_output_faild),
                                -1, 1);
                        ShareActivity.this.finish();
                    }

                    // Everything after a successful export runs in this callback: analytics first,
                    // then closing screens, then either handing the result to an external caller
                    // or saving and sharing the file locally.
                    tools.setExportCallback(new Tools.ExportCallback() {

                        @Override
                        public void onExportFinished(String savePath,
                                MediaDatabase uploadData) {
                            // Trim analytics depend on tuzaoType: 0 logs the cut-selection event,
                            // 3 logs the delete-selection event, and any other value logs nothing.
                            if (editorType.equals("trim")) {
                                if (tuzaoType == 0) {
                                    MobclickAgent.onEvent(context, "TRIM_EXPORT_SUCCESS_QUICK", "剪切选中的部分");
                                }
                                else if (tuzaoType == 3) {
                                    MobclickAgent.onEvent(context, "TRIM_EXPORT_SUCCESS_QUICK", "删除选中的部分");
                                }
                            }
                            // Only multi-trim exports with tuzaoType 5 report how many segments
                            // were merged.
                            if (editorType.equals("multi_trim")) {
                                if (tuzaoType == 5) {
                                    // The count is bucketed as follows: 1 gives "1", 3 gives
                                    // "2-5", 10 gives "6-10" and 11 gives "10+". A count of 0 or
                                    // below matches no bucket and sends no event.
                                    if (trimCropMultiVideoCount > 0&&trimCropMultiVideoCount<=1) {
                                        MobclickAgent.onEvent(context, "Ultracut_success_save", "合并的视频段数：1");
                                    }
                                    else if (trimCropMultiVideoCount>1&&trimCropMultiVideoCount<=5) {
                                        MobclickAgent.onEvent(context, "Ultracut_success_save", "合并的视频段数：2-5");
                                    }
                                    else if (trimCropMultiVideoCount>5&&trimCropMultiVideoCount<=10) {
                                        MobclickAgent.onEvent(context, "Ultracut_success_save", "合并的视频段数：6-10");
                                    }
                                    else if (trimCropMultiVideoCount>10) {
                                        MobclickAgent.onEvent(context, "Ultracut_success_save", "合并的视频段数：10+");
                                    }
                                }
                            }
                            // Reports success before any branch below can return early, so the
                            // success events are counted even when a later share step fails.
                            reportExportSuccess();
                            MobclickAgent.onEvent(ShareActivity.this,
                                    "EXPORT_VIDEO_SUCCESS");
                            LogUtil.log("ShareActivity", "EXPORT_VIDEO_SUCCESS---3");
                            MobclickAgent.onEvent(ShareActivity.this,
                                    "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
                            LogUtil.log("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");
                            // 关闭编辑页和裁剪选择页
                            if (EditorActivity.instance != null) {
                                // The editor and trim-choice screens are finished and their static
                                // references cleared, so later code that checks those references
                                // for null sees them as gone.
                                EditorActivity.instance.finish();
                                EditorActivity.instance = null;
                            }
                            if (TrimChoiceActivity.instance != null) {
                                TrimChoiceActivity.instance.finish();
                                TrimChoiceActivity.instance = null;
                            }

                            // This is the first point where outputPath is known; every later step
                            // reads the field rather than savePath.
                            outputPath = savePath;
                            // When an external caller is set, the path is sent back to it with
                            // status 1, this screen finishes and the notifier is released,
                            // skipping all local saving and sharing.
                            if (VideoEditorApplication.getInstance().externalCaller != null) {

                                ExportNotifier.sendResult(ShareActivity.this, outputPath,
                                        1, "video export ok");
                                ShareActivity.this.finish();
                                ExportNotifier.release(context);

                            } else {

                                // Records the finished video together with whether it came from a
                                // draft (draftPath non-empty) and the ordinal.
                                VideoEditorApplication.getInstance()
                                        .addExportedVideo(outputPath, !TextUtils.isEmpty(draftPath), ordinal,
                                          "");

                                // editMode must be 1 before showOutputInfo runs, because the
                                // displayed info is meant for the finished state.
                                editMode = 1;
                                showOutputInfo();

                                // The scanner is built with the output file so the new media can
                                // be picked up; its return value is not kept.
                                new MediaScanner(
                                        context, new File(outputPath));
                                // Resets shared static flags in other classes and the exporter's
                                // state so the next launch or export starts clean.
                                MainActivity.sFirstLaunch=true;
                                isShareSuccess = true;
                                EditorState.is_first_change_lib = null;
                                Tools.resetExportState();
                                // The real size is read from the saved file. Element 0 is used as
                                // width and element 1 as height, and each is accepted only when
                                // positive: for a probe of {1280, 0} the width becomes 1280 and
                                // the height keeps its earlier value.
                                int[] current_size = Tools.getVideoRealWidthHeight(outputPath);
                                int mWidth = 0;
                                int mHeight = 0;
                                if (current_size[0] > 0) {
                                    mWidth = current_size[0];
                                    glViewWidth = mWidth;
                                }
                                if (current_size[1] > 0) {
                                    mHeight = current_size[1];
                                    glViewHeight = mHeight;
                                }
                                // Channel 1 opens the result screen with the path, modes, size and
                                // source data, then finishes this screen. Channel 15 does nothing
                                // after export. Each other channel builds an ACTION_SEND intent
                                // for the file.
                                if (shareChannel == 1) {

                                        // The extras carry everything the result screen needs; the
                                        // media data is passed under the key "date".
                                        Intent intent = new Intent();
                                        intent.setClass(context, ShareResultActivity.class);
                                        intent.putExtra("shareChannel", shareChannel);
                                        intent.putExtra("export2share", true);
                                        intent.putExtra("trimOrCompress", true);
                                        intent.putExtra("path", outputPath);
                                        intent.putExtra("exporttype", exportMode);
                                        intent.putExtra("editorType", editorType);
                                        intent.putExtra("editTypeNew", editTypeNew);
                                        intent.putExtra("glViewWidth", glViewWidth);
                                        intent.putExtra("glViewHeight", glViewHeight);
                                        intent.putExtra("oldPath", tuzaopath);
                                        intent.putExtra("date", uploadData);
                                        context.startActivity(intent);

                                        ShareActivity.this.finish();

                                } else if (shareChannel == 15) {
                                    // 导出后此渠道不做处理

                                } else if (shareChannel == 2) {

                                    // 微信分享
                                    if (null != outputPath) {
                                        Intent wxShareIntent = new Intent();
                                        ComponentName comp = new ComponentName("com.tencent.mm",
                                                "com.tencent.mm.ui.tools.ShareImgUI");
                                        wxShareIntent.setComponent(comp);
                                        wxShareIntent.setAction(Intent.ACTION_SEND);

                                        if (editorType != null
                                                && editorType.equalsIgnoreCase("mp3")) {
                                            wxShareIntent.setType("audio/*");
                                        } else {
                                            wxShareIntent.setType("video/*");
                                        }
                                        // The stream extra is attached, and the intent sent, only
                                        // when the path is an existing regular file; otherwise
                                        // nothing is shared. The type is set again here using the
                                        // same rule as above.
                                        File file = new File(outputPath);
                                        if (null != file && file.exists()
                                                && file.isFile()) {

                                            if (editorType != null
                                                    && editorType
                                                    .equalsIgnoreCase("mp3")) {
                                                wxShareIntent
                                                        .setType("audio/*");
                                            } else {
                                                wxShareIntent
                                                        .setType("video/*");
                                            }
                                            wxShareIntent.putExtra(
                                                    Intent.EXTRA_STREAM,
                                                    Uri.fromFile(file));

                                            startActivity(wxShareIntent);
                                        }
                                    }

                                } else if (shareChannel == 3) {

                                    if (null != outputPath) {
                                        // The target component comes from info, so a null info
                                        // fails here. The file check below gates sending in the
                                        // same way as the previous branch.
                                        String packageName = info.activityInfo.applicationInfo.packageName;
                                        String className = info.activityInfo.name;
                                        ComponentName comp = new ComponentName(
                                                packageName, className);
                                        Intent shareIntent = new Intent(
                                                Intent.ACTION_SEND);

                                        if (editorType != null
                                                && editorType
                                                        .equalsIgnoreCase("mp3")) {
                                            shareIntent.setType("audio/*");
                                        } else {
                                            shareIntent.setType("video/*");
                                        }
                                        shareIntent.setComponent(comp);
                                        File file = new File(outputPath);

                                        if (null != file && file.exists()
                                                && file.isFile()) {
                                            if (editorType != null
                                                    && editorType
                                                            .equalsIgnoreCase("mp3")) {
                                                shareIntent.setType("audio/*");
                                            } else {
                                                shareIntent.setType("video/*");
                                            }
                                            shareIntent.putExtra(
                                                    Intent.EXTRA_STREAM,
                                                    Uri.fromFile(file));
                                            startActivity(shareIntent);
                                        }
                                    }

                                } else if (shareChannel == 4) {

                                    // This branch matches channel 3 in its steps: a component from
                                    // info, a type from editorType, and sending only when the path
                                    // names an existing regular file.
                                    if (null != outputPath) {
                                        Intent wxShareIntent = new Intent();
                                        String packageName = info.activityInfo.applicationInfo.packageName;
                                        String className = info.activityInfo.name;
                                        ComponentName comp = new ComponentName(
                                                packageName, className);
                                        wxShareIntent.setComponent(comp);
                                        wxShareIntent
                                                .setAction(Intent.ACTION_SEND);

                                        if (editorType != null
                                                && editorType
                                                        .equalsIgnoreCase("mp3")) {
                                            wxShareIntent.setType("audio/*");
                                        } else {
                                            wxShareIntent.setType("video/*");
                                        }
                                        File file = new File(outputPath);

                                        if (null != file && file.exists()
                                                && file.isFile()) {
                                            if (editorType != null
                                                    && editorType
                                                    .equalsIgnoreCase("mp3")) {
                                                wxShareIntent
                                                        .setType("audio/*");
                                            } else {
                                                wxShareIntent
                                                        .setType("video/*");
                                            }
                                            wxShareIntent.putExtra(
                                                    Intent.EXTRA_STREAM,
                                                    Uri.fromFile(file));

                                            startActivity(wxShareIntent);
                                        }
                                    }

                                } else if (shareChannel == 5) {
                                    if (null != outputPath) {
                                        // Unlike the file-based branches, this one parses the raw
                                        // path string into the stream URI and sends without first
                                        // checking that the file exists. Fixed title, subject and
                                        // hashtag text are added.
                                        Uri uri = Uri.parse(outputPath);
                                        String packageName = info.activityInfo.applicationInfo.packageName;
                                        String className = info.activityInfo.name;
                                        ComponentName comp = new ComponentName(
                                                packageName, className);

                                        Intent mailShareIntent = new Intent(
                                                Intent.ACTION_SEND);

                                        if (editorType != null
                                                && editorType
                                                        .equalsIgnoreCase("mp3")) {
                                            mailShareIntent.setType("audio/*");
                                        } else {
                                            mailShareIntent.setType("video/*");
                                        }
                                        mailShareIntent.setComponent(comp);

                                        mailShareIntent.putExtra(
                                                android.content.Intent.EXTRA_TITLE,
                                                "Title");
                                        mailShareIntent.putExtra(
                                                android.content.Intent.EXTRA_SUBJECT,
                                                "Subject");
                                        mailShareIntent
                                                .putExtra(
                                                        android.content.Intent.EXTRA_TEXT,
                                                        "#reelcraft made with @reelcraft");
                                        mailShareIntent.putExtra(
                                                Intent.EXTRA_STREAM, uri);

                                        startActivity(mailShareIntent);
                                    }

                                } else if (shareChannel == 6) {
                                    // Registers the file with the media store so the target
                                    // receives a content URI. DATE_ADDED is in seconds, so 12345
                                    // ms becomes 12. The capacity of 4 only sizes the map.
                                    ContentValues values = new ContentValues(4);
                                    values.put(MediaStore.Video.Media.DATE_ADDED,
                                            System.currentTimeMillis() / 1000);
                                    values.put(MediaStore.Video.Media.MIME_TYPE,
                                            "video/mp4");
                                    LogUtil.log("cxs", "share path = " + outputPath);
                                    values.put(MediaStore.Video.Media.DATA,
                                            outputPath);
                                    ContentResolver contentResolver = context
                                            .getContentResolver();
                                    Uri uri = contentResolver.insert(
                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                            values);
                                    // If the insert returns null, a URI string is looked up by
                                    // path instead. If that lookup also fails, a toast and a
                                    // failure event are shown and run returns without sharing.
                                    if (uri == null) {
                                        String onEventVideoShareByTWURISite = getVideoUriByPath(
                                                context, outputPath);
                                        if (onEventVideoShareByTWURISite == null) {
                                            ToastUtil
                                                    .showToast(context
                                                            .getResources()
                                                            .getString(
                                                                    R.string.share_info_error),
                                                            -1, 1);
                                            MobclickAgent
                                                    .onEvent(context,
                                                            "SHARE_VIA_YOUTUBE_FAIL");
                                            return;
                                        } else {
                                            uri = Uri.parse(onEventVideoShareByTWURISite);
                                        }
                                    }
                                    // Sent to the component from info with the media-store URI as
                                    // the stream, plus fixed title, subject and hashtag text.
                                    String packageName = info.activityInfo.applicationInfo.packageName;
                                    String className = info.activityInfo.name;
                                    ComponentName comp = new ComponentName(
                                            packageName, className);
                                    Intent youtubeShareIntent = new Intent(
                                            Intent.ACTION_SEND);

                                    if (editorType != null
                                            && editorType.equalsIgnoreCase("mp3")) {
                                        youtubeShareIntent.setType("audio/*");
                                    } else {
                                        youtubeShareIntent.setType("video/*");
                                    }
                                    youtubeShareIntent.setComponent(comp);

                                    youtubeShareIntent.putExtra(
                                            Intent.EXTRA_TITLE, "Title");
                                    youtubeShareIntent
                                            .putExtra(
                                                    Intent.EXTRA_SUBJECT,
                                                    "Created by ReelCraft:http://reelcraft.example/free");
                                    youtubeShareIntent.putExtra(
                                            Intent.EXTRA_TEXT,
                                            "#reelcraft made with @reelcraft");
                                    youtubeShareIntent.putExtra(
                                            Intent.EXTRA_STREAM, uri);
                                    startActivity(youtubeShareIntent);

                                } else if (shareChannel == 8) {
                                    // Uses a fixed package and activity. The raw path is parsed
                                    // directly into the stream URI, the same way as channel 5.
                                    Uri uri = Uri.parse(outputPath);
                                    String packageName = "jp.naver.line.android";
                                    String className = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
                                    ComponentName comp = new ComponentName(
                                            packageName, className);
                                    Intent LineShareIntent = new Intent(
                                            Intent.ACTION_SEND);

                                    if (editorType != null
                                            && editorType
                                                    .equalsIgnoreCase("mp3")) {
                                        LineShareIntent.setType("audio/*");
                                    } else {
                                        LineShareIntent.setType("video/*");
                                    }
                                    LineShareIntent.setComponent(comp);

                                    LineShareIntent.putExtra(
                                            android.content.Intent.EXTRA_TITLE,
                                            "Title");
                                    LineShareIntent
                                            .putExtra(
                                                    android.content.Intent.EXTRA_SUBJECT,
                                                    "Subject");
                                    LineShareIntent
                                            .putExtra(
                                                    android.content.Intent.EXTRA_TEXT,
                                                    "#reelcraft made with @reelcraft");
                                    LineShareIntent.putExtra(
                                            Intent.EXTRA_STREAM, uri);

                                    // Sent only if some activity resolves the intent, so a missing
                                    // app means nothing happens. Branches without this check call
                                    // startActivity directly, which throws
                                    // ActivityNotFoundException when the target is absent.
                                    if (LineShareIntent
                                            .resolveActivity(getPackageManager()) != null) {
                                        startActivity(LineShareIntent);
                                    }

                                } else if (shareChannel == 9) {
                                    // A fixed package and contact-picker component receive the raw
                                    // path parsed as the stream, with the same fixed title,
                                    // subject and hashtag text.
                                    Uri onEventWhatsAppShare = Uri
                                            .parse(outputPath);
                                    String onEventWhatsApp = "com.whatsapp";
                                    String onEventWhatsAppShareDetail = "com.whatsapp.ContactPicker";
                                    ComponentName onEventWhatsAppShareSite = new ComponentName(
                                            onEventWhatsApp,
                                            onEventWhatsAppShareDetail);
                                    Intent whatsappShareIntent = new Intent(
                                            Intent.ACTION_SEND);
                                    if (editorType != null
                                            && editorType
                                                    .equalsIgnoreCase("mp3")) {
                                        whatsappShareIntent
                                                .setType("audio/*");
                                    } else {
                                        whatsappShareIntent
                                                .setType("video/*");
                                    }
                                    whatsappShareIntent
                                            .setComponent(onEventWhatsAppShareSite);

                                    whatsappShareIntent.putExtra(
                                            android.content.Intent.EXTRA_TITLE,
                                            "Title");
                                    whatsappShareIntent
                                            .putExtra(
                                                    android.content.Intent.EXTRA_SUBJECT,
                                                    "Subject");
                                    whatsappShareIntent
                                            .putExtra(
                                                    android.content.Intent.EXTRA_TEXT,
                                                    "#reelcraft made with @reelcraft");
                                    whatsappShareIntent.putExtra(
                                            Intent.EXTRA_STREAM,
                                            onEventWhatsAppShare);
                                    startActivity(whatsappShareIntent);

                                } else if (shareChannel == 10) {

                                    // Builds the message send with an "smsto:" data URI. The file
                                    // name goes in "subject" and a localized string in "body".
                                    // setType is called after the data URI is given to the
                                    // constructor.
                                    File file = new File(outputPath);
                                    Intent sendIntent = new Intent(
                                            Intent.ACTION_SEND, Uri
                                                    .parse("smsto:"));
                                    sendIntent
                                            .putExtra("subject", file.getName());

                                    if (editorType != null
                                            && editorType.equalsIgnoreCase("mp3")) {
                                        sendIntent.setType("audio/*");
                                    } else {
                                        sendIntent.setType("video/*");
                                    }

                                    sendIntent
                                            .putExtra(
                                                    "body",
                                                    context.getResources()
                                                            .getString(
                                                                    R.string.send_to_friend_sms));
                                    sendIntent.putExtra(Intent.EXTRA_STREAM,
                                            Uri.fromFile(file));
                                    startActivity(sendIntent);
                                } else if (shareChannel == 11) {
                                    // A file URI goes to the component from info, with only the
                                    // hashtag text as extra text.
                                    Uri shareUri = Uri
                                            .fromFile(new File(outputPath));

                                    String packageName = info.activityInfo.applicationInfo.packageName;
                                    String className = info.activityInfo.name;
                                    ComponentName comp = new ComponentName(
                                            packageName, className);
                                    Intent instagramShareIntent = new Intent(
                                            Intent.ACTION_SEND);

                                    if (editorType != null
                                            && editorType.equalsIgnoreCase("mp3")) {
                                        instagramShareIntent.setType("audio/*");
                                    } else {
                                        instagramShareIntent.setType("video/*");
                                    }

                                    instagramShareIntent.setComponent(comp);
                                    instagramShareIntent
                                            .putExtra(
                                                    Intent.EXTRA_TEXT,
                                                    "#reelcraft made with @reelcraft");
                                    instagramShareIntent.putExtra(
                                            Intent.EXTRA_STREAM, shareUri);
                                    startActivity(instagramShareIntent);

                                } else if (shareChannel == 14) {
                                    // The whole share step for this channel is delegated, and
                                    // nothing from the branch above is reused.
                                    shareToMessenger();
                                } else if (shareChannel == 13) {
                                    // 消息分享
                                    File file = new File(outputPath);
                                    // This branch matches channel 10 except that there is no
                                    // "smsto:" data URI, so the chooser is driven only by the
                                    // type.
                                    Intent sendIntent = new Intent(
                                            Intent.ACTION_SEND);
                                    sendIntent
                                            .putExtra("subject", file.getName());
                                    if (editorType != null
                                            && editorType.equalsIgnoreCase("mp3")) {
                                        sendIntent.setType("audio/*");
                                    } else {
                                        sendIntent.setType("video/*");
                                    }

                                    sendIntent
                                            .putExtra(
                                                    "body",
                                                    context.getResources()
                                                            .getString(
                                                                    R.string.send_to_friend_sms));
                                    sendIntent.putExtra(Intent.EXTRA_STREAM,
                                            Uri.fromFile(file));
                                    startActivity(sendIntent);
                                } else if (shareChannel == 7) {
                                    Uri shareUri = Uri
                                            .fromFile(new File(outputPath));
                                    // Channel 7 splits on the target package. Any package other
                                    // than the named one gets a plain file-URI send. The named
                                    // package instead gets the media-store insert with a fallback,
                                    // the same steps as channel 6.
                                    if (!info.activityInfo.packageName
                                            .equals("com.google.android.youtube")) {
                                        LogUtil.debug("shareDefault",
                                                "packageName"
                                                        + info.activityInfo.packageName
                                                        + "name"
                                                        + info.activityInfo.name);
                                        Intent shareVideoIntent = new Intent(
                                                Intent.ACTION_SEND);

                                        if (editorType != null
                                                && editorType
                                                        .equalsIgnoreCase("mp3")) {
                                            shareVideoIntent.setType("audio/*");
                                        } else {
                                            shareVideoIntent.setType("video/*");
                                        }
                                        shareVideoIntent.putExtra(
                                                Intent.EXTRA_STREAM, shareUri);
                                        shareVideoIntent
                                                .putExtra(
                                                        Intent.EXTRA_TEXT,
                                                        "#reelcraft made with @reelcraft");
                                        shareVideoIntent.setComponent(new ComponentName(
                                                info.activityInfo.packageName,
                                                info.activityInfo.name));
                                        startActivity(shareVideoIntent);
                                    } else {
                                        // The same media-store insert as channel 6. If both the
                                        // insert and the path lookup fail, a toast and the failure
                                        // event are shown and the share is abandoned.
                                        ContentValues values = new ContentValues(
                                                4);
                                        values.put(
                                                MediaStore.Video.Media.DATE_ADDED,
                                                System.currentTimeMillis() / 1000);
                                        values.put(MediaStore.Video.Media.MIME_TYPE,
                                                "video/mp4");
                                        LogUtil.log("cxs", "share path = "
                                                + outputPath);
                                        values.put(MediaStore.Video.Media.DATA,
                                                outputPath);
                                        ContentResolver contentResolver = context
                                                .getContentResolver();
                                        Uri uri = contentResolver
                                                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                        values);
                                        if (uri == null) {
                                            String onEventVideoShareByTWURISite = getVideoUriByPath(
                                                    context, outputPath);
                                            if (onEventVideoShareByTWURISite == null) {
                                                ToastUtil
                                                        .showToast(context
                                                                .getResources()
                                                                .getString(
                                                                        R.string.share_info_error),
                                                                -1, 1);
                                                MobclickAgent
                                                        .onEvent(
                                                                context,
                                                                "SHARE_VIA_YOUTUBE_FAIL");
                                                return;
                                            } else {
                                                uri = Uri
                                                        .parse(onEventVideoShareByTWURISite);
                                            }
                                        }
                                        // The component is rebuilt from info; the title and
                                        // subject are the plain "Title" and "Subject" strings,
                                        // unlike channel 6.
                                        String packageName = info.activityInfo.applicationInfo.packageName;
                                        String className = info.activityInfo.name;
                                        ComponentName comp = new ComponentName(
                                                packageName, className);
                                        Intent youtubeShareIntent = new Intent(
                                                Intent.ACTION_SEND);

                                        if (editorType != null
                                                && editorType
                                                        .equalsIgnoreCase("mp3")) {
                                            youtubeShareIntent
                                                    .setType("audio/*");
                                        } else {
                                            youtubeShareIntent
                                                    .setType("video/*");
                                        }
                                        youtubeShareIntent.setComponent(comp);
                                        youtubeShareIntent
                                                .putExtra(Intent.EXTRA_TITLE,
                                                        "Title");
                                        youtubeShareIntent
                                                .putExtra(
                                                        Intent.EXTRA_SUBJECT,
                                                        "Subject");
                                        youtubeShareIntent
                                                .putExtra(
                                                        Intent.EXTRA_TEXT,
                                                        "#reelcraft made with @reelcraft");
                                        youtubeShareIntent.putExtra(
                                                Intent.EXTRA_STREAM, uri);
                                        startActivity(youtubeShareIntent);
                                    }

                                }
                            }
                        }
                    });

                }

            });
        } else {
            // With no export mode set, nothing is exported and the share layout is hidden.
            layout.setVisibility(View.GONE);
        }


    }
}
