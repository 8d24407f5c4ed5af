/*
 * Entry point for a video opened or shared from another app. It resolves the incoming URI to a
 * file path, runs format and encoder checks, and passes the file to TrimActivity in compress mode.
 * onCreate depends on parseIntent to set sourcePath, and every later step reads that field. For
 * VIEW intents, parseIntent also logs an analytics event, which uses the context field assigned
 * earlier in onCreate. Each rejected check shows a toast and exits. A file that passes every check
 * is forwarded and this activity finishes.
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
public class TrimCompressViewActivity extends BaseActivity {
    /**
     * Fixed mode tag. It routes the dispatch chain to its compress branch and is sent to
     * TrimActivity as the editor_type extra.
     */
    private final String editorType = "compress";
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
        // Resets the application-wide ad configuration and banner slots, so this launch starts
        // with no ad state held on the application object.
        VideoEditorApplication.getInstance().adsHolder = null;
        activity = this;
        // Must be assigned before parseIntent runs, because the VIEW branch there logs an
        // analytics event with this context.
        context = this;
        // Created on the main thread in onCreate, so it posts to the main looper. It is used only
        // by the ad initializer.
        handler = new Handler();
        // The only writer of sourcePath. Everything after this line depends on its result.
        boolean parseIntent = parseIntent();
        //预加载广告
        if(parseIntent&&!AdsInitUtil.is_ads_init){
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(context,handler);
        }
        // Tests the path for emptiness as well, because a true result only rules out null.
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

        }else  {
            // Display name is the part after the last "/". For example, "/storage/Movies/a.mp4"
            // gives "a.mp4", and a path without a slash is used whole, since lastIndexOf returns
            // -1.
            String name = sourcePath.substring(sourcePath.lastIndexOf("/") + 1, sourcePath.length());
            //显示格式不支持

            boolean isFormatTrue = SystemUtility.isSupVideoFormatPont(name);
            // The extension check uses only the name, so unsupported files exit before any probing
            // or config setup.
            if (!isFormatTrue) {
                ToastUtil.showToast(getResources().getString(R.string.unregnizeformat),-1, 1);
                MobclickAgent.onEvent(context,"TRIM_ACTIVITY_ACTION_VIEW_FAIL",name);
                VideoEditorApplication.finishActivity(activity);
            } else if(FileUtil.checkNeedConvert(TrimCompressViewActivity.this,sourcePath, false)){
                //判断源文件如果是 不支持的格式。那么提示转换
                VideoEditorApplication.finishActivity(activity);
            } else {
                // Initializes the effects configuration only while FxConfig.initFlag is still 0,
                // so the FxConfig values are set before encoding checks run.
                if (0 == FxConfig.initFlag ) {
                    ((VideoEditorApplication)getApplicationContext()).refreshSettings();
                }
                //判断视频是否不支持，还是bmp
                boolean isSupported = LocaleUtil.isSupportedVideo(sourcePath);
                if(!isSupported){
                    ToastUtil.showToastRes(R.string.too_big_video, -1, 1);
                    // Here the exit helper runs before the failure event is logged, the reverse of
                    // the order in the encoder-check branch.
                    VideoEditorApplication.finishActivity(activity);

                    MobclickAgent.onEvent(context,"TRIM_ACTIVITY_ACTION_VIEW_FAIL","VIDEO_IS_SUPPORTED_OR_NOTBMP");
                }else {
                    // Called right before the file is probed. The returned int array is passed
                    // with the path to the encoder-format check.
                    Tools.prepare();
                    int[] vitype = Tools.getVideoRealWidthHeight(sourcePath);
                    //无法编码的视频
                    if (!SystemUtility.isSupportVideoEnFormat(sourcePath, vitype)) {
                        // Unrecognized-format toast for files the encoder check rejects. The
                        // analytics tag names this class.
                        ToastUtil.showToast(getResources().getString(R.string.unregnizeformat),-1, 1);
                        MobclickAgent.onEvent(context,"TRIM_ACTIVITY_ACTION_VIEW_FAIL","VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimCompressViewActivity");
                        VideoEditorApplication.finishActivity(activity);
                    }else if(!isSupported
                            && vitype[0] * vitype[1] > (FxConfig.maxEncodeWidth + 8) * (FxConfig.maxEncodeHeight + 8)){
                        ToastUtil.showToastRes(R.string.too_big_video, -1, 1);
                        VideoEditorApplication.finishActivity(activity);
                        MobclickAgent.onEvent(context,"TRIM_ACTIVITY_ACTION_VIEW_FAIL","TOO_BIG_VIDEO");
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
                        // Single-item playlist with selected index 0, and the same path repeated
                        // as the path extra alongside its display name.
                        ArrayList<String> path = new ArrayList<>();
                        path.add(sourcePath);
                        intent.putExtra("editor_type", editorType);
                        intent.putExtra("selected", 0);
                        intent.putExtra("playlist", path);
                        intent.putExtra("name", name);
                        intent.putExtra("path", sourcePath);
                        startActivity(intent);
                        // The start call comes before the event and finish(), so TrimActivity is
                        // already requested when this screen closes.
                        MobclickAgent.onEvent(context,"TRIM_COMPRESS_ACTIVITY_ACTION_VIEW");
                        finish();
                    } else if ("compress_send".equals(editorType)) {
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
        // No action means nothing to open, and false is returned silently. Unknown actions reach
        // the toast at the end of the method.
        String action = intent.getAction();
        if (action == null)
            return false;
        // SEND, SEND_MULTIPLE and EDIT deliver media through EXTRA_STREAM, whereas VIEW delivers
        // it as intent data.
        if (action.equals(Intent.ACTION_SEND)
                || action.equals(Intent.ACTION_SEND_MULTIPLE)
                || action.equals(android.content.Intent.ACTION_EDIT)) {
            Bundle extras = intent.getExtras();

            // 判断是否有媒体流过来
            if (extras == null
                    || !extras.containsKey(Intent.EXTRA_STREAM)) {
                ToastUtil.showToast(getResources().getString(
                        R.string.unvailable_video),
                        -1, 1);
                return false;
            }
            try {
                // 是批量还是单个文件
                ArrayList<Uri> uris = new ArrayList<Uri>();
                // SEND_MULTIPLE takes the whole parcelable list, which can be null. The other
                // actions put their single URI into the local list, so one loop handles both.
                if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                    uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                } else {
                    Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
                // A null list or an empty one (a single extra that was null) returns false with no
                // toast.
                if (uris == null || uris.size() == 0) {
                    return false;
                }
                // sourcePath is reassigned for every URI, so only the last URI decides the result.
                // If the last one cannot be resolved, the method fails even when earlier ones
                // succeeded.
                for (Uri uri : uris) {
                    sourcePath = FileUtil.getSendPathFromUri(
                            TrimCompressViewActivity.this, uri);
                    LogUtil.logDebug("VIDEO EDITOR", "sendPath-->" + sourcePath);
                    if (sourcePath == null) {
                        if (uri.toString().contains("file://")) {
                            String videoPath = uri.getPath();
                            sourcePath = videoPath;

                        }
                    }

                }
                if (sourcePath != null) {
                    return true;
                }
            } catch (Exception e) {
                // Exceptions from reading extras or resolving paths are only logged. Execution
                // continues to the toast and a false return.
                LogUtil.logError("VIDEO EDITOR", e.toString());
            }
            ToastUtil.showToast(getResources().getString(
                    R.string.unvailable_video),
                    -1, 1);
            return false;
        } else if (action.equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return false;
            }

            // Logged as soon as a VIEW intent carries a URI, before it is known whether the path
            // resolves.
            MobclickAgent.onEvent(context, "EDITOR_PREVIEW_ACTIVITY_ACTION_VIEW");
            sourcePath = FileUtil.getPathFromUri(
                    TrimCompressViewActivity.this, intent.getData());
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
        ToastUtil.showToast(getResources().getString(
                R.string.unvailable_video),
                -1, 1);
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the application's exit helper instead of the default back
        // handling.
        VideoEditorApplication.finishActivity(activity);
    }

}
