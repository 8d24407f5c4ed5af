/*
 * Fetches an ad configuration from the server for the "/content/locker/video.htm" action and
 * stores the raw JSON reply through AdConfigPrefs. It then broadcasts "com.ad.power.action" so
 * other components can read the stored value again. getRequestData fills the request parameters
 * from the package, channel, version and language, registers the callback with putParam, and only
 * then sends the request. The broadcast goes out on success and failure alike.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.AdConfigPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.MySelfAdsRequestParam;
import com.obsavel.videoeditor.bean.PowerAdResponse;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;
import com.obsavel.videoeditor.util.FileWriteUtil;
import com.obsavel.videoeditor.util.RequestIdUtil;

public class AdPowerControl {

    private static final String TAG = "AdPowerControl";

    private static AdPowerControl mAdPowerControl;

    /**
     * Lazily creates the shared instance, with no locking.
     */
    public static AdPowerControl getInstace() {

        if (mAdPowerControl == null) {
            mAdPowerControl = new AdPowerControl();
        }
        return mAdPowerControl;
    }


    public void getRequestData(final Context mContext) {

        MySelfAdsRequestParam param = new MySelfAdsRequestParam();
        param.setActionId("/content/locker/video.htm");
        param.setPkgName(mContext.getPackageName());
        // Falls back to "GOOGLEPLAY" when no channel value has been saved.
        param.setUmengChannel(FileWriteUtil.readString(mContext, "UMENG_CHANNEL", "GOOGLEPLAY"));
        param.setOsType("1");
        param.setAppVerName(AdStatusUtil.getVersionName(VideoEditorApplication.getInstance()));
        param.setAppVerCode(AdStatusUtil.getVersionCode(VideoEditorApplication.getInstance()));
        param.setLang(VideoEditorApplication.language);
        // Each call gets a new request ID, so repeated fetches are told apart.
        param.setRequesId(RequestIdUtil.newRequestId());

        VSCommunityRequest vsCommunityRequest = VSCommunityRequest.getInstance();
        vsCommunityRequest.putParam(param, mContext, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String s, int code, String result) {
                LogUtil.print(TAG, code + "=====" + result);
                // Only code 1 counts as success. Any other code saves an empty string, which
                // overwrites an earlier saved response.
                if (code == 1) {
                    LogUtil.d(TAG, result);
                    PowerAdResponse response = new Gson().fromJson(result.toString(), PowerAdResponse.class);
                    AdConfigPrefs.savePowerAdResponse(mContext,result);
                } else {
                    AdConfigPrefs.savePowerAdResponse(mContext,"");
                }

                // Sent after both branches, so receivers must handle an empty stored response.
                Intent intent = new Intent("com.ad.power.action");
                mContext.sendBroadcast(intent);
            }
        });

        // Uses the same action path as the parameters, so the callback registered above receives
        // this request's reply.
        vsCommunityRequest.sendRequest("/content/locker/video.htm");
    }
}
