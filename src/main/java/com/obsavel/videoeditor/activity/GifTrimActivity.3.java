/*
 * Drives a single-clip editing screen: it sizes the preview area once the window first gains
 * focus, decodes the clip's preview bitmap on a worker thread, and loads the trim seek bar with
 * frames and the project's total duration. setEditMode switches the panel between clip tools,
 * trimming, photo duration and reverse. The clip actions (copy, reverse, fast forward) all read
 * the shared currentClip, mediaDatabase and clipIndex. A photo's display time moves through
 * durationProgress in tenths of a second, from the slider or the input dialog, into updateDuration
 * as milliseconds.
 */
package com.obsavel.videoeditor.activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.TipPopup;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.ClipUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.EaseUtil;
import com.obsavel.videoeditor.view.PengButton;
import com.obsavel.videoeditor.view.StoryBoardView;
import com.obsavel.videoeditor.view.TrimGifSeekBar;
import com.obsavel.videoeditor.view.ZoomImageView;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.PreviewPlayer;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

public class GifTrimActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        StoryBoardView.ClipChangeListener, StoryBoardView.ClipMoveListener {
	
    public  static int currentIndex = 0;
    public static boolean isEditing = false;
    public static boolean fastForwardFlag = false;
    private Context context;
    private RelativeLayout editorContent;
    /**
     * Set by handleReverse to the clip's start and end in milliseconds; an endTime of 0 is
     * replaced by the full duration, so this range is never empty on an untrimmed clip.
     */
    private int clipStartMs;
    private int clipEndMs;
    /**
     * A copy of currentClip made without its URI; onWindowFocusChanged creates it lazily before
     * calling updateTempDatabase.
     */
    private MediaClip clipCopy;
    private RelativeLayout momentContainer;
    private ZoomImageView zoomImageView;
    /**
     * Written by the decode thread started in onWindowFocusChanged and handed to zoomImageView
     * only through a post on handler2.
     */
    private Bitmap previewBitmap;
    private int editorGlWidth;
    private int editorGlHeight;
    private Handler handler2;
    private Handler delayHandler;
    private RelativeLayout topContainer;
    private ViewGroup confPreviewContainer;
    private RelativeLayout bottomContainer;
    private StoryBoardView storyBoardView;
    private Button actionButton;
    private Button playButton;
    private LinearLayout editClipGroup;
    private Button anchorButton;
    private PengButton reverseButton;
    private MediaClip currentClip;
    private Toolbar toolbar;
    /**
     * Holds the last mode (0 to 3) applied by setEditMode; it is set before invalidateOptionsMenu
     * so the rebuilt menu sees the new mode.
     */
    private int editMode;
    /**
     * Read from mediaDatabase.getTotalDuration() during the first layout and used as the upper
     * bound of the trim range in modes 1 and 3.
     */
    private int totalDuration;
    private int mediaDuration;
    private RelativeLayout clipToolsLayout;
    private RelativeLayout settingLayout;
    private LinearLayout bottomLayout;
    private SwitchButton durationSwitch;
    private TextView durationText;
    private TextView minDurationText;
    private TextView maxDurationText;
    private SeekBar durationSeekBar2;
    private RelativeLayout trimPanel;
    private TextView minTrimTimeText;
    private TextView endTimeText;
    private TrimGifSeekBar trimSeekBar;
    private RelativeLayout playerContainer;
    private PreviewPlayer player;
    private ClipManager clipEditor2;
    private boolean isReversed;
    String label;
    final int mMinTrimLength;
    final int maxDuration;
    final int initialIndex;
    final int defaultDuration;
    final int mMaxTrimLength;
    public int glWidth;
    public int glHeight;
    /**
     * Together with frameCount, holds the preview size fitted to the free height; frameCount
     * carries the fitted height, not a count.
     */
    public int playerWidth;
    public int frameCount;
    /**
     * Makes the layout in onWindowFocusChanged run only on the first focus change.
     */
    boolean layoutDone;
    int lastPosition;
    boolean isStopped;
    int requestCode;
    private boolean isLoaded;
    private MediaDatabase mediaDatabase;
    private int clipIndex;
    /**
     * Photo duration in tenths of a second: the slider gives 1 to 100, 101 marks the far-right end
     * that opens the input dialog, and the dialog can set up to 36000.
     */
    private int durationProgress;
    private boolean isActive;
    private boolean glReady;
    /**
     * 0 or 1, loaded from the stored photo option and mirrored by durationSwitch; the duration
     * callbacks read the stored option again rather than this field.
     */
    private int durationEnabled;
    /**
     * 是否有修改数据
     */
    private Boolean hasPendingChanges;
    private int storyBoardHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * Ensures the photo-duration tip is scheduled at most once for each instance of this screen.
     */
    private boolean durationTipShown;

