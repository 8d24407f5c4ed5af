package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.obsavel.videoeditor.util.ClipUtil;
import com.obsavel.videoeditor.view.SplitSeekBar;
import com.obsavel.videoeditor.view.TrimGifSeekBar;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Edits one clip of the project (trim, split) and returns the project in "serializableImgData"
 * (read by EditorActivity for request 10).
 */
public class EditorClipActivity extends BaseActivity {

    private MediaDatabase mediaDatabase;
    private int clipIndex;
    private TrimGifSeekBar trimSeekBar;
    private SplitSeekBar splitSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_clip);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        if (mediaDatabase == null || mediaDatabase.getClipArray().isEmpty()) {
            finish();
            return;
        }
        clipIndex = Math.max(0, Math.min(getIntent().getIntExtra("editorClipIndex", 0),
                mediaDatabase.getClipArray().size() - 1));
        trimSeekBar = (TrimGifSeekBar) findViewById(R.id.clip_trim_seekbar);
        splitSeekBar = (SplitSeekBar) findViewById(R.id.clip_split_seekbar);
        showClip();
        trimSeekBar.setSeekBarListener(new TrimGifSeekBar.OnTrimListener() {
            @Override
            public void onProgressChanged(TrimGifSeekBar bar, float progress) {
            }

            @Override
            public void onProgressStopped(TrimGifSeekBar bar) {
            }

            @Override
            public void onTrimChanged(TrimGifSeekBar bar, float startProgress, float endProgress,
                    int thumb, MotionEvent event) {
                int duration = getClip().duration;
                trimClip((int) (startProgress * duration), (int) (endProgress * duration));
            }
        });
        findViewById(R.id.clip_split_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaClip clip = getClip();
                int end = endOf(clip);
                splitClip(clip.startTime + (int) (splitSeekBar.getProgress() * (end - clip.startTime)));
            }
        });
        findViewById(R.id.clip_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithProject();
            }
        });
    }

    private MediaClip getClip() {
        return mediaDatabase.getClip(clipIndex);
    }

    private static int endOf(MediaClip clip) {
        return clip.endTime > 0 ? clip.endTime : clip.duration;
    }

    private void showClip() {
        MediaClip clip = getClip();
        trimSeekBar.clipLoaded = trimSeekBar.loadClip(clip.path, clip);
        trimSeekBar.setRange(0, clip.duration);
        trimSeekBar.setTrimRange(clip.startTime, endOf(clip));
        splitSeekBar.updateSource(clip.path, clip);
    }

    /** Keeps the part start..end (ms of the file) of the current video clip. */
    void trimClip(int start, int end) {
        MediaClip clip = getClip();
        if (end <= start || start < 0 || end > clip.duration) {
            return;
        }
        clip.startTime = start;
        clip.endTime = end;
    }

    /** Cuts the current clip at position (ms of the file) into two clips, keeping the first. */
    void splitClip(int position) {
        MediaClip clip = getClip();
        if (position <= clip.startTime || position >= endOf(clip)) {
            return;
        }
        MediaClip second = ClipUtil.deepCopy(clip);
        second.startTime = position;
        second.endTime = endOf(clip);
        clip.endTime = position;
        mediaDatabase.getClipArray().add(clipIndex + 1, second);
        for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
            mediaDatabase.getClip(i).index = i;
        }
        showClip();
    }

    void finishWithProject() {
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", mediaDatabase);
        setResult(RESULT_OK, intent);
        finish();
    }
}
