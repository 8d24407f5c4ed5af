/*
 * Sets up the video editor screen around a shared PreviewPlayer (mPlayer), a ClipManager timeline
 * and the MediaDatabase holding the project. init() reads the display size, builds the toolbar and
 * bottom panels, and wires the play, seek, fullscreen-preview, mute and watermark controls. It
 * then registers a Facebook share callback and calls initData() last. Most handlers first check
 * that mPlayer exists and pause playback, audio and services before changing the render time or
 * sound settings. Seek events are not applied directly; they are posted as messages to the
 * handler. init() dereferences uiHandler, handler and editorMode2, so these must be set before it
 * runs.
 */
package com.obsavel.videoeditor.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.tool.IconToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.TipPopup;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import hl.productor.player.PreviewPlayer;
import java.util.List;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Acts as click, touch and seek listener for its own views, and as a material download listener.
 */
public class EditorActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {
    /**
     * Written in init() from the display metrics and shared statically, so every instance sees the
     * last measured size.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Passed as the context to the analytics and settings calls below.
     */
    public static Context sAppContext;
    public static int clipCount = 0;
    public static boolean autoPlay = true;

    private MediaDatabase mediaDatabase;

    private RadioButton mClipButtonFirst;

    private LinearLayout bottomBarLayout;
    private LinearLayout gifPanel;
    private LinearLayout bottomPanel;

    private RelativeLayout fxLayout;

    private RelativeLayout addClipPanel;

    private RelativeLayout glViewContainer, editorContainer;

    private MSeekbarNew progressSeekBar;
    private TextView startTimeText, endTimeText;
    private Button playButton;
    private Button deleteButton;
    private Button fullscreenButton;
    private Button batchEditorButton;
    /**
     * Fullscreen click gate: while locked, clicks are only counted; the count is reset each time
     * the preview is actually opened.
     */
    private boolean fullscreenClickLocked;
    private int fullscreenClickCount;
    /**
     * Set to true whenever the fullscreen preview is launched.
     */
    private boolean isDirty;

    private LinearLayout controlBar;
    private Button clipEditShortcutButton;
    private Button adButton;
    private View divider;

    private Handler uiHandler;

    private String loadType;

    private Toolbar actionBarToolbar;
    int glWidth, glHeight;
    private final int layoutHeight;
    int dialogTypeB;
    Dialog dialog;

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    private boolean dialogShowable;

    final Handler handler;

    private String editorMode2;

    boolean initialized;

    /**
     * Last non-zero video-track volume seen by the mute button, restored to every sound and voice
     * on unmute.
     */
    private int flagAv;
    private boolean isSelecting;

    private PreviewPlayer mPlayer;
    private ClipManager timelineManager;

    private boolean exportEnabled;
    private boolean isSeeking;
    /**
     * Recorded when a seek starts during playback, so the pause it causes can be told apart from a
     * user pause.
     */
    private boolean wasPlayingBeforeSeek;

    private int editorMode;

    private boolean autoPlayDisabled;

