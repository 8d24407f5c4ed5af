/*
 * Receives Firebase instance-ID token refreshes and also acts as a callback target for backend API
 * results. onTokenRefresh reads the current token from FirebaseInstanceId and logs it. In debug
 * mode it also writes the token to a text file in the configured directory.
 * VideoShowActionApiCallBake only logs, reporting success for just one endpoint path with cmd 1.
 */
package com.obsavel.videoeditor.firebasemessaging;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.FileWriteUtil;

/**
 * Firebase Id 服务
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService implements VSApiInterFace {
    /**
     * 新Token生成时调用
     */
    @Override
    public void onTokenRefresh() {
        // 获取更新令牌
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
            // The debug check keeps the token out of the file in non-debug runs; the file name is
            // appended directly to the directory path.
            FileWriteUtil.writeText(PathConfig.getDirPath() + "FireBaseMessagingToken.txt", refreshedToken, true);
        }
    }

    /**
     * 后台接口回调，记录结果日志
     */
    @Override
    public void VideoShowActionApiCallBake(String path, int cmd, String msg) {
        // path must be non-null because equals is called on it. Any other path, or any cmd other
        // than 1 (for example cmd 0 on this same path), goes to the failure log.
        if (path.equals("/imeiClient/sendImeiInfo.htm") && cmd == 1) {
            try {
                LogUtil.log("MyFirebaseIIDService", "msg =" + msg + "success");
            } catch (Exception e) {
                LogUtil.log("MyFirebaseIIDService", "msg =" + msg + "failed");
                return;
            }
        } else {
            LogUtil.log("MyFirebaseIIDService", "msg =" + msg + "failed");
        }
    }
}
