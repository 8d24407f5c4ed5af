/*
 * Works out and applies one shared duration for the editable clips of the current project, using a
 * seek bar in a dialog, an on-screen slider with a floating label, or a typed number. Both the
 * dialog and the slider first scan the clip list. They split it into fixed-length parts (an
 * appended first or last clip, plus media type 0 clips at their trimmed length) and editable
 * clips, and store the count and the fixed total in fields. The seek bar listeners and
 * showDurationInputDialog reuse those fields, so one of the two scans must run before the entry
 * dialog is used. In mode 0 a seek bar position maps to 0.1–10 s per clip in 0.1 s steps, and the
 * top position opens the text entry for other values; any other mode aims for a 15 s total. Tab
 * selection resets with an indicator animation, and an inner bus listener refreshes theme adapters
 * for certain event codes.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.ProgressTracker;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.EaseUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import hl.productor.player.PreviewPlayer;
import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

// Batch clip-duration dialog and slider, duration entry dialog, tab selection and an inner event listener.
// Members used here but declared elsewhere in the class:
//   void setPlayState(boolean, boolean)
//   void applyBatchDuration(int, int, int, boolean)
//   void showFirstTab(int, boolean)
//   void showSecondTab(int, boolean)
//   void refreshThemeAdapters()
public class EditorActivity extends BaseActivity implements OnClickListener, OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {

    /**
     * Reference width for layout scaling: sizes designed for a 1080 px wide screen are multiplied
     * by screenWidth / 1080 in initDurationSlider.
     */
    public static int screenWidth = 0;
    public static Context appContext;
    private boolean isTabReset;
    /**
     * Set by the dialog's seek bar in the 15 s mode when transitions exist and the per-clip share
     * falls below 1000 ms; passed to applyBatchDuration when the dialog is confirmed.
     */
    private boolean isDialogIgnoreFixedDuration;
    private com.obsavel.videoeditor.ClipManager timelineManager;
    private PreviewPlayer mPlayer;
    private MediaDatabase mediaDatabase;
    private RadioButton mTabRadio0;
    private RadioButton mTabRadio2;
    private RadioButton mTabRadio3;
    private RadioButton mClipButtonFirst;
    private ImageView mTabSlider;
    private RadioGroup mRadioGroup;
    private LinearLayout bottomBar;
    /**
     * Layout of the floating label that follows the slider thumb; only leftMargin changes after it
     * is built.
     */
    private RelativeLayout.LayoutParams mMoveLayoutParams;
    private MSeekbarNew progressSeekBar;
    private TextView mSelectDurationText;
    private SeekBar mDurationSeekBar;
    private TextView endTimeText;
    /**
     * Pixels per seek bar step, so progress * dragScale + xBegain gives the label's left margin.
     */
    private float dragScale;
    /**
     * Per-clip duration in tenths of a second: 1..100 from the seek bar, 101 marks the top
     * position that opens text entry, and the entry dialog may set values up to 36000.
     */
    private int batchDurationProgress;
    private int batchTransDuration;
    private RadioGroup mTabGroupSecond;
    private RadioButton editRadio;
    private RadioButton mTabRadioSecond3;
    private RadioButton mTabRadioSecond0;
    private ImageView indicatorImage;
    private RadioButton mTabRadioSecond1;
    private com.obsavel.videoeditor.view.widget.DownloadHelper mDownloadHelper;
    private int currentTab2;
    /* number of non-video clips whose duration is set in batch */
    private int mClipCount;
    /* total duration of intro/outro clips and video clips */
    private int mFixedClipDuration;
    /* target total duration */
    private int mTargetDuration;
    private Button confirmButton;
    /* duration mode 0: custom duration per clip, otherwise 15s total */
    private int batchDurationMode;
    /* batch clip duration */
    private int batchClipDuration;
    private int curPlayTimeMs;
    private int editorMode;
    /**
     * X position where the tab indicator last stopped; it is the start point of the next indicator
     * animation.
     */
    private int sliderOffset;
    private final int fixedValue;
    private RelativeLayout editorContainer;
    int currentIndex;
    float scaleValue;

    /**
     * Shows the theme tip popup at the bottom of the window only when the preference allows it,
     * after passing the current playing state to setPlayState when the player is running.
     */
    public void showThemeEditTips() {
        if (VideoEditorPrefs.shouldShowEditorThemeFullscreenTip(EditorActivity.appContext)) {
            if (mPlayer != null && mPlayer.isPlaying()) {
                setPlayState(mPlayer.isPlaying(), true);
            }
            ProgressTracker mTifProgressTracker = new ProgressTracker(appContext, R.drawable.ic_themeedit_tips, R.string.click_the_button_set_theme_prologue_epilogue);
            mTifProgressTracker.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Delegates to mDownloadHelper when one exists; the view argument is not read.
     */
    public void remove(View v) {
        if (mDownloadHelper != null) {
            mDownloadHelper.remove();
        }
    }

    /**
     * pop up duration setting dialog
     */
    private void showBatchDurationDialog() {
        // Every later step reads the project and timeline, so nothing is scanned or shown without
        // the player, timeline manager and project.
        if (mPlayer == null || timelineManager == null || mediaDatabase == null) {
            return;
        }

        /* duration mode */
        batchDurationMode = mediaDatabase.durationBatchType;
        /* total transition duration */
        batchTransDuration = mediaDatabase.getTotalTransDuration();

        /* total number of clips */
        int mClipTotalNum = mediaDatabase.getClipArray().size();
        /* intro clip */
        MediaClip mFirstClip = mediaDatabase.getClipArray().get(0);
        // An appended intro clip counts as fixed length and is removed from the clip count, which
        // also moves the scan start past it.
        int mFirstClipDuration = 0;
        boolean isFirstFixedDuration = false;
        if (mFirstClip.isAppendClip) {
            isFirstFixedDuration = true;
            mFirstClipDuration = mFirstClip.duration;
            mClipTotalNum--;
        }
        /* outro clip */
        MediaClip mSecondClip = mediaDatabase.getClipArray().get(
                mediaDatabase.getClipArray().size() - 1);
        // The last clip is checked the same way; an appended outro is dropped from the count, so
        // the scan below stops before it.
        int mSecondClipDuration = 0;
        if (mSecondClip.isAppendClip) {
            mSecondClipDuration = mSecondClip.duration;
            mClipTotalNum--;
        }

        /* total number of video clips */
        int mTotalVideoClipNum = 0;
        /* adjusted total duration of video clips */
        int mStandardNormalClipDuration = 0;
        // Scans exactly mClipTotalNum clips after any intro, e.g. 6 clips with both ends appended
        // gives a count of 4 and indices 1 to 4.
        int mClipStart = (isFirstFixedDuration?1:0);
        for (int i = mClipStart; i < (mClipTotalNum+mClipStart); i++) {
            MediaClip mMC = mediaDatabase.getClipArray().get(i);
            // Media type 0 clips keep their own length and are not editable; a trim range counts
            // only when it is positive and shorter than the full clip, e.g. duration 8000 with
            // trim 2000–5000 adds 3000.
            if(mMC.mediaType == 0){
                int trimScope = mMC.getTrimEndTime() - mMC.getTrimStartTime();
                if(trimScope > 0 && trimScope < mMC.duration){
                    //当有剪辑过的裁剪时间，需要按照裁剪时间来计算长度
                    mStandardNormalClipDuration += trimScope;
                }else{
                    mStandardNormalClipDuration += mMC.duration;
                }
                ++mTotalVideoClipNum;
            }
        }

        /* number of custom editable clips for average target duration */
        mClipCount = mClipTotalNum - mTotalVideoClipNum;
        /* total duration of fixed duration clips (intro/outro and video clips) */
        mFixedClipDuration = mFirstClipDuration + mSecondClipDuration + mStandardNormalClipDuration;

        /* total duration of current timeline (including add clip and transition) */
        int mTimelineDuration = mediaDatabase.getTotalDuration();
        // Timeline length in milliseconds from the timeline manager.
        int totalDuration = (int) (timelineManager.getTimeline().getDurationSeconds() * 1000);
        // Current per-clip share is the time left after transitions and fixed clips divided among
        // editable clips, e.g. (20000 - 2000 - 6000) / 4 = 3000 ms, rounded in float.
        batchClipDuration = Math.round((float)(mTimelineDuration - batchTransDuration - mFixedClipDuration)/(float)mClipCount);

        final Dialog dialog = DialogUtil.showDurationDialog(EditorActivity.this, null);

        /* live display of clip duration selected in progress bar */
        mSelectDurationText = (TextView) dialog.findViewById(R.id.select_duration_textview);
        // The label shows the value in seconds with an "s" suffix.
        mSelectDurationText.setText(EaseUtil.formatFloat(batchClipDuration / 1000.0f) + "s");

        // Progress is the duration in tenths of a second, e.g. 3000 ms gives 30; it is capped at
        // 100, so shares of 10 s or more put the thumb at the end.
        int progress = (int) (batchClipDuration / 1000.0f * 10.0f);
        if (progress >= 100) {
            progress = 100;
        }

        mDurationSeekBar = (SeekBar) dialog.findViewById(R.id.seekbar_duration_bottom);
        mDurationSeekBar.setMax(100);
        mDurationSeekBar.setProgress(progress);
        mDurationSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            // Computes the target total when the thumb is released; the confirm button later
            // applies it, so mTargetDuration holds the value from the last release.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTargetDuration = 0;
                isDialogIgnoreFixedDuration = false;
                // custom duration per clip
                if (batchDurationMode == 0) {
                    // average custom duration
                    if (batchDurationProgress >= 101) {
                        // The top position clamps to 100 tenths, sets the target for 10 s per clip
                        // and opens the text entry for a custom value.
                        batchDurationProgress = 100;
                        mTargetDuration = (batchDurationProgress * 1000 / 10) * mClipCount + batchTransDuration + mFixedClipDuration;
                        showDurationInputDialog();
                    } else {
                        // Target is the sum of all parts, e.g. 4 clips × 3000 + 2000 transitions +
                        // 6000 fixed = 20000 ms.
                        mTargetDuration = mClipCount * batchClipDuration + batchTransDuration + mFixedClipDuration;
                        MobclickAgent.onEvent(EditorActivity.appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                    }

                } else {
                    // The 15 s mode shares what is left of 15000 ms, e.g. (15000 - 2000 - 6000) /
                    // 4 = 1750 ms per clip.
                    mTargetDuration = 15000;
                    batchClipDuration = (mTargetDuration - batchTransDuration - mFixedClipDuration)/mClipCount;
                    // With transitions present and a share under one second, the share becomes
                    // 15000 / count instead, e.g. 4 clips give 3750, and fixed durations are
                    // flagged to be ignored.
                    if(batchTransDuration > 0 && batchClipDuration < 1000){
                        batchClipDuration = mTargetDuration/mClipCount;
                        isDialogIgnoreFixedDuration = true;
                    }
                    MobclickAgent.onEvent(EditorActivity.appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Every thumb move resets progressSeekBar to 0.
                progressSeekBar.setProgress(0.0f);
                // Positions 0..99 map to 1..100 tenths, so position 24 gives 2500 ms; position 100
                // stores the marker 101 and a 10000 ms share.
                if (progress <= 99) {
                    // 0-100 -> 1-101 to map other number seekbars
                    batchDurationProgress = progress + 1;
                    batchClipDuration = batchDurationProgress * 1000
                            / 10;

                    int mTimelineDuration = batchClipDuration * mClipCount + batchTransDuration + mFixedClipDuration;
                    mSelectDurationText.setText(EaseUtil.formatFloat(batchClipDuration / 1000.0f) + "s");
                } else {
                    batchDurationProgress = 101;
                    batchClipDuration = 10 * 1000;
                    int mTimelineDuration = batchClipDuration * mClipCount + batchTransDuration + mFixedClipDuration;
                    mSelectDurationText.setText(EaseUtil.formatFloat(batchClipDuration / 1000.0f) + "s");
                }
            }
        });

        // Confirm closes the dialog, logs the chosen share as an analytics event, then applies it.
        confirmButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                JSONObject params = new JSONObject();
                try {
                    params.put("时长",  EaseUtil.formatFloat(batchClipDuration / 1000.0f) + "s");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.trackEvent("确认时长", params);


                // Applies the share and target, then saves the mode in the project and shows the
                // target as the end time.
                applyBatchDuration(batchClipDuration, mTargetDuration, batchDurationMode,isDialogIgnoreFixedDuration);
                mediaDatabase.durationBatchType = batchDurationMode;
                endTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt(mTargetDuration));
            }
        });

        dialog.show();
    }

    /**
     * Runs the same scan as the dialog but drives an inline seek bar; each release applies a new
     * duration at once.
     */
    private void initDurationSlider() {
        if (mPlayer == null || timelineManager == null || mediaDatabase == null) {
            return;
        }

        /* duration mode */
        batchDurationMode = mediaDatabase.durationBatchType;
        /* total transition duration */
        batchTransDuration = mediaDatabase.getTotalTransDuration();

        /* total number of clips */
        int mClipTotalNum = mediaDatabase.getClipArray().size();
        /* intro clip */
        MediaClip mFirstClip = mediaDatabase.getClipArray().get(0);
        int mFirstClipDuration = 0;
        boolean isFirstFixedDuration = false;
        if (mFirstClip.isAppendClip) {
            isFirstFixedDuration = true;
            mFirstClipDuration = mFirstClip.duration;
            mClipTotalNum--;
        }
        /* outro clip */
        MediaClip mSecondClip = mediaDatabase.getClipArray().get(
                mediaDatabase.getClipArray().size() - 1);
        int mSecondClipDuration = 0;
        if (mSecondClip.isAppendClip) {
            mSecondClipDuration = mSecondClip.duration;
            mClipTotalNum--;
        }

        /* total number of video clips */
        int mTotalVideoClipNum = 0;
        /* adjusted total duration of video clips */
        int mStandardNormalClipDuration = 0;
        int mClipStart = (isFirstFixedDuration?1:0);
        for (int i = mClipStart; i < (mClipTotalNum+mClipStart); i++) {
            MediaClip mMC = mediaDatabase.getClipArray().get(i);
            if(mMC.mediaType == 0){
                int trimScope = mMC.getTrimEndTime() - mMC.getTrimStartTime();
                if(trimScope > 0 && trimScope < mMC.duration){
                    //当有剪辑过的裁剪时间，需要按照裁剪时间来计算长度
                    mStandardNormalClipDuration += trimScope;
                }else{
                    mStandardNormalClipDuration += mMC.duration;
                }
                ++mTotalVideoClipNum;
            }
        }

        /* number of custom editable clips for average target duration */
        mClipCount = mClipTotalNum - mTotalVideoClipNum;
        /* total duration of fixed duration clips (intro/outro and video clips) */
        mFixedClipDuration = mFirstClipDuration + mSecondClipDuration + mStandardNormalClipDuration;

        /* total duration of current timeline (including add clip and transition) */
        int mTimelineDuration = mediaDatabase.getTotalDuration();
        int totalDuration = (int) (timelineManager.getTimeline().getDurationSeconds() * 1000);
        batchClipDuration = Math.round((float)(mTimelineDuration - batchTransDuration - mFixedClipDuration)/(float)mClipCount);

        // affects scaling
        int mbarWidth = 119 * screenWidth / 1080;
        int mbarHeight = 76 * screenWidth / 1080;

        // affects offset
        int marginTop = 30 * screenWidth / 1080 ;
        int xBegain = 96 * screenWidth / 1080;

        // affects drag distance
        int mseekBarWidth = 786 * screenWidth / 1080;

        mMoveLayoutParams = new RelativeLayout.LayoutParams(mbarWidth,
                mbarHeight);
        mMoveLayoutParams.topMargin = marginTop;

        bottomBar = (LinearLayout) findViewById(R.id.move_layout);
        /* live display of clip duration selected in progress bar */
        mSelectDurationText = (TextView) findViewById(R.id.select_duration_textview);
        mSelectDurationText.setText(EaseUtil.formatFloat(batchClipDuration / 1000.0f) + "s");

        // drag distance/progress (0~100)
        dragScale = (mseekBarWidth / 100.0f);

        int progress = (int) (batchClipDuration / 1000.0f * 10.0f);
        if (progress >= 100) {
            progress = 100;
        }
        // Puts the label over the thumb, e.g. at width 1080, dragScale 7.86 and progress 30 give
        // 235 + 96 = 331 px.
        mMoveLayoutParams.leftMargin = (int) (progress * dragScale) + xBegain;
        bottomBar.setLayoutParams(mMoveLayoutParams);
        mDurationSeekBar = (SeekBar) findViewById(R.id.seekbar_duration_bottom);
        TextView mSeekTextView = (TextView) findViewById(R.id.seek_text_2);
        mDurationSeekBar.setMax(100);
        mDurationSeekBar.setProgress(progress);
        mDurationSeekBar
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    // Logs the share, then works out the target the same way as the dialog but
                    // applies it on release instead of waiting for a confirm.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        JSONObject params = new JSONObject();
                        try {
                            params.put("时长",  EaseUtil.formatFloat(batchClipDuration / 1000.0f) + "s");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        StatisticsUtil.trackEvent("确认时长", params);

                        int mTargetDurationTemp = 0;
                        boolean isIgnoreFixedDuration = false;
                        // custom duration per clip
                        if (batchDurationMode == 0) {
                            // average custom duration
                            if (batchDurationProgress >= 101) {
                                // At the top position the 10 s share is applied first, then the
                                // text entry opens for a custom value; the early return skips the
                                // second apply below.
                                batchDurationProgress = 100;
                                mTargetDurationTemp = batchDurationProgress
                                        * 1000
                                        / 10 * mClipCount
                                        + batchTransDuration + mFixedClipDuration;
                                applyBatchDuration(batchClipDuration, mTargetDurationTemp, batchDurationMode,false);
                                mediaDatabase.durationBatchType = batchDurationMode;
                                showDurationInputDialog();
                                return;
                            } else {
                                mTargetDurationTemp = mClipCount
                                        * batchClipDuration
                                        + batchTransDuration + mFixedClipDuration;
                                MobclickAgent.onEvent(EditorActivity.appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                            }

                        } else {
                            // The 15 s mode uses the same fallback as the dialog: below one second
                            // with transitions present, the share becomes 15000 / count.
                            mTargetDurationTemp = 15000;
                            batchClipDuration = (mTargetDurationTemp - batchTransDuration - mFixedClipDuration)/mClipCount;
                            if(batchTransDuration > 0 && batchClipDuration < 1000){
                                batchClipDuration = mTargetDurationTemp/mClipCount;
                                isIgnoreFixedDuration = true;
                            }
                            MobclickAgent.onEvent(EditorActivity.appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                        }
                        // Applies the computed share and target, then saves the mode on the
                        // project.
                        applyBatchDuration(batchClipDuration, mTargetDurationTemp, batchDurationMode,isIgnoreFixedDuration);
                        mediaDatabase.durationBatchType = batchDurationMode;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {

                        // Resets progressSeekBar, then updates the share, the end time and the
                        // label position while the thumb moves.
                        progressSeekBar.setProgress(0.0f);
                        if (progress <= 99) {
                            // 0-100 -> 1-101 to map other number seekbars
                            batchDurationProgress = progress + 1;
                            batchClipDuration = batchDurationProgress * 1000
                                    / 10;

                            // Projected total for the current share, shown as the end time, e.g.
                            // 25 tenths × 4 clips + 2000 + 6000 = 18000 ms.
                            int mTimelineDuration = batchClipDuration * mClipCount + batchTransDuration + mFixedClipDuration;
                            endTimeText.setText(SystemUtility.getTimeMinSecFormt(mTimelineDuration));
                            mMoveLayoutParams.leftMargin = (int) (progress * dragScale) + xBegain;
                            bottomBar.setLayoutParams(mMoveLayoutParams);
                            mSelectDurationText.setText(EaseUtil.formatFloat(batchClipDuration / 1000.0f) + "s");
                        } else {
                            batchDurationProgress = 101;
                            batchClipDuration = 10 * 1000;
                            int mTimelineDuration = batchClipDuration * mClipCount + batchTransDuration + mFixedClipDuration;
                            endTimeText.setText(SystemUtility.getTimeMinSecFormt(mTimelineDuration));
                            mSelectDurationText.setText(EaseUtil.formatFloat(batchClipDuration / 1000.0f) + "s");
                        }

                    }
                });

    }

    /**
     * Takes a per-clip duration in seconds and applies it using mClipCount, batchTransDuration,
     * mFixedClipDuration and batchDurationMode left by the most recent scan.
     */
    protected void showDurationInputDialog() {

        final Dialog dialog = DialogUtil.showDurationEditDialog(this, null, null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        ImageView iv_minus = (ImageView) dialog.findViewById(R.id.iv_minus);
        ImageView iv_plus = (ImageView) dialog.findViewById(R.id.iv_plus);
        Button ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);

        // Stores the top-position value of 100 tenths before any input is accepted.
        batchDurationProgress = 100;
        ok.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Empty input or a lone "." counts as 10 seconds.
                float duration = 10;
                if (!TextUtils.isEmpty(editText.getText().toString())
                        && !editText.getText().toString().trim().equals(".")) {
                    duration = Float.parseFloat(editText.getText()
                            .toString());
                }
                LogUtil.log("EditorActivity", "onClick duration为"+duration);
                // Accepted range is 0.1 to 3600 seconds; values outside it show a toast and keep
                // the dialog open.
                if (duration > 3600){
                    /** 时长最大不能超过60分钟 */
                    ToastUtil.showToast(R.string.dialog_duration_more_setting_tip);
                    return;
                } else if (duration < 0.1f){
                    /** 时长最小不能小于0.1秒 */
                    ToastUtil.showToast(R.string.dialog_duration_more_setting_tip);
                    return;
                }
                // Converts to tenths and truncates, e.g. 12.34 s gives 123 tenths and then 12300
                // ms.
                batchDurationProgress = (int) (duration * 10);
                batchClipDuration = batchDurationProgress * 1000 / 10;
                int mTimelineDurationTemp = batchClipDuration * mClipCount
                        + batchTransDuration + mFixedClipDuration;
                // Applies with the fixed-duration flag off, saves the mode, and updates both the
                // end time and the label.
                applyBatchDuration(batchClipDuration, mTimelineDurationTemp,
                        batchDurationMode,false);
                mediaDatabase.durationBatchType = batchDurationMode;
                endTimeText.setText(SystemUtility.getTimeMinSecFormt(mTimelineDurationTemp));
                mSelectDurationText.setText(EaseUtil.formatFloat(batchClipDuration / 1000.0f) + "s");
                // Moves the seek bar only for values it can show (1..101 tenths map to positions
                // 0..100); longer durations leave it where it is.
                if (batchDurationProgress <= 101) {
                    mDurationSeekBar.setProgress(batchDurationProgress - 1);
                }
                dialog.dismiss();
            }
        });

        // Steps down by one second, but only from 1.2 s or more, so this button never takes the
        // value below 0.2; empty input counts as 10.
        iv_minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Float duration = 10.0f;
                if (!TextUtils.isEmpty(editText.getText().toString())) {

                    duration = Float.parseFloat(editText.getText().toString());

                }

                if (duration >= 1.2f) {
                    float durationF = duration - 1.0f;

                    editText.setText(String.valueOf(durationF));
                }
            }
        });

        // Steps up by one second from the current value, or from 10 when empty; the upper limit is
        // checked only by the OK button.
        iv_plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Float duration = 10.0f;

                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    duration = Float.parseFloat(editText.getText().toString());
                }
                duration = duration + 1.0f;
                editText.setText(String.valueOf(duration));
            }
        });
    }




    /**
     * update tab selection
     */
    private void updateTabSelection() {
        // Mode 0 highlights the first tab of the first group, shows its page and slides the
        // indicator from sliderOffset to that tab.
        if (editorMode == 0) {
            isTabReset = true;
            currentTab2 = 0;
            mTabRadio0.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.theme_color));
            mClipButtonFirst.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
            mTabRadio2.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
            mTabRadio3.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));

            showFirstTab(currentTab2, true);
            mTabRadio0.setChecked(true);
            TranslateAnimation animation = new TranslateAnimation(sliderOffset, mRadioGroup.getChildAt(0).getLeft(), 0, 0);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));

            // Keeps the indicator at its end point after the animation.
            animation.setFillAfter(true); //True:图片停在动画结束位置
            mTabSlider.startAnimation(animation);
            // Stores the new position so the next animation starts from where this one ended.
            sliderOffset = mRadioGroup.getChildAt(0).getLeft();

        } else if (editorMode == 2) {
            // Mode 2 does the same for the second group, unchecking the other three buttons
            // explicitly.
            isTabReset = true;
            currentTab2 = 0;
            mTabRadioSecond0.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.theme_color));
            mTabRadioSecond1.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
            editRadio.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
            mTabRadioSecond3.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
            showSecondTab(currentTab2, true);
            mTabRadioSecond0.setChecked(true);
            mTabRadioSecond1.setChecked(false);
            editRadio.setChecked(false);
            mTabRadioSecond3.setChecked(false);
            TranslateAnimation animation = new TranslateAnimation(sliderOffset, mTabGroupSecond.getChildAt(0).getLeft(), 0, 0);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
            animation.setFillAfter(true); // True:图片停在动画结束位置
            indicatorImage.startAnimation(animation);
            sliderOffset = mTabGroupSecond.getChildAt(0).getLeft();

        }
    }
    //event(编辑事件)
    private class EditorEventListener implements BusEventHandler {
        /**
         * Event codes 6 to 9 refresh the theme adapters; all other codes are ignored.
         */
        @Override
        public void onEditorEvent(EditorEvent event) {
            switch (event.getCode()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshThemeAdapters();
                    break;
                default:
                    break;
            }
        }
    }
}
