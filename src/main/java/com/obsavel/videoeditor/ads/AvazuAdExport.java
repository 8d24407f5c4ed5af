/*
 * Loads and holds the native ad shown during 1080p export. initAd resolves a unit id, attaches a
 * listener and requests one ad. Each load result, success or failure, is counted in loadAdNumber
 * and reported to Umeng with locale info. Success stores the list and sets isLoaded; failure
 * clears isLoaded and calls ExportAdHandle.initAd(). A click sets isOnClicked and the
 * application's isAdClicked, saves ad.a() through AppSettings, and starts AdsService.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExportAdHandle;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;

import java.util.List;

import nativesdk.ad.common.a.b_2;
import nativesdk.ad.common.a.d_2;
import nativesdk.ad.common.a.e_2;
import nativesdk.ad.nt.a_2;

import org.json.JSONObject;

/**
 * 1080p导出时的原生广告
 */

public class AvazuAdExport {
    /**
     * Recreated by every initAd call. loadAd needs it to exist.
     */
    private b_2 mAdvancedNativeAd;
    private Context mContext;
    private final static String TAG = "1080P_moti";
    private List<d_2> mAds;
    private String UNIT_ID_MAIN = "ee86c129hgf43c1";

    private static final int LOAD_AD_NUM = 1;

    private boolean isLoaded = false;
    private static AvazuAdExport sAvazuAdWaterMark;

    public static AvazuAdExport getInstance() {
        if (sAvazuAdWaterMark == null) {
            sAvazuAdWaterMark = new AvazuAdExport();
        }
        return sAvazuAdWaterMark;
    }


    /**
     * Unit id is resolved once and then kept for later initAd calls.
     */
    public String mAvUnitId = "";
    /**
     * Set to true on click and never reset in this class, so whoever reads it owns clearing it.
     */
    public boolean isOnClicked = false;
    /**
     * Counts every load result, success or failure, and is never reset. Debug toasts fire only
     * when it is above zero, so the first result is silent. Example: the first onError leaves 0,
     * shows nothing and makes it 1; a second result then shows a toast.
     */
    private int loadAdNumber = 0;


    public void initAd(Context context, String unitVersionType) {
        mContext = context;
        // The default id comes from AdIdProvider, keyed by TAG.
        String unitId = AdIdProvider.getInstance().getAdCode(TAG);
        // Example: first call with unitVersionType "" uses the provider id. A later non-empty
        // unitVersionType is ignored because mAvUnitId is already set.
        mAvUnitId = mAvUnitId.equals("") ? getAdId(unitVersionType, unitId) : mAvUnitId;
        LogUtil.d(TAG, unitVersionType + "== Avazu+ init = " + mAvUnitId);
        mAdvancedNativeAd = new a_2(context, mAvUnitId);
        mAdvancedNativeAd.a(new e_2() {
            @Override
            public void onAdListLoaded(List<d_2> list) {
                LogUtil.d(TAG, "Avazu+ onAdListLoaded = " + list.size());
                MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_AVAZU_SUCCESS", LocaleUtil.getLocaleInfo());
                MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_SUCCESS", "AV");

                if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance()))
                    ToastUtil.showToast("av=1080p激励广告：成功");

                loadAdNumber++;
                // isLoaded is set even for an empty list, in which case getINativeAd still returns
                // null.
                setIsLoaded(true);
                mAds = list;
            }

            @Override
            public void onError(String s) {
                MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_FAILED", "AV");
                // The event label joins the error text and the locale, as s + "=(" + locale + ")".
                MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_AVAZU_FAILED", s + "=(" + LocaleUtil.getLocaleInfo() + ")");
                if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance()))
                    ToastUtil.showToast("av=1080p激励广告：失败");
                loadAdNumber++;
                LogUtil.d(TAG, "Avazu+ onError = " + s);
                setIsLoaded(false);
                // mAds is left unchanged, so an earlier ad can still be returned after this
                // failure.
                ExportAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdClicked(d_2 ad) {
                LogUtil.d(TAG, "Avazu+ onClick");
                isOnClicked = true;
                MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_AVAZU_CLICK", LocaleUtil.getLocaleInfo());
                MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_CLICK", "AV");
                StatisticsUtil.trackEvent("1080P广告", new JSONObject());

                // Records the click at application level as well as in isOnClicked. Other code can
                // read either flag.
                VideoEditorApplication.getInstance().adClicked = true;
                // Stores the clicked ad's a() value through AppSettings before starting
                // AdsService.
                AppSettings.saveClickedAd(mContext, ad.a());
                // Unlike the other native ad classes, no isIncentiveAd extra is put on this
                // Intent.
                mContext.startService(new Intent(mContext, AdsService.class));
            }
        });
        loadAd();
    }

    public void loadAd() {
        mAdvancedNativeAd.a(LOAD_AD_NUM);
    }

    /**
     * Returns the first stored ad, or null until a non-empty list has loaded.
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

    private String getAdId(String adId, String default_adId) {
        if(adId == null || adId.equals("")){
            return default_adId;
        } else{
            return adId;
        }
    }
}
