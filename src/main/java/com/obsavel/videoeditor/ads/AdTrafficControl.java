/*
 * Shared ad traffic settings: which placement id set the Facebook loaders use (the build's
 * version, worked out by AdsInitUtil) and the material ad time set from the debug settings. At
 * startup getShuffleAdType starts every placement's walk over its networks, in AdConfig's default
 * order, so each placement's first ad is loading before its screen opens.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.ads.handle.ExitAdHandle;
import com.obsavel.videoeditor.ads.handle.ExportAdHandle;
import com.obsavel.videoeditor.ads.handle.ExportCameraAdHandle;
import com.obsavel.videoeditor.ads.handle.ExportGifAdHandle;
import com.obsavel.videoeditor.ads.handle.ExportMosaicAdHandle;
import com.obsavel.videoeditor.ads.handle.FaceMaterialProAdHandle;
import com.obsavel.videoeditor.ads.handle.FullScreenAdHandle;
import com.obsavel.videoeditor.ads.handle.HomeInterstitialAdHandle;
import com.obsavel.videoeditor.ads.handle.HomeWallAdHandle;
import com.obsavel.videoeditor.ads.handle.MaterialListAdHandle;
import com.obsavel.videoeditor.ads.handle.MaterialProAdHandle;
import com.obsavel.videoeditor.ads.handle.MaterialStoreAdHandle;
import com.obsavel.videoeditor.ads.handle.MyStudioAdHandle;
import com.obsavel.videoeditor.ads.handle.ShareAdHandle;
import com.obsavel.videoeditor.ads.handle.StickerAdHandle;
import com.obsavel.videoeditor.ads.handle.WaterMarkAdHandle;

public class AdTrafficControl {

    private static AdTrafficControl instance;

    private int materialTime = 0;

    private AdTrafficControl() {
    }

    public static AdTrafficControl getInstace() {
        if (instance == null) {
            instance = new AdTrafficControl();
        }
        return instance;
    }

    /** AdsInitUtil.PLACEMENT_ID_VERSION_NORMAL, _LABS or _LITE. */
    public int getPlacementIdVersion() {
        return AdsInitUtil.placement_id_version;
    }

    public void getShuffleAdType(Context context, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                HomeInterstitialAdHandle.getInstance().initAd();
                HomeWallAdHandle.getInstance().initAd();
                ExitAdHandle.getInstance().initAd();
                ExportAdHandle.getInstance().initAd();
                ExportGifAdHandle.getInstance().initAd();
                ExportMosaicAdHandle.getInstance().initAd();
                ExportCameraAdHandle.getInstance().initAd();
                FullScreenAdHandle.getInstance().initAd();
                MaterialProAdHandle.getInstance().initAd();
                FaceMaterialProAdHandle.getInstance().initAd();
                MaterialListAdHandle.getInstance().initAd();
                MaterialStoreAdHandle.getInstance().initAd();
                MyStudioAdHandle.getInstance().initAd();
                StickerAdHandle.getInstance().initAd();
                ShareAdHandle.getInstance().initAd();
                WaterMarkAdHandle.getInstance().initAd();
            }
        });
    }

    public void setMaterialTime(int materialTime) {
        this.materialTime = materialTime;
    }
}
