/*
 * Hosts text-overlay editing over a video preview. The nested handler turns player messages into
 * updates of the timeline view, the time label, the overlay canvas (puzzleView) and three audio
 * services. Message 3 carries progress and keeps all of these in step. Message 0 handles playback
 * reaching its end, either rewinding a single-text preview or closing a move-drag recording.
 * Messages 13 and 25 push media changes into the clip manager, 8 reloads clips and 26 reports a
 * prepared preview. previewStatus, isMoveDrag, currentText and lastClipIndex are shared between
 * these branches and decide which path each message takes.
 */
package com.obsavel.videoeditor.activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.TextToken;
import com.obsavel.videoeditor.tool.ToastUtil;
import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.MediaType;
import java.util.ArrayList;
import java.util.List;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements
    MaterialDownloadListener, TextTimelineView.TextTimelineListener {
    private static int screenHeight;
    public static boolean isEditing = false;
    public static boolean isDrawShowing = false;
    public static int glViewWidth = 0;
    private MediaDatabase mediaDatabase;
    private Button previewButton;
    private TextView currentTimeView2;
    private TextTimelineView timelineView;
    private ImageButton toolButton;
    private PreviewPlayer player;
    private ClipManager clipManager;
    private Handler handler;
    private FreePuzzleView puzzleView;
    /**
     * While true, playback is recording a movement path for currentText. When playback ends, the
     * recorded entries are stored on the text and its end time is stretched to the end of the
     * timeline.
     */
    private boolean isMoveDrag;
    private TextEntity currentText;
    private Thread colorThread;
    List<String> fontList;
    private final String activityTag;
    /**
     * Clip index seen at the previous progress update. A change means playback crossed a clip
     * boundary and the preview frame may need refreshing.
     */
    int lastClipIndex;
    int editPosition;
    float editTime;
    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    private boolean isUpdating;
    /**
     * Millisecond offset added to the timeline position before it is handed to the audio, voice
     * and sound-effect services.
     */
    private int textTimelineListOffset;
    /**
     * True while only the current text's span is being previewed. Reaching that span's end pauses
     * the player and rewinds to the text's start instead of continuing.
     */
    private boolean previewStatus;
    private FxMoveDragEntity currentMoveDrag;
    /**
     * Buffered path entries, added in full only when currentText has no path entries yet.
     */
    private List<FxMoveDragEntity> moveDragEntities;
    /**
     * Message 8 reloads clips only when this is set.
     */
    private boolean needsReload;

    /**
     * Runs on the handler's thread, so every player, view and service call below happens in
     * message order.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before the player and clip manager exist, or after they are
            // cleared, are dropped.
            if (player == null || clipManager == null) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    // A single-text preview that reaches the end is rewound to the text's start
                    // instead of taking the end-of-playback path below.
                    if (previewStatus && currentText != null) {
                        // 回到最初
                        previewStatus = false;
                        player.pause();
                        pauseAllClipServices();
                        seekToTime(currentText.startTime);
                        // Seconds become milliseconds here, for example a startTime of 2.5 gives
                        // 2500.
                        final int startMsec = (int) (currentText.startTime * 1000);

                        timelineView.seekTo(startMsec, true);
                        currentTimeView2.setText(SystemUtility
                                .getTimeMinSecFormt(startMsec));
                        // After 250 ms the timeline position is checked again. If a late progress
                        // update moved it off the start, it is seeked back without animation and
                        // the buttons are refreshed.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 拖动完成后检测一次
                                if (timelineView.getMsecForTimeline() != startMsec) {
                                    timelineView.seekTo(startMsec, false);
                                    updateTextButtons(currentText);
                                }
                            }
                        }, 250);
                        break;
                    }
                    //播放结束
                    if(isMoveDrag)
                    {
                        // A move-drag recording is closed by hiding the canvas and saving what was
                        // recorded.
                        LogUtil.log("isMoveDrag",isMoveDrag+"  是isMoveDrag");
                        isMoveDrag=false;
                        puzzleView.setVisibility(View.GONE);
                        // If the text already has path entries, only the last pending entry is
                        // appended. Otherwise the whole buffered list becomes its path.
                        if(currentText.moveDragList.size()>0)
                        {
                            currentText.moveDragList.add(currentMoveDrag);
                        }else {
                            currentText.moveDragList.addAll(moveDragEntities);
                        }
                        // The end is placed 0.01 s before the timeline's duration, so a 12.0 s
                        // timeline gives endTime 11.99 and gVideoEndTime 11990.
                        currentText.endTime=clipManager.getTimeline().getDuration()-0.01f;
                        currentText.gVideoEndTime=(int)(currentText.endTime*1000);
                        puzzleView.clearSelection();  //退出txt编辑模式
                        TextToken current=puzzleView.getTokenList().getCurrent();
                        if(current!=null)
                        {
                            // The selected token gets the same range, so the canvas shows the text
                            // for its new span.
                            current.setTimeRange(currentText.gVideoStartTime,currentText.gVideoEndTime);
                        }
                        ToastUtil.show(com.videoeditor.videomaker.photos.music.pictures.R.string.move_drag_video_play_stop);
                        moveDragEntities=null;
                        currentMoveDrag=null;
                    }

                    // All audio services are rewound to zero to match the restart below.
                    if (audioClipService != null) {
                        audioClipService.seekAudio2(0, false);
                    }
                    if (voiceClipService != null) {
                        voiceClipService.seekAudio2(0, false);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seekAudio2(0, false);
                    }
                    previewStatus = false;
                    // Playback restarts from the beginning, and the text at time 0, if any,
                    // becomes the selected one.
                    player.start();
                    puzzleView.setVisibility(View.VISIBLE);

                    currentText = timelineView.findTextAt(0);
                    if (currentText != null) {
                        puzzleView.getTokenList().select(0,
                                currentText.TextId);
                        fitCurrentText(true);
                        isDrawShowing = true;
                        puzzleView.setIsDrawShow(true);
                    } else {
                        // With no text at 0, no overlay is drawn.
                        puzzleView.setIsDrawShowAll(false);
                    }
                    timelineView.isDrawing = false;
                    timelineView.setCurTextEntity(currentText);
                    updateTextButtons(currentText);
                    break;
                }

                case 3: {

                    Bundle bundle = msg.getData();
                    float render_time = bundle.getFloat("cur_time");
                    float total_time = bundle.getFloat("total_time");

                    // 差一毫秒到末尾时按总时长显示
                    int start_time = (int) (render_time * 1000);
                    // A time one millisecond short of the end is shown as the full length. With
                    // total_time 10.0 the limit is 10000, so a start_time of 9999 is shown as
                    // 10000.
                    if (start_time == (int) (total_time * 1000) - 1) {
                        start_time = (int) (total_time * 1000);
                    }

                    // The audio services follow the timeline view's position, not the player time,
                    // so they line up with what the user sees. The audio controller alone is given
                    // the player-derived start_time.
                    int render_time_offset = timelineView.getMsecForTimeline();
                    if (audioClipService != null) {
                        audioClipService.setTimelinePos(textTimelineListOffset + render_time_offset);
                        audioClipService.setTimelineController(clipManager, textTimelineListOffset+start_time);
                    }
                    if (voiceClipService != null) {
                        voiceClipService.setTimelinePos(textTimelineListOffset + render_time_offset);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.setTimelinePos(render_time_offset + textTimelineListOffset);
                    }

                    currentTimeView2.setText(""
                            + SystemUtility.getTimeMinSecFormt(start_time));
                    LogUtil.log("ConfigTextActivity", "================>" + render_time
                            + "--->" + start_time);


                    // At time zero the audio services are stopped if the player is idle. The
                    // timeline and label are reset, and the preview button is shown only while the
                    // player is not playing.
                    if (render_time == 0) {
                        if (!player.isPlaying()) {
                            if (voiceClipService != null) {
                                voiceClipService.stopPlay();
                            }
                            if (audioClipService != null) {
                                audioClipService.stopPlay();
                            }
                            if (fxSoundService != null) {
                                fxSoundService.pausePlay();
                            }
                        }
                        timelineView.seekTo(0, false);
                        currentTimeView2.setText(SystemUtility
                                .getTimeMinSecFormt(0));
                        if (player.isPlaying()) {
                            previewButton.setVisibility(View.GONE);
                        } else {
                            previewButton.setVisibility(View.VISIBLE);
                        }
                        onPreviewPrepared(render_time);
                    } else {
                        if (player.isPlaying()) {
                            LogUtil.log("myView.isPlaying()", "myView.isPlaying()    is");
                            // Preview ends 100 ms before the text's end so it does not run past
                            // the text. With gVideoEndTime 5000, it stops once render_time reaches
                            // 4.9 s.
                            if (previewStatus
                                    && currentText != null
                                    && (render_time * 1000) >= (currentText.gVideoEndTime) - 100) {
                                LogUtil.log("myView.isPlaying()", "myView.isPlaying()   no");
                                previewStatus = false;
                                player.pause();
                                pauseAllClipServices();
                                isDrawShowing = true;
                                // subtitleIsFadeShow is set to 1 and the canvas is shown again
                                // before the rewind to the text's start.
                                currentText.subtitleIsFadeShow = 1;
                                // 移动当前时间
                                seekToTime(currentText.startTime);
                                timelineView.seekTo(
                                        (int) (currentText.startTime * 1000),
                                        false);
                                System.out
                                        .println(currentText.startTime
                                                + " ================>SubtitleByStyle");
                                System.out
                                        .println(player.getCurrentTime()
                                                + " ================>SubtitleByStyle");
                                puzzleView.setVisibility(View.VISIBLE);
                                puzzleView.setIsDrawShow(true);
                                currentTimeView2
                                        .setText(""
                                                + SystemUtility
                                                .getTimeMinSecFormt((int) (currentText.startTime * 1000)));
                                updateTextButtons(currentText);
                            } else {
                                LogUtil.log("myView.isPlaying()", "myView.isPlaying()  isyes ");
                                // During a move-drag recording, once the render time plus 0.25 s
                                // passes the text's end, the end is set to the current render time
                                // in milliseconds.
                                if(isMoveDrag && currentText!=null && (render_time+0.25f) * 1000>currentText.gVideoEndTime){
                                    currentText.gVideoEndTime=(int)(render_time * 1000);
                                }
                                // In normal playback the timeline and label just follow the
                                // player.
                                timelineView.seekTo(start_time, false);
                                LogUtil.log("render_time11",start_time+  "  render_time");
                                currentTimeView2.setText(""
                                        + SystemUtility
                                        .getTimeMinSecFormt(start_time));
                            }
                        }
                    }

                    // Clip-boundary handling is skipped during a single-text preview.
                    if (!previewStatus) {
                        int clipIndex = Integer
                                .valueOf(clipManager.getClipIndexAt(render_time));
                        if (lastClipIndex != clipIndex) {
                            ArrayList<ClipEntity> clipList = clipManager
                                    .getTimeline().getClips();

                            if (clipList != null) {
                                // Both indices must be inside the clip list before either clip is
                                // read.
                                if (lastClipIndex >= 0
                                        && (clipList.size() - 1) >= lastClipIndex
                                        && clipIndex >= 0
                                        && (clipList.size() - 1) >= clipIndex) {
                                    ClipEntity fromClipEntity = clipList
                                            .get(lastClipIndex);
                                    ClipEntity toClipEntity = clipList.get(clipIndex);
                                    // Leaving a video for an image stops the video and refreshes
                                    // the frame. Moving from one image to another only refreshes
                                    // the frame. Any other change needs no action here.
                                    if (fromClipEntity.type == MediaType.Video
                                            && toClipEntity.type == MediaType.Image) {
                                        player.stopVideo();
                                        player.refreshFrame();
                                    } else if (fromClipEntity.type == MediaType.Image
                                            && toClipEntity.type == MediaType.Image) {
                                        player.refreshFrame();
                                    }
                                }
                                // The index is recorded whenever the clip list exists, even if the
                                // range check failed.
                                lastClipIndex = clipIndex;
                            }
                        }
                    }

                    break;
                }

                case 8:
                    // Reloading resets clips to position 0 and puts the player into mode 1.
                    if (needsReload) {
                        clipManager.setMediaDatabase(mediaDatabase);
                        clipManager.reloadClips(true, 0);
                        player.setMode(1);
                    }
                    break;

                case 13:
                    // Arriving here means the pending color work is finished, so the thread
                    // reference is dropped.
                    if (colorThread != null) {
                        colorThread = null;
                    }
                    // isUpdating keeps this update from overlapping another one. A flag of 1
                    // pushes the database into the clip manager, and any other value releases it.
                    if (!isUpdating && clipManager != null) {
                        int flag = (Integer) msg.obj;
                        isUpdating = true;
                        if (flag == 1) {
                            clipManager.updateMedia(mediaDatabase);
                            // An update during a single-text preview stops the player, refreshes
                            // the services and hides the overlay.
                            if(previewStatus)
                            {
                                player.stop();
                                refreshServices();
                                puzzleView.setVisibility(View.GONE);
                                puzzleView.setIsDrawShow(false);
                            }
                        } else {
                            clipManager.releaseMedia(mediaDatabase);
                        }
                        isUpdating = false;
                    }
                    break;
                // Same update or release as message 13, but without the isUpdating check and
                // without touching the preview.
                case 25:
                    if (clipManager != null) {
                        isUpdating = true;
                        int flag = (Integer) msg.obj;
                        if (flag == 1) {
                            clipManager.updateMedia(mediaDatabase);
                        } else {
                            clipManager.releaseMedia(mediaDatabase);
                        }
                        isUpdating = false;
                    }
                    break;
                case 26: {
                    Bundle bundle = msg.getData();
                    boolean isSeek = bundle.getBoolean("state");
                    // The prepared callback is given the player's current time.
                    onPreviewPrepared(player.getCurrentTime());
                    break;
                }
                default:
                    break;
            }
        }

    }

}
