/*
 * Lets the user keep several ranges of one video picked on a trim bar and hand them to the preview
 * screen. The bar's listener turns its two fractional thumb values into trimStart and trimEnd
 * within the probed duration. Add copies that pair into a new MediaClipTrim in clipList.
 * showRanges redraws the current pair and every kept range after each change. OK stops with a
 * toast on an empty list; otherwise it publishes a copy of the list in
 * VideoEditorApplication.trimClipList, then starts the preview with a copy of this screen's
 * intent.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.TrimToolSeekBar;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClipTrim;

import java.util.ArrayList;

/**
 * Several ranges of one video ("multi_trim"): each "Add" keeps the range chosen on the bar; "OK" hands the
 * ranges to TrimMultiClipPreviewActivity (through VideoEditorApplication.trimClipList) with the extras it got.
 */
public class TrimMultiSelectClipActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so other screens can reach the live screen; null
     * when none is alive.
     */
    public static TrimMultiSelectClipActivity instance;

    /** While true, the share screen leaves this screen open when an export ends. */
    public boolean keepOpen;

    /**
     * Ranges kept by Add, in the order added; equal or overlapping ranges are all kept.
     */
    private final ArrayList<MediaClipTrim> clipList = new ArrayList<MediaClipTrim>();
    private int duration;
    /**
     * trimStart and trimEnd are the selection on the bar, in the same units as duration.
     */
    private int trimStart;
    private int trimEnd;
    private TextView rangeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        String path = getIntent().getStringExtra("path");
        duration = Tools.getAudioRealDuration(path);
        // Until a thumb moves, the selection is the whole video, from 0 to duration.
        trimEnd = duration;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TrimToolSeekBar seekBar = new TrimToolSeekBar(this);
        seekBar.setVideoPath(path);
        seekBar.initDuration(duration, new Handler());
        seekBar.setSeekBarListener(new TrimToolSeekBar.SeekBarListener() {
            @Override
            public void onSeekProgress(TrimToolSeekBar bar, float progress) {
            }

            @Override
            public void onTrimChanged(TrimToolSeekBar bar, float minValue, float maxValue, int thumb,
                    MotionEvent event) {
                // minValue and maxValue are fractions of the bar; with duration 60000, 0.25 and
                // 0.5 give 15000 and 30000, and the cast drops any fraction.
                trimStart = (int) (duration * minValue);
                trimEnd = (int) (duration * maxValue);
                showRanges();
            }
        });
        root.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (60 * getResources().getDisplayMetrics().density)));
        rangeText = new TextView(this);
        root.addView(rangeText);
        Button addButton = new Button(this);
        addButton.setText(R.string.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new object per tap, so later thumb moves leave ranges already kept unchanged.
                MediaClipTrim clip = new MediaClipTrim();
                clip.startTime = trimStart;
                clip.endTime = trimEnd;
                // For 15000 to 30000 this stores 15000.
                clip.duration = trimEnd - trimStart;
                clipList.add(clip);
                showRanges();
            }
        });
        root.addView(addButton);
        Button okButton = new Button(this);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clipList.isEmpty()) {
                    ToastUtil.show(getString(R.string.no_add_video_trim_clip_toast), -1, 1);
                    return;
                }
                // A copy, so further Adds on this screen don't change the list the preview reads.
                VideoEditorApplication.trimClipList = new ArrayList<MediaClipTrim>(clipList);
                // Copying the incoming intent carries all its extras, "path" included, to the
                // preview screen.
                Intent intent = new Intent(getIntent());
                intent.setClass(TrimMultiSelectClipActivity.this, TrimMultiClipPreviewActivity.class);
                startActivity(intent);
            }
        });
        root.addView(okButton);
        setContentView(root);
        // Shows the initial whole-video range before any touch.
        showRanges();
    }

    /**
     * First line is the live selection, then one line per kept range.
     */
    private void showRanges() {
        StringBuilder text = new StringBuilder(SystemUtility.getTimeMinSecFormt(trimStart) + " - "
                + SystemUtility.getTimeMinSecFormt(trimEnd));
        for (MediaClipTrim clip : clipList) {
            text.append("\n").append(SystemUtility.getTimeMinSecFormt(clip.startTime)).append(" - ")
                    .append(SystemUtility.getTimeMinSecFormt(clip.endTime));
        }
        rangeText.setText(text);
    }

    @Override
    protected void onDestroy() {
        // An older screen destroyed after a newer one has set instance must not clear the newer
        // one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
