package com.obsavel.videoeditor.db;

import android.content.Context;

/**
 * The effect materials the user has already seen.
 */
public class EffectRecordStore extends MaterialRecordStore {

    public EffectRecordStore(Context context) {
        super(context, "effect");
    }
}
