package com.obsavel.videoeditor.util;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.obsavel.videoeditor.gsonentity.Material;

import org.xvideo.videoeditor.database.SoundEntity;

import java.io.File;

/**
 * Turns a downloaded music material into the sound the editor adds: the listener gets an Intent
 * with the SoundEntity in "item", the material in "material" and the editor mode in "editor_mode".
 * Nothing happens while the music is not on the device.
 */
public class MaterialApplyTask {

    public interface MaterialApplyListener {
        void onApplied(Intent intent);
    }

    private final Material material;
    private final MaterialApplyListener listener;
    private final String editorMode;

    public MaterialApplyTask(Activity activity, Material material, MaterialApplyListener listener,
                             String editorMode) {
        this.material = material;
        this.listener = listener;
        this.editorMode = editorMode;
    }

    public void apply() {
        String path = material.getMusicPath();
        if (!new File(path).exists()) {
            return;
        }
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (value != null) {
                duration = Integer.parseInt(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SoundEntity sound = SoundEntity.createSoundEntity(material.getMaterial_name(), path, false, false,
                null, 0, 0, duration, duration, true, 100);
        Intent intent = new Intent();
        intent.putExtra("item", sound);
        intent.putExtra("material", material);
        intent.putExtra("editor_mode", editorMode);
        listener.onApplied(intent);
    }
}
