/*
 * Sets up the main editing screen from a launch intent, or sends the user to SplashActivity when
 * storage write permission is missing. onCreate resolves a MediaDatabase, first from a draft-box
 * extra and otherwise from a serialized intent extra, or else lets handleIntent decide. It then
 * copies the project's background and mosaic settings into the static FxConfig, DisplaySize and
 * PreviewPlayer fields, picks a layout by screen size and applies the theme. The seek bar, current
 * clip and ad flags are wired up last. Static fields such as instance, appContext, launchIntent
 * and sLastFrameBitmap expose this activity's state to other code in the process.
 */
package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AdLoadingDialog;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.entity.BackgroundItem;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.tool.DisplaySize;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.obsavel.videoeditor.util.PerfLogger;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.PreviewPlayer;

import java.io.File;
import java.io.Serializable;
import org.xvideo.videoeditor.database.FxTitleEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.draft.EditorDataListener;

/**
 * 主编辑页面
 *
 */
public class EditorActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {
    public static int editorType;
    public static Context appContext;
    /**
     * Assigned only after the permission check passes, so it still refers to an earlier instance,
     * or is null, when onCreate redirects to SplashActivity.
     */
    public static EditorActivity instance;
    private PowerManager.WakeLock wakeLock;
    private boolean isEditorShowing;
    boolean isDisabled;
    float touchStartX;
    private String loadType;
    private String editorMode;
    /**
     * Lazily filled by getTransparencyBitmap and kept for the life of the process once decoded.
     */
    public static Bitmap sLastFrameBitmap = null;
    private View menuView;
    private MSeekbarNew progressSeekBar;
    private Button adButton;
    private int applyThemeId;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private String flagString;
    private String exportName;
    private int exportOrdinal;

    private Handler uiHandler;
    private boolean isFromEditorChoose;
    private int contestId;
    private boolean isClipDel;
    /**
     * Holds the original intent only on the permission-redirect path, so it can be read after this
     * activity has finished.
     */
    public static Intent launchIntent = null;

    /**
     * Both counters are reset to 0 near the end of every successful onCreate.
     */
    public static int clipCount = 0;
    public static int exportHeight=0;
    /**
     * Decodes the resource only when transparency is on and nothing is cached; once decoded, it is
     * returned even if useTransparency is later turned off, and it stays null if transparency was
     * never on.
     */
    public static Bitmap getTransparencyBitmap(){
        if( FxConfig.useTransparency && sLastFrameBitmap == null ){
            sLastFrameBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.video_transparency);
        }
        return sLastFrameBitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 标记马赛克未初始化
        PreviewPlayer.mosaicInitialized = false;

        VideoEditorApplication.getInstance().editorDataCache = null;

