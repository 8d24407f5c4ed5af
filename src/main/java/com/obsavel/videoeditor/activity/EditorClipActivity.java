/*
 * Edits one clip of a serialized MediaDatabase at a time, chosen by clipIndex, and returns the
 * whole project as the result. onCreate wires the seek bars and buttons to methods that change the
 * current MediaClip in place, and showClip redraws every view after the index or the clip list
 * changes. Speed and reverse go through prepareExport, which stores outputPath, outWidth and
 * outHeight and opens a progress dialog; Tools then reports on encodeHandler, and at the end
 * replaceClipFile reads those fields to swap the new file into the clip. A zoom lives in
 * ZoomImageView until saveZoom writes it into the clip, which is done before switching clips,
 * copying and finishing.
 */
package com.obsavel.videoeditor.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.ClipUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.view.SplitSeekBar;
import com.obsavel.videoeditor.view.StoryBoardView;
import com.obsavel.videoeditor.view.TrimGifSeekBar;
import com.obsavel.videoeditor.view.ZoomImageView;
import com.videoeditor.videomaker.photos.music.pictures.R;

import hl.productor.fxlib.FxConfig;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

import java.util.ArrayList;

/**
 * Edits the clips of the project (trim, split, photo duration, speed, reverse, rotate, copy, zoom)
 * and returns the project in "serializableImgData" (read by EditorActivity for request 10). The
 * storyboard picks the clip; speed and reverse export a new file that then replaces the clip's.
 */
