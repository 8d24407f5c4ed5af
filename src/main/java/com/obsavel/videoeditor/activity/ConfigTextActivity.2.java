/*
 * Builds the text-overlay editing screen: initViews finds the preview, timeline and button views,
 * sets up the toolbar, and attaches a gesture listener to the FreePuzzleView overlay. That
 * listener turns gestures on a text token into edits of the selected TextEntity: its offset and
 * matrix, its scale and rotation, and its recorded motion path. Path recording runs in three
 * steps. onMoveText(true) snapshots the text, starts playback and opens the moveDragEntities list.
 * Each move in onTouchChanged then appends one FxMoveDragEntity segment. onUpDateChanged closes
 * the list, merges it into the entity's moveDragList and sets a new end time. After each edit,
 * message 13 or 25 goes to the MessageHandler; fields such as currentText, isMoveDrag and
 * moveDragEntities carry state from one callback to the next.
 */
package com.obsavel.videoeditor.activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.TextToken;
import hl.productor.player.PreviewPlayer;
import java.util.ArrayList;
import java.util.List;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements MaterialDownloadListener, TextTimelineView.TextTimelineListener
{
    public static boolean isEditing = false;
    /**
     * Static GL view size. onTouchCell compares it with the size recorded in the text entity to
     * decide whether the newly selected text must be refitted.
     */
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;
    /**
     * Used in initViews as the preview container's height, with its width matching the parent.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private ConfigTextActivity activityContext;
    private Handler handler;
    private Toolbar toolbar;
    private MediaDatabase mediaDatabase;
    private FrameLayout previewContainer;
    private Button previewButton; //播放按钮
    private TextView currentTimeView;
    private TextView currentTimeView2; //拖拽时实时显示的时间
    private RelativeLayout containerLayout;
    private FrameLayout commonPreviewContainer; //放置预览播放器的容器
    private TextTimelineView timelineView; //字幕时间轴
    private ImageButton addTextButton; //添加新字幕
    private ImageButton toolButton; //删除字幕
    private Button addButton;
    private Button confirmButton;
    private boolean isTimelineLocked;
    private PreviewPlayer player; //预览播放器
    private ClipManager clipManager;
    /**
     * Boxed flag, set to true on every gesture release in onUpDateChanged, even when no text is
     * selected.
     */
    private Boolean isTextChanged;
    private FreePuzzleView puzzleView;
    /**
     * The text being edited. It is null until onTouchCell selects a token or a move falls back to
     * findText at the current playback time.
     */
    private TextEntity currentText;
    List<String> textList;
    boolean isLoaded;
    float curTime;

    private float textSize; //字幕大小
    /**
     * Snapshot taken at edit or move start. In effectMode 1 the live scale is base times gesture
     * scaleX, so with base 1.2 and scaleX 1.5 the subtitleScale becomes 1.8.
     */
    private float baseSubtitleScale; //基准字幕scale
    /**
     * Toggled by onClick so that only every second tap on a selected text opens the edit dialog.
     */
    private boolean isFirstText;
    private boolean previewStatus;
    /**
     * True from onMoveText(true) until the next non-rotation release in onUpDateChanged. While
     * true, onClick does nothing and moves append path segments.
     */
    private boolean isMoveDrag; //是否持续拖动中
    /**
     * Null outside a recording. It is created in onMoveText(true) and cleared once onUpDateChanged
     * has merged it.
     */
    private List<FxMoveDragEntity> moveDragEntities; //用于保留拖动值用于判断拖动结束的状态
    private FxMoveDragEntity currentMoveDrag;
    /**
     * Start of the first recorded segment: the playback time at drag start, or the end of the last
     * path segment kept from an earlier recording.
     */
    private float dragStartTime; //开始拖动时间
    /**
     * End time before recording started. It is restored if the new path ends earlier.
     */
    private float originalEndTime; //原始结束时间
    /**
     * Once the first onTouchCell selection has run, the one-off refit for a changed view size is
     * skipped.
     */
    private boolean isViewSizeAdjusted;

    private void initViews() {
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_conf_text);
        // Width fills the parent and height is screenWidth, so the preview area is as tall as the
        // screen is wide.
        LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(relParams);
        previewButton = (Button) findViewById(R.id.btn_preview_conf_text);
        currentTimeView = (TextView) findViewById(R.id.tv_length_conf_text);
        currentTimeView2 = (TextView) findViewById(R.id.tv_seek_conf_text);
        timelineView = (TextTimelineView)findViewById(R.id.timeline_view_conf_text);
        addTextButton = (ImageButton)findViewById(R.id.ib_add_text_conf_text);
        toolButton = (ImageButton)findViewById(R.id.ib_del_text_conf_text);
        containerLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_text);
        commonPreviewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        ButtonClickListener clickListener = new ButtonClickListener();

        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewContainer.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        toolButton.setOnClickListener(clickListener);
        addTextButton.setOnClickListener(clickListener);
        // Both buttons get click listeners but start disabled, so they deliver no clicks until
        // they are enabled.
        toolButton.setEnabled(false);
        addTextButton.setEnabled(false);
        // The handler must exist before the puzzle listener below is attached, because every edit
        // callback posts messages through it.
        handler = new ConfigTextActivity.MessageHandler();
        timelineView.setOnTimelineListener(this);
        currentTimeView2.setText(SystemUtility.getTimeMinSecFormt(0) + "");

        puzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_conf_text);
        puzzleView.setOnPuzzleListener(new FreePuzzleView.PuzzleListener() {
            // Move and scale/rotate events arrive here while a gesture is in progress; type 1
            // carries a new center, type 3 carries scale and rotation.
            @Override
            public void onTouchChanged(int type, Matrix matrix,float focusX, float focusY,
                          float scaleX, float scaleY, float degree,float[] last4Index, float centerX, float centerY ,
                          float rotationChange,double distance,float rotate_init,boolean isDrawTouchPoint) {
                switch (type) {
                    // If no text is selected, the text visible at the current playback time is
                    // used. If there is none, the touch is ignored.
                    case 1: {
                        if (currentText == null) {
                            currentText = findText(player.getCurrentTime());
                            LogUtil.d("xxw3", "findText is null 找不到字幕");
                            if (currentText == null)
                                return;
                        }

                        LogUtil.d("isMoveDrag是否", isMoveDrag + "111111111111111111isMoveDrag");
                        // While recording, each move adds one segment running from the previous
                        // end to now. With a drag start of 2.0 and callbacks at 2.1 and 2.3, the
                        // segments are [2.0,2.1] and [2.1,2.3].
                        if (isMoveDrag) {
                            int length = moveDragEntities.size();
                            if (length == 0) {
                                currentMoveDrag = new FxMoveDragEntity(dragStartTime, player.getCurrentTime(), centerX, centerY);
                                moveDragEntities.add(currentMoveDrag);//内存中拖动值
                            }else {
                                float currentTime = player.getCurrentTime();
                                // No segment is added at time zero, which keeps a zero-length
                                // segment out of the path.
                                if (currentTime > 0) {
                                    currentMoveDrag = new FxMoveDragEntity(moveDragEntities.get(--length).endTime,
                                            currentTime, centerX, centerY);
                                    moveDragEntities.add(currentMoveDrag);//内存中拖动值
                                    // A new segment goes straight into the entity only if it
                                    // already had a path. Otherwise the whole in-memory list is
                                    // added on release.
                                    if (currentText.moveDragList.size() > 0) {
                                        currentText.moveDragList.add(currentMoveDrag);
                                    }
                                }
                            }
                        } else {
                            // When not recording, a move edits the existing path point for the
                            // current time: the first segment if time is before it, the last if
                            // time is past its end, otherwise the segment containing time. The
                            // loop expects segments ordered by startTime and stops at the first
                            // later one. With segments [0,1] and [1,2] and a time of 1.5, only the
                            // second is moved.
                            int length = currentText.moveDragList.size();
                            if (length > 0) {
                                float currentTime = player.getCurrentTime();
                                FxMoveDragEntity dragEntity = currentText.moveDragList.get(0);
                                if (currentTime <= dragEntity.startTime) {
                                    dragEntity.posX = centerX;
                                    dragEntity.posY = centerY;
                                } else if (currentTime >= currentText.moveDragList.get(--length).endTime) {
                                    dragEntity = currentText.moveDragList.get(length);
                                    dragEntity.posX = centerX;
                                    dragEntity.posY = centerY;
                                } else {
                                    for (FxMoveDragEntity d : currentText.moveDragList) {
                                        if (currentTime >= d.startTime && currentTime < d.endTime) {
                                            d.posX = centerX;
                                            d.posY = centerY;
                                        } else if (d.startTime > currentTime) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        //记录全局当前字幕值，用于切换时间轴保存这些值
                        currentText.offset_x = (int) centerX;
                        // Offsets are cast to int and drop their fractions. The token matrix's
                        // nine values are copied into matrix_value, which Matrix.getValues needs
                        // to be at least nine long.
                        currentText.offset_y = (int) centerY;
                        matrix.getValues(currentText.matrix_value);
                        previewStatus = false;
                        Message msg = new Message();
                        msg.obj = currentText.effectMode;
                        msg.what = 13;
                        handler.sendMessage(msg);
                        // A move pauses playback unless isDrawTouchPoint is true.
                        if (!isDrawTouchPoint && player.isPlaying()) {
                            player.pause();
                        }
                        break;
                    }

                    // Scale or rotate: the focused token's initial rotation and its cell size
                    // under the new matrix are copied into the text, when a focused token exists.
                    case 3:
                        if (currentText != null) {
                            if (puzzleView.getTokenList() != null) {
                                TextToken focusToken = puzzleView.getTokenList().getFocusToken();
                                if (focusToken != null) {
                                    currentText.rotate_init = focusToken.rotateInit;
                                    PointF widthHeight = focusToken.getCellSize(matrix);
                                    currentText.cellWidth = widthHeight.x;
                                    currentText.cellHeight = widthHeight.y;
                                }
                            }
                            currentText.scale_sx = scaleX;
                            currentText.scale_sy = scaleY;

                            // Only effectMode 1 texts derive subtitleScale from the gesture. Other
                            // modes keep their subtitleScale and change only size below.
                            if (currentText.effectMode == 1) {
                                currentText.subtitleScale = baseSubtitleScale * scaleX;
                                LogUtil.d("", "CENTER_ROTATE scale_sx: " + scaleX + " | subtitleScale2: " + currentText.subtitleScale + " | findText.cellWidth:" + currentText.cellWidth);
                            }

                            // Size is always computed from the textSize snapshot, never from the
                            // current size, so repeated callbacks in one gesture do not compound.
                            // A zero or negative scale leaves the size unchanged.
                            if (scaleX > 0) {
                                currentText.size = Tools.scaleSize(textSize, currentText.scale_sx);
                            }
                            matrix.getValues(currentText.matrix_value);

                            if (type == 3) {
                                LogUtil.d("Text", "rotate_init: " + currentText.rotate_init + " | rotationChange:" + rotationChange);
                                // rotate_rest stores this gesture's rotation change, apart from
                                // rotate_init.
                                currentText.rotate_rest = rotationChange;
                            }
                            previewStatus = false;
                            Message msg = new Message();
                            msg.obj = currentText.effectMode;
                            msg.what = 13;
                            handler.sendMessage(msg);
                        }
                        break;

                    default: break;
                }
            }

            // Called when a gesture step completes. A non-rotation release also ends any path
            // recording.
            @Override
            public void onUpDateChanged(int type, Matrix matrix, float focusX,
                          float focusY, float degree, float posX, float posY, boolean isChanged,
                          boolean isChangedFirst) {
                isTextChanged = true;
                if (currentText != null) {
                    if (type == 3) {
                        LogUtil.d("Text", "onUpDateChanged rotate_init: " + currentText.rotate_init + " | rotationChange:" + currentText.rotate_rest);
                    } else {
                        // Ends recording: leaves drag mode, clears drag-select on the timeline and
                        // pauses playback.
                        if (isMoveDrag) {
                            isMoveDrag = false;
                            puzzleView.finishDrag();
                            timelineView.setIsDragSelect(false);
                            //退出正在拖动状态
                            if (player.isPlaying()) {
                                player.pause();
                            }

                            // A final segment runs from the last recorded end to now and ends at
                            // least 0.5 s after the text's start. If the text starts at 3.0 and
                            // now is 3.2, the segment's end becomes 3.5. At time zero the last
                            // recorded segment is reused.
                            if (moveDragEntities != null && moveDragEntities.size() > 0) {
                                float currentTime = player.getCurrentTime();
                                if (currentTime > 0) {
                                    currentMoveDrag = new FxMoveDragEntity(0, currentTime,
                                            posX, posY);
                                    currentMoveDrag.startTime = moveDragEntities.get(moveDragEntities.size() - 1).endTime;
                                    if (currentMoveDrag.endTime - currentText.startTime < 0.5f)
                                    {
                                        currentMoveDrag.endTime = currentText.startTime + 0.5f;
                                    }
                                    moveDragEntities.add(currentMoveDrag);//内存中拖动值
                                } else {
                                    currentMoveDrag = moveDragEntities.get(moveDragEntities.size() - 1);
                                }

                                //调整结束时间
                                if (currentMoveDrag.endTime >= originalEndTime) {
                                    currentText.endTime = currentMoveDrag.endTime;
                                } else {
                                    currentText.endTime = originalEndTime;
                                }
                                // Millisecond copy of the end time, so 6.2 s becomes 6200.
                                currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
                                // An existing path already has the live segments from
                                // onTouchChanged, so only the closing one is added. An empty path
                                // takes the whole list.
                                if (currentText.moveDragList.size() > 0) {
                                    currentText.moveDragList.add(currentMoveDrag);
                                } else {
                                    currentText.moveDragList.addAll(moveDragEntities);
                                }

                            } else {
                                currentText.endTime = originalEndTime;
                                currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
                            }
                            // Cleared so that the next onMoveText(true) starts a new list.
                            moveDragEntities = null;
                            currentMoveDrag = null;

                            // After 100 ms the player seeks to 1 ms before the new end, landing
                            // inside the text's range rather than on its end, and the timeline,
                            // the time label and the focused token's time range are synced to it.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    float endTime = currentText.endTime - 0.001f;
                                    seekToTime(endTime);
                                    timelineView.setTimelineByMsec((int) (endTime * 1000), false);
                                    currentTimeView2.setText(SystemUtility.getTimeMinSecFormt((int) (endTime * 1000)));

                                    TextToken focusToken = puzzleView.getTokenList().getFocusToken();
                                    if (focusToken != null) {
                                        // The token shows the text only between its start and end
                                        // milliseconds, so its range must follow the changed
                                        // gVideoEndTime.
                                        focusToken.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
                                    }
                                    fitCurrentText(false);
                                }
                            }, 100);
                        } else {
                            // This is the same path-point update as during a move, using the
                            // release position posX and posY.
                            int length = currentText.moveDragList.size();
                            if (length > 0) {
                                float currentTime = player.getCurrentTime();
                                FxMoveDragEntity dragEntity = currentText.moveDragList.get(0);
                                if (currentTime <= dragEntity.startTime) {
                                    dragEntity.posX = posX;
                                    dragEntity.posY = posY;
                                } else if (currentTime >= currentText.moveDragList.get(--length).endTime) {
                                    dragEntity = currentText.moveDragList.get(length);
                                    dragEntity.posX = posX;
                                    dragEntity.posY = posY;
                                } else {
                                    for (FxMoveDragEntity d : currentText.moveDragList) {
                                        if (currentTime >= d.startTime && currentTime < d.endTime) {
                                            d.posX = posX;
                                            d.posY = posY;
                                        } else if (d.startTime > currentTime) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        //记录全局当前字幕值，用于切换时间轴保存这些值
                        currentText.offset_x = (int) posX;
                        currentText.offset_y = (int) posY;
                        matrix.getValues(currentText.matrix_value);

                        // Message 25 is sent only when isChanged is false.
                        if (!isChanged) {
                            Message msg = new Message();
                            msg.obj = currentText.effectMode;
                            msg.what = 25;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }

            // Before a text edit, the current scale is snapshotted and the text's values are
            // copied.
            @Override
            public void onEditText() {
                if (currentText != null) {
                    baseSubtitleScale = currentText.subtitleScale;
                    copyTextValue(currentText);
                }
            }

            // Starts recording only when isStart is true and both player and clipManager exist.
            // The size and scale snapshots are taken on every call.
            @Override
            public void onMoveText(boolean isStart) {
                if (currentText != null) {
                    if (player != null && clipManager != null) {
                        if (currentText.effectMode == 0) {
                            textSize = currentText.size;
                        }
                        baseSubtitleScale = currentText.subtitleScale;

                        if (isStart) {
                            moveDragEntities = new ArrayList<FxMoveDragEntity>();
                            dragStartTime = player.getCurrentTime();
                            originalEndTime = currentText.endTime;

                            // Keeps path segments that start at or before the drag time and stops
                            // at the first that starts later, so the path after that point is
                            // recorded again. With [0,1], [1,2], [2,3] and a drag at 1.5, the
                            // first two stay and recording resumes at 2.0.
                            if (currentText.moveDragList.size() > 0) {
                                List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
                                for (FxMoveDragEntity d : currentText.moveDragList) {
                                    if (d.startTime <= dragStartTime) {
                                        moveDragList.add(d);
                                    } else if (d.endTime > dragStartTime) {
                                        break;
                                    }
                                }
                                if (moveDragList.size() > 0) {
                                    dragStartTime = moveDragList.get(moveDragList.size() - 1).endTime;
                                } else {
                                    // If nothing is kept, the text offset is reset to the focused
                                    // token's center point.
                                    if (puzzleView.getTokenList() != null && puzzleView.getTokenList().getFocusToken() != null) {
                                        PointF point = puzzleView.getTokenList().getFocusToken().getCenterPoint();
                                        currentText.offset_x = point.x;
                                        currentText.offset_y = point.y;
                                    }
                                }
                                currentText.moveDragList = moveDragList;
                            }
                            // The end time is stretched to just before the timeline's total
                            // duration (10.0 gives 9.99), so the text stays visible while playback
                            // runs during the drag. The old end is saved in originalEndTime for
                            // restoring on release.
                            currentText.endTime = clipManager.getTimeline().getTotalDuration() - 0.01f;

                            //开始预览
                            previewStatus = false;
                            Message msg = new Message();
                            msg.obj = currentText.effectMode;
                            msg.what = 13;
                            handler.sendMessage(msg);

                            // Playback must advance so that each move callback gets a later time
                            // for its segment.
                            if (!player.isPlaying()) {
                                player.play();
                            }
                            isMoveDrag = true;
                        }
                    }
                }
            }

            // Taps are ignored while recording. With isFirstText false and a text selected, the
            // first tap only sets the flag and the second opens the dialog and clears it. With no
            // text selected, every tap opens the dialog.
            @Override
            public void onClick() {
                if (!isMoveDrag) {
                    if (isFirstText||(!timelineView.hasCurTextEntity())) {
                        isFirstText = false;
                        showEditTextDialog();
                    } else {
                        isFirstText = true;
                    }

                    LogUtil.d("isFirstText", isFirstText + "            isFirstText");

                    // Any tap outside recording leaves token drag mode, unlocks the timeline and
                    // shows the confirm and add buttons again.
                    if (puzzleView != null) {
                        puzzleView.setTouchDrag(false);
                        TextToken focusToken = puzzleView.getTokenList().getFocusToken();
                        if (focusToken != null) {
                            focusToken.setDragging(false);
                        }
                    }
                    timelineView.setLock(false);
                    timelineView.invalidate();
                    confirmButton.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                    isTimelineLocked = false;
                }
            }

            // Finds the token under the touch at the current time in milliseconds. The selection
            // changes only when that token belongs to a different text.
            @Override
            public void onTouchCell(float offset_x, float offset_y) {
                if (currentText != null && player != null && puzzleView.getTokenList() != null) {
                    int index = 0;
                    float currentTime = player.getCurrentTime();
                    TextToken findToken = puzzleView.getTokenList().findTokenAt(index, currentText.TextId, (int)(currentTime * 1000), offset_x,offset_y);

                    if (findToken != null && currentText.TextId != findToken.id) {
                        if (puzzleView != null) {
                            puzzleView.setTouchDrag(true);
                        }
                        findToken.setDragging(true);
                        timelineView.setLock(true);
                        timelineView.invalidate();
                        // The fade flag moves from the old text to the new one, so only the
                        // selected text has subtitleIsFadeShow set to 1.
                        currentText.subtitleIsFadeShow = 0;
                        currentText = timelineView.getTextEntityById(findToken.id);

                        if (currentText != null) {
                            currentText.subtitleIsFadeShow = 1;
                            timelineView.setCurTextEntity(currentText);
                            puzzleView.getTokenList().setFocusToken(0, currentText.TextId);

                            //根据上次记录的不同视图宽高新比例进行调整显示效果
                            if (!isViewSizeAdjusted) {
                                if (currentText.textModifyViewWidth != glViewWidth
                                        || currentText.textModifyViewHeight != glViewHeight) {
                                    fitCurrentText(false);
                                }
                            }

                            fitCurrentText(currentText.effectMode == 1);
                            isViewSizeAdjusted = true;
                            puzzleView.setIsDrawShow(true);
                            // The database sort order is updated for the newly selected text.
                            mediaDatabase.updateTextSort(currentText);
                            //记录全局当前字幕值，用于切换时间轴保存这些值
                            copyTextValue(currentText);
                        }
                    }
                }
            }

            // Shows or hides drag-select on the timeline. Only showing it sends an analytics
            // event.
            @Override
            public void onDragSelect(boolean isVisible) {
                timelineView.setIsDragSelect(isVisible);
                if (isVisible)
                {
                    MobclickAgent.onEvent(activityContext,
                            "CLICK_TOUCH_EVENT_TEXT_DRAG_POINT");
                }
            }
        });
    }
}
