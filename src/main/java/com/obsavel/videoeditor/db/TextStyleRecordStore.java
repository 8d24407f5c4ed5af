package com.obsavel.videoeditor.db;

import android.content.Context;

/**
 * The text style materials the user has already seen.
 */
public class TextStyleRecordStore extends MaterialRecordStore {

    public TextStyleRecordStore(Context context) {
        super(context, "text_style");
    }
}
