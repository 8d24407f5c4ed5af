/*
 * Runs the text-overlay editing screen. A PreviewPlayer renders the project held in mediaDatabase,
 * a TextTimelineView shows the TextEntity spans along the timeline, and a FreePuzzleView draws the
 * selected TextToken over the preview. The timeline callbacks (scroll, drag start, touch up, thumb
 * move, thumb up) turn timeline positions into player seeks and keep currentText, selectedToken
 * and the Add/Confirm buttons in step. Three bound services are paused, resumed, rebound or
 * unbound around the player as editing toggles. initPreview must run before the timeline callbacks
 * do useful work, because it creates the player and clipManager and sets currentTabIndex and
 * lastCenterX. exitWithResult hands the database back to the caller.
 */
package com.obsavel.videoeditor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.TextToken;
import com.obsavel.videoeditor.util.FileUtil;
import hl.productor.fxlib.FxGlobal;
import hl.productor.fxlib.MediaType;
import hl.productor.mediaplayer.PreviewPlayer;
import java.util.ArrayList;
import java.util.List;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

/**
 * Receives its timeline callbacks through TextTimelineView.TextTimelineListener, and material
 * download callbacks through MaterialDownloadListener.
 */
public class ConfigTextActivity extends BaseActivity implements MaterialDownloadListener,
        TextTimelineView.TextTimelineListener {
    private final String activityTag;
    private ConfigTextActivity activityContext;

    private Handler handler;

    private RelativeLayout containerLayout;

    private PreviewPlayer player;

    private ClipManager clipManager;
    private ImageButton toolButton;
    public static boolean isEditing = false;
    /**
     * Static, so it is shared across instances. It is set when a text's overlay is being drawn,
     * and cleared on scroll, drag start, exit and destroy.
     */
    public static boolean isDrawShowing = false;
    private TextTimelineView timelineView;
    private Button addButton;
    private Button confirmButton;
    private ImageButton addTextButton;
    private Button previewButton;
    private TextView currentTimeView;
    private TextView currentTimeView2;
    private MediaDatabase mediaDatabase;

    private TextEntity currentText;
    /**
     * Put back into mediaDatabase by exitWithResult when the editor result is discarded, which
     * undoes every text change made on this screen.
     */
    private ArrayList<TextEntity> originalTextList;
    /**
     * Reinserted at index 0 of the clip array on exit.
     */
    private MediaClip headClip;
    /**
     * Reinserted at the end of the clip array on exit, after headClip has been put back.
     */
    private MediaClip tailClip;
    private FrameLayout commonPreviewContainer;
    private FrameLayout previewContainer;


    private TextToken selectedToken;

    private int currentTabIndex;
    private FreePuzzleView puzzleView;
    List<View> viewList;

    /**
     * Set in initPreview from clipManager.a().s(), in seconds. End-thumb seeks are clamped just
     * below it, and findTextEntityForRenderTime uses it to pick the nudge direction.
     */
    float lastCenterX;
    private boolean isFirstText;
    private boolean isTextAdded;

    /**
     * Static preview surface size. It sizes both the player view and the overlay container, and is
     * returned in the result extras.
     */
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;


    private Boolean isTextChanged;
    private String callerActivityName;

    private boolean previewStatus = false;
    /**
     * One-shot flag. findTextEntityForRenderTime clears it as soon as it reads it, so the end-time
     * nudge happens at most once per setting.
     */
    private boolean isRenderTimeAdjusting;
    /**
     * Seconds. It is passed to player.e() when the preview is built, and is nudged by 1 ms in
     * findTextEntityForRenderTime.
     */
    private float editorRenderTime;
    /**
     * The preview is started on the range clipIndex to clipIndex + 1 via player.a().
     */
    private int clipIndex;
    boolean flag;
    private static int screenWidth;
    private static int screenHeight;


    int tmp_square_center_time_text;
    float scrollOffset;
    boolean isScrolling;

    /**
     * Set when a scroll lands on no text, or outside currentText's span. While it is set,
     * updateTextButtons never shows Add/Confirm, and touch-up locks the timeline.
     */
    private boolean isTimelineLocked;

    private Handler popupHandler;
    private BroadcastReceiver adInstallReceiver;
    /**
     * Paths relative to PathConfig.H(). On exit each one is deleted unless a kept text still
     * refers to it.
     */
    List<String> subtitlePaths;
    List<String> fontList;

    /**
     * For each service, a non-null reference gets c() (b() for the fx service) called directly. A
     * null reference goes to the matching bind method, which then takes its bindService branch.
     */
    private synchronized void refreshServices() {
        if (audioClipService != null) {
            audioClipService.c();
        } else {
            bindAudioService();
        }
        if (voiceClipService != null) {
            voiceClipService.c();
        } else {
            bindVoiceService();
        }
        if (fxSoundService != null) {
            fxSoundService.b();
        } else {
            bindFxService();
        }
    }

    /**
     * Maps previewTime to a clip index through clipManager. For a non-image clip, it converts the
     * value of player.r() into an offset inside the source file, then queues a seek and an x()
     * call.
     */
    private void onPreviewPrepared(final float previewTime) {
        int index;
        if (player != null && clipManager != null) {
            index = clipManager.a(previewTime);
            ArrayList<ClipEntity> clipList = clipManager.a().c();
            if (clipList != null) {
                LogUtil.b("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + index);
                ClipEntity clip = clipList.get(index);
                if (clip.type != MediaType.Image) {
                    // Example: r() = 12.5, clip placed at 10.0 on the timeline, trimmed 3.0 from
                    // its start, gives 12.5 - 10.0 + 3.0 = 5.5 s. That is passed to c() as 5510
                    // ms.
                    float seekVideoTime = player.r() - clip.gVideoClipStartTime + clip.trimStartTime;
                    LogUtil.b("ConfigTextActivity", "prepared===" + player.r() + "===" + clip.gVideoClipStartTime + "===" + clip.trimStartTime + " previewStatus " + previewStatus);
                    // Offsets of 0.1 s or less are not sought, and no seek is queued while
                    // previewStatus is set.
                    if (seekVideoTime > 0.1 && !previewStatus) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.b("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                player.c((int) (seekVideoTime * 1000.0f) + 10);
                            }
                        }, 0);
                    }
                    // Both runnables are posted with zero delay on the same handler, so they run
                    // in posting order: any seek comes before x().
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (player != null) {
                                player.x();
                            }
                        }
                    }, 0);
                }

            }
        }
    }

    /**
     * Converts the timeline position into a render time in milliseconds. It updates the time label
     * and seeks the preview, with player.d(true) set first; the delayed runnable in
     * onTouchTimelineUp later sets d(false).
     */
    @Override
    public void onTimelineScroll(float seekTime) {
        isDrawShowing = false;
        float tmp_renderTime = timelineView.c(seekTime);
        LogUtil.b("ConfigTextActivity", "================>"
                + tmp_renderTime + " | " + (int) tmp_renderTime + " | " + player.r() + " previewStatus:" + previewStatus);
        currentTimeView2.setText(SystemUtility.getTimeMinSecFormt((int) tmp_renderTime));
        player.d(true);
        seekPreviewToTime((int) tmp_renderTime);
        LogUtil.b("ConfigTextActivity", "================>" + player.r());

        // d() looks up the text at a millisecond time. If none covers the scrolled position, the
        // timeline is marked locked.
        if (timelineView.d((int) tmp_renderTime) == null) {
            isTimelineLocked = true;
        }
        // gVideoStartTime and gVideoEndTime are milliseconds. Scrolling past either end of the
        // current text also locks the timeline.
        if (currentText != null && (tmp_renderTime > currentText.gVideoEndTime || tmp_renderTime < currentText.gVideoStartTime)) {
            isTimelineLocked = true;
        }
        LogUtil.b("isDragOutTimenline", "================>" + isTimelineLocked);

    }

    @Override
    public void onTextEntityChanged(TextEntity currentEntity) {
    }


    @Override
    public void onTimelineDragStart(TextTimelineView view) {

        //开始编辑字幕
        if (player != null) {
            // When w() reports true, the player and the three services are halted inline with the
            // same calls pauseAllClipServices and setTextEditVisible use. The preview button and
            // overlay are then shown again.
            if (player.w()) {
                player.t();
                player.a(-1);
                if (voiceClipService != null) {
                    voiceClipService.d();
                }
                if (audioClipService != null) {
                    audioClipService.d();
                }
                if (fxSoundService != null) {
                    fxSoundService.c();
                }
                previewButton.setVisibility(View.VISIBLE);
                puzzleView.setVisibility(View.VISIBLE);
            }

        }
        if (puzzleView != null) {
            isDrawShowing = false;
            puzzleView.setIsDrawShowAll(false);
        }
        // Add and Confirm stay hidden while the timeline is being dragged, so they cannot act on a
        // text whose span is moving.
        addButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
    }

    /**
     * A move picks the text under the release point and snaps the playhead into it. A tap picks
     * the text at the player's current time. Either way, the chosen text is then selected on the
     * overlay and the button state is refreshed.
     */
    @Override
    public void onTouchTimelineUp(boolean isMove, float renderTime) {
        LogUtil.b("xxw2", "onTouchTimelineUp:" + isMove);
        if (isMove) {
            currentText = findTextEntityForRenderTime(renderTime);
            if (currentText != null) {
                // The second-based fields are resynced from the millisecond fields, because the
                // snap below works in seconds.
                currentText.startTime = currentText.gVideoStartTime / 1000.0f;
                currentText.endTime = currentText.gVideoEndTime / 1000.0f;
                float seekTime;
                // Snaps to the nearer half. For a text spanning 2000–6000 ms (midpoint 4.0 s),
                // releasing at 5.1 s seeks to 5.999, and releasing at 3.0 s seeks to 2.001. The 1
                // ms margin keeps the seek inside the span.
                if (renderTime >= (currentText.startTime + currentText.endTime) / 2) {
                    seekTime = currentText.endTime - 0.001f;
                } else {
                    seekTime = currentText.startTime + 0.001f;
                }
                seekToTime(seekTime);
                timelineView.a((int) (seekTime * 1000), false);
                currentTimeView2.setText(SystemUtility.getTimeMinSecFormt((int) (seekTime * 1000)));
                selectedToken = puzzleView.getTokenList().b(0, (int) (renderTime * 1000));

            }
        } else {
            selectedToken = null;
            if (player != null) {
                float second = player.r();
                currentText = timelineView.f(second);
            }
        }
        if (currentText != null) {
            updateTextButtons(currentText);
            puzzleView.getTokenList().a(0, currentText.TextId);
            isDrawShowing = true;
            puzzleView.setIsDrawShow(true);
            // A text without a stored matrix_value is laid out fresh by setupCurrentTextView. One
            // that has one has its existing token fitted instead.
            if (currentText.matrix_value == null) {
                setupCurrentTextView();
            } else {
                selectedToken = puzzleView.getTokenList().d();
                if (selectedToken != null) {
                    fitCurrentText(false);
                }
            }
            Message msg_ss = new Message();
            msg_ss.obj = currentText.effectMode;
            msg_ss.what = 13;
            handler.sendMessage(msg_ss);
            mediaDatabase.updateTextSort(currentText);
        }
        // Also runs when currentText is null, which hides Add/Confirm when the release point holds
        // no text.
        updateTextButtons(currentText);
        // A lock set during the scroll takes effect here. The overlay token becomes draggable, the
        // timeline is locked and the buttons are hidden.
        if (isTimelineLocked) {
            if (puzzleView != null) {
                TextToken token = puzzleView.getTokenList().d();
                if (token != null) {
                    token.a(true);
                }
                puzzleView.setTouchDrag(true);
            }
            timelineView.setLock(true);
            confirmButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            isFirstText = false;
        }

        // 200 ms later the services receive the player position in milliseconds and the w() state.
        // Then d(false) undoes the d(true) set in onTimelineScroll.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audioClipService != null) {
                    audioClipService.a((int) (player.r() * 1000), player.w());
                }
                if (voiceClipService != null) {
                    voiceClipService.a((int) (player.r() * 1000), player.w());
                }
                if (fxSoundService != null) {
                    fxSoundService.a((int) (player.r() * 1000), player.w());
                }
                player.d(false);
            }
        }, 200);
    }

    /**
     * renderTime is in seconds. Normally it returns the text covering renderTime * 1000 ms, for
     * example 3.25 → 3250.
     */
    private TextEntity findTextEntityForRenderTime(float renderTime) {

        LogUtil.b("ConfigTextActivity", "====>findTextEntityForRenderTime");
        TextEntity entity;
        // With the adjusting flag set, the entity comes from timelineView.b(true). If
        // editorRenderTime sits exactly on that entity's endTime, it is nudged 1 ms toward the
        // inside of the project and the player is moved with it.
        if (isRenderTimeAdjusting) {
            isRenderTimeAdjusting = false;
            entity = timelineView.b(true);
            if (entity != null) {
                if (editorRenderTime == entity.endTime) {
                    // Below the project end the nudge goes forward and the lookup is redone at the
                    // new time. At or past it the nudge goes back, and the b(true) entity is kept.
                    if (editorRenderTime < lastCenterX) {
                        editorRenderTime = editorRenderTime + 0.001f;
                        player.e(editorRenderTime);
                        LogUtil.b("ConfigTextActivity", "editorRenderTime=" + editorRenderTime);
                        entity = timelineView.d((int) (editorRenderTime * 1000));

                    } else {
                        editorRenderTime = editorRenderTime - 0.001f;
                        LogUtil.b("ConfigTextActivity", "editorRenderTime=" + editorRenderTime);
                        player.e(editorRenderTime);
                    }
                }
            }

        } else {
            entity = timelineView.d((int) (renderTime * 1000));
        }
        return entity;
    }


    /**
     * thumbType 0 is the start handle and anything else the end handle. The token's visible window
     * follows the handle, and the playhead is moved to it so the frame under the handle is shown.
     */
    @Override
    public void onTextThumbMove(int thumbType, TextEntity currentEntity) {
        float seekTime;
        if (thumbType == 0) {
            if (selectedToken != null) {
                selectedToken.b(currentEntity.gVideoStartTime, currentEntity.gVideoEndTime);
            }
            seekTime = currentEntity.gVideoStartTime / 1000.0f;
            currentEntity.startTime = seekTime - 1;
            currentTimeView2.setText(SystemUtility.getTimeMinSecFormt(currentEntity.gVideoStartTime));
        } else {
            if (selectedToken != null) {
                selectedToken.b(currentEntity.gVideoStartTime, currentEntity.gVideoEndTime);
            }
            seekTime = currentEntity.gVideoEndTime / 1000f;
            currentEntity.endTime = seekTime + 1;
            currentTimeView2.setText(SystemUtility.getTimeMinSecFormt(currentEntity.gVideoEndTime));
            // The end seek is kept below the project length. With lastCenterX = 30.0, an end at
            // 30000 ms seeks to 29.999.
            if (seekTime >= lastCenterX) {
                seekTime = lastCenterX - 0.001f;
            }
        }
        isDrawShowing = true;
        Message msg_ss = new Message();
        msg_ss.obj = currentEntity.effectMode;
        msg_ss.what = 13;
        seekToTime(seekTime);


    }

    /**
     * Commits a handle drag. The start handle may be re-derived from the value of FxGlobal.v()
     * when it lands on a video clip. The end handle is clamped for texts with moveDragList
     * entries. The token window, timeline, label and overlay visibility are then synced to the
     * final span.
     */
    @Override
    public void onTouchThumbUp(int thumbType, TextEntity currentEntity) {
        if (player != null) {
            float seekTime;
            if (thumbType == 0) {
                // seekToTime returns an int time that is used here to find the clip under the new
                // start.
                int startPlayVideoTime = seekToTime(currentEntity.gVideoStartTime / 1000f);
                ClipEntity currentClip = clipManager.a(startPlayVideoTime);
                if (currentClip != null) {
                    if (currentClip.type == MediaType.Video) {
                        int curPlayingTime = FxGlobal.v();
                        LogUtil.b("Text", "ConfigTextActivity onTouchThumbUp curPlayingTime:" + curPlayingTime + " render_time:" + player.r() * 1000);
                        // Example: a clip placed at 10.0 s and trimmed 2.0 s, with v() = 12500,
                        // gives (10.0 - 2.0) * 1000 + 12500 = 20500 ms.
                        int render_time = (int) ((currentClip.gVideoClipStartTime - currentClip.trimStartTime) * 1000) + curPlayingTime;
                        LogUtil.b("Text", "ConfigTextActivity onTouchThumbUp render_time:" + render_time);
                        // A start at or past the end is pulled back to 500 ms before the end. A
                        // start at 20 ms or less is set to 0.
                        if (render_time >= currentEntity.gVideoEndTime) {
                            render_time = currentEntity.gVideoEndTime - 500;
                        }
                        if (render_time <= 20) {
                            render_time = 0;
                        }
                        seekToTime(render_time / 1000f);
                        currentEntity.gVideoStartTime = render_time;
                    }
                }
                if (selectedToken != null) {
                    selectedToken.b(currentEntity.gVideoStartTime, currentEntity.gVideoEndTime);
                }
                currentEntity.startTime = currentEntity.gVideoStartTime / 1000.0f;

                puzzleView.getTokenList().a(0, currentEntity.TextId);

                seekTime = currentEntity.startTime;
            } else {
                if (currentEntity.moveDragList.size() > 0) {
                    if (clipManager != null) {
                        // clipManager.a().s() is the same value initPreview stores in lastCenterX.
                        // With 30.0 the end is capped at 29900 ms, 100 ms before the project end.
                        if (currentEntity.gVideoEndTime >= (clipManager.a().s()) * 1000 - 100) {
                            currentEntity.gVideoEndTime = (int) ((clipManager.a().s()) * 1000 - 100);
                        }
                    }
                }
                if (selectedToken != null) {
                    selectedToken.b(currentEntity.gVideoStartTime, currentEntity.gVideoEndTime);
                }
                currentEntity.endTime = currentEntity.gVideoEndTime / 1000f;
                puzzleView.getTokenList().a(0, currentEntity.TextId);
                // Seeks 1 ms before the end so the frame shown still falls inside the text's span.
                seekTime = currentEntity.endTime - 0.001f;
                seekToTime(seekTime);
            }
            timelineView.a((int) (seekTime * 1000), false);
            currentTimeView2.setText(SystemUtility.getTimeMinSecFormt((int) (seekTime * 1000)));
            updateTextButtons(currentEntity);
            final TextToken token = puzzleView.getTokenList().d();
            if (token != null) {
                token.b(currentEntity.gVideoStartTime, currentEntity.gVideoEndTime);
            }

            if (currentEntity.moveDragList.size() > 0) {
                fitCurrentText(false);
            }
            // Runs 50 ms later, after the seeks above. The overlay is drawn only while the player
            // time in milliseconds lies in the half-open range token.n to token.o.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        if (token != null) {
                            int tmp_render_time = (int) (player.r() * 1000);
                            if (tmp_render_time >= token.n && tmp_render_time < token.o) {
                                isDrawShowing = true;
                                puzzleView.setIsDrawShow(true);
                            } else {
                                puzzleView.setIsDrawShow(false);
                            }
                        }
                    }
                }
            }, 50);
            isTextChanged = true;
            Message msg_ss = new Message();
            msg_ss.obj = currentEntity.effectMode;
            msg_ss.what = 13;
            handler.sendMessage(msg_ss);
        }

    }

    /**
     * true enters editing: the player and services are halted and the text picked by b(true) is
     * selected and fitted. false leaves editing: the overlay and buttons are hidden, the services
     * are rebound or resumed, and the player is started through s().
     */
    private void setTextEditVisible(boolean isVisible) {
        if (isVisible) {
            previewButton.setVisibility(View.VISIBLE);
            puzzleView.setVisibility(View.VISIBLE);
            player.t();
            pauseAllClipServices();
            currentText = timelineView.b(true);
            updateTextButtons(currentText);
            if (currentText != null) {
                puzzleView.getTokenList().a(0, currentText.TextId);
                fitCurrentText(true);
                puzzleView.setIsDrawShow(true);
                mediaDatabase.updateTextSort(currentText);
            }
        } else {
            previewButton.setVisibility(View.GONE);
            puzzleView.setVisibility(View.GONE);
            puzzleView.setIsDrawShowAll(false);
            addButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            // The bind methods call a(player) on already-bound services, which attaches them to
            // the current player instance.
            bindAllServices();
            player.s();
            // a(-1) is only issued when j() is not already -1.
            if (player.j() != -1) {
                player.a(-1);
            }
            timelineView.f();
        }

    }

    /**
     * isUseTextEditor keeps the edited texts; false discards them. Subtitle files are cleaned up
     * on a background thread while the activity restores clips, tears down the player and
     * services, and returns the database with setResult.
     */
    private void exitWithResult(final boolean isUseTextEditor) {
        // Delete subtitle files that no remaining text entity refers to
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    for (String tmpTextkey : subtitlePaths) {
                        boolean isDelteSubfiles = true;
                        // When the edit is discarded, no text is checked, so every listed subtitle
                        // file is deleted. When it is kept, a file survives only if a text with
                        // effectMode 1 points at it.
                        if (isUseTextEditor) {
                            List<TextEntity> entityList = mediaDatabase.getTextList();
                            for (TextEntity texTentity : entityList) {
                                if (texTentity.effectMode == 1) {
                                    if (texTentity.subtitleTextPath.equals(tmpTextkey)) {
                                        isDelteSubfiles = false;
                                    }
                                }
                            }

                        }
                        if (isDelteSubfiles) {


                            FileUtil.d(PathConfig.H() + tmpTextkey);

                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        if (!isUseTextEditor) {
            mediaDatabase.setTextList(originalTextList);
        }

        if (headClip != null) {
            mediaDatabase.getClipArray().add(0, headClip);
        }
        if (tailClip != null) {
            // The size is read after headClip was inserted, so tailClip always ends up last.
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), tailClip);
        }


        // The player is shut down with z() and f() before its view is removed from
        // containerLayout.
        if (player != null) {
            player.z();
            player.f();
        }
        containerLayout.removeAllViews();
        unbindAllServices();
        Intent intent = new Intent(ConfigTextActivity.this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);

        intent.putExtra("glWidthConfig", glViewWidth);
        intent.putExtra("glHeightConfig", glViewHeight);
        intent.putExtra("isConfigTextEditor", isUseTextEditor);
        // The sticker and draw flags are always sent as true, whichever way the text edit ended.
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);


        setResult(8, intent);
        isDrawShowing = false;
        ConfigTextActivity.this.finish();
    }

    @Override
    public void onDestroy() {

        if (timelineView != null) {
            timelineView.a();
        }
        if (puzzleView != null) {
            puzzleView.a();
        }
        isDrawShowing = false;

        try {
            // unregisterReceiver throws when the receiver is not registered. That is caught, so
            // destruction continues to super.onDestroy().
            unregisterReceiver(adInstallReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }




    /**
     * A null reference means not bound. The unbind methods reset it to null, and the bind methods
     * test it to choose between reusing and binding.
     */
    private AudioClipService audioClipService;
    private ServiceConnection audioServiceConnection;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    private ServiceConnection voiceServiceConnection;
    private ServiceConnection fxServiceConnection;

    /**
     * Reuses a bound service by calling c() and attaching the current player. Otherwise it asks
     * the platform to bind, and BIND_AUTO_CREATE creates the service if it is not running. The
     * connection callback arrives later, not during this call.
     */
    private synchronized void bindAudioService() {
        if (audioClipService != null) {
            audioClipService.c();
            audioClipService.a(player);
        } else {
            bindService(new Intent(activityContext, AudioClipService.class), audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if (voiceClipService != null) {
            voiceClipService.c();
            voiceClipService.a(player);
        } else {
            bindService(new Intent(activityContext, VoiceClipService.class), voiceServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindFxService() {
        if (fxSoundService != null) {
            fxSoundService.b();
            fxSoundService.a(player);
        } else {
            bindService(new Intent(this, FxSoundService.class), fxServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }





    /**
     * e() is called before unbinding. The field is then nulled, so the next bind goes through
     * bindService again. Any exception is printed and swallowed, leaving the field as it was.
     */
    private synchronized void unbindAudioService2() {
        try {
            if (audioClipService != null) {
                audioClipService.e();
                unbindService(audioServiceConnection);
                audioClipService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same order as the audio variant: e(), unbind, then null.
     */
    private synchronized void unbindVoiceService() {
        try {
            if (voiceClipService != null) {
                voiceClipService.e();
                unbindService(voiceServiceConnection);
                voiceClipService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same order, with d() as the call made before unbinding.
     */
    private synchronized void unbindFxService() {
        try {
            if (fxSoundService != null) {
                fxSoundService.d();
                unbindService(fxServiceConnection);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order is audio, voice, fx. Each call either resumes an existing service or starts a new
     * bind.
     */
    private synchronized void bindAllServices() {

        bindAudioService();
        bindVoiceService();
        bindFxService();
    }

    private synchronized void unbindAllServices() {

        unbindAudioService2();
        unbindVoiceService();
        unbindFxService();
    }

    /**
     * Null services are skipped, so this is harmless before any binding has completed.
     */
    private synchronized void pauseAllClipServices() {

        if (audioClipService != null) {
            audioClipService.d();
        }
        if (voiceClipService != null) {
            voiceClipService.d();
        }
        if (fxSoundService != null) {
            fxSoundService.c();
        }
    }






    /**
     * renderTime is in milliseconds. It moves the player to that time and, on a video clip, seeks
     * the source file to the matching offset.
     */
    private void seekPreviewToTime(int renderTime) {
        if (player.w()) {
            return;
        }
        // currentTabIndex stays 0 until initPreview's posted runnable stores the project length in
        // ms, so seeks before then are ignored.
        if (currentTabIndex == 0) {
            return;
        }
        // A seek exactly at the project length is moved 1 ms earlier. For example, 30000 becomes
        // 29999, which stays inside the last clip.
        if (renderTime == currentTabIndex) {
            renderTime -= 1;
        }
        float renderTimeSecond = renderTime / 1000.0f;
        player.e(renderTimeSecond);
        ArrayList<ClipEntity> clipList;
        ClipEntity currentClip;
        clipList = clipManager.a().c();
        if (clipList == null) {
            return;
        }
        currentClip = clipList.get(clipManager.a(renderTimeSecond));
        if (currentClip.type == MediaType.Video) {
            // Example: render time 12.0 s in a clip placed at 10.0 s and trimmed 2.0 s gives 12.0
            // - 10.0 + 2.0 = 4.0 s, sent as 4000 ms. Negative offsets are not sought.
            float renderTimeRelatedSecond = renderTimeSecond - currentClip.gVideoClipStartTime;
            float seekVideoTime = renderTimeRelatedSecond + currentClip.trimStartTime;
            if (seekVideoTime >= 0) {
                player.c((int) (seekVideoTime * 1000));
            }
        }
    }

    /**
     * With a text, it marks the text with subtitleIsFadeShow = 1 and shows the buttons only when
     * the timeline is not locked and timelineView.e() is false. It schedules the popup while no
     * text has been added yet. With null, the buttons are hidden. The add-text button is
     * re-enabled in both cases.
     */
    private void updateTextButtons(TextEntity currentEntity) {
        if (currentEntity != null) {
            currentEntity.subtitleIsFadeShow = 1;
            if (!isTimelineLocked && !timelineView.e()) {
                addButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
            }
            if (!isTextAdded) {
                showPopupAfterDelay();
            }
        } else {
            addButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);

        }
        if (!addTextButton.isEnabled()) {
            addTextButton.setEnabled(true);
        }
    }


    /**
     * Rebuilds the preview from scratch. Any old player is detached and released, a new
     * PreviewPlayer is sized to glViewWidth × glViewHeight, and the overlay container gets the
     * same size, centred, so text positions line up with the video.
     */
    private void initPreview() {
        if (callerActivityName != null && callerActivityName.equalsIgnoreCase("gif_photo_activity")
                || callerActivityName != null && callerActivityName.equalsIgnoreCase("gif_video_activity")) {
            // Only for the two gif callers is the preview size recomputed, taken from elements 1
            // and 2 of computeVideoSize().
            int[] editorClipStartTime = computeVideoSize();
            int tmpscreenWidth = editorClipStartTime[0];
            glViewWidth = editorClipStartTime[1];
            glViewHeight = editorClipStartTime[2];
        }
        if (player != null) {
            containerLayout.removeView(player.b());
            player.f();
            player = null;
        }
        EditorSetup.b();
        // Nulling clipManager here means the setup branch below always runs.
        clipManager = null;
        player = new PreviewPlayer(this, handler);
        RelativeLayout.LayoutParams glParams = new RelativeLayout.LayoutParams(
                glViewWidth, glViewHeight);
        player.b().setLayoutParams(glParams);
        EditorSetup.a(glViewWidth, glViewHeight);

        player.b().setVisibility(View.VISIBLE);

        containerLayout.removeAllViews();
        containerLayout.addView(player.b());
        containerLayout.setVisibility(View.VISIBLE);
        puzzleView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams puzzleParams = new FrameLayout.LayoutParams(
                glViewWidth, glViewHeight, Gravity.CENTER);
        commonPreviewContainer.setLayoutParams(puzzleParams);
        if (clipManager == null) {
            player.e(editorRenderTime);
            player.a(clipIndex, clipIndex + 1);
            clipManager = new ClipManager(this, player, handler);
            // Message 8 is sent before the runnable is posted. Both go to the same handler, so the
            // message is handled first.
            Message msg = new Message();
            msg.what = 8;
            handler.sendMessage(msg);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (clipManager.a() != null) {
                        // The project length is stored in seconds and in milliseconds, e.g. 30.5 →
                        // 30500, and the timeline is initialized with it. toolButton is enabled
                        // even when clipManager.a() is null.
                        lastCenterX = clipManager.a().s();
                        currentTabIndex = (int) (lastCenterX * 1000);
                        timelineView.a(mediaDatabase, currentTabIndex);
                        timelineView.setMEventHandler(popupHandler);
                        currentTimeView.setText("" + SystemUtility.getTimeMinSecFormt((int) (lastCenterX * 1000)));
                        LogUtil.b("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + lastCenterX);
                    }
                    toolButton.setEnabled(true);
                }
            });

        }
    }
}
