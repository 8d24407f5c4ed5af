package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.helper.CompressAppHelper;
import com.obsavel.videoeditor.helper.ThirdPartResultHelper;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.FileUtil;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {

    public static Context mContext;

    public static int mScreenHeight;
    public static int mScreenWidth = 0;
    private String mLoadType;

    float scaleFactor;

    private MediaDatabase mediaDatabase;


    private class EditorEventListener implements BusEventHandler {
        @Override
        public void onEditorEvent(EditorEvent event) {
            switch (event.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshThemeAdapters();
                    break;

                default:
                    break;
            }
        }
    }


    protected boolean handleIntent() {
        Intent intent = getIntent();
        mLoadType = "image/video";
        if (intent.getIntExtra("fileScanOpenType", 0) == 1) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("momentImages");
            applyThemeBackground(mediaDatabase.getFxThemeU3DEntity());
            return true;
        }
        String action = intent.getAction();

        if (action == null) {
            return finishWithFailure();
        }
        ArrayList<String> inputFilesPath;
        String outputFilePath;
        String outputFileName;
        String outputVideoDirPath;
        String tempDirPath;
        //条件成立，说明是由外部第三应用调用当前应用
        if (action.equals("com.obsavel.videoeditor.param.action.THIRD_PART_EDIT")) {
            MobclickAgent.onEvent(mContext, "THIRD_PART_EDIT_ACTION");
            try {
                Bundle thirdPartEditBundle = intent.getBundleExtra("com.obsavel.videoeditor.param.data");
                if (thirdPartEditBundle == null) {
                    return finishWithFailure();
                }
                thirdPartEditBundle.getString("com.obsavel.videoeditor.param.back_result_action");
                String callingPackageName = thirdPartEditBundle.getString("com.obsavel.videoeditor.param.package_name");
                inputFilesPath = thirdPartEditBundle.getStringArrayList("com.obsavel.videoeditor.param.input_files_path");
                outputVideoDirPath = thirdPartEditBundle.getString("com.obsavel.videoeditor.param.output_dir_path");
                outputFileName = thirdPartEditBundle.getString("com.obsavel.videoeditor.param.output_file_name");
                tempDirPath = thirdPartEditBundle.getString("com.obsavel.videoeditor.param.temp_dir_path");
                thirdPartEditBundle.getBundle("com.obsavel.videoeditor.param.reback_extra_bundle");
                String videoExportOkMsg = "video export ok";
                int videoExportStatus = 1;
                if (callingPackageName != null && callingPackageName.equalsIgnoreCase("com.thinkyeah.galleryvault")) {
                    MobclickAgent.onEvent(mContext, "GALLERYVAULT_THIRD_PART_EDIT_ACTION");
                }

                //如果输入文件（图片/视频）路径列表为空，则无需启动导出视频模块
                if (inputFilesPath == null || inputFilesPath.size() == 0) {
                    return finishWithFailure();
                }

                if (outputVideoDirPath == null) {
                    outputVideoDirPath = PathConfig.getOutputDirPath(3);
                } else {
                    String encodeVideoPath = FileUtil.encodePath(outputVideoDirPath);
                    if (encodeVideoPath != null && !encodeVideoPath.equalsIgnoreCase(outputVideoDirPath)) {
                        thirdPartEditBundle.putString("com.obsavel.videoeditor.param.output_dir_path", encodeVideoPath);
                    }
                    outputVideoDirPath = encodeVideoPath;
                }

                FileUtil.makeDirs(outputVideoDirPath);

                if (tempDirPath == null) {
                    tempDirPath = PathConfig.getTempDirPath();
                }

                FileUtil.makeDirs(tempDirPath);

                mediaDatabase = new MediaDatabase(outputVideoDirPath, tempDirPath);
                VideoEditorApplication.getInstance().thirdPartEditBundle = thirdPartEditBundle;

                mLoadType = "image/video";
                int num = inputFilesPath.size();
                for (String inputPath : inputFilesPath) {
                    LogUtil.i("EditorActivity", "inputPath:" + inputPath);
                    if (inputPath == null || !(FileUtil.exists(inputPath))) {
                        continue;
                    }

                    //不支持的格式：提示并引导使用压缩应用
                    if (Tools.isUnsupportedFormat(inputPath)) {
                        ToastUtil.showToast(R.string.unregnizeformat);
                        if (CompressAppHelper.isInstalled(mContext)) {
                            if (num > 1) {
                                MobclickAgent.onEvent(mContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");

                            } else {
                                MobclickAgent.onEvent(mContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                            }
                            Intent launchIntent = new Intent();
                            launchIntent.setPackage("com.obsavel.videocompress");
                            startActivity(launchIntent);
                            finish();
                        } else {
                            if (num > 1) {
                                MobclickAgent.onEvent(mContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");

                            } else {
                                MobclickAgent.onEvent(mContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                            }
                            VideoEditorApplication.getInstance().openUrl(mContext, "https://goo.gl/uWPD21");
                        }
                        return false;
                    }

                    if (FxConfig.exportMode == 0) {
                        ((VideoEditorApplication) getApplicationContext()).initFx();
                    }
                    if (FileUtil.isInvalidFile(mContext, inputPath, false)) {
                        return finishWithFailure();
                    }
                    //将图片/视频添加到视频编辑数据库中
                    int addClipStatus = mediaDatabase.addClip(inputPath, mLoadType, true);
                    switch (addClipStatus) {
                        case 0:
                            break;
                        case 1:
                            ToastUtil.showToast(R.string.too_big_video);
                            videoExportStatus = -2;
                            videoExportOkMsg = "video export error, video is too big";
                            break;
                        case 2:
                            ToastUtil.showToast(R.string.unregnizeformat);
                            videoExportStatus = -4;
                            videoExportOkMsg = "video export error,unsupported video format";
                            MobclickAgent.onEvent(mContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            break;
                        case 3:
                            ToastUtil.showToast(R.string.unregnizeformat);
                            videoExportStatus = -4;
                            videoExportOkMsg = "video export error,unsupported video format";
                            MobclickAgent.onEvent(mContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            break;
                        case 4:
                            videoExportStatus = -4;
                            videoExportOkMsg = "video export error,unsupported video format";
                            ToastUtil.showToast(R.string.exceed_cliplimit, -1, 1);
                            break;
                        case 5:
                            videoExportStatus = -4;
                            videoExportOkMsg = "video export error,unsupported video format";
                            ToastUtil.showToast(R.string.exceed_cliplimit_video, -1, 1);
                            break;
                        case 6:
                            ToastUtil.showToast(R.string.add_video_format, -1, 1);
                            videoExportStatus = -4;
                            videoExportOkMsg = "video export error,unsupported video format";
                            break;
                        case 7:
                            ToastUtil.showToast(R.string.too_big_video);
                            videoExportStatus = -2;
                            videoExportOkMsg = "video export error, video is too big";
                            break;
                        default:
                            break;
                    }
                }
                if (videoExportStatus != 1) {
                    ThirdPartResultHelper.sendResult(this, outputVideoDirPath + File.separator + outputFileName, videoExportStatus, videoExportOkMsg);
                    finish();
                    ThirdPartResultHelper.release(mContext);
                }
                if (mediaDatabase.getClipArray().size() > 0) {
                    return true;
                } else {
                    return finishWithFailure();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals("android.intent.action.SEND")
                || action.equals("android.intent.action.SEND_MULTIPLE") || action.equals("android.intent.action.EDIT")) {
            //条件成立，说明是由外部应用调用当前应用
            if (action.equals("android.intent.action.SEND")) {
                MobclickAgent.onEvent(mContext, "EDITOR_ACTIVITY_ACTION_SEND_ALL");
            } else {
                MobclickAgent.onEvent(mContext, "EDITOR_ACTIVITY_ACTION_EDIT");
            }

            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    if (action.equals("android.intent.action.SEND_MULTIPLE")) {
                        MobclickAgent.onEvent(mContext, "EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE");
                        uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        MobclickAgent.onEvent(mContext, "EDITOR_ACTIVITY_ACTION_SEND");
                        Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                        if (uri != null)
                            uris.add(uri);
                    }
                    if (uris != null && uris.size() != 0) {
                        outputVideoDirPath = PathConfig.getOutputDirPath(3);
                        tempDirPath = VideoEditorApplication.getTempPath();
                        File outputVideoDirPathFile = new File(outputVideoDirPath);
                        if (!outputVideoDirPathFile.exists()) {
                            outputVideoDirPathFile.mkdirs();
                        }
                        mediaDatabase = new MediaDatabase(outputVideoDirPath, tempDirPath);
                        for (Uri sendUri : uris) {
                            String sendPath = FileUtil.getPathFromStreamUri(mContext, sendUri);
                            LogUtil.i("EditorActivity", "sendPath-->" + sendPath);

                            if (sendPath == null) {
                                LogUtil.e("EditorActivity", "intent.getDataString is null!222");
                                sendPath = sendUri.toString();
                                sendPath = sendPath.contains("file://") ? sendUri.getPath()
                                        : null;
                                if (sendPath == null) {
                                    continue;
                                }
                            }
                            //不支持的格式：提示并引导使用压缩应用
                            if (Tools.isUnsupportedFormat(sendPath)) {
                                ToastUtil.showToast(R.string.unregnizeformat);
                                if (CompressAppHelper.isInstalled(mContext)) {
                                    if (uris.size() > 1) {
                                        MobclickAgent.onEvent(mContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");

                                    } else {
                                        MobclickAgent.onEvent(mContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                                    }
                                    Intent launchIntent = new Intent();
                                    launchIntent.setPackage("com.obsavel.videocompress");
                                    startActivity(launchIntent);

                                    finish();
                                } else {
                                    if (uris.size() > 1) {
                                        MobclickAgent.onEvent(mContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");

                                    } else {
                                        MobclickAgent.onEvent(mContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                                    }

                                    VideoEditorApplication.getInstance().openUrl(mContext, "https://goo.gl/uWPD21");
                                }
                                return false;
                            }

                            if (FileUtil.isInvalidFile(mContext, sendPath, false)) {
                                return finishWithFailure();
                            }
                            if (FxConfig.exportMode == 0) {
                                ((VideoEditorApplication) getApplicationContext()).initFx();
                            }
                            switch (mediaDatabase.addClip(sendPath, mLoadType, true)) {
                                case 1:
                                    ToastUtil.showToast(R.string.too_big_video);
                                    break;
                                case 2:
                                    ToastUtil.showToast(R.string.unregnizeformat);
                                    MobclickAgent.onEvent(mContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                    break;
                                case 3:
                                    ToastUtil.showToast(R.string.unregnizeformat);
                                    MobclickAgent.onEvent(mContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                    break;
                                case 4:
                                    ToastUtil.showToast(R.string.exceed_cliplimit, -1, 1);
                                    break;
                                case 5:
                                    ToastUtil.showToast(R.string.exceed_cliplimit_video, -1, 1);
                                    break;
                                case 6:
                                    if ("image".equals(mLoadType)) {
                                        ToastUtil.showToast(R.string.add_video_format, -1, 1);
                                    } else if ("video".equals(mLoadType)) {
                                        ToastUtil.showToast(R.string.add_video_format, -1, 1);
                                    }
                                    break;
                                case 7:
                                    onVideoTooBig();
                                    return false;
                                default:
                                    break;
                            }
                        }
                        if (mediaDatabase.getClipArray().size() > 0) {
                            return true;
                        } else {
                            return finishWithFailure();
                        }
                    } else {
                        return finishWithFailure();
                    }
                } catch (Exception e) {
                    LogUtil.e("EditorActivity", e.toString());
                }
            } else if ((extras == null || !extras.containsKey(Intent.EXTRA_TEXT))
                    && intent.getData() != null && intent.getData().getPath() != null) {
                outputFilePath = FileUtil.getPathFromUri(mContext, intent.getData());

                if (outputFilePath == null) {
                    return finishWithFailure();
                }
                outputVideoDirPath = PathConfig.getOutputDirPath(3);
                tempDirPath = VideoEditorApplication.getTempPath();
                File outputVideoDirPathFile = new File(outputVideoDirPath);
                if (!outputVideoDirPathFile.exists()) {
                    outputVideoDirPathFile.mkdirs();
                }
                mediaDatabase = new MediaDatabase(outputVideoDirPath, tempDirPath);
                if (FileUtil.isInvalidFile(mContext, outputFilePath, false)) {
                    return finishWithFailure();
                }
                if (FxConfig.exportMode == 0) {
                    ((VideoEditorApplication) getApplicationContext()).initFx();
                }

                switch (mediaDatabase.addClip(outputFilePath, mLoadType, true)) {
                    case 0:
                        return true;
                    case 1:
                        ToastUtil.showToast(R.string.too_big_video);
                        return finishWithFailure();
                    case 2:
                        ToastUtil.showToast(R.string.unregnizeformat);
                        MobclickAgent.onEvent(mContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                        return finishWithFailure();
                    case 3:
                        ToastUtil.showToast(R.string.unregnizeformat);
                        MobclickAgent.onEvent(mContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                        return finishWithFailure();
                    case 4:
                        ToastUtil.showToast(R.string.exceed_cliplimit, -1, 1);
                        return finishWithFailure();
                    case 5:
                        ToastUtil.showToast(R.string.exceed_cliplimit_video, -1, 1);
                        return finishWithFailure();
                    case 6:
                        if ("image".equals(mLoadType)) {
                            ToastUtil.showToast(R.string.add_video_format, -1, 1);
                        } else if ("video".equals(mLoadType)) {
                            ToastUtil.showToast(R.string.add_video_format, -1, 1);
                        }
                        return finishWithFailure();
                    case 7:
                        onVideoTooBig();
                        return false;
                    default:
                        break;
                }
            }
        } else if (action.equals("android.intent.action.VIEW")) {
            Uri uri = intent.getData();
            if (uri == null) {
                return finishWithFailure();
            }

            MobclickAgent.onEvent(mContext, "EDITOR_ACTIVITY_ACTION_VIEW");
            outputFilePath = FileUtil.getPathFromUri(mContext, uri);
            if (outputFilePath == null) {
                LogUtil.e("EditorActivity", "intent.getDataString is null!222");
                outputFilePath = uri.toString();
                outputFilePath = outputFilePath.contains("file://") ? uri.getPath()
                        : null;
                if (outputFilePath == null) {
                    return finishWithFailure();
                }
            }

            //不支持的格式：提示并引导使用压缩应用
            if (Tools.isUnsupportedFormat(outputFilePath)) {
                ToastUtil.showToast(R.string.unregnizeformat);
                if (CompressAppHelper.isInstalled(mContext)) {
                    MobclickAgent.onEvent(mContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                    Intent launchIntent = new Intent();
                    launchIntent.setPackage("com.obsavel.videocompress");
                    startActivity(launchIntent);
                    finish();
                } else {
                    MobclickAgent.onEvent(mContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                    VideoEditorApplication.getInstance().openUrl(mContext, "https://goo.gl/uWPD21");
                }
                return false;
            }

            outputVideoDirPath = PathConfig.getOutputDirPath(3);
            tempDirPath = VideoEditorApplication.getTempPath();
            File outputVideoDirPathFile = new File(outputVideoDirPath);
            if (!outputVideoDirPathFile.exists()) {
                outputVideoDirPathFile.mkdirs();
            }
            mediaDatabase = new MediaDatabase(outputVideoDirPath, tempDirPath);
            if (FileUtil.isInvalidFile(mContext, outputFilePath, false)) {
                return finishWithFailure();
            }
            if (FxConfig.exportMode == 0) {
                ((VideoEditorApplication) getApplicationContext()).initFx();
            }

            switch (mediaDatabase.addClip(outputFilePath, mLoadType, true)) {
                case 0:
                    return true;
                case 1:
                    ToastUtil.showToast(R.string.too_big_video);
                    return finishWithFailure();
                case 2:
                    ToastUtil.showToast(R.string.unregnizeformat);
                    MobclickAgent.onEvent(mContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                    return finishWithFailure();
                case 3:
                    ToastUtil.showToast(R.string.unregnizeformat);
                    MobclickAgent.onEvent(mContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                    return finishWithFailure();
                case 4:
                    ToastUtil.showToast(R.string.exceed_cliplimit, -1, 1);
                    return finishWithFailure();
                case 5:
                    ToastUtil.showToast(R.string.exceed_cliplimit_video, -1, 1);
                    return finishWithFailure();
                case 6:
                    if ("image".equals(mLoadType)) {
                        ToastUtil.showToast(R.string.add_video_format, -1, 1);
                    } else if ("video".equals(mLoadType)) {
                        ToastUtil.showToast(R.string.add_video_format, -1, 1);
                    }
                    return finishWithFailure();
                case 7:
                    onVideoTooBig();
                    return false;
                default:
                    break;
            }
        }
        ToastUtil.showToast(getResources().getString(R.string.unvailable_video), -1, 1);
        return finishWithFailure();
    }

    private boolean finishWithFailure() {
        VideoEditorApplication.closeActivity(this);
        return false;
    }


}
