/*
 * Keeps one shared AvazuAdWaterMark that picks a unit id by app flavour, builds an a_2 for it,
 * attaches an e_2 listener and calls loadAd at once. Each load result sends Umeng events, updates
 * isLoaded and mAds, and bumps loadAdNumber, which keeps the debug toast off for the first result.
 * A failure passes control to WaterMarkAdHandle.initAd. A click sets isOnClicked and the app-wide
 * adClicked flag, logs events according to which watermark page flag is set, saves
 * avazuNativeAd.a() through AppSettings and starts AdsService.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.WaterMarkAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.LocaleUtil;

import java.util.List;

import nativesdk.ad.common.a.b_2;
import nativesdk.ad.common.a.d_2;
import nativesdk.ad.common.a.e_2;
import nativesdk.ad.nt.a_2;

public class AvazuAdWaterMark {

    private static AvazuAdWaterMark sAvazuAdWaterMark = null;

    private static final String TAG = "WaterMark";

    private String UNIT_ID_MAIN = "0igh26i8765432b";

    private String UNIT_ID_LITE = "606bah8i765ed2b";

    private b_2 mAdvancedNativeAd;

    private static final int LOAD_AD_NUM = 1;

    private Context mContext;
    private boolean isLoaded = false;
    public String mAvUnitId = "";
    /**
     * Set to true on a click and never reset in this class.
     */
    public boolean isOnClicked = false;

    private int loadAdNumber = 0;

    public static AvazuAdWaterMark getInstance() {
        if (sAvazuAdWaterMark == null) {
            sAvazuAdWaterMark = new AvazuAdWaterMark();
        }
        return sAvazuAdWaterMark;
    }

    public void initAd(Context context, String adUnitId) {
        mContext = context;
        // Defaults to the main id, which is used when neither flavour check matches; only
        // isLiteApp picks UNIT_ID_LITE.
        String defaultUnitId = UNIT_ID_MAIN;
        if (VideoEditorApplication.isNormalVersion()) {
            defaultUnitId= UNIT_ID_MAIN;
        }else if (VideoEditorApplication.isLiteVersion()) {
            defaultUnitId= UNIT_ID_LITE;
        }
        // Resolved only while mAvUnitId is empty; afterwards the first id is reused whatever
        // adUnitId is passed.
        mAvUnitId = mAvUnitId.equals("") ? getAdId(adUnitId, defaultUnitId) : mAvUnitId;
        LogUtil.d(TAG, adUnitId+"== Avazu+ init = " + mAvUnitId);
        mAdvancedNativeAd = new a_2(context, mAvUnitId);
        mAdvancedNativeAd.a(new e_2() {

            @Override
            public void onAdListLoaded(List<d_2> nativeAds) {
                LogUtil.d(TAG, "Avazu+ onAdListLoaded = " + nativeAds.size());
                MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_AVAZU_SUCCESS", LocaleUtil.getLocaleInfo());
                MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_SUCCESS", "AV");
                // Checked before the increment: the first result (count 0) shows no toast, and
                // later ones show it in debug mode.
                if (loadAdNumber > 0) {
                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        ToastUtil.showToast("av水印激励广告：成功");
                    }
                }
                loadAdNumber++;
                setIsLoaded(true);
                mAds = nativeAds;

            }

            @Override
            public void onError(String err) {
                MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_FAILED", "AV");
                // The detailed event value is the error followed by the locale in parentheses; an
                // err of "timeout" gives "timeout=(" plus the locale info plus ")".
                MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_AVAZU_FAILED", err + "=(" + LocaleUtil.getLocaleInfo() + ")");
                if (loadAdNumber > 0) {
                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        ToastUtil.showToast("av水印激励广告：失败");
                    }
                }
                loadAdNumber++;
                LogUtil.d(TAG, "Avazu+ onError = " + err);
                setIsLoaded(false);
                WaterMarkAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdClicked(d_2 avazuNativeAd) {
                LogUtil.d(TAG, "Avazu+ onClick");
                isOnClicked = true;
                VideoEditorApplication.getInstance().adClicked= true;
                // fromWatermarkPage wins when both flags are set, and only the checked flag is
                // reset, so the other stays set for a later click. When neither is set, no page
                // event is sent, but the click is still saved and the service is started.
                if(VideoEditorApplication.isWatermarkAdFromEditor){
                    VideoEditorApplication.isWatermarkAdFromEditor = false;
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_AVAZU_CLICK",LocaleUtil.getLocaleInfo());
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_CLICK","AV");
                }else if(VideoEditorApplication.isWatermarkAdFromExportDialog){
                    VideoEditorApplication.isWatermarkAdFromExportDialog = false;
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_EXPORT_WATERMARK_AVAZU_CLICK",LocaleUtil.getLocaleInfo());
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_EXPORT_WATERMARK_CLICK","AV");
                }
                AppSettings.saveWatermarkAdClick(mContext, avazuNativeAd.a());
                // Unlike the share click, no isIncentiveAd extra is added.
                Intent service = new Intent(mContext, AdsService.class);
                mContext.startService(service);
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