    /**
     * Binds the photo-duration views. Slider position p stands for (p + 1) / 10 seconds, so 0 to
     * 99 covers 0.1 s to 10.0 s, and position 100 is kept for opening the dialog.
     */
    private void initDurationControls() {
        bottomLayout = (LinearLayout) findViewById(R.id.ln_editor_clip_duration);
        durationText = (TextView) findViewById(R.id.tv_duration_touch_tip);
        minDurationText = (TextView) findViewById(R.id.tv_min_duration_time);
        maxDurationText = (TextView) findViewById(R.id.tv_max_duration_time);
        durationSwitch = (SwitchButton) findViewById(R.id.bt_setting_duration_photos);
        durationSeekBar2 = (SeekBar) findViewById(R.id.seekbar_editor_clip_duration);
        durationSeekBar2.setMax(100);
        if (currentClip != null && currentClip.mediaType == VideoEditData.IMAGE_TYPE) {
            // The duration is cut to whole seconds before scaling: 2500 ms gives 2, then 19, which
            // reads as 2.0 s. A clip under one second gives -1, and ProgressBar clamps that to 0.
            int progress = ((int) (currentClip.duration / 1000f)) * 10 - 1;
            // Anything 10 s or longer lands on the far-right position; for example 12000 ms gives
            // 119, which is capped to 100.
            if (progress >= 100) {
                progress = 100;
            }
            durationSeekBar2.setProgress(progress);
        } else {
            // Non-image clips start at position 19, which reads as 2.0 s.
            durationSeekBar2.setProgress(19);
        }
        durationSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtil.d("EditorClipActivity", "onStopTrackingTouch " + "curprogress"
                        + durationProgress);
                MobclickAgent.onEvent(context, "CLICK_EDITORCLIP_DURATION");
                // The 101 marker means the slider was released at its far end. The value is
                // applied as 10 s first, and then the dialog is opened so a longer time can be
                // typed.
                if (durationProgress >= 101) {
                    durationProgress = 100;
                    // Converts tenths of a second to milliseconds: 100 * 1000 / 10 = 10000 ms.
                    int delatalT = durationProgress * 1000 / 10;
                    int iPhotoOption = VideoEditorPrefs.getPhotoOption(context);
                    updateDuration(delatalT, iPhotoOption);
                    showDurationDialog();
                } else {
                    // For example, a release at position 24 leaves durationProgress at 25, which
                    // is passed on as 2500 ms.
                    int delatalT = durationProgress * 1000 / 10;
                    int iPhotoOption = VideoEditorPrefs.getPhotoOption(context);
                    updateDuration(delatalT, iPhotoOption);
                    MobclickAgent.onEvent(context, "CLICK_EDITORCLIP_DURATION");
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtil.d("EditorClipActivity", "onProgressChanged  " + "curprogress"
                        + durationProgress);
                // Only the label and durationProgress change while dragging; updateDuration waits
                // until the touch is released. Position 24 shows "2.5s".
                if (progress <= 99) {
                    durationProgress = progress + 1;
                    String strDuration = EaseUtil.formatFloat((progress + 1) / 10f) + "s";
                    durationText.setText(strDuration);
                } else {
                    // The last position still reads 10.0 s but stores the 101 marker that
                    // onStopTrackingTouch checks.
                    durationProgress = 101;
                    String strDuration = EaseUtil.formatFloat(100 / 10f) + "s";
                    durationText.setText(strDuration);
                }
            }
        });
        // Sets the switch from the stored option; its listener below only updates durationEnabled
        // and does not write the option back.
        durationEnabled = VideoEditorPrefs.getPhotoOption(context);
        if (durationEnabled == 0) {
            durationSwitch.setChecked(false);
        } else {
            durationSwitch.setChecked(true);
        }
        durationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    durationEnabled = 1;
                } else {
                    durationEnabled = 0;
                }
            }
        });
    }


    /**
     * Shows a dialog for typing a photo duration in seconds, with minus and plus buttons that step
     * the typed value by one second.
     */
    protected void showDurationDialog() {
        final Dialog dialog = DialogUtil.createDurationInputDialog(context, null, null);
        final EditText input = (EditText) dialog.findViewById(R.id.dialog_edit);
        final ImageView minusButton = (ImageView) dialog.findViewById(R.id.iv_minus);
        final ImageView plusButton = (ImageView) dialog.findViewById(R.id.iv_plus);
        Button okButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        // Matches the reset in onStopTrackingTouch, so durationProgress holds 100 while the dialog
        // is open.
        durationProgress = 100;
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field or a lone "." counts as the 10 s default.
                float userInputNum = 10f;
                // 检查String是否是float类型
                if (!TextUtils.isEmpty(input.getText().toString()) && !input.getText().toString().trim().equals(".")) {
                    userInputNum = Float.parseFloat(input.getText().toString());
                }
                LogUtil.info("EditorClipActivity", "onClick duration为" + userInputNum);
                // Values outside 0.1 s to 3600 s show a tip and leave the dialog open for another
                // try.
                if (userInputNum > 3600f || userInputNum < 0.1f) {
                    ToastUtil.show(R.string.dialog_duration_more_setting_tip);
                } else {
                    // The cast truncates to tenths: 12.57 gives 125, which becomes 12500 ms and
                    // the label "12.5s".
                    durationProgress = (int) (userInputNum * 10f);
                    int delatalT_int = durationProgress * 1000 / 10;
                    int iPhotoOption = VideoEditorPrefs.getPhotoOption(context);
                    updateDuration(delatalT_int, iPhotoOption);
                    String strDuration = EaseUtil.formatFloat(durationProgress / 10f) + "s";
                    durationText.setText(strDuration);
                    // The slider is synced only for values it can show (1 to 101 tenths); longer
                    // durations leave it where it was.
                    if (durationProgress <= 101) {
                        durationSeekBar2.setProgress(durationProgress - 1);
                    }
                    dialog.dismiss();
                }
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Float userInputNum = 10f;
                if (!TextUtils.isEmpty(input.getText().toString()))
                    userInputNum = Float.parseFloat(input.getText().toString());
                // Steps down only from 1.2 or more, so one press never goes below 0.2; an empty
                // field starts from 10 and becomes 9.0.
                if (userInputNum >= 1.2f) {
                    userInputNum = userInputNum - 1.0f;
                    input.setText(String.valueOf(userInputNum));
                }
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper bound here; the 3600 s limit is checked only when OK is
                // pressed.
                Float userInputNum = 10f;
                if (!TextUtils.isEmpty(input.getText().toString())) {
                    userInputNum = Float.parseFloat(input.getText().toString());
                }
                userInputNum = userInputNum + 1.0f;
                input.setText(String.valueOf(userInputNum));
            }
        });
    }

    /**
     * Re-layouts the screen size again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // isActive is set on every focus change, including loss of focus; the delayed tip in mode
        // 2 checks it.
        isActive = true;
        if (!layoutDone) {
            layoutDone = true;
        } else {
            return;
        }

        int topBarHeight = (int) getResources().getDimensionPixelSize(R.dimen.actionbar_title_height);
        // The preview gets whatever screen height remains after the title bar, storyboard and clip
        // tool bar.
        int elseHeight = (topBarHeight + storyBoardHeight + clipToolsLayout
                .getHeight());
        int previewHeight = VideoEditorApplication.screenHeight - elseHeight;
        playerWidth = glWidth;
        frameCount = glHeight;
        // Only the height is constrained, and the width scales to keep the aspect ratio. A
        // 1080x1920 surface with 1200 px free becomes 675x1200.
        if (glHeight > previewHeight) {
            frameCount = previewHeight;
            playerWidth = (int) ((float) frameCount / glHeight * glWidth);
        }
        // The four preview containers share the same full-width, preview-height box, centred
        // horizontally.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(VideoEditorApplication.screenWidth,
                previewHeight);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        topContainer.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(VideoEditorApplication.screenWidth,
                previewHeight);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        confPreviewContainer.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(VideoEditorApplication.screenWidth,
                previewHeight);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        playerContainer.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(VideoEditorApplication.screenWidth,
                previewHeight);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        momentContainer.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(playerWidth, frameCount);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        zoomImageView.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(VideoEditorApplication.screenWidth,
                topBarHeight + previewHeight);
        bottomContainer.setLayoutParams(lp);
        // The editor content is revealed 200 ms later, after the new layout parameters have been
        // applied.
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                editorContent.setVisibility(View.VISIBLE);
            }
        }, 200);

        // Decode the preview bitmap off the main thread
        new Thread() {
            @Override
            public void run() {
                zoomImageView.setIsZommTouch(false);
                previewBitmap = loadClipBitmap(currentClip, false);
                zoomImageView.setViewSize(viewWidth, viewHeight);
                // A null or recycled bitmap is dropped, so the view keeps its previous image; the
                // setImageBitmap call itself is posted to handler2.
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    handler2.post(new Runnable() {
                        @Override
                        public void run() {
                            zoomImageView.setImageBitmap(previewBitmap);
                        }
                    });
                }
            }
        }.start();

        // updateTempDatabase runs against clipCopy. When no copy exists yet, it is created from
        // currentClip 10 ms later and then used.
        if (clipCopy != null) {
            updateTempDatabase();
        } else {
            handler2.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (clipCopy != null) {
                        updateTempDatabase();
                    } else {
                        clipCopy = (MediaClip) ClipUtil.cloneMediaClipWithoutUri(currentClip);
                        updateTempDatabase();
                    }

                }
            }, 10);
        }
        glReady = FxConfig.glEnabled;
        isLoaded = true;

        // The starting panel state matches the trim layout of setEditMode(1), but without its
        // animation, updateTrimState or range reset.
        bottomContainer.setVisibility(View.GONE);
        editClipGroup.setVisibility(View.GONE);
        storyBoardView.setVisibility(View.GONE);
        settingLayout.setVisibility(View.VISIBLE);

        trimPanel.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);

        editorGlWidth = playerWidth;
        editorGlHeight = frameCount;
        minTrimTimeText.setText(formatTime(0));

        // Frames are requested before the preview check, but the result is stored on the seek bar
        // only when clipEditor2 has a preview.
        boolean flag = trimSeekBar.loadFrames(currentClip.path, currentClip);
        if (clipEditor2.getPreview() != null) {
            // The end label and the seek bar use the whole project's duration, not just the
            // current clip's.
            totalDuration = mediaDatabase.getTotalDuration();
            mediaDuration = totalDuration;
            int displayedDuration = totalDuration;

            trimSeekBar.setTotalDuration(totalDuration, delayHandler);
            trimSeekBar.setMediaDatabase(mediaDatabase, totalDuration);
            endTimeText.setText(formatTime(displayedDuration));

            LogUtil.verbose("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + totalDuration);
            trimSeekBar.framesLoaded = flag;
        }
    }

    /**
     * Mode 0 slides the settings panel away to reveal the clip tools. Mode 1 shows trimming, mode
     * 2 photo duration, and mode 3 the trim panel for reverse; any other value changes nothing.
     */
    private void setEditMode(int mode) {
        switch (mode) {
        case 0:
            bottomContainer.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            // createPanelAnimation(false) returns null when the settings panel is already gone. In
            // that case the storyboard is not re-shown here, because only the animation-end
            // callback makes it visible.
            if (createPanelAnimation(false) != null) {
                settingLayout.startAnimation(createPanelAnimation(false));
            }
            editClipGroup.setVisibility(View.VISIBLE);
            editMode = mode;
            //刷新项目options item，使选项按钮生效状态随之改变
            invalidateOptionsMenu();
            break;
        case 1:
            bottomContainer.setVisibility(View.GONE);
            editClipGroup.setVisibility(View.GONE);
            editMode = mode;
            invalidateOptionsMenu();
            storyBoardView.setVisibility(View.GONE);
            settingLayout.setVisibility(View.VISIBLE);
            trimPanel.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            updateTrimState();
            bottomLayout.setVisibility(View.GONE);
            trimSeekBar.setTrimRange(0, totalDuration);
            trimSeekBar.setProgress(0);
            // An endTime of 0 marks an untrimmed clip, so the label falls back to its full
            // duration.
            minTrimTimeText.setText(formatTime(currentClip.startTime));
            endTimeText.setText(formatTime(currentClip.endTime == 0 ? currentClip.duration
                    : currentClip.endTime));
            settingLayout.startAnimation(createPanelAnimation(true));
            break;
        case 2: {
            bottomContainer.setVisibility(View.VISIBLE);
            editClipGroup.setVisibility(View.GONE);
            editMode = mode;
            invalidateOptionsMenu();
            storyBoardView.setVisibility(View.GONE);
            settingLayout.setVisibility(View.VISIBLE);
            trimPanel.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            durationEnabled = VideoEditorPrefs.getPhotoOption(context);
            if (durationEnabled == 0) {
                durationSwitch.setChecked(false);
            } else {
                durationSwitch.setChecked(true);
            }
            // The tip waits popup_delay_time plus 50 ms and is shown only if the screen is still
            // running and active when the delay ends.
            if (!durationTipShown && currentClip != null) {
                durationTipShown = true;
                if (VideoEditorPrefs.shouldShowImageDurationTip(context)) {
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && isActive) {
                                TipPopup.showTip(context, anchorButton,
                                        R.string.set_duration_for_each_photo, 0, 10, 3, null);
                            }
                        }
                    }, getResources().getInteger(R.integer.popup_delay_time) + 50);
                }
            }
            String strDuration = EaseUtil.formatFloat(currentClip.duration / 1000f) + "s";
            durationText.setText(strDuration);
            // Unlike initDurationControls, this keeps tenths: 2500 ms gives 25 - 1 = 24, the same
            // position the "2.5s" label implies.
            int progress = (int) (currentClip.duration / 1000f * 10f) - 1;
            durationSeekBar2.setProgress(progress);
            settingLayout.startAnimation(createPanelAnimation(true));
            break;
        }
        // Mode 3 matches mode 1 except that it skips updateTrimState.
        case 3:
            bottomContainer.setVisibility(View.GONE);
            editClipGroup.setVisibility(View.GONE);
            editMode = mode;
            invalidateOptionsMenu();
            storyBoardView.setVisibility(View.GONE);
            settingLayout.setVisibility(View.VISIBLE);
            trimPanel.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            trimSeekBar.setTrimRange(0, totalDuration);
            trimSeekBar.setProgress(0);
            minTrimTimeText.setText(formatTime(currentClip.startTime));
            endTimeText.setText(formatTime(currentClip.endTime == 0 ? currentClip.duration
                    : currentClip.endTime));
            settingLayout.startAnimation(createPanelAnimation(true));
            break;
        default:
            break;
        }
    }

    /**
     * With true, the panel rises from one parent height below while fading from 0.8 to 1. With
     * false the motion is reversed, and the panel is hidden and the storyboard shown when it ends.
     * Both run for 300 ms with acceleration.
     */
    private Animation createPanelAnimation(boolean isShowClipTool) {
        float startX = 1f;
        float endX = 0f;
        float startAlpha = 0.8f;
        float endAlpha = 1f;
        if (!isShowClipTool) {
            if (settingLayout.getVisibility() == View.GONE) {
                return null;
            }
            startX = 0f;
            endX = 1f;
            startAlpha = 1f;
            endAlpha = 0.8f;
        }
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation trans = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, startX, Animation.RELATIVE_TO_PARENT, endX);
        trans.setDuration(300);
        trans.setFillAfter(false);
        AlphaAnimation alpha = new AlphaAnimation(startAlpha, endAlpha);
        alpha.setDuration(300);
        alpha.setFillAfter(false);

        animationSet.addAnimation(trans);
        animationSet.addAnimation(alpha);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isShowClipTool) {
                    settingLayout.setVisibility(View.GONE);
                    storyBoardView.setVisibility(View.VISIBLE);
                }
            }
        });
        return animationSet;
    }

    private void handleMute() {
        // Mute applies only to media type 0; any other type shows the picture tip.
        if (currentClip.mediaType != 0) {
            ToastUtil.show(R.string.edit_clip_mute_cannot_support_picture_tip);
        } else {
            MobclickAgent.onEvent(context, "CLICK_EDITORCLIP_MUTE");
            if (currentClip.isMute) {
            }
        }
    }

    private void handleFastForward() {
        if (currentClip.mediaType != 0) {
            ToastUtil.show(R.string.editor_clip_ff_cannot_support_picture_tip);
        } else {
            MobclickAgent.onEvent(context, "CLICK_EDITORCLIP_FF");
            // Clips longer than 5 minutes need a confirmation first
            if (currentClip.duration > 300000 && currentClip.endTime == 0
                    || currentClip.endTime - currentClip.startTime > 300000) {
                View.OnClickListener goOnListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSpeedDialog();
                        MobclickAgent.onEvent(context, "FF_ENCODE_TOO_LONG_GO_ON");
                    }
                };
                MobclickAgent.onEvent(context, "FF_ENCODE_TOO_LONG");
                // Speed settings open only when the user accepts the confirmation; declining does
                // nothing further.
                DialogUtil.showConfirmDialog(this,
                        getString(R.string.editor_clip_ff_video_too_long_tip),
                        goOnListener, null);
            } else {
                showSpeedDialog();
            }
        }
    }

    /**
     * Only media type 0 can be reversed; other types return without any message.
     */
    private void handleReverse() {
        if (currentClip.mediaType == 0) {
            // The smaller side is compared with the limit, so a 3840x2160 clip is checked by its
            // 2160.
            if (Math.min(currentClip.video_w_real, currentClip.video_h_real) > FxConfig.maxReverseResolution) {
                MobclickAgent.onEvent(context, "REVERSE_CLIP_EDIT_SHOW_RESOLUTION_TOO_HIGH");
                ToastUtil.show(context.getResources()
                        .getString(R.string.reverse_4k_video_too_big_tip), -1, 1);
            } else {
                MobclickAgent.onEvent(context, "CLICK_EDITORCLIP_REVERSE");
                // Records the range to reverse, marks the button and title, then switches to mode
                // 3.
                isReversed = true;
                clipStartMs = currentClip.startTime;
                clipEndMs = currentClip.endTime == 0 ? currentClip.duration : currentClip.endTime;
                reverseButton.setSelected(true);
                toolbar.setTitle(getResources().getText(R.string.main_reverse));
                setEditMode(3);
            }
        }
    }

    /**
     * Duplicates the selected clip right after itself in the project and moves the selection to
     * the duplicate.
     */
    private void handleCopy() {
        if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
            int videoCount = 0;
            for (MediaClip clip : mediaDatabase.getClipArray()) {
                videoCount = clip.mediaType == VideoEditData.VIDEO_TYPE ? videoCount + 1 : videoCount;
            }
            // The 60-clip cap counts every video clip in the project and applies only when the
            // clip being copied is a video; images can be copied without a limit.
            if (videoCount >= 60) {
                ToastUtil.show(R.string.tip_config_video_clip_copy_count_60);
                return;
            }
        }
        MobclickAgent.onEvent(context, "CLICK_EDITORCLIP_COPY");
        // Playback is paused first, so the preview is stopped while the clip list changes
        // underneath it.
        if (player.isPlaying()) {
            player.pause();
            player.updatePauseState();
            confPreviewContainer.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
        // A pending zoom or rotation is baked into currentClip and written back at clipIndex
        // before cloning, so the duplicate carries it too.
        if (currentClip.isZoomClip || currentClip.lastRotation != 0) {
            hasPendingChanges = true;
            currentClip = zoomImageView.applyZoom(currentClip, false);
        }
        mediaDatabase.getClipArray().set(clipIndex, currentClip);
        MediaClip clone = (MediaClip) ClipUtil.cloneMediaClipWithoutUri(currentClip);
        if (clone != null) {
            hasPendingChanges = true;
            // The duplicate is inserted after the storyboard's selected item. The storyboard is
            // refreshed, the selection moves onto the copy, and the indexes are renumbered before
            // the copy becomes currentClip.
            mediaDatabase.getClipArray().add(storyBoardView.getSortClipAdapter().getSelectedIndex() + 1, clone);
            storyBoardView.setClipData(mediaDatabase.getClipArray(), storyBoardView.getSortClipAdapter().getSelectedIndex() + 1);
            storyBoardView.getSortClipAdapter().moveSelection(1);
            mediaDatabase.updateIndex();
            currentClip = storyBoardView.getSortClipAdapter().getSelectedClip();
            // Re-selecting refreshes the editor for the duplicate, and clipIndex then follows the
            // storyboard's new selection.
            setSelectedClip(storyBoardView.getSortClipAdapter().getSelectedIndex(), false, false);
            clipIndex = storyBoardView.getSortClipAdapter().getSelectedIndex();
        }
    }


}
