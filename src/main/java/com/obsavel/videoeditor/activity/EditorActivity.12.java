/*
 * Drives the editor's preview screen by sizing an OpenGL preview surface from the clip database,
 * creating and releasing the PreviewPlayer across the activity lifecycle, and reacting to window
 * focus, bus events and ad broadcasts. On the first focus gain, onWindowFocusChanged records the
 * container size and calls resizeGlView. That method asks calcOutputSize for a mode and dimensions
 * derived from clip aspect ratios, theme and title settings, then either reuses or rebuilds the
 * player and loads the clips into a fresh ClipManager. The static sLastWidth, sLastHeight,
 * screenWidth and screenHeight hold the shared preview and screen sizes. onPause, onResume and
 * onStop pause, save, deactivate or release the player and the wake lock, and isDisabled makes
 * each of them stop right after its analytics call.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.EffectListAdapter;
import com.obsavel.videoeditor.ads.AdmobInterstitialAdForHome;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.tool.DensityUtils;
import com.obsavel.videoeditor.tool.DisplaySize;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.PerfLogger;
import com.obsavel.videoeditor.view.HorizontalListView;

import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxGlobal;
import hl.productor.fxlib.HLRenderThread;

import java.io.File;
import java.util.ArrayList;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * At most one PreviewPlayer lives in mPlayer; every path that replaces it resets the view, removes
 * it from glViewContainer and releases the player before dropping the reference.
 */
