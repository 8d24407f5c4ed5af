package com.obsavel.videoeditor.control;

import com.obsavel.VsCommunity.entity.BaseRequestParam;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.callback.RequestCallback;

/**
 * Asks the server for the posters and materials shown on the home page.
 */
public class MaterialControl {

    /** The answer is the JSON of a HomePosterAndMaterialResult. */
    public static void requestHomeMaterials(int type, int count, RequestCallback callback) {
        HomeMaterialRequestParam param = new HomeMaterialRequestParam();
        param.setActionId("/materialClient/getHomePosterAndMaterial.htm");
        param.type = type;
        param.count = count;
        CacheController.send(VideoEditorApplication.getInstance(), param, callback);
    }

    private static class HomeMaterialRequestParam extends BaseRequestParam {
        int type;
        int count;
    }
}
