/*
 * Keeps text overlays in a video preview in sync with the render time and the preview size. When
 * the window gains focus while isDirty is set, onWindowFocusChanged finds the text at
 * editorRenderTime and rebuilds the preview. It then posts work that seeks the player, scrolls the
 * timeline and calls setupTextViews. setupTextViews rebuilds a FreePuzzleView token for every
 * stored text and selects the one showing at the player's render time. fitCurrentText moves and
 * rescales that selected token when the preview size differs from the size the text was last
 * edited at, using findMoveDragAt to take the drag-path position for the current time. After a
 * matrix change, a message with what 13 carrying the effectMode goes to the handler.
 */
package com.obsavel.videoeditor.activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.TextToken;
import com.obsavel.videoeditor.tool.ToastUtil;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.PreviewPlayer;
import java.util.List;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;
import text.measure.util.TextMeasureUtil;

public class ConfigTextActivity extends BaseActivity implements MaterialDownloadListener,
        TextTimelineView.TextTimelineListener {
    private static int screenWidth;
    public static boolean is_editing = false;
    public static boolean isDrawShow = false;
    /**
     * Current preview size in pixels; fitCurrentText compares it with each text's recorded
     * textModifyView size to get the scale ratio, and texts take it as their new reference size
     * after a fit.
     */
    public static int glViewWidth_s = 0;
    public static int glViewHeight_s = 0;

    private MediaDatabase mediaDatabase;
    private FrameLayout glViewLayout;
    private Button previewButton;

    private TextView currentTimeView;
    private TextView currentTimeView2;
    private TextTimelineView timelineView;

    private PreviewPlayer player;
    private ClipManager clipManager;

    private Handler handler;

    private FreePuzzleView puzzleView;
    private TextEntity currentText;
    /**
     * Set only when the puzzle view had no centre yet; read once in onInitCell to move the new
     * token back onto the stored offset, then cleared.
     */
    private boolean needsCenterOffset;

    List<String> fontList;
    List<String> fontPathList;
    List<View> viewList;

    float lastRenderTime;
    int lastTimeline;
    int savedScreenWidth;
    /**
     * Gates the reload in onWindowFocusChanged so the rebuild runs once per set, not on every
     * focus change.
     */
    boolean isDirty;

    private float defaultTextSize;
    /**
     * Render time in seconds; every use multiplies it by 1000 to get milliseconds for the player,
     * the timeline and the time label.
     */
    private float editorRenderTime;
    private int clipIndex;
    private boolean hasWindowFocus;
    private boolean hasInitialized;
    private boolean previewStatus;
    private boolean needsReload;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hasWindowFocus = true;
        if (isDirty) {
            isDirty = false;
            lastTimeline = glViewHeight_s;
            savedScreenWidth = glViewWidth_s;
            // The text under editorRenderTime becomes current; it may be null when no text covers
            // that time.
            currentText = mediaDatabase.findTextByTime(editorRenderTime);

            // Texts with effectMode 1 get the fade flag and the global draw flag set before the
            // preview is rebuilt.
            if (currentText != null && currentText.effectMode == 1) {
                currentText.subtitleIsFadeShow = 1;
                isDrawShow = true;
            }

            initPreview();
            // Posted so the seek, the timeline scroll and the token setup run after initPreview,
            // on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    MediaClip clip = mediaDatabase.getClip(clipIndex);
                    if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float st = clipManager.getClipStartTime(clipIndex);
                        // Converts timeline time to a position in the source file, e.g. trim start
                        // 2000 ms, clip start 5.0 s, render time 6.5 s gives 2000 + 1500 = 3500
                        // ms; only video clips are seeked.
                        player.seekVideoTo(clip.getTrimStartTime() + (int) ((editorRenderTime - st) * 1000.0F));

                    }
                    timelineView.scrollToTime((int) (editorRenderTime * 1000.0F), false);
                    currentTimeView2.setText(
                            SystemUtility.getTimeMinSecFormt((int) (editorRenderTime * 1000.0F)));
                    setupTextViews();


                }
            });
            needsReload = true;
        }
    }

    /**
     * Sets the player's render time and returns the index of the clip covering that time, seeking
     * inside it only when it is a video; returns 0 when there is no player.
     */
    private int seekToTime(float time) {
        int position = 0;
        if (player == null) {
            return position;
        }
        player.setRenderTime(time);
        position = clipManager.getClipIndexByTime(time);

        MediaClip clip = mediaDatabase.getClip(position);
        if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
            float st = clipManager.getClipStartTime(position);
            LogUtil.info("seekVideo", "renderTime:" + time + "  previewStatus:" + previewStatus);
            player.seekVideoTo(clip.getTrimStartTime() + (int) ((time - st) * 1000.0F));
        }
        return position;
    }

    /**
     * 将当前字幕的参数设置到 FreePuzzleView 中
     */
    private void setupCurrentTextView() {
        // The Thread is only used as a Runnable, so run executes on the handler's thread; it is
        // never started as a separate thread.
        handler.post(new Thread() {
            @Override
            public void run() {

                // Fresh 9-value array that onInitCell fills from the token matrix; without it
                // getValues would have no target.
                currentText.matrix_value = new float[9];
                final TextToken textToken =
                        puzzleView.addTextToken(currentText.title, currentText.border, 0,
                                currentText.effectMode,
                                currentText.offset_x, currentText.offset_y);

                puzzleView.setOnTokenSelectedListener(new FreePuzzleView.OnTokenSelectedListener() {
                    @Override
                    public void onTokenSelected(TextToken token) {
                        confirmDelete(token);
                    }
                });

                puzzleView.setOnTokenTouchListener(new FreePuzzleView.OnTokenTouchListener() {
                    @Override
                    public void onTokenTouch(TextToken token) {
                        Log.d("scl", "-----------1111111-------3183");
                        toggleMirror();
                    }
                });

                // Copies the token's computed highlight lines back onto the text entity.
                currentText.hightLines = textToken.highLines;
                textToken.setTextSize(currentText.size);
                textToken.setTextColor(currentText.color);
                textToken.setFont(null, currentText.font_type);
                // Token time range is kept in milliseconds, converted from the entity's seconds.
                textToken.setTimeRange((int) (currentText.startTime * 1000.0F),
                        (int) (currentText.endTime * 1000.0F));
                puzzleView.setVisibility(View.VISIBLE);
                textToken.setActive(false);
                textToken.setTokenId(currentText.TextId);
                textToken.setFxTokenListener(new TextToken.FxTokenListener() {
                    @Override
                    public void onInitCell(float[] rect, Matrix m) {

                        if (currentText != null) {
                            textToken.setCenter(currentText.offset_x, currentText.offset_y);
                            // Compares as ints, so a sub-pixel difference does not trigger a move;
                            // the correction happens at most once because the flag is cleared.
                            if (needsCenterOffset
                                    && (int) textToken.getCenter().y
                                    != currentText.offset_y) {
                                needsCenterOffset = false;
                                LogUtil.debug("xxw2",
                                        "OnInitCell centerY:" + textToken.getCenter().y + "  | textPosY:"
                                                + currentText.offset_y);
                                puzzleView.moveTokenTo((float) (int) currentText.offset_x,
                                        (float) (int) currentText.offset_y);
                            }

                            //记录当前字幕矩阵信息
                            textToken.getMatrix().getValues(currentText.matrix_value);
                            PointF centerPointF = textToken.getCenter();
                            currentText.offset_x = centerPointF.x;
                            currentText.offset_y = centerPointF.y;
                            // Message 13 carries the effectMode and asks the handler to refresh
                            // the text render after the matrix was saved.
                            Message msg = new Message();
                            msg.obj = currentText.effectMode;
                            msg.what = 13;
                            handler.sendMessage(msg);
                        }
                    }
                });
            }
        });
    }


    /**
     * Rebuilds tokens for every stored text that has a saved matrix, selects the text visible at
     * the player's render time, and finally refreshes the text buttons even when none is current.
     */
    private void setupTextViews() {

        // A centre of 0,0 means the view has no layout centre yet, so the token is placed at the
        // shared temporary centre and the later onInitCell is told to correct the position.
        if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
            LogUtil.debug("xxw2",
                    "initTextFreePuzzleView centerX:"
                            + puzzleView.centerX + "  | centerY:" + puzzleView.centerY);
            LogUtil.debug("xxw2",
                    "initTextFreePuzzleView centerTmpX:"
                            + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);

            //初始化 FreePuzzleView 圆心
            puzzleView.moveTokenTo(FreePuzzleView.centerTmpX,
                    FreePuzzleView.centerTmpY);

            needsCenterOffset = true;
        }

        // With no texts nothing is built and currentText stays as it was before the buttons are
        // updated.
        if (mediaDatabase.getTextList().size() > 0) {
            FxConfig.isTextMode = true;
            puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
            for (final TextEntity textEntity : mediaDatabase.getTextList()) {

                // Only texts with a saved matrix get a token here; a current text without one is
                // built by setupCurrentTextView further down.
                if (textEntity.matrix_value != null) {
                    // A non-zero border origin is reset to 0,0 with the text's measured size at
                    // defaultTextSize, so the restored matrix applies to an unscaled background.
                    if (textEntity.border[0] != 0 || textEntity.border[1] != 0) {
                        //需要将背景图设置成原始大小信息
                        int[] tmpWH = TextMeasureUtil.measureText(
                                textEntity.title, defaultTextSize, textEntity.font_type);
                        textEntity.setBorder(new int[]{0, 0,
                                (tmpWH[0]), (tmpWH[1])});
                    }


                    final TextToken textToken =
                            puzzleView.addTextToken(
                                    textEntity.title,
                                    textEntity.border, 0, textEntity.effectMode, textEntity.offset_x,
                                    textEntity.offset_y);

                    puzzleView.setOnTokenSelectedListener(new FreePuzzleView.OnTokenSelectedListener() {
                        @Override
                        public void onTokenSelected(TextToken token) {
                            confirmDelete(token);
                        }
                    });

                    puzzleView.setOnTokenTouchListener(new FreePuzzleView.OnTokenTouchListener() {
                        @Override
                        public void onTokenTouch(TextToken token) {
                            ToastUtil.showToast("\u955c\u50cf\u70b9\u51fb\u4e0a\u5c42\u54cd\u5e94");
                            Log.d("scl", "-----------1111111-------3285-----------" + glViewWidth_s);
                            toggleMirror();
                        }
                    });
                    textToken.setTokenId(textEntity.TextId);
                    textToken.setTimeRange((int) (textEntity.startTime * 1000.0F),
                            (int) (textEntity.endTime * 1000.0F));
                    textToken.setFxTokenListener(new TextToken.FxTokenListener() {
                        @Override
                        public void onInitCell(float[] rect, Matrix m) {

                        }
                    });

                    puzzleView.setResetLayout(false);
                    puzzleView.setBorder(textEntity.border);
                    textToken.setActive(false);
                    textToken.setTextSize(textEntity.freeTextSize);
                    textToken.setTextColor(textEntity.color);
                    textToken.setFont(null, textEntity.font_type);
                    textToken.setTimeRange((int) (textEntity.startTime * 1000.0F),
                            (int) (textEntity.endTime * 1000.0F));
                    // A stored non-zero initial rotation replaces the token's default rotation.
                    if (textEntity.rotate_init != 0.0F) {
                        textToken.rotateInit = textEntity.rotate_init;
                        textToken.useDefaultRotate = false;
                    }

                    // Restoring the saved matrix reproduces the text's earlier position, rotation
                    // and scale without recomputing them.
                    Matrix matrix = new Matrix();
                    matrix.setValues(textEntity.matrix_value);
                    textToken.setMatrix(matrix);
                    if (textEntity.sort > -1) {
                        copyTextValue(textEntity);
                    }
                }
            }

            // Captured as final so the delayed touch-up replay below uses the same time even if
            // playback moves on.
            final float time = player.getRenderTime();
            currentText = findTextEntityForRenderTime(time);
            //设置当前时间显示字幕
            if (currentText != null) {
                currentText.subtitleIsFadeShow = 1;
                isDrawShow = true;
                // A text never laid out has no matrix, so a new token is created and its matrix is
                // captured in onInitCell.
                if (currentText.matrix_value == null) {
                    puzzleView.setIsDrawShow(true);
                    setupCurrentTextView();
                } else {
                    // Selecting the current text's token first is what lets fitCurrentText find it
                    // through getSelectedToken.
                    puzzleView.getTokenList().selectToken(0, currentText.TextId);
                    // Delayed 250 ms, so the restored tokens are on screen before being moved or
                    // scaled.
                    handler.postDelayed(new Thread() {
                        @Override
                        public void run() {
                            puzzleView.setVisibility(View.VISIBLE);
                            puzzleView.setIsDrawShow(true);

                            boolean needsAdjust = false;
                            // A preview size different from the size the text was edited at means
                            // its position and scale must be converted.
                            if (currentText.textModifyViewWidth != glViewWidth_s ||
                                    currentText.textModifyViewHeight != glViewHeight_s) {
                                needsAdjust = true;
                            }
                            if (needsAdjust
                                    && currentText.effectMode == 1) {
                                Message msg = new Message();
                                msg.obj = currentText.effectMode;
                                msg.what = 13;
                                handler.sendMessage(msg);
                            }
                            if (currentText.textModifyViewWidth != glViewWidth_s ||
                                    currentText.textModifyViewHeight != glViewHeight_s) {
                                fitCurrentText(false);

                            }
                            fitCurrentText(false);
                            // For effectMode 1 texts that were adjusted, the timeline touch-up is
                            // replayed 500 ms later at the captured time.
                            if (needsAdjust && currentText.effectMode == 1) {
                                handler.postDelayed(new Thread() {
                                    @Override
                                    public void run() {
                                        onTouchTimelineUp(false, time);
                                    }
                                }, 500L);
                            }
                        }
                    }, 250L);

                }

                copyTextValue(currentText);
            }
        }
        updateTextButtons(currentText);
    }

    /**
     * Ratio example: edited at 720x1280 and now 360x800 gives min(0.5, 0.625) = 0.5; a zero
     * recorded size falls back to the current size, which gives 1 and no scaling.
     */
    private void fitCurrentText(boolean doChangeSubtitle) {
        TextToken findToken = puzzleView.getTokenList().getSelectedToken();
        if (findToken == null) {
            return;
        }
        if (currentText == null) {

            return;
        }
        float baseWidth = currentText.textModifyViewWidth == 0.0F ? glViewWidth_s
                : currentText.textModifyViewWidth;
        float baseHeight = currentText.textModifyViewHeight == 0.0F ? glViewHeight_s
                : currentText.textModifyViewHeight;

        float widthRatioScreen = glViewWidth_s / baseWidth;
        float heightRatioScreen = glViewHeight_s / baseHeight;
        float ratio = Math.min(widthRatioScreen, heightRatioScreen);

        float currentTime = player.getRenderTime();

        boolean changed = false;
        // Other texts with a drag path that are showing now are selected in turn and moved to
        // their scaled path position; the fade flag is cleared on every text first.
        for (TextEntity textEntity : mediaDatabase.getTextList()) {
            textEntity.subtitleIsFadeShow = 0;
            if (textEntity.id != currentText.id
                    && textEntity.moveDragList.size() != 0) {
                // Active range is half-open: a text ending at 4.0 s is not shown at exactly 4.0 s.
                if (currentTime >= textEntity.startTime
                        && currentTime < textEntity.endTime) {
                    puzzleView.getTokenList().selectToken(0, textEntity.TextId);
                    float targetX = textEntity.offset_x;
                    float targetY = textEntity.offset_y;
                    if (textEntity.moveDragList.size() > 0) {
                        FxMoveDragEntity fxMoveDragEntity =
                                findMoveDragAt(textEntity, currentTime);
                        if (fxMoveDragEntity != null) {
                            targetX =
                                    fxMoveDragEntity.posX;
                            targetY =
                                    fxMoveDragEntity.posY;
                        }
                    }
                    // Positions scale per axis, e.g. x = 100 with a base width of 720 and a
                    // preview width of 360 becomes 50.
                    targetX = targetX * glViewWidth_s / baseWidth;
                    targetY = targetY * glViewHeight_s / baseHeight;
                    PointF currentCenter = findToken.getCenter();
                    if ((int) currentCenter.x != (int) targetX
                            || (int) currentCenter.y != (int) targetY) {
                        puzzleView.moveTokenTo(targetX, targetY);

                    }
                }

            }
        }
        // Only the current text keeps the fade flag, and its token is selected again so the
        // following move and scale act on it.
        currentText.subtitleIsFadeShow = 1;
        puzzleView.getTokenList().selectToken(0, currentText.TextId);
        float targetX = currentText.offset_x;
        float targetY = currentText.offset_y;
        FxMoveDragEntity fxMoveDragEntity2 = null;
        if (currentText.moveDragList.size() > 0) {
            fxMoveDragEntity2 = findMoveDragAt(currentText, currentTime);
            if (fxMoveDragEntity2 != null) {
                targetX =
                        fxMoveDragEntity2.posX;
                targetY =
                        fxMoveDragEntity2.posY;
            }
        }
        targetX = targetX * glViewWidth_s / baseWidth;
        targetY = targetY * glViewHeight_s / baseHeight;

        PointF currentCenter = findToken.getCenter();
        // Truncated to int so that rounding noise alone does not count as a change.
        if ((int) currentCenter.x != (int) targetX
                || (int) currentCenter.y != (int) targetY) {
            puzzleView.moveTokenTo(targetX, targetY);

            changed = true;
        }

        // Uniform scale by the smaller axis ratio keeps the text's aspect while fitting the new
        // preview.
        if (ratio != 1.0F) {
            puzzleView.scaleToken(ratio, ratio, 0.0F);

            changed = true;
        }
        if (changed) {
            // The size is scaled and the new preview size recorded only once per size change, so a
            // later call computes ratio 1 and does not shrink the text again; size 40 at ratio 0.5
            // becomes 20.
            if (currentText.textModifyViewWidth != glViewWidth_s
                    || currentText.textModifyViewHeight != glViewHeight_s) {

                currentText.size = currentText.size * ratio;
                if (currentText.effectMode == 1) {
                    currentText.subtitleScale = currentText.subtitleScale * ratio;
                }
                currentText.textModifyViewWidth = glViewWidth_s;
                currentText.textModifyViewHeight = glViewHeight_s;
            }

            // The matrix is saved only when no drag entry applies, because with a drag path the
            // position depends on the time.
            if (fxMoveDragEntity2 == null) {
                findToken.getMatrix().getValues(currentText.matrix_value);
            }
        }

        // Callers passing true also ask the handler to redraw the text through message 13.
        if (doChangeSubtitle) {
            LogUtil.info("SubtitleByStyle",
                    "setFreeCellMatrix() findText.subtitleIsFadeShow:"
                            + currentText.subtitleIsFadeShow);
            Message msg2 = new Message();
            msg2.obj = currentText.effectMode;
            msg2.what = 13;
            handler.sendMessage(msg2);
        }
    }

    /**
     * Picks the drag entry for a time: before the first start gives the first entry, at or after
     * the last end gives the last, and otherwise the first entry whose end is later than the time;
     * e.g. entries ending at 1, 2 and 3 s give the second for 1.5 s. Returns null for a null text
     * or an empty list.
     */
    private FxMoveDragEntity findMoveDragAt(TextEntity currentText, float currentTime) {
        if (currentText == null) {
            return null;
        }
        List<FxMoveDragEntity> moveList = currentText.moveDragList;
        int size = moveList.size();
        if (size > 0) {
            FxMoveDragEntity moveDragEntity = currentText.moveDragList.get(0);
            if (currentTime <= moveDragEntity.startTime) {
                return moveDragEntity;
            }
            float lastTime = moveDragEntity.startTime;
            moveDragEntity = currentText.moveDragList.get(size - 1);
            if (currentTime >= moveDragEntity.endTime) {
                return moveDragEntity;
            }
            for (int i = 0; i < size; i++) {
                moveDragEntity = currentText.moveDragList.get(i);
                // lastTime holds the previous entry's end, so a time in a gap between entries is
                // matched to the next entry.
                if (currentTime >= lastTime
                        && currentTime < moveDragEntity.endTime) {
                    return moveDragEntity;
                }
                lastTime = moveDragEntity.endTime;
            }
        }

        return null;
    }
}
