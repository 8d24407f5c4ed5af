package com.obsavel.videoeditor.db;

import android.app.Activity;

import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;

/**
 * The text-style materials on the device, as the downloads recorded them.
 */
public class TextStyleRecordStore {

    /** Material type of a text style. */
    private static final int TEXT_STYLE_TYPE = 8;

    public TextStyleRecordStore(Activity activity) {
    }

    /** The downloaded style with this id, or null. */
    public Material find(int id) {
        for (Material material : MaterialDownloadManager.getMaterialsByType(TEXT_STYLE_TYPE)) {
            if (material.getId() == id) {
                return material;
            }
        }
        return null;
    }
}
