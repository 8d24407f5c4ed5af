/*
 * Entry point for a video shared into the app. It turns the incoming stream or data URI into a
 * file path, runs a chain of format and encoder checks, and passes the file to TrimActivity in
 * compress_send mode. onCreate calls parseIntent first, and parseIntent fills the sourcePath field
 * that every later check reads. If parsing fails or gives an empty path, an analytics event is
 * logged and the screen closes. Each failed check shows a toast, logs an event and exits, so only
 * one branch runs per launch. The successful path calls finish() right after starting
 * TrimActivity.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.helper.AppInstallChecker;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;

/**
 * 通过系统其他应用打开进行裁剪页面
 */
public class TrimCompressSendActivity extends BaseActivity {
    /**
     * Fixed mode tag. It selects the compress_send branch of the dispatch chain below and is also
     * sent to TrimActivity as the editor_type extra.
     */
    private final String editorType = "compress_send";
    /**
     * Kept as a field so the exit helper calls and onBackPressed can pass this activity directly.
     */
    private Activity activity = null;
    /**
     * 上下文
     */
    private Context context = null;
    /**
     * 媒体来源路径
     */
    private String sourcePath = "";
    /**
     * 广告初始化使用的handler
     */
    private Handler handler ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the ad configuration and both banner ad slots on the application object before
        // anything else, so this launch starts with no ad state held there.
        VideoEditorApplication.getInstance().adsHolder = null;
        activity = this;
        context = this;
        // Created in onCreate, so it is bound to the main thread's looper. It is only handed to
        // the ad initializer.
        handler = new Handler();
        // Must run before every check below, because it is the only place sourcePath is set. It
        // shows its own unavailable-video toast on most failures.
        boolean parseIntent = parseIntent();
        //预加载广告
        if(parseIntent&&!AdsInitUtil.is_ads_init){
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(context,handler);
        }
        // parseIntent only guarantees a non-null path, and a resolver may still return an empty
        // string. Both conditions are therefore tested.
        if (!parseIntent || TextUtils.isEmpty(sourcePath)) {
            //媒体内容不合法
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
        } else if(Tools.isUnsupportedFormat(sourcePath)){
            ToastUtil.showToast(getResources().getString(R.string.unregnizeformat),
                    -1, 1);
            //安装视频压缩
            if(AppInstallChecker.isInstalled(context)){
                //打开
                MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                AppInstallChecker.open(this);
                finish();
            }else{
                MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                VideoEditorApplication.getInstance().openMarketLink(activity, "https://install.example/compress");
                finish();
            }

        }else {
            // Takes the text after the last slash as the display name. For example,
            // "/sdcard/DCIM/clip.mp4" gives "clip.mp4". A path with no slash gives lastIndexOf -1,
            // so start index 0 keeps the whole string.
            String name = sourcePath.substring(sourcePath.lastIndexOf("/") + 1, sourcePath.length());
            //显示格式不支持

            boolean isFormatTrue = SystemUtility.isSupVideoFormatPont(name);
            // This name-based check runs first because it needs only the file name, so a bad
            // extension exits before the file itself is examined.
            if (!isFormatTrue) {
                ToastUtil.showToast(getResources().getString(R.string.unregnizeformat),-1, 1);
                MobclickAgent.onEvent(context,"TRIM_ACTIVITY_ACTION_VIEW_FAIL",name);
                VideoEditorApplication.finishActivity(activity);
            } else if(FileUtil.checkNeedConvert(TrimCompressSendActivity.this,sourcePath, false)){
                //判断源文件如果是 不支持的格式。那么提示转换
                VideoEditorApplication.finishActivity(activity);
            } else {
                // Runs the application's config setup lazily while the FxConfig flag is still 0,
                // so the FxConfig values are set before the checks below.
                if (0 == FxConfig.initFlag ) {
                    ((VideoEditorApplication)getApplicationContext()).refreshSettings();
                }
                //判断视频是否不支持，还是bmp
                boolean isSupported = LocaleUtil.isSupportedVideo(sourcePath);
                if(!isSupported){
                    ToastUtil.showToastRes(R.string.too_big_video, -1, 1);
                    MobclickAgent.onEvent(context,"TRIM_ACTIVITY_ACTION_VIEW_FAIL","VIDEO_IS_SUPPORTED_OR_NOTBMP");
                    VideoEditorApplication.finishActivity(activity);
                }else {
                    // Called immediately before the file is probed. The int array returned next is
                    // handed, together with the path, to the encoder-format check.
                    Tools.prepare();
                    // If isSupportVideoEnFormat rejects this path and probe result, the launch
                    // ends with the unrecognized-format toast and a failure event tagged with this
                    // class name.
                    int[] vitype = Tools.getVideoRealWidthHeight(sourcePath);
                    //无法编码的视频
                    if (!SystemUtility.isSupportVideoEnFormat(sourcePath, vitype)) {
                        ToastUtil.showToast(getResources().getString(R.string.unregnizeformat),-1, 1);
                        MobclickAgent.onEvent(context,"TRIM_ACTIVITY_ACTION_VIEW_FAIL","VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimCompressSendActivity");
                        VideoEditorApplication.finishActivity(activity);
                    }else if(!isSupported
                            && vitype[0] * vitype[1] > (FxConfig.maxEncodeWidth + 8) * (FxConfig.maxEncodeHeight + 8)){
                        ToastUtil.showToastRes(R.string.too_big_video, -1, 1);
                        MobclickAgent.onEvent(context,"TRIM_ACTIVITY_ACTION_VIEW_FAIL","TOO_BIG_VIDEO");
                        VideoEditorApplication.finishActivity(activity);
                    }else if ("trim".equals(editorType)) {
                        //裁剪
                        Intent intent = new Intent(this,TrimActivity.class);
                        ArrayList<String> path = new ArrayList<>();
                        path.add(sourcePath);
                        intent.putExtra("editor_type", editorType);
                        intent.putExtra("selected", 0);
                        intent.putExtra("playlist", path);
                        intent.putExtra("name", name);
                        intent.putExtra("path", sourcePath);
                        startActivity(intent);
                        MobclickAgent.onEvent(context,"TRIM_FAST_ACTIVITY_ACTION_VIEW");
                        finish();
                    } else if ("mp3".equals(editorType)) {
                        //提取音频
                        if(vitype[4]==0){
                            ToastUtil.showToastRes(R.string.mp4_noaudio_notsupport, -1, 1);
                        }else{
                            Intent intent = new Intent(this,TrimActivity.class);
                            ArrayList<String> path = new ArrayList<>();
                            path.add(sourcePath);
                            intent.putExtra("editor_type", editorType);
                            intent.putExtra("selected", 0);
                            intent.putExtra("playlist", path);
                            intent.putExtra("name", name);
                            intent.putExtra("path", sourcePath);
                            intent.putExtra("trimaudio", 1);
                            MobclickAgent.onEvent(context,"TRIM_MP3_ACTIVITY_ACTION_VIEW");
                            startActivity(intent);
                            finish();
                        }
                    } else if ("compress".equals(editorType)) {
                        //压缩
                        Intent intent = new Intent(this,TrimActivity.class);
                        ArrayList<String> path = new ArrayList<>();
                        path.add(sourcePath);
                        intent.putExtra("editor_type", editorType);
                        intent.putExtra("selected", 0);
                        intent.putExtra("playlist", path);
                        intent.putExtra("name", name);
                        intent.putExtra("path", sourcePath);
                        startActivity(intent);
                        MobclickAgent.onEvent(context,"TRIM_COMPRESS_ACTIVITY_ACTION_VIEW");
                        finish();
                    } else if ("compress_send".equals(editorType)) {
                        //压缩
                        Intent intent = new Intent(this,TrimActivity.class);
                        // Builds a single-entry playlist holding the resolved path. selected 0
                        // points at that only entry, and name and path repeat the same file for
                        // TrimActivity.
                        ArrayList<String> path = new ArrayList<>();
                        path.add(sourcePath);
                        intent.putExtra("editor_type", editorType);
                        intent.putExtra("selected", 0);
                        intent.putExtra("playlist", path);
                        intent.putExtra("name", name);
                        intent.putExtra("path", sourcePath);
                        // TrimActivity is started before the analytics event and finish(), so this
                        // activity closes as soon as the hand-off is issued.
                        startActivity(intent);
                        MobclickAgent.onEvent(context,"TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
                        finish();
                    }
                }
            }
        }
    }
    /**
     * 解析外部传入的视频路径
     */

