/*
 * Text style cards reuse MaterialItemAdapter's binding and tap handling unchanged; they record
 * seen materials in a TextStyleRecordStore and show ic_store_finish on downloaded cards.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.obsavel.videoeditor.db.TextStyleRecordStore;
import com.videoeditor.videomaker.photos.music.pictures.R;

/**
 * Cards of text style materials.
 */
public class TextStyleMaterialAdapter extends MaterialItemAdapter {

    public TextStyleMaterialAdapter(LayoutInflater inflater, Activity activity, TextStyleRecordStore recordStore,
            View.OnClickListener adClickListener) {
        super(inflater, activity, recordStore, adClickListener, R.drawable.ic_store_finish);
    }
}
