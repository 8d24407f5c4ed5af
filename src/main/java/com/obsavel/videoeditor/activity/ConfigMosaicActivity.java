/*
 * Lets the user place, move, resize or remove one mosaic box over a video preview, then returns
 * the edited MediaDatabase to the caller with result code 19. The database arrives as an intent
 * extra, and its saved box geometry is copied into the static DisplaySize fields, which the puzzle
 * view callbacks keep updating while the user edits. PreviewPlayer renders the preview and posts
 * its state to PlaybackHandler, ClipManager maps timeline seconds to clips, MosaicTimelineView
 * scrubs, and FreePuzzleView draws the draggable box. The player is built on the first window
 * focus, and a bound FxSoundService follows the player's render time so audio stays in step. On
 * confirm the DisplaySize values and the matrix are written back into the database; on cancel only
 * the original hasMosaic flag is restored.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AvazuAdExportMosaic;
import com.obsavel.videoeditor.ads.BaiDuAdExportMosaic;
import com.obsavel.videoeditor.ads.BatMobiNativeAdExportMosaic;
import com.obsavel.videoeditor.ads.FaceBookNativeAdExportMosaic;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.entity.FxEntity;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.tool.DisplaySize;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MosaicTimelineView;
import com.obsavel.videoeditor.tool.TextToken;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.ClipUtil;
import com.obsavel.videoeditor.util.DialogUtil;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaType;
import hl.productor.player.PreviewPlayer;

import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

public class ConfigMosaicActivity extends BaseActivity implements
        MosaicTimelineView.MosaicTimelineListener {
    /**
     * Clip index seen by the last progress message (code 3); starts at -1, so the first clip
     * change fails the range check and skips the cache clearing.
     */
    int currentFxIndex = -1;
    /**
     * Only addMosaic reads or writes these two fields, so while both stay zero a new box is always
     * placed at the center of the GL area.
     */
    private float touchStartX = 0;
    private float touchStartY = 0;
    /**
     * Render time in seconds handed over by the editor; used as the first seek position and the
     * first timeline scroll.
     */
    private float startTime = 0;
    /**
     * Editor clip index; the player's clip range is limited to this one clip, from clipIndex to
     * clipIndex + 1.
     */
    private int clipIndex = 0;
    public static int pendingSeek = 0;
    private final String logTag = "ConfigFxActivity";
    private boolean windowFocused = false;
    /**
     * Set by every token transform, move or update; it decides whether back asks to save and
     * whether finishWithResult copies the geometry into the database.
     */
    private Boolean hasEdited = false;
    /**
     * Stays 0 until the first focus has read the clip duration; seekToFrame does nothing while it
     * is 0.
     */
    private int totalDurationMs;
    private boolean timelineAtEnd = false;
    /**
     * Filter id stamped on the mosaic token and fx entity, and used to select that token again in
     * the puzzle view.
     */
    private int filterId = 49;
    private final String fxEntityTag = "FreePuzzleViewFxTextEntity";
    private MediaDatabase mediaDatabase;
    private ArrayList<MediaClip> clipList = new ArrayList<MediaClip>();
    private Handler mainHandler;
    private PreviewPlayer fxPlayer;
    private ClipManager clipController;
    /**
     * Size of the GL preview in pixels, taken from the intent and also mirrored into DisplaySize.
     */
    public static int glWidth = 0;
    public static int glHeight = 0;
    /**
     * Measured GL size saved by initPlayer; it is the fallback when a later launch's intent has no
     * size extras.
     */
    private static int lastGlWidth;
    private static int lastGlHeight;
    private RelativeLayout glContainer;
    private FrameLayout glFrame;
    private FrameLayout previewContainer;
    private Button previewButton;
    private TextView lengthText;
    private TextView seekText;
    private ImageButton addMusicButton;
    private ImageButton deleteMusicButton;
    private MosaicTimelineView timelineView;
    /**
     * Receives a token matrix through Matrix.getValues; on save this same array object, not a
     * copy, is assigned to the database.
     */
    private float[] matrixValues = new float[9];
    private String loadType;
    public static int screenWidth;
    public static int screenHeight;
    private Context appContext;
    /**
     * Remembers across onPause and onResume that playback was running and has to be restarted.
     */
    boolean resumeNeeded = false;
    private FxSoundService fxSoundService = null;
    private boolean isFxBound = false;
    private float totalSeconds = 0;
    private FxEntity mosaicConfig = null;
    private int lastStatus = 0;
    private Toolbar toolbar;
    private TextToken currentToken;
    private FreePuzzleView puzzleView;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Snapshot of hasMosaic taken at launch, so cancelling can undo an add or a delete.
     */
    private boolean originalHasMosaic;
    private boolean touchBusy;
    private FxEntity mosaicFxEntity;
    /**
     * One-shot flag set by restoreMosaic when the puzzle center was still zero; the next token
     * update in addMosaic's listener clears it and re-centers the box.
     */
    private boolean needsCentering;
    public static boolean initialized = true;
    private ExcitationAdDialog2 adDialog;
    private Dialog downloadDialog;
    /**
     * Separate from mainHandler; the timeline posts code 10 here only to have itself redrawn.
     */
    private Handler messageHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_mosaic);
        LogUtil.debug(logTag, "xxw onCreate===>");
        appContext = this;
        Intent intent = getIntent();
        // The rest of onCreate assumes this extra is present; the next lines dereference it.
        mediaDatabase = ((MediaDatabase) intent
                .getSerializableExtra("serializableImgData"));
        // Seeds the shared geometry from the last saved box, so finishWithResult writes back
        // unchanged values when the user does not touch it.
        DisplaySize.currentWidth = this.mediaDatabase.mosaicCurrentWidth;
        DisplaySize.currentHeight = this.mediaDatabase.mosaicCurrentHeight;
        DisplaySize.topLeftX = this.mediaDatabase.mosaicTopleftX;
        DisplaySize.topLeftY = this.mediaDatabase.mosaicTopleftY;
        loadType = intent.getStringExtra("load_type");
        // When the extras are missing, the size measured by the previous initPlayer run is used
        // instead.
        glWidth = intent.getIntExtra("glWidthEditor", lastGlWidth);
        glHeight = intent.getIntExtra("glHeightEditor", lastGlHeight);
        DisplaySize.glWidth = this.glWidth;
        DisplaySize.glHeight = this.glHeight;
        startTime = intent.getFloatExtra("editorRenderTime", 0);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ConfigMosaicActivity.screenWidth = dm.widthPixels;
        ConfigMosaicActivity.screenHeight = dm.heightPixels;
        this.originalHasMosaic = this.mediaDatabase.hasMosaic;
        initViews();
        initMessageHandler();
        // Builds the clip copy on a worker thread; onCreate returns without waiting for it to
        // finish.
        new Thread() {

            @Override
            public void run() {
                ConfigMosaicActivity.this.clipList
                        .addAll(ClipUtil.copyClips(mediaDatabase.getClipArray()));
            }
        }.start();
        Tools.prepare();

    }

    private void initMessageHandler() {
        // Returning false lets the Handler also run its own handleMessage, which does nothing
        // here.
        this.messageHandler = new Handler(new Handler.Callback() {

            public boolean handleMessage(Message message) {
                switch (message.what) {
                case 10:
                    timelineView.invalidate();
                    break;
                default:
                    break;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Ask only when something changed; otherwise leave at once with the original mosaic state
        // restored.
        if (hasEdited) {
            showSaveDialog();
        } else {
            finishWithResult(false);
        }
    }

    private void showSaveDialog() {
        // Confirming saves through finishWithResult(true) and declining discards; any key,
        // including back, only dismisses the dialog and leaves the activity open.
        DialogUtil.showConfirmDialog(this, "",
                getString(R.string.save_operation),
                false,
                false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(false);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }

    private void initViews() {
        previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        lengthText = (TextView) findViewById(R.id.conf_text_length);
        seekText = (TextView) findViewById(R.id.conf_text_seek);
        timelineView = (MosaicTimelineView) findViewById(R.id.conf_timeline_view);
        addMusicButton = (ImageButton) findViewById(R.id.conf_add_music);
        deleteMusicButton = (ImageButton) findViewById(R.id.conf_del_music);
        // Gives the preview area a height equal to the screen width, so on a portrait screen it
        // becomes a square as wide as the display.
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ConfigMosaicActivity.screenWidth);
        previewContainer.setLayoutParams(containerLayoutParams);
        glContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
        glFrame = (FrameLayout) findViewById(R.id.fl_preview_container_common);
        ButtonClickListener clickListener = new ButtonClickListener();

        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.mosaic));
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewContainer.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        addMusicButton.setOnClickListener(clickListener);
        deleteMusicButton.setOnClickListener(clickListener);
        // Must exist before initPlayer, which passes it to PreviewPlayer and ClipManager as the
        // target for their state messages.
        mainHandler = new PlaybackHandler();

        timelineView.setOnTimelineListener(this);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));
        puzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_conf_fx);
        puzzleView.setOnPuzzleListener(new FreePuzzleView.PuzzleListener() {

            @Override
            public void onTouchCell(float x, float y) {
                // Hit test at the current playback time: render seconds become milliseconds (2.5 s
                // becomes 2500) so only a token active at that moment can be found and selected.
                if (fxPlayer != null && puzzleView.getTokenList() != null) {
                    float currentPosition = fxPlayer.getRenderTime();
                    TextToken token = puzzleView
                            .getTokenList()
                            .findToken(5,
                                    filterId,
                                    (int) (1000.0F * currentPosition),
                                    x,
                                    y);
                    if (token != null) {
                        puzzleView.getTokenList().selectToken(5,
                                filterId);
                        puzzleView.setIsDrawShow(true);
                    }
                }
            }

            @Override
            public void onSelectionChanged(boolean selected) {
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onReset() {
            }

            @Override
            public void onVisibilityChanged(boolean visible) {
            }

            @Override
            public void onTouchChanged(int state, Matrix matrix,
                    float left, float top,
                    float right, float bottom,
                    float scale,
                    float[] topLeft,
                    float centerX, float centerY,
                    float rotation, double angle,
                    float size, boolean moved) {
                // Any change to the box counts as an edit, even one the user undoes by hand later.
                hasEdited = true;
                switch (state) {
                // State 6 copies the matrix, the top-left corner and the token's scaled size into
                // DisplaySize, then posts 48, which clears touchBusy.
                case 6:
                    matrix.getValues(matrixValues);
                    DisplaySize.topLeftX = topLeft[0];
                    DisplaySize.topLeftY = topLeft[1];
                    if (puzzleView.getTokenList() != null) {
                        TextToken token = puzzleView
                                .getTokenList().getCurrentToken();
                        if (token != null) {
                            PointF tokenSize = token
                                    .getSize(matrix);
                            DisplaySize.currentWidth = tokenSize.x;
                            DisplaySize.currentHeight = tokenSize.y;
                        }
                    }
                    Message resizeMessage = new Message();
                    resizeMessage.what = 48;
                    mainHandler.sendMessage(resizeMessage);
                    break;
                // State 1 records the center truncated to whole pixels (123.7 becomes 123.0) along
                // with the corner, then posts 49.
                case 1:
                    matrix.getValues(matrixValues);
                    lastTouchX = (int) centerX;
                    lastTouchY = (int) centerY;
                    DisplaySize.topLeftX = topLeft[0];
                    DisplaySize.topLeftY = topLeft[1];
                    Message moveMessage = new Message();
                    moveMessage.what = 49;
                    mainHandler.sendMessage(moveMessage);
                    break;
                }
            }

            @Override
            public void onUpDateChanged(int state, Matrix matrix,
                    float left, float top,
                    float right, float bottom,
                    float scale, boolean moved,
                    boolean finished) {
                hasEdited = true;
                matrix.getValues(matrixValues);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_config_editor_activity,
                menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The toolbar's up arrow takes the same path as back, so it may ask to save; the tick
        // saves without asking.
        case android.R.id.home:
            onBackPressed();
            return true;
        case R.id.action_next_tick:
            finishWithResult(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_next_tick).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        windowFocused = false;
        MobclickAgent.onPause(this);
        // Playback is paused here together with its sound, and the flag tells onResume to restart
        // it.
        if (fxPlayer != null && fxPlayer.isPlaying()) {
            resumeNeeded = true;
            fxPlayer.pause();
            fxPlayer.pauseVideo();
            pauseFxPlayback();
        } else {
            resumeNeeded = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Playback restarts 800 ms after the resume rather than at once.
        if (resumeNeeded) {
            resumeNeeded = false;
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fxPlayer.play();
                    resumeFxPlayback();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
        // Paired with setActive(false) in onStop.
        if (fxPlayer != null) {
            fxPlayer.setActive(true);
        }
    }

    /**
     * Runs after the player reports a prepared video (code 26) or a loop back to 0; it moves the
     * decoder to the right point inside the current clip.
     */
    private void onPlayPrepared(float pos) {
        if (fxPlayer != null && clipController != null) {
            int tmp_clip_index = clipController.getClipIndex(pos);
            ArrayList<ClipEntity> f_clip_list = clipController.getTimeline()
                    .getClipList();
            if (f_clip_list != null) {
                LogUtil.debug("ClearVideoPath",
                        "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                + tmp_clip_index);
                // Uses the index from getClipIndex directly, so it must fall inside the clip list.
                final ClipEntity mediaClip = f_clip_list.get(tmp_clip_index);
                if (mediaClip.type != MediaType.Image) {
                    // In-clip offset = render time − global clip start + trim start; for example
                    // 12.5 − 10 + 3 gives 5.5 s.
                    final float time = fxPlayer.getRenderTime()
                            - mediaClip.gVideoClipStartTime
                            + mediaClip.trimStartTime;
                    LogUtil.debug(
                            logTag,
                            "prepared==="
                                    + fxPlayer.getRenderTime()
                                    + "==="
                                    + mediaClip.gVideoClipStartTime
                                    + "==="
                                    + mediaClip.trimStartTime);
                    // Offsets of 0.1 s or less skip the seek; otherwise 5.5 s becomes
                    // seekVideo(5510), 10 ms past the computed point.
                    if (time > 0.1) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                LogUtil.debug("Seek",
                                        "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                fxPlayer.seekVideo((int) (time * 1000) + 10);
                            }
                        }, 0);
                    }
                    // Both runnables are posted with no delay to the same handler, so the seek
                    // runs before the resume.
                    mainHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (fxPlayer != null)
                                fxPlayer.resumeVideo();
                        }
                    }, 0);
                }
            }
        }
    }

    /**
     * 跳转到时间线上的播放点
     * 
     * @param msec
     *            播放点（毫秒），等于总时长时退回一毫秒
     */
    private void seekToFrame(int msec) {
        // Only scrubs while paused and once the total duration is known; the timeline scroll calls
        // this on every move.
        if (fxPlayer != null && clipController != null && !fxPlayer.isPlaying()
                && totalDurationMs != 0) {
            // Keeps the position strictly before the end; at 8000 ms total, 8000 becomes 7999.
            if (msec == totalDurationMs)
                msec -= 1;
            float time = msec / 1000f;
            fxPlayer.setRenderTime(time);
            // Play mode -1 is also forced when playback starts in togglePlay.
            if (fxPlayer.getPlayMode() != -1) {
                fxPlayer.setPlayMode(-1);
            }

            // 获取所有片段
            ArrayList<ClipEntity> clipEntityList = clipController.getTimeline()
                    .getClipList();

            if (clipEntityList != null) {
                // 查找时间点所在预览片段
                ClipEntity clipEntity = clipEntityList.get(clipController.getClipIndex(time));
                // Only video clips need a decoder seek. For time 7.2 s, clip start 5 s and trim
                // 1.5 s the offset is 3.7 s, so seekVideo(3700); a negative result is skipped.
                if (clipEntity.type == MediaType.Video) {
                    float time2 = time - clipEntity.gVideoClipStartTime;
                    time2 += clipEntity.trimStartTime;
                    if (time2 >= 0) {
                        fxPlayer.seekVideo((int) (time2 * 1000));
                    }
                }
            }
        }
    }

    /**
     * Finds the clip for a render time through mediaDatabase and ClipManager start times, seeks
     * the decoder for video clips, and returns the clip index, or 0 when there is no player.
     */
    private int seekToClipTime(float secondsScreenCenter) {
        int clipIndex;
        if (fxPlayer == null) {
            clipIndex = 0;
        } else {
            fxPlayer.setRenderTime(secondsScreenCenter);

            clipIndex = clipController.getClipIndex(secondsScreenCenter);
            MediaClip mediaClip = mediaDatabase.getClip(clipIndex);
            if (mediaClip != null) {
                if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                    float preSumTime = clipController.getClipStartTime(clipIndex);
                    // Seconds past the clip start become milliseconds, then the trim start is
                    // added; for example (15 − 10) × 1000 + 2000 gives 7000.
                    int clipSeekTimeMs = (int) ((secondsScreenCenter - preSumTime) * 1000);
                    clipSeekTimeMs += mediaClip.getTrimStartTime();
                    fxPlayer.seekVideo(clipSeekTimeMs);
                }
            }
        }

        return clipIndex;
    }

    @Override
    public void onTimelineUpdated() {
        updateButtons();
    }

    @Override
    public void onTimeChanged(float position) {
        // Turns the scroll position into milliseconds, shows it, marks the player as seeking and
        // scrubs there; the seeking flag is cleared 200 ms after touch up.
        int timeMs1 = timelineView.timelineToMsec(position);
        LogUtil.debug(logTag, "================>" + timeMs1);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(timeMs1));
        if (fxPlayer != null) {
            fxPlayer.setSeeking(true);
        }
        seekToFrame(timeMs1);
        if (timelineView.findFxU3DAt(timeMs1) == null) {
            timelineAtEnd = true;
        }
    }

    @Override
    public void onTimelineTouched(MosaicTimelineView view) {
        if (this.fxPlayer == null || this.clipController == null) {
            return;
        }
        // Caches the total duration in seconds at each touch.
        this.totalSeconds = this.clipController.getTimeline().getTotalDuration();
        // Scrubbing pauses playback and its sound, and shows the preview button again so the user
        // can restart.
        if (this.fxPlayer.isPlaying()) {
            this.fxPlayer.pause();
            if (this.fxSoundService != null) {
                this.fxSoundService.pausePlay();
            }
            this.previewButton.setVisibility(View.VISIBLE);
        }
        // Hides all tokens while the timeline is dragged; touch up shows the box again.
        if (this.puzzleView != null) {
            this.puzzleView.setIsDrawShowAll(false);
        }
    }

    @Override
    public void onSeekRequested(boolean isChanged, float timelintPointerPos) {
        LogUtil.debug("xxw2", "onTouchTimelineUp:" + isChanged);
        this.currentToken = null;

        // 重新seek到当前手势点的位置
        if (this.fxPlayer != null) {
            // Seeks again to where the drag stopped, so the decoder matches the final render time.
            this.seekToClipTime(this.fxPlayer.getRenderTime());
        }

        // Shows the box again and reselects it by type 5 and filterId, but only when a mosaic
        // exists.
        if (this.mediaDatabase.hasMosaic) {
            this.puzzleView.setVisibility(View.VISIBLE);
            this.puzzleView.getTokenList()
                    .selectToken(5, this.filterId);
            this.puzzleView.setIsDrawShow(true);

            if (this.currentToken != null) {
                this.currentToken = this.puzzleView.getTokenList()
                        .getCurrentToken();
            }
        }
        ConfigMosaicActivity.pendingSeek = 0;
        // After 200 ms the sound is moved to the render time in milliseconds with the current play
        // state, then seeking is cleared.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fxSoundService != null) {
                    fxSoundService.seekAudio(
                            (int) (ConfigMosaicActivity.this.fxPlayer.getRenderTime() * 1000.0F),
                            fxPlayer.isPlaying());
                }
                ConfigMosaicActivity.this.fxPlayer
                        .setSeeking(false);
            }
        }, 200L);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        LogUtil.debug("ConfigFxActivity", "xxw onSaveInstanceState===>");
        super.onSaveInstanceState(savedInstanceState);
    }

    private void finishWithResult(boolean hasChanged) {
        // Cancelling restores the launch value both in the database and in the static flag that
        // PreviewPlayer reads.
        if (!hasChanged) {
            mediaDatabase.hasMosaic = originalHasMosaic;
            PreviewPlayer.mosaicEnabled = originalHasMosaic;
        } else {
            if (mediaDatabase.hasMosaic) {
                // With a mosaic set, a user who is not VIP and has no ad install gets the ad
                // dialog instead, and the activity stays open because of the return.
                if (!AppSettings.isVip(this.appContext)
                        && !AppSettings.isAdInstalled(this.appContext)) {
                    MobclickAgent.onEvent(this.appContext,
                            "SUB_PAGE_MOSAICS_CLICK");
                    if (!AppSettings.isAdInstalled(this.appContext)) {
                        // 展示激励广告
                        showAdDialog();
                        return;
                    }
                }
                // Geometry is copied only after an edit; otherwise the database keeps the values
                // it came with.
                if (hasEdited) {
                    mediaDatabase.matrix_value_mosaic = matrixValues;
                    mediaDatabase.mosaicCurrentWidth = DisplaySize.currentWidth;
                    mediaDatabase.mosaicCurrentHeight = DisplaySize.currentHeight;
                    mediaDatabase.mosaicTopleftX = DisplaySize.topLeftX;
                    mediaDatabase.mosaicTopleftY = DisplaySize.topLeftY;
                }
            }
            // The project keeps the mosaic's entity with the range the timeline shows (the whole
            // video, in ms), in place of the one saved before, or none after a delete.
            ArrayList<FxEntity> fxList = mediaDatabase.getFxU3DEntityList();
            for (int i = fxList.size() - 1; i >= 0; i--) {
                if (fxList.get(i).filterId == filterId) {
                    fxList.remove(i);
                }
            }
            if (mediaDatabase.hasMosaic && mosaicFxEntity != null) {
                mosaicFxEntity.gVideoEndTime = totalDurationMs;
                mediaDatabase.addFxU3DEntity(mosaicFxEntity);
            }
        }
        // The player is stopped and released, and its views and sound service are dropped, before
        // the result goes back.
        if (fxPlayer != null) {
            fxPlayer.stopVideo();
            fxPlayer.release();
        }
        glContainer.removeAllViews();
        unbindFxService();
        Intent resultIntent = new Intent(this, EditorActivity.class);
        resultIntent.putExtra("serializableImgData", mediaDatabase);
        // The caller gets the updated database under the same extra key it sent, with result code
        // 19.
        setResult(19, resultIntent);
        finish();
    }

    /**
     * Clears the mosaic flags, detaches the timeline's fx entity and removes the selected token;
     * the click handler then posts 10 so the preview is rebuilt without the mosaic.
     */
    private void deleteMosaic() {
        MobclickAgent.onEvent(this.appContext, "MOSAICS_DELETE_CLICK");
        mediaDatabase.hasMosaic = false;
        PreviewPlayer.mosaicEnabled = false;
        FxEntity fxEntity = new FxEntity();
        fxEntity.index = 0;
        fxEntity.filterId = EditorSetup
                .getFxIdByIndex(fxEntity.index);
        fxEntity.startTime = 0;
        fxEntity.endTime = 10000000000F;
        timelineView.setCurFxU3DEntity(null);
        TextToken token = puzzleView
                .getTokenList().getCurrentToken();
        if (token != null) {
            puzzleView.getTokenList().removeToken(token);
            puzzleView.setIsDrawShowAll(false);
        }
    }

    private void addMosaic() {
        MobclickAgent.onEvent(this.appContext, "MOSAICS_ADD_CLICK");
        // With no stored touch point the box is centered (a 720 × 1280 area gives 360, 640); any
        // other point is clamped into 0..glWidth and 0..glHeight.
        if (this.touchStartX == 0.0F && this.touchStartY == 0.0F) {
            this.touchStartX = glWidth / 2;
            this.touchStartY = glHeight / 2;
        } else {
            if (this.touchStartX < 0) {
                this.touchStartX = 0;
            }
            if (this.touchStartY < 0) {
                this.touchStartY = 0;
            }
            if (this.touchStartX > glWidth) {
                this.touchStartX = glWidth;
            }
            if (this.touchStartY > glHeight) {
                this.touchStartY = glHeight;
            }
        }
        this.lastTouchX = this.touchStartX;
        this.lastTouchY = this.touchStartY;
        this.puzzleView.setVisibility(View.VISIBLE);
        this.puzzleView.setIsDrawShow(true);
        // Starts a fresh token list under the fx tag and resets the current size to the default
        // box size before adding the token.
        this.puzzleView
                .setTokenList("FreePuzzleViewFxTextEntity");

        // 初始设置四个点
        int[] border = { 0, 0, (int) DisplaySize.defaultWidth,
                (int) DisplaySize.defaultHeight };
        DisplaySize.currentWidth = DisplaySize.defaultWidth;
        DisplaySize.currentHeight = DisplaySize.defaultHeight;
        // The token is active from 0 to the full duration, so the box shows at every time.
        final TextToken token = puzzleView.addToken("s",
                border, 5, 0, this.touchStartX, this.touchStartY);
        puzzleView.refresh();
        timelineView.playing = false;
        token
                .setTimeRange(0, mediaDatabase.getTotalDuration());
        token.setFilterId(this.filterId);
        token.setTokenListener(new TextToken.FxTokenListener() {
            // Each update marks an edit and stores the matrix, the center and the top-left corner;
            // these are the values finishWithResult saves.
            public void onTokenUpdated(float[] values,
                    Matrix matrix) {
                hasEdited = true;
                // Consumes the one-shot flag from restoreMosaic: once the token's center y differs
                // from the last touch point, the box is moved back to that point.
                if (needsCentering) {
                    if ((int) token.getCenter().y != lastTouchY) {
                        needsCentering = false;
                        puzzleView.setCenter((int) lastTouchX, (int) lastTouchY);
                    }
                }
                token.getMatrix().getValues(matrixValues);
                PointF center = token.getCenter();
                lastTouchX = center.x;
                lastTouchY = center.y;
                float[] topLeft = token.getTopLeft();
                DisplaySize.topLeftX = topLeft[0];
                DisplaySize.topLeftY = topLeft[1];
            }
        });
        MobclickAgent.onEvent(this, "CLICK_FX_ADD_FX_U3D");
        // Sets both flags before the rebuild, so the reloaded preview includes the mosaic.
        this.mediaDatabase.hasMosaic = true;
        PreviewPlayer.mosaicEnabled = true;
        // The entity runs from 0 to 1e10, far past any clip length, so the timeline marks the
        // whole video.
        FxEntity fxEntity = new FxEntity();
        fxEntity.startTime = 0.0F;
        fxEntity.endTime = 10000000000F;
        fxEntity.filterId = this.filterId;
        mosaicFxEntity = fxEntity;
        this.timelineView.setCurFxU3DEntity(mosaicFxEntity);
        // Code 10 on mainHandler makes PlaybackHandler post 8, which reloads the database into
        // ClipManager with the mosaic on.
        Message message = new Message();
        message.what = 10;
        this.mainHandler.sendMessage(message);
    }

    /**
     * @param pausing
     *            true if the video is currently playing and is about to be
     *            paused, or false if it's about to start playback.
     */
    private void togglePlay(boolean pausing) {
        // Pausing stops the sound first and then shows the preview button; starting hides the
        // button, forces play mode -1 and starts or binds the sound service.
        if (pausing) {
            pauseFxPlayback();
            this.fxPlayer.pause();
            previewButton.setVisibility(View.VISIBLE);
            updateButtons();
        } else {
            previewButton.setVisibility(View.GONE);
            this.fxPlayer.play();
            if (this.fxPlayer.getPlayMode() != -1) {
                this.fxPlayer.setPlayMode(-1);
            }
            resumeFxPlayback();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the timeline and the puzzle view, and clears the static pendingSeek.
        if (timelineView != null) {
            this.timelineView.recycleThumbnails();
        }
        if (this.puzzleView != null) {
            this.puzzleView.release();
        }
        ConfigMosaicActivity.pendingSeek = 0;
        mainHandler.removeCallbacksAndMessages(null);
        unbindFxService();
        if (fxPlayer != null && !isFinishing()) {
            fxPlayer.stopVideo();
            fxPlayer.release();
        }
        // The unregister is wrapped in a try because unregisterReceiver throws if the receiver is
        // not registered; the exception is only logged.
        try {
            if (this.downloadReceiver != null
                    && this.downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void bindFxService() {
        // Binds only while no service is held or bound; the field is set later in
        // onServiceConnected, not here.
        if (fxSoundService == null && !isFxBound) {
            Intent intent = new Intent(this, FxSoundService.class);
            isFxBound = bindService(intent, fxServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindFxService() {
        // Stops the service, drops the reference, then unbinds; failures are logged and ignored.
        try {
            if (fxSoundService != null) {
                fxSoundService.stopPlay();
                fxSoundService = null;
            }
            if (isFxBound) {
                isFxBound = false;
                unbindService(fxServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ServiceConnection fxServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
            LogUtil.debug(logTag,
                    "onServiceDisconnected=============断开绑定============");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.debug(logTag,
                    "onServiceConnected =============绑定成功============");
            // Gives the service the sound list from the database, starts it and attaches the
            // player so it can follow the render time.
            fxSoundService = ((FxSoundService.LocalBinder) service)
                    .getService();
            if (fxSoundService != null) {
                fxSoundService.setClips(mediaDatabase
                        .getFxSoundEntityList());
                LogUtil.debug(logTag, "onServiceConnected====>"
                        + timelineView.getMsecForTimeline());
                fxSoundService.startPlay();
                fxSoundService.setRenderView(fxPlayer.getRenderView());
            }
        }
    };

    /**
     * Used when playback starts: a bound service is started and moved to the render time in
     * milliseconds; if none is bound yet, binding starts it once the connection is made.
     */
    private synchronized void resumeFxPlayback() {
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setRenderView(fxPlayer.getRenderView());
            fxSoundService.seekAudio(
                    (int) (1000 * fxPlayer.getRenderTime()),
                    fxPlayer.isPlaying());
        } else {
            bindFxService();
        }
    }

    private synchronized void pauseFxPlayback() {
        if (fxSoundService != null) {
            fxSoundService.pausePlay();
        }
    }

    /**
     * The add and delete buttons always show opposite states based on hasMosaic; nothing changes
     * until a player exists.
     */
    private void updateButtons() {
        if (fxPlayer != null) {
            boolean state = mediaDatabase.hasMosaic;
            if (state) {
                addMusicButton.setVisibility(View.GONE);
                deleteMusicButton.setVisibility(View.VISIBLE);
            } else {
                addMusicButton.setVisibility(View.VISIBLE);
                deleteMusicButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the preview: drops any old player, resets EditorSetup, creates a player sized
     * glWidth × glHeight and posts 8 to load the clips.
     */
    private void initPlayer() {
        if (mediaDatabase != null) {

            if (fxPlayer != null) {
                glContainer.removeView(fxPlayer.getView());
                fxPlayer
                        .release();
                fxPlayer = null;
            }
            EditorSetup.init();
            clipController = null;
            // The player posts its state to mainHandler, so PlaybackHandler receives its messages.
            fxPlayer = new PreviewPlayer(this,
                    mainHandler);
            RelativeLayout.LayoutParams glLayoutParams = new RelativeLayout.LayoutParams(
                    glWidth, glHeight);
            fxPlayer.getView()
                    .setLayoutParams(glLayoutParams);
            EditorSetup.setPreviewSize(glWidth, glHeight);
            fxPlayer.getView().setVisibility(View.VISIBLE);
            glContainer.removeAllViews();
            glContainer.addView(fxPlayer.getView());
            glContainer.setVisibility(View.VISIBLE);

            // The box stays hidden until restoreMosaic or addMosaic shows it.
            puzzleView.setVisibility(View.GONE);
            FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(
                    glWidth, glHeight, Gravity.CENTER);
            glFrame.setLayoutParams(frame);

            LogUtil.debug("OpenGL", "changeGlViewSizeDynamic width:" + glWidth
                    + " height:" + glHeight);

            // Saves the measured view size for later launches, or the requested size while the
            // view still measures 0.
            lastGlWidth = fxPlayer.getView().getWidth() == 0 ? glWidth
                    : fxPlayer.getView().getWidth();
            lastGlHeight = fxPlayer.getView().getHeight() == 0 ? glHeight
                    : fxPlayer.getView().getHeight();
            // Always true, because clipController is set to null above; the render time and the
            // one-clip range are set before ClipManager is created.
            if (clipController == null) {
                fxPlayer.setRenderTime(startTime);
                fxPlayer.setClipRange(clipIndex, clipIndex + 1);
                clipController = new ClipManager(this, fxPlayer,
                        mainHandler);
                Message message;
                // clipController is assigned before code 8 is handled; PlaybackHandler ignores
                // every message while it is null.
                message = new Message();
                message.what = 8;
                mainHandler.sendMessage(message);
            }
        }
    }

    private boolean firstFocus = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Set to true on any focus change, including loss of focus.
        this.windowFocused = true;
        // Only the first focus builds the player, once the layout exists.
        if (firstFocus) {
            // 重新初始化播放区域的布局
            firstFocus = false;
            initPlayer();

            // Posted after message 8 on the same handler, so ClipManager has been given the
            // database by the time this runs; a missing clip result still skips the duration
            // setup.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (clipController != null
                            && clipController.getTimeline() != null) {
                        float tmp_duration = clipController.getTimeline()
                                .getTotalDuration();
                        LogUtil.debug(logTag, "视频片段的总时间：" + tmp_duration);
                        // Seconds become whole milliseconds for the timeline; 12.345 s becomes
                        // 12345.
                        totalDurationMs = (int) (tmp_duration * 1000);
                        timelineView.loadDatabase(mediaDatabase,
                                totalDurationMs);
                        timelineView
                                .setMEventHandler(messageHandler);
                        lengthText.setText(""
                                + SystemUtility
                                        .getTimeMinSecFormt((int) (tmp_duration * 1000)));
                        LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE",
                                "changeGlViewSizeDynamic--->"
                                        + tmp_duration);
                    }
                    MediaClip clip = mediaDatabase
                            .getClip(clipIndex);
                    // Puts the decoder at the editor's start time inside its video clip, the same
                    // way seekToClipTime does.
                    if (clip != null
                            && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float preSumTime = clipController
                                .getClipStartTime(clipIndex);
                        int clipSeekTimeMs = (int) ((startTime - preSumTime) * 1000);
                        clipSeekTimeMs += clip.getTrimStartTime();
                        fxPlayer.seekVideo(clipSeekTimeMs);
                    }
                    // Moves the timeline and the time label to the handed-over start time, then
                    // rebuilds any saved box.
                    timelineView.seekToTime((int) (startTime * 1000), false);
                    seekText.setText(SystemUtility
                            .getTimeMinSecFormt((int) (startTime * 1000)));
                    restoreMosaic();
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.debug(logTag, "ConfigMusicActivity stopped");
        // Pairs with setActive(true) in onResume; the render thread is paused only when it is
        // enabled and the player has a view.
        if (fxPlayer != null) {
            fxPlayer.setActive(false);
            if (true == FxConfig.renderThreadEnabled && null != fxPlayer.getView()) {
                HLRenderThread.pauseRender();
            }
        }
    }

    private void restoreMosaic() {
        // A puzzle center of (0, 0) means no center has been found yet, so the static fallback
        // center is used and the next token update re-centers the box.
        if (this.puzzleView.centerX == 0 && this.puzzleView.centerY == 0) {
            LogUtil.info("xxw2", "initTextFreePuzzleView centerX:"
                    + this.puzzleView.centerX + "  | centerY:"
                    + this.puzzleView.centerY);
            LogUtil.info("xxw2", "initTextFreePuzzleView centerTmpX:"
                    + FreePuzzleView.centerTmpX + "  | centerTmpY:"
                    + FreePuzzleView.centerTmpY);
            // 每次获取中心点后，重新设置中心点
            this.puzzleView.setCenter(FreePuzzleView.centerTmpX,
                    FreePuzzleView.centerTmpY);
            // 第一次初始化时，中心值为零，此时需要重新将中心点作为初始点
            this.needsCentering = true;
        }

        // Rebuilds the saved box: a whole-timeline entity plus a token whose matrix comes from the
        // database.
        if (this.mediaDatabase.hasMosaic) {
            FxEntity fxEntity = new FxEntity();
            fxEntity.startTime = 0;
            fxEntity.endTime = 10000000000F;
            fxEntity.filterId = this.filterId;
            this.mosaicFxEntity = fxEntity;
            this.puzzleView
                    .setTokenList("FreePuzzleViewFxTextEntity");
            this.puzzleView.setVisibility(View.VISIBLE);
            int[] border = { 0, 0, (int) DisplaySize.defaultWidth,
                    (int) DisplaySize.defaultHeight };
            TextToken token = this.puzzleView.addToken("s",
                    border, 5);
            token.setFilterId(this.filterId);
            token.setTimeRange(0, mediaDatabase.getTotalDuration());
            // This listener does nothing; edits to a restored box are recorded through the puzzle
            // view's onTokenTransformed and onTokenMoved.
            token.setTokenListener(new TextToken.FxTokenListener() {

                @Override
                public void onTokenUpdated(float[] values,
                        Matrix matrix) {
                }
            });
            this.puzzleView.setResetLayout(false);
            this.puzzleView.setBorder(border);
            token.setSelected(false);
            Matrix matrix = new Matrix();
            // Matrix.setValues needs at least nine values in the saved array.
            matrix.setValues(this.mediaDatabase.matrix_value_mosaic);
            token.setMatrix(matrix);
            this.puzzleView.getTokenList().selectToken(5,
                    this.filterId);
            // The Thread is only used as a Runnable and is never started; its run() executes on
            // the main thread 250 ms later, attaching the entity and showing the box.
            mainHandler.postDelayed(new Thread() {

                @Override
                public void run() {
                    timelineView
                            .setCurFxU3DEntity(mosaicFxEntity);
                    puzzleView.setVisibility(View.VISIBLE);
                    puzzleView.setIsDrawShow(true);
                }
            }, 250);
        }
    }

    private float zoomScale = 0;
    private float lastScale = 0;
    private boolean receiverRegistered = false;

    @Override
    protected void onStart() {
        super.onStart();

        // Listens for a VIP purchase and for the ad install notice from the first start on;
        // onDestroy removes the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("download_export_mosaic");
        filter.addAction("ad_download_to_gp");
        if (!receiverRegistered) {
            registerReceiver(downloadReceiver, filter);
            receiverRegistered = true;
        }
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.info("test", "Shareactity has reached ");
            String action = intent.getAction();
            // A purchase that makes the user VIP closes the download dialog if it is showing.
            if (action.equals("download_export_mosaic")) {
                boolean isVip = AppSettings.isVip(context);
                if (isVip) {
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                }
            } else if (action.equals("ad_download_to_gp")) {
                // Handled only after showAdDialog set the dialog id to 2: the ad dialog is closed
                // and the success dialog it opens is kept in downloadDialog.
                if (AdConfig.AD_DIALOG_SHOW_ID == 2) {
                    if (adDialog != null && adDialog.isShowing()) {
                        adDialog.dismiss();
                    }
                    downloadDialog = DialogUtil
                            .showDialog(
                                    context,
                                    getString(R.string.gp_down_success_dialog_title)
                            ,
                                    getString(R.string.gp_down_success_dialog_3)
                                    ,
                                    true,
                                    false,
                                    "back_show");
                }
            }
        }
    };

    /**
     * show ad Dialog
     */
    private void showAdDialog() {
        // The dialog opens only if at least one of the four ad sources has loaded; otherwise a
        // network error toast is shown and the activity stays open.
        if (BaiDuAdExportMosaic.getInstance().isLoaded()
                || FaceBookNativeAdExportMosaic.getInstace().isLoaded()
                || BatMobiNativeAdExportMosaic.getInstance().isLoaded() 
                || AvazuAdExportMosaic.getInstance().isLoaded()) {
            AdConfig.AD_DIALOG_SHOW_ID = 2;
            adDialog = new ExcitationAdDialog2(appContext,
                    R.style.fade_dialog_style);
            adDialog.show();
        } else {
            ToastUtil
                    .show(R.string.network_connect_error,
                            -1, 0);
        }
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // A tap on the preview pauses playback and shows the box again; a tap while paused
            // does nothing.
            case R.id.conf_preview_container:
                if (fxPlayer == null) {
                    return;
                }
                ConfigMosaicActivity.pendingSeek = 0;
                if (fxPlayer.isPlaying()) {
                    togglePlay(true);
                    updateButtons();
                    puzzleView.setVisibility(View.VISIBLE);
                    puzzleView.getTokenList().selectToken(5,
                            filterId);
                    puzzleView.setIsDrawShow(true);

                    break;
                }
                break;
            case R.id.conf_add_music:
                // Adding pauses playback first, so the new box is placed at a still frame.
                if (fxPlayer == null || clipController == null)
                    return;
                fxPlayer.pause();
                addMosaic();
                break;
            case R.id.conf_del_music:
                if (fxPlayer == null)
                    return;
                // Deleting is refused with a toast while playing; after the delete, code 10
                // rebuilds the preview.
                if (fxPlayer.isPlaying()) {
                    ToastUtil.show(R.string.voice_info1);
                    return;
                }
                deleteMosaic();
                Message message = new Message();
                message.what = 10;
                mainHandler.sendMessage(message);
                break;
            case R.id.conf_btn_preview:
                if (fxPlayer == null) {
                    return;
                }
                ConfigMosaicActivity.pendingSeek = 0;
                // The preview button only starts playback; it hides the box, and if the timeline
                // is still fast scrolling it stops that and starts 500 ms later.
                if (fxPlayer.isPlaying()) {
                } else {
                    puzzleView.setVisibility(View.GONE);
                    puzzleView.setIsDrawShowAll(false);
                    if (timelineView.getFastScrollMovingState()) {
                        timelineView.setFastScrollMoving(false);
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                togglePlay(false);
                            }
                        }, 500);
                    } else {
                        togglePlay(false);
                    }
                    LogUtil.debug("togglePlay", "     11 togglePlay");
                }
                break;
            default:
                break;
            }
        }
    };

    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped until both the player and ClipManager exist.
            if (fxPlayer == null || clipController == null) {
                return;
            }

            switch (msg.what) {
            // Loads the database into ClipManager, resets it, sets play mode 1 and updates the add
            // and delete buttons.
            case 8:
                clipController.setMediaDatabase(mediaDatabase);
                clipController.refresh(true, 0);
                fxPlayer.setPlayMode(1);
                updateButtons();
                break;
            // Playback ended: the player stops, the preview button and the box come back, and the
            // sound is moved to 0, paused.
            case 0:
                fxPlayer.stop();
                previewButton.setVisibility(View.VISIBLE);
                puzzleView.setVisibility(View.VISIBLE);
                puzzleView.getTokenList().selectToken(5,
                        filterId);
                puzzleView.setIsDrawShow(true);
                timelineView.playing = false;
                if (fxSoundService != null) {
                    fxSoundService.seekAudio(0, false);
                }
                break;
            case 3:
                Bundle b = msg.getData();
                float time = b.getFloat("cur_time");
                float totalTime = b.getFloat("total_time");
                // Progress in seconds becomes milliseconds; one short of the total snaps to the
                // total, so 9999 with a 10 s total shows 10000.
                int timeMs = (int) (time * 1000);
                if (timeMs == (int) (totalTime * 1000) - 1) {
                    timeMs = (int) (totalTime * 1000);
                }
                if (fxSoundService != null) {
                    fxSoundService.setTimeline(timeMs);
                }
                LogUtil.debug(logTag, "FX_STATE_PLAY_UPDATE_CURRENT_TIME=======>"
                        + time + "--->" + timeMs);
                seekText.setText(""
                        + SystemUtility.getTimeMinSecFormt(timeMs));
                // A time of exactly 0 means playback looped: the timeline and label rewind, the
                // sound stops if the player is paused, and the decoder is prepared again.
                if (time == 0) {// 循环播放到0:00设置时间到0
                    if (!fxPlayer.isPlaying()) {
                        if (fxSoundService != null) {
                            fxSoundService.stopPlay();
                        }
                    }
                    timelineView.seekToTime(0, false);
                    seekText.setText(SystemUtility
                            .getTimeMinSecFormt(0));
                    onPlayPrepared(time);
                } else {
                    // Follows the scroll only during playback, so a paused update does not move
                    // the timeline under the user.
                    if (fxPlayer.isPlaying()) {
                        timelineView.seekToTime(timeMs, false);
                    }
                }
                int tmp_cur_clip_index = clipController
                        .getClipIndex(time);
                if (currentFxIndex != tmp_cur_clip_index) {
                    ArrayList<ClipEntity> f_clip_list = clipController.getTimeline()
                            .getClipList();
                    // Any index outside the clip list skips the cache handling, but currentFxIndex
                    // is still updated below.
                    if (currentFxIndex < 0 || currentFxIndex > f_clip_list.size() - 1 || tmp_cur_clip_index < 0 ||
                            tmp_cur_clip_index > f_clip_list.size() - 1) {
                    } else {

                        ClipEntity tmpOriginalMediaClip = f_clip_list
                                .get(currentFxIndex);
                        ClipEntity tmpTargetMediaClip = f_clip_list
                                .get(tmp_cur_clip_index);

                        // 视频切换到图片时，停止视频并清空gl层缓存
                        // 图片切换到图片时，也需要清空缓存
                        if (tmpOriginalMediaClip.type == MediaType.Video
                                && tmpTargetMediaClip.type == MediaType.Image) {
                            fxPlayer.stopVideo();
                            fxPlayer.clearCache();
                        } else if (tmpOriginalMediaClip.type == MediaType.Image
                                && tmpTargetMediaClip.type == MediaType.Image) {
                            fxPlayer.clearCache();
                        }
                    }

                    currentFxIndex = tmp_cur_clip_index;
                }
                break;
            case 26:
                // Code 26 means a prepared video; it always runs onPlayPrepared at the player's
                // current render time.
                msg.getData().getBoolean("state");
                onPlayPrepared(fxPlayer.getRenderTime());
                break;
            case 10:
                LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE",
                        "FX_STATE_PLAY_SET_FILTER_EFFECT");
                // Code 10 reloads the media through code 8; a positive arg1 also sets play mode 1
                // once more after that.
                mainHandler.sendEmptyMessage(8);
                if (msg.arg1 > 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fxPlayer.setPlayMode(1);
                        }
                    });
                }
                break;
            // Codes 48 and 49 come from the puzzle view's transform callback and only clear
            // touchBusy.
            case 48:
                touchBusy = false;
                break;
            case 49:
                touchBusy = false;
                break;
            default:
                break;
            }
        }
    }

}
