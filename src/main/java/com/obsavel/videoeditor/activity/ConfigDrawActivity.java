/*
 * The project arrives in the intent extra serializableImgData and goes back to the caller only
 * from onBackPressed. A PaintView from PaintNewClipActivity holds the picture being drawn, and the
 * DrawStickerTimelineView shows and selects the drawing stickers. playheadMsec follows the
 * timeline's scroll and becomes a new drawing's start in addDraw. currentDraw follows the
 * timeline's selection and seeks, and it is what Delete removes.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obsavel.videoeditor.tool.DrawStickerTimelineView;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The drawing screen: the user paints over a clear picture of the output size; adding saves it as
 * a PNG and places it as a drawing sticker (resName holds the file's path) from the playhead to the
 * end of the project. Removes the selected drawing and returns the project under result code 2
 * (request 2 of EditorActivity).
 */
public class ConfigDrawActivity extends BaseActivity implements DrawStickerTimelineView.OnTimelineListener {

    private MediaDatabase mediaDatabase;
    private DrawStickerTimelineView timelineView;
    private PaintNewClipActivity.PaintView paintView;
    private FxStickerEntity currentDraw;
    private int playheadMsec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_draw);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        // editorRenderTime is in seconds. For example, 2.5 becomes 2500 ms, and any fraction below
        // a millisecond is cut off by the int cast.
        playheadMsec = (int) (getIntent().getFloatExtra("editorRenderTime", 0f) * 1000);
        int width = getIntent().getIntExtra("glWidthEditor", 0);
        int height = getIntent().getIntExtra("glHeightEditor", 0);
        // A missing or zero size falls back to 720 for that side, so the canvas always has a
        // positive size. For example, width 1280 and no height give a 1280 x 720 canvas.
        paintView = new PaintNewClipActivity.PaintView(this, width > 0 ? width : 720, height > 0 ? height : 720);
        // Starts from full transparency, so the saved PNG holds only the strokes.
        paintView.bitmap.eraseColor(Color.TRANSPARENT);
        ((ViewGroup) findViewById(R.id.conf_draw_canvas_container)).addView(paintView);
        timelineView = (DrawStickerTimelineView) findViewById(R.id.conf_draw_timeline_view);
        timelineView.setMediaDatabase(mediaDatabase);
        timelineView.setTimelineByMsec(playheadMsec);
        // Preselects the drawing under the starting playhead, if any, so Delete works without
        // first tapping the timeline.
        currentDraw = timelineView.getStickerAtCurrentTime(true);
        timelineView.setOnTimelineListener(this);
        findViewById(R.id.conf_draw_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDraw();
            }
        });
        findViewById(R.id.conf_draw_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete with nothing selected does nothing.
                if (currentDraw != null) {
                    mediaDatabase.getDrawStickerList().remove(currentDraw);
                    currentDraw = null;
                    timelineView.clearCurrentSticker();
                }
            }
        });
    }

    private void addDraw() {
        int total = mediaDatabase.getTotalDuration();
        // A drawing can't start at or after the end, so nothing is saved.
        if (playheadMsec >= total) {
            return;
        }
        // The current time in the name keeps each drawing's file distinct inside the app's private
        // files folder.
        File file = new File(getFilesDir(), "draw_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            paintView.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // If the write fails, the partial file is removed and no sticker is added.
            file.delete();
            Toast.makeText(this, "Could not save the drawing", Toast.LENGTH_SHORT).show();
            return;
        }
        FxStickerEntity draw = new FxStickerEntity();
        // id and sort become one more than the largest among existing drawings, or stay 0 for the
        // first one. For example, ids 0 and 3 give 4.
        for (FxStickerEntity other : mediaDatabase.getDrawStickerList()) {
            draw.id = Math.max(draw.id, other.id + 1);
            draw.sort = Math.max(draw.sort, other.sort + 1);
        }
        // The sticker refers to the saved file by its absolute path, so the file has to outlive
        // this screen.
        draw.resName = file.getAbsolutePath();
        draw.gVideoStartTime = playheadMsec;
        draw.gVideoEndTime = total;
        // startTime and endTime repeat the ms bounds in seconds, for example 1500 ms as 1.5.
        draw.startTime = draw.gVideoStartTime / 1000f;
        draw.endTime = draw.gVideoEndTime / 1000f;
        mediaDatabase.getDrawStickerList().add(draw);
        currentDraw = draw;
        timelineView.setCurStickerEntity(draw);
        // The next drawing starts on a clear picture.
        paintView.bitmap.eraseColor(Color.TRANSPARENT);
        paintView.invalidate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Loading waits for focus because the timeline needs its measured size. It runs again
            // each time the window regains focus.
            timelineView.loadDatabaseWhenSized(mediaDatabase, playheadMsec);
        }
    }

    @Override
    public void onTimelineScrolled(int time) {
        // Converts the timeline's scroll position into ms for the next add.
        playheadMsec = timelineView.timelineToMsec(time);
    }

    @Override
    public void onStickerTrimmed(int trimmedLeft, FxStickerEntity draw) {
    }

    @Override
    public void onStickerTrimFinished(int trimmedLeft, FxStickerEntity draw) {
        // A trim sets the ms bounds on the timeline, and the second values are brought back in
        // line with them.
        draw.startTime = draw.gVideoStartTime / 1000f;
        draw.endTime = draw.gVideoEndTime / 1000f;
    }

    @Override
    public void onTimelineTouched(DrawStickerTimelineView drawStickerTimelineView) {
    }

    @Override
    public void onStickerSelected(FxStickerEntity stickerEntity) {
        currentDraw = stickerEntity;
    }

    @Override
    public void onSeekRequested(boolean isScrollingByTimeline, float timeSec) {
        // A seek reselects the drawing under the new time, or null if there is none.
        currentDraw = timelineView.getStickerAtCurrentTime(true);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", mediaDatabase);
        setResult(2, intent);
        finish();
    }
}
