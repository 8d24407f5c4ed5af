package com.obsavel.videoeditor.music;

import android.media.MediaPlayer;

import com.obsavel.videoeditor.gsonentity.MusicInfoBean;

/**
 * Told by {@link PlayService} how the music it plays goes, on the main thread.
 */
public interface MusicPlayListener {

    void onMusicPrepared(MediaPlayer mp, MusicInfoBean bean);

    /** About every 200 ms while playing; the bean's progress is in percent. */
    void onMusicPlayProgress(MusicInfoBean bean);

    void onMusicComplete(MusicInfoBean bean);

    /** The music stopped (played to the end, failed or was stopped) and its row can be reset. */
    void onMusicReset(MusicInfoBean bean);
}
