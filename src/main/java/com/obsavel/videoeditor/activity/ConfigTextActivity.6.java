/*
 * Lets the user add text overlays to a video preview, place them on a drag canvas, and keep them
 * in step with a timeline and the media database. A confirmed input dialog calls
 * addTextAtCurrentTime, which fits a time window around the player's render time and then calls
 * addTextEntity. addTextEntity builds a TextEntity in one of two ways: it copies the text at
 * selectedTextIndex, or it asks mediaDatabase.addText for a new one. It then adds a matching
 * TextToken to FreePuzzleView, registers the token listeners and puts the text on the timeline.
 * The shared fields currentText, startTime, endTime, offsetX and offsetY carry state between these
 * steps. Token changes write the position and matrix back into currentText and post message 13 to
 * the handler.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.EffectAdapter;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.subtitle.SubtitleFileWriter;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.TextToken;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.ClipUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.PreviewPlayer;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

/**
 * This activity use to config the text list.
 */
public class ConfigTextActivity extends BaseActivity implements MaterialDownloadListener,
        TextTimelineView.OnTextTimelineListener {

    /**
     * Not read in the methods below; glViewWidth and glViewHeight are the sizes used for
     * positioning.
     */
    private static int screenWidth;
    /**
     * Static, so the value is shared by every instance and outlives this screen.
     */
    public static boolean isEditing = false;
    /**
     * Reset to false each time addTextEntity runs, right before the canvas is told to draw.
     */
    public static boolean isDrawShowing = false;
    /**
     * Preview surface size; addTextEntity uses it to centre and clamp offsets, to size subtitle
     * files and to place gravity cells.
     */
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;
    private MediaDatabase mediaDatabase;
    private TextView currentTimeView;
    private TextTimelineView timelineView;
    private ImageButton toolButton;
    private PreviewPlayer player;
    private ClipManager clipManager;
    private Handler handler;
    private ConfigTextActivity activityContext;
    private FreePuzzleView puzzleView;
    private Button addButton;
    private Button confirmButton;
    /**
     * The text being added or edited, shared by the dialogs, the token listeners and toggleMirror;
     * addTextEntity clears it and sets it again.
     */
    private TextEntity currentText;
    /**
     * Set by addTextAtCurrentTime when the canvas centre was still (0,0); the first token change
     * then moves the canvas centre to the text's stored offset and clears the flag.
     */
    private boolean needsCenterOffset;
    private EffectAdapter effectAdapter;
    List<String> fontList;
    List<View> viewList;
    /**
     * Used as the end of the usable time range in seconds: endTime is never set beyond it, and it
     * is filled from the total duration when it is still 0.
     */
    float lastCenterX;
    /**
     * Gathers the subtitle file path each time a subtitle file is written or configured.
     */
    List<String> subtitlePaths;
    boolean flag;
    /**
     * Effect paths in adapter order; indexOf on this list chooses the adapter's selected position.
     */
    ArrayList<String> effectNames;
    float curTime;
    private FxSoundService fxSoundService;
    private int selectedColor;
    private String fontPath;
    /**
     * Position of a new text; both 0 means "centre it", and any other value is clamped to the
     * preview bounds.
     */
    private float offsetX;
    private float offsetY;
    /**
     * When non-empty and the call asks for it, a new text copies the selected timeline text or
     * takes this path as its effect.
     */
    private String fontPath2;
    private int selectedTextIndex;
    private float textSize;
    /**
     * textSize is raised to 100 for short titles on large screens only while it still equals this
     * default.
     */
    private float defaultTextSize;
    private float editorRenderTime;
    private Boolean isTextChanged;
    private boolean hasInitialized;
    private boolean isTextAdded;
    private boolean previewStatus;
    private boolean isTimelineLocked;
    /**
     * Time window in seconds of the text being added; addTextEntity may shorten endTime to fit an
     * effect's length.
     */
    private float startTime;
    private float endTime;
    private boolean isBold;
    private boolean isItalicText;
    private boolean isShadowText;
    private int textAlpha;
    private int textAlign;


    /**
     * Creates the current text and its canvas token, then registers it with the database and the
     * timeline. It returns false only when mediaDatabase.addText yields null. It still returns
     * true when the timeline has no room, in which case only a toast and an analytics event
     * follow.
     */
    private boolean addTextEntity(boolean isdoFont2, int subEffectId,
                                  String subEffectPath, String titleTest) {
        // Receives the previous currentText before the field is cleared below.
        copyTextValue(currentText);

        // Both offsets 0 means no position was chosen, so the text is centred with integer
        // division (720x1280 gives 360, 640). Otherwise each axis is clamped into the preview, so
        // -15 becomes 0 and 800 becomes 720.
        if (this.offsetX == 0 && this.offsetY == 0) {
            this.offsetX = ConfigTextActivity.glViewWidth / 2;
            this.offsetY = ConfigTextActivity.glViewHeight / 2;
        } else {
            if (this.offsetX < 0) {
                this.offsetX = 0;
            }
            if (this.offsetY < 0) {
                this.offsetY = 0;
            }
            if (this.offsetX > ConfigTextActivity.glViewWidth) {

                this.offsetX = ConfigTextActivity.glViewWidth;
            }
            if (this.offsetY > ConfigTextActivity.glViewHeight) {

                this.offsetY = ConfigTextActivity.glViewHeight;
            }
        }

        // Cleared so that the copy-branch test below can assign the timeline text, and so that a
        // failed lookup leaves no stale entity.
        currentText = null;

        puzzleView.setVisibility(View.VISIBLE);
        puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
        isDrawShowing = false;
        puzzleView.setIsDrawShow(true);


        // Only when the screen's shorter side is at least 1080 and the size is untouched. A title
        // of at most 10 bytes in the default charset gets size 100: "Hello" is 5 bytes, but four
        // CJK characters are 12 bytes in UTF-8 and keep the default.
        if (Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080) {
            if (this.textSize == defaultTextSize) {
                if (titleTest != null) {
                    if (titleTest.getBytes().length <= 10) {
                        this.textSize = 100;
                    }
                }

            }
        }

        // The copy branch needs all three conditions; the assignment inside the test fills
        // currentText from the timeline entry at selectedTextIndex.
        if (isdoFont2 && !TextUtils.isEmpty(this.fontPath2)
                && (currentText = timelineView.getTextAt(selectedTextIndex)) != null) {
            // Works on the object returned by ClipUtil.deepCopy rather than the timeline's entity,
            // and gives it fresh ids from the database counters.
            currentText = (TextEntity) ClipUtil.deepCopy(currentText);
            // Each new text takes the counter value before the increments further down; with
            // textCount 3, TextId is 3, id is "3", and the counter becomes 4.
            currentText.TextId = mediaDatabase.textCount;
            currentText.sort = mediaDatabase.textSort;
            currentText.id = String.valueOf(mediaDatabase.textCount);
            currentText.title = titleTest;

            currentText.startTime = startTime;
            currentText.endTime = endTime;

            // Fits the window to the effect's own duration. With start 4, duration 3 and
            // lastCenterX 6, the end of 7 is capped to 6. When lastCenterX is 2.5, no more than a
            // duration of 3, the end becomes 2.5 whatever the start.
            if (currentText.subtitleDuration != (endTime - startTime)) {
                float duration = currentText.subtitleDuration;
                if (lastCenterX <= duration) {
                    endTime = lastCenterX;
                } else {
                    endTime = startTime + duration;
                    if (endTime > lastCenterX) {
                        endTime = lastCenterX;
                    }
                }

                currentText.endTime = endTime;
            }


            // Writes the subtitle file for the copied text at the preview width, then records the
            // path it produced.
            SubtitleFileWriter.write(
                    currentText, glViewWidth);
            subtitlePaths.add(currentText.subtitleTextPath);
            currentText.subtitleIsFadeShow = 1;

            mediaDatabase.textCount++;
            mediaDatabase.textSort++;
            mediaDatabase.getTextList().add(currentText);

            mediaDatabase.updateText(currentText);

            // Token type 0 with the copied entity's own border, effect mode and offsets.
            final TextToken myPuzzleToken = puzzleView.addToken(currentText.title, currentText.border,
                    0, currentText.effectMode, currentText.offset_x, currentText.offset_y);

            // These listeners are set on the canvas, not on the token, so each add replaces the
            // previous ones: selecting a token asks to delete it and touching it cycles the
            // mirror.
            puzzleView.setOnTokenSelectedListener(new FreePuzzleView.OnTokenSelectedListener() {
                @Override
                public void onTokenSelected(final TextToken token) {
                    confirmDelete(token);
                }
            });
            puzzleView.setOnTokenTouchListener(new FreePuzzleView.OnTokenTouchListener() {

                @Override
                public void onTokenTouch(TextToken token) {
                    Log.d("scl", "-----------1111111-------3592");
                    toggleMirror();
                }
            });
            // Token times are milliseconds cut from seconds by truncation: 1.25 s becomes 1250.
            myPuzzleToken.setId(currentText.TextId);
            myPuzzleToken.setTimeRange((int) (currentText.startTime * 1000),
                    (int) (currentText.endTime * 1000));


            puzzleView.setBorder(currentText.border);


            myPuzzleToken.setEditable(false);


            myPuzzleToken.setTextSize(currentText.freeTextSize);
            myPuzzleToken.setTextColor(currentText.color);
            myPuzzleToken.setFont(null, currentText.font_type);
            myPuzzleToken.setTimeRange((int) (currentText.startTime * 1000),
                    (int) (currentText.endTime * 1000));

            // A stored initial rotation is handed to the token, and isFirstRotate false stops it
            // from taking a first rotation of its own.
            if (currentText.rotate_init != 0) {
                myPuzzleToken.initRotation = currentText.rotate_init;
                myPuzzleToken.isFirstRotate = false;

            }

            // Rebuilds the copied transform from its nine stored values so that the token appears
            // where the source text was.
            Matrix matrix = new Matrix();
            matrix.setValues(currentText.matrix_value);
            myPuzzleToken.setMatrix(matrix);

            // Reads currentText when the callback fires, so it acts on whichever text is current
            // at that moment.
            myPuzzleToken.setOnTokenChangedListener(new TextToken.FxTokenListener() {

                @Override
                public void onTokenChanged(float[] matrix, Matrix matrix2) {
                    previewStatus = true;

                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = 13;
                    handler.sendMessage(msg);
                    LogUtil.debug("xxw", "cur myView.getRenderTime() : " + player.getRenderTime());

                    copyTextValue(currentText);
                }

            });

            // indexOf returns -1 when the copied effect path is not in effectNames.
            if (effectAdapter != null) {
                if (effectNames != null && effectNames.size() > 0) {
                    effectAdapter.setSelectPosition(effectNames.indexOf(currentText.subtitleU3dPath));
                }

            }

        } else {
            // effectType 1 marks an effect-based text: either an explicit path was passed, or
            // fontPath2 applies and becomes the path. Otherwise it is plain text, type 0.
            int effectType = 0;
            if (!TextUtils.isEmpty(subEffectPath)) {
                effectType = 1;
            } else {
                if (isdoFont2 && !TextUtils.isEmpty(this.fontPath2)) {
                    effectType = 1;
                    subEffectPath = fontPath2;
                    if (effectAdapter != null) {
                        if (effectNames != null && effectNames.size() > 0) {
                            effectAdapter.setSelectPosition(effectNames.indexOf(fontPath2));
                        }

                    }
                }

            }


            // Builds and stores the entity from the shared style fields, the clamped offsets, the
            // time window and the player view's position. A null result means the entity was not
            // created, and nothing below runs.
            currentText = mediaDatabase.addText(
                    effectType, titleTest, textSize, selectedColor, offsetX, offsetY, 0,
                    startTime, endTime,
                    fontPath, player.getView().getX(), player.getView().getY(), glViewWidth,
                    glViewHeight, isBold, isShadowText, isItalicText, textAlpha, textAlign);
            if (currentText == null) {
                ToastUtil.show(R.string.editor_text_info2, -1, 0);

                return false;
            }

            // An effect text is configured for the preview size, which fills subtitleDuration and
            // subtitleTextPath; the same duration fitting as in the copy branch then follows.
            if (effectType == 1) {
                currentText.subtitleU3dPath = subEffectPath;
                currentText.subtitleU3dId = subEffectId;
                EditorSetup.configure(currentText, glViewWidth, glViewHeight);

                subtitlePaths.add(currentText.subtitleTextPath);

                float duration = currentText.subtitleDuration;
                if (duration != (endTime - startTime)) {
                    if (lastCenterX <= duration) {
                        endTime = lastCenterX;
                    } else {
                        endTime = startTime + duration;
                        if (endTime > lastCenterX) {
                            endTime = lastCenterX;
                        }
                    }
                    currentText.endTime = endTime;
                }

                // A new effect text starts with fade show 0, while a copied one gets 1.
                currentText.subtitleIsFadeShow = 0;
                // Gravity 1 to 9 is a 3x3 grid read row by row. Column 1, 2 or 3 puts the cell
                // against the x = 0 edge, at the centre or against the far edge, and rows do the
                // same on y. With glViewWidth 720, cellWidth 200 and cellHeight 80, case 3 gives
                // (620, 40). Any other value keeps the offsets from addText.
                if (isdoFont2 || currentText.subtitleInitIsGravity == 1) {
                    switch (currentText.subtitleInitGravity) {
                        case 1:
                            currentText.offset_x = currentText.cellWidth / 2.0F;
                            currentText.offset_y = currentText.cellHeight / 2.0F;
                            break;
                        case 2:
                            currentText.offset_x = glViewWidth / 2.0F;
                            currentText.offset_y = currentText.cellHeight / 2.0F;
                            break;
                        case 3:
                            currentText.offset_x = glViewWidth - currentText.cellWidth / 2.0F;
                            currentText.offset_y = currentText.cellHeight / 2.0F;
                            break;
                        case 4:
                            currentText.offset_x = currentText.cellWidth / 2.0F;
                            currentText.offset_y = glViewHeight / 2.0F;
                            break;
                        case 5:
                            currentText.offset_x = glViewWidth / 2.0F;
                            currentText.offset_y = glViewHeight / 2.0F;
                            break;
                        case 6:
                            currentText.offset_x = glViewWidth - currentText.cellWidth / 2.0F;
                            currentText.offset_y = glViewHeight / 2.0F;
                            break;
                        case 7:
                            currentText.offset_x = currentText.cellWidth / 2.0F;
                            currentText.offset_y = glViewHeight - currentText.cellHeight / 2.0F;
                            break;
                        case 8:
                            currentText.offset_x = glViewWidth / 2.0F;
                            currentText.offset_y = glViewHeight - currentText.cellHeight / 2.0F;
                            break;
                        case 9:
                            currentText.offset_x = glViewWidth - currentText.cellWidth / 2.0F;
                            currentText.offset_y = glViewHeight - currentText.cellHeight / 2.0F;
                            break;
                        default:
                            break;

                    }
                }
            }

            // The border is the text's measured box at origin (0,0); it is also stored on the
            // entity below.
            int borderTest[] = new int[4];
            borderTest[0] = 0;
            borderTest[1] = 0;
            borderTest[2] = currentText.text_width;
            borderTest[3] = currentText.text_height;

            LogUtil.debug("xxw", "findText.startTime : " + currentText.startTime + " | " + currentText.endTime + " | " + "findText.text_width:" + currentText.text_width + " | " + "findText.text_height:" + currentText.text_height);
            LogUtil.debug("xxw", "glViewWidth:" + glViewWidth + " | " + "glViewHeight:" + glViewHeight);
            // Token type follows effectType and the position comes from the offsets, which gravity
            // may have adjusted.
            final TextToken myPuzzleToken = puzzleView.addToken(titleTest, borderTest, 0, effectType, currentText.offset_x, currentText.offset_y);


            puzzleView.setOnTokenSelectedListener(new FreePuzzleView.OnTokenSelectedListener() {
                @Override
                public void onTokenSelected(final TextToken token) {
                    confirmDelete(token);
                }
            });

            puzzleView.setOnTokenTouchListener(new FreePuzzleView.OnTokenTouchListener() {

                @Override
                public void onTokenTouch(TextToken token) {
                    Log.d("scl", "-----------1111111-------3741");
                    toggleMirror();
                }
            });


            // Line layout and free text size are taken from the token and the entity after
            // creation, so they match what the canvas drew.
            currentText.hightLines = myPuzzleToken.lines;
            currentText.setBorder(borderTest);
            currentText.freeTextSize = currentText.size;
            myPuzzleToken.setTextSize(currentText.size);
            myPuzzleToken.setTextColor(currentText.color);
            myPuzzleToken.setFont(null, currentText.font_type);

            puzzleView.refreshTokens();
            timelineView.isDragging = false;
            // Millisecond copies of the window; the token uses them, and so does the seek check
            // after this branch.
            currentText.gVideoStartTime = (int) (startTime * 1000);

            currentText.gVideoEndTime = (int) (endTime * 1000);
            myPuzzleToken.setTimeRange(currentText.gVideoStartTime,
                    currentText.gVideoEndTime);
            myPuzzleToken.setId(currentText.TextId);


            myPuzzleToken.setOnTokenChangedListener(new TextToken.FxTokenListener() {

                @Override
                public void onTokenChanged(float[] matrix, Matrix matrix2) {
                    // Skips changes that arrive after currentText has been cleared.
                    if (currentText != null) {
                        isTextChanged = true;


                        // One-shot correction: on the first change whose truncated centre y
                        // differs from the stored offset, the canvas centre is moved to the stored
                        // offset and the flag is cleared.
                        if (needsCenterOffset) {
                            if ((int) myPuzzleToken.getCenter().y != currentText.offset_y) {
                                needsCenterOffset = false;

                                LogUtil.info("xxw2", "OnInitCell centerY:"
                                        + myPuzzleToken.getCenter().y
                                        + "  | textPosY:" + currentText.offset_y);
                                puzzleView.setCenter(
                                        (int) currentText.offset_x,
                                        (int) currentText.offset_y);
                            }
                        }

                        // Writes the token's current transform and centre back into the entity, so
                        // the database copy follows every drag.
                        myPuzzleToken.getMatrix().getValues(currentText.matrix_value);

                        PointF pp = myPuzzleToken.getCenter();
                        currentText.offset_x = pp.x;
                        currentText.offset_y = pp.y;

                        // Applies only while at most one text exists. For a plain text not added
                        // through fontPath2, it seeks to the text's start after 250 ms when the
                        // render time lies outside [startTime, endTime).
                        if (mediaDatabase.getTextList().size() <= 1) {
                            FxConfig.isTextUpdated = true;

                            if (!isdoFont2) {
                                if (currentText.effectMode != 1) {
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (player != null) {
                                                if (!(player.getRenderTime() >= currentText.startTime && player.getRenderTime() < currentText.endTime)) {
                                                    seekToTime(currentText.startTime);
                                                }
                                            }
                                        }
                                    }, 250);

                                }
                            }


                        }
                        previewStatus = true;

                        Message msg = new Message();
                        msg.obj = currentText.effectMode;
                        msg.what = 13;
                        handler.sendMessage(msg);
                        LogUtil.debug("xxw", "cur myView.getRenderTime() : " + player.getRenderTime());

                        copyTextValue(currentText);

                    }
                }

            });
        }

        // When the timeline position lies outside [gVideoStartTime, gVideoEndTime) of a plain
        // text, the player and the timeline move to its start so that the new text is visible.
        if (!isdoFont2 && currentText.effectMode != 1) {
            if (timelineView.getMsecForTimeline() < currentText.gVideoStartTime
                    || timelineView.getMsecForTimeline() >= currentText.gVideoEndTime) {
                seekToTime(startTime);
                timelineView.setTimelineByMsec((int) (startTime * 1000));
            }
        }

        // The timeline may refuse the text when it has no room; the buttons and popup are updated
        // only when it accepts.
        if (timelineView.addText(currentText)) {

            updateTextButtons(currentText);

            if (currentText != null && addButton != null) {
                showPopupWindow(addButton);
            }

        } else {
            ToastUtil.show(R.string.timeline_not_space);
            MobclickAgent.onEvent(ConfigTextActivity.this, "CONFIG_TEXT_NO_SPACE_NEW_2", "textStartTime" + startTime + "textEndTime" + endTime);
        }


        // Leaves no token active and turns off dragging, so the next touch does not move the text
        // just added.
        if (puzzleView != null) {
            puzzleView.setTouchDrag(false);
            TextToken textToken = puzzleView.getTokenList().getCurrentToken();
            if (textToken != null) {
                textToken.setActive(false);
            }
        }


        // Unlocks the timeline and keeps isTimelineLocked in step with the view.
        timelineView.setLock(false);
        isTimelineLocked = false;

        addButton.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * toggle mirror function
     */
    private void toggleMirror() {
        // Cycles mirrorType 0 to 1 to 2 to 3 and back to 0; any value outside 0..3 is left as it
        // is.
        MobclickAgent.onEvent(ConfigTextActivity.this, "MIRROR_CLICK",
                ConfigTextActivity.class.getSimpleName());
        if (currentText.mirrorType == 0) {
            currentText.mirrorType = 1;
        } else if (currentText.mirrorType == 1) {
            currentText.mirrorType = 2;
        } else if (currentText.mirrorType == 2) {
            currentText.mirrorType = 3;
        } else if (currentText.mirrorType == 3) {
            currentText.mirrorType = 0;
        }
        // Effect mode 1 texts are drawn from a subtitle file, so the file is written again to show
        // the new mirror state.
        if (currentText.effectMode == 1) {
            SubtitleFileWriter.write(
                    currentText, glViewWidth);
            subtitlePaths.add(currentText.subtitleTextPath);
        }
        // Posts message 13 with the effect mode, as the token listeners do, so the handler
        // refreshes the preview.
        Message msg = new Message();
        msg.obj = currentText.effectMode;
        msg.what = 13;
        handler.sendMessage(msg);
    }


    /**
     * Opens a 2 second window at the render time, capped at lastCenterX, and refuses windows
     * shorter than 0.5 s. With a total of 10: at 3.0 the window is 3 to 5; at 9.2 it is 9.2 to 10
     * (0.8 s, accepted); at 9.7 it is 0.3 s, refused. With a total of 1.8 the end is always 1.8.
     */
    private void addTextAtCurrentTime(final String text) {
        if (player != null && mediaDatabase != null) {
            startTime = player.getRenderTime();
            // lastCenterX 0 is read as unset, and the database total duration is used instead.
            if (lastCenterX == 0) {
                lastCenterX = mediaDatabase.getTotalDuration();
            }
            if (lastCenterX <= 2.0f) {
                endTime = lastCenterX;
            } else {
                endTime = startTime + 2.0f;
                if (endTime > lastCenterX) {
                    endTime = lastCenterX;
                }
            }
            LogUtil.debug("FreeCell", " textStartTime=" + startTime + " | " + "textEndTime=" + endTime);
            if ((endTime - startTime) < 0.5f) {
                MobclickAgent.onEvent(ConfigTextActivity.this,
                        "CONFIG_TEXT_NO_SPACE_NEW_1",
                        "textStartTime:" + startTime + " textEndTime:" + endTime
                                + " totalDuration:" + lastCenterX
                                + " listSize:" + mediaDatabase.getTextList().size()
                                + " editorRenderTime:" + editorRenderTime);
                ToastUtil.show(R.string.timeline_not_space);
            } else {

                // The first text sets up the canvas's token list before any token is added.
                if (mediaDatabase.getTextList().size() == 0) {
                    puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
                }
                // A canvas centre still at (0,0) is replaced by the static fallback centre, and
                // the token listener is marked to correct the position on its first change.
                if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
                    LogUtil.info("xxw2", "addTextMethod centerX:"
                            + puzzleView.centerX + "  | centerY:" + puzzleView.centerY);
                    LogUtil.info("xxw2", "addtextMethod centerTmpX:"
                            + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);

                    puzzleView.setCenter(FreePuzzleView.centerTmpX,
                            FreePuzzleView.centerTmpY);
                    needsCenterOffset = true;
                }
                // Passes isdoFont2 true with an empty path: a set fontPath2 makes this either a
                // copy of the selected text or an effect text; otherwise it is plain text.
                addTextEntity(true, 0, "", text);
            }

        }


    }

    /***
     * 输入文字对话框
     */
    public void showAddTextDialog() {
        // The OK handler rejects empty input; otherwise it adds the text at the render time, then
        // deactivates tokens, unlocks the timeline and shows the confirm button.
        final Dialog dialog = DialogUtil.showInputDialog(activityContext, null, null);

        final EditText editText = (EditText)dialog.findViewById(R.id.dialog_edit);
        final Button okButton = (Button)dialog.findViewById(R.id.bt_dialog_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled at once so that a second tap cannot add the text twice; it is enabled
                // again only when the input is rejected.
                okButton.setEnabled(false);
                String text = editText.getText().toString();
                if (text == null || text.equals("")) {
                    ToastUtil.show(R.string.editor_text_info2, -1, 0);
                    okButton.setEnabled(true);
                    return;
                }

                isTextAdded = true;
                dialog.dismiss();

                addTextAtCurrentTime(text);
                LogUtil.debug("VideoEditorApplication.isFirstShowDargFunction", "VideoEditorApplication.isFirstShowDargFunction" + VideoEditorApplication.isFirstShowDargFunction);
                // The static flag is set before the 300 ms delayed popup, so the popup is shown
                // once per process.
                if (!VideoEditorApplication.isFirstShowDargFunction) {
                    VideoEditorApplication.isFirstShowDargFunction = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPopupAd();
                        }
                    }, 300);

                }


                if (puzzleView != null) {
                    puzzleView.setTouchDrag(false);
                    TextToken textToken = puzzleView.getTokenList().getCurrentToken();
                    if (textToken != null) {
                        textToken.setActive(false);
                    }
                }


                timelineView.setLock(false);
                isTimelineLocked = false;

                confirmButton.setVisibility(View.VISIBLE);
            }
        });
        // Only its text colour is set here.
        Button cancelButton = (Button)dialog.findViewById(R.id.bt_dialog_cancel);
        cancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }


    /**
     * Edits the title of currentText, or of the text under the render time when none is current,
     * and does nothing if neither exists. The new title is applied only when it differs from the
     * old one.
     */
    public void showEditTextDialog() {
        if (currentText == null) {
            currentText = timelineView.getTextByTime(player.getRenderTime());
            if (currentText == null) {
                return;
            }
        }
        final Dialog dialog = DialogUtil.showInputDialog(activityContext, null, null);
        final EditText editText = (EditText)dialog.findViewById(R.id.dialog_edit);//获得editText控件
        // A null title becomes empty, so that setText and setSelection put the cursor at its end
        // without failing.
        if (currentText.title == null) {
            currentText.title = "";
        }
        editText.setText(currentText.title);
        editText.setSelection(currentText.title.length());
        //监听ok Button
        Button okButton = (Button)dialog.findViewById(R.id.bt_dialog_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before validation, so empty input shows a toast and the edit
                // is dropped.
                dialog.dismiss();
                if (player != null) {
                    //输入框中的值
                    String text = editText.getText().toString();
                    if (text == null || text.equals("")) {
                        ToastUtil.show(R.string.editor_text_info2, -1, 0);
                        return;
                    }
                    // currentText is looked up again because it may have been cleared while the
                    // dialog was open.
                    if (currentText == null) {
                        currentText = timelineView.getTextByTime(player.getRenderTime());
                        if (currentText == null) {
                            return;
                        }
                    }
                    if (!text.equals(currentText.title)) {
                        applyTitle(text);
                    }
                }
            }
        });
        Button cancelButton = (Button)dialog.findViewById(R.id.bt_dialog_cancel);
        cancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }


}