    /**
     * Must run on the UI thread, since it binds views, sets the support action bar and posts to
     * uiHandler.
     */
    public void init() {

        LogUtil.debug("TimeTag", "EditorActivity.init() begin");

        getTransparencyBitmap();

        /**获取屏幕大小**/
        DisplayMetrics dm = new DisplayMetrics();
        // Used below to size the preview area and stored in the static screen fields.
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        actionBarToolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        actionBarToolbar.setTitle(getResources().getText(R.string.editor));
        this.setSupportActionBar(actionBarToolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBarToolbar.setNavigationIcon(R.drawable.ic_back_white);

        // The options menu stays disabled for the first two seconds
        exportEnabled = false;
        // Rebuilds the menu now with exportEnabled false; the delayed runnable flips the flag and
        // rebuilds it again 2000 ms later.
        invalidateOptionsMenu();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exportEnabled = true;
                invalidateOptionsMenu();
            }
        }, 2000);

        mClipButtonFirst = (RadioButton) findViewById(R.id.toolbox_preset_time);

        addClipPanel = (RelativeLayout) findViewById(R.id.fm_float_container);
        bottomBarLayout = (LinearLayout) findViewById(R.id.editor_toolbox_container);
        bottomPanel = (LinearLayout) findViewById(R.id.editor_toolbox_container_cloud_eye);
        gifPanel = (LinearLayout) findViewById(R.id.editor_toolbox_container_synmusic);
        // editorMode is fixed to 2 just before the switch, so only the panel layout of case 2 is
        // ever applied here.
        editorMode = 2;
        switch (editorMode) {
            case 2:
                bottomBarLayout.setVisibility(View.GONE);
                gifPanel.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                // The settings item is hidden only when both the toolbar and that menu item exist,
                // which avoids a null dereference.
                if (actionBarToolbar != null && actionBarToolbar.getMenu().findItem(R.id.action_settings) != null)
                    actionBarToolbar.getMenu().findItem(R.id.action_settings).setVisible(false);
                initViews("EDIT1");
                break;
            default:
                break;
        }
        glViewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);

        initialized = true;
        editorContainer = (RelativeLayout) findViewById(R.id.fm_editor);
        // The editor area is given a height equal to the screen width, making it square; on a
        // 1080x1920 screen it becomes 1080x1080.
        RelativeLayout.LayoutParams pparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth);
        editorContainer.setLayoutParams(pparam);
        editorContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the preview only acts during playback: it shows the control bar and
                // locks the play and shortcut buttons for the configured delay, so a double tap
                // cannot fire twice.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    controlBar.setVisibility(View.VISIBLE);
                    playButton.setEnabled(false);
                    clipEditShortcutButton.setEnabled(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                            clipEditShortcutButton.setEnabled(true);
                        }
                    }, getResources().getInteger(R.integer.delay_response_time));
                    setPlayState(mPlayer.isPlaying(), true);
                }
            }
        });
        fxLayout = (RelativeLayout) findViewById(R.id.rl_seekbar);
        startTimeText = (TextView) findViewById(R.id.tx_bar_1);
        endTimeText = (TextView) findViewById(R.id.tx_bar_2);
        // The seek bar starts at 0 and accepts touch; its callbacks post what=5 messages whose
        // bundle "state" is 1 while dragging and 2 on release, with the float position in obj.
        progressSeekBar = (MSeekbarNew) findViewById(R.id.editor_seekbar);
        progressSeekBar.setTouchable(true);
        progressSeekBar.setProgress(0.0f);
        progressSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.OnSeekBarChangeListener() {
            @Override
            public void onSeekEnd(float value) {
                LogUtil.debug("cxs", "OnSeekBarChange value=" + value);
                Message message = new Message();
                message.what = 5;
                Bundle bundle = new Bundle();
                bundle.putInt("state", 2);
                message.setData(bundle);
                message.obj = value;
                handler.sendMessage(message);
            }

            @Override
            public void onSeekStart(float value) {
                if (mPlayer != null) {
                    isSeeking = true;
                    if (mPlayer.isPlaying()) {
                        wasPlayingBeforeSeek = true;
                        mPlayer.pause();
                        mPlayer.stopAudio();
                        pauseAllServices();
                    }
                }
            }

            @Override
            public void onSeekMove(float value) {
                Message message = new Message();
                message.what = 5;
                Bundle bundle = new Bundle();
                bundle.putInt("state", 1);
                message.setData(bundle);
                message.obj = value;
                handler.sendMessage(message);
            }
        });
        deleteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        deleteButton.setVisibility(View.INVISIBLE);
        fullscreenButton = (Button) findViewById(R.id.bt_video_fullscreen);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    // While locked, clicks are only counted until the lock is released
                    if (fullscreenClickLocked) {
                        if (fullscreenClickCount > 2) {
                            fullscreenClickLocked = false;
                        }
                        fullscreenClickCount++;
                    } else {
                        fullscreenClickCount = 0;
                        MobclickAgent.onEvent(sAppContext, "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
                        isDirty = true;
                        Intent intent = new Intent(EditorActivity.this, EditorPreviewActivity.class);
                        // The render time is read once, so the time and the clip index sent to the
                        // preview describe the same position.
                        float editorRenderTime = mPlayer.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex",
                                timelineManager.getClipIndex(editorRenderTime));
                        intent.putExtra("serializableImgData",
                                mediaDatabase);
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        if (mPlayer != null) {
                            intent.putExtra("isPlaying", mPlayer.isPlaying());
                        } else {
                            intent.putExtra("isPlaying", false);
                        }
                        // The preview is opened for a result with request code 15, carrying the
                        // project, the GL size and whether playback was running.
                        startActivityForResult(intent,
                                15);
                    }
                }

            }
        });

        batchEditorButton = (Button) findViewById(R.id.bt_time_batch_editor);
        // The batch duration listener is attached only when loadType is "image".
        if (loadType != null && loadType.equals("image")) {
            batchEditorButton.setVisibility(View.VISIBLE);
            batchEditorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mPlayer) {
                        MobclickAgent.onEvent(sAppContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");
                        if (mPlayer.isPlaying()) {
                            setPlayState(mPlayer.isPlaying(), true);
                        }

                        showDurationBatchDialog();
                    }

                }
            });
        }
        batchEditorButton.setVisibility(View.GONE);

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    MobclickAgent.onEvent(sAppContext, "CLICK_EDITOR_SCREEN_CANCEL_SOUND");
                    // Disabling the button for 1000 ms keeps a quick second tap from toggling mute
                    // again before the audio update finishes.
                    deleteButton.setEnabled(false);
                    deleteButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deleteButton.setEnabled(true);

                        }
                    }, 1000);

                    // The mute tip is scheduled only when muting, not unmuting, and only if the
                    // preference allows it.
                    if (!deleteButton.isSelected()) {
                        if (VideoEditorPrefs.shouldShowMuteTip(EditorActivity.this)) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again when the delay expires, because the activity
                                    // may have closed or dialogs may have been blocked in the
                                    // meantime.
                                    if (!isFinishing() && dialogShowable) {
                                        TipPopup.show(EditorActivity.this, deleteButton,
                                                R.string.click_to_video_mute,
                                                0,
                                                10, 3);
                                    }
                                }
                            }, getResources().getInteger(
                                    R.integer.popup_delay_time));

                        }
                    }

                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                        mPlayer.stopAudio();
                        pauseAllServices();
                    }
                    // Rewinds to the start and redraws the frame, so playback after the volume
                    // change begins from time 0.
                    mPlayer.setRenderTime(0.0f);
                    mPlayer.refreshFrame();
                    // Remember the last non-zero volume so it can be restored on unmute
                    List<SoundEntity> sounds = mediaDatabase.getSoundList();
                    if (sounds != null && sounds.size() > 0) {
                        // Example: if the first sound has musicset_video 50 and the button is
                        // unselected, flagAv becomes 50 and every sound gets 0; on the next tap
                        // the first value is 0, flagAv stays 50 and every sound gets 50 again.
                        int flagt = sounds.get(0).musicset_video;
                        if (flagt != 0) {
                            flagAv = flagt;
                        }
                        for (int g = 0; g < sounds.size(); g++) {
                            SoundEntity sound = sounds.get(g);
                            if (!deleteButton.isSelected()) {
                                sound.musicset_video = 0;
                            } else {
                                sound.musicset_video = flagAv;
                            }
                        }
                    }
                    // Voices go through the same steps and share flagAv, so a non-zero first voice
                    // replaces the volume taken from the sound list.
                    List<SoundEntity> voices = mediaDatabase.getVoiceList();
                    if (voices != null && voices.size() > 0) {
                        int flagt = voices.get(0).musicset_video;
                        if (flagt != 0) {
                            flagAv = flagt;
                        }
                        for (int g = 0; g < voices.size(); g++) {
                            SoundEntity voice = voices.get(g);
                            if (!deleteButton.isSelected()) {
                                voice.musicset_video = 0;
                            } else {
                                voice.musicset_video = flagAv;
                            }
                        }
                    }

                    // Receives the inverse of the button's current selection, the state after this
                    // tap.
                    updateSelectedState(!deleteButton.isSelected(), true);
                    // updateAudio rebuilds the timeline audio off the main thread; onPostExecute
                    // runs back on the UI thread to pass the player state to setPlayState.
                    AsyncTask<Void, Integer, Void> ast = new AsyncTask<Void, Integer, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            timelineManager.updateAudio(mediaDatabase);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            setPlayState(mPlayer.isPlaying(), false);
                        }
                    };

                    ast.execute();
                }
            }
        });

        controlBar = (LinearLayout) findViewById(R.id.ll_video_control);
        playButton = (Button) findViewById(R.id.bt_video_play);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    // Pressing play clears the auto-play block and the selecting flag before
                    // hiding the controls.
                    autoPlayDisabled = false;
                    isSelecting = false;
                    controlBar.setVisibility(View.GONE);
                    playButton.setEnabled(false);
                    clipEditShortcutButton.setEnabled(false);
                    // Receives the playing state as it was before the press, and the buttons stay
                    // disabled for the configured response delay.
                    setPlayState(mPlayer.isPlaying(), true);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                            clipEditShortcutButton.setEnabled(true);
                        }
                    }, getResources().getInteger(R.integer.delay_response_time));
                }
            }
        });

        divider = findViewById(R.id.view_line);

        clipEditShortcutButton = (Button) findViewById(R.id.bt_clip_edit_shortcut);
        clipEditShortcutButton.setOnClickListener(this);

        // The clip edit shortcut and its divider show only when editorMode2 equals
        // "editor_mode_pro", ignoring case; a null editorMode2 throws here.
        if (editorMode2.equalsIgnoreCase("editor_mode_pro")) {
            divider.setVisibility(View.VISIBLE);
            clipEditShortcutButton.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
            clipEditShortcutButton.setVisibility(View.GONE);
        }

        adButton = (Button) findViewById(R.id.bt_watermark);
        adButton.setBackgroundResource(R.drawable.watermark_3d_btn);
        adButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        // The player is reset and services paused only during playback; the
                        // analytics event is recorded whenever a player exists.
                        controlBar.setVerticalGravity(0);
                        resetPlayerView();
                        pauseAllServices();
                    }
                    MobclickAgent.onEvent(sAppContext, "SUB_PAGE_WATERMARK_CLICK");
                }
            }
        });

        // The Facebook SDK reports share outcomes through this manager, which gets them from the
        // activity's result callback.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        MobclickAgent.onEvent(EditorActivity.this, "THEME_UNLOCK_SUCCESS");
                        IconToastUtil.show(R.drawable.ic_theme_unlock, R.string.share_facebook_unlocked, Gravity.CENTER, Toast.LENGTH_LONG);
                        // The unlock flag is saved before the theme adapters refresh, so they can
                        // read the new value; cancel and error show the same failure toast.
                        AppSettings.setFacebookShareUnlocked(sAppContext, Boolean.valueOf(true));
                        refreshThemeAdapters();
                    }

                    @Override
                    public void onCancel() {
                        ToastUtil.show(R.string.share_facebook_unlock_fail);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        ToastUtil.show(R.string.share_facebook_unlock_fail);
                    }
                });

        // Runs after every view above is bound, so data loading can use them.
        initData();
        LogUtil.debug("TimeTag", "EditorActivity.init() end");
    }

    /**
     * Event bus handler: event types 6 through 9 all refresh the theme adapters, and every other
     * type is ignored.
     */
    private class EditorEventListener implements BusEventHandler {

        @Override
        public void onEditorEvent(EditorEvent event) {
            switch (event.getType()) {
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
