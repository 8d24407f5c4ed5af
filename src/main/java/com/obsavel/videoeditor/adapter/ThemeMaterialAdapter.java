/*
 * Theme cards reuse MaterialItemAdapter's binding and tap handling unchanged; they record seen
 * materials in a ThemeRecordStore and show ic_store_add on downloaded cards.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.obsavel.videoeditor.db.ThemeRecordStore;
import com.videoeditor.videomaker.photos.music.pictures.R;

/**
 * Cards of theme materials.
 */
public class ThemeMaterialAdapter extends MaterialItemAdapter {

    public ThemeMaterialAdapter(LayoutInflater inflater, Activity activity, ThemeRecordStore recordStore,
            View.OnClickListener adClickListener) {
        super(inflater, activity, recordStore, adClickListener, R.drawable.ic_store_add);
    }
}