public class EditorActivity extends BaseActivity implements
        View.OnClickListener,
        View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener,
        MaterialDownloadListener {
	private static final String TAG = "EditorActivity";

    private RelativeLayout addClipPanel;

    private LinearLayout bottomBarLayout;
    private RelativeLayout glViewContainer;

    private LinearLayout controlBar;
    private TextView endTimeText;

    private MSeekbarNew progressSeekBar;

    private HorizontalListView bottomMaterialList;

    private HorizontalListView themeListView;

    /**
     * When true, onPause releases the player even if the activity is not finishing.
     */
    private boolean exitRequested;

    /**
     * Set to 1 once the first-run demo playback has ended.
     */
    private int clipStartIndex;
    /**
     * When true, onPause destroys the player outright and hides the control bar, and onResume
     * skips its automatic clip reload.
     */
    private boolean isDirty;
    /**
     * One-shot flag: onResume restarts playback if it is stopped, then clears it.
     */
    private boolean isLoaded;
    private Handler uiHandler;
    private EditorEventListener modeListener;

    /**
     * Records whether playback was running at the moment onPause paused it.
     */
    private boolean flagBA;

    private final int defaultMode;

    private Button fullscreenButton;

    private boolean isExporting;

    private Button adButton;

    private boolean dialogShowable;

    /**
     * Cleared on every resume.
     */
    private boolean fullscreenButtonLocked;

    /**
     * Forces resizeGlView to build a new player even when the video mode is unchanged;
     * resizeGlView clears it after doing so.
     */
    private boolean clipsChanged;

    /**
     * Set to true on the first focus gain.
     */
    private boolean isServiceBound;
    private EffectListAdapter themeAdapter;
    private EffectListAdapter effectAdapter;
    /**
     * Receives player messages and the message (8 or 9) that resizeGlView posts after clips are
     * reloaded.
     */
    final Handler handler;

    private PreviewPlayer mPlayer;

    /**
     * A null value means the clips must be loaded into the player again; onResume and resizeGlView
     * rebuild it with loadClips over the whole clip range.
     */
    private ClipManager timelineManager;

    private MediaDatabase mediaDatabase;

    /**
     * Acquired on resume and released on pause only if it is still held.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Registered in onStart for the three ad broadcast actions.
     */
    private BroadcastReceiver adInstallReceiver;

    /**
     * Receives message 0 one second after the loading dialog shown for the interstitial ad.
     */
    private Handler adHandler;

    private int lastIndex;

    float scaleFactor;

    /**
     * Application-wide context used for settings, dialogs and dp conversion.
     */
    public static Context appContext;

    /**
     * True until the first focus gain has done the initial layout; that branch clears it so it
     * runs once.
     */
    boolean initialized;

    /**
     * Refreshes the theme adapters for bus event types 6 to 9 and ignores every other type.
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

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.log("VIDEOEDIT","EditorActivity onPause");
        dialogShowable = false;

        isExporting = true;

        PerfLogger.log("EditorActivity onPause before:");
        MobclickAgent.onPause(this);
        // Analytics and the flag resets above still run for a disabled editor, but the player and
        // wake lock are left untouched.
        if (isDisabled) {
            return;
        }
        // A dirty editor throws the player away entirely, so the next resize must create a new
        // one.
        if (isDirty) {
            if (mPlayer != null) {
                resetPlayerView();
                glViewContainer.removeView(mPlayer.getView());
                mPlayer.release();
                mPlayer = null;
            }
            controlBar.setVisibility(View.GONE);
        } else if (mPlayer != null && mPlayer.isPlaying()) {
            flagBA = true;
            mPlayer.pause();
            mPlayer.save();
            pauseAllServices();

        } else {
            flagBA = false;
        }

        // Releasing a lock that is not held would throw, so the isHeld check and the catch guard
        // that call.
        try {
            if (wakeLock!=null&&wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (mPlayer != null) {
            mPlayer.setActive(false);
            // A player that is merely paused is only deactivated, which lets onResume reactivate
            // it; it is released only on finish or an explicit exit.
            if (this.isFinishing() || exitRequested) {
                mPlayer.release();
            }
        }

        PerfLogger.log("EditorActivity onPause after:");

    }

    @Override
    protected void onStart() {
		super.onStart();
    	// The receiver is registered on every start, for the three ad broadcast actions.
    	IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ad_install_watermark");
		intentFilter.addAction("ad_install_material");
		intentFilter.addAction("ad_download_to_gp");
		registerReceiver(adInstallReceiver, intentFilter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the global pause flag before anything else so the renderer is no longer treated
        // as paused.
        FxConfig.isPaused = false;

        fullscreenButtonLocked = false;
        // Publishes this instance as the application's current editor.
        VideoEditorApplication.getInstance().editorActivity = this;
        LogUtil.log("TimeTag", "EditorActivity.onResume begin");
        LogUtil.log(TAG, "onResume=====");
        PerfLogger.log("EditorActivity onResume before:");
        MobclickAgent.onResume(this);
        if (isDisabled) {
            return;
        }
        if (wakeLock != null) {
            wakeLock.acquire();
        }

        // Automatic reload needs a known preview size, a clean and not-yet-loaded state, no return
        // from the clip chooser in progress and no visible export dialog.
        if (sLastWidth != 0 && sLastHeight != 0 && !isDirty && !isLoaded
                && !EditorChooseActivityTab.isReturning && (exportDialog == null || !exportDialog.isShowing())) {

            // The player survives but its ClipManager was dropped, so the clips are loaded again;
            // an empty clip list gives the range 0 to -1.
            if (timelineManager == null && mPlayer != null) {
                mPlayer.loadClips(0, mediaDatabase.getClipArray().size() - 1);
                timelineManager = new ClipManager(EditorActivity.this, mPlayer,
                        handler);

            }

            // With autoPlay on, a stopped player is handed its current state (false) so
            // setPlayState can start playback.
            if (!isDisabled && autoPlay && !(mPlayer.isPlaying())) {
                setPlayState(mPlayer.isPlaying(),true);
            }


        }
        if (mPlayer != null) {
            mPlayer.setActive(true);
        }
        // The one-shot resume requested by isLoaded is consumed here whether or not playback was
        // started.
        if (isLoaded) {
            if (mPlayer != null) {
                if (!(mPlayer.isPlaying())) {

                    setPlayState(mPlayer.isPlaying(),true);
                }
            }
            isLoaded = false;
        }
        PerfLogger.log("EditorActivity onResume after:");
        LogUtil.log("TimeTag", "EditorActivity.onResume end");

        // Pro users and users who removed ads never see the ad button.
        if(AppSettings.isProVersion(appContext) || AppSettings.isAdsRemoved(appContext)) {
            adButton.setVisibility(View.GONE);
        }

    }
    
    /**
     * For pro users, hides the ad button and records that the tip was shown; the tip flag is
     * written only once.
     */
    private void updateProPromotion() {
    	if(AppSettings.isProVersion(appContext)) {		
			adButton.setVisibility(View.GONE);
    			if(!AppSettings.hasShownTip(appContext)) {
    				AppSettings.setShownTip(appContext,true);
    			}
		}
    }

    @Override
    public void onStop() {
        LogUtil.log("TimeTag", "EditorActivity.onStop begin");
        super.onStop();
        if (isDisabled) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.setActive(false);
            if (true == FxConfig.isRendering) {
                if (mPlayer.getView() != null) {
                    HLRenderThread.stopRender();
                }
            }
        }
        PerfLogger.log("EditorActivity onStop before:");
        LogUtil.log("VIDEOEDIT","EditorActivity onStop");
        unbindAllServices();
        LogUtil.log("ClearVideoPath","EditorActivity.onStop");
        PerfLogger.log("EditorActivity onStop after:");
        LogUtil.log("TimeTag", "EditorActivity.onStop end");
    }

    private long lastClickTime;

    // true when called again within one second of the last registered click
    public boolean isDoubleClick() {
        // Only an accepted (non-double) click moves lastClickTime, so taps are measured from the
        // last accepted one: with clicks at 0, 600 and 1200 ms, 600 is a double (gap 600) and 1200
        // is not (gap 1200 from 0). A gap of exactly 0 is also not a double.
        long currentTime = System.currentTimeMillis();
        boolean isClick2;
        isClick2 = currentTime - lastClickTime > 0
                && currentTime - lastClickTime < 1000;
        if (!isClick2) {
            lastClickTime = currentTime;
        }
        return isClick2;
    }


    /**
     * Filled from the third entry of getClipType during calcOutputSize.
     */
    private boolean hasImageClip;
    private ProgressDialog progressDialog;

    int glWidth;
    int glHeight;

    /**
     * Returns {selectVideoMode, width, height} for the preview. With no database or clip list it
     * returns mode 0 and the current static size. It also writes FxConfig flags, dialogTypeE and
     * possibly mediaDatabase.videoMode as side effects; the caller stores the width and height.
     */
    private int[] calcOutputSize() {
		if(mediaDatabase == null){
			return new int[] { 0, EditorActivity.sLastWidth,
					EditorActivity.sLastHeight};
		}
    	ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
    	if(clipList == null){
			return new int[] { 0, EditorActivity.sLastWidth,
					EditorActivity.sLastHeight};
		}

        // local copies of the static size; the caller stores the returned values
        int sLastWidth = EditorActivity.sLastWidth;
        int sLastHeight = EditorActivity.sLastHeight;
        // Entries are read by position: [0] an Integer mode, [1] the list of MediaClipBean, [2] a
        // Boolean for image clips.
        Object[] typeArray = mediaDatabase.getClipType();
        int selectVideoMode = (Integer) typeArray[0];
        ArrayList<MediaClipBean> clipTypeList = (ArrayList<MediaClipBean>) typeArray[1];
        hasImageClip = (Boolean) typeArray[2];
        int videoMode = mediaDatabase.videoMode;
        // The mode is re-derived from the clips when unset (-1), or when a theme with id above 1
        // lacks support for size 3: 0 and 1 map to 0, 2 to 2 and 3 to 1, and any other value
        // leaves videoMode as it was.
        if(videoMode == -1
        		|| (mediaDatabase.getFxThemeU3DEntity() != null
        		&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
        		&& !mediaDatabase.getIsThemeSupportSize(3))){
        	switch (selectVideoMode) {
            case 0:
                videoMode = 0;
                break;
            case 1:
                videoMode = 0;
                break;
            case 2:
                videoMode = 2;
                break;
            case 3:
                videoMode = 1;
                break;
            }
        }
        
        // The derived mode is saved back only when no theme or a theme id of 0 or below is active.
        if(mediaDatabase.getFxThemeU3DEntity() == null
        		|| mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0){
        	mediaDatabase.videoMode = videoMode;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);

        switch (videoMode) {
        case 0:
            // Full screen width at 16:9, for example a 1080 wide screen gives 1080*9/16 = 607
            // after integer division.
            if (selectVideoMode == 2) {
                sLastWidth = screenWidth;
                sLastHeight = sLastWidth * 9 / 16;

            } else {
                // Otherwise the width is the container width captured at first focus, and the
                // height follows the widest landscape clip (orientationType 0).
                FxConfig.isVerticalMode = true;
                sLastWidth = dialogTypeB;
                int clipSize = clipTypeList.size();
                MediaClipBean currentMaxRatioClip = null;
                if (clipSize == 0)
                    break;
                float maxRatioData = 0.0f;
                float currentRatioData = 0;
                int currentIndex = 0;
                // Keeps the index of the highest width/height ratio among clips with nonzero width
                // and orientation 0; if none qualifies, index 0 is used.
                for (int i = 0; i < clipSize; i++) {
                    MediaClipBean mediaClip = clipTypeList.get(i);
                    if(mediaClip.width != 0 && mediaClip.orientationType == 0){
                        currentRatioData = mediaClip.width * 1.0f / mediaClip.height;
                        if (currentRatioData > maxRatioData) {
                            maxRatioData = currentRatioData;
                            currentIndex = i;
                        }
                    }
                }
                currentMaxRatioClip = clipTypeList.get(currentIndex);
                if(0.0f == maxRatioData){
                    if(currentMaxRatioClip.orientationType == 0){
                        currentRatioData = currentMaxRatioClip.width * 1.0f / currentMaxRatioClip.height;
                    }else{
                        currentRatioData = currentMaxRatioClip.width * 1.0f / currentMaxRatioClip.height;
                    }
                    dialogTypeE = -1;
                }else if(0.0f != maxRatioData){
                    if(currentMaxRatioClip.orientationType == 0){
                        currentRatioData = currentMaxRatioClip.width * 1.0f / currentMaxRatioClip.height;
                    }else{
                        currentRatioData = currentMaxRatioClip.width * 1.0f / currentMaxRatioClip.height;
                    }
                    dialogTypeE = -1;
                }
                // Integer scaling: a width of 1080 and a 1920x1080 clip give 1080*1080/1920 = 607.
                if (currentMaxRatioClip.width != 0) {
                    sLastHeight = sLastWidth
                            * currentMaxRatioClip.height
                            / currentMaxRatioClip.width;
                }

                // Heights flatter than 9:16 of the width are raised to 16:9 of the screen; for
                // example 500 over 1080 (0.46) becomes 1080*9/16 = 607.
                if ((float) sLastHeight / (float) sLastWidth < 9.0f / 16.0f) {
                    sLastHeight = screenWidth * 9 / 16;
                }
            }

            break;
        case 1:

            // Square preview as wide as the screen.
            sLastHeight = sLastWidth = screenWidth;
            FxConfig.isVerticalMode = false;
            FxConfig.needsResize = true;
            break;
        case 2: {
            FxConfig.isVerticalMode = true;
            // Height is fixed to the captured container height and the width follows the widest
            // clip; for example a height of 1200 and a 1080x1920 clip give 1200*1080/1920 = 675.
            sLastHeight = dialogTypeA;
            int clipSize = clipTypeList.size();

            MediaClipBean currentMaxRatioClip = null;
            if (clipSize == 0)
                break;

            float maxRatioData = 0.0f;
            float currentRatioData = 0;
            int currentIndex = 0;
            for (int i = 0; i < clipSize; i++) {
                MediaClipBean mediaClip = clipTypeList.get(i);
                // Unlike mode 0, every clip with a nonzero height is considered, whatever its
                // orientation.
                if (mediaClip.height != 0) {
                    currentRatioData = 1f * mediaClip.width / mediaClip.height;
                    if (currentRatioData > maxRatioData) {
                        maxRatioData = currentRatioData;
                        currentIndex = i;
                    }
                }
            }
            currentMaxRatioClip = clipTypeList.get(currentIndex);
            if(0.0f == maxRatioData){
                if(currentMaxRatioClip.orientationType == 0){
                    currentRatioData = currentMaxRatioClip.width * 1.0f / currentMaxRatioClip.height;
                }else{
                    currentRatioData = currentMaxRatioClip.width * 1.0f / currentMaxRatioClip.height;
                }
                dialogTypeE = -1;
            }else if(0.0f != maxRatioData){
                if(currentMaxRatioClip.orientationType == 0){
                    currentRatioData = currentMaxRatioClip.width * 1.0f / currentMaxRatioClip.height;
                }else{
                    currentRatioData = currentMaxRatioClip.width * 1.0f / currentMaxRatioClip.height;
                }
                dialogTypeE = -1;
            }
            // A zero-width clip leaves the width as the current static value.
            if (currentMaxRatioClip.width == 0)
                break;
            sLastWidth = sLastHeight * currentMaxRatioClip.width / currentMaxRatioClip.height;
            break;
        }
        }
        // The result never exceeds the screen in either dimension.
        if (sLastWidth > screenWidth) {
            sLastWidth = screenWidth;
        }

        if (sLastHeight > screenHeight) {
            sLastHeight = screenHeight;
        }
        // Themes with id above 1 force screen width and snap the height by the earlier ratio: up
        // to 10/9 gives square if size 3 is supported, otherwise 4:3; up to 14/9 gives 4:3;
        // anything wider gives 16:9. For example 1080x607 (ratio 1.78) stays 1080x607.
        if (mediaDatabase.getFxThemeU3DEntity() != null &&
                mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            float trueRatio;
            trueRatio = (float) sLastWidth / sLastHeight;

            sLastWidth = screenWidth;

            if (trueRatio <= 10.0 / 9.0) {
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    FxConfig.needsResize = true;
                    sLastHeight = sLastWidth;
                } else {
                    sLastHeight = (int) (sLastWidth * 3.0 / 4.0);
                    FxConfig.needsResize = true;
                }


			} else if (trueRatio <= 14.0 / 9.0) {
				sLastHeight = (int) (sLastWidth * 3.0 / 4.0);
                FxConfig.needsResize = true;
            } else {
				sLastHeight = (int) (sLastWidth * 9.0 / 16.0);
                FxConfig.needsResize = true;
            }
        } else if(!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1
                && mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0 ){
            float trueRatio;

            trueRatio = (float) sLastWidth / sLastHeight;

            sLastWidth = screenWidth;

            if(mediaDatabase.titleEntity.foldSize == 1 && sLastWidth != sLastHeight) {
                FxConfig.needsResize = true;
                sLastHeight = sLastWidth;
            }else if(trueRatio <= 10.0 / 9.0){
            	FxConfig.needsResize = true;
				sLastHeight = sLastWidth;
			}else if(trueRatio <= 14.0 / 9.0){
				sLastHeight = (int) (sLastWidth * 3.0 / 4.0);
                FxConfig.needsResize = true;
                File file = new File(mediaDatabase.titleEntity.themeFilePath + "4");
                if(!file.isDirectory()){
                    sLastHeight = sLastWidth;
                }
            } else {
				sLastHeight = (int) (sLastWidth * 9.0 / 16.0);
                FxConfig.needsResize = true;
                File file = new File(mediaDatabase.titleEntity.themeFilePath + "16");
                if(!file.isDirectory()){
                    sLastHeight = sLastWidth;
                }
            }
        } else {
            // Any effect entries snap the size to the same three buckets without a fallback; with
            // none, the computed size is kept.
            if(mediaDatabase.getFxU3DEntityList().size() > 0){
                float trueRatio = (float) sLastWidth / sLastHeight;
                sLastWidth = screenWidth;
                if (trueRatio <= 10.0 / 9.0) {
                    FxConfig.needsResize = true;
                    sLastHeight = sLastWidth;
                } else if (trueRatio <= 14.0 / 9.0) {
                    sLastHeight = (int) (sLastWidth * 3.0 / 4.0);
                    FxConfig.needsResize = true;
                } else {
                    sLastHeight = (int) (sLastWidth * 9.0 / 16.0);
                    FxConfig.needsResize = true;
                }
            }

        }

        System.out.println("after videoMode:" + mediaDatabase.videoMode);


        return new int[] { selectVideoMode, sLastWidth,
                sLastHeight };

    }

    /**
     * Static so it applies to every editor instance; onResume starts playback only while it is
     * true.
     */
    public static boolean autoPlay = true;

    boolean flagK;

    boolean flagL;

    boolean isEditing;

    /**
     * When true, the lifecycle methods return right after their analytics calls.
     */
    boolean isDisabled;

    Dialog exportDialog;
    SeekBar seekBar;
    TextView exportProgressText;
    /**
     * Container height captured at first focus; it is the fixed height in mode 2.
     */
    int dialogTypeA;
    /**
     * Container width captured at first focus; it is the base width in mode 0.
     */
    int dialogTypeB;
    /**
     * Height last applied by resizeGlView, paired with depthIndex for the zoom-reset check.
     */
    int dialogTypeC;
    /**
     * Mode last applied by resizeGlView. calcOutputSize sets it to -1 in both ratio paths whenever
     * clips exist, so the equality test in resizeGlView then fails unless the mode itself is -1.
     */
    int dialogTypeE;
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Current preview size shared across the app; both stay 0 until the first focus gain, which
     * onResume checks before reloading.
     */
    public static int sLastWidth = 0;
    public static int sLastHeight = 0;

    public static Intent launchIntent = null;

    /**
     * Resizes with needsRebuild false, so message 8 is posted if the clips are reloaded.
     */
    private void rebuildGlView() {
        resizeGlView(false);
    }

    /**
     * Applies calcOutputSize: it reuses the player when clips are unchanged and the mode matches,
     * and otherwise builds a new one with the new layout size. It reloads clips whenever
     * timelineManager is null.
     */
    private void resizeGlView(boolean needsRebuild) {
        int outputs[] = calcOutputSize();
        int selectVideoMode = outputs[0];
        sLastWidth = outputs[1];
        sLastHeight = outputs[2];
        DisplaySize.displayWidth = sLastWidth;
        DisplaySize.displayHeight = sLastHeight;
        // Global effect state is reset only when the mode is unchanged.
        if(dialogTypeE == selectVideoMode){
            FxGlobal.resetState();
        }

        // In the reuse path only the ClipManager is dropped, which triggers the reload at the end
        // of this method.
        if (!clipsChanged && dialogTypeE == selectVideoMode && mPlayer != null) {
            timelineManager = null;
        } else {
            clipsChanged = false;
            if (mPlayer != null) {
                resetPlayerView();
                glViewContainer.removeView(mPlayer.getView());
                mPlayer.release();
                mPlayer = null;
            }



            LogUtil.log("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");
            // Editor setup is reset before the new player and its GL size are created.
            EditorSetup.reset();
            timelineManager = null;
            mPlayer = new PreviewPlayer(EditorActivity.this, handler);
            LogUtil.log(TAG, "changeGlViewSizeDynamic myViewWidth2:"
                    + sLastWidth + " myViewHeight2:" + sLastHeight);

            RelativeLayout.LayoutParams glParams = new RelativeLayout.LayoutParams(
                    sLastWidth, sLastHeight);
            mPlayer.getView().setLayoutParams(glParams);

            EditorSetup.setGlSize(sLastWidth, sLastHeight);

            mPlayer.getView().setVisibility(View.VISIBLE);

            // Only on screens where getScreenLength times displayHeight is at least 384000, the
            // 28dp fullscreen button sits at the bottom-left, offset by half the horizontal gap
            // plus 7dp. Its bottom margin is (screenWidth - height)/2 plus 6dp; for example
            // 1080x607 gives 236 px plus 6dp.
            if(VideoEditorApplication.getScreenLength(appContext,true)*
                    VideoEditorApplication.displayHeight >= 384000){
                RelativeLayout.LayoutParams glParams2 = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(appContext,28.0f),DensityUtils.dpToPx(appContext,28.0f));
                glParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                glParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                glParams2.setMargins(((screenWidth-sLastWidth)/2 + DensityUtils.dpToPx(appContext,7.0f)),0,0,(screenWidth-sLastHeight)/2 + DensityUtils.dpToPx(appContext,6.0f));
                fullscreenButton.setLayoutParams(glParams2);
            }

            // Clip zoom is cleared when a previous size exists and differs, and either the width
            // rounded down to 16 changed, the height moved by 125 or more, the new size is square,
            // or the old one was. For example 1080x607 to 1080x810 keeps 1072 but moves the height
            // by 203, so zoom is cleared.
            if(depthIndex != 0 && null != mediaDatabase &&
                    (depthIndex != sLastWidth || dialogTypeC != sLastHeight) &&
                    ((depthIndex - depthIndex % 16) != (sLastWidth - sLastWidth % 16)
                    || dialogTypeC != sLastHeight && Math.abs(dialogTypeC - sLastHeight) >= 125
                    || sLastWidth == sLastHeight || depthIndex == dialogTypeC))
            {
                mediaDatabase.clearClipZoomValue();
            }

            // The container ends up holding only the new player view.
            glViewContainer.removeAllViews();
            glViewContainer.addView(mPlayer.getView());

            // Keeps the add-clip panel and bottom bar drawn above the GL view.
            addClipPanel.bringToFront();
            bottomBarLayout.bringToFront();
            dialogTypeE = selectVideoMode;
        }
        LogUtil.log("OpenGL", "changeGlViewSizeDynamic width:" + sLastWidth + " height:" + sLastHeight);
        // Stores the applied size so the next call can compare against it.
        depthIndex = sLastWidth;
        dialogTypeC = sLastHeight;

        // Before layout the view reports 0, so the computed size is used instead.
        glWidth = (mPlayer.getView().getWidth()==0)?sLastWidth:mPlayer.getView().getWidth();
        glHeight = (mPlayer.getView().getHeight()==0)?sLastHeight:mPlayer.getView().getHeight();

        // Posts 9 when a rebuild was requested and 8 otherwise, after the whole clip range is
        // loaded.
        if (timelineManager == null) {
            mPlayer.loadClips(0, mediaDatabase.getClipArray().size() - 1);
            timelineManager = new ClipManager(EditorActivity.this, mPlayer,
                    handler);
            LogUtil.log("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message msg = new Message();
            msg.what = needsRebuild ? 9 :8;
            handler.sendMessage(msg);
        }
    }

    /**
     * Width last applied by resizeGlView; 0 means no size has been applied yet.
     */
    int depthIndex;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.log("TimeTag", "onWindowFocusChanged begin");
        LogUtil.log(TAG, "onWindowFocusChanged==============" + hasFocus);
        dialogShowable = true;
        if (hasFocus) {
            if (initialized) {
                initialized = false;

                // The container size becomes the base that calcOutputSize scales from.
                sLastWidth = glViewContainer.getWidth();
                sLastHeight = glViewContainer.getHeight();
                dialogTypeA = sLastHeight;
                dialogTypeB = sLastWidth;

                // If a player already exists, the static size reflects its view instead of the
                // container.
                if (mPlayer != null) {
                    sLastWidth = mPlayer.getView().getWidth();
                    sLastHeight = mPlayer.getView().getHeight();
                }

                isServiceBound = true;

                LogUtil.log(TAG, "onWindowFocusChanged glOriginWidth:"
                        + dialogTypeB + " glOriginHeight:" + dialogTypeA);
                // Themes with id above 1 resize with the rebuild flag, which selects message 9.
                if (mediaDatabase.getFxThemeU3DEntity() != null &&
                        mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                    resizeGlView(true);
                } else {
                    resizeGlView(false);
                }


                // On first run, clip 0 is selected and the seek bar max is set in seconds.
                // Playback starts 3 s later, then stops after the total duration plus 5 s and the
                // export dialog opens; a 20000 ms project shows it about 28 s after focus.
                if (VideoEditorApplication.isFirstRun) {
                    pendingSeekIndex = 0;
                    if (mediaDatabase.getClipArray().size() > 0) {
                        selectClip(0, false);
                        progressSeekBar
                                .setMax(mediaDatabase.getTotalDuration() / 1000f);
                    }

                    uiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            if (!mPlayer.isPlaying()) {
                                setPlayState(mPlayer.isPlaying(),true);
                            }
                            uiHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    if (mPlayer.isPlaying()) {
                                        setPlayState(mPlayer.isPlaying(),true);
                                    }
                                    clipStartIndex = 1;

                                    LogUtil.log("showExportDialog", "showExportDialog---99999");
                                    showExportDialog2();
                                }
                            }, mediaDatabase.getTotalDuration() + 5*1000);
                        }
                    }, 3 * 1000);
                }
                // The bus listener is created and bound only once per activity.
                if (modeListener == null) {
                    modeListener = new EditorEventListener();
                    bindThemeEventsBoxed();
                }

                // One-shot message; its key listener dismisses the dialog and returns false, so
                // the key event is not consumed.
                if (flagCq) {
                    flagCq = false;
                    DialogUtil.showMessage(appContext,
                            getString(R.string.draftbox_is_null_tip_revert),
                            new DialogInterface.OnKeyListener() {

                                @Override
                                public boolean onKey(DialogInterface dialog,
                                                     int keyCode, KeyEvent event) {
                                    dialog.dismiss();
                                    return false;
                                }
                            });
                }

                // Non-pro users with ads enabled and a loaded interstitial see a loading dialog,
                // and adHandler gets message 0 one second later.
                if(!AppSettings.isAdsRemoved(appContext) && !VideoEditorApplication.isProUser && AdmobInterstitialAdForHome.getInstance().isLoaded()){

                    progressDialog = ProgressDialog.show(appContext, "", appContext.getString(R.string.loading));
                    adHandler.sendEmptyMessageDelayed(0, 1000);
    			}
            } else {
                // After a return from the clip chooser, camera clip audio is added and the preview
                // is resized for the new clip set.
                if (EditorChooseActivityTab.isReturning) {
                    EditorChooseActivityTab.isReturning = false;
                    mediaDatabase.addCameraClipAudio();
                    rebuildGlView();
                }

            }
            // Cleared on every focus gain so the return is handled only once.
            EditorChooseActivityTab.isReturning = false;

            LogUtil.log("TimeTag", "onWindowFocusChanged end");
            // The visible list is switched to the flagK display mode. When flagK and flagL are
            // both set, the edit tips appear after 300 ms, and flagCr limits them to one showing.
            if (themeListView != null && themeListView.getVisibility() == View.VISIBLE) {
                themeAdapter.setDisplayMode(flagK);
                if (flagK && flagL) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!flagCr) {
                                flagCr = true;
                                showThemeEditTips();
                            }
                        }
                    }, 300);
                }
                themeAdapter.notifyDataSetChanged();
            }
            if (bottomMaterialList != null && bottomMaterialList.getVisibility() == View.VISIBLE) {
                effectAdapter.setDisplayMode(flagK);
                if (flagK && flagL) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!flagCr) {
                                flagCr = true;
                                showThemeEditTips();
                            }
                        }
                    }, 300);
                }
                effectAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Set to 0 on the first-run path.
     */
    int pendingSeekIndex;
    /**
     * Set once the theme edit tips have been shown, so later focus gains skip them.
     */
    private boolean flagCr;

    /**
     * One-shot flag for the draft revert message; the first focus gain clears it after showing the
     * dialog.
     */
    private boolean flagCq;

}
