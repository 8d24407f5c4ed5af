/*
 * Runs the final step of an editing screen over a MediaDatabase project: the action-bar tick
 * either returns a result or, for GIF callers, starts a GIF export. On the GIF path, subtitle
 * files the project no longer uses are deleted on a worker thread while a resolution picker is
 * shown. Picking a resolution stops the preview, stores exportQuality and calls prepareExport,
 * then checkExportConditions and finally showExportDialog. Those steps check the project, estimate
 * storage, adjust the global FxConfig hardware and bitrate settings, and start a full-screen
 * export activity or bind a background export service. onPause and onResume share the flag field
 * to pause playback and resume it after the activity returns.
 */
package com.obsavel.videoeditor.activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.FxBgExportService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DateUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import com.obsavel.videoeditor.util.PermissionUtil;
import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.FxConfig;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

/**
 * Editing activity that also receives material-download and text-timeline callbacks; its export
 * path reads and writes the static FxConfig settings, so it affects every later export in the
 * process.
 */
public class ConfigTextActivity extends BaseActivity 
    implements MaterialDownloadListener, TextTimelineView.TextTimelineListener{

    /**
     * Preview player; paused in onPause, resumed in onResume, and stopped and released when a GIF
     * resolution is chosen.
     */
    private PreviewPlayer mPlayer;
    private ClipManager mClipManager;
    /**
     * Paths relative to PathConfig.getMaterialPath(); the GIF cleanup thread deletes those not
     * used by an effectMode 1 text entry.
     */
    List<String> subtitlePaths;
    /**
     * Passed to the export target unchanged as the "ordinal" extra.
     */
    private int exportOrdinal;
    private String editorType;
    /**
     * True only when onPause found the player playing; onResume clears it and schedules the
     * resume.
     */
    boolean flag;

    /**
     * Passed to every export target as the "tag" extra.
     */
    int exportTag;
    List<String> fontList;
    private String exportFileName;
    public static boolean isEditing = false;

    int lastTimeline;
    float currentPosition;
    /**
     * GIF resolution choice, 1 to 3 from the radio buttons; used by PreviewPlayer.setQuality in
     * the space estimate and sent as "exportvideoquality".
     */
    private int exportQuality;
    /**
     * Screen size; isEnoughSpace2 uses only the larger and smaller of the two values, so
     * orientation does not matter.
     */
    private static int screenWidth;
    private static int screenHeight;
    private boolean isRestarted;
    private boolean hasWindowFocus;

    /**
     * Controls whether the tick action is shown; onPrepareOptionsMenu reads it each time the menu
     * is prepared.
     */
    private boolean isPopupShowing;

    /**
     * Preview surface size, shared statically. It must be nonzero before an export check, because
     * isEnoughSpace2 divides by both values.
     */
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;
    private ConfigTextActivity activityContext;
    ArrayList<String> effectNames;
    private ServiceConnection exportServiceConnection;
    /**
     * Name of the calling screen; "gif_video_activity" or "gif_photo_activity" selects the GIF
     * export path on the tick action.
     */
    private String callerActivityName;
    /**
     * Project that is checked, changed (draft and software-mode fields) and sent to the export
     * screen or service.
     */
    private MediaDatabase mediaDatabase;
    private Button previewButton;
    private ImageButton imageButton;
    private RelativeLayout containerLayout;
    private Handler handler;

    private final String mTAG;
    /**
     * When false at resume, the font list is refreshed; onResume resets it every time, so a true
     * value skips exactly one refresh.
     */
    private boolean isFloatPermissionChecked;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu contains action_next_tick, which onPrepareOptionsMenu shows or hides.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                ConfigTextActivity.this.onBackPressed();
                return true;
            }
            case R.id.action_next_tick: {

                // Both GIF caller names take the quality-dialog path; a null caller name falls to
                // exitWithResult.
                if((callerActivityName != null && callerActivityName.equals("gif_video_activity"))||
                        (callerActivityName != null && callerActivityName.equals("gif_photo_activity"))){
                    // Taps within 1000 ms of each other, as judged by DateUtil, are ignored, which
                    // keeps a second cleanup thread and dialog from starting.
                    if (!(DateUtil.getInstance().isFastClick(item.getActionView(),1000L))) {
                        showGifQualityDialog(true);
                    }
                }else{
                    exitWithResult(true);
                }

                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 展示保存提醒
     */
    private void showSaveDialog() {
        getString(R.string.save_operation);
        // No title, not cancelable. The first listener goes to the home screen and the second does
        // nothing. The key listener dismisses the dialog and returns false, so the key event is
        // not consumed.
        DialogUtil.showConfirmDialog(ConfigTextActivity.this, "",
                getString(R.string.save_operation), false, false,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // 跳转到首页
                        VideoEditorApplication.goToHome(
                                ConfigTextActivity.this);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {

                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }

    /**
     * With isShowThread true, paths used by effectMode 1 text entries are kept; with false, every
     * path in subtitlePaths is deleted. The deletion runs alongside the dialog and is not waited
     * for.
     */
    private void showGifQualityDialog(final boolean isShowThread){
        new Thread(new Runnable() {
            @Override
            public void run() {
                //先删除临时生成的文件，再显示选择分辨率对话框
                try {
                    // Example: subtitlePaths [a, b] and one effectMode 1 entry whose
                    // subtitleTextPath is b; only a is deleted. An exception ends the loop, so
                    // later paths are left in place.
                    for (String path : subtitlePaths) {
                        boolean flag = true;
                        if(isShowThread){
                            List<TextEntity> textList = mediaDatabase.getTextList();
                            for (TextEntity text : textList) {
                                if (text.effectMode == 1){
                                    if(text.subtitleTextPath.equals(path)) {
                                        flag = false;
                                    }
                                }
                            }
                        }
                        if(flag){
                            FileUtil.deleteFile(PathConfig.getMaterialPath() + path);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

        // Any selection first stops and releases the player and empties containerLayout, so no
        // preview is rendering when the export starts.
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(mPlayer != null){
                    mPlayer.stopPlayback();
                    mPlayer.release();
                    containerLayout.removeAllViews();
                }
                // rb_0, rb_1 and rb_2 map to quality 1, 2 and 3; every choice uses share category
                // 1 and no ResolveInfo.
                switch (checkedId) {
                    case R.id.rb_0:
                        exportQuality = 1;
                        prepareExport(1, null);

                        break;
                    case R.id.rb_1:
                        exportQuality = 2;
                        prepareExport(1, null);
                        break;
                    case R.id.rb_2:
                        exportQuality = 3;
                        prepareExport(1, null);
                        break;
                    default:
                        break;
                }


            }
        };
        // Index -1 opens the dialog with no option preselected, so the listener fires only after a
        // real choice.
        String[] str = activityContext.getResources().getStringArray(R.array.gif_quality);
        DialogUtil.showSingleChoiceDialog(
                ConfigTextActivity.this,
                getResources().getString(R.string.select_gif_resolution),
                str, -1, listener);
    }

    /**
     * Sends an analytics event with the quality, resets the global GL size, and then runs the full
     * export checks.
     */
    private void prepareExport(int category, ResolveInfo paramResolveInfo) {
        // 统计
        MobclickAgent
                .onEvent(activityContext, "EXPORT_GIF_CLICK", "" + exportQuality);
        // The first call takes the current GL size as the default, because both defaults are still
        // 0. Each later call restores that default. Example: glWidth 720 with defaults 0/0 sets
        // defaultGlWidth to 720; if glWidth later becomes 480, this resets it to 720.
        if (FxConfig.defaultGlWidth == 0 && FxConfig.defaultGlHeight == 0) {
            FxConfig.defaultGlWidth = FxConfig.glWidth;
            FxConfig.defaultGlHeight = FxConfig.glHeight;
        }

        FxConfig.glWidth = FxConfig.defaultGlWidth;
        FxConfig.glHeight = FxConfig.defaultGlHeight;


        checkExportConditions(category, paramResolveInfo);
    }

    /**
     * Valid only when the project exists and has at least one "image/video" clip; the toast is
     * shown only when requested.
     */
    private boolean isExportMediaDataValid(boolean showToast) {
        LogUtil.log("ConfigTextActivity", "isExportMediaDataValid is called~ showToast："
                + showToast + " mMediaDB:" + mediaDatabase);

        if (mediaDatabase == null
                || mediaDatabase.getClipsSize("image/video") <= 0) {
            if (showToast) {
                ToastUtil.showToast(R.string.toast_unexpected_error);
            }
            return false;
        } else {
            return true;
        }

    }

    /**
     * Returns false after showing a dialog or toast when the export will not fit. It returns true
     * when it fits, or when the other storage has room after showSpaceWarning.
     */
    private boolean isEnoughSpace2() {
        LogUtil.log("ConfigTextActivity", "isEnoughSpace() is called~");
        int exportVideoWidth;
        int exportVideoHeight;

        // 计算剩余空间
        if (glViewWidth * 1.0f / glViewHeight <= Math.max(screenWidth,
                screenHeight)
                * 1.0f
                / Math.min(screenWidth, screenHeight)) {
            exportVideoWidth = glViewWidth * Math.min(screenWidth,
                    screenHeight)
                    / glViewHeight;
            exportVideoHeight = Math.min(screenWidth, screenHeight);
        } else {
            exportVideoWidth = Math.max(screenWidth, screenHeight);
            exportVideoHeight = glViewHeight * Math.max(screenWidth,
                    screenHeight)
                    / glViewWidth;
        }
        ClipManager mediaClipManager = new ClipManager(activityContext,
                null, null);
        mediaClipManager.setMediaDatabase(mediaDatabase);

        float sumImageDuration = mediaClipManager.getMediaDatabase().getTotalDuration();
        if (sumImageDuration == 0) {
            sumImageDuration = mediaClipManager.getMediaDatabase().getTotalDuration();
        }

        // Quality must be set before getPreviewSize, which then gives the final export width and
        // height.
        PreviewPlayer.setQuality(exportQuality);

        int[] params = PreviewPlayer.getPreviewSize(
                mediaClipManager.getMediaDatabase(), exportVideoWidth,
                exportVideoHeight);
        exportVideoWidth = params[0];
        exportVideoHeight = params[1];
        int photoCount = mediaDatabase.getClipArray().size();
        // Estimate in KB: (w*h*duration*3.2 + duration*40960)/1024. Example: 1920x1080 with
        // duration 10 gives (66,355,200 + 409,600)/1024 = 65,200 KB.
        long maybeMaxSizeNeed = ((long) (exportVideoWidth * exportVideoHeight * sumImageDuration
                * 3.2) + (long) (sumImageDuration * 40960.0f)) / 1024;
        // Storage 2 is queried when the device has dual storage, otherwise storage 1; free space
        // is compared in KB.
        int spaceType = VideoEditorApplication.isDualStorage() ? 2 : 1;
        long remainSpaceKB = Tools.getFreeSpace(spaceType);
        Tools.checkSpace(remainSpaceKB, maybeMaxSizeNeed,
                exportVideoWidth, exportVideoHeight, 0L);

        if (maybeMaxSizeNeed > remainSpaceKB) {
            //空间不足时的弹出提示窗显示逻辑
            if (!VideoEditorApplication.skipSpaceWarning) {
                String siezInfo = getResources().getString(
                        R.string.share_no_enough_space)
                        + getResources().getString(
                        R.string.noenough_space_ex_need)
                        + " "
                        + FileUtil.formatSize(maybeMaxSizeNeed << 10, 1 << 30)
                        + ". "
                        + getResources().getString(
                        R.string.noenough_space_ex_cur)
                        + " "
                        + FileUtil.formatSize(remainSpaceKB << 10, 1 << 30)
                        + ". "
                        + getResources().getString(
                        R.string.share_please_free_your);
                MobclickAgent.onEvent(activityContext, "NOT_ENOUGHSPACE_EX",
                        "clipCount:" + photoCount + " model:" + Build.MODEL + ":" + siezInfo);
                //提示对话框确定之后的点击事件：进行到剪辑页面
                View.OnClickListener okButtonClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(activityContext, "NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
                        // Opens the clip editor on the same project at clip 0 and time 0. This
                        // activity then finishes, so back does not return to it.
                        Intent intent = new Intent(activityContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        intent.putExtra("editorRenderTime", 0.0d);
                        intent.putExtra("editorClipIndex", 0);
                        intent.putExtra("glWidthEditor", glViewWidth);
                        intent.putExtra("glHeightEditor", glViewHeight);
                        intent.putExtra("load_type", "image/video");
                        intent.putExtra("isShareActivityto", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                };
                //提示框信息
                DialogUtil.showOkDialog(activityContext, siezInfo, okButtonClick);
                LogUtil.log("ConfigTextActivity", "siezInfo:" + siezInfo);
                return false;
            } else {
                //在另一个存储位置查找空间
                long space;
                int getViewPagePosition;
                // Checks the other storage and chooses the tip text that names the direction of
                // the switch.
                if(spaceType == 1){
                    space = Tools.getFreeSpace(2);
                    getViewPagePosition = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    spaceType = 1;
                }else {
                    space = Tools.getFreeSpace(1);
                    getViewPagePosition = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    spaceType = 0;
                }
                //另一张SD卡也不足以保存导出文件
                if (maybeMaxSizeNeed >= space){
                    String siezInfo = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex)
                            + ", " + getResources().getString(R.string.noenough_space_ex_need)
                            + " " + FileUtil.formatSize(maybeMaxSizeNeed << 10, 1 << 30) + ", "
                            + getResources().getString(R.string.noenough_space_ex_cur)
                            + " " + FileUtil.formatSize(space << 10, 1 << 30);
                    MobclickAgent.onEvent(activityContext, "NOT_ENOUGHSPACE_EX",
                            "clipCount:" + photoCount + " model:" + Build.MODEL + ":" + siezInfo);
                    ToastUtil.showToast(siezInfo, -1, 6000);
                    LogUtil.log("ConfigTextActivity", "siezInfo:" + siezInfo);
                    return false;
                }else{
                    // The other storage has room, so a warning is shown and the method goes on to
                    // return true.
                    showSpaceWarning(activityContext, getViewPagePosition,spaceType);
                }
            }
        }
        LogUtil.log("ConfigTextActivity", "isEnoughSpace() is end~");

        return true;
    }

    /**
     * Order matters: project check, keep the hardware flags, space check, draft retry ladder,
     * software and hardware decision, then the export target. An invalid project finishes the
     * activity at once.
     */
    private void checkExportConditions(int category, ResolveInfo paramResolveInfo) {
        LogUtil.log("ConfigTextActivity", "checkFloatPermission is called~");
        if(!isExportMediaDataValid(true)){
            finish();
            return;
        }
        // Keeps the current hardware encode and decode flags in the Saved fields before this
        // method may turn them off.
        FxConfig.videoHwEncodeSaved = FxConfig.videoHwEncode;

        LogUtil.log("ConfigTextActivity", "exportInFullScreenExportActivity isSWEncodeMode:"
                + mediaDatabase.isSWEncodeMode
                + " video_hw_encode_enable:" + FxConfig.videoHwEncode);
        FxConfig.videoHwDecodeSaved = FxConfig.videoHwDecode;

        LogUtil.log("ConfigTextActivity", "exportInFullScreenExportActivity isSWDecodeMode:"
                + mediaDatabase.isSWDecodeMode
                + " video_hw_decode_enable:" + FxConfig.videoHwDecode);

        //如果空间不足
        if (!isEnoughSpace2()) {
            // The space check has already shown its own dialog or toast, so nothing more is done
            // here.
            LogUtil.log("ConfigTextActivity", "Export Video Space Is Not Enough~"); // 导出空间不足退出
            return;
        } else {
            LogUtil.log("ConfigTextActivity", "Export Video Space Is Enough~");

            // Retry ladder on the draft state. -1 (first try) becomes 0. On 0, bitrate mode 2 is
            // forced first; if mode 2 is already set, the project switches to software decode and
            // encode. Other values are left unchanged.
            if (mediaDatabase.isDraftExportSuccessful == -1) {
                mediaDatabase.isDraftExportSuccessful = 0;
            } else if (mediaDatabase.isDraftExportSuccessful == 0) {
                if (FxConfig.getBitrateMode() != 2) {
                    LogUtil.log("ConfigTextActivity", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                    FxConfig.setBitrateMode(2);
                } else {
                    mediaDatabase.isSWDecodeMode = true;
                    mediaDatabase.isSWEncodeMode = true;
                }
            }

            // Software modes on the project override the global hardware flags for this export.
            if (mediaDatabase.isSWDecodeMode) {
                FxConfig.videoHwDecode =  false;
            }

            if (mediaDatabase.isSWEncodeMode) {
                FxConfig.videoHwEncode =  false;
            } else {
                // Hardware stays allowed only if at least one clip is at least 176 on its long
                // side and 144 on its short side. Cached image dimensions are used when a cache
                // path exists. With no clip matching, or a null list, both encode and decode go to
                // software.
                boolean minHWSupport = false;
                ArrayList<MediaClip> mediaClipsTemp = mediaDatabase
                        .getClipArray();
                if (mediaClipsTemp != null) {
                    int mediaClipsTempSize = mediaClipsTemp.size();
                    for (int i = 0; i < mediaClipsTempSize; i++) {
                        MediaClip mediaClip = mediaClipsTemp.get(i);
                        // 媒体文件宽、高是否满足硬件编码需求
                        LogUtil.log("ConfigTextActivity",
                                "exportInFullScreenExportActivity cacheImagePath:"
                                        + mediaClip.cacheImagePath);
                        int mediaWidthTemp;
                        int mediaHeightTemp;
                        if (mediaClip.cacheImagePath != null) {
                            mediaWidthTemp = Math.max(
                                    mediaClip.getCachePictrueRealWidth(),
                                    mediaClip.getCachePictrueRealHeight());
                            mediaHeightTemp = Math.min(
                                    mediaClip.getCachePictrueRealWidth(),
                                    mediaClip.getCachePictrueRealHeight());
                        } else {
                            mediaWidthTemp = Math.max(
                                    mediaClip.getWidthReal(),
                                    mediaClip.getHeightReal());
                            mediaHeightTemp = Math.min(
                                    mediaClip.getWidthReal(),
                                    mediaClip.getHeightReal());
                        }

                        // Both limits are fixed, so they are always 176 and 144; max and min only
                        // order them long-then-short, like the clip sizes.
                        int supportWidthTemp = Math.max(
                                176, 144);
                        int supportHeightTemp = Math.min(
                                176, 144);
                        LogUtil.log("ConfigTextActivity",
                                "exportInFullScreenExportActivity mediaWH["
                                        + mediaWidthTemp + ","
                                        + mediaHeightTemp
                                        + "], supportWH["
                                        + supportWidthTemp + ","
                                        + supportHeightTemp + "]");
                        if (mediaWidthTemp >= supportWidthTemp
                                && mediaHeightTemp >= supportHeightTemp) {
                            minHWSupport = true;
                            break;
                        }
                    }
                }

                LogUtil.log("ConfigTextActivity",
                        "exportInFullScreenExportActivity minHWSupport:"
                                + minHWSupport);
                if (minHWSupport == false) {
                    FxConfig.videoHwEncode =  false;
                    FxConfig.videoHwDecode =  false;
                }
            }

            // From API 23, background export is always turned off, so export always goes through
            // the full-screen activity.
            if (LocaleUtil.getSdkVersion() >= Build.VERSION_CODES.M) {
                FxConfig.useBackgroundExport =  false;
            }

            if (!FxConfig.useBackgroundExport) {
                showExportDialog(category, paramResolveInfo);
            } else {
                // Background export runs unless the stored type is not 1, hardware encode is off,
                // there is no float permission and the SDK is below 23; in that case nothing is
                // started.
                FxConfig.backgroundExportChecked =  true;
                int export_background = VideoEditorPrefs
                        .getOutputBackgroundType(activityContext, 0);
                LogUtil.log("ConfigTextActivity",
                        "checkFloatPermission video_export_background:"
                                + export_background
                                + " video_hw_encode_enable:"
                                + FxConfig.videoHwEncode);
                if (export_background != 1 && !FxConfig.videoHwEncode) {
                    if (PermissionUtil.hasFloatPermission(this)) {
                        showExportDialog(category, paramResolveInfo);
                    } else {
                        if (LocaleUtil.getSdkVersion() >= 23) {
                            showExportDialog(category, paramResolveInfo);
                        }
                    }
                } else {
                    showExportDialog(category, paramResolveInfo);
                }
            }
        }
    }

    /**
     * category is sent as "shareChannel"; info is attached only when not null.
     */
    private void showExportDialog(int category, ResolveInfo info) {
        LogUtil.log("ConfigTextActivity","exportInFullScreenExportActivity showExportDialog---77777");

        if (FxConfig.showDuration) {
            float videoTotalDuration = mediaDatabase.getTotalDuration() / 1000.0f;
        }

        // Full-screen export: both GIF keys carry callerActivityName, and this activity finishes
        // after starting the exporter.
        if (!FxConfig.useBackgroundExport) {
            Intent intent = new Intent(ConfigTextActivity.this,
                    FullScreenExportActivity.class);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("glViewWidth", glViewWidth);
            intent.putExtra("glViewHeight", glViewHeight);
            intent.putExtra("exportvideoquality", exportQuality);
            intent.putExtra("name", exportFileName);
            intent.putExtra("ordinal",exportOrdinal);
            intent.putExtra("gif_video_activity", callerActivityName);
            intent.putExtra("gif_photo_activity", callerActivityName);
            intent.putExtra("shareChannel", category);
            intent.putExtra("tag",exportTag);
            if(info != null)
            {
                intent.putExtra("paramResolveInfo", info);
            }

            startActivity(intent);
            finish();
        } else {
            int export_background = VideoEditorPrefs
                    .getOutputBackgroundType(activityContext, 0);
            // Background service only for stored type 0 with software encoding. The service gets a
            // static reference to this activity and is bound with auto-create through
            // exportServiceConnection.
            if (export_background == 0 && !FxConfig.videoHwEncode) {
                Intent intent = new Intent(ConfigTextActivity.this,
                        FxBgExportService.class);
                intent.putExtra("serializableImgData", mediaDatabase);
                intent.putExtra("glViewWidth", glViewWidth);
                intent.putExtra("glViewHeight", glViewHeight);
                intent.putExtra("exportvideoquality", exportQuality);
                intent.putExtra("shareChannel", category);
                intent.putExtra("editorType", editorType);
                intent.putExtra("name", exportFileName);
                intent.putExtra("ordinal",exportOrdinal);
                // In the background and fallback paths the GIF keys carry the fixed names, not
                // callerActivityName.
                intent.putExtra("gif_video_activity",
                        "gif_video_activity");
                intent.putExtra("gif_photo_activity",
                        "gif_photo_activity");
                intent.putExtra("tag",exportTag);
                if(info != null)
                {
                    intent.putExtra("paramResolveInfo", info);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FxBgExportService.exportActivity = this;
                bindService(intent, exportServiceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                // video_export_background为0,将video_export_background下次设为1
                if (export_background == 0) {
                    VideoEditorPrefs.setOutputBackgroundType(
                            ConfigTextActivity.this, 1);// 1导出方式为全屏
                }
                Intent intent = new Intent(ConfigTextActivity.this,
                        FullScreenExportActivity.class);
                intent.putExtra("serializableImgData", mediaDatabase);
                intent.putExtra("glViewWidth", glViewWidth);
                intent.putExtra("glViewHeight", glViewHeight);
                intent.putExtra("exportvideoquality", exportQuality);
                intent.putExtra("shareChannel", category);
                intent.putExtra("name", exportFileName);
                intent.putExtra("gif_video_activity",
                        "gif_video_activity");
                intent.putExtra("gif_photo_activity",
                        "gif_photo_activity");
                intent.putExtra("ordinal",exportOrdinal);
                intent.putExtra("editorType", editorType);
                intent.putExtra("tag",exportTag);
                if(info != null)
                {
                    intent.putExtra("paramResolveInfo", info);
                }
                startActivity(intent);
                // Category 5 keeps this activity open after starting the export; every other
                // category finishes it.
                if(category != 5)
                {
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The tick is shown only while isPopupShowing is true, and the menu is re-prepared on each
        // change.
        if (isPopupShowing) {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause; nothing in this class sets it back to true.
        hasWindowFocus=false;
        MobclickAgent.onPause(this);

        // Playback is paused, the preview stopped and clip services paused only if the player was
        // playing; flag records this for onResume.
        if (mPlayer != null && mPlayer.isPlaying()) {
            flag = true;
            mPlayer.pausePlayback();
            mPlayer.stopPreview();
            pauseAllClipService();
        } else {
            flag = false;
        }


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isRestarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Registers this screen as the application's current activity each time it comes to the
        // front.
        VideoEditorApplication.getInstance().currentActivity = this;

        if (mPlayer != null) {
            // Rendering is turned back on at every resume, whether or not playback is resumed.
            mPlayer.enableRendering(true);
        }

        // 暂停前正在播放时恢复播放
        if (flag) {
            flag = false;
            // After an 800 ms delay the player resumes, services restart and the preview button is
            // hidden.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPlayer.resume();
                    // 重启文件生成线程
                    refreshServices();
                    previewButton.setVisibility(View.GONE);

                }
            }, 800L);

        }

        // Fonts are reloaded on every resume except one directly after isFloatPermissionChecked
        // was set.
        if(!isFloatPermissionChecked){
            refreshFontList2();
        }
        isFloatPermissionChecked = false;
    }

}
