package com.obsavel.videoeditor.db;

import android.content.Context;

/**
 * The music materials the user has already seen.
 */
public class MusicRecordStore extends MaterialRecordStore {

    public MusicRecordStore(Context context) {
        super(context, "music");
    }
}
