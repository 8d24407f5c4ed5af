/*
 * Runs the editor screen's settings dialogs and callbacks for the MediaDatabase project in
 * mediaDatabase. It offers dialogs for background fill, video aspect mode, theme start/end titles
 * and a 4K upgrade prompt. Each dialog writes the chosen value into the project and into the
 * global FxConfig render settings, then either saves the project or flags a preview refresh.
 * Background and mode changes share one reset step: it zeroes the static sLastWidth and
 * exportHeight, marks clips changed, rewinds to clip 0 and sets FxConfig.refreshRequested.
 * Material download callbacks do not touch views; each one becomes a Message posted to
 * downloadHandler.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.BackgroundSelectAdapter;
import com.obsavel.videoeditor.entity.BackgroundItem;
import com.obsavel.videoeditor.entity.U3dThemeEffect;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.theme.SubtitleFileWriter;
import com.obsavel.videoeditor.tool.LoadingDialog;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import hl.productor.mediaplayer.PreviewPlayer;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements
        View.OnClickListener,
        View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {

    /**
     * Static, so this value and the sizes below are shared by every EditorActivity instance and
     * outlive any single one.
     */
    public static Context sAppContext;
    public static int screenWidth;
    public static int screenHeight;
    private final String TAG;
    private final int STATE_NONE;
    private final int STATE_IDLE;

    private final int pendingMode;

    float scaleFactor;
    boolean initialized;
    private int modeState;

    private PreviewPlayer mPlayer;
    private int indexBp;

    /**
     * Compared with exportHeight in showVideoModeDialog to choose which aspect row starts
     * selected. Both are reset to 0 whenever the mode or background changes.
     */
    public static int sLastWidth = 0;

    private MediaDatabase mediaDatabase;
    private boolean clipsChanged;
    public static int exportHeight = 0;
    private Dialog backgroundDialog;
    private RadioGroup backgroundRadioGroup;
    private RadioGroup radioGroup;
    private Button fullscreenButton;
    private BackgroundItem projectState;
    private BackgroundSelectAdapter backgroundAdapter;
    /**
     * Raised only while showBackgroundDialog clears the radio group itself, so the checked-change
     * listener can tell that clear apart from a user tap.
     */
    private boolean ignoreCheckChange;

    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;

    /**
     * showThemeTitleDialog opens only when at least one of these two offsets is zero or greater.
     */
    private float startTrimOffset;
    private float endTrimOffset;
    private boolean themeTitleChanged;

    int glHeight;
    /**
     * Holds the last result of hasU3dEffectTheme, which writes it on every call.
     */
    boolean flagK;
    boolean flagN;
    private boolean isDirty;

    private String editorMode2;
    /**
     * Static flag, cleared before the music picker opens, so it carries over to whatever reads it
     * after that screen returns.
     */
    public static boolean autoPlay = true;

    final Handler handler;

    /**
     * Listens on the event bus and rebuilds the theme adapters for event types 6 through 9; every
     * other type is ignored.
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

    /**
     * Shows a confirm dialog for the 4K upgrade and logs an analytics event when it opens. Buy
     * opens the promo page with a fixed referral value; cancel and any key press report the
     * dismissal.
     */
    public void show4kProDialog() {
        MobclickAgent.onEvent(this.sAppContext,
                "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        final Dialog dialog = DialogUtil.showConfirmDialog(
                EditorActivity.this,
                getString(R.string.choose_4k_buypro_title),
                getString(R.string.choose_4k_buypro_content),
                true, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        MobclickAgent.onEvent(sAppContext,
                                "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                        String referralValue = "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner";
                        VideoEditorApplication.openPromoPage(sAppContext,
                                referralValue);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        VideoEditorApplication.onPromoDismissed(EditorActivity.this);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        VideoEditorApplication.onPromoDismissed(EditorActivity.this);
                        // Returning false leaves the key unconsumed, so the dialog still applies
                        // its normal key handling, such as back to close, after the dismissal is
                        // reported.
                        return false;
                    }
                }, false);

        // The stock confirm dialog's buttons are restyled after creation: the OK button is
        // relabelled as a purchase action and cancel gets its own color.
        Button buyButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        String buyString = getString(R.string.setting_purchase);
        buyButton.setText(buyString);
        Button cancelButton = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancelButton.setTextColor(getResources().getColor(
                R.color.bt_dialog_cancel_color));
    }

    /**
     * 下载过程中回调接口
     * @param siteInfoBean
     */
    @Override
    public void onDownloadProgress(Object siteInfoBean) {
        // Scales the bean's progress down by ten before posting it with what = 5, keyed "process".
        // For example, a progress of 550 is sent as 55. The material id must be numeric, because
        // Integer.parseInt throws on any other text.
        SiteInfoBean tempSiteInfo = (SiteInfoBean) siteInfoBean;
        if (tempSiteInfo != null) {
            int progress = tempSiteInfo.getProgress() / 10;

            Message message = downloadHandler.obtainMessage();
            message.getData().putInt("materialID",
                    Integer.parseInt(tempSiteInfo.materialID));

            message.getData().putInt("process", progress);
            message.what = 5;
            downloadHandler.sendMessage(message);
        }
    }

    /**
     * Synchronized so concurrent error callbacks update bean state one at a time. The bean is
     * marked state 6 and sent whole as a Serializable with the error text, under what = 3.
     */
    @Override
    public synchronized void onDownloadError(Exception exception,
                                             String errorMessage, Object siteInfoBean) {
        SiteInfoBean tempSiteInfo = (SiteInfoBean) siteInfoBean;
        if (tempSiteInfo != null) {
            tempSiteInfo.state = 6;
            Bundle bundle = new Bundle();
            bundle.putString("msg", errorMessage);
            bundle.putSerializable("item", tempSiteInfo);
            Message message = Message.obtain();
            message.setData(bundle);
            message.what = 3;
            downloadHandler.sendMessage(message);
        }
    }

    @Override
    public void onDownloadStart(Object siteInfoBean) {
        // Resets the downloaded length to zero on the bean and posts its numeric materialID under
        // what = 4. Unlike the other callbacks, this one dereferences the bean without checking
        // for null.
        SiteInfoBean tempSiteInfo = (SiteInfoBean) siteInfoBean;

        String srcPath = tempSiteInfo.sFileName;
        String fileName = tempSiteInfo.sFilePath + File.separator + srcPath;
        String sizeFilename = fileName + ".size";

        tempSiteInfo.downloadLength = 0;
        final Bundle bundle = new Bundle();
        bundle.putInt("materialID", Integer.parseInt(tempSiteInfo.materialID));
        Message message = Message.obtain();
        message.setData(bundle);
        message.what = 4;
        downloadHandler.sendMessage(message);
    }

    /**
     * handler用来接收消息，来发送下载对话框、下载进度改变
     */
    private Handler downloadHandler;

    /**
     * Closes the loading dialog only while the activity is not finishing and the dialog is
     * showing. Any exception from the window is printed and swallowed, so a failed dismiss never
     * crashes the screen.
     */
    private void dismissProgressDialog() {
        try {
            if (this != null && !this.isFinishing()) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private LoadingDialog loadingDialog;

    /**
     * Mirror of dismissProgressDialog: shows the dialog only if it exists and is hidden, and the
     * activity is not finishing. Exceptions are printed and swallowed.
     */
    private void showProgressDialog() {
        try {
            if (this != null && !this.isFinishing()) {
                if (loadingDialog != null && (!loadingDialog.isShowing())) {
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports whether the project's 3D theme, when its fxThemeId is above 1, has a type 3 or type
     * 4 effect. These are the two types showThemeTitleDialog edits. A missing theme or an id of 0
     * or 1 gives false.
     */
    public boolean hasU3dEffectTheme() {
        flagK = false;
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            for (U3dThemeEffect effectItem : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
                if (effectItem.type == 3) {
                    flagK = true;
                } else if (effectItem.type == 4) {
                    flagK = true;
                }
                // Stops at the first match, because one title effect is enough for a true result.
                if (flagK) {
                    break;
                }
            }
        }
        return flagK;
    }

    /**
     * Logs the tap and marks the project dirty. It turns off autoPlay and clears the selected
     * sound before launching the music screen.
     */
    private void openMusicPicker() {
        //统计 点击添加音乐
        StatisticsUtil.recordEvent("点击添加配乐", new JSONObject());

        MobclickAgent.onEvent(sAppContext, "CLICK_EDITOR_SCREEN_MUSIC");
        isDirty = true;

        autoPlay = false;
        selectSoundEntity(null);

        Intent it = new Intent(sAppContext, MusicActivityNew.class);
        // The same code, 12, is passed as request and result extras and as the
        // startActivityForResult request code, so the result can be matched to this launch.
        it.putExtra("REQUEST_CODE", 12);
        it.putExtra("RESULT_CODE", 12);
        it.putExtra("editor_mode", editorMode2);
        // The whole project goes to the music screen as a Serializable extra.
        it.putExtra("serializableImgData", mediaDatabase);
        startActivityForResult(it, 12);
    }

    private void showBackgroundDialog() {
        // Maps the stored background to the dialog's initial mode: 1 stays 1, 2 stays 2, 3 becomes
        // 0, and any other value leaves -1.
        int backgroundMode = - 1;
        int backgroundType = mediaDatabase.background_color;
        if (backgroundType == 1) {
            backgroundMode = 1;
        } else if (backgroundType == 2) {
            backgroundMode = 2;
        } else if (backgroundType == 3) {
            backgroundMode = 0;
        }
        VideoEditorApplication videoEditorApplication = VideoEditorApplication.getInstance();
        videoEditorApplication.setBackgroundType(backgroundType);
        backgroundAdapter = new BackgroundSelectAdapter(sAppContext, videoEditorApplication
                .getBackgroundItems());

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id
            ) {
                // Remembers the tapped grid item. Locked items are ignored, while an unlocked one
                // sets the application's background type to position + 4, so position 0 becomes
                // type 4.
                projectState = (BackgroundItem) VideoEditorApplication.getInstance().getBackgroundItems().get(
                        position);

                if (!projectState.locked) {
                    VideoEditorApplication.getInstance().setBackgroundType(position + 4);
                    backgroundAdapter.setItems(VideoEditorApplication.getInstance()
                            .getBackgroundItems());
                    // Clearing the radio group fires its checked-change listener. The flag keeps
                    // that listener from resetting the type that was just set.
                    ignoreCheckChange = true;
                    backgroundRadioGroup.clearCheck();
                    ignoreCheckChange = false;
                }
            }
        };

        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A real radio tap sets the application background type back to 0 and refreshes
                // the grid, so no color item stays highlighted.
                if (!ignoreCheckChange){
                    VideoEditorApplication.getInstance().setBackgroundType(0);
                    backgroundAdapter.setItems(VideoEditorApplication.getInstance()
                            .getBackgroundItems());
                }
            }
        };

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must hold the view's resource id as text; it is parsed back to an int
                // and matched against the radio ids.
                switch (Integer.valueOf(v.getTag().toString())) {
                    case R.id.rb_0: {//高斯模糊
                        // Each branch acts only when the type actually changes. It persists the
                        // choice to prefs, sets the blur flag, updates FxConfig.backgroundType and
                        // then applies the color.
                        if (FxConfig.backgroundType != 3) {
                            MobclickAgent.onEvent(sAppContext,
                                    "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
                            VideoEditorPrefs.setVideoBackground(sAppContext,3);
                            FxConfig.isBlurBackground = true;
                            FxConfig.backgroundType = 3;
                            applyBackgroundColor();
                        }
                    }
                    break;
                    case R.id.rb_1: { //白色
                        if (FxConfig.backgroundType != 1) {
                            MobclickAgent.onEvent(sAppContext,
                                    "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
                            VideoEditorPrefs.setVideoBackground(sAppContext, 1);
                            FxConfig.isBlurBackground = false;
                            FxConfig.backgroundType = 1;
                            applyBackgroundColor();
                        }
                    }
                    break;
                    case R.id.rb_2: {
                        if (FxConfig.backgroundType != 2) {
                            MobclickAgent.onEvent(sAppContext,
                                    "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
                            VideoEditorPrefs.setVideoBackground(sAppContext, 2);
                            FxConfig.isBlurBackground = false;
                            FxConfig.backgroundType = 2;
                            applyBackgroundColor();
                        }
                    }
                    break;
                    default: {
                        // Color items fall through here. If no item was tapped in this dialog,
                        // projectState is looked up from the current FxConfig type so
                        // applyBackgroundColor always has an item to read.
                        if (projectState == null) {
                            projectState = VideoEditorApplication.getInstance().getBackgroundItem(FxConfig.backgroundType);
                        }
                        if (FxConfig.backgroundType != projectState.typeId) {
                            VideoEditorPrefs.setVideoBackground(sAppContext, projectState.typeId);
                            FxConfig.isBlurBackground = false;
                            FxConfig.backgroundType = projectState.typeId;
                            applyBackgroundColor();
                        }
                    }
                    break;
                }
                // Runs after every click, even when the chosen background equals the current one
                // and nothing changed.
                saveProject();
            }
        };

        //弹出背景dialog
        backgroundDialog = DialogUtil.createBackgroundDialog(
                sAppContext,
                backgroundMode,
                backgroundAdapter,
                onItemClickListener,
                null,
                onClickListener
        );

        // The checked-change listener is attached after creation, because the dialog builder is
        // given null for that listener.
        backgroundRadioGroup = (RadioGroup) backgroundDialog.findViewById(R.id.rg_group);
        backgroundRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private LinearLayout textBar;
    private LinearLayout drawBar;
    private LinearLayout mosaicBar;

    /**
     * 视频显示模式：横屏、竖屏、正方形
     */
    private void showVideoModeDialog() {

        final Dialog dialog = DialogUtil.createVideoModeDialog(sAppContext);

        // textBar, drawBar and mosaicBar hold the wide, square and vertical rows of this dialog.
        textBar = (LinearLayout) dialog.findViewById(R.id.ll_settings_wide_mode);
        drawBar = (LinearLayout) dialog.findViewById(R.id.ll_settings_square_mode);
        mosaicBar = (LinearLayout) dialog.findViewById(R.id.ll_settings_vertical_mode);
        ImageView ivDrawText = (ImageView) dialog.findViewById(R.id.iv_settings_square_mode);
        TextView tvDrawText = (TextView) dialog.findViewById(R.id.tv_settings_square_mode);
        ImageView ivMosaic = (ImageView) dialog.findViewById(R.id.iv_settings_vertical_mode);
        TextView tvMosaic = (TextView) dialog.findViewById(R.id.tv_settings_vertical_mode);
        Button button = (Button) dialog.findViewById(R.id.bt_dialog_ok);

        // Preselects a row from the last sizes: equal means square, a larger exportHeight means
        // vertical, a smaller one means wide. After a reset both are 0, so square starts selected.
        if (exportHeight == sLastWidth) {
            drawBar.setSelected(true);
        } else {
            if (exportHeight > sLastWidth) {
                mosaicBar.setSelected(true);
            } else {
                if (exportHeight < sLastWidth) {
                    textBar.setSelected(true);
                }
            }
        }

        int newClipType = (int) mediaDatabase.getClipType()[0];

        // A theme with id above 1 that does not support size 3 forces the wide row and disables
        // square and vertical.
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                && (!mediaDatabase.getIsThemeSupportSize(3))) {
            textBar.setSelected(true);

            drawBar.setEnabled(false);
            ivDrawText.setImageResource(R.drawable.resolution_btn_squaremode_unable);
            tvDrawText.setTextColor(getResources().getColor(R.color.unable_gray));

            mosaicBar.setEnabled(false);
            ivMosaic.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
            tvMosaic.setTextColor(getResources().getColor(R.color.unable_gray));
        } else {
            // With no such restriction, vertical stays enabled only when the first clip's type is
            // 2 and the theme does not support size 3.
            if (newClipType == 2) {
                if (mediaDatabase.getFxThemeU3DEntity() != null
                        && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                        && mediaDatabase.getIsThemeSupportSize(3)) {
                    ivMosaic.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
                    tvMosaic.setTextColor(getResources().getColor(R.color.unable_gray));
                    mosaicBar.setEnabled(false);
                }
            } else {
                ivMosaic.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
                tvMosaic.setTextColor(getResources().getColor(R.color.unable_gray));
                mosaicBar.setEnabled(false);
            }
        }
        // -1 means no row was tapped. In that case OK changes no mode but still saves the project.
        indexBp = -1;
        View.OnClickListener onClick = new View.OnClickListener() {
            public void onClick(View arg0) {
                switch (arg0.getId()) {
                    case R.id.ll_settings_wide_mode:
                        indexBp = 0;
                        textBar.setSelected(true);
                        drawBar.setSelected(false);
                        mosaicBar.setSelected(false);
                        break;
                    case R.id.ll_settings_square_mode:
                        indexBp = 1;
                        textBar.setSelected(false);
                        drawBar.setSelected(true);
                        mosaicBar.setSelected(false);
                        break;
                    case R.id.ll_settings_vertical_mode:
                        indexBp = 2;
                        textBar.setSelected(false);
                        drawBar.setSelected(false);
                        mosaicBar.setSelected(true);
                        break;
                    case R.id.bt_dialog_ok:
                        // Dismisses first, then applies the picked mode only if it differs from
                        // the project's current videoMode, logging one analytics event per mode.
                        dialog.dismiss();

                        switch (indexBp) {
                            case 0:
                                if (mediaDatabase.videoMode != 0) {
                                    MobclickAgent.onEvent(sAppContext, "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
                                    mediaDatabase.videoMode = 0;
                                    onVideoModeChanged();
                                }
                                break;
                            case 1:
                                if (mediaDatabase.videoMode != 1) {
                                    MobclickAgent.onEvent(sAppContext, "CLICK_VIDEO_SETTING_MODE_SQUARE");
                                    mediaDatabase.videoMode = 1;
                                    onVideoModeChanged();
                                }
                                break;
                            case 2:
                                if (mediaDatabase.videoMode != 2) {
                                    MobclickAgent.onEvent(sAppContext, "CLICK_VIDEO_SETTING_MODE_VERTICAL");
                                    mediaDatabase.videoMode = 2;
                                    onVideoModeChanged();
                                }
                                break;
                        }
                        saveProject();
                        break;
                }
            }
        };
        textBar.setOnClickListener(onClick);
        drawBar.setOnClickListener(onClick);
        mosaicBar.setOnClickListener(onClick);
        button.setOnClickListener(onClick);
        dialog.show();
    }

    /**
     * Shared reset after an aspect change. Zeroing the static sizes makes the next layout
     * recompute them, and rewinding to clip 0 with refreshRequested set makes the preview rebuild.
     */
    private void onVideoModeChanged() {
        sLastWidth = 0;
        exportHeight = 0;
        initialized = true;
        clipsChanged = true;
        mediaDatabase.setCurrentClip(0);
        FxConfig.refreshRequested = true;
    }

    /**
     * Same reset as onVideoModeChanged, and it also copies FxConfig.backgroundType into the
     * project's background_color.
     */
    private void applyBackgroundColor() {
        sLastWidth = 0;
        exportHeight = 0;
        initialized = true;
        clipsChanged = true;
        mediaDatabase.background_color = FxConfig.backgroundType;
        mediaDatabase.setCurrentClip(0);

        // Types 1 and 2 get opaque white and black. Blur (3) also gets opaque black as its base,
        // since the blur itself is switched on by isBlurBackground.
        if (FxConfig.backgroundType == 1) {
            FxConfig.backgroundColor = 0xffffffff;
        } else if (FxConfig.backgroundType == 2) {
            FxConfig.backgroundColor = 0xff000000;
        } else if (FxConfig.backgroundType == 3) {
            FxConfig.backgroundColor = 0xff000000;
        } else {
            // Any other type reads its color from projectState. The default branch of the
            // background dialog always sets projectState before calling here.
            FxConfig.backgroundColor = getResources().getColor(projectState.colorRes);
        }
        FxConfig.refreshRequested = true;
    }

    /**
     * Opens the title editor only with a player, a 3D theme and at least one non-negative trim
     * offset. Playback is stopped first so edits are not made while the preview runs.
     */
    private void showThemeTitleDialog() {
        if (mPlayer != null
                && mediaDatabase.getFxThemeU3DEntity() != null
                && (startTrimOffset >= 0 || endTrimOffset >= 0)) {
            if (mPlayer.isPlaying()) {
                resetPlayerView();
            }
            U3dThemeEffect startThemeEffect = null;
            U3dThemeEffect endThemeEffect = null;
            // Keeps the last type 3 effect as the start title and the last type 4 effect as the
            // end title; either may stay null.
            for (U3dThemeEffect item : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
                if (item.type == 3) {
                    startThemeEffect = item;
                } else if (item.type == 4) {
                    endThemeEffect = item;
                }
            }

            // Captured before the dialog opens, so the click handler compares the new checkbox
            // states with these original values, not with live ones.
            boolean startFlag = mediaDatabase.getFxThemeU3DEntity().clipStartFlag;
            boolean endFlag = mediaDatabase.getFxThemeU3DEntity().clipEndFlag;
            final U3dThemeEffect a = startThemeEffect;
            final U3dThemeEffect endFx = endThemeEffect;

            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag array layout is [0] start text, [1] end text, [2] start checkbox,
                    // [3] end checkbox.
                    Object[] values = (Object[]) v.getTag();
                    boolean refreshFlag = false;
                    boolean reloadClipFlag = false;
                    if (a != null) {
                        boolean checkedFlag = (Boolean) values[2];
                        // A toggled checkbox sets refreshFlag, while changed text sets
                        // reloadClipFlag. Changed text is also written to the theme folder and
                        // mirrored into themeTitle or themeTail.
                        if (startFlag != checkedFlag) {
                            refreshFlag = true;
                            mediaDatabase.getFxThemeU3DEntity().clipStartFlag = checkedFlag;
                        }
                        String text = values[0].toString();
                        if (!text.equals(a.textTitle)) {
                            reloadClipFlag = true;
                            a.textTitle = text;
                            SubtitleFileWriter
                                    .saveEffectTitle(
                                            mediaDatabase
                                                    .getFxThemeU3DEntity().u3dThemePath, a);
                            mediaDatabase.themeTitle = text;
                        }
                    }

                    if (endFx != null) {
                        boolean checkedEndFlag = (Boolean) values[3];
                        if (endFlag != checkedEndFlag) {
                            refreshFlag = true;
                            mediaDatabase.getFxThemeU3DEntity().clipEndFlag = checkedEndFlag;
                        }
                        String text = values[1].toString();
                        if (!text.equals(endFx.textTitle)) {
                            reloadClipFlag = true;
                            endFx.textTitle = text;
                            SubtitleFileWriter
                                    .saveEffectTitle(
                                            mediaDatabase
                                                    .getFxThemeU3DEntity().u3dThemePath, endFx);
                            mediaDatabase.themeTail = text;
                        }
                    }
                    // Clip titles are rebuilt only when a checkbox changed, and reloadClipFlag
                    // tells that rebuild whether text changed too. Either change rewinds the
                    // player to the first clip's trim start and posts message 47.
                    if (reloadClipFlag || refreshFlag) {
                        if (refreshFlag) {
                            mediaDatabase.initThemeU3DClipTitle(mediaDatabase.getFxThemeU3DEntity(), reloadClipFlag);
                        }
                        themeTitleChanged = true;
                        mPlayer.setProgress(0f);
                        mPlayer.setPlayStart(mediaDatabase
                                .getClip(0).getTrimStartTime());
                        handler.sendEmptyMessage(47);
                        MobclickAgent.onEvent(sAppContext, "THEME_TITLE_CHANGED");
                    }
                }
            };

            // Text stays null when there is no start effect or its textWhRatio is not positive,
            // and becomes empty when the title is null; endText below follows the same rule.
            String text = null;
            if (startThemeEffect != null && startThemeEffect.textWhRatio > 0) {
                if (startThemeEffect.textTitle == null) {
                    text = "";
                } else {
                    text = startThemeEffect.textTitle;
                }
            }
            String endText = null;
            if (endThemeEffect != null && endThemeEffect.textWhRatio > 0) {
                if (endThemeEffect.textTitle == null) {
                    endText = "";
                } else {
                    endText = endThemeEffect.textTitle;
                }
            }
            MobclickAgent.onEvent(sAppContext, "CLICK_THEME_TITLE");
            DialogUtil.showThemeTitleEditDialog(sAppContext, clickListener, null, text, endText,startFlag, endFlag);
        }
    }

}
