/*
 * Lets the user pick clips from a storyboard, shows the chosen clip's bitmap in a zoom view, and
 * feeds a copy of that clip to a preview player through a separate database. A clip click or a
 * re-sort goes through setSelectedClip. That method updates the buttons and time labels for the
 * clip type, copies the clip into clipCopy, and hands it to updateTempDatabase, which either
 * builds the player or refreshes it. A worker thread loads the bitmap and posts the view changes
 * to handler2, checking clipIndex so that work for a clip no longer selected is dropped. The flags
 * hasLoaded, isClipSwitching and isClipLoading carry state between these calls, and nothing
 * happens until player is set.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.ClipUtil;
import com.obsavel.videoeditor.util.EaseUtil;
import com.obsavel.videoeditor.view.PengButton;
import com.obsavel.videoeditor.view.StoryBoardView;
import com.obsavel.videoeditor.view.TrimGifSeekBar;
import com.obsavel.videoeditor.view.ZoomImageView;
import com.obsavel.videoeditor.view.helper.DownloadHelper;

import hl.productor.fxlib.MediaType;
import hl.productor.player.PreviewPlayer;

import java.util.ArrayList;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

public class GifTrimActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        StoryBoardView.ClipChangeListener, StoryBoardView.ClipMoveListener {
    public static int currentIndex = 0;
    public static boolean isEditing = false;
    public static boolean fastForwardFlag = false;

    private Context context;
    /**
     * Copy of the selected clip made by ClipUtil.deepCopy; this, not the clip held in
     * mediaDatabase, is what savedDatabase and the seek methods use.
     */
    private MediaClip clipCopy;
    private ZoomImageView zoomImageView;
    private Bitmap previewBitmap;
    private Handler handler2;
    private StoryBoardView storyBoardView;
    private View bottomPanelView;
    private Button actionButton;
    private TextView startTimeView;
    private PengButton durationButton;
    private PengButton cropButton;
    private PengButton ffButton;
    private PengButton reverseButton;
    private MediaClip currentClip;
    private int editMode;
    private DownloadHelper clipEditor;
    /**
     * When true, the next updateTempDatabase call rebuilds the player instead of refreshing it;
     * that call resets it to false.
     */
    private boolean isClipSwitching;
    private TextView endTimeView;
    private MSeekbarNew durationSeekBar;
    private RelativeLayout settingLayout;
    private LinearLayout bottomLayout;
    private TextView durationText;
    private SeekBar durationSeekBar2;
    private RelativeLayout trimPanel;
    private TextView minTrimTimeText;
    private TextView endTimeText;
    private TrimGifSeekBar trimSeekBar;
    private String loadType;
    /**
     * Leading append clip taken off the list in onClipsSorted, or null when the first clip is not
     * an append clip.
     */
    private MediaClip firstAppendClip;
    /**
     * Trailing append clip taken off the list in onClipsSorted, or null when the last clip is not
     * an append clip.
     */
    private MediaClip appendClip;
    private PreviewPlayer player;
    private ClipManager clipEditor2;
    /**
     * Preview database created on the first updateTempDatabase call; it receives clipCopy on every
     * call.
     */
    private MediaDatabase savedDatabase;
    private boolean isReversed;
    String sourcePath;
    String outputPath;
    public int state;
    int value;
    /**
     * False until the first updateTempDatabase call, which takes the initPlayer path and then sets
     * it; later calls take the refresh path.
     */
    boolean hasLoaded;
    int count;
    private MediaDatabase mediaDatabase;
    private float renderTime;
    /**
     * Position of the selected clip in mediaDatabase's clip list; the bitmap-loading thread
     * compares against it to detect that the selection has moved on.
     */
    private int clipIndex;
    private int durationProgress;
    private boolean isClipEdited;
    /**
     * Boxed Boolean set to true by clip swaps and by transforms saved from the zoom view; it
     * starts as null, not false.
     */
    private Boolean hasPendingChanges;
    private int viewWidth;
    private int viewHeight;
    private boolean isClipAdded;
    /**
     * Guard against overlapping selections, set at the start of setSelectedClip; in this code only
     * the early returns for a reselected or null clip set it back to false.
     */
    private boolean isClipLoading;

    /**
     * Output path, temp dir and square mode are copied from mediaDatabase only when savedDatabase
     * is created, but the mute flag is copied on every call.
     */
    private void updateTempDatabase() {
        if (null == savedDatabase) {
            savedDatabase = new MediaDatabase(
                    mediaDatabase.outputFilePath,
                    mediaDatabase.tempDir);
            savedDatabase.addClip(clipCopy);
            savedDatabase.squareModeEnabled = mediaDatabase.squareModeEnabled;
        } else {
            savedDatabase.addClip(clipCopy);
        }
        savedDatabase.isVideosMute = mediaDatabase.isVideosMute;

        // A refresh rewinds the render time to 0 and sends message 8 to handler2. The first load,
        // or a call made while switching clips, instead builds the player with initPlayer.
        if (hasLoaded && !isClipSwitching) {
            player.setRenderTime(0.0f);
            player.updateEffects(0, 1);
            Message msg = new Message();
            msg.what = 8;
            handler2.sendMessage(msg);
        } else {
            hasLoaded = true;
            initPlayer();
            isClipAdded = true;
        }

        // Resetting both flags here means the next call takes the refresh path unless a caller
        // sets isClipSwitching again.
        isClipEdited = false;
        isClipSwitching = false;
    }

    /**
     * The argument is treated as seconds into the clip. The seek target in milliseconds is offset
     * by the clip's trim start: percent 2.5 with startTime 1000 seeks to 3500. The method does
     * nothing unless the player, clipEditor2 and clipCopy all exist.
     */
    private void seekToProgress(float percent) {
        if (player != null && clipEditor2 != null && clipCopy != null) {
            player.setRenderTime(percent);
            int msec = (int) (1000.0f * percent);
            player.seekTo(clipCopy.startTime + msec);
        }
    }

    /**
     * Finds the timeline entry under the given time, converts the player's timeline position into
     * a position inside that entry's source, seeks there and then plays. Image entries get no seek
     * and no play.
     */
    private void seekVideoAfterPrepared(float percent) {
        if (player != null && clipEditor2 != null) {
            int tmpClipIndex = clipEditor2.getClipIndex(percent);
            ArrayList<ClipEntity> list = clipEditor2.getTimeline().getClips();
            if (list != null) {
                LogUtil.info("ClearVideoPath",
                        "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmpClipIndex);
                ClipEntity clipEntry = list.get(tmpClipIndex);
                if (clipEntry.type != MediaType.Image) {
                    // Offset in seconds equals global render time minus the entry's timeline start
                    // plus its trim start. Render 5.0, start 3.0 and trim 1.0 give 3.0, so the
                    // seek goes to 3010 ms.
                    float offset = player.getRenderTime() - clipEntry.gVideoClipStartTime + clipEntry.trimStartTime;
                    LogUtil.info("EditorClipActivity", "prepared===" + player.getRenderTime() + "===" + clipEntry.gVideoClipStartTime + "===" + clipEntry.trimStartTime);
                    // 防止重复在0的位置seek
                    if (offset > 0.1) {
                        // Both runnables are posted with zero delay to the same handler, so the
                        // seek is queued before play. Each one checks player again because it runs
                        // later.
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.info("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                if (player != null) {
                                    player.seekTo((int) (offset * 1000) + 10);
                                }
                            }
                        }, 0);
                    }

                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (player != null) {
                                player.play();
                            }
                        }
                    }, 0);
                }
            }
        }
    }

    @Override
    public void swapClips(int mFrom, int mTo) {
        hasPendingChanges = true;
        int curClipIndex = storyBoardView.getSortClipAdapter().getSelectedPosition();
        if (curClipIndex == mFrom) {
            storyBoardView.getSortClipAdapter().setSelectedPosition(mTo);
        } else if (curClipIndex == mTo) {
            storyBoardView.getSortClipAdapter().setSelectedPosition(mFrom);
        }
    }

    @Override
    public void onClipsSorted() {
        clipIndex = storyBoardView.getSortClipAdapter().getSelectedPosition();
        currentClip = storyBoardView.getSortClipAdapter().getSelectedClip();
        // The index comparison uses the values from before updateIndex runs. A mismatch means the
        // selected clip is no longer the one copied into clipCopy, so it is reloaded with
        // forceLoad.
        if (clipCopy != null && currentClip.index != clipCopy.index) {
            mediaDatabase.updateIndex();
            setSelectedClip(clipIndex, true, false);
        } else {
            mediaDatabase.updateIndex();
        }

        // Re-laying the theme only happens when a theme exists and isTransRand is 0. The add
        // placeholder must be removed before initThemeU3D and added back afterwards, so that the
        // transitions are not computed over it.
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().isTransRand == 0) {
            //　删除片头片尾和+ 重新布局转场
            MediaClip lastMedia = mediaDatabase.getClip(mediaDatabase.getClipArray().size() - 1);
            if (lastMedia != null && lastMedia.addMadiaClip == 1) {
                mediaDatabase.getClipArray().remove(lastMedia);
            }
            // The logo flag passed to initThemeU3D is true only when loadType is exactly "image".
            boolean isLogo = loadType != null && loadType.equals("image");
            //　重新初始化转场
            mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(), false, isLogo, false);
            ArrayList<MediaClip> arrayList = mediaDatabase.getClipArray();
            // This assumes initThemeU3D leaves at least one clip in the list, because get on an
            // empty list throws.
            appendClip = arrayList.get(arrayList.size() - 1);
            if (appendClip.isAppendClip) {
                arrayList.remove(arrayList.size() - 1);
            } else {
                appendClip = null;
            }
            // Removing the leading append clip also resets renderTime to 0, since the timeline
            // then starts at a different clip.
            firstAppendClip = arrayList.get(0);
            if (firstAppendClip.isAppendClip) {
                arrayList.remove(0);
                renderTime = 0.0f;
            } else {
                firstAppendClip = null;
            }
            // 重新恢复+剪辑
            MediaClip addClip = mediaDatabase.getClip(mediaDatabase.getClipArray().size() - 1);
            if (addClip != null && addClip.addMadiaClip != 1) {
                mediaDatabase.onAddMediaClip();
            }
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        switch (parent.getId()) {
            case R.id.clipgridview: {
                // A tap on the add placeholder opens the add dialog and never changes the
                // selection.
                if (mediaDatabase.getClipArray().get(position).addMadiaClip == 1) {
                    MobclickAgent.onEvent(context, "EDITOR_CLIP_CLICK_ADD_CLIP");
                    showAddClipDialog();
                    break;
                }
                // 如果已经展开
                if (settingLayout.getVisibility() == View.VISIBLE) {
                    ToastUtil.show(R.string.clip_cannot_switch);
                    break;
                }
                if (settingLayout.getVisibility() == View.VISIBLE
                        && (bottomLayout.getVisibility() == View.VISIBLE || trimPanel
                        .getVisibility() == View.VISIBLE)) {
                    onClipChosen(currentClip);
                }
                // No force and no edit lock, so tapping the clip that is already selected is
                // ignored by setSelectedClip.
                setSelectedClip(position, false, false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * forceLoad skips the loading guard and the same-clip check, and it chooses how the bitmap is
     * applied. preventEdit delays the copy into clipCopy until rotation has been restored on the
     * handler.
     */
    private void setSelectedClip(int clipIndex, boolean forceLoad, boolean preventEdit) {

        if (isClipLoading && !forceLoad) {
            ToastUtil.show(R.string.loading, 0);
            return;
        }

        isClipLoading = true;

        if (player == null) {
            return;
        }

        // Playback and sound are paused before the clip changes, and the trim bar is put into
        // trimming state.
        if (player.isPlaying()) {
            player.pause();
            player.pauseSound();
            trimSeekBar.setTriming(true);
        }

        // 如果是重新加载已经被选中的片段的图片，依然执行
        if (this.clipIndex == clipIndex && !forceLoad) {
            isClipLoading = false;
            return;
        }

        currentClip = mediaDatabase.getClipArray().get(clipIndex);
        if (currentClip == null) {
            isClipLoading = false;
            return;
        }

        // The index and the adapter highlight are updated before the controls, because
        // updateClipControls reads currentClip.
        this.clipIndex = clipIndex;
        storyBoardView.getSortClipAdapter().setSelectedPosition(clipIndex);
        updateClipControls(false);

        if (currentClip != null) {

            // The edit mode only changes while the settings panel is visible. A video clip moves
            // to mode 1 unless it is reversed or already in mode 3, and an image clip moves to
            // mode 2.
            if (settingLayout.getVisibility() == View.VISIBLE) {

                if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {

                    if (!isReversed) {

                        if (editMode != 3) {
                            setEditMode(1);
                        }
                    }
                } else {

                    setEditMode(2);
                }

            }

            if (!preventEdit) {
                clipCopy = (MediaClip) ClipUtil.deepCopy(currentClip);
                updateTempDatabase();
            }

            // Bitmap decoding runs off the calling thread, locked on the clip object. Both index
            // checks drop stale work: if this thread started for index 2 and the user has since
            // picked 3, it returns without touching the view.
            new Thread() {
                @Override
                public void run() {
                    synchronized (currentClip) {
                        final int index = currentClip.index;
                        if (GifTrimActivity.this.clipIndex != index) {
                            return;
                        }
                        // The previous preview bitmap is recycled before the new one is loaded, so
                        // only one is held at a time.
                        if (previewBitmap != null && !previewBitmap.isRecycled()) {
                            previewBitmap.recycle();
                            previewBitmap = null;
                        }

                        previewBitmap = loadClipBitmap(currentClip, forceLoad);
                        if (GifTrimActivity.this.clipIndex != index) {
                            return;
                        }
                        // On a normal switch, the clip the zoom view still holds (the previous
                        // one) first has its zoom or rotation saved and written back into
                        // mediaDatabase at its own index. Only then is the new clip bound.
                        if (!forceLoad) {
                            MediaClip mediaClip = zoomImageView.getMediaClip();
                            if (mediaClip.isZoomClip || mediaClip.lastRotation != 0) {
                                hasPendingChanges = true;
                                mediaClip = zoomImageView.saveTransform(mediaClip, false);
                            }
                            if (mediaClip != null) {
                                if (mediaDatabase.getClipArray() != null
                                        && mediaDatabase.getClipArray().size() > mediaClip.index) {
                                    mediaDatabase.getClipArray()
                                            .set(mediaClip.index, mediaClip);
                                    zoomImageView.setViewSize(viewWidth, viewHeight);
                                    zoomImageView.setMediaClip(currentClip);
                                    if (previewBitmap != null && !previewBitmap.isRecycled()) {
                                        // Only setImageBitmap is posted to handler2; the size and
                                        // clip are set on the worker thread.
                                        handler2.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                zoomImageView.setImageBitmap(previewBitmap);
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            if (!preventEdit) {
                                zoomImageView.setViewSize(viewWidth, viewHeight);
                                zoomImageView.setMediaClip(currentClip);
                                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                                    handler2.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            zoomImageView.setImageBitmap(previewBitmap);
                                        }
                                    });
                                }
                            } else {
                                // Rotation is cleared before the clip is bound, then applied again
                                // on the handler as the matching number of single rotate calls. An
                                // angle other than 90, 180 or 270 gets no rotation.
                                zoomImageView.setViewSize(viewWidth, viewHeight);
                                final int lastRotation = currentClip.lastRotation;
                                currentClip.lastRotation = 0;
                                zoomImageView.setMediaClip(currentClip);
                                handler2.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        if (previewBitmap != null && !previewBitmap.isRecycled()) {
                                            zoomImageView.setImageBitmap(previewBitmap);
                                            // 恢复之前的旋转角度，每次旋转90度
                                            switch (lastRotation) {
                                                case 90:
                                                    zoomImageView.rotate();
                                                    break;
                                                case 180:
                                                    zoomImageView.rotate();
                                                    zoomImageView.rotate();
                                                    break;
                                                case 270:
                                                    zoomImageView.rotate();
                                                    zoomImageView.rotate();
                                                    zoomImageView.rotate();

                                                    break;
                                                default:
                                                    break;
                                            }
                                        }

                                        // In this path the transform is saved after rotation is
                                        // restored, so clipCopy and savedDatabase receive the clip
                                        // with that rotation applied.
                                        if (currentClip.isZoomClip || currentClip.lastRotation != 0) {
                                            currentClip = zoomImageView.saveTransform(
                                                    currentClip, false);
                                        }
                                        clipCopy = (MediaClip) ClipUtil.deepCopy(currentClip);
                                        updateTempDatabase();

                                    }
                                });
                            }
                        }

                    }
                }
            }.start();

        }
    }

    /**
     * 根据片段类型更新按钮和时间显示
     */
    private void updateClipControls(boolean preventEdit) {
        // Switches the button set by clip type. Image clips get duration editing and no speed,
        // reverse or crop, while video clips get the trim range labels and a reset trim bar.
        if (currentClip != null) {
            durationButton.setSelected(false);
            cropButton.setSelected(false);

            if (currentClip.mediaType == VideoEditData.IMAGE_TYPE) {
                durationButton.setVisibility(View.VISIBLE);

                ffButton.setEnabled(false);
                reverseButton.setEnabled(false);
                cropButton.setVisibility(View.GONE);
                bottomPanelView.setVisibility(View.INVISIBLE);
                // The cast truncates to whole seconds before multiplying, so 2500 ms gives 20. The
                // seek bar then shows progress 18.
                durationProgress = (int) (currentClip.duration / 1000.0f) * 10;
                LogUtil.debug("EditorClipActivity", "checkMediaClip curprogress" + durationProgress);
                durationSeekBar2.setProgress(durationProgress - 2);
                int duration = currentClip.duration;
                String timeText = EaseUtil.formatFloat(((float) duration) / 1000.0f) + "s";
                durationText.setText(timeText);
                durationText.setVisibility(View.VISIBLE);
                updateTimeLabels(currentClip);
                actionButton.setVisibility(View.GONE);

            } else {
                durationText.setVisibility(View.INVISIBLE);
                durationText.setText(formatTime(0));
                durationButton.setVisibility(View.GONE);
                cropButton.setVisibility(View.VISIBLE);

                ffButton.setEnabled(true);
                reverseButton.setEnabled(true);
                bottomPanelView.setVisibility(View.VISIBLE);
                // An endTime of 0 means the clip is untrimmed, so its full duration is used as the
                // end.
                int endTime = currentClip.endTime == 0 ? (int) currentClip.duration : currentClip.endTime;
                minTrimTimeText.setText(formatTime(currentClip.startTime));
                endTimeText.setText(formatTime(endTime));
                trimSeekBar.setProgress((float) 0);
                updateTimeLabels(currentClip);
            }
            // Runs for both clip types, resetting the photo option preference to 0 on every clip
            // change.
            VideoEditorPrefs.setPhotoOption(context, 0);
        }
    }

    /**
     * The call is skipped when clipEditor is null.
     */
    public void remove(View view) {
        if (clipEditor != null) {
            clipEditor.removeItem();
        }
    }

    /**
     * Unlike remove, there is no null check here, so clipEditor must be set before this is called.
     */
    public void add(View view) {
        clipEditor.addItem();
    }

    /**
     * 设置片段的时间信息
     */
    private void updateTimeLabels(MediaClip media) {

        // The argument only chooses the branch; all times are read from currentClip. For a video,
        // start 2000, end 0 and duration 10000 show 8000 ms, and the seek bar maximum becomes 8.0.
        if (media.mediaType == VideoEditData.IMAGE_TYPE) {

            startTimeView.setText(formatTime(0));

            // The image branch shows the full trimmed end, because an image has no start offset.
            int trimEndTime = currentClip.endTime == 0 ? (int) currentClip.duration : currentClip.endTime;

            endTimeView.setText(formatTime(trimEndTime));

            durationSeekBar.setMax((float) (trimEndTime / 1000.0f));

            durationSeekBar.setProgress(0.0f);

        } else {

            startTimeView.setText(formatTime(0));


            int trimEndTime = currentClip.endTime == 0 ? (int) currentClip.duration : currentClip.endTime;

            endTimeView.setText(formatTime(trimEndTime - currentClip.startTime));

            durationSeekBar.setMax((float) ((trimEndTime - currentClip.startTime) / 1000.0f));

            durationSeekBar.setProgress(0.0f);

        }
    }


    /**
     * 将毫秒转换为 x分x秒形式
     */
    private String formatTime(int time) {
        // Every caller passes a time in milliseconds.
        return SystemUtility.getTimeMinSecNoMilliFormt(time);
    }

}
