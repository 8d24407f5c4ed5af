package com.obsavel.videoeditor.db;

import android.content.Context;

/**
 * The theme materials the user has already seen.
 */
public class ThemeRecordStore extends MaterialRecordStore {

    public ThemeRecordStore(Context context) {
        super(context, "theme");
    }
}
