/*
 * Keeps one shared instance that loads a single native ad for the GIF export screen and reports
 * the outcome. initAd must run first: it picks the unit id, builds the a_2 object into
 * mAdvancedNativeAd and registers an e_2 listener, then calls loadAd, which only repeats the
 * request. The listener's callbacks set the isLoaded flag and the mAds list that isLoaded and
 * getINativeAd read, and send Umeng events. On error they call ExportGifAdHandle's initAd. On a
 * click they set the application's adClicked flag, save the clicked ad through AppSettings and
 * start AdsService.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExportGifAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;

import java.util.List;

import nativesdk.ad.common.a.b_2;
import nativesdk.ad.common.a.d_2;
import nativesdk.ad.common.a.e_2;
import nativesdk.ad.nt.a_2;

import org.json.JSONObject;

/**
 * 广告管理类;Gif_moti 广告ID
 */
public class AvazuAdExportGif {
    private static final String TAG = "Gif_moti";
    private static final int LOAD_AD_NUM = 1;
    private static AvazuAdExportGif sAvazuAdExportGif;
    private Context mContext;
    private String UNIT_ID_MAIN = "fgbjd129hg543c1";
    private b_2 mAdvancedNativeAd;
    private List<d_2> mAds;
    private boolean isLoaded = false;
    public String mAvUnitId = "";
    public boolean isOnClicked=false;
    /**
     * Counts finished load callbacks, whether success or error. The debug toasts need a value
     * above zero, so the first result after startup never shows one.
     */
    private int loadAdNumber = 0;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AvazuAdExportGif getInstance(){
        if(sAvazuAdExportGif==null){
            sAvazuAdExportGif=new AvazuAdExportGif();
        }
        return sAvazuAdExportGif;
    }

    public void initAd(Context context, String adId) {
        this.mContext = context;
        String avazuGifExportId = AdIdProvider.getInstance().getAdCode("Gif_moti");
        // The unit id sticks once it is set. On the first call a non-empty adId wins ("abc" gives
        // "abc"), while a null or empty adId falls back to the provider's Gif_moti code. Later
        // calls keep that id whatever adId they pass.
        mAvUnitId = mAvUnitId.equals("") ? getAdId(adId, avazuGifExportId) : mAvUnitId;
        LogUtil.d(TAG, adId + "== Avazu+ init = " + mAvUnitId);
        mAdvancedNativeAd = new a_2(context, mAvUnitId);
        mAdvancedNativeAd.a(new e_2() {
            @Override
            public void onAdListLoaded(List<d_2> list) {
                LogUtil.d(TAG, "Avazu+ onAdListLoaded = " + list.size());
                MobclickAgent.onEvent(AvazuAdExportGif.this.mContext,"ADS_PAGE_GIFMODE_INIT_SUCCESS","AV");
                if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.show("av=1080p激励广告：成功");
                }
                loadAdNumber++;
                setIsLoaded(true);
                mAds = list;
            }

            @Override
            public void onError(String s) {
                MobclickAgent.onEvent(AvazuAdExportGif.this.mContext,"ADS_PAGE_GIFMODE_INIT_FAILED","AV");
                if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.show("av=1080p激励广告：失败");
                }
                loadAdNumber++;
                LogUtil.d(TAG, "Avazu+ onError = " + s);
                // mAds is left untouched here, so getINativeAd can still return an ad from an
                // earlier success while isLoaded reports false.
                setIsLoaded(false);
                ExportGifAdHandle.getInstance().initAd();

            }

            @Override
            public void onAdClicked(d_2 avazuNativeAd) {
                LogUtil.d(TAG, "Avazu+ onClick");
                isOnClicked=true;
                MobclickAgent.onEvent(AvazuAdExportGif.this.mContext,"ADS_PAGE_GIFMODE_CLICK","AV");
                // The click is counted under one of two Umeng events, chosen by
                // VideoEditorApplication.isGifMode.
                if (VideoEditorApplication.isGifMode) {
                    MobclickAgent.onEvent(AvazuAdExportGif.this.mContext,"ADS_PAGE_GIFMODE_CLICK_GIFMODE","AV");
                }else {
                    MobclickAgent.onEvent(AvazuAdExportGif.this.mContext,"ADS_PAGE_GIFMODE_CLICK_TOGIF","AV");
                }
                StatisticsUtil.trackEvent("1080P广告", new JSONObject());
                VideoEditorApplication.getInstance().adClicked = true;
                AppSettings.saveClickedAd(AvazuAdExportGif.this.mContext, avazuNativeAd.a());
                AvazuAdExportGif.this.mContext.startService(new Intent(AvazuAdExportGif.this.mContext, AdsService.class));
            }
        });
        loadAd();
    }

    /**
     * Passes LOAD_AD_NUM (1) to the object built in initAd. Before initAd has run,
     * mAdvancedNativeAd is null and this call throws NullPointerException.
     */
    public void loadAd() {
        mAdvancedNativeAd.a(LOAD_AD_NUM);
    }

    /**
     * Returns the first ad of the last loaded list, or null if nothing has loaded or the list was
     * empty. It neither removes the ad nor changes isLoaded.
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

    private String getAdId(String adCode, String avazuAdId) {
        if (adCode == null || adCode.equals("")) {
            return avazuAdId;
        } else {
            return adCode;
        }
    }
}
