/*
 * Stores the trim way picked by rb_0 (0, keep the range) or rb_1 (1, delete the range), then
 * immediately runs exportVideo on the linked activity.
 */
package com.obsavel.videoeditor.activity;

import android.widget.RadioGroup;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

class TrimQuickActivity$1 implements RadioGroup.OnCheckedChangeListener {
    TrimQuickActivity activity;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_0:
                VideoEditorPrefs.setTrimVideoWay(activity.context, 0);
                break;
            case R.id.rb_1:
                VideoEditorPrefs.setTrimVideoWay(activity.context, 1);
                break;
            default:
                break;
        }
        // Runs even for other ids, using whichever trim way was stored before.
        activity.exportVideo();
    }
}
