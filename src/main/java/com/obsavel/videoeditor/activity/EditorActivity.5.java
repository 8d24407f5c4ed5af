/*
 * Routes a click on a tool-bar item to the matching sub-editor screen. onToolItemClick first
 * checks a temporary click lock. It then records analytics and highlights the item in whichever of
 * two adapters fits the editor mode. Finally it starts the chosen activity for a result, passing
 * the whole project MediaDatabase as a serializable extra with the player's current render time,
 * the clip index at that time and the GL surface size. mPlayer, timelineManager and mediaDatabase
 * must all be set before any click is handled. A nested bus listener refreshes the theme adapters
 * when certain editor events arrive.
 */
package com.obsavel.videoeditor.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.adapter.MediaListAdapter;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.StatisticsUtil;
import hl.productor.player.PreviewPlayer;
import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements
        View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {

    /**
     * Static screen size, 0 until some code assigns it; it is shared by every instance and
     * readable from other classes.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static String[] mediaTypes = {"", ""};
    public static int clipCount = 0;

    /**
     * Static context used to build every sub-editor Intent and the add-clip Dialog below, so it
     * must be assigned before a tool item can be clicked.
     */
    public static Context appContext;
    public static int exportHeight = 0;
    /**
     * Static flag that every sub-editor branch below sets to false before launching, so any screen
     * reading it sees false until other code sets it back.
     */
    public static boolean autoPlay = true;

    /**
     * Set to true whenever a sub-editor is opened from the tool bar; the add-clip branch leaves it
     * unchanged.
     */
    private boolean isDirty;

    /**
     * Two tool adapters; onToolItemClick highlights the clicked item in fxAdapter2 when editorMode
     * is 2 and in fxAdapter otherwise, skipping whichever is null.
     */
    private MediaListAdapter fxAdapter;
    private MediaListAdapter fxAdapter2;
    private String loadType;

    private RelativeLayout markerLayout;

    /**
     * GL surface size, forwarded unchanged to every sub-editor as glWidthEditor and
     * glHeightEditor.
     */
    int glWidth;
    int glHeight;
    private final int fixedValue;

    private int editorMode;

    private PreviewPlayer mPlayer;

    /**
     * Analytics event keys indexed by tool position; there must be an entry for every position
     * that can be clicked, or the lookup throws before any screen opens.
     */
    private String[] advanceClickLogKeys;
    private ClipManager timelineManager;

    private MediaDatabase mediaDatabase;

    /**
     * Must be true for the add-clip dialog to be shown; when false the dialog is built but never
     * displayed.
     */
    private boolean dialogShowable;

    /**
     * While set, tool clicks are swallowed and only counted; fullscreenClickCount tracks how many
     * have been swallowed.
     */
    private boolean fullscreenClickLocked;
    private int fullscreenClickCount;

    /**
     * Bus handler that refreshes the theme adapters only for event types 6 through 9 and ignores
     * every other type.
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
            }
        }
    }

    /**
     * Dispatches a tool item by its position in the list; parent, view and id are not used.
     * Positions 0 to 11 each open one sub-editor activity, 12 opens a bottom dialog for adding
     * clips, and any other position only logs an empty statistics object.
     */
    private void onToolItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Every branch reads the render time from mPlayer and the clip index from timelineManager,
        // so a click that arrives before either exists is ignored entirely.
        if(mPlayer == null || timelineManager == null) {
            return;
        }
        // With the count starting at 0, the swallowed clicks see counts 0, 1, 2 and 3. On the
        // fourth swallowed click (count 3 > 2) the lock clears, but that click is still swallowed
        // and the count becomes 4. The next click takes the else branch, resets the count to 0 and
        // is acted on.
        if (fullscreenClickLocked) {
            if (fullscreenClickCount > 2) {
                fullscreenClickLocked = false;
            }
            fullscreenClickCount++;
        } else {
            // Resetting here means a later lock starts counting from zero, as long as the count is
            // not changed elsewhere.
            fullscreenClickCount = 0;

            // Logged before the switch, so even an unmatched position is recorded; an out-of-range
            // position throws here, and the catch below only handles JSONException.
            MobclickAgent.onEvent(EditorActivity.this, advanceClickLogKeys[position]);

            // Only the adapter matching the current mode gets the highlight; the other adapter
            // keeps its previous selection.
            if (editorMode == 2) {
                if (fxAdapter2 != null) {
                    fxAdapter2.setSelectedPosition(position);
                }
            } else {
                if (fxAdapter != null) {
                    fxAdapter.setSelectedPosition(position);
                }
            }

            // The JSON object gets one feature label per branch and is sent to StatisticsUtil
            // after the switch, including the add-clip branch whether or not its dialog is shown.
            try {
                // 统计编辑功能相关
                JSONObject jsonObj = new JSONObject();

                switch (position) {
                    // Clip editing uses request code 10, as do transitions and filters; every
                    // other sub-editor uses request code 2.
                    case 0://编辑
                        jsonObj.put("功能", "片段编辑");

                        isDirty = true;
                        autoPlay = false;

                        Intent intent = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        // The render time is read once and used for both extras, so the clip index
                        // sent always matches the time sent even while playback moves.
                        float position_time = mPlayer.getRenderTime();
                        intent.putExtra("editorRenderTime", position_time);
                        intent.putExtra("editorClipIndex", timelineManager.getClipIndex(position_time));
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("load_type", loadType);
                        intent.putExtra("startType", "tab_pro_edit");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                        break;
                    case 1://字幕
                        jsonObj.put("功能", "字幕");
                        MobclickAgent.onEvent(EditorActivity.this, "CLICK_EDITOR_SCREEN_TEXT");
                        LogUtil.debug("cxs", "toolbox_text");
                        // The new-feature tip flag for text is cleared on first use, so it is true
                        // at most once per stored preference.
                        if (VideoEditorPrefs.isTextNewTip(appContext))
                        {
                            VideoEditorPrefs.setTextNewTip(appContext, false);
                        }

                        isDirty = true;
                        autoPlay = false;

                        Intent intenttxt = new Intent(appContext,
                                ConfigTextActivity.class);
                        Bundle bundletxt = new Bundle();
                        bundletxt.putSerializable("serializableImgData", mediaDatabase);
                        float position_time1 = mPlayer.getRenderTime();
                        intenttxt.putExtra("editorRenderTime", position_time1);
                        intenttxt.putExtra("editorClipIndex", timelineManager.getClipIndex(position_time1));
                        intenttxt.putExtra("glWidthEditor", glWidth);
                        intenttxt.putExtra("glHeightEditor", glHeight);
                        intenttxt.putExtra("editor_type", "editor_video_activity");

                        intenttxt.putExtras(bundletxt);
                        // Same extras as clip editing, plus editor_type, but without load_type or
                        // startType.
                        startActivityForResult(intenttxt, 2);
                        break;
                    case 2://特效
                        jsonObj.put("功能", "特效");
                        MobclickAgent.onEvent(EditorActivity.this, "CLICK_EDITOR_SCREEN_FX_SOUND");

                        isDirty = true;
                        autoPlay = false;
                        LogUtil.debug("EditorActivity", "entry FX activity");

                        Intent intentfx = new Intent(appContext,
                                ConfigFxActivity.class);
                        Bundle bundlefx = new Bundle();
                        bundlefx.putSerializable("serializableImgData", mediaDatabase);

                        // Effects, mosaic, sound effects and voice-over all send a fixed 50 for
                        // both musicset_video and musicset_voice.
                        intentfx.putExtra("musicset_video", 50);
                        intentfx.putExtra("musicset_voice", 50);

                        float position_time2 = mPlayer.getRenderTime();
                        intentfx.putExtra("editorRenderTime", position_time2);
                        int editorClipIndex2 = timelineManager.getClipIndex((position_time2));
                        intentfx.putExtra("editorClipIndex", editorClipIndex2);

                        intentfx.putExtra("glWidthEditor", glWidth);
                        intentfx.putExtra("glHeightEditor", glHeight);

                        intentfx.putExtras(bundlefx);
                        startActivityForResult(intentfx, 2);
                        // mPlayer is put into state 1 after the effects screen is launched; only
                        // the effects, mosaic, sound-effect and voice-over branches do this.
                        if (mPlayer != null) {
                            mPlayer.setState(1);
                        }
                        break;
                    case 3://马赛克
                        // The mosaic tip is cleared and markerLayout hidden only the first time,
                        // while the stored flag is still true; markerLayout must be non-null at
                        // that moment.
                        if (VideoEditorPrefs.isMosaicNewTip(appContext))
                        {
                            VideoEditorPrefs.setMosaicNewTip(appContext, false);
                            markerLayout.setVisibility(View.GONE);
                        }
                        jsonObj.put("功能", "马赛克");

                        isDirty = true;
                        autoPlay = false;
                        LogUtil.debug("EditorActivity", "entry FX activity");

                        Intent intentMosaic = new Intent(appContext,
                                ConfigMosaicActivity.class);
                        Bundle bundleMosaic = new Bundle();
                        bundleMosaic.putSerializable("serializableImgData", mediaDatabase);

                        intentMosaic.putExtra("musicset_video", 50);
                        intentMosaic.putExtra("musicset_voice", 50);

                        float position_timeMosaic = mPlayer.getRenderTime();
                        intentMosaic.putExtra("editorRenderTime", position_timeMosaic);
                        int editorClipIndexMosaic = timelineManager.getClipIndex((position_timeMosaic));
                        intentMosaic.putExtra("editorClipIndex", editorClipIndexMosaic);

                        intentMosaic.putExtra("glWidthEditor", glWidth);
                        intentMosaic.putExtra("glHeightEditor", glHeight);

                        intentMosaic.putExtras(bundleMosaic);
                        startActivityForResult(intentMosaic, 2);
                        if (mPlayer != null) {
                            mPlayer.setState(1);
                        }
                        break;
                    case 4://音乐
                        jsonObj.put("功能", "配乐");
                        MobclickAgent.onEvent(EditorActivity.this, "CLICK_EDITOR_SCREEN_BG_MUSIC");
                        isDirty = true;
                        autoPlay = false;
                        LogUtil.debug("cxs", "toolbox_music");
                        Intent intentmusic = new Intent(appContext,
                                ConfigMusicActivity.class);
                        Bundle bundlemusic = new Bundle();
                        bundlemusic.putSerializable("serializableImgData", mediaDatabase);
                        // Music is the only sub-editor besides clip editing that also receives
                        // load_type.
                        intentmusic.putExtra("load_type", loadType);

                        intentmusic.putExtra("musicset_video", 50);
                        intentmusic.putExtra("musicset_voice", 50);
                        float position_time4 = mPlayer.getRenderTime();
                        intentmusic.putExtra("editorRenderTime", position_time4);
                        intentmusic.putExtra("editorClipIndex", timelineManager.getClipIndex((position_time4)));
                        intentmusic.putExtra("glWidthEditor", glWidth);
                        intentmusic.putExtra("glHeightEditor", glHeight);

                        intentmusic.putExtras(bundlemusic);
                        startActivityForResult(intentmusic, 2);
                        break;
                    case 5://贴纸
                        jsonObj.put("功能", "表情");
                        MobclickAgent.onEvent(EditorActivity.this, "CLICK_EDITOR_SCREEN_STICKER");
                        isDirty = true;
                        autoPlay = false;
                        LogUtil.debug("cxs", "toolbox_sticker");
                        Intent intentMV = new Intent(appContext,
                                ConfigStickerActivity.class);
                        Bundle bundleMV = new Bundle();
                        bundleMV.putSerializable("serializableImgData", mediaDatabase);

                        float position_time5 = mPlayer.getRenderTime();
                        intentMV.putExtra("editorRenderTime", position_time5);
                        intentMV.putExtra("editorClipIndex", timelineManager.getClipIndex((position_time5)));

                        intentMV.putExtra("glWidthEditor", glWidth);
                        intentMV.putExtra("glHeightEditor", glHeight);

                        intentMV.putExtras(bundleMV);
                        startActivityForResult(intentMV, 2);
                        break;
                    // The braces give this case and the next their own scope, so both can declare
                    // variables named intenttrans, bundletrans and position_timetrans.
                    case 6:// 转场特效
                        {
                        jsonObj.put("功能", "转场");
                        isDirty = true;
                        autoPlay = false;
                        Intent intenttrans = new Intent(appContext, ConfigTransActivity.class);
                        Bundle bundletrans = new Bundle();
                        bundletrans.putSerializable("serializableImgData", mediaDatabase);
                        float position_timetrans = mPlayer.getRenderTime();
                        intenttrans.putExtra("editorRenderTime", position_timetrans);
                        intenttrans.putExtra("editorClipIndex", timelineManager.getClipIndex((position_timetrans)));

                        intenttrans.putExtra("glWidthEditor", glWidth);
                        intenttrans.putExtra("glHeightEditor", glHeight);

                        intenttrans.putExtras(bundletrans);
                        startActivityForResult(intenttrans, 10);
                        break;
                    }
                    case 7:// 滤镜
                        {
                            jsonObj.put("功能", "滤镜");
                            isDirty = true;
                            autoPlay = false;

                            Intent intenttrans = new Intent(appContext, ConfigFilterActivity.class);
                            Bundle bundletrans = new Bundle();
                            bundletrans.putSerializable("serializableImgData", mediaDatabase);
                            float position_timetrans = mPlayer.getRenderTime();
                            intenttrans.putExtra("editorRenderTime", position_timetrans);
                            intenttrans.putExtra("editorClipIndex", timelineManager.getClipIndex((position_timetrans)));

                            intenttrans.putExtra("glWidthEditor", glWidth);
                            intenttrans.putExtra("glHeightEditor", glHeight);

                            intenttrans.putExtras(bundletrans);
                            startActivityForResult(intenttrans, 10);
                            break;
                        }
                    // Sound effects log the same debug message as voice-over.
                    case 8://音效
                        jsonObj.put("功能", "音效");

                        isDirty = true;
                        autoPlay = false;
                        LogUtil.debug("EditorActivity", "entry record activity");

                        Intent intentsound = new Intent(appContext,
                                ConfigSoundEffectActivity.class);
                        Bundle bundlesound = new Bundle();
                        bundlesound.putSerializable("serializableImgData", mediaDatabase);
                        intentsound.putExtra("musicset_video", 50);
                        intentsound.putExtra("musicset_voice", 50);
                        float position_time6 = mPlayer.getRenderTime();
                        intentsound.putExtra("editorRenderTime", position_time6);
                        intentsound.putExtra("editorClipIndex", timelineManager.getClipIndex((position_time6)));

                        intentsound.putExtra("glWidthEditor", glWidth);
                        intentsound.putExtra("glHeightEditor", glHeight);

                        intentsound.putExtras(bundlesound);
                        startActivityForResult(intentsound, 2);
                        if (mPlayer != null) {
                            mPlayer.setState(1);
                        }
                        break;
                    case 9://配音
                        // The voice-over tip flag is cleared on first use, like the text and
                        // mosaic tips.
                        if (VideoEditorPrefs.isVoiceNewTip(appContext))
                        {
                            VideoEditorPrefs.setVoiceNewTip(appContext, false);
                        }
                        jsonObj.put("功能", "配音");

                        isDirty = true;
                        autoPlay = false;
                        LogUtil.debug("EditorActivity", "entry record activity");
                        Intent intentrecord = new Intent(appContext,
                                ConfigVoiceActivity.class);
                        Bundle bundlerecord = new Bundle();
                        bundlerecord.putSerializable("serializableImgData", mediaDatabase);
                        intentrecord.putExtra("musicset_video", 50);
                        intentrecord.putExtra("musicset_voice", 50);
                        float position_time7 = mPlayer.getRenderTime();
                        intentrecord.putExtra("editorRenderTime", position_time7);
                        intentrecord.putExtra("editorClipIndex", timelineManager.getClipIndex((position_time7)));

                        intentrecord.putExtra("glWidthEditor", glWidth);
                        intentrecord.putExtra("glHeightEditor", glHeight);

                        intentrecord.putExtras(bundlerecord);
                        startActivityForResult(intentrecord, 2);
                        if (mPlayer != null) {
                            mPlayer.setState(1);
                        }
                        break;
                    // GIF launches with request code 2 and does not change the player state.
                    case 10:
                        jsonObj.put("功能", "GIF");
                        MobclickAgent.onEvent(EditorActivity.this, "CLICK_EDITOR_SCREEN_GIF");
                        isDirty = true;
                        autoPlay = false;
                        LogUtil.debug("cxs", "toolbox_gif");
                        Intent intentGif = new Intent(appContext,
                                ConfigGifActivity.class);
                        Bundle bundleGif = new Bundle();
                        bundleGif.putSerializable("serializableImgData", mediaDatabase);

                        float position_time10 = mPlayer.getRenderTime();
                        intentGif.putExtra("editorRenderTime", position_time10);
                        intentGif.putExtra("editorClipIndex", timelineManager.getClipIndex((position_time10)));

                        intentGif.putExtra("glWidthEditor", glWidth);
                        intentGif.putExtra("glHeightEditor", glHeight);

                        intentGif.putExtras(bundleGif);
                        startActivityForResult(intentGif, 2);

                        break;
                    case 11://涂鸦
                        jsonObj.put("功能", "涂鸦");

                        isDirty = true;
                        autoPlay = false;
                        LogUtil.debug("cxs", "toolbox_draw");
                        Intent intentdraw = new Intent(appContext,
                                ConfigDrawActivity.class);
                        Bundle bundledraw = new Bundle();
                        bundledraw.putSerializable("serializableImgData", mediaDatabase);
                        // The bundle is attached before the other extras here; their keys differ
                        // from the bundle's, so the order does not change what the drawing screen
                        // receives.
                        intentdraw.putExtras(bundledraw);

                        float position_time11 = mPlayer.getRenderTime();
                        intentdraw.putExtra("editorRenderTime", position_time11);
                        intentdraw.putExtra("editorClipIndex", timelineManager.getClipIndex((position_time11)));

                        intentdraw.putExtra("glWidthEditor", glWidth);
                        intentdraw.putExtra("glHeightEditor", glHeight);

                        startActivityForResult(intentdraw, 2);
                        break;
                    // Unlike the other branches, this one neither sets isDirty nor clears
                    // autoPlay; those only change if the user goes on to pick an option in the
                    // dialog.
                    case 12:// 添加片段
                        jsonObj.put("功能", "添加片段");
                        final View dialogView = LayoutInflater.from(EditorActivity.this).inflate(R.layout.dialog_add_clip_select, null);
                        // The dialog fills the width and wraps its content at the bottom of the
                        // window, so it appears as a bottom sheet with two choices.
                        final Dialog dialog = new Dialog(appContext, R.style.fade_dialog_style);
                        dialog.setContentView(dialogView);
                        Window dialogWindow = dialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        lp.gravity = Gravity.BOTTOM;
                        dialogWindow.setAttributes(lp);
                        final LinearLayout rv_select_clips_editor = (LinearLayout) dialogView.findViewById(R.id.rv_select_clips_editor);
                        final LinearLayout rv_add_blank_clips_editor = (LinearLayout) dialogView.findViewById(R.id.rv_add_blank_clips_editor);
                        rv_select_clips_editor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // If a pending message exists and is anything other than
                                // image/video, MainActivity.sFirstLaunch is set before the clip
                                // chooser opens; a null message leaves it untouched.
                                if (null != MainActivity.sPendingMessage) {
                                    if (!MainActivity.sPendingMessage.equals("image/video")) {
                                        MainActivity.sFirstLaunch = true;
                                    }
                                }

                                Intent intent = new Intent();
                                intent.setClass(EditorActivity.this, EditorChooseActivityTab.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("serializableImgData", mediaDatabase);

                                intent.putExtra("type", "output");
                                intent.putExtra("load_type", "image/video");
                                intent.putExtra("bottom_show", "true");
                                intent.putExtra("isEditorAddClip", true);//判断是否从高级编辑器选择片段
                                // momentType is true when square mode is on or videoMode equals 1;
                                // for example squareModeEnabled false with videoMode 1 still sends
                                // true.
                                intent.putExtra("momentType", (mediaDatabase.squareModeEnabled || (mediaDatabase.videoMode == 1)) ? true : false);
                                intent.putExtra("editortype", "editor_video");
                                intent.putExtras(bundle);
                                // Picking existing clips uses request code 4, and the chooser gets
                                // the whole project so it can add to it.
                                startActivityForResult(intent, 4);

                            }
                        });
                        rv_add_blank_clips_editor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                MobclickAgent.onEvent(appContext, "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");

                                Intent intentMain = new Intent();
                                intentMain.setClass(appContext, PaintNewClipActivity.class);
                                intentMain.putExtra("type", "isFromEditorActivity");
                                intentMain.putExtra("glWidthEditor", glWidth);
                                intentMain.putExtra("glHeightEditor", glHeight);
                                // The blank-clip painter gets the current clip count instead of
                                // the project itself and uses request code 5.
                                intentMain.putExtra("clips_number",mediaDatabase.getClipArray().size());

                                startActivityForResult(intentMain, 5);

                            }
                        });
                        // Showing is skipped once the activity is finishing or dialogShowable is
                        // false; the listeners stay attached, but nothing can trigger them.
                        if (!isFinishing() && dialogShowable) {
                            dialog.show();
                        }
                        break;
                }

                // 统计所有的编辑功能
                StatisticsUtil.logEvent("点击高级编辑", jsonObj);
            } catch (JSONException e) {
                // A failed put skips the rest of that case, including its activity launch, and
                // skips the statistics call; the click is still logged to MobclickAgent and the
                // adapter highlight stays in place.
                e.printStackTrace();
            }
        }
    }

}
