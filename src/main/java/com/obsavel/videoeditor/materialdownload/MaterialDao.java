/*
 * Lists the downloaded materials of one type. It parses every JSON value that
 * MaterialDownloadManager stores in its preferences and keeps the entries whose material_type
 * matches. It returns a new list, which is empty when nothing matches.
 */
package com.obsavel.videoeditor.materialdownload;

import android.content.Context;

import com.google.gson.Gson;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;

import java.util.ArrayList;
import java.util.List;

/**
 * The materials on the device: the finished downloads MaterialDownloadManager records (JSON by material id).
 */
public class MaterialDao {

    public List<Material> queryByType(int type) {
        List<Material> materials = new ArrayList<Material>();
        for (Object json : VideoEditorApplication.getInstance()
                .getSharedPreferences(MaterialDownloadManager.PREFS_NAME, Context.MODE_PRIVATE).getAll().values()) {
            // toString hands Gson each stored value as JSON text; a new Gson is made for every
            // entry.
            Material material = new Gson().fromJson(json.toString(), Material.class);
            if (material.getMaterial_type() == type) {
                materials.add(material);
            }
        }
        return materials;
    }
}
