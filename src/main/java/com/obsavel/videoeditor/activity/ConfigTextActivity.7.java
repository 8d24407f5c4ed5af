/*
 * Drives the subtitle-editing screen by keeping three things in step: the selected TextEntity
 * stored in the MediaDatabase, its TextToken on the FreePuzzleView overlay, and the selection in
 * the TextTimelineView. Changing a title rebuilds the token, and when the token's matrix first
 * changes, its geometry is copied back into the entity. Deleting a text selects whichever text
 * lies under the playhead. Each change sets isTextChanged and sends message 13, carrying the
 * effect mode, to the shared handler. A bottom popup with four pager panels and a matching radio
 * tab group is built on first use and reused until it is dismissed. A time dialog edits the
 * entity's start and end in milliseconds.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.adapter.EffectAdapter;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.subtitle.SubtitleFileWriter;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.TextToken;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import com.obsavel.videoeditor.view.RobotoBoldButton;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.player.PreviewPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements MaterialDownloadListener,
        TextTimelineView.TextTimelineListener {

    private static final String TAG = "ConfigTextActivity";

    private int currentTabIndex;

    private PreviewPlayer player;
    private ClipManager clipManager;
    private MediaDatabase mediaDatabase;
    private AudioClipService audioClipService;

    private FreePuzzleView puzzleView;
    private TextTimelineView timelineView;
    private TextView currentTimeView;
    private TextView currentTimeView2;
    private Button confirmButton;
    private ImageButton addTextButton;

    /**
     * Shared by all instances and used to size the popup: its height is half this width plus the
     * tab height, so 1080 gives 540 plus the tab height.
     */
    private static int screenWidth;

    private Handler handler;
    private ConfigTextActivity activityContext;

    /**
     * Taken from the entity's subtitleScale each time an effect-mode-1 title is applied.
     */
    private float baseSubtitleScale;

    private TextEntity currentText;
    /**
     * Boxed flag set true by deletion and by time edits; nothing in this file resets it.
     */
    private Boolean isTextChanged;
    private boolean hasInitialized;
    /**
     * Mirrors the lock that deleteCurrentText places on timelineView.
     */
    private boolean isTimelineLocked;
    /**
     * Static, so the value is shared across instances; isDrawShowing is set true when a remaining
     * text is reselected after a delete.
     */
    public static boolean isEditing = false;
    public static boolean isDrawShowing = false;

    RadioGroup tabGroup;
    ViewPager pager;
    List<View> viewList;
    private PopupWindow configPopupWindow;
    private RobotoBoldButton confirmButton2;
    private ImageView indicatorImage;

    boolean hasSpecialFont;

    private RecyclerView effectRecyclerView;
    private EffectAdapter effectAdapter;

    /**
     * Gets one more entry, the regenerated subtitle file path, on every effect-mode-1 applyTitle
     * call; nothing here removes entries.
     */
    List<String> subtitlePaths;
    /**
     * The index of the current text's subtitleU3dPath in this list becomes the adapter selection;
     * a missing path yields -1, which is passed on unchanged.
     */
    ArrayList<String> effectNames;
    private boolean isPopupShowing;
    List<String> fontList;

    /**
     * Static width handed to SubtitleFileWriter when an effect-mode-1 subtitle is rewritten; it
     * stays 0 until some other code sets it.
     */
    public static int glViewWidth = 0;

    float curTime;

    /**
     * Does nothing without a current text and a player. It stores the title and saves the entity,
     * and for effect mode 1 it regenerates the subtitle file and its size. It then replaces the
     * selected token with a new one built from the entity's border, offsets, times, size, colour,
     * font and id. The final geometry is written back only when the token's matrix first changes.
     */
    public void applyTitle(String title) {
        if (currentText == null || player == null) {
            return;
        }
        currentText.title = title;

        // Captured before the database update and the subtitle rewrite; it is applied to the new
        // token and written back to currentText.size in the matrix callback.
        float oldSize = currentText.size;

        mediaDatabase.updateText(currentText);

        if (currentText.effectMode == 1) {
            // 设置并获得新字幕的字数，获得新的宽、高
            SubtitleFileWriter.writeSubtitle(currentText, glViewWidth);
            subtitlePaths.add(currentText.subtitleTextPath);
            baseSubtitleScale = currentText.subtitleScale;
            // Scaled size plus one pixel: a subtitleWidth of 200 at scale 1.5 gives round(300) + 1
            // = 301.
            currentText.text_width = Math.round(currentText.subtitleWidth * currentText.subtitleScale) + 1;
            currentText.text_height = Math.round(currentText.subtitleHeight * currentText.subtitleScale) + 1;
            currentText.subtitleIsFadeShow = 1;
        }

        // The border is left, top, right, bottom from a 0,0 origin, so the token's box is exactly
        // the text size.
        int border[] = new int[4];
        border[0] = 0;
        border[1] = 0;
        border[2] = currentText.text_width; //  right值
        border[3] = currentText.text_height; // bottom值
        currentText.setBorder(border);

        // The old rotation is kept only when the entity has a nonzero rotate_rest and a token is
        // selected; otherwise the new token starts at 0.
        float cur_rotate_rest = 0;
        if (puzzleView != null && puzzleView.getTokenList() != null) {

            TextToken curFxToken = puzzleView.getTokenList().getCurrentToken();
            if (currentText.rotate_rest != 0 && curFxToken != null) {
                cur_rotate_rest = puzzleView.getTokenRotation(curFxToken);
            }
            // The old token is removed first so that the list holds only the rebuilt token, not
            // both.
            if (curFxToken != null) {
                puzzleView.getTokenList().removeToken(curFxToken);
            }

            final TextToken textToken = puzzleView.addTextToken(currentText.title, currentText.border, 0, currentText.effectMode, currentText.offset_x,
                    currentText.offset_y);
            // Both listeners are reattached on every call: selecting a token asks to delete it,
            // and touching one calls toggleMirror.
            puzzleView.setOnTokenSelectedListener(new FreePuzzleView.OnTokenSelectedListener() {
                @Override
                public void onTokenSelected(TextToken token) {
                    confirmDelete(token);
                }
            });
            // 添加monitor
            puzzleView.setOnTokenTouchListener(new FreePuzzleView.OnTokenTouchListener() {
                @Override
                public void onTokenTouch(TextToken token) {

                    Log.d("scl", "-----------1111111-------4233");
                    toggleMirror();
                }
            });

            // Entity times are in seconds and token times in milliseconds; 2.5 s becomes 2500 and
            // the cast truncates any fraction.
            textToken.setTimeRange((int) (currentText.startTime * 1000), (int) (currentText.endTime * 1000));
            puzzleView.setResetLayout(false);
            puzzleView.setBorder(currentText.border);
            // Stays in initializing mode until the matrix callback below clears it.
            textToken.setInitializing(true);
            textToken.setTextSize(oldSize);
            textToken.setTextColor(currentText.color);
            textToken.setFont(null, currentText.font_type);
            textToken.setTextId(currentText.TextId);

            // A final copy, so the anonymous listener can apply the rotation captured above.
            final float baseRotation = cur_rotate_rest;

            // The token is placed at the move-drag point active at the current playback time, or
            // at the entity offsets if there is none. Its scale is reset to 1 and the saved
            // rotation reapplied. The matrix values, the cell size and the original size are then
            // copied into the entity. Finally initializing ends, message 13 is sent and
            // copyTextValue runs.
            textToken.setOnMatrixChangedListener(new TextToken.OnMatrixChangedListener() {
                @Override
                public void onMatrixChanged(float[] matrixValue, Matrix matrix) {

                    if (currentText == null) {
                        return;
                    }
                    float rotate_init = puzzleView.getInitRotation(textToken);
                    currentText.rotate_init = rotate_init;

                    float x = currentText.offset_x;
                    float y = currentText.offset_y;
                    float curTime = player.getCurrentTime();
                    // A null result from findMoveDragAt leaves the stored offsets in place.
                    if (currentText.moveDragList.size() > 0) {
                        FxMoveDragEntity moveDragEntity = findMoveDragAt(currentText, curTime);
                        if (moveDragEntity != null) {
                            x = moveDragEntity.posX;
                            y = moveDragEntity.posY;
                        }
                    }
                    puzzleView.setTokenPosition(x, y);
                    puzzleView.setTokenTransform(1.0f, 1.0f, baseRotation);

                    currentText.scale_sx = 1;
                    currentText.scale_sy = 1;

                    textToken.getMatrix().getValues(currentText.matrix_value);

                    PointF cellWidthHeightF = textToken.getCellSize();
                    LogUtil.debug("FreeCell", "cellW:" + cellWidthHeightF.x + "| cellH:" + cellWidthHeightF.y);
                    currentText.cellWidth = cellWidthHeightF.x;
                    currentText.cellHeight = cellWidthHeightF.y;
                    currentText.size = oldSize;
                    textToken.setInitializing(false);
                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = 13;
                    handler.sendMessage(msg);
                    copyTextValue(currentText);
                }
            });
        }
    }

    /**
     * Deletion happens only through the confirm button. It is posted to the handler, so it runs
     * after the click callback returns. Only tokenType 0 is acted on; other types fall through,
     * and the cancel listener does nothing here.
     */
    public void confirmDelete(final TextToken searchToken) {
        DialogUtil.showConfirmDialog(activityContext, getString(R.string.delete_subtitle_tips), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (searchToken.tokenType) {
                            case 0:
                                if (puzzleView != null) {
                                    deleteCurrentText(false, true);
                                }
                                break;
                        }
                    }
                });

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * When hasSelectTextEntity is false, the on-screen token is removed as well as the entity.
     * When showFastpre is true, message 13 is sent with the deleted text's effect mode. The tail
     * (drag enabled, timeline locked, confirm button hidden) runs even when nothing was deleted.
     */
    private void deleteCurrentText(boolean hasSelectTextEntity, boolean showFastpre) {
        if (currentText != null && player != null) {
            // The mode is saved first because currentText is cleared and then replaced by the next
            // selection before the message is built.
            int tmpTextEffectMode = currentText.effectMode;
            mediaDatabase.deleteText(currentText);
            currentText = null;
            isTextChanged = true;

            if (!hasSelectTextEntity && puzzleView != null) {
                puzzleView.currentRotation = 0;
                if (puzzleView.getTokenList() != null) {
                    TextToken curFxToken = puzzleView.getTokenList().getCurrentToken();
                    if (curFxToken != null) {
                        puzzleView.getTokenList().removeToken(curFxToken);
                        puzzleView.setIsDrawShowAll(false);
                    }
                }

            }
            // The next selection is the text under the playhead; it may be null, in which case the
            // buttons are updated for no selection and no token is reselected.
            currentText = timelineView.getTextAtTime(player.getCurrentTime());
            timelineView.setCurTextEntity(currentText);
            updateTextButtons(currentText);
            if (currentText != null) {
                if (puzzleView.getTokenList() != null) {
                    // Reselects the overlay token by the new entity's TextId and shows it.
                    puzzleView.getTokenList().selectToken(0, currentText.TextId);
                    isDrawShowing = true;
                    puzzleView.setIsDrawShow(true);
                    fitCurrentText(false);
                    copyTextValue(currentText);
                }
            }
            FxConfig.textChanged = true;
            if (showFastpre) {
                Message msg = new Message();
                msg.obj = tmpTextEffectMode;
                msg.what = 13;
                handler.sendMessage(msg);
            }
        }
        // Runs even when currentText or player was null, so the overlay stays draggable and the
        // current token editable.
        if (puzzleView != null) {
            puzzleView.setTouchDrag(true);
            TextToken curFxToken = puzzleView.getTokenList().getCurrentToken();
            if (curFxToken != null) {
                curFxToken.setEditable(true);
            }
        }
        timelineView.setLock(true);
        timelineView.invalidate();
        isTimelineLocked = true;

        confirmButton.setVisibility(View.GONE);

    }

    /**
     * Linear search by exact equals. It returns the first match when names repeat, and -1 for a
     * null type, a null list or no match.
     */
    public int indexOfFont(String fontType) {
        if (fontType == null || fontList == null) return -1;
        for (int i = 0; i < fontList.size(); i++) {
            if (fontList.get(i).equals(fontType)) {
                return i;
            }
        }
        return -1;

    }

    public void refreshFontList2() {
        // Local fonts are reloaded only when the list exists and holds fewer than 100 entries.
        if (fontList != null && fontList.size() < 100) {
            loadLocalFonts();
        }
        // The adapter refresh is posted only after initialization. It selects the current text's
        // effect path index, or position 1 when there is no text or no path.
        if (hasInitialized) handler.post(new Runnable() {
            @Override
            public void run() {
                if (effectAdapter != null && effectRecyclerView != null) {
                    List textStyleList = buildTextStyleItems();

                    effectAdapter.setItems(textStyleList);

                    if (currentText != null && currentText.subtitleU3dPath != null) {
                        effectAdapter.setSelectedPosition(effectNames.indexOf(currentText.subtitleU3dPath));
                    } else {
                        effectAdapter.setSelectedPosition(1);
                    }
                }
            }
        });


    }

    /**
     * The confirm button opens a chooser for a VIEW intent on the font directory with any MIME
     * type; any exception is only printed, and the user sees nothing.
     */
    public void showAddFontDialog() {
        String confirmButtonStr = getString(R.string.add);
        String title = getString(R.string.add_font_tip_title);
        String msg = getString(R.string.add_font_tip_content);
        final Dialog dialog = DialogUtil.showDialog(ConfigTextActivity.this, title, msg, true, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    Uri uri = Uri.fromFile(new File(PathConfig.getFontDir()));
                    intent.setDataAndType(uri, "*/*");
                    startActivity(Intent
                            .createChooser(intent, getString(R.string.choose_other_font_localapp)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
        // The buttons are relabelled and recoloured after the dialog is created, by looking them
        // up through their layout ids.
        Button confirmButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        confirmButton.setText(confirmButtonStr);
        Button cancelButton = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Needs a player, a clipManager and a current text. While playback runs it only shows a toast.
     * The entity's second-based times are copied into the millisecond fields that the dialog and
     * its listener compare.
     */
    private void showTimeSettingDialog() {
        if (player == null) return;
        if (clipManager == null) return;
        if (currentText == null) {
            return;
        }

        if (player.isPlaying()) {
            ToastUtil.show(R.string.voice_info1);
            return;
        }

        currentText.gVideoStartTime = (int) (currentText.startTime * 1000);
        currentText.gVideoEndTime = (int) (currentText.endTime * 1000);

        View.OnClickListener onTimeChangeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the picked start and end in milliseconds.
                int[] settingTimes = (int[]) v.getTag();
                boolean hasChange = false;
                // When both differ, both are stored and the timeline seeks 1 ms past the new
                // start. When only the start differs, it is handled the same way. When only the
                // end differs, it is stored as the picked end plus one, and the seek goes back to
                // the picked value: picking 5000 stores 5001 and an endTime of 5.001, then seeks
                // to 5000.
                if (settingTimes[0] != currentText.gVideoStartTime && settingTimes[1] != currentText.gVideoEndTime) {
                    currentText.gVideoStartTime = settingTimes[0];
                    currentText.startTime = currentText.gVideoStartTime / 1000f;
                    currentText.gVideoEndTime = settingTimes[1];
                    currentText.endTime = currentText.gVideoEndTime / 1000f;
                    timelineView.seekTo(currentText.gVideoStartTime + 1, true);
                    hasChange = true;
                } else if (settingTimes[0] != currentText.gVideoStartTime) {
                    currentText.gVideoStartTime = settingTimes[0];
                    currentText.startTime = currentText.gVideoStartTime / 1000f;
                    timelineView.seekTo(currentText.gVideoStartTime + 1, true);
                    hasChange = true;
                } else if (settingTimes[1] != currentText.gVideoEndTime) {
                    currentText.gVideoEndTime = (settingTimes[1] + 1);
                    currentText.endTime = currentText.gVideoEndTime / 1000f;
                    timelineView.seekTo(currentText.gVideoEndTime - 1, true);
                    hasChange = true;
                }

                // After any change, an analytics event is logged, the text is marked changed, the
                // token's time range is synced and message 13 is sent.
                if (hasChange) {
                    JSONObject obj = new JSONObject();
                    StatisticsUtil.onEvent("使用FastSetting", obj);
                    isTextChanged = true;
                    final TextToken curFxToken = puzzleView.getTokenList().getCurrentToken();
                    if (curFxToken != null)
                        curFxToken.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = 13;
                    handler.sendMessage(msg);
                }
            }
        };

        // Seconds are converted to milliseconds, and the end passed to the picker is clamped to
        // the timeline length: a 12.0 s timeline and an end of 12500 give 12000.
        int pos = (int) (player.getCurrentTime() * 1000);
        int totalDuration = (int) (clipManager.getTimeline().getTotalDuration() * 1000);
        int endTime = currentText.gVideoEndTime;
        if (currentText.gVideoEndTime > totalDuration) {
            endTime = totalDuration;
        }
        DialogUtil.showTimePickerDialog(activityContext,
                onTimeChangeListener, null, totalDuration,
                pos, currentText.gVideoStartTime, endTime, 8);

    }

    /**
     * Turns player rendering off. The shared render thread is stopped only when FxConfig enables
     * it and the player has a render view.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.debug(TAG, "ConfigTextActivity stopped");

        if (player != null) {

            player.setRenderEnabled(false);

            if (true == FxConfig.renderThreadEnabled) {

                if (player.getRenderView() != null)
                    HLRenderThread.stopRendering();

            }

        }
    }

    /**
     * Uses the same guards as the time dialog, but returns silently during playback. The window is
     * built once and cached; dismissing it sets the field to null, so the next call inflates all
     * four panels again.
     */
    private void showPopupWindow(View parent) {
        if (player == null || clipManager == null || currentText == null) return;

        if (player.isPlaying()) {
            return;
        }

        if (configPopupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout3 = (LinearLayout) inflater.inflate(R.layout.popwindow_config_text, null);
            tabGroup = (RadioGroup) layout3.findViewById(R.id.toolbox_group_config_text);
            confirmButton2 = (RobotoBoldButton) layout3.findViewById(R.id.btn_config_text_ok);
            indicatorImage = (ImageView) layout3.findViewById(R.id.editor_nav_indicator);
            // One quarter of the screen width for each of the four tabs: 1080 px gives 270.
            int indicatorWidth = getResources().getDisplayMetrics().widthPixels / 4;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, getResources().getDimensionPixelSize(R.dimen.slider_height));
            indicatorImage.setLayoutParams(params);
            pager = (ViewPager) layout3.findViewById(R.id.emojis_pager);

            viewList = new ArrayList<>();
            View panel1 = inflater.inflate(R.layout.layout_config_text_effect, null);
            View panel2 = inflater.inflate(R.layout.layout_config_text_color, null);
            View panel3 = inflater.inflate(R.layout.layout_config_text_my_font, null);
            View panel4 = inflater.inflate(R.layout.layout_config_text_setting, null);
            initEffectPanel(panel1);
            initColorPanel(panel2);
            initFontPanel(panel3);
            initSettingPanel(panel4);

            viewList.add(panel1);
            viewList.add(panel2);
            viewList.add(panel3);
            viewList.add(panel4);

            // Serves the four views built beforehand; instantiateItem returns the view itself, so
            // the identity check in isViewFromObject matches it.
            PagerAdapter pagerAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return viewList.size();
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    container.addView(viewList.get(position));
                    return viewList.get(position);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView(viewList.get(position));
                }
            };

            pager.setAdapter(pagerAdapter);
            // A swipe moves the indicator and checks the matching radio button. That fires the tab
            // listener below, which calls selectTab and sets the same page again.
            ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    animateIndicator(position);
                    pager.setCurrentItem(position);
                    switch (position) {
                        case 0:
                            tabGroup.check(R.id.toolbox_effect);
                            break;

                        case 1:
                            tabGroup.check(R.id.toolbox_color);
                            break;
                        case 2:
                            tabGroup.check(R.id.toolbox_font);
                            break;
                        case 3:
                            tabGroup.check(R.id.toolbox_setting);
                            break;

                        default:
                            break;
                    }
                }
            };
            pager.setOnPageChangeListener(listener);
            tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.toolbox_effect:

                            animateIndicator(0);
                            selectTab(0, true);
                            pager.setCurrentItem(0);

                            MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SET_PRECISE_TIME");
                            break;

                        case R.id.toolbox_color:

                            animateIndicator(1);
                            selectTab(1, true);
                            pager.setCurrentItem(1);

                            MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SET_COLOR");
                            break;
                        case R.id.toolbox_font:
                            animateIndicator(2);
                            selectTab(2, true);
                            pager.setCurrentItem(2);
                            MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SET_DEFAULT_FONT");
                            break;
                        case R.id.toolbox_setting:
                            animateIndicator(3);
                            selectTab(3, true);
                            pager.setCurrentItem(3);
                            MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING");
                            break;

                    }
                }
            });

            // For example, a screen width of 1080 gives 540 plus the emoji tab height.
            int popupHeight = screenWidth / 2 + getResources().getDimensionPixelSize(R.dimen.emoji_tab_height);
            configPopupWindow = new PopupWindow(layout3, WindowManager.LayoutParams.MATCH_PARENT, popupHeight);
            // On dismiss, the cached window is dropped, showPopupAfterDelay is scheduled, the flag
            // is set and the options menu is rebuilt.
            configPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    configPopupWindow = null;

                    showPopupAfterDelay();

                    isPopupShowing = true;
                    invalidateOptionsMenu();
                }
            });
            configPopupWindow.setAnimationStyle(R.style.sticker_popup_animation);
            // Being focusable and outside-touchable, with a transparent background drawable, lets
            // a tap outside close the window.
            configPopupWindow.setFocusable(true);
            configPopupWindow.setOutsideTouchable(true);
            // 实例化一个ColorDrawable颜色为透明
            ColorDrawable dw = new ColorDrawable(0x00000000);
            configPopupWindow.setBackgroundDrawable(dw);
            configPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        }
        // Shown at the bottom on every call with the first tab selected. Four hundred milliseconds
        // later, a Handler on the calling thread's looper clears isPopupShowing and refreshes the
        // options menu.
        configPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        selectTab(0, true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                isPopupShowing = false;
                invalidateOptionsMenu();
            }
        }, 400);

    }

}