        // Without write permission the intent is parked in launchIntent, SplashActivity is started
        // and this activity finishes; the return keeps the rest of setup, including instance and
        // the wake lock, from running.
        if (!PermissionUtil.hasPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            launchIntent = getIntent();
            Intent intent = new Intent(this,SplashActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        LogUtil.info("TimeTag", "EditorActivity.onCreate begin");
        instance = this;
        VideoEditorApplication.getInstance().initEditorResources();
        VideoEditorApplication.getInstance().initMaterialData();
        VideoEditorApplication.getInstance();
        VideoEditorApplication.refreshInputConfig();
        PerfLogger.log("EditorActivity onCreate before:");
        //标识当前界面为主编辑界面
        isEditorShowing = true;
        uiHandler = new Handler();
        FxTitleEntity.getFxTitleEntityInstance().resetState();
        // onCreate时从草稿箱重新加载
        VideoEditorApplication.getInstance().getDraftBoxHandler().loadDraftBox();
        boolean reloadMistake = false;
        if(this.getIntent() != null){

            // 草稿箱
            Intent newIntent = getIntent();
            // Draft path: the draft's MediaDatabase becomes the project, and its saved mosaic
            // geometry is copied into the static DisplaySize fields used for display.
            Serializable serializable = newIntent.getSerializableExtra("draftboxentity");
            if (serializable != null) {
                final EditorDataListener editorDataListener = (EditorDataListener) serializable;
                if(editorDataListener!=null){
                    VideoEditorApplication.getInstance().getDraftBoxHandler().setCurrentDraft(editorDataListener);
                    mediaDatabase = editorDataListener.getMediaDatabase();
                    if(mediaDatabase!=null&&mediaDatabase.hasMosaic){
                        //标记马赛克已初始化
                        PreviewPlayer.mosaicInitialized = true;

                        DisplaySize.currentWidth=mediaDatabase.mosaicCurrentWidth;
                        DisplaySize.currentHeight=mediaDatabase.mosaicCurrentHeight;
                        DisplaySize.topLeftX=mediaDatabase.mosaicTopleftX;
                        DisplaySize.topLeftY=mediaDatabase.mosaicTopleftY;
                    }else{
                        //标记马赛克未初始化
                        PreviewPlayer.mosaicInitialized = false;
                    }
                }
                // Set whenever a draft extra exists, even if its database is null; it later stops
                // saveProject from running for a reopened draft.
                reloadMistake = true;
            }
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // The wake lock is only created here, not acquired, and stays null if no PowerManager
            // is returned.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "videoshow");
        }
        Tools.init();
        appContext = this;
        String temp_flag = this.getIntent().getStringExtra("isone_clip");
        LogUtil.info("cxs", "one_clip=" + temp_flag);
        // flagString is overwritten only by a non-empty extra, so a missing or empty "isone_clip"
        // leaves it unchanged.
        if (!TextUtils.isEmpty(temp_flag)) {
            flagString = temp_flag;
        }

        contestId = getIntent().getIntExtra("contest_id", 0);

        applyThemeId = getIntent().getIntExtra("apply_new_theme_id", 0);
        exportName = getIntent().getStringExtra("name");
        exportOrdinal = getIntent().getIntExtra("ordinal", 0);

        // The serialized intent project is used only when no draft supplied one.
        if (mediaDatabase == null) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        }
        // A load_type stored in the project wins over the intent's "load_type" extra.
        if ((mediaDatabase != null) && !TextUtils.isEmpty(mediaDatabase.load_type)) {
            loadType = mediaDatabase.load_type;
        } else {
            loadType = getIntent().getStringExtra("load_type");
        }

        isFromEditorChoose = getIntent().getBooleanExtra("is_from_editor_choose", false);
        isClipDel = getIntent().getBooleanExtra("isClipDel", false);

        editorMode = getIntent().getStringExtra("editor_mode");
        if (mediaDatabase == null) {
            // With no project at all, handleIntent decides; a false result ends onCreate before
            // any layout is set. The static is_ads_init flag makes initAllAds run at most once per
            // process.
            if (!handleIntent()) {
                return;
            }
            //初始化全局广告
            boolean is_ads_first = AdsInitUtil.is_ads_init;
            if (!is_ads_first) {
                AdsInitUtil.is_ads_init = true;
                AdsInitUtil.initAllAds(appContext, uiHandler);
            }
        }
        // A missing or empty mode defaults to "editor_mode_pro"; any explicit mode other than
        // "editor_mode_easy" clears isEditorModeEasy, while easy mode leaves the field as it is.
        if ((editorMode == null) || editorMode.equalsIgnoreCase("")) {
            editorMode = "editor_mode_pro";
        } else {
            if (!editorMode.equalsIgnoreCase("editor_mode_easy") && mediaDatabase != null) {
                mediaDatabase.isEditorModeEasy = false;
            }
        }

        // 按屏幕尺寸选择布局
        if ((VideoEditorApplication.getScreenHeight(appContext, true) * VideoEditorApplication.screenWidth) == 384000) {
            setContentView(R.layout.editor_activity_new_800x480);
        } else if ((VideoEditorApplication.getScreenHeight(appContext, true) * VideoEditorApplication.screenWidth) == 153600) {
            setContentView(R.layout.editor_activity_new_480x320);
        } else {
            setContentView(R.layout.editor_activity_new);
        }

        // Runs before theme application and init so that FxConfig already holds this project's
        // background.
        applyBackgroundColor2();

        if (applyThemeId > 0) {
            applyThemeAndMusic(applyThemeId);
        }
        // A project whose theme id is 600001 forces applyThemeId to 0 and re-applies with 0, after
        // any theme applied just above.
        if (mediaDatabase != null && mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId == 600001) {
            applyThemeId = 0;
            applyThemeAndMusic(applyThemeId);
        }
        init();
        initSelectClipsPopup();


        String path = PathConfig.getPath(3);
        // Creates the directory returned by PathConfig.getPath(3) if it is missing.
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // The first clip becomes current; with no project, currentClip stays null.
        if (mediaDatabase != null) {
            progressSeekBar.setList(mediaDatabase);
            mediaDatabase.setCurrentClip(0);//设置当前片段为第一个片段
            currentClip = mediaDatabase.getCurrentClip();
        }
        clipCount=0;
        exportHeight=0;
        PerfLogger.log("EditorActivity onCreate after:");
        // Offline, both ad channels are disabled and the button hidden. Online, channel 0 enables
        // channel zero and keeps the button, channel 1 enables channel one and hides it, and any
        // other channel only hides it. The online branch never sets a flag back to false.
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            FxConfig.adChannelOneEnabled = false;
            FxConfig.adChannelZeroEnabled = false;
            adButton.setVisibility(View.GONE);
        } else {
            if (FxConfig.adChannel == 0) {
                FxConfig.adChannelZeroEnabled = true;
            } else if (FxConfig.adChannel == 1) {
                FxConfig.adChannelOneEnabled = true;
                adButton.setVisibility(View.GONE);
            } else {
                adButton.setVisibility(View.GONE);
            }
        }
        AdLoadingDialog.preload();
        // A project is saved right away only for fresh, non-draft launches.
        if (reloadMistake == false) {
            if (mediaDatabase != null) {
                saveProject();
            }
        }
        LogUtil.info("TimeTag", "EditorActivity.onCreate end");