public class EditorClipActivity extends BaseActivity
        implements StoryBoardView.ClipChangeListener, StoryBoardView.ClipMoveListener {

    /**
     * The order gives the index used by exportSpeed: Tools gets 4 - index, so 1/4x sends 4 and 4x
     * sends 1, and the clip keeps index + 1 in ffVideoRate.
     */
    private static final String[] SPEEDS = { "1/4x", "1/2x", "2x", "4x" };

    private MediaDatabase mediaDatabase;
    /**
     * Position in getClipArray; onCreate clamps it into range, and it moves on clip click and
     * copy.
     */
    private int clipIndex;
    private TrimGifSeekBar trimSeekBar;
    private SplitSeekBar splitSeekBar;
    private SeekBar durationSeekBar;
    private StoryBoardView storyBoardView;
    private ZoomImageView zoomImageView;
    private ProgressDialog encodeDialog;
    /**
     * speedIndex, outputPath, outWidth and outHeight belong to the running export; they are set
     * before Tools starts and read back in replaceClipFile, so only one export can be pending at a
     * time.
     */
    private int speedIndex;
    private String outputPath;
    private int outWidth;
    private int outHeight;

    /** Progress of the speed (message 0) and reverse (message 5) exports of Tools. */
    private final Handler encodeHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // arg1 is the progress and arg2 the maximum; the min keeps the bar from running past
            // its end. A null dialog (cancelled) skips the update.
            if (encodeDialog != null) {
                encodeDialog.setMax(message.arg2);
                encodeDialog.setProgress(Math.min(message.arg1, message.arg2));
            }
            // obj is true only on the last message. what 5 marks a reverse export, any other value
            // a speed export.
            if ((Boolean) message.obj) {
                if (encodeDialog != null) {
                    encodeDialog.dismiss();
                    encodeDialog = null;
                }
                replaceClipFile(message.what == 5);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_clip);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        // A missing or empty project closes at once, so every later getClip has a clip to return.
        if (mediaDatabase == null || mediaDatabase.getClipArray().isEmpty()) {
            finish();
            return;
        }
        // Clamps the requested index into the list, e.g. 7 with three clips gives 2 and -1 gives
        // 0.
        clipIndex = Math.max(0, Math.min(getIntent().getIntExtra("editorClipIndex", 0),
                mediaDatabase.getClipArray().size() - 1));
        trimSeekBar = (TrimGifSeekBar) findViewById(R.id.clip_trim_seekbar);
        splitSeekBar = (SplitSeekBar) findViewById(R.id.clip_split_seekbar);
        durationSeekBar = (SeekBar) findViewById(R.id.clip_duration_seekbar);
        storyBoardView = (StoryBoardView) findViewById(R.id.clip_storyboard_view);
        zoomImageView = (ZoomImageView) findViewById(R.id.clip_zoom_view);
        storyBoardView.setMoveListener(this);
        storyBoardView.getSortClipAdapter().setSelectBgEnabled(true);
        storyBoardView.getSortClipAdapter().setSelectBgResource(R.drawable.edit_clip_select_bg);
        // The storyboard only selects here; dragging clips to reorder is off.
        storyBoardView.getSortClipAdapter().setDragEnabled(false);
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
                // The bar's fractions are of the whole file, e.g. 0.25 and 0.75 of an 8000 ms clip
                // keep 2000 to 6000 ms.
                int duration = getClip().duration;
                trimClip((int) (startProgress * duration), (int) (endProgress * duration));
            }
        });
        findViewById(R.id.clip_split_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaClip clip = getClip();
                int end = endOf(clip);
                // The split bar covers only the kept part: start 2000, end 6000 and progress 0.5
                // split at 4000 ms.
                splitClip(clip.startTime + (int) (splitSeekBar.getProgress() * (end - clip.startTime)));
            }
        });
        // The seek bar shows 0.1 s to 10 s; the time is set when it is let go.
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 14 gives 1500 ms; progress 0 gives 100 ms, so the time is never zero.
                setPhotoDuration((seekBar.getProgress() + 1) * 100);
            }
        });
        findViewById(R.id.clip_speed_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speed works only on video; pictures get a tip and no dialog.
                if (getClip().mediaType != VideoEditData.VIDEO_TYPE) {
                    ToastUtil.show(R.string.editor_clip_ff_cannot_support_picture_tip);
                    return;
                }
                new AlertDialog.Builder(EditorClipActivity.this).setSingleChoiceItems(SPEEDS,
                        VideoEditorPrefs.getFfSpeed(EditorClipActivity.this), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                exportSpeed(which);
                            }
                        }).show();
            }
        });
        findViewById(R.id.clip_reverse_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportReverse();
            }
        });
        findViewById(R.id.clip_rotate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateClip();
            }
        });
        findViewById(R.id.clip_copy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyClip();
            }
        });
        // Zoom on: the picture follows pinch and drag; zoom off: the transform goes into the clip.
        findViewById(R.id.clip_zoom_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state is the zoom mode flag itself.
                v.setSelected(!v.isSelected());
                zoomImageView.setIsZommTouch(v.isSelected());
                if (v.isSelected()) {
                    ToastUtil.show(R.string.pinch_to_zoom);
                } else {
                    saveZoom();
                }
            }
        });
        zoomImageView.setOnZoomTouchListener(new ZoomImageView.OnZoomTouchListener() {
            @Override
            public void onZoomTouch() {
                // Any touch marks the clip as zoomed, so saveZoom will write its transform.
                mediaDatabase.isEditorClip = true;
                getClip().isZoomClip = true;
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
        // The trim bar spans the whole file and its thumbs sit on the kept part.
        trimSeekBar.clipLoaded = trimSeekBar.loadClip(clip.path, clip);
        trimSeekBar.setRange(0, clip.duration);
        trimSeekBar.setTrimRange(clip.startTime, endOf(clip));
        splitSeekBar.updateSource(clip.path, clip);
        boolean isPhoto = clip.mediaType == VideoEditData.IMAGE_TYPE;
        trimSeekBar.setVisibility(isPhoto ? View.GONE : View.VISIBLE);
        splitSeekBar.setVisibility(isPhoto ? View.GONE : View.VISIBLE);
        durationSeekBar.setVisibility(isPhoto ? View.VISIBLE : View.GONE);
        // Inverse of the duration bar's mapping: 1500 ms shows 14, and anything over 10000 ms
        // shows 99.
        durationSeekBar.setProgress(Math.min(clip.duration / 100 - 1, 99));
        // Redraws the storyboard with the current clip selected, so splits and copies show up.
        storyBoardView.setClipData(mediaDatabase.getClipArray(), clipIndex);
        zoomImageView.setMediaClip(clip);
        zoomImageView.setImageBitmap(loadPicture(clip));
        // A zoomed clip's saved matrix is already turned; otherwise the turns are made again.
        for (int turned = zoomImageView.getRotate(); turned < clip.lastRotation; turned += 90) {
            zoomImageView.rotate();
        }
    }

    private static Bitmap loadPicture(MediaClip clip) {
        if (clip.mediaType != VideoEditData.IMAGE_TYPE) {
            // Videos show a thumbnail frame instead of their file.
            return ThumbnailUtils.createVideoThumbnail(clip.path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sample size from the longer side over 1280, e.g. 4000 px gives 3 and 1000 px gives 1.
        options.inSampleSize = Math.max(1, Math.max(clip.video_w_real, clip.video_h_real) / 1280);
        return BitmapFactory.decodeFile(clip.path, options);
    }

    @Override
    public void onClipClicked(MediaClip clip) {
        // Saved before the index moves, as saveZoom reads the clip held by the zoom view.
        saveZoom();
        clipIndex = mediaDatabase.getClipArray().indexOf(clip);
        showClip();
    }

    /** Keeps the part start..end (ms of the file) of the current video clip. */
    void trimClip(int start, int end) {
        MediaClip clip = getClip();
        // Ignores an empty or reversed range and one past the file, e.g. end 9000 on an 8000 ms
        // clip.
        if (end <= start || start < 0 || end > clip.duration) {
            return;
        }
        clip.startTime = start;
        clip.endTime = end;
    }

    /** Cuts the current clip at position (ms of the file) into two clips, keeping the first. */
    void splitClip(int position) {
        MediaClip clip = getClip();
        // The cut must fall strictly inside the kept part, so neither half is empty.
        if (clip.mediaType != VideoEditData.VIDEO_TYPE || position <= clip.startTime || position >= endOf(clip)) {
            return;
        }
        // The copy becomes the second half; with 2000..6000 cut at 4000 the clips are 2000..4000
        // and 4000..6000.
        MediaClip second = ClipUtil.deepCopy(clip);
        second.startTime = position;
        // Read before clip.endTime is moved, or the second half would end at the cut.
        second.endTime = endOf(clip);
        clip.endTime = position;
        mediaDatabase.getClipArray().add(clipIndex + 1, second);
        // Renumbers the clips after the insertion.
        mediaDatabase.updateIndex();
        showClip();
    }

    /** Display time of the photo clip, or of every photo clip when the photo option is 1. */
    void setPhotoDuration(int duration) {
        // Photo option 1 sets every picture clip at once; otherwise only the current one.
        boolean allPhotos = VideoEditorPrefs.getPhotoOption(this) == 1;
        for (MediaClip clip : mediaDatabase.getClipArray()) {
            if (clip.mediaType == VideoEditData.IMAGE_TYPE && (allPhotos || clip == getClip())) {
                clip.duration = duration;
                clip.durationTmp = 0;
                mediaDatabase.isUpDurtion = true;
            }
        }
    }

    /** Speed change of the current video clip; index 0 to 3 is 1/4x, 1/2x, 2x, 4x. */
    void exportSpeed(int index) {
        MediaClip clip = getClip();
        speedIndex = index;
        // Saved before the length check, so a rejected choice still becomes the dialog's default.
        VideoEditorPrefs.setFfSpeed(this, index);
        // 2x and 4x must leave at least 1 s.
        int length = endOf(clip) - clip.startTime;
        // 2x needs at least 2000 ms and 4x 4000 ms of kept part, e.g. 3000 ms at 4x would give 750
        // ms and is refused.
        if ((index == 2 && length < 2000) || (index == 3 && length < 4000)) {
            ToastUtil.show(getString(R.string.editor_clip_ff_less_1second_tip, "1"), -1, 5000);
            return;
        }
        ArrayList<String> paths = prepareExport(PathConfig.getFfExportDir(3), "_ffvideo_" + index);
        boolean whole = isWhole(clip);
        // An untrimmed clip sends 0 and 0 instead of its range.
        Tools.exportSpeedVideo(this, encodeHandler, paths, outputPath, whole ? 0 : clip.startTime,
                whole ? 0 : endOf(clip), 4 - index, outWidth, outHeight, PathConfig.getFfTempDir(3), false);
    }

    void exportReverse() {
        MediaClip clip = getClip();
        if (clip.mediaType != VideoEditData.VIDEO_TYPE) {
            return;
        }
        // The shorter side is checked, so a 3840x2160 video is measured by 2160.
        if (Math.min(clip.video_w_real, clip.video_h_real) > FxConfig.maxReverseResolution) {
            ToastUtil.show(getString(R.string.reverse_4k_video_too_big_tip), -1, 1);
            return;
        }
        ArrayList<String> paths = prepareExport(PathConfig.getReverseExportDir(3), "_reverse");
        boolean whole = isWhole(clip);
        Tools.exportReverseVideo(this, encodeHandler, paths, outputPath, whole ? 0 : clip.startTime,
                whole ? 0 : endOf(clip), 1, outWidth, outHeight, PathConfig.getReverseTempDir(3), true);
    }

    private static boolean isWhole(MediaClip clip) {
        return clip.startTime == 0 && endOf(clip) == clip.duration;
    }

    /** Output file, size (longer side at most 1280) and progress dialog of an export of the current clip. */
    private ArrayList<String> prepareExport(String dir, String suffix) {
        MediaClip clip = getClip();
        FileUtil.makeDirs(dir);
        // E.g. trip.mp4 kept 0..8000 at speed index 2 gives dir + trip_ffvideo_2_0_8000.mp4.
        outputPath = dir + FileUtil.getFileNameNoExtension(FileUtil.getFileName(clip.path)) + suffix + "_"
                + clip.startTime + "_" + endOf(clip) + ".mp4";
        int longSide = Math.max(clip.video_w_real, clip.video_h_real);
        outWidth = clip.video_w_real;
        outHeight = clip.video_h_real;
        if (longSide > 1280) {
            // Scales the longer side to 1280 and rounds both sides down to a multiple of 8:
            // 1366x768 gives 1280x712.
            outWidth = outWidth * 1280 / longSide / 8 * 8;
            outHeight = outHeight * 1280 / longSide / 8 * 8;
        }
        encodeDialog = new ProgressDialog(this);
        encodeDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        encodeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Clearing the field makes the handler skip progress updates, and the native
                // transcoder is told to stop.
                encodeDialog = null;
                Tools.nativeAbortTranscoding();
            }
        });
        encodeDialog.show();
        ArrayList<String> paths = new ArrayList<String>();
        // The current clip's file is the only input.
        paths.add(clip.path);
        return paths;
    }

    /** The exported file becomes the current clip's, untrimmed; a new size drops the zoom. */
    private void replaceClipFile(boolean isReverse) {
        MediaClip clip = getClip();
        MediaClip result = mediaDatabase.createClip(outputPath);
        // A failed or unreadable export leaves the clip as it was.
        if (result == null || result.duration <= 0 || result.video_w_real <= 0) {
            return;
        }
        // Sides are compared as longer and shorter, so only a real size change drops the zoom,
        // e.g. 1920x1080 to 1280x720.
        if (Math.max(clip.video_w_real, clip.video_h_real) != Math.max(result.video_w_real, result.video_h_real)
                || Math.min(clip.video_w_real, clip.video_h_real) != Math.min(result.video_w_real, result.video_h_real)) {
            clearZoom(clip);
        }
        clip.path = result.path;
        clip.fileSize = result.fileSize;
        // Start and end come from the new file, which holds just the exported part, so the clip is
        // now untrimmed.
        clip.startTime = result.startTime;
        clip.endTime = result.endTime;
        clip.duration = result.duration;
        clip.video_w = result.video_w;
        clip.video_h = result.video_h;
        clip.video_w_real = result.video_w_real;
        clip.video_h_real = result.video_h_real;
        clip.video_rotate = result.video_rotate;
        clip.picWidth = 0;
        clip.picHeight = 0;
        if (isReverse) {
            clip.isVideoReverse = true;
        } else {
            // Stores speed index 0 to 3 as rate 1 to 4.
            clip.ffVideoRate = speedIndex + 1;
        }
        showClip();
    }

    /** A quarter turn; the turn (and any zoom) is kept in the clip, a full turn clears it. */
    void rotateClip() {
        MediaClip clip = getClip();
        mediaDatabase.isEditorClip = true;
        zoomImageView.rotate();
        // The view holds the angle; the clip keeps the value it reports after the turn.
        clip.lastRotation = zoomImageView.getRotate();
        if (clip.isZoomClip || clip.lastRotation != 0) {
            // A zoomed or turned clip keeps its transform; an unzoomed clip back at 0 is cleared.
            zoomImageView.applyTransform(clip, false);
        } else {
            clearZoom(clip);
        }
    }

    private static void clearZoom(MediaClip clip) {
        clip.adjustHeight = 0;
        clip.adjustWidth = 0;
        clip.topleftXLoc = 0;
        clip.topleftYLoc = 0;
        // A new all-zero matrix replaces the saved one.
        clip.lastMatrixValue = new float[9];
        clip.picWidth = 0;
        clip.picHeight = 0;
        clip.isZoomClip = false;
    }

    private void saveZoom() {
        // Uses the clip the view shows, not getClip, so it still works after clipIndex has moved.
        MediaClip clip = zoomImageView.getMediaClip();
        // Clips neither zoomed nor turned are left untouched.
        if (clip != null && (clip.isZoomClip || clip.lastRotation != 0)) {
            zoomImageView.applyZoom(clip, false);
        }
    }

    /** Puts a copy of the current clip (with its zoom) right after it and selects the copy. */
    void copyClip() {
        MediaClip clip = getClip();
        // Video copies stop at 60 video clips in the project; pictures are not limited here.
        if (clip.mediaType == VideoEditData.VIDEO_TYPE && mediaDatabase.getClipsSize("video") >= 60) {
            ToastUtil.show(R.string.tip_config_video_clip_copy_count_60);
            return;
        }
        // Saved first so the copy carries the current zoom.
        saveZoom();
        MediaClip copy = ClipUtil.cloneMediaClipWithoutUri(clip);
        if (copy == null) {
            return;
        }
        mediaDatabase.getClipArray().add(clipIndex + 1, copy);
        mediaDatabase.updateIndex();
        // The selection moves to the copy.
        clipIndex++;
        showClip();
    }

    void finishWithProject() {
        // Writes a pending zoom into the clip before the project is handed back.
        saveZoom();
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", mediaDatabase);
        setResult(RESULT_OK, intent);
        if (getIntent().getBooleanExtra("isShareActivityto", false)) {
            // The share screen sent the project here and closed the editor: the editor takes it again.
            startActivity(intent.setClass(this, EditorActivity.class).putExtra("load_type", "image/video"));
        }
        finish();
    }
}
