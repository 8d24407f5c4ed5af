package com.obsavel.videoeditor.util;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Preloads the Mobvista app wall (the home screen's gift wall) so it opens without waiting.
 */
public class MobvistaWallUtil {

    public static void preloadWall() {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preloadMap = new HashMap<>();
        preloadMap.put("layout_type", 3);
        preloadMap.put("unit_id", VideoEditorApplication.mobvistaUnitId);
        sdk.preload(preloadMap);
    }
}
