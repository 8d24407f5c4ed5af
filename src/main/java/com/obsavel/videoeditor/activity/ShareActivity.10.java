/*
 * Shows an incentive ad dialog on the share screen when any of four ad sources has an ad loaded,
 * else a network error toast.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AvazuAdExport;
import com.obsavel.videoeditor.ads.BaiDuAdExport;
import com.obsavel.videoeditor.ads.BatMobiNativeAdExport;
import com.obsavel.videoeditor.ads.FaceBookNativeAdExport;
import com.obsavel.videoeditor.tool.ToastUtil;

public class ShareActivity extends BaseActivity implements VSApiInterFace{
    int loadState = 0;
    private Context context;

    private IncentiveAdDialog adDialog2;


    private void showAdDialog() {
        // One loaded source is enough; the checks stop at the first that reports loaded.
        if (BaiDuAdExport.getInstance().isLoaded() || FaceBookNativeAdExport.getInstace().isLoaded() || BatMobiNativeAdExport.getInstance().isLoaded() || AvazuAdExport.getInstance().isLoaded()) {
            // Written to the shared static config before the dialog is built and shown.
            AdConfig.AD_DIALOG_SHOW_ID = 13;
            adDialog2 = new IncentiveAdDialog(context, com.videoeditor.videomaker.photos.music.pictures.R.style.fade_dialog_style);
            adDialog2.show();
        } else {
            // Reached only when none of the four sources has an ad loaded.
            ToastUtil.showToast(com.videoeditor.videomaker.photos.music.pictures.R.string.network_connect_error, -1, 0);
        }
    }

}
