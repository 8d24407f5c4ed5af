/*
 * Handles the screen for trimming one clip before it is exported as a GIF. A preview player
 * renders the clip, a trim seek bar marks its start and end, and zoom mode replaces the player
 * with a still frame that can be pinched. Clicks do four things: toggle mute across the music and
 * voice lists and rebuild sound off the UI thread, apply the trim on play, pause when the preview
 * is tapped, and enter or leave zoom. The clip exists as currentClip plus a working copy,
 * clipCopy; zoom and trim values are written into the copy before updateTempDatabase rebuilds the
 * preview. When changes are applied, the clip list is restored or saved, temporary converted files
 * are deleted on a worker thread, and export runs only for clips lasting 1 to 10 seconds.
 */
package com.obsavel.videoeditor.activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.graphics.RotationUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.view.PengButton;
import com.obsavel.videoeditor.view.StoryBoardView;
import com.obsavel.videoeditor.view.TrimGifSeekBar;
import com.obsavel.videoeditor.view.ZoomImageView;

import hl.productor.fxlib.FxGlobal;
import hl.productor.player.PreviewPlayer;

import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;

public class GifTrimActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        StoryBoardView.ClipChangeListener,
        StoryBoardView.ClipMoveListener {

    public static int editPosition = 0;
    public static boolean isEditing = false;
    public static boolean hasEdited = false;
    String clipName;
    private Context context;
    /**
     * 当前选中片段的副本
     */
    private MediaClip clipCopy;
    /**
     * Still-frame view used in zoom mode; the clip it holds is compared by index with clipCopy to
     * decide whether a fresh frame is grabbed.
     */
    private ZoomImageView zoomImageView;
    /**
     * Frame shown in zoomImageView; this activity recycles it before replacing it and in
     * onDestroy.
     */
    private Bitmap previewBitmap;
    /**
     * Bounds that decoded bitmaps are scaled down to fit; when both bounds already cover the
     * source size no scaling happens.
     */
    private int editorGlWidth;
    private int editorGlHeight;
    /**
     * Handler given to the player and to ClipManager; also used to post the delayed UI restore
     * when zoom is left.
     */
    private Handler handler2;
    /**
     * 片段显示配置界面
     */
    private ViewGroup confPreviewContainer;
    private RelativeLayout clipFloatContainer;
    private StoryBoardView storyBoardView;
    /**
     * 播放控制
     */
    private Button playButton;
    private Button muteButton;
    private Button zoomButton;
    private PengButton zoomToggleButton;
    /**
     * 当前选中片段
     */
    private MediaClip currentClip;
    /**
     * When true, onResume rebuilds the preview through updateTempDatabase.
     */
    private boolean isClipSwitching;
    private TrimGifSeekBar trimSeekBar;
    /**
     * Written back to mediaDatabase.isUpDurtion when changes are discarded.
     */
    private boolean isUpDuration;
    /**
     * Re-inserted at the front of the clip array after changes are applied; appendClip goes to the
     * end.
     */
    private MediaClip firstAppendClip;
    private MediaClip appendClip;
    /**
     * 播放预览界面
     */
    private RelativeLayout playerContainer;
    /**
     * 播放预览
     */
    private PreviewPlayer player;
    /**
     * ClipManager bound to the current player; cleared and recreated each time initPlayer builds a
     * new player.
     */
    private ClipManager clipEditor2;
    private MediaDatabase savedDatabase;
    /**
     * Paths that may be temporary files; only those containing "_ffvideo_" or "_reversevideo_" are
     * ever deleted.
     */
    ArrayList<String> outputPaths;
    /**
     * When saving, temporary files are considered for deletion only while this file still exists.
     */
    String sourcePath;
    String outputFormat;
    final int initialIndex;
    public int screenWidth;
    /**
     * 播放预览界面的宽度
     */
    public int playerWidth;
    /**
     * 播放预览界面的高度
     */
    public int frameCount;
    int startPosition;
    int endPosition;
    /**
     * Last nonzero musicset_video seen before muting, used to restore the volume on unmute.
     */
    private int savedMusicSet;
    /**
     * 编辑模式标识
     */
    private boolean isZoomMode;
    private MediaDatabase mediaDatabase;
    /**
     * Original clip list put back into the database when changes are discarded.
     */
    private ArrayList<MediaClip> clipList;
    private int clipIndex;
    private boolean isActive;
    /**
     * Boxed and left null until a mute or zoom change sets it to true.
     */
    private Boolean hasPendingChanges;
    /**
     * 当前播放时间，单位秒
     */
    private float currentStartSec;
    private boolean fastForwardFlag;
    /**
     * Oriented source size of the clip's picture, set by loadClipBitmap and read by loadFrame to
     * decide whether and how to scale.
     */
    private int viewWidth;
    private int viewHeight;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_video_sound_mute:
                // Mute needs both a clip and a player; otherwise the click does nothing.
                if (currentClip == null || player == null) {
                    return;
                }
                hasPendingChanges = true;
                // The button is disabled for one second so rapid taps cannot queue overlapping
                // sound rebuilds.
                muteButton.setEnabled(false);
                muteButton.postDelayed(new Runnable() {
                    public void run() {
                        muteButton.setEnabled(true);
                    }
                }, 1000);
                // Playback is paused before the sound settings change, and the UI returns to the
                // paused trimming state.
                if (player.isPlaying()) {
                    player.pause();
                    player.pauseVideo();
                    playButton.setVisibility(View.VISIBLE);
                    trimSeekBar.setTriming(true);
                }
                ArrayList<SoundEntity> sound_list = mediaDatabase.getSoundList();
                // The button's selected state is read before it flips at the toggle below, so "not
                // selected" means mute now. Example: first entry 50 gives savedMusicSet 50 and
                // every entry becomes 0; the next tap sets every entry back to 50.
                if (sound_list != null && sound_list.size() > 0) {
                    int sound_mute = sound_list.get(0).musicset_video;
                    if (sound_mute != 0) {
                        savedMusicSet = sound_mute;
                    }
                    for (int i = 0; i < sound_list.size(); i++) {
                        SoundEntity soundEntity = sound_list.get(i);
                        if (!muteButton.isSelected()) {
                            soundEntity.musicset_video = 0;
                        } else {
                            soundEntity.musicset_video = savedMusicSet;
                        }
                    }
                }
                List<SoundEntity> voice_list = mediaDatabase.getVoiceList();
                // Voice entries follow the same rule and share savedMusicSet, so a nonzero voice
                // value overwrites the one taken from the music list.
                if (voice_list != null && voice_list.size() > 0) {
                    int sound_mute = voice_list.get(0).musicset_video;
                    if (sound_mute != 0) {
                        savedMusicSet = sound_mute;
                    }
                    for (int i = 0; i < voice_list.size(); i++) {
                        SoundEntity soundEntity = voice_list.get(i);
                        if (!muteButton.isSelected()) {
                            soundEntity.musicset_video = 0;
                        } else {
                            soundEntity.musicset_video = savedMusicSet;
                        }
                    }
                }
                // Flipped only after both lists have used the old state.
                muteButton.setSelected(!muteButton.isSelected());
                // updateSound runs on a background thread; the preview is rebuilt on the UI thread
                // only after it finishes.
                new AsyncTask<Void, Integer, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        clipEditor2.updateSound(mediaDatabase);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        updateTempDatabase();
                    }
                }.execute();
                break;
            case R.id.btn_video_play:
                // Play needs the player, the clip and its copy; after applyTrimToClip the seek bar
                // leaves trimming mode.
                if (player != null && currentClip != null && clipCopy != null) {
                    applyTrimToClip();
                    trimSeekBar.setTriming(false);
                }
                break;
            case R.id.conf_rl_fx_openglview:
                // Tapping the preview while it plays pauses it and gives control back to the trim
                // bar.
                if (player != null && player.isPlaying()) {
                    player.pause();
                    if (clipCopy != null && clipCopy.mediaType == VideoEditData.VIDEO_TYPE) {
                    }
                    playButton.setVisibility(View.VISIBLE);
                    trimSeekBar.setTriming(true);
                }
                break;
            case R.id.edit_clip_zoom:
                // Set on both entering and leaving zoom.
                isZoomMode = true;
                // Not selected means entering zoom: video is paused, the frame at the current
                // render time goes into zoomImageView, and the player container is hidden.
                if (!zoomToggleButton.isSelected()) {
                    ToastUtil.showToast(context.getResources().getString(R.string.pinch_to_zoom), -1, 0);
                    MobclickAgent.onEvent(context, "CLICK_EDITORCLIP_ZOOM");
                    zoomButton.setSelected(true);
                    zoomButton.setEnabled(false);
                    zoomToggleButton.setSelected(true);
                    if (player != null && player.isPlaying()) {
                        player.pause();
                        player.pauseVideo();
                    }
                    // A video clip that is already zoomed or rotated takes the zoom view's current
                    // transform into currentClip.
                    if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
                        if (currentClip.isZoomClip || currentClip.lastRotation != 0) {
                            hasPendingChanges = true;
                            currentClip = zoomImageView.applyZoomToClip(currentClip, false);
                        }
                    }

                    // A frame is fetched only when the zoom view shows the same clip as clipCopy.
                    // Its time is render time plus trim start in ms; for example 2.5 s rendered
                    // with startTime 1000 gives 3500.
                    if (player != null && clipCopy != null && clipCopy.mediaType == VideoEditData.VIDEO_TYPE  &&
                            zoomImageView.getMediaClip().index == clipCopy.index) {
                        currentStartSec = player.getRenderTime();
                        Bitmap bit = loadFrame(currentClip,
                                (int) ((currentStartSec * 1000 + clipCopy.startTime)));
                        if (bit != null) {
                            // The old frame is recycled before it is replaced so its pixels are
                            // freed at once.
                            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                                previewBitmap.recycle();
                                previewBitmap = null;
                            }
                            previewBitmap = bit;
                            zoomImageView.setMediaClip(currentClip);
                            zoomImageView.setImageBitmap(previewBitmap);
                        }
                    }
                    confPreviewContainer.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    zoomImageView.setIsZommTouch(true);
                } else {
                    zoomButton.setSelected(false);
                    zoomButton.setEnabled(false);
                    zoomToggleButton.setSelected(false);
                    zoomImageView.setIsZommTouch(false);
                    if (clipCopy == null) {
                        clipCopy = zoomImageView.getMediaClip();
                        if (clipCopy == null) {
                            clipCopy = currentClip;
                        }
                    }
                    // With no zoom and no rotation there is nothing to rebuild, so the preview is
                    // shown again at once.
                    if (!(currentClip.isZoomClip || currentClip.lastRotation != 0)) {
                        confPreviewContainer.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Zoom is applied to the copy, and the trim times are copied from currentClip
                    // so they survive the preview rebuild.
                    clipCopy = zoomImageView.applyZoomToClip(clipCopy, false);
                    clipCopy.startTime = currentClip.startTime;
                    clipCopy.endTime = currentClip.endTime;
                    updateTempDatabase();
                    fastForwardFlag = true;
                    // The preview and play button come back 350 ms after the rebuild is started.
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            confPreviewContainer.setVisibility(View.VISIBLE);
                            playButton.setVisibility(View.VISIBLE);
                        }
                    }, 350L);

                }
                break;
        }
    }

    /**
     * 保存或还原片段列表，并清理临时文件
     */
    private void applyClipChanges(boolean isActionSave) {
        // The storyboard is emptied first in both branches; the save branch still reads its
        // adapter's clip list afterwards.
        storyBoardView.removeAllViews();
        if (!isActionSave) {
            // Discarding puts the original list and the duration flag back into the database.
            mediaDatabase.setClipArray(clipList);
            mediaDatabase.isUpDurtion = this.isUpDuration;
            //清除临时文件，节省空间
            if (outputPaths != null && outputPaths.size() > 0) {
                // Deletion runs on a worker thread to keep file I/O off the UI thread; failures
                // are only printed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                                for (String fpath : outputPaths) {
                                    if (fpath.contains("_ffvideo_") || fpath.contains("_reversevideo_")) {
                                        FileUtil.deleteFile(fpath);
                                    }
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        } else {
            // 保存
            ArrayList<MediaClip> clipList = (ArrayList<MediaClip>) storyBoardView.getSortClipAdapter().getClipList();
            // Saving takes the storyboard's current order and renumbers the clips with
            // updateIndex.
            mediaDatabase.setClipArray(clipList);
            mediaDatabase.updateIndex();
            if (outputPaths != null && outputPaths.size() > 0 && clipList != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                                for (String fpath : outputPaths) {
                                    //Before delete sourceClip's temp path,check if contain in clipArray path
                                    if (FileUtil.isFileExist(sourcePath)) {
                                        // A temporary path is kept if any saved clip still uses it
                                        // (matched ignoring case), so a clip never loses its file;
                                        // nothing is deleted while sourcePath is missing.
                                        boolean flag = true;
                                        for (MediaClip clip : mediaDatabase.getClipArray()) {
                                            //具有相同路径
                                            if (clip != null && fpath.equalsIgnoreCase(clip.path)) {
                                                flag = false;
                                                break;
                                            }
                                        }
                                        if (flag) {
                                            if (fpath.contains("_ffvideo_") || fpath.contains("_reversevideo_")) {
                                                FileUtil.deleteFile(fpath);
                                            }
                                        }
                                    }
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
        // A trailing add-media placeholder (addMadiaClip == 1) is dropped, then the prepend and
        // append clips are restored at both ends.
        int lastIndex = mediaDatabase.getClipArray().size();

        /**
         * 如果最后一个是addmedia类型，删除
         */
        if (lastIndex > 0) {
            MediaClip mClip = mediaDatabase.getClip(lastIndex - 1);
            if (mClip != null && mClip.addMadiaClip == 1) {
                mediaDatabase.getClipArray().remove(mClip);
            }
        }
        if (firstAppendClip != null) {
            mediaDatabase.getClipArray().add(0, firstAppendClip);
        }
        if (appendClip != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(),
                    appendClip);
        }

        if (isActionSave) {
            // Camera clip audio is added only when saving.
            mediaDatabase.addCameraClipAudio();
        }
        /**
         * 片段时长在1秒到10秒之间才导出
         */

        if (currentClip.getClipDuration() < 1000) {
            ToastUtil.showToast(getString(R.string.set_duration_1));
        } else if (currentClip.getClipDuration() > 10 * 1000) {
            ToastUtil.showToast(getString(R.string.set_duration_10));
        } else {
            // The trim is copied into clipCopy before exportVideo, and afterwards the player is
            // released and the field set to null.
            playerContainer.removeAllViews();
            clipCopy.startTime = currentClip.startTime;
            clipCopy.endTime = currentClip.endTime;
            exportVideo();
            if (player != null) {
                player.releaseRender();
                player.release();
                player = null;
            }
        }
    }

    /**
     * Fetches the frame at time in ms, multiplied by 1000 because the retriever takes
     * microseconds. Returns null if anything throws.
     */
    private Bitmap loadFrame(MediaClip bit_clip, int time) {
        Bitmap bit_src = null;
        Bitmap bit = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(bit_clip.path);
            bit_src = retriever.getFrameAtTime(time * 1000);
            retriever.release();
            if (bit_src != null) {
                // If the editor bounds already cover the view size, the raw frame is returned,
                // rotated only for clips flagged isFFRotation.
                if (this.editorGlWidth >= viewWidth
                        && this.editorGlHeight >= viewHeight) {
                    if (bit_clip.isFFRotation && bit_clip.video_rotate != 0) {
                        bit_src = RotationUtil.rotateBitmap(bit_clip.video_rotate, bit_src, true);
                    }
                    return bit_src;
                }
                // wRatio is the fit scale for the view size, and bit_w is the view width after
                // that scale.
                float wRatio = Math.min((float) this.editorGlHeight
                        / (float) viewHeight, (float) this.editorGlWidth
                        / (float) viewWidth);
                LogUtil.d("EditorClipActivity", "比例大小 wRatio w > h:" + wRatio);
                int bit_w = (int) (viewWidth * wRatio);

                int bit_src_w = viewWidth;
                int bit_src_h = viewHeight;
                // The frame's sides are reoriented to match the view; for a 1920x1080 view and a
                // 1080x1920 frame this gives 1920 by 1080.
                if (bit_src_w >= bit_src_h) {
                    bit_src_w = Math.max(bit_src.getWidth(),
                            bit_src.getHeight());
                    bit_src_h = Math.min(bit_src.getWidth(),
                            bit_src.getHeight());
                } else {
                    bit_src_w = Math.min(bit_src.getWidth(),
                            bit_src.getHeight());
                    bit_src_h = Math.max(bit_src.getWidth(),
                            bit_src.getHeight());
                }
                if (bit_w != bit_src_w) {
                    // The scale is recomputed from the reoriented frame; an editor of 960x540 and
                    // a frame of 1920x1080 give min(0.5, 0.5) = 0.5.
                    wRatio = Math.min(
                            (float) this.editorGlHeight
                                    / (float) bit_src_h,
                            (float) this.editorGlWidth
                                    / (float) bit_src_w);
                    Matrix matrix = new Matrix();
                    matrix.postScale(wRatio, wRatio);
                    bit = Bitmap.createBitmap(bit_src, 0, 0,
                            bit_src.getWidth(), bit_src.getHeight(), matrix,
                            true);
                    if (bit != null && bit_clip.isFFRotation) {
                        if (bit_clip.video_rotate != 0){
                            //旋转适配16:9/9:16编辑区域
                            bit=RotationUtil.rotateBitmap(bit_clip.video_rotate,bit,true);
                        }
                    }
                }
                // The source frame is recycled because only the scaled copy is returned.
                if (bit_src != null) {
                    if (!bit_src.isRecycled()) {
                        bit_src.recycle();
                    }
                    bit_src = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bit;
    }

    /**
     * 获取当前位置的图片，适用图片及视频缩略图
     * @param bitClip 所要计算位图的MediaClip，只处理单片段
     * @param isSwapWH 是否将在不同屏幕下当前clip无效的初始宽高，交换存储
     */
    public Bitmap loadClipBitmap(MediaClip bitClip,boolean isSwapWH) {
        // A null argument falls back to currentClip, then to the clip at clipIndex; if both are
        // missing the result is null.
        if (bitClip == null) {
            if (currentClip != null) {
                bitClip = currentClip;
            } else if (mediaDatabase != null) {
                bitClip = mediaDatabase.getClip(clipIndex);

            }
            if (bitClip == null) {
                return null;
            }
        }
        Bitmap back = null;
        Bitmap backSrc = null;
        /** 以下为 图片文件的显示处理 */
        if (bitClip.mediaType == VideoEditData.IMAGE_TYPE) {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = false;
            op.inDither = false;
            op.inPreferredConfig = null;

            // The view size comes from the real size, swapped for 90 or 270 degrees; for example
            // 4000x3000 rotated 90 gives 3000x4000.
            if(bitClip.video_rotate%180==0) {
                viewWidth = bitClip.video_w_real;
                viewHeight = bitClip.video_h_real;
            } else {
                viewWidth = bitClip.video_h_real;
                viewHeight = bitClip.video_w_real;
            }
            // An image that fits the editor is decoded at full size; without rotation it is
            // returned directly.
            if (this.editorGlWidth >= viewWidth
                    && this.editorGlHeight >= viewHeight) {
                back = BitmapFactory.decodeFile(bitClip.path, op);
                if (back != null) {
                    if(bitClip.video_rotate!=0){
                        LogUtil.d("EditorClipActivity", "drawMomentBitmap clip.video_rotate : " + bitClip.video_rotate);
                        // The unrotated decode is kept in backSrc so it is recycled at the end.
                        backSrc=back;
                        back=RotationUtil.rotateBitmap(bitClip.video_rotate,back, true);

                    } else {
                        return back;
                    }
                } else {
                    return null;
                }
            } else {
                // An image too large for the editor is decoded with the sample size from FxGlobal,
                // rotated, then scaled to fit.
                op.inSampleSize = FxGlobal.getSampleSizes(viewWidth,
                        viewHeight, 3)[0];
                back = BitmapFactory.decodeFile(bitClip.path, op);
                if (back != null) {
                    if(bitClip.video_rotate!=0){
                        LogUtil.d("EditorClipActivity", "drawMomentBitmap clip.video_rotate : " + bitClip.video_rotate);
                        back=RotationUtil.rotateBitmap(bitClip.video_rotate,back, true);
                        if (back == null) {
                            return null;
                        }
                    }
                } else {
                    return null;
                }
                LogUtil.d("EditorClipActivity", "op.outWidth:" + op.outWidth + " op.outHeight:" + op.outHeight);
                float wRatio = Math.min((float) this.editorGlHeight / (float) viewHeight,
                        (float) this.editorGlWidth / (float) viewWidth);
                LogUtil.d("EditorClipActivity", "比例大小 wRatio w > h:" + wRatio);
                int bit_w = (int) (viewWidth * wRatio);
                // The scale is recomputed from the decoded bitmap's own size; an editor of
                // 1080x1080 and a decode of 1500x2000 give min(0.54, 0.72) = 0.54.
                if (back.getWidth() != bit_w) {
                    wRatio = Math.min((float) this.editorGlHeight / (float) back.getHeight(),
                            (float) this.editorGlWidth / (float) back.getWidth());
                    Matrix matrix = new Matrix();
                    matrix.postScale(wRatio, wRatio);
                    backSrc=back;
                    back = Bitmap.createBitmap(back, 0, 0, back.getWidth(), back.getHeight(),
                            matrix, true);
                }
            }
        } else {
            // A video with no cached picture size tries the system thumbnail first. Without one it
            // grabs a retriever frame: trim start plus render time for the edited clip, or time 0
            // for other clips.
            if (bitClip.picWidth == 0 && bitClip.picHeight == 0) {
                back = ThumbnailUtils.createVideoThumbnail(bitClip.path,
                        MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                if (back == null) {
                    if(bitClip.video_rotate%180==0) {
                        viewWidth = bitClip.video_w_real;
                        viewHeight = bitClip.video_h_real;
                    } else {
                        viewWidth = bitClip.video_h_real;
                        viewHeight = bitClip.video_w_real;
                    }
                    int time = 0;
                    if (clipCopy != null && bitClip.index == clipCopy.index) {
                        time = (int) (clipCopy.startTime + currentStartSec * 1000);
                    }
                    return loadFrame(bitClip, time);
                } else {

                    // With isSwapWH, a thumbnail whose orientation disagrees with the current view
                    // size is reoriented to match, and the clip and its copy are flagged
                    // isFFRotation so rotation is applied after scaling.
                    if(isSwapWH && viewWidth>0 && viewHeight>0 && ((viewWidth>=viewHeight) != (back.getWidth()>=back.getHeight()))) {
                        if (viewWidth >= viewHeight) {
                            viewWidth = Math.max(back.getWidth(),
                                    back.getHeight());
                            viewHeight = Math.min(back.getWidth(),
                                    back.getHeight());
                        } else {
                            viewWidth = Math.min(back.getWidth(),
                                    back.getHeight());
                            viewHeight = Math.max(back.getWidth(),
                                    back.getHeight());
                        }
                        bitClip.isFFRotation=true;
                        if (clipCopy!=null){
                            clipCopy.isFFRotation=true;
                        }
                    } else {
                        viewWidth = back.getWidth();
                        viewHeight = back.getHeight();

                    }
                    // The size is cached into picWidth and picHeight only when it equals the real
                    // video size in either orientation; otherwise the next call takes this
                    // thumbnail branch again.
                    if(!((Math.min(viewWidth,viewHeight)==Math.min(bitClip.video_w_real,bitClip.video_h_real))
                            &&(Math.max(viewWidth,viewHeight)==Math.max(bitClip.video_w_real,bitClip.video_h_real)))) {
                        ;
                    } else {
                        bitClip.picWidth = viewWidth;
                        bitClip.picHeight = viewHeight;
                    }
                    float wRatio = 1.0f;
                    // The scale stays 1 when the thumbnail fits; otherwise it shrinks to the
                    // larger fit inside the editor bounds.
                    if (this.editorGlWidth >= viewWidth
                            && this.editorGlHeight >= viewHeight) {
                    } else {
                        wRatio = Math.min((float) this.editorGlHeight
                                / (float) viewHeight, (float) this.editorGlWidth
                                / (float) viewWidth);
                        LogUtil.d("EditorClipActivity", "比例大小 wRatio w > h:" + wRatio);
                    }
                    if (wRatio != 1.0f) {
                        Matrix matrix = new Matrix();
                        matrix.postScale(wRatio, wRatio);
                        backSrc = back;
                        back = Bitmap.createBitmap(back, 0, 0,
                                back.getWidth(), back.getHeight(), matrix, true);
                    }

                    if (back != null && bitClip.isFFRotation) {
                        if (bitClip.video_rotate != 0) {
                            back = RotationUtil.rotateBitmap(bitClip.video_rotate, back, true);
                        }
                    }
                }
            } else {
                // With a cached size, a retriever frame is preferred, and the thumbnail is scaled
                // and rotated the same way only as a fallback.
                viewWidth = bitClip.picWidth;
                viewHeight = bitClip.picHeight;
                int time=0;
                if (clipCopy!=null && bitClip.index==clipCopy.index) {
                    time = (int) (clipCopy.startTime + currentStartSec * 1000);
                }
                back = loadFrame(bitClip, time);
                if (back != null) {
                    return back;
                }
                back = ThumbnailUtils.createVideoThumbnail(bitClip.path,
                        MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                if (back == null) {
                    return null;
                }
                float wRatio = 1.0f;
                if (this.editorGlWidth >= viewWidth
                        && this.editorGlHeight >= viewHeight) {
                } else {
                    wRatio = Math.min((float) this.editorGlHeight
                            / (float) viewHeight, (float) this.editorGlWidth
                            / (float) viewWidth);
                    LogUtil.d("EditorClipActivity", "比例大小 wRatio w > h:" + wRatio);
                }
                if (wRatio != 1.0f) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(wRatio, wRatio);
                    backSrc = back;
                    back = Bitmap.createBitmap(back, 0, 0,
                            back.getWidth(), back.getHeight(), matrix, true);
                }
                if (back != null && bitClip.isFFRotation ) {
                    if (bitClip.video_rotate != 0) {
                        back = RotationUtil.rotateBitmap(bitClip.video_rotate, back, true);
                    }
                }
            }
        }

        // The intermediate bitmap is recycled, and only the returned bitmap stays alive for the
        // caller.
        if (backSrc != null) {
            if (!backSrc.isRecycled()) {
                backSrc.recycle();
            }
            backSrc = null;
        }
        return back;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The preview is rebuilt on resume only when a clip switch was flagged.
        if (!isClipSwitching) {
            return;
        }

        updateTempDatabase();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        MobclickAgent.onPause(this);
        // pauseVideo is called only for video clips, and the UI is left in the paused trimming
        // state.
        if (player != null && player.isPlaying()) {
            player.pause();
            if (clipCopy != null && clipCopy.mediaType == VideoEditData.VIDEO_TYPE) {
                player.pauseVideo();
            }
            playButton.setVisibility(View.VISIBLE);
            trimSeekBar.setTriming(true);
        }
    }

    @Override
    protected void onStop() {
        // Playback is paused before super.onStop, with the same rule as onPause.
        if (player != null && player.isPlaying()) {
            player.pause();
            if (clipCopy != null && clipCopy.mediaType == VideoEditData.VIDEO_TYPE) {
                player.pauseVideo();
            }
            playButton.setVisibility(View.VISIBLE);
            trimSeekBar.setTriming(true);
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (trimSeekBar != null) {
            trimSeekBar.release();
        }
        // Before destruction the player is rewound to 0 and given the first clip's trim start.
        if (player != null && mediaDatabase != null) {
            player.setRenderTime(0.0F);
            MediaClip mChipMediaClip = mediaDatabase.getClip(0);
            if (mChipMediaClip != null)
                player.setTrimStartTime(mChipMediaClip.getTrimStartTime());
        }
        super.onDestroy();
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        savedDatabase = null;
        clipCopy = null;
        // A collection is requested after the bitmap and clip references are dropped.
        System.gc();

    }

    /**
     * Stops playback and frees render resources but keeps the player object; initPlayer releases
     * it.
     */
    private void stopPlayback() {
        if (player != null) {

            player.stop();
            player.releaseRender();
        }
    }

    // 重建播放器并重新加入预览界面
    private void initPlayer() {
        // The old player is stopped, its view detached and then released, so only one
        // PreviewPlayer renders into playerContainer.
        if (player != null) {
            stopPlayback();
            playerContainer.removeView(player.getView());
            player.release();
            player = null;
        }
        // The ClipManager is cleared so that it is rebuilt for the new player; because of this the
        // null check below always passes here.
        EditorSetup.reset();
        clipEditor2 = null;
        player = new PreviewPlayer(context, this.handler2);
        // Sized playerWidth by frameCount, the same size given to EditorSetup.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                playerWidth, frameCount);
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        player.getView().setLayoutParams(rllp);
        // 这里是将编辑页面player，设置到编辑工具类中
        EditorSetup.setSize(playerWidth, frameCount);
        playerContainer.removeAllViews();
        playerContainer.addView(player.getView());
        // The overlay containers are brought to the front after the player view is added so the
        // player does not cover them.
        clipFloatContainer.bringToFront();
        storyBoardView.bringToFront();
        if (clipEditor2 == null) {
            player.setRenderTime(0.0F);
            player.setRenderMode(0, 1);
            clipEditor2 = new ClipManager(GifTrimActivity.this, player, handler2);
            // Message 8 is sent through handler2 only after the new ClipManager exists.
            Message m = new Message();
            m.what = 8;
            handler2.sendMessage(m);
        }
    }

}
