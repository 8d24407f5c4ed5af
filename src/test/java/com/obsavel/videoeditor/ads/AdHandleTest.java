/*
 * Tests ad placement handling in Robolectric. The first test has the export-mosaic handle request
 * an ad. It reads the "mosaic" log to see which channel each attempt used, then checks the order
 * against AdConfig.EXPORT_MOSAIC_CHANNEL_ADS and that nothing loaded. The second test records a
 * click on the pro-material ad and hands package-added broadcasts to the manifest receivers. Only
 * the clicked ad's package may unlock pro materials. After each test the material ad's loaded flag
 * and the static incentive type are reset.
 */
package com.obsavel.videoeditor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.ExportMosaicAdHandle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A placement's handle asks its networks in turn; an install unlocks only for the clicked ad's own app. */
@RunWith(RobolectricTestRunner.class)
public class AdHandleTest {

    /**
     * The application context is used for settings reads and writes and as the context passed to
     * each receiver.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void noAdLoaded() {
        AvazuAdMaterialPro.getInstance().setIsLoaded(false);
        AdConfig.incentiveADType = "";
    }

    @Test
    public void mosaicHandleAsksEachNetworkThenEndsWithoutAd() {
        ExportMosaicAdHandle handle = ExportMosaicAdHandle.getInstance();
        handle.onUpdateAd();
        // Drains work the handle posted to the main looper so it has run before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> asked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mosaic")) {
            // Keeps only the text after the marker in each log line, so a line ending "=X"
            // contributes "X".
            asked.add(item.msg.split("广告渠道为=")[1]);
        }
        assertEquals(Arrays.asList(AdConfig.EXPORT_MOSAIC_CHANNEL_ADS), asked);
        // An index equal to the channel count shows the handle stepped past the last channel
        // instead of stopping early.
        assertEquals(AdConfig.EXPORT_MOSAIC_CHANNEL_ADS.length, handle.getAdListIndex());
        assertFalse(BaiDuAdExportMosaic.getInstance().isLoaded() || FaceBookNativeAdExportMosaic.getInstace().isLoaded()
                || BatMobiNativeAdExportMosaic.getInstance().isLoaded() || AvazuAdExportMosaic.getInstance().isLoaded());
    }

    /** What AvazuAdMaterialPro records when the user clicks the pro-material ad it loaded. */
    private void clickMaterialAd(String packageName) {
        AvazuAdMaterialPro.getInstance().setIsLoaded(true);
        AvazuAdMaterialPro.getInstance().isOnClicked = true;
        VideoEditorApplication.getInstance().adClicked = true;
        // This stored package name is what a later install must match to unlock.
        AppSettings.saveClickedAd(context, packageName);
    }

    /** Robolectric registers the manifest's receivers without their "package" data, so the broadcast is handed to them here. */
    private void install(String packageName) {
        // The package name travels in the data URI as "package:name", the form
        // ACTION_PACKAGE_ADDED uses.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        // Receivers are looked up with a data-less intent, matching how they were registered, and
        // then each is given the full intent directly.
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED))) {
            receiver.onReceive(context, added);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installOfTheClickedAdsAppUnlocksProMaterials() {
        // The incentive type is set to download_pro_material before the click and installs.
        AdConfig.incentiveADType = "download_pro_material";
        clickMaterialAd("com.advertised.app");
        // A different package must leave the unlock flag unset.
        install("com.other.app");
        assertFalse(AppSettings.isMaterialAdInstalled(context));

        // The click is recorded again so the matching install starts from the same state as the
        // first one.
        clickMaterialAd("com.advertised.app");
        install("com.advertised.app");
        assertTrue(AppSettings.isMaterialAdInstalled(context));
        // Handling the matching install clears the click flag.
        assertFalse(AvazuAdMaterialPro.getInstance().isOnClicked);
    }
}
