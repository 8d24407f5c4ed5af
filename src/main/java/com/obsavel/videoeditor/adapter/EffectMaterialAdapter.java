/*
 * Card list of effect materials; it hands the inflater, activity, effect record store, ad click
 * listener and R.drawable.ic_store_finish to MaterialItemAdapter and adds no behaviour of its own.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.obsavel.videoeditor.db.EffectRecordStore;
import com.videoeditor.videomaker.photos.music.pictures.R;

/**
 * Cards of effect materials.
 */
public class EffectMaterialAdapter extends MaterialItemAdapter {

    public EffectMaterialAdapter(LayoutInflater inflater, Activity activity, EffectRecordStore recordStore,
            View.OnClickListener adClickListener) {
        super(inflater, activity, recordStore, adClickListener, R.drawable.ic_store_finish);
    }
}