    protected boolean parseIntent() {
        Intent intent = getIntent();
        // An intent with no action returns false without a toast. An action that matches none of
        // the branches falls through to the toast at the end.
        String action = intent.getAction();
        if (action == null)
            return false;
        // SEND, SEND_MULTIPLE and EDIT carry the media in the EXTRA_STREAM extra, while VIEW
        // carries it as the intent data, so the two groups are resolved differently.
        if (action.equals(Intent.ACTION_SEND)
                || action.equals(Intent.ACTION_SEND_MULTIPLE)
                || action.equals(android.content.Intent.ACTION_EDIT)) {
            Bundle extras = intent.getExtras();

            // 判断是否有媒体流过来
            if (extras == null
                    || !extras.containsKey(Intent.EXTRA_STREAM)) {
                ToastUtil.showToast(getResources().getString(R.string.unvailable_video), -1, 1);
                return false;
            }
            try {
                // 是批量还是单个文件
                ArrayList<Uri> uris = new ArrayList<Uri>();
                // For SEND_MULTIPLE, the empty list is replaced by the extra's own list, which may
                // be null. The single-URI actions wrap their one URI in the list, so both cases
                // share the loop below.
                if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                    uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                } else {
                    Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
                // Covers a missing list and a single-URI extra that was null. Both return false
                // here without the unavailable-video toast.
                if (uris == null || uris.size() == 0) {
                    return false;
                }
                // Each URI overwrites sourcePath, so after the loop it holds only the last URI's
                // result. With two URIs where the first resolves and the second does not,
                // sourcePath ends null and the method reports failure.
                for (Uri uri : uris) {
                    sourcePath = FileUtil.getSendPathFromUri(
                            TrimCompressSendActivity.this, uri);
                    if (sourcePath == null) {
                        if (uri.toString().contains("file://")) {
                            String videoPath = uri.getPath();
                            sourcePath = videoPath;

                        }
                        if (sourcePath == null) {
                            // Skips only the debug log for an unresolved URI. The null value stays
                            // in sourcePath unless a later URI resolves.
                            continue;
                        }
                    }
                    LogUtil.logDebug("VIDEO EDITOR", "sendPath-->" + sourcePath);
                }
                if (sourcePath != null) {
                    return true;
                }
            } catch (Exception e) {
                // Any exception while reading extras or resolving paths is logged and then handled
                // like an unresolved path: the toast below is shown and false is returned.
                LogUtil.logError("VIDEO EDITOR", e.toString());
            }
            ToastUtil.showToast(getResources().getString(R.string.unvailable_video), -1, 1);
            return false;
        } else if (action.equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return false;
            }
            sourcePath = FileUtil.getPathFromUri(TrimCompressSendActivity.this,uri);
            if (sourcePath == null) {
                if (uri.toString().contains("file://")) {
                    String videoPath = uri.getPath();
                    sourcePath = videoPath;
                }
            }
            if (sourcePath == null) {
                return false;
            }
            return true;
        }
        ToastUtil.showToast(getResources().getString(R.string.unvailable_video), -1, 1);
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the application's exit helper rather than the default back handling.
        VideoEditorApplication.finishActivity(activity);
    }

}
