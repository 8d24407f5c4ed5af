/*
 * The app's own ads (apps it promotes on the home and share screens, listed in
 * VideoEditorApplication.homeAdList and shareAdList): the package of the app last clicked on each
 * screen, which AppInstallReceiver compares with an installed package. Empty until such a click.
 * The home page asks the server for these apps (getRequestData) or reads the stored answer
 * (parseMySelfData); then the lists are filled and the "intent_broadcast_ad" broadcast is sent.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.entity.BaseRequestParam;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.MySelfAdResponse;
import com.obsavel.videoeditor.tool.LogUtil;

public class AdMySelfControl {

    private static final String TAG = "AdMySelfControl";
    private static final String ACTION_ID = "/adClient/getMySelfAds.htm";

    private static AdMySelfControl instance;
    private String mHomeClickPackageName = "";
    private String mShareClickPackageName = "";

    public static AdMySelfControl getInstace() {
        if (instance == null) {
            instance = new AdMySelfControl();
        }
        return instance;
    }

    /** Asks the server; the answer is stored and parsed on the given handler's thread. */
    public void getRequestData(final Context context, final Handler handler) {
        BaseRequestParam param = new BaseRequestParam();
        param.setActionId(ACTION_ID);
        VSCommunityRequest request = VSCommunityRequest.getInstance();
        request.putParam(param, context, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String actionId, int code, final String result) {
                if (code != 1) {
                    LogUtil.d(TAG, "request failed: " + result);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MySelfAdResponse response = new Gson().fromJson(result, MySelfAdResponse.class);
                            AppSettings.setMySelfAdJson(context, result);
                            parseMySelfData(context, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        request.sendRequest(ACTION_ID);
    }

    public void parseMySelfData(Context context, MySelfAdResponse response) {
        VideoEditorApplication application = VideoEditorApplication.getInstance();
        application.homeAdList.clear();
        application.shareAdList.clear();
        if (response.getHomeAppList() != null) {
            application.homeAdList.addAll(response.getHomeAppList());
        }
        if (response.getShareAppList() != null) {
            application.shareAdList.addAll(response.getShareAppList());
        }
        context.sendBroadcast(new Intent("com.obsavel.videoeditor.intent_broadcast_ad"));
    }

    public String getHoemClickPackageName() {
        return mHomeClickPackageName;
    }

    public String getShareClickPackageName() {
        return mShareClickPackageName;
    }
}