        // Looked up only after setContentView, since the view lives in whichever layout was
        // chosen.
        menuView = findViewById(R.id.menuView);
        VideoEditorApplication.onEditorCreated();
    }

    /**
     * With no project, background id 2 is used. A launch from the editor chooser copies the
     * current global id into the project. Otherwise a stored id of 0 counts as unset and becomes 2
     * in both places. Ids 1 to 3 set fixed values, and only id 3 turns transparency on. Larger ids
     * index the background list at id − 4, so id 6 reads entry 2 and its colour resource.
     */
    private void applyBackgroundColor2() {
        if (mediaDatabase == null) {
            FxConfig.backgroundColorId = 2;
            FxConfig.backgroundColor = -16777216;
        } else {
            if(isFromEditorChoose){
                mediaDatabase.background_color = FxConfig.backgroundColorId;
            }else{
                if (mediaDatabase.background_color == 0) {
                    FxConfig.backgroundColorId = 2;
                    mediaDatabase.background_color = 2;
                } else {
                    FxConfig.backgroundColorId = mediaDatabase.background_color;
                }
            }
            if (FxConfig.backgroundColorId == 1) {
                FxConfig.backgroundColor = -1;
                FxConfig.useTransparency = false;
            } else if (FxConfig.backgroundColorId == 2) {
                FxConfig.backgroundColor = -16777216;
                FxConfig.useTransparency = false;
            } else if (FxConfig.backgroundColorId == 3) {
                FxConfig.backgroundColor = -16777216;
                FxConfig.useTransparency = true;
            } else {
                BackgroundItem backgroundItem = (BackgroundItem) VideoEditorApplication.getInstance()
                    .getBackgroundList().get(FxConfig.backgroundColorId - 4);
                FxConfig.backgroundColor = getResources().getColor(backgroundItem.colorResId);
                FxConfig.useTransparency = false;
            }
        }
    }

    /**
     * Refreshes the theme adapters only for event types 6 to 9 and ignores all other events.
     */
    private class EditorEventListener implements BusEventHandler {

        @Override
        public void onEditorEvent(final EditorEvent event) {
            switch (event.getEventType()) {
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
     * 按类型设置应用状态并显示提示
     */
    public static void startEditorActivity(Context context, int themeId, int type) {
        VideoEditorApplication.setLaunchType(type == 1);
        VideoEditorApplication.getInstance().resetEditorState();
        ToastUtil.show(themeId, -1, 6000);
    }

}
