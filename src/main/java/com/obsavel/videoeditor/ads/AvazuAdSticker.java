/*
 * Keeps one shared AvazuAdSticker that picks a unit id by app flavour, builds an a_2 for it,
 * attaches an e_2 listener and calls loadAd at once. Load results set isLoaded and mAds, and a
 * failure hands control to StickerAdHandle.initAd. A click only posts event 35 on the app
 * EventBus. loadAdNumber counts finished loads, so debug toasts appear only for loads after the
 * first.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.StickerAdHandle;
import com.obsavel.videoeditor.event.EditorEventBus;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.List;

import nativesdk.ad.common.a.b_2;
import nativesdk.ad.common.a.d_2;
import nativesdk.ad.common.a.e_2;
import nativesdk.ad.nt.a_2;

public class AvazuAdSticker {

    private static AvazuAdSticker sAvazuAdWaterMark = null;

    private static final String TAG = "AdSticker";

    private String UNIT_ID_MAIN = "bacea1bj76fed2b";

    private String UNIT_ID_LITE = "2c56bb19765432b";

    private b_2 mAdvancedNativeAd;

    private static final int LOAD_AD_NUM = 1;

    private Context mContext;
    private boolean isLoaded = false;
    public String mAvUnitId = "";
    public boolean isOnClicked = false;

    /**
     * Counts both successes and failures; it is only compared with zero to suppress the first
     * debug toast.
     */
    private int loadAdNumber = 0;

    public static AvazuAdSticker getInstance() {
        if (sAvazuAdWaterMark == null) {
            sAvazuAdWaterMark = new AvazuAdSticker();
        }
        return sAvazuAdWaterMark;
    }

    public void initAd(Context context, String adUnitId) {
        mContext = context;
        // Starts from the main id, so it is used when neither isMainApp nor isLiteApp is true;
        // only isLiteApp switches to UNIT_ID_LITE.
        String defaultUnitId = UNIT_ID_MAIN;
        if (VideoEditorApplication.isNormalVersion()) {
            defaultUnitId= UNIT_ID_MAIN;
        }else if (VideoEditorApplication.isLiteVersion()) {
            defaultUnitId= UNIT_ID_LITE;
        }
        // Kept after the first call, so later adUnitId arguments have no effect.
        mAvUnitId = mAvUnitId.equals("") ? getAdId(adUnitId, defaultUnitId) : mAvUnitId;
        LogUtil.d(TAG, adUnitId + "== Avazu+ init = " + mAvUnitId);
        mAdvancedNativeAd = new a_2(context, mAvUnitId);
        mAdvancedNativeAd.a(new e_2() {

            @Override
            public void onAdListLoaded(List<d_2> nativeAds) {
                // The count is checked before it is incremented: on the first result it is 0 and
                // no toast shows; on the second it is 1 and, in debug mode, the toast appears.
                if (loadAdNumber > 0) {
                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        ToastUtil.showToast("av素材列表广告：成功");
                    }
                }
                loadAdNumber++;
                setIsLoaded(true);
                mAds = nativeAds;
            }

            @Override
            public void onError(String err) {
                if (loadAdNumber > 0) {
                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        ToastUtil.showToast("av素材列表广告：失败");
                    }
                }
                loadAdNumber++;
                LogUtil.d(TAG, "Avazu+ onError = " + err);
                setIsLoaded(false);
                // Control passes to StickerAdHandle.initAd; nothing in this class calls loadAd
                // again after an error.
                StickerAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdClicked(d_2 avazuNativeAd) {
                // No analytics are sent for this click; handlers of event id 35 receive a null
                // payload.
                EditorEventBus.getInstance().post(35,null);
            }

        });
        loadAd();
    }

    public void loadAd() {
        mAdvancedNativeAd.a(LOAD_AD_NUM);
    }

    private List<d_2> mAds;

    /**
     * Returns the first ad of the last successful list, or null if none has arrived or the list
     * was empty.
     */
    public d_2 getINativeAd() {
        if (mAds != null && mAds.size() > 0) {
            return mAds.get(0);
        }
        return null;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    // 获取当前广告的AdId
    private String getAdId(String adUnitId, String defaultId) {
        return (adUnitId == null || adUnitId.equals("")) ? defaultId : adUnitId;
    }
}
