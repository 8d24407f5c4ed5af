/*
 * Holds the state of the video editing screen. Static fields carry process-wide values: screen
 * size, the current instance, the last stored frame and fixed resource tables. Instance fields
 * hold views, adapters, playback, export and service state. The activity is itself the listener
 * for clicks, touches, seek bar moves and material downloads, so every such callback arrives at
 * this one object. Bus events reach it through the inner EditorEventListener, which forwards only
 * ids 6 to 9 to refreshThemeAdapters. Instance fields without initialisers start at Java defaults
 * (0, false or null) until assigned.
 */
package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AdLoadingDialog;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.BackgroundSelectAdapter;
import com.obsavel.videoeditor.adapter.EffectListAdapter;
import com.obsavel.videoeditor.adapter.MediaListAdapter;
import com.obsavel.videoeditor.adapter.ToolboxAdapter;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdmobInterstitialAdForHome;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.ads.AvazuAdMaterialPro;
import com.obsavel.videoeditor.ads.BaiDuAdMaterialPro;
import com.obsavel.videoeditor.ads.BatMobiAdMaterialPro;
import com.obsavel.videoeditor.ads.FaceBookAdMaterialPro;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.config.AudioEffect;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.entity.BackgroundItem;
import com.obsavel.videoeditor.entity.EffectItem;
import com.obsavel.videoeditor.entity.FxEntity;
import com.obsavel.videoeditor.entity.MusicData;
import com.obsavel.videoeditor.entity.U3dThemeEffect;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.event.EditorEventBus;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.helper.AppInstallChecker;
import com.obsavel.videoeditor.export.ExportNotifier;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.subtitle.SubtitleFileWriter;
import com.obsavel.videoeditor.theme.ThemeManager;
import com.obsavel.videoeditor.tool.BaseDialog;
import com.obsavel.videoeditor.tool.DensityUtils;
import com.obsavel.videoeditor.tool.DisplaySize;
import com.obsavel.videoeditor.tool.EditorPreferences;
import com.obsavel.videoeditor.tool.IconToastUtil;
import com.obsavel.videoeditor.tool.LoadingDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.ProgressTracker;
import com.obsavel.videoeditor.tool.TipPopup;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.EaseUtil;
import com.obsavel.videoeditor.util.ExportProgressManager;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.PerfLogger;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import com.obsavel.videoeditor.view.HorizontalListView;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxGlobal;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.player.PreviewPlayer;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.FxTitleEntity;
import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;
import org.xvideo.videoeditor.data.EditorDataListener;

/**
 * Because one object implements four listener interfaces, each handler method receives events from
 * every view or seek bar it is attached to and has to tell the source apart itself. The
 * MaterialDownloadListener callbacks also share the same instance state as the UI callbacks.
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {

    /* Refreshes the editor when a bus event with id 6 to 9 arrives */
    private class EditorEventListener implements BusEventHandler {
        /**
         * As a non-static inner class, each listener holds a reference to the EditorActivity that
         * created it, which is what lets onEvent reach EditorActivity.this. Any holder of the
         * listener therefore also keeps that activity reachable.
         */
        @Override
        public void onEvent(EditorEvent event) {
            // Only the event id decides the branch; nothing else on the event is read.
            switch (event.getType()) {
                // Ids 6, 7 and 8 have no body and fall through to the shared call. For example, id
                // 7 runs refreshThemeAdapters exactly once, the same as id 9.
                case 6:
                case 7:
                case 8:
                case 9:
                    // Runs on whatever thread delivers the event, because onEvent does no thread
                    // switching of its own.
                    EditorActivity.this.refreshThemeAdapters();
                    break;
                // Any other id, such as 5 or 10, is ignored without error.
                default:
                    break;
            }
        }
    }

    /**
     * Static fields are one slot per class for the whole process. A write from any instance
     * replaces the value for all readers, and the value outlives the activity instance that wrote
     * it.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Static, so other code can reach it without an instance; the export path uses it for
     * MobclickAgent events and resource lookups.
     */
    public static Context appContext = null;
    /**
     * Holding the activity in a static field keeps it and its whole view tree reachable until the
     * field is overwritten or set to null.
     */
    public static EditorActivity instance;
    /**
     * Starts null, so readers must handle the case where no frame has been stored. A stored Bitmap
     * keeps its pixel memory alive for as long as this field refers to it.
     */
    public static Bitmap sLastFrameBitmap = null;
    /* 音乐div中tab的图标 */
    public static int[] musicTabIcons = {R.drawable.icon_music_local, R.drawable.icon_effect_none};
    /* 音乐div中tab的名字 */
    public static int[] musicTabTitles = {R.string.music_preload_loacal, R.string.effectnone};
    /**
     * Two entries, matching the two icons and two titles above, so index i of all three arrays
     * describes the same music tab.
     */
    public static String[] mediaTypes = {"", ""};
    /**
     * Ten transition names in a fixed order. Any code that addresses them by position depends on
     * that order, so inserting or reordering entries shifts every later index.
     */
    public static String[] transitionNames = {
            "OUTPUT_TRANS_NONE",
            "OUTPUT_TRANS_CLOCK",
            "OUTPUT_TRANS_IRIS_INOUT",
            "OUTPUT_TRANS_DISSOLUTION",
            "OUTPUT_TRANS_SHUTTERS",
            "OUTPUT_TRANS_DISSOLVE",
            "OUTPUT_TRANS_REDUCE",
            "OUTPUT_TRANS_RIGHT",
            "OUTPUT_TRANS_WHITE",
            "OUTPUT_TRANS_BLACK"
    };
    /**
     * Parallel to toolTitles: both hold 13 entries, and index i gives the icon and title of the
     * same tool. An entry added or removed here must be matched there at the same position.
     */
    public static int[] toolIcons = {R.drawable.ic_proeditor_clipedit, R.drawable.ic_proeditor_subtitle,
            R.drawable.ic_proeditor_effects, R.drawable.edit_btn_mosaics, R.drawable.ic_proeditor_multimusic,
            R.drawable.ic_proeditor_sticker, R.drawable.ic_proeditor_transition, R.drawable.ic_proeditor_fliter, R.drawable.ic_proeditor_sound_effect,
            R.drawable.ic_proeditor_sound, R.drawable.ic_proeditor_gif, R.drawable.ic_proeditor_draw, R.drawable.ic_proeditor_addclip
    };
    /**
     * If the two lengths ever differ, indexing the shorter array with a position valid only in the
     * longer one throws ArrayIndexOutOfBoundsException.
     */
    public static int[] toolTitles = {R.string.toolbox_clip_edit, R.string.toolbox_text, R.string.editor_fx, R.string.mosaic, R.string.toolbox_multi_music,
            R.string.editor_sticker, R.string.editor_title_trans, R.string.toolbox_fx, R.string.toolbox_sound_effect, R.string.toolbox_sound, R.string.editor_gif,
            R.string.editor_draw, R.string.editor_addclip
    };
    /**
     * Null until assigned; being static, any intent stored here is still seen by later instances
     * unless it is cleared.
     */
    public static Intent launchIntent = null;
    public static int sEnterType = 0;
    public static int sEnterMode = 0;
    /**
     * Defaults to true and, as a static, keeps whatever value was last written across activity
     * instances.
     */
    public static boolean autoPlay = true;
    /**
     * Holds the index from the most recent call to either tab method.
     */
    private int currentTab;
    private RelativeLayout editorContainer;
    private boolean isTrimming;
    /**
     * themeListView and themeAdapter belong to the first tab group; bottomMaterialList and
     * effectAdapter are their counterparts in the second group, and both adapters receive the same
     * theme items.
     */
    private HorizontalListView themeListView;
    private EffectListAdapter themeAdapter;
    private EffectListAdapter effectAdapter;
    private ToolboxAdapter toolboxAdapter;
    /**
     * Hidden once clips return through the chooser launched from the editor.
     */
    private Button batchEditorButton;
    private boolean isLoading;
    /**
     * One-shot flag: onResume restarts playback if it is stopped, then clears it.
     */
    private boolean isLoaded;
    private HorizontalListView effectListView;
    private EffectListAdapter bottomMaterialAdapter;
    private HorizontalListView filterListView;
    private HorizontalListView advanceListView;
    private HorizontalListView bottomMaterialList;
    private HorizontalListView filterList;
    private ImageView indicatorImage;
    private RelativeLayout.LayoutParams indicatorParams;
    private RelativeLayout markerLayout;
    private LinearLayout soundBar;
    private TextView durationText;
    private RelativeLayout glViewContainer;
    private RelativeLayout infoPanel;
    private LinearLayout controlBar;
    /**
     * 云眼工具栏，进入配乐页面
     */
    private LinearLayout bottomToolbar;
    private LinearLayout bottomBar;
    private RadioGroup tabGroupEnd;
    private ImageView watermarkIcon;
    private RelativeLayout editLayout;
    private LinearLayout headerBar;
    private LinearLayout mosaicBar;
    private LinearLayout drawBar;
    private RelativeLayout clipPanel;
    /**
     * Cleared at the start of every activity result and restored 2000 ms later. Each change is
     * followed by invalidateOptionsMenu so the options menu is rebuilt with the current value.
     */
    private boolean exportEnabled;
    private RelativeLayout fxLayout;
    /**
     * Receives the clip list through setList and its maximum in seconds, computed as project
     * milliseconds / 1000f.
     */
    private MSeekbarNew progressSeekBar;
    private TextView startTimeText;
    private TextView endTimeText;
    private LinearLayout textBar;
    private Button playButton;
    private Button deleteButton;
    private View divider;
    private Button adButton;
    private Button fullscreenButton;
    private Button confirmButton;
    /**
     * One-shot flag: the next start in setPlayState prepares the player without playing, then
     * clears the flag.
     */
    private boolean autoPlayDisabled;
    /**
     * When true, onPause releases the player even if the activity is not finishing.
     */
    private boolean exitRequested;
    /**
     * Carries the delayed runnable that re-enables export after an activity result.
     */
    private Handler uiHandler;
    private PopupWindow moreMenu;
    private LinearLayout volumeBar;
    private TextView volumeLabel;
    private TextView volumeValueText;
    private SeekBar volumeSeekBar;
    private LoadingDialog loadingDialog;
    private TextView titleText;
    private TextView subtitleText;
    private LinearLayout bottomPanel;
    private FrameLayout previewFrame;
    private LinearLayout filterPanel;
    private LinearLayout gifPanel;
    private TextView leftLabel;
    private RelativeLayout addClipPanel;
    private LinearLayout filterBar;
    private LinearLayout tabGroupLayout;
    private LinearLayout editBar;
    private HorizontalListView soundListView;
    private EffectListAdapter soundAdapter;
    private HorizontalListView clipListView;
    /**
     * Two tool adapters; onToolItemClick highlights the clicked item in fxAdapter2 when editorMode
     * is 2 and in fxAdapter otherwise, skipping whichever is null.
     */
    private MediaListAdapter fxAdapter;
    private MediaListAdapter fxAdapter2;
    private String exportName;
    private String musicPath;
    /**
     * Must be true for the state-4 auto-play to start.
     */
    private boolean isServiceBound;
    private long lastClickTime;
    private boolean isReceiverRegistered;
    private boolean isAdReceiverRegistered;
    private int batchClipDuration;
    /**
     * Batch dialog state shared by its listeners. Mode 0 is the custom per-clip duration and mode
     * 1 fixes the video at 15000 ms; durations are in milliseconds and the progress is in tenths
     * of a second.
     */
    private int batchDurationMode;
    private int batchTransDuration;
    /**
     * Per-clip duration in tenths of a second: 1..100 from the seek bar, 101 marks the top
     * position that opens text entry, and the entry dialog may set values up to 36000.
     */
    private int batchDurationProgress;
    /**
     * In the Facebook SDK, results of a ShareDialog reach its callbacks only when onActivityResult
     * is passed on to this CallbackManager.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private int contestId;
    /**
     * The label switches between R.string.clip when the project holds a video and
     * R.string.setting_clip_duration when it holds images only.
     */
    private RadioButton mClipButtonFirst;
    private RadioButton mClipButtonSecond;
    private RadioButton mTabRadioSecond0;
    private RadioButton mTabRadioSecond1;
    private RadioButton mTabRadioSecond3;
    private RadioButton mTabRadio0;
    private RadioButton mTabRadio2;
    private RadioButton mTabRadio3;
    private RadioButton editRadio;
    private Toolbar toolbar;
    private View menuView;
    private RelativeLayout musicNewLayout;
    private BackgroundItem backgroundItem;
    /**
     * Filled from the third entry of getClipType during calcOutputSize.
     */
    private boolean hasImageClip;
    private Button durationConfirmButton;
    private EditorWorker workerTask;
    private Dialog confirmDialog;
    private ProgressDialog progressDialog;
    /**
     * Package-private, like the other fields below without a modifier, so other classes in
     * com.obsavel.videoeditor.activity can read and write them directly.
     */
    int glWidth;
    int glHeight;
    /**
     * Public and mutable, so any class may change it, and readers cannot assume that only this
     * activity sets it.
     */
    public boolean renderingInProgress;
    float touchStartX;
    float touchStartY;
    int touchMode;
    float touchDistance;
    boolean isDragging;
    int dragIndex;
    int exportWidth;
    int exportFormat;
    int exportQuality;
    /**
     * Selects how stopExport aborts: 1 aborts muxer transcoding and 0 aborts the encoder path
     * chosen by FxConfig.hwEncodeEnabled; any other value aborts nothing but still runs the shared
     * cleanup.
     */
    int exportMode;
    Dialog exportDialog;
    SeekBar exportSeekBar;
    TextView exportProgressText;
    boolean exportSucceeded;
    boolean exportCancelled;
    boolean exportCompleted;
    boolean isSaving;
    /**
     * Starts null. Each of the three service fields here has its own ServiceConnection among the
     * later fields, which keeps their binding lifecycles separate.
     */
    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    private int lastSeekTime;
    private int tapCount;
    private PreviewPlayer mPlayer;
    private int applyThemeId;
    /**
     * While true, the state-4 auto-play is skipped.
     */
    private boolean applyingTheme = false;
    /**
     * Pixels per seek bar step, so progress * dragScale + xBegain gives the label's left margin.
     */
    private float dragScale;
    private float pivotX;
    private int lomoHeight;
    private String[] materialNames;
    private String[] tempTransArray;
    /**
     * A null value means the clips must be loaded into the player again; onResume and resizeGlView
     * rebuild it with loadClips over the whole clip range.
     */
    private ClipManager timelineManager;
    private boolean layoutsInitialized;
    /**
     * Most result branches replace this object wholesale. That is why currentClip and the seek
     * bar's list are refreshed in the same branch that assigns it.
     */
    private MediaDatabase mediaDatabase;
    /**
     * Filled lazily by applyFx from mediaDatabase.getCurrentClip(). While it is null,
     * onStateChanged only passes the state on and never auto-plays.
     */
    private MediaClip currentClip;
    private int curClipIndex;
    private int exportOrdinal;
    /**
     * A PowerManager.WakeLock keeps the device awake for as long as it is held, so an acquired
     * lock has to be released before the device can sleep again.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Filled lazily from the timeline on the first play when it is still zero or negative.
     */
    private float totalDuration;
    private float fadeInSec;
    private float fadeOutSec;
    private int fullscreenClickCount;
    private boolean isExporting;
    private boolean loadingAdShown;
    private boolean exportAdLoaded;
    private String contestIdStr;
    private int projectMode;
    private boolean isWatermarkShowing;
    private boolean exportRecordShowed;
    private ThemeManager themeManager;
    private int editorWidth;
    private boolean keepScreenOn;
    private int editorHeight;
    private boolean isRegToBus;
    private boolean isExportRegToBus;
    private boolean isFromTrimEditor;
    /**
     * Raised only while showBackgroundDialog clears the radio group itself, so the checked-change
     * listener can tell that clear apart from a user tap.
     */
    private boolean ignoreCheckChange;
    private int exportAdCount;
    private int enAdTip;
    private int backgroundTapCount;
    private UMShareListener shareListener;
    /**
     * showThemeTitleDialog opens only when at least one of these two offsets is zero or greater.
     */
    private float startTrimOffset;
    private float endTrimOffset;
    /**
     * Set to true after a completed settings return (request 13) or after request 18. Set to false
     * when the settings screen returns without completing.
     */
    private boolean clipsChanged;
    private boolean isMediaResetting;
    private boolean playInHomeInvisible;
    private boolean showComment;
    private int scoreInterval;
    private float curPlayTimeFloat;
    /**
     * Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered. Checking isReceiverRegistered before unregistering avoids that exception.
     */
    private BroadcastReceiver receiver;
    private boolean loadingProgress;
    /**
     * When true, the lifecycle methods return right after their analytics calls.
     */
    boolean isDisabled;
    /**
     * Final, so this Handler reference cannot be replaced after construction. A Handler runs
     * posted work on the thread of the Looper it is bound to.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Also sent by the player when it stopped at the end: the controls come back.
                    if (mPlayer != null && !mPlayer.isPlaying()) {
                        controlBar.setVisibility(View.VISIBLE);
                    }
                    // Posted one second after the export item showed the loading dialog for the
                    // interstitial: the dialog closes, the ad shows and the export goes on, except
                    // for a locked theme, whose share dialog the export item shows instead.
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        break;
                    }
                    progressDialog.dismiss();
                    if (AdmobInterstitialAdForHome.getInstance().isLoaded()) {
                        AdmobInterstitialAdForHome.getInstance().showAd();
                    }
                    if (mPlayer == null || mediaDatabase == null
                            || (mediaDatabase.getFxThemeU3DEntity() != null
                            && mediaDatabase.getFxThemeU3DEntity().fxThemeId == EditorSetup.get3dThemeId(2)
                            && !AppSettings.isThemeUnlocked(appContext)
                            && !VideoEditorApplication.isPro())) {
                        break;
                    }
                    if (mPlayer.isPlaying()) {
                        setPlayState(mPlayer.isPlaying(), true);
                    }
                    clipStartIndex = VideoEditorPrefs.getExportType(appContext, 0);
                    saveProject();
                    showExportDialog2();
                    break;
                case 3: {
                    // The player's time (seconds) while playing: the time label and the seek bar
                    // follow it.
                    float curTime = msg.getData().getFloat("cur_time");
                    startTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (curTime * 1000)));
                    progressSeekBar.setProgress(curTime);
                    break;
                }
                case 5: {
                    // A drag on the seek bar (init): state 1 while moving, 2 on release, the time
                    // in seconds in obj. A drag that paused playback resumes it on release.
                    if (mPlayer == null || timelineManager == null) {
                        break;
                    }
                    float seekTime = (Float) msg.obj;
                    mPlayer.setRenderTime(seekTime);
                    startTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (seekTime * 1000)));
                    if (msg.getData().getInt("state") == 2) {
                        isSeeking = false;
                        selectClip(timelineManager.getClipIndex(seekTime), false);
                        if (wasPlayingBeforeSeek) {
                            wasPlayingBeforeSeek = false;
                            setPlayState(false, true);
                        }
                    }
                    break;
                }
                case 8:
                case 9:
                case 10:
                case 47:
                    // The project changed: clips reloaded (8, 9), clip durations, a filter (10)
                    // or a theme (47). The timeline and the seek bar take it again, and after a
                    // filter or theme the rewound player is prepared again.
                    dismissProgressDialog();
                    if (mPlayer == null || timelineManager == null) {
                        break;
                    }
                    timelineManager.updateMediaDatabase(mediaDatabase);
                    progressSeekBar.setList(mediaDatabase);
                    progressSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000f);
                    endTimeText.setText(SystemUtility.getTimeMinSecFormt(mediaDatabase.getTotalDuration()));
                    if (msg.what == 10 || msg.what == 47) {
                        setPlayState(mPlayer.isPlaying(), false);
                    }
                    // A theme with start or end titles puts the theme list in edit mode: a tap on it opens the titles.
                    if (msg.what == 47) {
                        effectAdapter.setDisplayMode(hasU3dEffectTheme());
                    }
                    break;
                case 20: {
                    // showExportDialog2 found the project fit for export: the export screen takes
                    // it from here and its return arrives as request 16.
                    Intent intent = new Intent(EditorActivity.this, ShareActivity.class);
                    intent.putExtra("serializableImgData", mediaDatabase);
                    intent.putExtra("glViewWidth", sLastWidth);
                    intent.putExtra("glViewHeight", sLastHeight);
                    intent.putExtra("name", exportName);
                    intent.putExtra("ordinal", exportOrdinal);
                    intent.putExtra("editor_mode", editorMode2);
                    intent.putExtra("tag", 0);
                    intent.putExtra("isClip1080p", (Boolean) mediaDatabase.getClipType()[2]);
                    startActivityForResult(intent, 16);
                    break;
                }
                case 44:
                    // Posted after a volume or music change, once the change is in place.
                    saveProject();
                    break;
                case 45:
                    // A theme changed the output size: the preview is rebuilt, which posts 8.
                    effectAdapter.setDisplayMode(hasU3dEffectTheme());
                    dismissProgressDialog();
                    rebuildGlView();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * handler用来接收消息，来发送下载对话框、下载进度改变
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 3 error, 4 start, 5 progress of a theme download: the theme rows redraw with the
            // material's state. An error also says why when the storage is full or the network is
            // down.
            if (themeAdapter != null) {
                themeAdapter.notifyDataSetChanged();
            }
            if (effectAdapter != null) {
                effectAdapter.notifyDataSetChanged();
            }
            if (msg.what == 3) {
                SiteInfoBean siteInfo = (SiteInfoBean) msg.getData().getSerializable("item");
                if (siteInfo != null && MaterialDownloadManager.getAvailableSpace()
                        < (siteInfo.fileSize - siteInfo.downloadLength)) {
                    ToastUtil.show(R.string.download_sd_full_fail, -1, 0);
                } else if (!NetworkUtil.isNetworkAvailable(appContext)) {
                    ToastUtil.show(R.string.network_bad, -1, 0);
                }
            }
        }
    };
    private View.OnClickListener exportClickListener;
    private long lastClickTime2;
    private long lastTouchTime;
    private View.OnTouchListener touchListener;
    private BackgroundSelectAdapter backgroundAdapter;
    private Dialog backgroundDialog;
    private RadioGroup backgroundRadioGroup;
    private int selectedClipCount;
    boolean durationChanged;
    private int dialogShowCount;
    private boolean isPlayPending;
    private boolean isResumed;
    private View.OnClickListener backClickListener;
    /**
     * One of four Handler fields, together with uiHandler, handler and downloadHandler. Messages
     * posted to one are not seen by the others, so removing pending callbacks must target the same
     * handler they were posted to.
     */
    private Handler playHandler;
    public static int editorType;
    private boolean isEditorShowing;
    /**
     * Compared with "image" to choose the image-template argument when a theme is re-initialised.
     * It is switched to "image/video" and copied into mediaDatabase.load_type when clips come back
     * through the editor's chooser.
     */
    private String loadType;
    private String flagString = "false";
    private boolean isFromEditorChoose;
    private boolean isClipDel;
    float scaleFactor;
	/**
	 * Compared against the computed output size after a theme loads to decide whether the render
	 * surface must change size.
	 */
	public static int sLastWidth = 0;
	public static int sLastHeight = 0;
	/**
	 * When it equals "editor_mode_easy" (ignoring case), request 12 skips re-applying the theme
	 * and skips all sound panel switching.
	 */
	private String editorMode2;
	/**
	 * When set, theme clicks are swallowed and counted until fullscreenClickCount exceeds 2, then
	 * the lock clears.
	 */
	private boolean fullscreenClickLocked;
	/**
	 * Default video-volume percentage for built-in music; 0 is treated as unset and replaced by 50
	 * on first use.
	 */
	private int flagAv;
	/**
	 * Container width captured at first focus; it is the base width in mode 0.
	 */
	int dialogTypeB;
	SeekBar seekBar;
	boolean flagJ;
	/**
	 * Holds the last result of hasU3dEffectTheme, which writes it on every call.
	 */
	boolean flagK;
	boolean flagL;
	private LinearLayout topBar;
	/**
	 * Holds the music volume percentage, always 100 minus the volume bar's progress; for example
	 * progress 30 gives 70.
	 */
	private int fadeOutMs;
	private String[] fxNames;
    /**
     * Set to true whenever a sub-editor is opened from the tool bar; the add-clip branch leaves it
     * unchanged.
     */
    private boolean isDirty;
    /**
     * The value 2 selects the theme-sound views (bottomToolbar, mThemeSoundRow, durationText,
     * infoPanel) for showing the chosen music. Any other value uses mNoSoundLayout, filterPanel,
     * mSoundDurationView and mSoundInfoLayout instead.
     */
    private int editorMode;
    /**
     * Analytics event keys indexed by tool position; there must be an entry for every position
     * that can be clicked, or the lookup throws before any screen opens.
     */
    private String[] advanceClickLogKeys = {"CLICK_ADVANCE_CLIP_EDIT", "CLICK_ADVANCE_TEXT", "CLICK_ADVANCE_FX",
            "CLICK_ADVANCE_MOSAIC", "CLICK_ADVANCE_MUSIC", "CLICK_ADVANCE_STICKER", "CLICK_ADVANCE_TRANS",
            "CLICK_ADVANCE_FILTER", "CLICK_ADVANCE_SOUND_EFFECT", "CLICK_ADVANCE_VOICE", "CLICK_ADVANCE_GIF",
            "CLICK_ADVANCE_DRAW", "CLICK_ADVANCE_ADD_CLIP"};
    /**
     * Must be true for the add-clip dialog to be shown; when false the dialog is built but never
     * displayed.
     */
    private boolean dialogShowable;
    private LinearLayout bottomBarLayout;
    private Button clipEditShortcutButton;
    private Toolbar actionBarToolbar;
    Dialog dialog;
    /**
     * Set to true by every branch that installs a new or updated project.
     */
    boolean initialized;
    private boolean isSelecting;
    private boolean isSeeking;
    /**
     * Recorded when a seek starts during playback, so the pause it causes can be told apart from a
     * user pause.
     */
    private boolean wasPlayingBeforeSeek;
	/**
	 * Static fields outlive any single instance; sLastWidth and sLastHeight are copied into the
	 * settings intent extras when that screen is opened.
	 */
	public static int editorState;
	public static int editorIndex;
	private ImageView mTabSlider;
	private HorizontalListView effectListView2;
	private ImageView fxImage;
	private RadioGroup mTabGroupSecond;
	private EffectListAdapter filterAdapter;
	/**
	 * Reset to -1 whenever a returned project is installed.
	 */
	int depthIndex;
	/**
	 * X position the tab indicator last slid to; the next tab animation starts from here.
	 */
	private int indicatorLeft;
	/**
	 * Passed to PreviewPlayer.setClipIndex just before the general (non-fast) export is posted.
	 */
	private int clipStartIndex;
	/**
	 * When this is 1 and the returned project contains video, updateTabSelection is called so the
	 * tab matches the new clip type.
	 */
	private int currentTab2;
	boolean tabPending;
    private LinearLayout mNoSoundLayout;
    private RelativeLayout mSoundInfoLayout;
    private TextView mSoundDurationView;
    private LinearLayout mThemeSoundRow;
    private TextView mThemeSoundName;
    private LinearLayout extraLayout;
    private HorizontalListView effectList2;
    /**
     * Created once in registerEventListener; the same instance must reach unregisterEventListener
     * so the bus can match it.
     */
    private EditorEventListener modeListener;
    /**
     * Read only when a theme adapter is created, and copied into it through setSelectable.
     */
    boolean themeSelectable;
    /**
     * Both listeners are handed to every MediaListAdapter built for tab 3.
     */
    private View.OnClickListener emptyClickListener;
    private View.OnTouchListener fxTouchListener;
    boolean editorFlag;
	private int flagAd;
    public static int sEditorState;
    /**
     * Theme id that applyThemeAndMusic re-applies when the chosen sound carries a non-empty
     * musicTimeStamp.
     */
    private int currentThemeId;
    /**
     * When true, switchFxTheme reapplies a theme even if it is already the current one.
     */
    private boolean flagAI = false;
    private RadioGroup mRadioGroup;
    /**
     * Read from the "isEditorToChooseToEditor" extra on request 4. On request 10 it decides
     * whether a video project relabels the first clip button and refreshes the tab.
     */
    private boolean flagCd;
    private boolean hasLoaded;
    private int curPlayTimeMs;
    int scrollPosition;
    int scrollOffset;
    float ratio;
    int viewWidth;
    int viewHeight;
    int viewLeft;
    int viewTop;
    boolean isBusy;
    /**
     * 混音和主题音乐预览
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioClipService = ((AudioClipService.LocalBinder) service).getService();
            audioClipService.setSoundClips(mediaDatabase.getSoundList());
            audioClipService.setTimelinePos((int) (mPlayer.getRenderTime() * 1000));
            audioClipService.startPlay();
            audioClipService.setPlayerView(mPlayer);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioClipService = null;
        }
    };
    /**
     * These connection objects are passed to bindService, and Android requires the same objects to
     * be passed to unbindService.
     */
    private ServiceConnection mVoiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceClipService = ((VoiceClipService.LocalBinder) service).getService();
            voiceClipService.setSoundClips(mediaDatabase.getVoiceList());
            voiceClipService.setTimeline((int) (mPlayer.getRenderTime() * 1000));
            voiceClipService.startPlay();
            voiceClipService.setView(mPlayer.getRenderView());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceClipService = null;
        }
    };
    private ServiceConnection fxConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            fxSoundService = ((FxSoundService.LocalBinder) service).getService();
            fxSoundService.setClips(mediaDatabase.getFxSoundEntityList());
            fxSoundService.setTimeline((int) (mPlayer.getRenderTime() * 1000));
            fxSoundService.startPlay();
            fxSoundService.setRenderView(mPlayer.getRenderView());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }
    };
    boolean flagN;
	private static final String TAG = "EditorActivity";
    /**
     * Records whether playback was running at the moment onPause paused it.
     */
    private boolean flagBA;
    /**
     * Cleared on every resume.
     */
    private boolean fullscreenButtonLocked;
    /**
     * Registered in onStart for the three ad broadcast actions.
     */
    private BroadcastReceiver adInstallReceiver;
    /**
     * Receives message 0 one second after the loading dialog shown for the interstitial ad.
     */
    private Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (AdmobInterstitialAdForHome.getInstance().isLoaded()) {
                AdmobInterstitialAdForHome.getInstance().showAd();
            }
        }
    };
    private int lastIndex;
    boolean isEditing;
    /**
     * Container height captured at first focus; it is the fixed height in mode 2.
     */
    int dialogTypeA;
    /**
     * Height last applied by resizeGlView, paired with depthIndex for the zoom-reset check.
     */
    int dialogTypeC;
    /**
     * Mode last applied by resizeGlView. calcOutputSize sets it to -1 in both ratio paths whenever
     * clips exist, so the equality test in resizeGlView then fails unless the mode itself is -1.
     */
    int dialogTypeE;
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
	private boolean clipEditorOpened;
    private int modeState;
    private int indexBp;
    private BackgroundItem projectState;
    private boolean themeTitleChanged;
    private boolean isTabReset;
    /**
     * Set by the dialog's seek bar in the 15 s mode when transitions exist and the per-clip share
     * falls below 1000 ms; passed to applyBatchDuration when the dialog is confirmed.
     */
    private boolean isDialogIgnoreFixedDuration;
    /**
     * Layout of the floating label that follows the slider thumb; only leftMargin changes after it
     * is built.
     */
    private RelativeLayout.LayoutParams mMoveLayoutParams;
    private TextView mSelectDurationText;
    private SeekBar mDurationSeekBar;
    private com.obsavel.videoeditor.view.widget.DownloadHelper mDownloadHelper;
    /* number of non-video clips whose duration is set in batch */
    private int mClipCount;
    /* total duration of intro/outro clips and video clips */
    private int mFixedClipDuration;
    /* target total duration */
    private int mTargetDuration;
    /**
     * X position where the tab indicator last stopped; it is the start point of the next indicator
     * animation.
     */
    private int sliderOffset;
    int currentIndex;
    float scaleValue;
    /**
     * Index of the clip being edited; it is never read or written in the code here.
     */
    private int editorClipIndex;
    private int flagAa;
    /**
     * Holds the pending music-fade choice while the settings dialog is open. It is written back to
     * stored settings only when OK is pressed.
     */
    private boolean flagDn = false;
    private MaterialAdDialog adDialog;

    /*
     * Sets up the main editing screen from a launch intent, or sends the user to SplashActivity when
     * storage write permission is missing. onCreate resolves a MediaDatabase, first from a draft-box
     * extra and otherwise from a serialized intent extra, or else lets handleIntent decide. It then
     * copies the project's background and mosaic settings into the static FxConfig, DisplaySize and
     * PreviewPlayer fields, picks a layout by screen size and applies the theme. The seek bar, current
     * clip and ad flags are wired up last. Static fields such as instance, appContext, launchIntent
     * and sLastFrameBitmap expose this activity's state to other code in the process.
     */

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

        VideoEditorApplication.getInstance().cachedData = null;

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
        EditorSetup.init();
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
        Tools.prepare();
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

        editorMode2 = getIntent().getStringExtra("editor_mode");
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
        if ((editorMode2 == null) || editorMode2.equalsIgnoreCase("")) {
            editorMode2 = "editor_mode_pro";
        } else {
            if (!editorMode2.equalsIgnoreCase("editor_mode_easy") && mediaDatabase != null) {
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
        sLastWidth=0;
        sLastHeight=0;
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
                    .getBackgroundItems().get(FxConfig.backgroundColorId - 4);
                FxConfig.backgroundColor = getResources().getColor(backgroundItem.colorRes);
                FxConfig.useTransparency = false;
            }
        }
    }

    /**
     * 按类型设置应用状态并显示提示
     */
    public static void startEditorActivity(Context context, int themeId, int type) {
        PathConfig.setStorage(type == 1 ? 2 : 1);
        Tools.createDirs();
        ToastUtil.show(themeId, -1, 6000);
    }

    protected boolean handleIntent() {
        Intent intent = getIntent();
        loadType = "image/video";
        if (intent.getIntExtra("fileScanOpenType", 0) == 1) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("momentImages");
            applyThemeBackground(mediaDatabase.getFxThemeU3DEntity());
            return true;
        }
        String action = intent.getAction();

        if (action == null) {
            return finishWithFailure();
        }
        ArrayList<String> inputFilesPath;
        String outputFilePath;
        String outputFileName;
        String outputVideoDirPath;
        String tempDirPath;
        //条件成立，说明是由外部第三应用调用当前应用
        if (action.equals("com.obsavel.videoeditor.param.action.THIRD_PART_EDIT")) {
            MobclickAgent.onEvent(appContext, "THIRD_PART_EDIT_ACTION");
            try {
                Bundle thirdPartEditBundle = intent.getBundleExtra("com.obsavel.videoeditor.param.data");
                if (thirdPartEditBundle == null) {
                    return finishWithFailure();
                }
                thirdPartEditBundle.getString("com.obsavel.videoeditor.param.back_result_action");
                String callingPackageName = thirdPartEditBundle.getString("com.obsavel.videoeditor.param.package_name");
                inputFilesPath = thirdPartEditBundle.getStringArrayList("com.obsavel.videoeditor.param.input_files_path");
                outputVideoDirPath = thirdPartEditBundle.getString("com.obsavel.videoeditor.param.output_dir_path");
                outputFileName = thirdPartEditBundle.getString("com.obsavel.videoeditor.param.output_file_name");
                tempDirPath = thirdPartEditBundle.getString("com.obsavel.videoeditor.param.temp_dir_path");
                thirdPartEditBundle.getBundle("com.obsavel.videoeditor.param.reback_extra_bundle");
                String videoExportOkMsg = "video export ok";
                int videoExportStatus = 1;
                if (callingPackageName != null && callingPackageName.equalsIgnoreCase("com.thinkyeah.galleryvault")) {
                    MobclickAgent.onEvent(appContext, "GALLERYVAULT_THIRD_PART_EDIT_ACTION");
                }

                //如果输入文件（图片/视频）路径列表为空，则无需启动导出视频模块
                if (inputFilesPath == null || inputFilesPath.size() == 0) {
                    return finishWithFailure();
                }

                if (outputVideoDirPath == null) {
                    outputVideoDirPath = PathConfig.getOutputDirPath(3);
                } else {
                    String encodeVideoPath = FileUtil.encodePath(outputVideoDirPath);
                    if (encodeVideoPath != null && !encodeVideoPath.equalsIgnoreCase(outputVideoDirPath)) {
                        thirdPartEditBundle.putString("com.obsavel.videoeditor.param.output_dir_path", encodeVideoPath);
                    }
                    outputVideoDirPath = encodeVideoPath;
                }

                FileUtil.makeDirs(outputVideoDirPath);

                if (tempDirPath == null) {
                    tempDirPath = PathConfig.getTempDirPath();
                }

                FileUtil.makeDirs(tempDirPath);

                mediaDatabase = new MediaDatabase(outputVideoDirPath, tempDirPath);
                VideoEditorApplication.getInstance().thirdPartEditBundle = thirdPartEditBundle;

                loadType = "image/video";
                int num = inputFilesPath.size();
                for (String inputPath : inputFilesPath) {
                    LogUtil.i("EditorActivity", "inputPath:" + inputPath);
                    if (inputPath == null || !(FileUtil.exists(inputPath))) {
                        continue;
                    }

                    //不支持的格式：提示并引导使用压缩应用
                    if (Tools.isUnsupportedFormat(inputPath)) {
                        ToastUtil.showToast(R.string.unregnizeformat);
                        if (AppInstallChecker.isInstalled(appContext)) {
                            if (num > 1) {
                                MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");

                            } else {
                                MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                            }
                            AppInstallChecker.open(this);
                            finish();
                        } else {
                            if (num > 1) {
                                MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");

                            } else {
                                MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                            }
                            VideoEditorApplication.getInstance().openMarketLink(EditorActivity.this, "https://goo.gl/uWPD21");
                            finish();
                        }
                        return false;
                    }

                    if (FxConfig.exportMode == 0) {
                        EditorSetup.init();
                    }
                    if (FileUtil.isInvalidFile(appContext, inputPath, false)) {
                        return finishWithFailure();
                    }
                    //将图片/视频添加到视频编辑数据库中
                    int addClipStatus = mediaDatabase.addClip(inputPath, loadType, true);
                    switch (addClipStatus) {
                        case 0:
                            break;
                        case 1:
                            ToastUtil.showToast(R.string.too_big_video);
                            videoExportStatus = -2;
                            videoExportOkMsg = "video export error, video is too big";
                            break;
                        case 2:
                            ToastUtil.showToast(R.string.unregnizeformat);
                            videoExportStatus = -4;
                            videoExportOkMsg = "video export error,unsupported video format";
                            MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            break;
                        case 3:
                            ToastUtil.showToast(R.string.unregnizeformat);
                            videoExportStatus = -4;
                            videoExportOkMsg = "video export error,unsupported video format";
                            MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            break;
                        case 4:
                            videoExportStatus = -4;
                            videoExportOkMsg = "video export error,unsupported video format";
                            ToastUtil.showToast(R.string.exceed_cliplimit, -1, 1);
                            break;
                        case 5:
                            videoExportStatus = -4;
                            videoExportOkMsg = "video export error,unsupported video format";
                            ToastUtil.showToast(R.string.exceed_cliplimit_video, -1, 1);
                            break;
                        case 6:
                            ToastUtil.showToast(R.string.add_video_format, -1, 1);
                            videoExportStatus = -4;
                            videoExportOkMsg = "video export error,unsupported video format";
                            break;
                        case 7:
                            ToastUtil.showToast(R.string.too_big_video);
                            videoExportStatus = -2;
                            videoExportOkMsg = "video export error, video is too big";
                            break;
                        default:
                            break;
                    }
                }
                if (videoExportStatus != 1) {
                    ExportNotifier.sendResult(this, outputVideoDirPath + File.separator + outputFileName, videoExportStatus, videoExportOkMsg);
                    finish();
                    ExportNotifier.clear(appContext);
                }
                if (mediaDatabase.getClipArray().size() > 0) {
                    return true;
                } else {
                    return finishWithFailure();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals("android.intent.action.SEND")
                || action.equals("android.intent.action.SEND_MULTIPLE") || action.equals("android.intent.action.EDIT")) {
            //条件成立，说明是由外部应用调用当前应用
            if (action.equals("android.intent.action.SEND")) {
                MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_SEND_ALL");
            } else {
                MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_EDIT");
            }

            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    if (action.equals("android.intent.action.SEND_MULTIPLE")) {
                        MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE");
                        uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_SEND");
                        Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                        if (uri != null)
                            uris.add(uri);
                    }
                    if (uris != null && uris.size() != 0) {
                        outputVideoDirPath = PathConfig.getOutputDirPath(3);
                        tempDirPath = PathConfig.getTempDirPath();
                        File outputVideoDirPathFile = new File(outputVideoDirPath);
                        if (!outputVideoDirPathFile.exists()) {
                            outputVideoDirPathFile.mkdirs();
                        }
                        mediaDatabase = new MediaDatabase(outputVideoDirPath, tempDirPath);
                        for (Uri sendUri : uris) {
                            String sendPath = FileUtil.getPathFromStreamUri(appContext, sendUri);
                            LogUtil.i("EditorActivity", "sendPath-->" + sendPath);

                            if (sendPath == null) {
                                LogUtil.e("EditorActivity", "intent.getDataString is null!222");
                                sendPath = sendUri.toString();
                                sendPath = sendPath.contains("file://") ? sendUri.getPath()
                                        : null;
                                if (sendPath == null) {
                                    continue;
                                }
                            }
                            //不支持的格式：提示并引导使用压缩应用
                            if (Tools.isUnsupportedFormat(sendPath)) {
                                ToastUtil.showToast(R.string.unregnizeformat);
                                if (AppInstallChecker.isInstalled(appContext)) {
                                    if (uris.size() > 1) {
                                        MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");

                                    } else {
                                        MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                                    }
                                    AppInstallChecker.open(this);

                                    finish();
                                } else {
                                    if (uris.size() > 1) {
                                        MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");

                                    } else {
                                        MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                                    }

                                    VideoEditorApplication.getInstance().openMarketLink(EditorActivity.this, "https://goo.gl/uWPD21");
                                    finish();
                                }
                                return false;
                            }

                            if (FileUtil.isInvalidFile(appContext, sendPath, false)) {
                                return finishWithFailure();
                            }
                            if (FxConfig.exportMode == 0) {
                                EditorSetup.init();
                            }
                            switch (mediaDatabase.addClip(sendPath, loadType, true)) {
                                case 1:
                                    ToastUtil.showToast(R.string.too_big_video);
                                    break;
                                case 2:
                                    ToastUtil.showToast(R.string.unregnizeformat);
                                    MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                    break;
                                case 3:
                                    ToastUtil.showToast(R.string.unregnizeformat);
                                    MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                    break;
                                case 4:
                                    ToastUtil.showToast(R.string.exceed_cliplimit, -1, 1);
                                    break;
                                case 5:
                                    ToastUtil.showToast(R.string.exceed_cliplimit_video, -1, 1);
                                    break;
                                case 6:
                                    if ("image".equals(loadType)) {
                                        ToastUtil.showToast(R.string.add_video_format, -1, 1);
                                    } else if ("video".equals(loadType)) {
                                        ToastUtil.showToast(R.string.add_video_format, -1, 1);
                                    }
                                    break;
                                case 7:
                                    onVideoTooBig();
                                    return false;
                                default:
                                    break;
                            }
                        }
                        if (mediaDatabase.getClipArray().size() > 0) {
                            return true;
                        } else {
                            return finishWithFailure();
                        }
                    } else {
                        return finishWithFailure();
                    }
                } catch (Exception e) {
                    LogUtil.e("EditorActivity", e.toString());
                }
            } else if ((extras == null || !extras.containsKey(Intent.EXTRA_TEXT))
                    && intent.getData() != null && intent.getData().getPath() != null) {
                outputFilePath = FileUtil.getPathFromUri(appContext, intent.getData());

                if (outputFilePath == null) {
                    return finishWithFailure();
                }
                outputVideoDirPath = PathConfig.getOutputDirPath(3);
                tempDirPath = PathConfig.getTempDirPath();
                File outputVideoDirPathFile = new File(outputVideoDirPath);
                if (!outputVideoDirPathFile.exists()) {
                    outputVideoDirPathFile.mkdirs();
                }
                mediaDatabase = new MediaDatabase(outputVideoDirPath, tempDirPath);
                if (FileUtil.isInvalidFile(appContext, outputFilePath, false)) {
                    return finishWithFailure();
                }
                if (FxConfig.exportMode == 0) {
                    EditorSetup.init();
                }

                switch (mediaDatabase.addClip(outputFilePath, loadType, true)) {
                    case 0:
                        return true;
                    case 1:
                        ToastUtil.showToast(R.string.too_big_video);
                        return finishWithFailure();
                    case 2:
                        ToastUtil.showToast(R.string.unregnizeformat);
                        MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                        return finishWithFailure();
                    case 3:
                        ToastUtil.showToast(R.string.unregnizeformat);
                        MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                        return finishWithFailure();
                    case 4:
                        ToastUtil.showToast(R.string.exceed_cliplimit, -1, 1);
                        return finishWithFailure();
                    case 5:
                        ToastUtil.showToast(R.string.exceed_cliplimit_video, -1, 1);
                        return finishWithFailure();
                    case 6:
                        if ("image".equals(loadType)) {
                            ToastUtil.showToast(R.string.add_video_format, -1, 1);
                        } else if ("video".equals(loadType)) {
                            ToastUtil.showToast(R.string.add_video_format, -1, 1);
                        }
                        return finishWithFailure();
                    case 7:
                        onVideoTooBig();
                        return false;
                    default:
                        break;
                }
            }
        } else if (action.equals("android.intent.action.VIEW")) {
            Uri uri = intent.getData();
            if (uri == null) {
                return finishWithFailure();
            }

            MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_VIEW");
            outputFilePath = FileUtil.getPathFromUri(appContext, uri);
            if (outputFilePath == null) {
                LogUtil.e("EditorActivity", "intent.getDataString is null!222");
                outputFilePath = uri.toString();
                outputFilePath = outputFilePath.contains("file://") ? uri.getPath()
                        : null;
                if (outputFilePath == null) {
                    return finishWithFailure();
                }
            }

            //不支持的格式：提示并引导使用压缩应用
            if (Tools.isUnsupportedFormat(outputFilePath)) {
                ToastUtil.showToast(R.string.unregnizeformat);
                if (AppInstallChecker.isInstalled(appContext)) {
                    MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                    AppInstallChecker.open(this);
                    finish();
                } else {
                    MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                    VideoEditorApplication.getInstance().openMarketLink(EditorActivity.this, "https://goo.gl/uWPD21");
                    finish();
                }
                return false;
            }

            outputVideoDirPath = PathConfig.getOutputDirPath(3);
            tempDirPath = PathConfig.getTempDirPath();
            File outputVideoDirPathFile = new File(outputVideoDirPath);
            if (!outputVideoDirPathFile.exists()) {
                outputVideoDirPathFile.mkdirs();
            }
            mediaDatabase = new MediaDatabase(outputVideoDirPath, tempDirPath);
            if (FileUtil.isInvalidFile(appContext, outputFilePath, false)) {
                return finishWithFailure();
            }
            if (FxConfig.exportMode == 0) {
                EditorSetup.init();
            }

            switch (mediaDatabase.addClip(outputFilePath, loadType, true)) {
                case 0:
                    return true;
                case 1:
                    ToastUtil.showToast(R.string.too_big_video);
                    return finishWithFailure();
                case 2:
                    ToastUtil.showToast(R.string.unregnizeformat);
                    MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                    return finishWithFailure();
                case 3:
                    ToastUtil.showToast(R.string.unregnizeformat);
                    MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                    return finishWithFailure();
                case 4:
                    ToastUtil.showToast(R.string.exceed_cliplimit, -1, 1);
                    return finishWithFailure();
                case 5:
                    ToastUtil.showToast(R.string.exceed_cliplimit_video, -1, 1);
                    return finishWithFailure();
                case 6:
                    if ("image".equals(loadType)) {
                        ToastUtil.showToast(R.string.add_video_format, -1, 1);
                    } else if ("video".equals(loadType)) {
                        ToastUtil.showToast(R.string.add_video_format, -1, 1);
                    }
                    return finishWithFailure();
                case 7:
                    onVideoTooBig();
                    return false;
                default:
                    break;
            }
        }
        ToastUtil.showToast(getResources().getString(R.string.unvailable_video), -1, 1);
        return finishWithFailure();
    }

    private boolean finishWithFailure() {
        VideoEditorApplication.finishActivity(this);
        return false;
    }

    /*
     * Runs the editor screen's theme and music pickers and the bar that splits volume between the
     * clips' own sound and the added music. Picking a theme loads its entity on a worker thread and
     * swaps in its music. The worker then either signals a size change or rewinds the player, and
     * saves a draft in both cases. Picking a built-in track rebuilds the sound list, resyncs the
     * timeline and audio service, rewinds the player and saves. Both pickers and the volume bar edit
     * the shared mediaDatabase sound list and push it to audioClipService so playback matches what is
     * saved.
     */

	private void initVolumeSeekBar() {
		topBar = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
		titleText = (TextView) findViewById(R.id.conf_volume_video);
		subtitleText = (TextView) findViewById(R.id.conf_volume_music);
		volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);
		volumeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// Analytics and the project save run once when a drag ends, not on every
					// progress step, so a drag writes the project only once.
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						JSONObject json = new JSONObject();
						try {
							json.put("百分百", fadeOutMs + "%");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						StatisticsUtil.logEvent("调节音乐下的音量百分比", json);
						MobclickAgent.onEvent(EditorActivity.this,
								"EDITOR_SCREEN_VOLUME_SEEKBAR_SET");
						saveProject();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Music share is the complement of the video share: progress 30 leaves 70
						// for music, later sent to the audio service as 0.7.
						fadeOutMs = 100 - progress;
						// Progress 100 is pushed back to 99, which calls this listener again with
						// 99, so the music share never drops below 1%.
						if (progress == 100) {
							volumeSeekBar.setProgress(seekBar.getProgress() - 1);

						} else {
							// 修改画面声音的播放百分比
							titleText.setText(progress + "%");
							subtitleText.setText(fadeOutMs + "%");
							// In segment mode only the sound whose time range covers the playhead
							// gets the new video volume; otherwise every sound and voice entry
							// does.
							if (FxConfig.clipVolumeBySegment) {
								ArrayList<SoundEntity> tmpList = mediaDatabase
										.getSoundList();
								if (tmpList != null && mPlayer != null) {
									for (int i = 0; i < tmpList.size(); i++) {
										SoundEntity tmpSound = tmpList.get(i);
										// Player time is multiplied by 1000 to match the entries'
										// start and end times, e.g. 2.5 becomes 2500.
										int currentTimestamp = (int) (mPlayer
												.getCurrentTime() * 1000);
										if (tmpSound != null
												&& tmpSound.gVideoStartTime <= currentTimestamp
												&& tmpSound.gVideoEndTime >= currentTimestamp) {
											tmpSound.musicset_video = progress;
											// Stops at the first matching sound, so overlapping
											// entries beyond it keep their old value.
											break;
										}
									}
								}
							} else {
								ArrayList<SoundEntity> tmpList = mediaDatabase
										.getSoundList();
								if (tmpList != null) {
									for (int i = 0; i < tmpList.size(); i++) {
										SoundEntity tmpSound = tmpList.get(i);
										if (tmpSound != null) {
											tmpSound.musicset_video = progress;
										}
									}
								}

								tmpList = mediaDatabase.getVoiceList();
								if (tmpList != null) {
									for (int i = 0; i < tmpList.size(); i++) {
										SoundEntity tmpSound = tmpList.get(i);
										if (tmpSound != null) {
											tmpSound.musicset_video = progress;
										}
									}
								}
							}

							if (audioClipService != null) {
								audioClipService.setVolume(
										(fadeOutMs / 100.0f),
										(fadeOutMs / 100.0f));
							}
							// The mute tip is shown only for a drag by the user to 0, not for
							// progress set from code.
							if (fromUser) {
								if (progress == 0) {
									MobclickAgent
											.onEvent(
													EditorActivity.this,
													"EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
									ToastUtil.show(R.string.video_mute_tip);
								}
							}
							// A message with what 44 is posted after every accepted change so the
							// handler can react on the UI thread.
							Message seekbarMsg = new Message();
							seekbarMsg.what = 44;
							handler.sendMessage(seekbarMsg);
						}
					}
				});
	}

	/**
	 * A null entity hides the volume bar; otherwise the bar shows the entity's video share and its
	 * complement, e.g. 30 gives "30%" and "70%".
	 */
	private void updateVolumeControls(SoundEntity selectedEntity) {
		if (selectedEntity != null) {
			if (topBar != null) {
				topBar.setVisibility(View.VISIBLE);
			}
			if (volumeSeekBar != null) {
				volumeSeekBar.setProgress(selectedEntity.musicset_video);
			}
			if (titleText != null) {
				titleText
						.setText(selectedEntity.musicset_video + "%");
			}
			if (subtitleText != null) {
				subtitleText.setText((100 - selectedEntity.musicset_video)
						+ "%");
			}
		} else {
			if (topBar != null) {
				topBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Ignores clicks while there is no player or timeline, or while the application reports itself
	 * busy.
	 */
	private void onThemeItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mPlayer == null) {
			return;
		}
		if (timelineManager == null) {
			return;
		}
		VideoEditorApplication.getInstance();
		if (VideoEditorApplication.isFastClick()) {
			return;
		}

		if (fullscreenClickLocked) {
			// With the count starting at 0, the first three locked clicks only count up to 3, the
			// fourth clears the lock, and the fifth goes through.
			if (fullscreenClickCount > 2) {
				fullscreenClickLocked = false;
			}
			fullscreenClickCount++;
			return;
		}

		fullscreenClickCount = 0;
		// Position 0 opens the theme material screen with request code 14 instead of applying a
		// theme, after recording the first click and refreshing the adapter.
		if (position == 0) {
			if (!EditorPreferences.isThemeMaterialClicked(appContext)) {
				EditorPreferences.setThemeMaterialClicked(appContext, true);

				effectAdapter.notifyDataSetChanged();
			}
			isLoaded = true;
			Bundle bundle = new Bundle();
			bundle.putInt("categoryIndex", 0);
			bundle.putString("categoryTitle",
					this.getResources().getString(
							R.string.material_category_theme));
			bundle.putBoolean("is_from_edit_page", true);
			bundle.putInt("category_type", 1);
			ActivityLauncher.startMaterialActivity(EditorActivity.this, bundle, 14);
			MobclickAgent.onEvent(appContext, "CLICK_MATERIAL_THEME_DOWNLOAD_EDITOR");
		} else {
			flagL = true;
			// Because flagAI is cleared here, the current-theme check below depends only on
			// whether the saved theme id equals the clicked one.
			if (flagAI) {
				flagAI = false;
			}

			EffectListAdapter.ViewHolder holder = (EffectListAdapter.ViewHolder) view.getTag();
			Object tag2 = holder.iconView.getTag();
            if(tag2==null){
                return;
            }
			EffectItem item = (EffectItem) tag2;
			final int themeId = item.id;
			if (item.downloadState == 1) {
				return;
			}
			// The analytics event name comes from the theme id when its int value at key 1 is 0,
			// otherwise from its string value at key 3.
			if (EditorSetup.get3dThemeInt(themeId, 1) == 0) {
				MobclickAgent.onEvent(this,
						"CLICK_EDITOR_SCREEN_3DTHEME_" + item.id);
			} else {
				MobclickAgent.onEvent(this,
						EditorSetup.get3dThemeText(themeId, 3));
			}

			JSONObject json = new JSONObject();
			try {
				json.put("主题", item.name);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			StatisticsUtil.logEvent("使用主题", json);

			// 点击的是当前主题
			if (!flagAI
					&& mediaDatabase.getFxThemeU3DEntity() != null
					&& mediaDatabase.getFxThemeU3DEntity().fxThemeId == themeId) {

				// Clicking the active theme in edit mode pauses if playing and opens the title
				// dialog; outside edit mode it only acts when the player is paused.
				if (flagK) {
					boolean isPlaying = mPlayer.isPlaying();
					if (isPlaying) {
						setPlayState(mPlayer.isPlaying(),
								true);
					}
					showThemeTitleDialog();
				} else {
					if (!mPlayer.isPlaying()) {
						setPlayState(mPlayer.isPlaying(),
								true);
					}
				}

			} else {
				// A different theme leaves edit mode and moves the adapter's selection before the
				// heavy loading starts.
				flagK = false;
				effectAdapter.setEditMode(flagK);

				effectAdapter.setSelectedPosition(position);
				effectAdapter.setSelectedId(themeId);
				currentThemeId = themeId;
				if (loadingDialog == null) {
				    loadingDialog = LoadingDialog.create(EditorActivity.this);
				}
				showProgressDialog();
				// Theme loading, audio probing and draft saving run on a worker thread; results
				// reach the UI only through handler messages 45 and 47.
				new Thread(new Runnable() {

					@Override
					public void run() {
						mediaDatabase.titleEntity = null;
						MusicData musicData = EditorSetup
								.loadThemeData(themeId, position, editorMode2,
										mediaDatabase, appContext);
						boolean isImage = loadType != null
								&& loadType.equals("image");

						mediaDatabase.initThemeU3D(musicData, true, isImage, true);

						// Position 1 clears the theme background by passing null; every other
						// position uses the loaded music data.
						if (position == 1) {
							applyThemeBackground(null);
						} else {
							applyThemeBackground(musicData);
						}

						mediaDatabase.setThemeU3dEntity(musicData);

						ArrayList<SoundEntity> list = mediaDatabase
								.getSoundList();
						// Existing user sound is kept, or the theme has no music, unless the list
						// is empty or holds only one theme sound. The else branch therefore always
						// has non-null musicData with a non-empty musicConfig.
						if (list != null
								&& list.size() != 0
								&& (list.size() != 1 || !list.get(0).isTheme)
								|| musicData == null
								|| TextUtils.isEmpty(musicData.musicConfig)) {
							if (list != null && list.size() > 0) {
								// A lone theme sound is dropped, and a lone non-camera sound is
								// stretched to the new total duration. Otherwise camera clip audio
								// is added.
								if (list.size() == 1 && list.get(0).isTheme) {
									mediaDatabase.getSoundList().clear();
								} else if(list.size() == 1 && !list.get(0).isCamera) {
									SoundEntity soundEntity = mediaDatabase.getSoundList().get(0);
									soundEntity.gVideoEndTime = mediaDatabase.getTotalDuration();
								} else {
									mediaDatabase.addCameraClipAudio();
								}
							}
						} else {
							// 添加主题音乐
							try {
								// The video share starts at 50, keeps the first non-camera sound's
								// value when there is one, and becomes 0 when videos are muted
								// outside sound areas.
								int musicset_video = 50;
								if (list != null) {
									if (list.size() >= 1) {
										if (!list.get(0).isCamera) {
											musicset_video = list.get(0).musicset_video;
										}
									}
								}

								if (list != null) {
									list.clear();
									mediaDatabase.upCameraClipAudio();
								}

								if (mediaDatabase.isVideosMuteExceptSoundArea) {
									musicset_video = 0;
								}

								int totalDuration = mediaDatabase
										.getTotalDuration();
								String filePath = "";
								String musicName = "";
								int duration = 0;
								// A musicConfig wrapped in braces is JSON holding a path relative
								// to the theme folder plus localized names; anything else is a key
								// into the application's theme music map.
								if (musicData.musicConfig.startsWith("{")
										&& musicData.musicConfig.endsWith("}")) {
									try {
										JSONObject jsonObject = new JSONObject(
												musicData.musicConfig);
										String name = musicData.u3dThemePath
												+ jsonObject.getString("path");
										File file = new File(name);
										boolean exists = file.exists();
										if (exists) {
											filePath = name;
											String langStr = LocaleUtil.getLocaleTag();
											String deviceLang = LocaleUtil.getLanguage();
											// The name is taken from the locale tag, then the
											// device language, then "en"; if none is present it
											// stays empty.
											if (!jsonObject.isNull(langStr)) {
												musicName = jsonObject
														.getString(langStr);
											} else if (!jsonObject
													.isNull(deviceLang)) {
												musicName = jsonObject
														.getString(deviceLang);
											} else if (!jsonObject
													.isNull("en")) {
												musicName = jsonObject
														.getString("en");
											}

											try {
												// MediaPlayer.create returns null on failure, so the
												// duration read then throws. The catch retries with
												// setDataSource and prepare, and the duration stays
												// 0 if both fail.
												MediaPlayer mp = MediaPlayer
														.create(
																appContext,
																Uri.parse(filePath));
												duration = mp.getDuration();
												mp.release();
											} catch (Exception e) {
												e.printStackTrace();
												MediaPlayer musicPlayer = new MediaPlayer();
												try {
													musicPlayer
															.setDataSource(filePath);
													musicPlayer.prepare();
													duration = musicPlayer
															.getDuration();
												} catch (Exception e1) {
													e1.printStackTrace();
												} finally {
													musicPlayer.release();
												}
											}

											// A track is added only with a positive duration,
											// spanning from 0 to the project's total duration.
											if (duration > 0) {
												mediaDatabase.addClipAudio(
														musicName, filePath, 0,
														duration, duration,
														true, 0, totalDuration,
														false, true);
												SoundEntity soundEntity = mediaDatabase
														.getSoundList().get(0);
												soundEntity.musicset_video = musicset_video;
												if (audioClipService != null) {
													audioClipService
															.setSoundClips(mediaDatabase
																			.getSoundList());
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Map valueMap = (Map) VideoEditorApplication
											.getMusicConfigMap().get(
													musicData.musicConfig);
									if (valueMap != null) {
										String name = PathConfig
												.getThemeMusicDir()
												+ (String) valueMap
														.get("fileName");
										File file = new File(name);

										boolean exists = file.exists();
										if (exists) {
											filePath = name;
											musicName = (String) valueMap
													.get("musicName");

											// A non-numeric duration string throws here and is
											// caught by the outer handler, so no theme music is
											// added.
											duration = Integer
													.valueOf((String) valueMap
															.get("duration"));

											mediaDatabase.addClipAudio(
													musicName, filePath, 0,
													duration, duration, true,
													0, totalDuration, false,
													true);
											SoundEntity soundEntity = mediaDatabase
													.getSoundList().get(0);
											soundEntity.musicset_video = musicset_video;
											if (audioClipService != null) {
												audioClipService
														.setSoundClips(mediaDatabase
																		.getSoundList());
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						int nowGlViewWidth = sLastWidth;
						int nowGlViewHeigth = sLastHeight;

						// Only indexes 1 and 2 of the computed size are read, as width and height.
						int[] outputSize = calcOutputSize();
						int outWidth = outputSize[1];
						int outHeight = outputSize[2];


						// When the output size differs, the clips are flagged as changed and
						// message 45 is sent; otherwise playback is stopped, rewound to the first
						// clip's trim start and message 47 is sent.
						if (sLastWidth != outWidth || sLastHeight != outHeight) {
							clipsChanged = true;
							handler.sendEmptyMessage(45);
							VideoEditorApplication
							.getInstance()
							.getDraftBoxHandler().saveDraft(mediaDatabase);
						}else {
							// 播放器暂停&UI更新
							if (mPlayer.isPlaying()) {
								mPlayer.pause();
								mPlayer.resetState();
								pauseAllServices();
							}
							autoPlayDisabled = true;

							mPlayer.setRenderTime(0);
							if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0)
								mPlayer.setStartPosition(
										mediaDatabase.getClip(0).getTrimStartTime());
							handler.sendEmptyMessage(47);
							VideoEditorApplication
							.getInstance()
							.getDraftBoxHandler().saveDraft(mediaDatabase);
						}

					}
				}).start();

			}
		}
	}

	/**
	 * Clicks are ignored until both the player and the timeline manager exist.
	 */
	private void onMusicItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (mPlayer == null) {
			return;
		}

		if (timelineManager == null) {
			return;
		}
		// The name at this position in fxNames is sent as the analytics event id, so fxNames must
		// cover every list position.
		String name = fxNames[position];
		MobclickAgent.onEvent(this, name);
		// Position 0 opens the music picker with request code 12 and turns autoplay off for the
		// whole class, since sAutoPlay is static.
		if (position == 0) {
			if (!EditorPreferences.isMusicMaterialClicked(appContext)) {
				EditorPreferences.setMusicMaterialClicked(appContext, true);
				soundAdapter.notifyDataSetChanged();
			}

			isDisabled = true;
			autoPlay = false;
			updateVolumeControls(null);
			Intent intent = new Intent(appContext, MusicActivityNew.class);
			intent.putExtra("REQUEST_CODE", 12);
			intent.putExtra("RESULT_CODE", 12);
			intent.putExtra("serializableImgData", mediaDatabase);
			startActivityForResult(intent, 12);
		} else {
			soundAdapter.setSelectedPosition(position);
			String musicpath = "";
			musicpath = mediaTypes[position];

			// Choosing any built-in entry first clears all existing music, so an empty path leaves
			// the project with no added music.
			if (mediaDatabase.getSoundList() != null) {
				mediaDatabase.getSoundList().clear();
				mediaDatabase.upCameraClipAudio();
			}

			if (!"".equals(musicpath)) {
				String tempPath = PathConfig.builtInMusicDir + musicpath;
				MediaPlayer mp = MediaPlayer.create(this, Uri.parse(tempPath));
				if (mp != null) {
					// Built-in music uses flagAv as its video share, so the first pick sets it to
					// 50 and later picks reuse the stored value.
					if (flagAv == 0) {
						flagAv = 50;
					}
					SoundEntity soundEntity = SoundEntity.createSoundEntity(
							musicpath, tempPath, false, false, "", 0, 0,
							mp.getDuration(), mp.getDuration(), true, flagAv);
					soundEntity.gVideoStartTime = 0;
					// The track covers the whole timeline: player total time times 1000, e.g. 12.3
					// gives 12300.
					soundEntity.gVideoEndTime = (int) (timelineManager.getPlayer()
							.getTotalDuration() * 1000);
					soundEntity.index = position;
					mediaDatabase.addSoundEntity(soundEntity);
				}

			}

			// The timeline and audio service get the rebuilt list before the volume bar shows its
			// first entry.
			if (timelineManager != null) {
				timelineManager.updateMediaDatabase(mediaDatabase);
			}
			if (audioClipService != null) {
				audioClipService.setSoundClips(
						mediaDatabase.getSoundList());
			}

			if (mediaDatabase.getSoundList() != null
					&& mediaDatabase.getSoundList().size() > 0) {
				updateVolumeControls(mediaDatabase.getSoundList().get(0));
			} else {
				updateVolumeControls(null);
			}

			// 播放器暂停&UI更新
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				mPlayer.resetState();
				pauseAllServices();
			}

			mPlayer.setRenderTime(0);
			// Requires at least one clip; playback restarts from the first clip's trim start, and
			// autoplay is disabled before the play state is refreshed and the project saved.
			mPlayer.setStartPosition(
					mediaDatabase.getClip(0).getTrimStartTime());
			autoPlayDisabled = true;
			setPlayState(mPlayer.isPlaying(), false);
			saveProject();

		}
	}

    /*
     * Routes a click on a tool-bar item to the matching sub-editor screen. onToolItemClick first
     * checks a temporary click lock. It then records analytics and highlights the item in whichever of
     * two adapters fits the editor mode. Finally it starts the chosen activity for a result, passing
     * the whole project MediaDatabase as a serializable extra with the player's current render time,
     * the clip index at that time and the GL surface size. mPlayer, timelineManager and mediaDatabase
     * must all be set before any click is handled. A nested bus listener refreshes the theme adapters
     * when certain editor events arrive.
     */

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
                        if (VideoEditorPrefs.isNewTextV2Tip(appContext))
                        {
                            VideoEditorPrefs.setNewTextV2Tip(appContext, false);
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
                        if (VideoEditorPrefs.isNewMosaicV2Tip(appContext))
                        {
                            VideoEditorPrefs.setNewMosaicV2Tip(appContext, false);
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
                        if (VideoEditorPrefs.isVoiceV2Tip(appContext))
                        {
                            VideoEditorPrefs.setVoiceV2Tip(appContext, false);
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

    /*
     * Sets up the video editor screen around a shared PreviewPlayer (mPlayer), a ClipManager timeline
     * and the MediaDatabase holding the project. init() reads the display size, builds the toolbar and
     * bottom panels, and wires the play, seek, fullscreen-preview, mute and watermark controls. It
     * then registers a Facebook share callback and calls initData() last. Most handlers first check
     * that mPlayer exists and pause playback, audio and services before changing the render time or
     * sound settings. Seek events are not applied directly; they are posted as messages to the
     * handler. init() dereferences uiHandler, handler and editorMode2, so these must be set before it
     * runs.
     */

    /**
     * Must run on the UI thread, since it binds views, sets the support action bar and posts to
     * uiHandler.
     */
    public void init() {

        LogUtil.debug("TimeTag", "EditorActivity.init() begin");

        getTransparencyBitmap();

        /**获取屏幕大小**/
        DisplayMetrics dm = new DisplayMetrics();
        // Used below to size the preview area and stored in the static screen fields.
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        actionBarToolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        actionBarToolbar.setTitle(getResources().getText(R.string.editor));
        this.setSupportActionBar(actionBarToolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBarToolbar.setNavigationIcon(R.drawable.ic_back_white);

        // The options menu stays disabled for the first two seconds
        exportEnabled = false;
        // Rebuilds the menu now with exportEnabled false; the delayed runnable flips the flag and
        // rebuilds it again 2000 ms later.
        invalidateOptionsMenu();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exportEnabled = true;
                invalidateOptionsMenu();
            }
        }, 2000);

        mClipButtonFirst = (RadioButton) findViewById(R.id.toolbox_preset_time);

        addClipPanel = (RelativeLayout) findViewById(R.id.fm_float_container);
        bottomBarLayout = (LinearLayout) findViewById(R.id.editor_toolbox_container);
        bottomPanel = (LinearLayout) findViewById(R.id.editor_toolbox_container_cloud_eye);
        gifPanel = (LinearLayout) findViewById(R.id.editor_toolbox_container_synmusic);
        // editorMode is fixed to 2 just before the switch, so only the panel layout of case 2 is
        // ever applied here.
        editorMode = 2;
        switch (editorMode) {
            case 2:
                bottomBarLayout.setVisibility(View.GONE);
                gifPanel.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                // The settings item is hidden only when both the toolbar and that menu item exist,
                // which avoids a null dereference.
                if (actionBarToolbar != null && actionBarToolbar.getMenu().findItem(R.id.action_settings) != null)
                    actionBarToolbar.getMenu().findItem(R.id.action_settings).setVisible(false);
                initViews("EDIT1");
                break;
            default:
                break;
        }
        glViewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);

        initialized = true;
        editorContainer = (RelativeLayout) findViewById(R.id.fm_editor);
        // The editor area is given a height equal to the screen width, making it square; on a
        // 1080x1920 screen it becomes 1080x1080.
        RelativeLayout.LayoutParams pparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth);
        editorContainer.setLayoutParams(pparam);
        editorContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the preview only acts during playback: it shows the control bar and
                // locks the play and shortcut buttons for the configured delay, so a double tap
                // cannot fire twice.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    controlBar.setVisibility(View.VISIBLE);
                    playButton.setEnabled(false);
                    clipEditShortcutButton.setEnabled(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                            clipEditShortcutButton.setEnabled(true);
                        }
                    }, getResources().getInteger(R.integer.delay_response_time));
                    setPlayState(mPlayer.isPlaying(), true);
                }
            }
        });
        fxLayout = (RelativeLayout) findViewById(R.id.rl_seekbar);
        startTimeText = (TextView) findViewById(R.id.tx_bar_1);
        endTimeText = (TextView) findViewById(R.id.tx_bar_2);
        // The seek bar starts at 0 and accepts touch; its callbacks post what=5 messages whose
        // bundle "state" is 1 while dragging and 2 on release, with the float position in obj.
        progressSeekBar = (MSeekbarNew) findViewById(R.id.editor_seekbar);
        progressSeekBar.setTouchable(true);
        progressSeekBar.setProgress(0.0f);
        progressSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.OnSeekBarChangeListener() {
            @Override
            public void onSeekEnd(float value) {
                LogUtil.debug("cxs", "OnSeekBarChange value=" + value);
                Message message = new Message();
                message.what = 5;
                Bundle bundle = new Bundle();
                bundle.putInt("state", 2);
                message.setData(bundle);
                message.obj = value;
                handler.sendMessage(message);
            }

            @Override
            public void onSeekStart(float value) {
                if (mPlayer != null) {
                    isSeeking = true;
                    if (mPlayer.isPlaying()) {
                        wasPlayingBeforeSeek = true;
                        mPlayer.pause();
                        mPlayer.stopAudio();
                        pauseAllServices();
                    }
                }
            }

            @Override
            public void onSeekMove(float value) {
                Message message = new Message();
                message.what = 5;
                Bundle bundle = new Bundle();
                bundle.putInt("state", 1);
                message.setData(bundle);
                message.obj = value;
                handler.sendMessage(message);
            }
        });
        deleteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        deleteButton.setVisibility(View.INVISIBLE);
        fullscreenButton = (Button) findViewById(R.id.bt_video_fullscreen);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    // While locked, clicks are only counted until the lock is released
                    if (fullscreenClickLocked) {
                        if (fullscreenClickCount > 2) {
                            fullscreenClickLocked = false;
                        }
                        fullscreenClickCount++;
                    } else {
                        fullscreenClickCount = 0;
                        MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
                        isDirty = true;
                        Intent intent = new Intent(EditorActivity.this, EditorPreviewActivity.class);
                        // The render time is read once, so the time and the clip index sent to the
                        // preview describe the same position.
                        float editorRenderTime = mPlayer.getRenderTime();
                        intent.putExtra("editorRenderTime", editorRenderTime);
                        intent.putExtra("editorClipIndex",
                                timelineManager.getClipIndex(editorRenderTime));
                        intent.putExtra("serializableImgData",
                                mediaDatabase);
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        if (mPlayer != null) {
                            intent.putExtra("isPlaying", mPlayer.isPlaying());
                        } else {
                            intent.putExtra("isPlaying", false);
                        }
                        // The preview is opened for a result with request code 15, carrying the
                        // project, the GL size and whether playback was running.
                        startActivityForResult(intent,
                                15);
                    }
                }

            }
        });

        batchEditorButton = (Button) findViewById(R.id.bt_time_batch_editor);
        // The batch duration listener is attached only when loadType is "image".
        if (loadType != null && loadType.equals("image")) {
            batchEditorButton.setVisibility(View.VISIBLE);
            batchEditorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mPlayer) {
                        MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");
                        if (mPlayer.isPlaying()) {
                            setPlayState(mPlayer.isPlaying(), true);
                        }

                        showDurationBatchDialog();
                    }

                }
            });
        }
        batchEditorButton.setVisibility(View.GONE);

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_CANCEL_SOUND");
                    // Disabling the button for 1000 ms keeps a quick second tap from toggling mute
                    // again before the audio update finishes.
                    deleteButton.setEnabled(false);
                    deleteButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deleteButton.setEnabled(true);

                        }
                    }, 1000);

                    // The mute tip is scheduled only when muting, not unmuting, and only if the
                    // preference allows it.
                    if (!deleteButton.isSelected()) {
                        if (VideoEditorPrefs.shouldShowVideoMuteTip(EditorActivity.this)) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again when the delay expires, because the activity
                                    // may have closed or dialogs may have been blocked in the
                                    // meantime.
                                    if (!isFinishing() && dialogShowable) {
                                        TipPopup.show(EditorActivity.this, deleteButton,
                                                R.string.click_to_video_mute,
                                                0,
                                                10, 3);
                                    }
                                }
                            }, getResources().getInteger(
                                    R.integer.popup_delay_time));

                        }
                    }

                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                        mPlayer.stopAudio();
                        pauseAllServices();
                    }
                    // Rewinds to the start and redraws the frame, so playback after the volume
                    // change begins from time 0.
                    mPlayer.setRenderTime(0.0f);
                    mPlayer.refreshFrame();
                    // Remember the last non-zero volume so it can be restored on unmute
                    List<SoundEntity> sounds = mediaDatabase.getSoundList();
                    if (sounds != null && sounds.size() > 0) {
                        // Example: if the first sound has musicset_video 50 and the button is
                        // unselected, flagAv becomes 50 and every sound gets 0; on the next tap
                        // the first value is 0, flagAv stays 50 and every sound gets 50 again.
                        int flagt = sounds.get(0).musicset_video;
                        if (flagt != 0) {
                            flagAv = flagt;
                        }
                        for (int g = 0; g < sounds.size(); g++) {
                            SoundEntity sound = sounds.get(g);
                            if (!deleteButton.isSelected()) {
                                sound.musicset_video = 0;
                            } else {
                                sound.musicset_video = flagAv;
                            }
                        }
                    }
                    // Voices go through the same steps and share flagAv, so a non-zero first voice
                    // replaces the volume taken from the sound list.
                    List<SoundEntity> voices = mediaDatabase.getVoiceList();
                    if (voices != null && voices.size() > 0) {
                        int flagt = voices.get(0).musicset_video;
                        if (flagt != 0) {
                            flagAv = flagt;
                        }
                        for (int g = 0; g < voices.size(); g++) {
                            SoundEntity voice = voices.get(g);
                            if (!deleteButton.isSelected()) {
                                voice.musicset_video = 0;
                            } else {
                                voice.musicset_video = flagAv;
                            }
                        }
                    }

                    // Receives the inverse of the button's current selection, the state after this
                    // tap.
                    updateSelectedState(!deleteButton.isSelected(), true);
                    // updateAudio rebuilds the timeline audio off the main thread; onPostExecute
                    // runs back on the UI thread to pass the player state to setPlayState.
                    AsyncTask<Void, Integer, Void> ast = new AsyncTask<Void, Integer, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            timelineManager.updateMediaDatabase(mediaDatabase);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            setPlayState(mPlayer.isPlaying(), false);
                        }
                    };

                    ast.execute();
                }
            }
        });

        controlBar = (LinearLayout) findViewById(R.id.ll_video_control);
        playButton = (Button) findViewById(R.id.bt_video_play);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    // Pressing play clears the auto-play block and the selecting flag before
                    // hiding the controls.
                    autoPlayDisabled = false;
                    isSelecting = false;
                    controlBar.setVisibility(View.GONE);
                    playButton.setEnabled(false);
                    clipEditShortcutButton.setEnabled(false);
                    // Receives the playing state as it was before the press, and the buttons stay
                    // disabled for the configured response delay.
                    setPlayState(mPlayer.isPlaying(), true);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                            clipEditShortcutButton.setEnabled(true);
                        }
                    }, getResources().getInteger(R.integer.delay_response_time));
                }
            }
        });

        divider = findViewById(R.id.view_line);

        clipEditShortcutButton = (Button) findViewById(R.id.bt_clip_edit_shortcut);
        clipEditShortcutButton.setOnClickListener(this);

        // The clip edit shortcut and its divider show only when editorMode2 equals
        // "editor_mode_pro", ignoring case; a null editorMode2 throws here.
        if (editorMode2.equalsIgnoreCase("editor_mode_pro")) {
            divider.setVisibility(View.VISIBLE);
            clipEditShortcutButton.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
            clipEditShortcutButton.setVisibility(View.GONE);
        }

        adButton = (Button) findViewById(R.id.bt_watermark);
        adButton.setBackgroundResource(R.drawable.watermark_3d_btn);
        adButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        // The player is reset and services paused only during playback; the
                        // analytics event is recorded whenever a player exists.
                        controlBar.setVerticalGravity(0);
                        resetPlayerView();
                        pauseAllServices();
                    }
                    MobclickAgent.onEvent(appContext, "SUB_PAGE_WATERMARK_CLICK");
                }
            }
        });

        // The Facebook SDK reports share outcomes through this manager, which gets them from the
        // activity's result callback.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        MobclickAgent.onEvent(EditorActivity.this, "THEME_UNLOCK_SUCCESS");
                        IconToastUtil.show(R.drawable.ic_theme_unlock, R.string.share_facebook_unlocked, Gravity.CENTER, Toast.LENGTH_LONG);
                        // The unlock flag is saved before the theme adapters refresh, so they can
                        // read the new value; cancel and error show the same failure toast.
                        AppSettings.setFacebookShareUnlocked(appContext, Boolean.valueOf(true));
                        refreshThemeAdapters();
                    }

                    @Override
                    public void onCancel() {
                        ToastUtil.show(R.string.share_facebook_unlock_fail);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        ToastUtil.show(R.string.share_facebook_unlock_fail);
                    }
                });

        // Runs after every view above is bound, so data loading can use them.
        initData();
        LogUtil.debug("TimeTag", "EditorActivity.init() end");
    }

    /*
     * Runs the video editor screen: it binds the editor views, switches among four toolbox tabs, and
     * forwards list taps to the theme, filter, music and tool handlers. The options menu opens the
     * editor settings screen or starts export. Export can first show an interstitial ad, and a locked
     * theme can divert it to a Facebook share prompt instead. Playback goes through setPlayState,
     * which guards on the player and timeline manager and caches the timeline's total duration. The
     * static fields are shared by every instance and are read when the settings intent is built and
     * when resources and preferences are resolved.
     */

	/**
	 * Must run after the content view is set, since every findViewById result is dereferenced
	 * without a null check; it also selects the first tab before any listener is attached.
	 */
	private void initViews(String title) {
		indicatorImage = (ImageView) findViewById(R.id.editor_nav_indicator_cloud_eye);
		// Each of the four toolbox tabs gets an equal share of the screen width, e.g. 1080 px wide
		// gives a 270 px indicator.
		int width = this.getResources().getDisplayMetrics().widthPixels / 4;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorImage
				.getLayoutParams();
		params.width = width;

		indicatorImage.setLayoutParams(params);

		initIndicator();
		bottomMaterialList = (HorizontalListView) findViewById(R.id.ln_editor_theme_cloud_eye);

		headerBar = (LinearLayout) findViewById(R.id.ln_editor_settings_cloud_eye);
		musicNewLayout = (RelativeLayout) findViewById(R.id.ln_editor_music_new_cloud_eye);
		filterList = (HorizontalListView) findViewById(R.id.ln_editor_fx_cloud_eye);
		effectListView2 = (HorizontalListView) findViewById(R.id.ln_editor_music_cloud_eye);
		advanceListView = (HorizontalListView) findViewById(R.id.ln_editor_advance_cloud_eye);
		fxImage = (ImageView) findViewById(R.id.editor_nav_indicator_cloud_eye);

		mTabRadioSecond0 = (RadioButton) findViewById(R.id.toolbox_theme_cloud_eye);
		mTabRadioSecond1 = (RadioButton) findViewById(R.id.toolbox_preset_music_cloud_eye);
		editRadio = (RadioButton) findViewById(R.id.toolbox_edit_cloud_eye);
		mTabRadioSecond3 = (RadioButton) findViewById(R.id.toolbox_setting_cloud_eye);

		markerLayout = (RelativeLayout) findViewById(R.id.rl_marker_editor_cloud_eye);
		// The marker layout stays in its layout-defined state unless this preference is set.
		if (VideoEditorPrefs.isNewMosaicV2Tip(appContext)) {
			markerLayout.setVisibility(View.VISIBLE);
		}

		initTabRadios();

		mTabGroupSecond = (RadioGroup) findViewById(R.id.toolbox_group_cloud_eye);

		// Initial colours must match the theme case of the listener below, because no
		// checked-change event fires for this initial state.
		mTabRadioSecond0
				.setTextColor(appContext
						.getResources()
						.getColor(
								R.color.theme_color));
		mTabRadioSecond1.setTextColor(appContext.getResources().getColor(
				R.color.toolbox_edit_text_color));
		editRadio.setTextColor(appContext.getResources().getColor(
				R.color.toolbox_edit_text_color));
		mTabRadioSecond3.setTextColor(appContext.getResources().getColor(
				R.color.toolbox_edit_text_color));
		mTabRadioSecond0.setChecked(true);
		mTabRadioSecond1.setChecked(false);
		editRadio.setChecked(false);
		mTabRadioSecond3.setChecked(false);
		showSecondTab(0, true);
		mTabGroupSecond
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						isSelecting = false;
						// index of the tab button the indicator slides to
						int index = 0;

						// The slot index is the radio's child position in the group and drives the
						// indicator, while the showSecondTab code selects the panel; they differ,
						// e.g. edit is slot 2 but panel 3, and setting is slot 3 but panel 8.
						switch (checkedId) {
						case R.id.toolbox_theme_cloud_eye:
							index = 0;
							mTabRadioSecond0.setTextColor(appContext
									.getResources()
									.getColor(R.color.theme_color));
							mTabRadioSecond1.setTextColor(appContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							editRadio.setTextColor(appContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							mTabRadioSecond3.setTextColor(appContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));

							showSecondTab(0, true);
							MobclickAgent.onEvent(appContext,
									"CLICK_EDITOR_SCREEN_THEME");

							break;

						case R.id.toolbox_edit_cloud_eye:
							index = 2;
							mTabRadioSecond0.setTextColor(appContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							mTabRadioSecond1.setTextColor(appContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							editRadio.setTextColor(appContext.getResources()
									.getColor(R.color.theme_color));
							mTabRadioSecond3.setTextColor(appContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							showSecondTab(3, true);
							MobclickAgent
									.onEvent(appContext, "CLICK_EDITOR_SCREEN_ADVACNE");

							break;
						case R.id.toolbox_preset_music_cloud_eye:
							index = 1;
							mTabRadioSecond0.setTextColor(appContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							mTabRadioSecond1.setTextColor(appContext
									.getResources()
									.getColor(R.color.theme_color));
							mTabRadioSecond3.setTextColor(appContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							editRadio.setTextColor(appContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							showSecondTab(2, true);

							break;

						case R.id.toolbox_setting_cloud_eye:
							index = 3;
							mTabRadioSecond0.setTextColor(appContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							mTabRadioSecond1.setTextColor(appContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							editRadio.setTextColor(appContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							mTabRadioSecond3.setTextColor(appContext
									.getResources()
									.getColor(R.color.theme_color));
							showSecondTab(8, true);

							break;
						default:
							break;
						}

						tabPending = false;
						currentTab2 = index;
						if (index != -1) {
							// Slides from the previous tab's left edge to the new one's, e.g. from
							// 0 to 270 when moving to slot 1 on a 1080 px screen.
							TranslateAnimation animation = new TranslateAnimation(
									indicatorLeft, mTabGroupSecond.getChildAt(index).getLeft(), 0f, 0f);
							animation
									.setInterpolator(new AccelerateDecelerateInterpolator());
							animation
									.setDuration(getResources()
											.getInteger(
													R.integer.slider_anim_duration));
							// A TranslateAnimation does not move the view's layout, so fill-after
							// keeps the indicator drawn at the target instead of snapping back.
							animation.setFillAfter(true);
							indicatorImage.startAnimation(animation);
							// Stored so the next tab change animates from this position rather
							// than from the origin.
							indicatorLeft = mTabGroupSecond.getChildAt(index).getLeft();
						}

					}
				});

		bottomMaterialList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						onThemeItemClick(parent, view, position, id);
					}
				});
		filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignore taps until a player exists and while the fullscreen lock is set.
				if ((mPlayer == null) || fullscreenClickLocked) {
					return;
				}
				// The highlight is updated before the effect is applied, so the list shows the
				// choice even while applyFx runs.
				filterAdapter.setSelectIndex(position);
				MobclickAgent.onEvent(EditorActivity.this,
						EditorSetup.getFxText(EditorSetup.getFxIdByIndex(position), 3));

				applyFx(position,
						com.obsavel.videoeditor.config.EditorSetup.ValueSetMode.SET_ALL_SELECT_VALUES,
						false, true);

			}
		});
		effectListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onMusicItemClick(parent, view, position, id);
			}
		});
		advanceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onToolItemClick(parent, view, position, id);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The export item's enabled state always mirrors exportEnabled whenever the menu is
		// re-prepared.
		if (exportEnabled) {
			menu.findItem(R.id.action_export).setEnabled(true);
		} else {
			menu.findItem(R.id.action_export).setEnabled(false);
		}
		// Editor mode 2 hides the settings item; every other mode shows it.
		if (editorMode == 2) {
			menu.findItem(R.id.action_settings).setVisible(false);
		} else {
			menu.findItem(R.id.action_settings).setVisible(true);
		}

		// Once the settings item has been tapped, it keeps the ic_edit_setting icon.
		if (AppSettings.isSettingsClicked(appContext)) {
			menu.findItem(R.id.action_settings).setIcon(
					R.drawable.ic_edit_setting);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			onBackPressed();
			return true;

		case R.id.action_settings:
			MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_VIDEO_SETTING");
			// The clicked flag is stored only on the first tap, which also swaps the icon
			// immediately without waiting for the menu to be re-prepared.
			if (AppSettings.isSettingsClicked(appContext) == false) {
				AppSettings.setSettingsClicked(appContext, true);
				item.setIcon(R.drawable.ic_edit_setting);
			}
			Intent intent = new Intent();
			intent.putExtra("glViewWidth", sLastWidth);
			intent.putExtra("glViewHeight", sLastHeight);
			intent.putExtra("serializableImgData", mediaDatabase);
			intent.setClass(EditorActivity.this, EditorSettingsActivity.class);
			// Request code 18 marks the result as coming from the settings screen.
			startActivityForResult(intent, 18);
			return true;
		case R.id.action_export:
			// show the interstitial first; the handler continues after the delay
			if (!AppSettings.isAdsRemoved(appContext)
					&& !VideoEditorApplication.adsDisabled
					&& AdmobInterstitialAdForHome.getInstance().isLoaded()) {
				progressDialog = ProgressDialog.show(appContext, "",
						appContext.getString(R.string.loading));
				handler.sendEmptyMessageDelayed(0, 1000L);
				return true;
			}
			// These guards run only when no ad is shown, and in this order, so a missing player or
			// project or a rapid second tap exits before playback is paused or anything is saved.
			if (mPlayer == null) {
				return true;
			}

			if (mediaDatabase == null) {
				return true;
			}

			if (isDoubleClick()) {
				return true;
			}
			// Passing the current playing state into setPlayState takes its pause branch, so
			// export never starts while the preview is running.
			if (mPlayer.isPlaying()) {
				setPlayState(mPlayer.isPlaying(), true);
			}
			// When the project's theme matches EditorSetup.get3dThemeId(2) and neither the theme
			// unlock nor the pro version applies, export is replaced by a dialog whose only action
			// is the Facebook share.
			if (mediaDatabase.getFxThemeU3DEntity() != null &&
					mediaDatabase.getFxThemeU3DEntity().fxThemeId == EditorSetup.get3dThemeId(2)
					&& !AppSettings.isThemeUnlocked(appContext)
					&& !VideoEditorApplication.isPro()) {
				MobclickAgent.onEvent(EditorActivity.this, "THEME_LOCK_EXPORT_THEME_HOLIDAY");
				final View themePicker = LayoutInflater.from(appContext).inflate(R.layout.dialog_facebook_share, null);
				final Dialog dialog = new BaseDialog(appContext, R.style.fade_dialog_style);
				dialog.setContentView(themePicker);
				LinearLayout ll_share_facebook = (LinearLayout) dialog.findViewById(R.id.ll_share_facebook);
				ll_share_facebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						MobclickAgent.onEvent(EditorActivity.this, "THEME_UNLOCK_CLICK_SHARE_FACEBOOK");
						shareToFacebook();

					}
				});
				dialog.show();
			} else {
				MobclickAgent.onEvent(EditorActivity.this, "CLICK_EDITOR_SCREEN_EXPORT");
				if (mediaDatabase.hasAudio()) {
					MobclickAgent.onEvent(EditorActivity.this, "EXPORT_HAD_AUDIO");
				}
				// The stored export type, defaulting to 0, is read before saving so the export
				// dialog sees the latest choice.
				clipStartIndex = VideoEditorPrefs.getExportType(
						appContext, 0);
				// The project is saved before the export dialog opens.
				saveProject();
				LogUtil.debug("showExportDialog", "showExportDialog---77777");
				showExportDialog2();
			}
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shares a fixed link post; with no token or an expired one it logs in for publish permission
	 * first and shares from the login callback. Cancel, error, or a share dialog that cannot show
	 * all end in the same failure toast.
	 */
	private void shareToFacebook() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken == null || accessToken.isExpired()) {
			LoginManager loginManager = LoginManager.getInstance();
			// The cast requires sAppContext to be this activity; any other Context throws here.
			loginManager.logInWithPublishPermissions((EditorActivity) appContext, Arrays.asList("publish_actions"));
			// The login result is delivered through callbackManager, so it only arrives if
			// activity results are forwarded to that manager.
			loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					handleLoginResult(loginResult);
				}

				@Override
				public void onCancel() {
					ToastUtil.showToast(R.string.share_facebook_unlock_fail);
				}

				@Override
				public void onError(FacebookException error) {
					ToastUtil.showToast(R.string.share_facebook_unlock_fail);
				}

				public void handleLoginResult(LoginResult loginResult) {
					if (ShareDialog.canShow(ShareLinkContent.class)) {
						ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
								.setContentTitle(getResources().getString(com.kyleduo.switchbutton.R.string.app_name))
								.setContentDescription(getResources().getString(R.string.share_facebook_content))
								.setImageUrl(Uri.parse("http://www.app.example/img/share_big.png"))
								.setContentUrl(Uri.parse("http://www.app.example/get"))
								.build();
						shareDialog.show(shareLinkContent);
					} else {
						ToastUtil.showToast(R.string.share_facebook_unlock_fail);
					}
				}
			});
		} else {
			// A valid token skips login, and the same content is built and shown directly.
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
						.setContentTitle(getResources().getString(com.kyleduo.switchbutton.R.string.app_name))
						.setContentDescription(getResources().getString(R.string.share_facebook_content))
						.setImageUrl(Uri.parse("http://www.app.example/img/share_big.png"))
						.setContentUrl(Uri.parse("http://www.app.example/get"))
						.build();
				shareDialog.show(shareLinkContent);
			} else {
				ToastUtil.showToast(R.string.share_facebook_unlock_fail);
			}
		}
	}

	/**
	 * Syncs the filter list highlight with the current clip's stored filter index, using the
	 * project's current clip when none is cached.
	 */
	private void refreshFilterSelection(int firstClip) {

		if (currentClip == null) {
			currentClip = mediaDatabase.getCurrentClip();

			// A project with no current clip leaves the highlight unchanged.
			if (currentClip == null) {
				return;
			}

		}

		// Returns when the filter list is missing or not visible, so its adapter is only touched
		// while that list is on screen.
		if (filterListView == null || filterListView.getVisibility() != View.VISIBLE) {
			return;
		}

		System.out.println("filterId===>" + currentClip.fxFilterEntity.filterId + "---" + currentClip.fxFilterEntity.index);

		filterAdapter.setSelectIndex(currentClip.fxFilterEntity.index);

	}

	/**
	 * The playing argument is the state before the tap: true takes the pause path, which shows the
	 * control bar and resets the player view; false prepares and starts playback. Nothing happens
	 * while loading or before the player and timeline manager exist.
	 */
	public void setPlayState(boolean playing, boolean updateButton) {
		LogUtil.debug("EDITOR", "$$$ click play/pause button");
		if ((mPlayer == null) || (timelineManager == null) || isLoading) {
			return;
		}

		if (playing) {
			controlBar.setVisibility(View.VISIBLE);
			resetPlayerView();
		} else {
			controlBar.setVisibility(View.GONE);
			mPlayer.prepare();
			// Consumes the one-shot flag: the player is prepared but not started, and selection
			// mode is switched on instead.
			if (autoPlayDisabled) {
				autoPlayDisabled = false;
				isSelecting = true;
			} else {
				mPlayer.play();
			}
			// Any pending seek is cleared so it is not replayed after this start.
			if (mPlayer.getPendingSeek() != -1) {
				mPlayer.setPendingSeek(-1);
			}
			if (totalDuration <= 0) {
				totalDuration = timelineManager.getTimeline()
						.getTotalDuration();
			}

			// Services are bound only when rendering is more than 0.1 before the end, in the same
			// units as the timeline duration, e.g. with a total of 10.0 only a render time below
			// 9.9 binds them.
			if (mPlayer.getRenderTime() < (totalDuration - 0.1f)) {
				bindAllServices();
			}

		}
	}

    /*
     * Drives the editor's bottom panels: showFirstTab and showSecondTab each hide their own group of
     * lists and layouts, then reveal and fill the one for the requested tab index. Adapters are
     * created lazily on first visit, and their rows come from buildThemeItems. For the theme tab, that
     * method merges downloaded materials, a recommended list stored in preferences as JSON, a fixed
     * custom entry and four built-in entries, and registers any not yet on disk with
     * MaterialDownloadManager. An event-bus handler for event types 6 to 9 rebuilds both theme
     * adapters and reselects the current theme from mediaDatabase. Tabs 0 and 1 read mediaDatabase
     * without a null check, so it must be assigned before either is shown.
     */

    /**
     * Switches the first tab group to idx. It hides all six views first, so at most one becomes
     * visible. When animate is false, adapters are still created and the theme selection is still
     * applied, but nothing is shown. For example, showFirstTab(1, false) builds the filter adapter
     * if needed and leaves its selection and visibility unchanged.
     */
    private void showFirstTab(int idx, boolean animate) {
        currentTab = idx;
        themeListView.setVisibility(View.GONE);
        filterListView.setVisibility(View.GONE);
        effectListView.setVisibility(View.GONE);
        effectList2.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        clipPanel.setVisibility(View.GONE);
        // The music panel opens only for tab 2 with animate set; every other call clears the sound
        // info by passing null.
        if (idx != 2 || !animate) {
            updateVolumeControls(null);
        } else {
            StatisticsUtil.onEvent("点击配乐", new JSONObject());
            clipPanel.setVisibility(View.VISIBLE);
            // Only the first sound in the list drives the labels, even when several are present.
            boolean hasMusic = mediaDatabase != null && mediaDatabase.getSoundList() != null
                    && mediaDatabase.getSoundList().size() > 0;
            if (hasMusic) {
                mNoSoundLayout.setVisibility(View.GONE);
                filterPanel.setVisibility(View.VISIBLE);
                mSoundDurationView.setVisibility(View.VISIBLE);
                mSoundInfoLayout.setVisibility(View.VISIBLE);
                SoundEntity sound = (SoundEntity) mediaDatabase.getSoundList().get(0);
                leftLabel.setText(sound.name);
                mSoundDurationView.setText(SystemUtility.getTimeMinSecFormt(sound.duration));
                updateVolumeControls(sound);
            } else {
                mNoSoundLayout.setVisibility(View.VISIBLE);
                filterPanel.setVisibility(View.GONE);
                mSoundDurationView.setVisibility(View.GONE);
                mSoundInfoLayout.setVisibility(View.GONE);
                updateVolumeControls(null);
            }
        }
        // Index 2 has no case here, because the music panel is handled above. Indices such as 4
        // fall to default and leave every panel hidden.
        switch (idx) {
            case 0:
                // Built once per activity; later visits reuse the adapter and only reapply the
                // selection.
                if (themeAdapter == null) {
                    hasU3dEffectTheme();
                    themeAdapter = new EffectListAdapter(
                            appContext,
                            buildThemeItems(0),
                            true,
                            idx,
                            backClickListener);
                    themeAdapter.setSelectable(themeSelectable);
                    themeListView.setAdapter(themeAdapter);
                }
                if (animate) {
                    themeListView.setVisibility(View.VISIBLE);
                }
                // Selection rule: a theme entity with an id above 0 selects that id. Otherwise,
                // position 1 is selected, which is the none entry built second in
                // buildThemeItems(0). Unlike refreshThemeAdapters, an entity with id 0 goes
                // straight to position 1 without checking the title entity.
                if (mediaDatabase.getFxThemeU3DEntity() != null) {
                    int fxThemeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    if (fxThemeId > 0) {
                        themeAdapter.selectById(fxThemeId);
                    } else {
                        themeAdapter.selectItem(1);
                    }
                } else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1) {
                    themeAdapter.selectById(1);
                } else {
                    themeAdapter.selectItem(1);
                }
                break;
            case 1:
                if (filterAdapter == null) {
                    filterAdapter = new EffectListAdapter(
                            appContext,
                            buildThemeItems(1),
                            false,
                            idx,
                            backClickListener);
                    filterListView.setAdapter(filterAdapter);
                }
                if (animate) {
                    // Stays -1 when the first clip or its filter is missing. A positive filterId
                    // is mapped to a list position through EditorSetup.getFxInt(id, 0);
                    // otherwise the stored index is used directly.
                    int filterPosition = -1;
                    MediaClip firstClip = mediaDatabase.getClip(0);
                    if (firstClip != null && firstClip.fxFilterEntity != null) {
                        if (firstClip.fxFilterEntity.filterId > 0) {
                            filterPosition = EditorSetup.getFxInt(
                                    firstClip.fxFilterEntity.filterId, 0).intValue();
                        } else {
                            filterPosition = firstClip.fxFilterEntity.index;
                        }
                    }
                    filterAdapter.selectItem(filterPosition);
                    filterListView.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (fxAdapter == null) {
                    fxAdapter = new MediaListAdapter(
                            appContext,
                            buildThemeItems(3),
                            emptyClickListener,
                            fxTouchListener);
                    fxAdapter.setSelectable(false);
                    effectList2.setAdapter(fxAdapter);
                }
                if (animate) {
                    effectList2.setVisibility(View.VISIBLE);
                }
                break;
            // The duration slider is initialised even when animate is false, so a silent switch to
            // tab 5 still refreshes it.
            case 5:
                if (animate) {
                    editLayout.setVisibility(View.VISIBLE);
                }
                initDurationSlider();
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors showFirstTab for the second tab group, with its own views and adapters. Here tab 8
     * reveals extraLayout, and there is no tab-5 case.
     */
    private void showSecondTab(int idx, boolean animate) {
        currentTab = idx;
        bottomMaterialList.setVisibility(View.GONE);
        filterList.setVisibility(View.GONE);
        effectListView2.setVisibility(View.GONE);
        advanceListView.setVisibility(View.GONE);
        musicNewLayout.setVisibility(View.GONE);
        extraLayout.setVisibility(View.GONE);
        // Same music-panel rule as the first group: only tab 2 with animate set shows it.
        if (idx != 2 || !animate) {
            updateVolumeControls(null);
        } else {
            StatisticsUtil.onEvent("点击配乐", new JSONObject());
            musicNewLayout.setVisibility(View.VISIBLE);
            boolean hasMusic = mediaDatabase != null && mediaDatabase.getSoundList() != null
                    && mediaDatabase.getSoundList().size() > 0;
            if (hasMusic) {
                // With music present, the toolbar is hidden and the sound row, duration and info
                // panel are shown; without music, the reverse applies.
                bottomToolbar.setVisibility(View.GONE);
                mThemeSoundRow.setVisibility(View.VISIBLE);
                durationText.setVisibility(View.VISIBLE);
                infoPanel.setVisibility(View.VISIBLE);
                SoundEntity sound = (SoundEntity) mediaDatabase.getSoundList().get(0);
                mThemeSoundName.setText(sound.name);
                durationText.setText(SystemUtility.getTimeMinSecFormt(sound.duration));
                updateVolumeControls(sound);
            } else {
                bottomToolbar.setVisibility(View.VISIBLE);
                mThemeSoundRow.setVisibility(View.GONE);
                durationText.setVisibility(View.GONE);
                infoPanel.setVisibility(View.GONE);
                updateVolumeControls(null);
            }
        }
        switch (idx) {
            case 0:
                // Kept separate from themeAdapter even though both hold the same items, so each
                // list keeps its own selection.
                if (effectAdapter == null) {
                    hasU3dEffectTheme();
                    effectAdapter = new EffectListAdapter(
                            appContext,
                            buildThemeItems(0),
                            true,
                            idx,
                            backClickListener);
                    effectAdapter.setSelectable(themeSelectable);
                    bottomMaterialList.setAdapter(effectAdapter);
                }
                if (animate) {
                    bottomMaterialList.setVisibility(View.VISIBLE);
                }
                // Same selection rule as in showFirstTab: id above 0 selects that id, the title
                // entity with id 1 selects the custom entry, and otherwise position 1 is selected.
                if (mediaDatabase.getFxThemeU3DEntity() != null) {
                    int fxThemeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    if (fxThemeId > 0) {
                        effectAdapter.selectById(fxThemeId);
                    } else {
                        effectAdapter.selectItem(1);
                    }
                } else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1) {
                    effectAdapter.selectById(1);
                } else {
                    effectAdapter.selectItem(1);
                }
                break;
            case 1:
                if (filterAdapter == null) {
                    filterAdapter = new EffectListAdapter(
                            appContext,
                            buildThemeItems(1),
                            false,
                            idx,
                            backClickListener);
                    filterList.setAdapter(filterAdapter);
                }
                if (animate) {
                    int filterPosition = -1;
                    MediaClip firstClip = mediaDatabase.getClip(0);
                    if (firstClip != null && firstClip.fxFilterEntity != null) {
                        if (firstClip.fxFilterEntity.filterId > 0) {
                            filterPosition = EditorSetup.getFxInt(
                                    firstClip.fxFilterEntity.filterId, 0).intValue();

                        } else {
                            filterPosition = firstClip.fxFilterEntity.index;
                        }
                    }
                    filterAdapter.selectItem(filterPosition);
                    filterList.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (fxAdapter2 == null) {
                    fxAdapter2 = new MediaListAdapter(
                            appContext,
                            buildThemeItems(3),
                            emptyClickListener,
                            fxTouchListener);
                    fxAdapter2.setSelectable(false);
                    advanceListView.setAdapter(fxAdapter2);
                }
                if (animate) {
                    advanceListView.setVisibility(View.VISIBLE);
                }
                break;
            // Tab 8 has no list; it only toggles extraLayout.
            case 8:
                if (animate) {
                    extraLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    // Stops listening for theme refresh and download events
    private void unregisterEventListener() {
        // The boxed keys compare equal to the autoboxed ints used in registerEventListener, so
        // these calls match the same four registrations.
        EditorEventBus.getInstance().unregister(Integer.valueOf(6), modeListener);
        EditorEventBus.getInstance().unregister(Integer.valueOf(7), modeListener);
        EditorEventBus.getInstance().unregister(Integer.valueOf(8), modeListener);
        EditorEventBus.getInstance().unregister(Integer.valueOf(9), modeListener);
    }

    // Listens for theme refresh and download events
    private void registerEventListener() {
        // The listener is reused so that unregistering with this field removes exactly what was
        // registered.
        if (modeListener == null) {
            modeListener = new EditorEventListener();
        }
        EditorEventBus.getInstance().register(6, modeListener);
        EditorEventBus.getInstance().register(7, modeListener);
        EditorEventBus.getInstance().register(8, modeListener);
        EditorEventBus.getInstance().register(9, modeListener);
    }

    @Override
    public void onClick(View v) {

        // Only the clip-edit shortcut is handled here. It logs an analytics event before opening
        // the clip editor.
        switch (v.getId()) {
            case R.id.bt_clip_edit_shortcut:
                MobclickAgent.onEvent(appContext, "CLIP_EDIT_SHORTCUT_CLICK");
                openClipEditor();
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds both theme adapters from fresh items and reselects the current theme. Each
     * buildThemeItems(0) call re-queries the material DAO, re-parses the recommendation JSON and
     * re-registers pending downloads, so this runs twice when both adapters exist.
     */
    private void refreshThemeAdapters() {
        LogUtil.d("DownMaterial", "refreshAdapterTheme() adapter_theme:" + themeAdapter);
        if (themeAdapter != null) {
            themeAdapter.setItems(buildThemeItems(0));

            // Here a theme entity with id 0 or below falls through to the title check, so a title
            // entity with fxThemeId 1 can still select the custom entry.
            if (EditorActivity.this.mediaDatabase.getFxThemeU3DEntity() != null && EditorActivity.this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                themeAdapter.selectById(EditorActivity.this.mediaDatabase.getFxThemeU3DEntity().fxThemeId);
            } else if (EditorActivity.this.mediaDatabase.getTitleEntity() != null
                    && EditorActivity.this.mediaDatabase.getTitleEntity().fxThemeId == 1) {
                themeAdapter.selectById(1);
            } else {
                themeAdapter.selectItem(1);
            }
        }
        if (effectAdapter != null) {
            effectAdapter.setItems(buildThemeItems(0));

            if (EditorActivity.this.mediaDatabase.getFxThemeU3DEntity() != null && EditorActivity.this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                effectAdapter.selectById(EditorActivity.this.mediaDatabase.getFxThemeU3DEntity().fxThemeId);
            } else if (EditorActivity.this.mediaDatabase.getTitleEntity() != null
                    && EditorActivity.this.mediaDatabase.getTitleEntity().fxThemeId == 1) {
                effectAdapter.selectById(1);
            } else {
                effectAdapter.selectItem(1);
            }
        }
    }

    // Builds the items shown in the list of the given tab
    private List<EffectItem> buildThemeItems(int type) {
        int[] playIcon = null;
        int[] playTitle = null;
        List<EffectItem> items = new ArrayList<EffectItem>();

        // Theme list order: the gallery entry, then the none entry, recommended items, the custom
        // entry, downloaded items not already recommended, and finally four built-in entries. The
        // none entry therefore always sits at position 1.
        switch (type) {
            case 0:
                EffectItem galleryItem = new EffectItem();
                galleryItem.iconResId = R.drawable.ic_theme_download;
                galleryItem.name = getResources().getString(R.string.editor_theme_more);
                galleryItem.id = -2;
                items.add(galleryItem);

                EffectItem noneItem = new EffectItem();
                noneItem.iconResId = EditorSetup.get3dThemeInt(0, 1);
                noneItem.name = getResources().getString(
                        EditorSetup.get3dThemeInt(0, 2).intValue());
                items.add(noneItem);

                List<EffectItem> textItems = new ArrayList<EffectItem>();

                // Materials of types 5 and 14 are merged into one list; if the first query returns
                // null, the second list is used on its own.
                List<Material> oldMaterialList = VideoEditorApplication.getInstance().
                        getMaterialRepository().materialDao.queryByType(5);

                List<Material> oldMaterialList14 = VideoEditorApplication.getInstance().
                        getMaterialRepository().materialDao.queryByType(14);

                if (oldMaterialList == null) {
                    oldMaterialList = oldMaterialList14;
                } else {
                    oldMaterialList.addAll(oldMaterialList14);
                }

                Map<Integer, EffectItem> updateItemMap = new HashMap<Integer, EffectItem>();
                ArrayList<Material> localMaterialList = new ArrayList<Material>();
                int size = oldMaterialList.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        Material material = oldMaterialList.get(i);
                        EffectItem inf = new EffectItem();
                        inf.id = material.getId();
                        inf.musicId = material.getMusic_id();
                        inf.iconResId = 0;
                        inf.path = material.getSave_path();
                        // A trailing separator is added so the icon file names below can be
                        // appended directly to the path.
                        if (!inf.path.endsWith(File.separator)) {
                            inf.path += File.separator;
                        }
                        // The icon is looked up as icon.png, then as _icon.png. If neither file
                        // exists, d is replaced with the material's icon value. For a save path of
                        // /x/t, the first check is /x/t/icon.png.
                        File tempFile = new File(inf.path + "icon.png");
                        if (!tempFile.exists()) {
                            tempFile = new File(inf.path + "_icon.png");
                        }
                        if (!tempFile.exists()) {
                            inf.path = material.getMaterial_icon();
                        }
                        inf.name = material.getMaterial_name();
                        inf.verCode = material.getVer_code();
                        textItems.add(inf);
                        // Indexed by a so that recommendations with the same id reuse the
                        // downloaded item instead of creating a new one.
                        updateItemMap.put(inf.id, inf);
                        LogUtil.d("DownMaterial",
                                "material: " + material.getMaterial_name() + " | inf.verCode: " + inf.verCode);
                    }
                }

                String recommendStr = VideoEditorPrefs.getThemeRecommendMaterialList(appContext);
                Map<Integer, Integer> localRecommendIdMap = new HashMap<Integer, Integer>();
                // Each recommended id either reuses the downloaded item or becomes a new item
                // filled from the JSON fields, with f set to 1.
                if (!TextUtils.isEmpty(recommendStr)) {
                    try {
                        JSONArray jsonThemeArray = new JSONArray(recommendStr);
                        for (int i = 0; i < jsonThemeArray.length(); i++) {
                            JSONObject jsonItem = jsonThemeArray.getJSONObject(i);
                            int theme_id = jsonItem.getInt("id");
                            EffectItem theme;
                            if (updateItemMap.containsKey(theme_id)) {
                                theme = updateItemMap.get(theme_id);
                            } else {
                                theme = new EffectItem();
                                theme.id = theme_id;
                                theme.musicId = jsonItem.getInt("music_id");
                                theme.iconResId = 0;
                                theme.path = jsonItem.getString("material_icon");
                                theme.name = jsonItem.getString("material_name");
                                theme.verCode = jsonItem.getInt("ver_code");
                                theme.isPro = jsonItem.getInt("is_pro");
                                theme.setDownZipUrl(jsonItem.getString("down_zip_url"));
                                theme.setDownZipMusicUrl(jsonItem.getString("down_zip_music_url"));
                                theme.downloadState = 1;
                            }
                            // Items with f equal to 1 get a type-5 Material bound to them and
                            // queued for download registration.
                            if (theme.downloadState == 1) {
                                Material material = new Material();
                                material.setId(theme.id);
                                material.setMaterial_name(theme.name);
                                material.setMaterial_icon(theme.path);
                                material.setMaterial_type(5);
                                material.setMusic_id(theme.musicId);
                                material.setIs_pro(theme.isPro);
                                material.setDown_zip_url(theme.getDownZipUrl());
                                material.setDown_zip_music_url(theme.getDownZipMusicUrl());
                                localMaterialList.add(material);
                                theme.setMaterial(material);
                            }
                            items.add(theme);
                            // Recorded so the later loop over downloaded items does not add this
                            // id a second time.
                            localRecommendIdMap.put(theme.id, theme.id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The a value of 1 is what selectById(1) targets when the title entity's fxThemeId
                // is 1.
                EffectItem customItem = new EffectItem();
                customItem.id = 1;
                customItem.iconResId = EditorSetup.get3dThemeInt(1, 1);
                customItem.name = getResources().getString(
                        EditorSetup.get3dThemeInt(1, 2).intValue());
                customItem.downloadState = 0;
                items.add(customItem);

                // Downloaded items are added in DAO order, minus those already placed among the
                // recommendations.
                if (size > 0) {
                    for (EffectItem theme : textItems) {
                        if (!localRecommendIdMap.containsKey(theme.id)) {
                            items.add(theme);
                        }
                    }
                    textItems.clear();
                }

                // Adds the built-in entries whose ids come from EditorSetup.get3dThemeId(1) through
                // getItemIdAt(4).
                for (int i = 0; i < 4; i++) {
                    EffectItem theme = new EffectItem();
                    int itemId = EditorSetup.get3dThemeId(i + 1);
                    theme.id = itemId;
                    theme.musicId = EditorSetup.get3dThemeInt(itemId, 7);
                    theme.iconResId = EditorSetup.get3dThemeInt(itemId, 1);
                    theme.name = getResources().getString(
                            EditorSetup.get3dThemeInt(itemId, 2).intValue());

                    String configPath = EditorSetup.get3dThemeText(itemId, 6);
                    int nState = EditorSetup.get3dThemeInt(itemId, 5);

                    // A built-in theme whose config is already on disk counts as loaded
                    if (nState == 1
                            && FileUtil.exists(configPath + "config.json")) {
                        nState = 0;
                    }
                    // A built-in entry still in state 1 gets a type-6 Material bound to it and
                    // joins the download registration.
                    if (nState == 1) {
                        Material material = new Material();
                        material.setId(theme.id);
                        material.setMaterial_name(theme.name);
                        material.setMaterial_type(6);
                        material.setMusic_id(theme.musicId);
                        localMaterialList.add(material);
                        theme.setMaterial(material);
                    }
                    theme.downloadProgress = 0;
                    theme.downloadState = nState;
                    theme.path = configPath;
                    items.add(theme);
                }
                // All pending materials are registered in one call, and this happens on every
                // theme build, refreshes included.
                MaterialDownloadManager.registerMaterials(appContext, localMaterialList);
                return items;

            case 1:
                // Filter items come from the first 32 keys returned by EditorSetup.getItemKeyAt,
                // each mapped to its icon field 1 and title field 2.
                playIcon = new int[32];
                playTitle = new int[32];

                for (int i = 0; i < playIcon.length; i++) {
                    int itemId = EditorSetup.getFxIdByIndex(i);
                    playIcon[i] = EditorSetup.getFxInt(itemId, 1);
                    playTitle[i] = EditorSetup.getFxInt(itemId, 2);
                }
                break;
            case 2:
                playIcon = musicTabIcons;
                playTitle = musicTabTitles;
                break;
            case 3:
                playIcon = toolIcons;
                playTitle = toolTitles;
                break;
            default:
                break;
        }

        // Shared by item types 1 to 3. Each row gets only c and e, and titles are read at the same
        // index as the icons.
        for (int i = 0; i < playIcon.length; i++) {
            EffectItem inf = new EffectItem();
            inf.iconResId = playIcon[i];
            inf.name = getResources().getString(playTitle[i]);
            items.add(inf);
        }

        return items;
    }

    /**
     * The player is stopped and reset before the services are paused, and the control bar is shown
     * last.
     */
    private void pauseAllServicesAndShow() {
        mPlayer.stopPlayback();
        mPlayer.resetPlayback();
        pauseAllServices();
        controlBar.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing unless the editor is enabled. When enabled, the delete button's selected state
     * follows mFlag, and the project is saved only when isRefresh is true.
     */
    private void updateSelectedState(boolean mFlag, boolean isRefresh) {
        if (VideoEditorApplication.isEditorEnabled) {
            mediaDatabase.getCurrentClip();
            if (mFlag) {
                deleteButton.setSelected(true);
            } else {
                deleteButton.setSelected(false);
            }
            if (isRefresh) {
                saveProject();
            }
        }
    }

    /*
     * Runs the video editor screen: it applies filter effects to the clips of a MediaDatabase, reacts
     * to player state changes, decides which export route to take, and returns the project to the clip
     * chooser on back. applyFx writes FxEntity values into clips. For non-theme changes it then
     * rewinds the PreviewPlayer, posts message 10 to handler and saves the project. onStateChanged
     * passes each state to the timeline manager and the player, and on state 4 it may start playback.
     * The static autoPlay flag, which applyFx clears, suppresses that auto-start once.
     * showExportDialog2 checks the single-clip fast path, then the oversize guard, and in both cases
     * posts message 20 to start the export.
     */

	/**
	 * The seek bar callbacks have empty bodies, so dragging the seek bar has no effect in this
	 * class.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning false does not consume the touch, so the view's own handling still runs.
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	}

	private void onStateChanged(final int state) {
		// The state goes to the timeline manager and the player before the null guard, so both
		// still get it when no clip is selected yet.
		if (timelineManager != null) {
			timelineManager.setRunningState(state);
		}
		if (mPlayer != null) {
			mPlayer.setRunningState(state);
		}
		if (currentClip == null || mPlayer == null || timelineManager == null) {
			return;
		}
		switch (state) {
		case 4:
			fxLayout.setVisibility(View.VISIBLE);
			// Auto-play needs all three conditions. A player that is already playing is left
			// alone, so a repeated state 4 does not restart it.
			if (autoPlay && !applyingTheme && isServiceBound) {
				if (!mPlayer.isPlaying()) {
					mPlayer.play();
					mPlayer.setRenderTime(0f);
					// Playback restarts from render time 0 with clip 0 selected, and the play
					// button is synced to the player's actual state.
					selectClip(0, false);
					setPlayState(mPlayer.isPlaying(), false);
				}
			}
			// Reset whether or not playback started, so a false flag suppresses exactly one
			// state-4 auto-play.
			autoPlay = true;
			break;
		default:
			break;
		}

	}

	/**
	 * 处理特效
	 * @param index 特征索引
	 */
	public void applyFx(int index, EditorSetup.ValueSetMode type, boolean isTheme,
			boolean themeForce) {
		// Single-select mode: one entity whose end time is far beyond any clip span, so the filter
		// covers the whole current clip.
		if (type == EditorSetup.ValueSetMode.SET_ONE_SELECT_VALUES) {
			FxEntity fxEntity = new FxEntity();
			fxEntity.index = index;
			fxEntity.startTime = 0;
			fxEntity.endTime = 10000000000f;
			fxEntity.filterId = EditorSetup.getFxIdByIndex(index);
			fxEntity.isTheme = isTheme;
			// Falls back to the database's current clip. If there is none, it returns before
			// setmFilterMode and the player reset.
			if(currentClip == null){
				currentClip = mediaDatabase.getCurrentClip();
				if(currentClip == null){
					return;
				}
			}
			currentClip.setFxFilter(fxEntity);
			autoPlay = false;
			mediaDatabase.setFX_CURRENT_VALUES(fxEntity.filterId);

		} else if (type == EditorSetup.ValueSetMode.SET_ALL_AUTO_VALUES) {
			// The auto array is indexed by clip position, so it is requested with the clip count.
			int[] autoValues = EditorSetup.buildFxOrder(mediaDatabase
					.getClipArray().size(), EditorSetup.FxType.FX_AUTO, isTheme);
            int theClipSize = mediaDatabase.getClipArray().size();
			for (int i = 0; i < theClipSize; i++) {
				MediaClip clip = mediaDatabase.getClipArray().get(i);
				// Non-theme or forced calls overwrite every clip. A theme call only fills clips
				// that have no filter or whose filter index is -1 or below, so filters the user
				// picked survive.
				if((!isTheme || themeForce) || ((clip.fxFilterEntity == null ) || (clip.fxFilterEntity != null && clip.fxFilterEntity.index <= -1))){
    				LogUtil.d("autoValues by FX","" + autoValues[i]);
    				FxEntity fxEntity = new FxEntity();
    				fxEntity.index = autoValues[i];
    				// Offsets are summed durations divided by 1000 in integer arithmetic. With
    				// durations 3000 and 5000, clip 2 gets a start time of 8000/1000 = 8.
    				fxEntity.startTime = (getClipOffset(i))/1000;
    				fxEntity.endTime = fxEntity.startTime + (clip.duration)/1000;
    				fxEntity.filterId = EditorSetup.getFxIdByIndex(autoValues[i]);
    				fxEntity.isTheme = isTheme;
    				clip.setFxFilter(fxEntity);
				}
			}
		} else if (type == EditorSetup.ValueSetMode.SET_ALL_SELECT_VALUES) {
			FxEntity fxEntity = new FxEntity();
			fxEntity.index = index;
			fxEntity.startTime = 0;
			fxEntity.endTime = 10000000000f;
			fxEntity.isTheme = isTheme;
			// For themes the index is stored directly as the filter id; otherwise it is mapped
			// through EditorSetup.getFilterId.
			if (isTheme) {
				fxEntity.filterId = index;
			} else {
				fxEntity.filterId = EditorSetup.getFxIdByIndex(index);
			}
			ArrayList<MediaClip> mediaClipArrayList = mediaDatabase.getClipArray();
			if(mediaClipArrayList!=null){
	            int theClipSize = mediaClipArrayList.size();
				for (int i = 0; i < theClipSize; i++) {
					MediaClip clip = mediaDatabase.getClipArray().get(i);
					if((!isTheme || themeForce) || ((clip.fxFilterEntity == null ) || (clip.fxFilterEntity != null && clip.fxFilterEntity.index <= -1))){
						// The same FxEntity instance is passed to every clip that matches.
						clip.setFxFilter(fxEntity);
					}
				}
			}
		} else if (type == EditorSetup.ValueSetMode.SET_ALL_NULL) {
			// Clearing applies the index-0 filter to every clip with no theme guard, and marks the
			// current value as -1.
			FxEntity fxEntity = new FxEntity();
			fxEntity.index = 0;
			fxEntity.filterId = EditorSetup.getFxIdByIndex(0);
			fxEntity.startTime = 0;
			fxEntity.endTime = 10000000000f;
			fxEntity.isTheme = isTheme;
			for (int i = 0; i < mediaDatabase.getClipArray()
					.size(); i++) {
				mediaDatabase.getClipArray().get(i)
						.setFxFilter(fxEntity);
			}
			mediaDatabase.setFX_CURRENT_VALUES(-1);
		}
		mediaDatabase.setmFilterMode(index);
		// Theme changes skip this block, so they neither rewind, post message 10 nor save.
		if(!isTheme){
			// pause, stop and then pauseAllServices run only if playback was active; the rewind
			// below runs in every case.
			if(mPlayer.isPlaying()){
				mPlayer.pause();
				mPlayer.stop();
				pauseAllServices();
			}
			mPlayer.setRenderTime(0f);
			// Seeks to the first clip's trim start, so mediaDatabase must hold at least one clip
			// here.
			mPlayer.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
			autoPlayDisabled = true;
			Message message = handler.obtainMessage(10);
			handler.sendMessage(message);
			saveProject();
		}

	}

	/**
	 * Sums the durations of clips 0 to i-1, so clip 0 gets 0. With durations 3000, 5000 and 2000,
	 * i = 2 returns 8000.
	 */
	private int getClipOffset(int i) {
		int offset = 0;
		if (i != 0) {
			for (int j = 0; j < i; j++) {
				offset += mediaDatabase.getClip(j).duration;
			}
		}
		return offset;
	}

	private void showExportDialog2() {
		LogUtil.i("showExportDialog", "showExportDialog---44444");

		Tools.prepare();
		if (mediaDatabase.isVideosMute) {
			MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_REMOVE_ORIGINAL_VOICE");
		} else {
			MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_REMAIN_ORIGINAL_VOICE");
		}

		// When there is no conversion type, the first clip has neither a speed rate nor reversal,
		// and there is no mosaic, the method only shows the export_info toast and stops.
		if (mediaDatabase.getConvertType() == -1
				&& mediaDatabase.getClipArray().get(0).ffVideoRate == 0
				&& !mediaDatabase.getClipArray().get(0).isVideoReverse
				&& !mediaDatabase.hasMosaic) {
			ToastUtil.show(
					getResources()
							.getString(R.string.export_info),
					-1, 1);
			return;
		}

		// A ShareActivity instance that is not active is finished before the export continues.
		if (ShareActivity.instance != null && ShareActivity.instance.isDestroyed == false) {
			ShareActivity.instance.finish();
		}

		// 如果只有一个片段
		if (mediaDatabase.getClipArray().size() == 1
				&& mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE
				&& !mediaDatabase.hasMosaic
				&& (!mediaDatabase.getCurrentClip().isCameraClip
						|| (mediaDatabase.getVoiceList() != null && mediaDatabase.getVoiceList().size() > 0)
						|| (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0)))
		{
			ArrayList<TextEntity> fxTextEntities = mediaDatabase.getTextList();
			ArrayList<FxStickerEntity> fxStickerEntities = mediaDatabase.getStickerList();
			ArrayList<FxStickerEntity> fxDrawStickerEntities = mediaDatabase.getDrawStickerList();
			ArrayList<FxStickerEntity> fxWaterMarkStickerEntities = mediaDatabase.getWaterMarkStickerList();
			FxTitleEntity fxThemeTitleEntity = mediaDatabase.getTitleEntity();
			MusicData fxThemeU3DEntity = mediaDatabase.getFxThemeU3DEntity();
			ArrayList<FxEntity> fxMosaicEntities = mediaDatabase.getFxU3DEntityList();
			MediaClip firstClip = mediaDatabase.getClipArray().get(0);
			// 未设置方形构图+ 方形视频 + 无片段 + 无特效主题 +  无特效片头 + 无打码 + 无文字 +无静态贴纸+无GIF贴纸 +无涂鸦 +无调色 + 无水印 + 无滤镜+视频品质  = 满足快速分包条件
			if (!mediaDatabase.squareModeEnabled 
					&& (( mediaDatabase.videoMode != 1 ) || (firstClip.getWidthReal() == firstClip.getHeightReal()))
					&& !(mediaDatabase.isEditorClip)
					&& ((fxThemeU3DEntity == null) || (fxThemeU3DEntity != null && fxThemeU3DEntity.fxThemeId == 0))
					&& ((fxThemeTitleEntity == null )||(fxThemeTitleEntity != null && fxThemeTitleEntity.fxThemeId == 0)) 
					&& ((fxMosaicEntities == null )||(fxMosaicEntities != null && fxMosaicEntities.size() == 0)) 
					&& ((fxTextEntities == null )||(fxTextEntities != null && fxTextEntities.size() == 0))
					&& ((fxStickerEntities == null )||(fxStickerEntities != null && fxStickerEntities.size() == 0)) 
					&& ((mediaDatabase.getGifStickerList()==null ) || (mediaDatabase.getGifStickerList()!=null && mediaDatabase.getGifStickerList().size()==0))
					&& ((fxDrawStickerEntities == null )||(fxDrawStickerEntities != null && fxDrawStickerEntities.size() == 0))
					&& !AudioEffect.getInstance().isEnabled() 
					&& ((fxWaterMarkStickerEntities == null )||(fxWaterMarkStickerEntities != null && fxWaterMarkStickerEntities.size() == 0))
					&& ((firstClip.fxFilterEntity == null )||(firstClip.fxFilterEntity != null && firstClip.fxFilterEntity.filterId == -1)) 
					&& (mediaDatabase.getOutputQuality()==1)
					)
			{
				MediaClip oneClip = mediaDatabase.getClipArray().get(0);
				
				long theClipSize = FileUtil.getFileSize(oneClip.path);
				boolean hasFastForward = false;
				
				// Fast-forward counts only with no sounds or voices, an untrimmed span (an endTime
				// of 0 means duration) and unmuted audio.
				if(oneClip.ffVideoRate!=0){
					hasFastForward = ((mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList().size()<=0 ) 
							&& (mediaDatabase.getVoiceList() == null || mediaDatabase.getVoiceList().size()<=0 ) )
							&& ((oneClip.endTime==0?oneClip.duration:oneClip.endTime) - oneClip.startTime== oneClip.duration);
					hasFastForward = hasFastForward && !mediaDatabase.isVideosMute;
				}
				boolean hasReverse =false;
				// Reverse is considered only when fast-forward was ruled out, and it needs the
				// same no-audio and untrimmed conditions.
				if(!hasFastForward){
					if(oneClip.isVideoReverse){
						hasReverse = ((mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList().size()<=0 ) 
							&& (mediaDatabase.getVoiceList() == null || mediaDatabase.getVoiceList().size()<=0 ) )
							&& ((oneClip.endTime==0?oneClip.duration:oneClip.endTime) - oneClip.startTime== oneClip.duration);
							
					}
				}
				long needSize;
				if(!hasFastForward && !hasReverse){
					//将同比例放大原先的文件两倍   需要排除总时长减为0的可能
					needSize = (long) ((float) (oneClip.endTime - oneClip.startTime) * (2L * theClipSize) / oneClip.duration);
					if(needSize == 0){
						needSize = 2*theClipSize;
					}
				}else{
					// Speed-changed or reversed output is estimated at exactly the source file
					// size.
					needSize = theClipSize;
				}
				
				// Converted to KB so it matches Tools.getFreeSpaceKb; the example above becomes
				// 39062 KB.
				needSize = needSize /1024;
				//sd=1,media=2;
				int curSD =VideoEditorApplication.isDefaultStorageUdisk()? 2: 1;
				long SD_Free = Tools.getAvailableSpace(curSD);
				Tools.logSpaceInfo(SD_Free, needSize,0,0,theClipSize/1024);
				if(needSize > SD_Free){
					// With two cards the other storage is checked. If that is also too small, a
					// toast is shown and the method returns; otherwise startEditorActivity is
					// called with a tip and a storage index, and the method then goes on to the
					// export.
					if(VideoEditorApplication.hasTwoSdCards){
						if(curSD == 1){//sd卡空间不足---检查media
							long media_free = Tools.getAvailableSpace(2);
							if(needSize >= media_free){
								String warning = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) + ", " 
										+ getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB, " 
										+ getResources().getString(R.string.noenough_space_ex_cur) + " " + media_free + " KB ";
								MobclickAgent.onEvent(appContext, "NOT_ENOUGHSPACE_EX", "model:"+Build.MODEL+":"+warning);
								ToastUtil.show(warning, -1, 5000);
								return;
							}else{
								int start_storage = 1;
								int tipID = R.string.export_not_enough_space_change_config_tip_sd_udisk;
								startEditorActivity(this, tipID, start_storage);
							}
						}else{//media 空间不足---检查sd卡
							long sd_free = Tools.getAvailableSpace(1);
							if(needSize >= sd_free){
								String warning = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) + ", " 
										+ getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB, " 
										+ getResources().getString(R.string.noenough_space_ex_cur) + " " + sd_free + " KB ";
								MobclickAgent.onEvent(appContext, "NOT_ENOUGHSPACE_EX", "model:"+Build.MODEL+":"+warning);
								ToastUtil.show(warning, -1, 5000);
								return;
							}else{
								int start_storage = 0;
								int tipID = R.string.export_not_enough_space_change_config_tip_udisk_sd;
								startEditorActivity(this, tipID, start_storage);
							}
						}
					}else{
						// With a single card, too little space always aborts the export.
						String warning = "Only one sd card~" + getResources().getString(R.string.noenough_space_ex) + ", " 
										+ getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB, " 
										+ getResources().getString(R.string.noenough_space_ex_cur) + " " + SD_Free + " KB ";
						MobclickAgent.onEvent(appContext, "NOT_ENOUGHSPACE_EX", "model:"+Build.MODEL+":"+warning);
						ToastUtil.show(warning, -1, 5000);
						return;
					}
				}
				
				// Plain copy: the MobclickAgent event depends on whether background sounds and
				// first-clip voices are present, and the output size is taken from the first
				// clip's real dimensions.
				if(!hasFastForward && !hasReverse){
					int soundSerial = 0;
					if(mediaDatabase.getSoundList()!=null)
						soundSerial =  mediaDatabase.getSoundList().size();
						
					int voiceSerial = 0;
					if(mediaDatabase.getVoiceList()!=null){
						voiceSerial = mediaDatabase.getVoiceList().size();
					}
					if(soundSerial>0 && voiceSerial==0){
						MobclickAgent.onEvent(appContext, "OUTPUT_QUICK_ONE_VIDEO_ONE_MUSIC");
					}else if(soundSerial == 0 && voiceSerial >0){
						MobclickAgent.onEvent(appContext, "OUTPUT_QUICK_ONE_VIDEO_ONE_VOICE");
					}else if(soundSerial >0 && voiceSerial >0){
						MobclickAgent.onEvent(appContext, "OUTPUT_QUICK_ONE_VIDEO_MUSIC_AND_VOICE");
					}else if(soundSerial == 0 && voiceSerial ==0){
						MobclickAgent.onEvent(appContext, "OUTPUT_QUICK_ONLY_ONE_VIDEO");
					}
					mediaDatabase.setOutputWidthHeight(mediaDatabase.getClipArray().get(0).getWidthReal(), mediaDatabase.getClipArray().get(0).getHeightReal());
					String warning = appContext.getResources().getString(R.string.quick_export_sigle_video);
					ToastUtil.show(warning, -1, 5000);
					AdLoadingDialog.setExportType(0);
				}else{
					// For speed or reverse exports, rates 1 to 4 each log their own MobclickAgent
					// event; any other rate logs nothing.
					AdLoadingDialog.setExportType(2);
					switch(oneClip.ffVideoRate){
					case 1:
						MobclickAgent.onEvent(appContext, "FF_EXPORT_1_4X");
						break;
					case 2:
						MobclickAgent.onEvent(appContext, "FF_EXPORT_1_2X");
						break;
					case 3:
						MobclickAgent.onEvent(appContext, "FF_EXPORT_2X");
						break;
					case 4:
						MobclickAgent.onEvent(appContext, "FF_EXPORT_4X");
						break;
					default:
						break;
					
					}
				}
				
				// The static export flags are set before message 20 is posted, so the handler sees
				// export mode already on.
				PreviewPlayer.outPutMode = true;
				PreviewPlayer.isExporting = true;
				FxConfig.exporting = true;
				LogUtil.i("EditorActivity","Set MyView.outPutMode----1 = " + PreviewPlayer.outPutMode);
				Message msg = new Message();
				msg.what = 20;
				handler.sendMessage(msg);
				return;
			}
		}
		AdLoadingDialog.setExportType(4);
		int excessVideoClipNum = 0;
		// Only video clips are checked against FxConfig's maximum pixel count. The loop breaks at
		// the first clip over the limit, so excessVideoClipNum is never more than 1.
		for(MediaClip mediaClip: mediaDatabase.getClipArray()){
			if(mediaClip.mediaType == VideoEditData.VIDEO_TYPE){
				int pixNum = mediaClip.getHeightReal()*mediaClip.getWidthReal();
				int maxPixNum = FxConfig.maxHeight * FxConfig.maxWidth;
				if(pixNum > maxPixNum){
					excessVideoClipNum++;
					// The report carries the clip size, its rotation, the limit and device details
					// for the TOO_BIG_VIDEO_EXPORT event.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("videowh", mediaClip.getWidthReal()+"*"+mediaClip.getHeightReal());
					map.put("rotation", ""+mediaClip.getVideoRotation());
					map.put("maxwh", FxConfig.maxWidth+"*"+FxConfig.maxHeight);
					map.put("appver", LocaleUtil.getAppVersion(appContext));
					map.put("os:", LocaleUtil.getOsVersion());
					map.put("cpuname", LocaleUtil.getCpuName());
					map.put("model", LocaleUtil.getModel());
					map.put("androidid", LocaleUtil.getAndroidId(appContext));
					
					MobclickAgent.onEvent(appContext, "TOO_BIG_VIDEO_EXPORT", map);
					break;
				}
			}
		}
		if(excessVideoClipNum > 0){
			String warning = getResources().getString(R.string.too_big_video);
			ToastUtil.show(warning, -1, 1);
			return;
		}
		// General export: the player's clip index is set from clipStartIndex before message 20 is
		// posted.
		PreviewPlayer.setClipIndex(clipStartIndex);
		LogUtil.i("EditorActivity","showExportDialog---33333");
		Message msg = new Message();
		msg.what = 20;
		handler.sendMessage(msg);
		return;
	}

	@Override
	public void onBackPressed() {
		// A running export task turns back into a cancel: a cancel notice is sent, the activity
		// finishes and the notification is cleared.
		if (VideoEditorApplication.getInstance().thirdPartEditBundle != null) {
			ExportNotifier.sendResult(this, null, 0, "video export cancel");	
			finish();
			ExportNotifier.clear(appContext);
			return;
		}


		// A missing database while the activity is not finishing restarts the app. Either way
		// nothing is saved or launched.
		if (isFinishing() || mediaDatabase == null) {
			if (mediaDatabase == null && !isFinishing()) {
				VideoEditorApplication.goHome(EditorActivity.this);
			}
			return;
		}
		// The draft is saved on a background thread while the same mediaDatabase is put into the
		// Intent below.
		new Thread() {
			public void run() {
				VideoEditorApplication.getInstance().getDraftBoxHandler()
						.saveDraft(mediaDatabase);
			}
		}.start();
		Intent intent = new Intent();// 创建Intent对象
		if (MainActivity.sPendingMessage != null
				&& !MainActivity.sPendingMessage.equals("image/video")) {
			// MainActivity's static load type is flagged as changed whenever it is set to anything
			// other than "image/video".
			MainActivity.sFirstLaunch = true;
		}

		String editorType = null;
		// Anything other than "image" is rewritten to "image/video", so the chooser always gets
		// one of two load types.
		if (loadType != null && loadType.equals("image")) {
			editorType = "editor_photo";
		} else {
			loadType = "image/video";
			editorType = "editor_video";
		}
		intent.setClass(this, EditorChooseActivityTab.class);
		Bundle bundle = new Bundle();// 创建Bundle对象
		bundle.putSerializable("serializableImgData", mediaDatabase);// 装入数据
		intent.putExtra("type", "output");
		intent.putExtra("load_type", loadType);
		intent.putExtra("bottom_show", "true");
		// momentType is true when square mode is on or videoMode is 1.
		intent.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1 ? true : false);
		intent.putExtra("editortype", editorType);
		intent.putExtras(bundle);// 把数据添加到Intent

		// Request code 4 identifies this return trip to the chooser.
		startActivityForResult(intent, 4);// 打开Activity
		return;

	}

    /*
     * Applies an editing theme to the project held in mediaDatabase. It loads the theme, sets the
     * shared FxConfig background, and replaces or keeps the project's music according to what the
     * sound list already holds. switchFxTheme runs that work on a worker thread. It then compares the
     * new output size with the static sLastWidth/sLastHeight and either posts a timeline-rebuild
     * message or rewinds the preview player. The project is saved in both cases. Events of types 6 to
     * 9 from the event bus refresh the theme lists.
     */

    /**
     * apply a new theme
     *
     * @param cv
     */
    private void applyThemeAndMusic(int cv) {
        // Stays 0 if both duration probes fail, and then no theme music clip is added.
        int soundDuration = 0;
        if (mediaDatabase != null) {
            mediaDatabase.titleEntity = null;
            currentThemeId = cv;
            MusicData newThemeObj = EditorSetup.loadThemeData(cv, 0, editorMode2, mediaDatabase, appContext);
            // True only when loadType is exactly "image"; a null loadType gives false.
            boolean newClip = loadType != null && loadType.equals("image");
            mediaDatabase.initThemeU3D(newThemeObj, true, newClip, false);
            applyThemeBackground(newThemeObj);
            mediaDatabase.setThemeU3dEntity(newThemeObj);

            ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
            // if there is no sound entity or only the theme music, add the new theme music entity
            if (soundList == null || soundList.size() == 0 || (soundList.size() == 1 && soundList.get(0).isTheme)) {
                // Themes with no music config fall to the else branch below, which only drops a
                // leftover theme track.
                if (newThemeObj != null && !TextUtils.isEmpty(newThemeObj.musicConfig)) {
                    try {
                        String musicPath;
                        int musicVolume;
                        String musicName = "";
                        if (soundList != null) {
                            // Volume choice: a null or empty list gives 50, and a single theme
                            // entry passes on its own musicset_video unless it is a camera entry,
                            // which gives 50. For example, an old theme track at 80 makes the new
                            // track 80. The mute flag below overrides all of these with 0.
                            if (soundList.size() < 1) {
                                musicVolume = 50;
                            } else {
                                musicVolume = (soundList.get(0).isCamera) ? 50 : soundList.get(0).musicset_video;
                            }
                            soundList.clear();
                            mediaDatabase.upCameraClipAudio();
                        } else {
                            musicVolume = 50;
                        }
                        if (mediaDatabase.isVideosMuteExceptSoundArea) {
                            musicVolume = 0;
                        }
                        // The theme music is placed from 0 to this total project duration, so it
                        // spans the whole video.
                        int end = mediaDatabase.getTotalDuration();

                        // musicConfig has two forms: a JSON object giving a path relative to the
                        // theme directory plus localized names, or a key into the application's
                        // music config map.
                        if (newThemeObj.musicConfig.startsWith("{") && newThemeObj.musicConfig.endsWith("}")) {
                            try {
                                JSONObject appConfig = new JSONObject(newThemeObj.musicConfig);
                                musicPath = newThemeObj.u3dThemePath + appConfig.getString("path");
                                if (new File(musicPath).exists()) {
                                    // Display name lookup order is the current language key, then
                                    // the country key, then "en"; if none is present the name
                                    // stays empty.
                                    String languageKey = LocaleUtil.getLanguageKey();
                                    String countryKey = LocaleUtil.getCountryKey();
                                    if (!appConfig.isNull(languageKey)) {
                                        musicName = appConfig.getString(languageKey);
                                    } else if (!appConfig.isNull(countryKey)) {
                                        musicName = appConfig.getString(countryKey);
                                    } else if (!appConfig.isNull("en")) {
                                        musicName = appConfig.getString("en");
                                    }
                                    try {
                                        // MediaPlayer.create returns null when it cannot open the
                                        // file, so getDuration throws and the catch retries with
                                        // an explicit setDataSource and prepare.
                                        MediaPlayer mp = MediaPlayer.create(appContext, Uri.parse(musicPath));
                                        soundDuration = mp.getDuration();
                                        mp.release();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        MediaPlayer mp = new MediaPlayer();
                                        try {
                                            mp.setDataSource(musicPath);
                                            mp.prepare();
                                            soundDuration = mp.getDuration();
                                        } catch (Exception exx) {
                                            exx.printStackTrace();
                                        } finally {
                                            mp.release();
                                        }
                                    }
                                    if (soundDuration > 0) {
                                        mediaDatabase.addClipAudio(musicName, musicPath, 0,
                                                soundDuration, soundDuration, true, 0, end, false, true);
                                        // The list was cleared just before, so the clip just added
                                        // is at index 0 and receives the carried-over volume.
                                        mediaDatabase.getSoundList().get(0).musicset_video = musicVolume;
                                        // Pushes the updated list to the audio service so the
                                        // preview plays the new theme music.
                                        if (audioClipService != null) {
                                            audioClipService.setSoundClips(mediaDatabase.getSoundList());
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                            }
                        } else {
                            // Entries in the application map supply fileName, a duration stored as
                            // a string, and musicName.
                            Map musicConfig = (Map) VideoEditorApplication.getMusicConfigMap().get(newThemeObj.musicConfig);
                            if (musicConfig != null) {
                                musicPath = PathConfig.getMusicDir() + (String) musicConfig.get("fileName");
                                if (new File(musicPath).exists()) {
                                    // A non-numeric duration throws NumberFormatException, which
                                    // the outer catch swallows, leaving the sound list cleared
                                    // with no theme track.
                                    int musicDuration = Integer.valueOf((String) musicConfig.get("duration"));
                                    mediaDatabase.addClipAudio((String) musicConfig.get("musicName"), musicPath, 0, musicDuration, musicDuration, true, 0, end, false, true);
                                    mediaDatabase.getSoundList().get(0).musicset_video = musicVolume;
                                    if (audioClipService != null) {
                                        audioClipService.setSoundClips(mediaDatabase.getSoundList());
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // The theme has no music, so a single leftover theme track is removed and the
                    // project ends up with no music.
                    if (soundList != null && soundList.size() > 0) {
                        if (soundList.size() == 1 && soundList.get(0).isTheme) {
                            mediaDatabase.getSoundList().clear();
                        } else {
                            if (soundList.size() == 1 && !soundList.get(0).isCamera) {
                                mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                            } else {
                                mediaDatabase.addCameraClipAudio();
                            }
                        }
                    }
                }
            } else {
                // User-added sounds are kept: a sole non-camera sound has its end time stretched
                // to the new total duration (a 30000 total gives gVideoEndTime 30000); otherwise
                // addCameraClipAudio is called.
                if (soundList != null && soundList.size() > 0) {
                    if (soundList.size() == 1 && soundList.get(0).isTheme) {
                        mediaDatabase.getSoundList().clear();
                    } else {
                        if (soundList.size() == 1 && !soundList.get(0).isCamera) {
                            mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                        } else {
                            mediaDatabase.addCameraClipAudio();
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the theme's background value onto the global FxConfig state and persists it: 1 is
     * white, 2 is black, 3 is black with backgroundFlag set, and 4 or more indexes the application
     * background items at value minus 4 (5 selects item 1). A null theme falls back to black type
     * 2. Once backgroundFlag is set, later themes do not replace the background; when
     * themeBackgroundEnabled is off, it is reset to plain black.
     */
    private void applyThemeBackground(MusicData newThemeObj) {
        if (newThemeObj == null) {
            if (!FxConfig.backgroundFlag) {
                mediaDatabase.background_color = 2;
                FxConfig.backgroundType = 2;
                FxConfig.backgroundColor = Color.BLACK;
                VideoEditorPrefs.setVideoBackground(appContext, FxConfig.backgroundType);
            }
        } else {
            if (!FxConfig.backgroundFlag) {
                mediaDatabase.background_color = newThemeObj.backgroundColor;
                FxConfig.backgroundType = newThemeObj.backgroundColor;
                // Cleared before the branch so that only type 3 leaves the flag set.
                FxConfig.backgroundFlag = false;
                if (FxConfig.backgroundType == 1) {
                    FxConfig.backgroundColor = Color.WHITE;
                } else if (FxConfig.backgroundType == 2) {
                    FxConfig.backgroundColor = Color.BLACK;
                } else if (FxConfig.backgroundType == 3) {
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.backgroundFlag = true;
                    // With theme backgrounds disabled, type 3 reverts to plain black and the flag
                    // is cleared again.
                    if (!FxConfig.themeBackgroundEnabled) {
                        FxConfig.backgroundType = 2;
                        FxConfig.backgroundColor = Color.BLACK;
                        FxConfig.backgroundFlag = false;
                    }
                } else {
                    FxConfig.backgroundFlag = false;
                    FxConfig.backgroundColor = getResources().getColor(((BackgroundItem) VideoEditorApplication.getInstance().getBackgroundItems().get(FxConfig.backgroundType - 4)).colorRes);
                }
                VideoEditorPrefs.setVideoBackground(appContext, FxConfig.backgroundType);
            } else {
                if (!FxConfig.themeBackgroundEnabled) {
                    FxConfig.backgroundType = 2;
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.backgroundFlag = false;
                }
            }
        }
    }

    private void switchFxTheme(final int cv) {
        // Runs the full switch only when flagAI is set, no theme is applied yet, or the requested
        // id differs from the current one; otherwise it only refreshes the play state.
        if (flagAI || mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId != cv) {

            if (themeAdapter != null) {
                themeAdapter.setSelectedId(cv);
            }
            if (effectAdapter != null) {
                effectAdapter.setSelectedId(cv);
            }

            // The loading dialog is created on first use and reused by later switches.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(EditorActivity.this);
            }
            loadingDialog.show();
            // The theme is applied off the UI thread because it loads the theme and probes audio
            // files; results return to the UI through handler messages.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    applyThemeAndMusic(cv);
                    if (mPlayer != null) {
                        boolean timelineRebuilt = true;

                        int oldWidth = sLastWidth;
                        int oldHeight = sLastHeight;
                        // calcOutputSize returns width at index 1 and height at index 2.
                        int[] size = calcOutputSize();
                        int newWidth = size[1];
                        int newHeight = size[2];

                        // An unchanged output size means the timeline can be kept, so a playing
                        // preview is stopped and its services paused instead of being rebuilt.
                        if (sLastWidth == newWidth && sLastHeight == newHeight) {
                            timelineRebuilt = false;
                            if (mPlayer.isPlaying()) {
                                mPlayer.pause();
                                mPlayer.resetState();
                                pauseAllServices();
                            }
                        }
                        if (timelineRebuilt) {
                            // A changed size marks the clips as changed and asks the handler to
                            // rebuild; the project is saved either way.
                            clipsChanged = true;
                            handler.sendEmptyMessage(45);
                            VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(mediaDatabase);
                        } else {
                            // Blocks auto play, then rewinds the preview to the first clip's trim
                            // start; getClip(0) requires the project to hold at least one clip.
                            autoPlayDisabled = true;
                            mPlayer.seekTo(0.0f);
                            mPlayer.setStartTime(mediaDatabase.getClip(0).getTrimStartTime());
                            handler.sendEmptyMessage(47);
                            VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(mediaDatabase);
                        }
                    }
                }
            }).start();

        } else {
            // Same theme selected again: a paused player only has its play state refreshed, and
            // nothing is reapplied.
            if (mPlayer != null && !mPlayer.isPlaying()) {
                setPlayState(mPlayer.isPlaying(), true);
            }
        }
    }

    /*
     * Runs the main editing screen. When a screen it launched returns, it installs the project that
     * comes back and then syncs the seek bar, the clip buttons and the sound panels with it. Most
     * result branches follow one pattern. They read the MediaDatabase from the "serializableImgData"
     * extra, reset the static counters and load flags, select clip 0, and give the seek bar the clip
     * list and the total length in seconds. Most then persist the project with saveProject. Three
     * sound services (audio, voice and fx) play alongside PreviewPlayer. They are bound on demand,
     * synced to the player's current time, and paused or unbound together, all under the activity's
     * lock.
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("EditorActivity", "onActivityResult===========");
        // Forwarded before any request-specific handling and for every request code, so Facebook
        // SDK flows started from this activity get their results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Export is disabled for two seconds after any return. invalidateOptionsMenu rebuilds the
        // menu now, and again when the delayed runnable restores the flag.
        exportEnabled = false;
        invalidateOptionsMenu();
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                exportEnabled = true;
                invalidateOptionsMenu();
            }
        }, 2000);
        // The request code identifies which screen returned. Codes not listed here get only the
        // export cooldown above.
        switch (requestCode) {
            case 2:
                // Only these result codes install the returned project. Any other result for
                // request 2 leaves the current project in place.
                if (resultCode == 2 || resultCode == 6
                        || resultCode == 7 || resultCode == 8
                        || resultCode == 9 || resultCode == 19) {
                    autoPlay = true;
                    FxConfig.previewFlag = false;
                    // The whole project comes back serialized in the "serializableImgData" extra
                    // and replaces the current one.
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra(
                            "serializableImgData");
                    // An empty clip list leaves the flags, the seek bar and the saved project
                    // unchanged.
                    if (mediaDatabase.getClipArray().size() > 0) {
                        depthIndex = -1;
                        initialized = true;
                        isDirty = false;
                        sLastWidth = 0;
                        sLastHeight = 0;
                        // Selecting clip 0 first keeps currentClip, the seek bar list and its max
                        // consistent with the new project. getTotalDuration is in milliseconds, so
                        // 20000 ms gives a max of 20.0.
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(
                                mediaDatabase.getTotalDuration() / 1000f);
                        // Saved only after the seek bar is updated, so the project is fully
                        // installed when it is persisted.
                        saveProject();
                    }
                }
                break;
            case 3:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The filter mode is stored on the project and then copied to each clip
                        // whose mediaType is 0. Clips of any other media type keep their own
                        // filter.
                        int filterMode = extras.getInt("filtermode");
                        mediaDatabase.setmFilterMode(filterMode);
                        if (mediaDatabase != null) {
                            for (MediaClip clip : mediaDatabase.getClipArray()) {
                                if (clip.mediaType == 0) {
                                    clip.setFilterMode(filterMode);
                                }
                            }
                        }
                        ToastUtil.show(R.string.editor_fx_info, -1, 1);
                    }
                }
                break;
            case 4:
                if (data != null) {
                    LogUtil.d("cxs", "选取图片返回");
                    //Import to reference the original project time
                    int reference_time = 0;
                    // Captures the old project length in ms before mediaDatabase is replaced
                    // below. It comes from totalDuration when positive (12.5 s gives 12500),
                    // otherwise from the current database; if neither is available it stays 0.
                    if (totalDuration > 0) {
                        reference_time = (int) (totalDuration * 1000);
                    } else {
                        if (mediaDatabase != null) {
                            reference_time = mediaDatabase.getTotalDuration();
                        }
                    }
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    flagCd = data.getBooleanExtra(
                            "isEditorToChooseToEditor", false);
                    LogUtil.d("cxs", "list size = " + mediaDatabase
                            .getClipArray().size());
                    // flagString flips once the returned project has two or more clips.
                    if (flagString.equals("true")
                            && mediaDatabase.getClipArray().size() > 1) {
                        flagString = "false";
                    }
                    // When clips return through the editor's chooser and the project has a theme
                    // (fxThemeId > 0), the theme is re-initialised for the new clip set. A
                    // loadType of "image" passes true for the image-template argument.
                    if (EditorChooseActivityTab.isFromEditor &&
                            mediaDatabase.getFxThemeU3DEntity() != null &&
                            mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                        boolean isSelectTemplateImage = false;
                        if (loadType != null && loadType.equals("image")) {
                            isSelectTemplateImage = true;
                        }
                        mediaDatabase.initThemeU3D(
                                mediaDatabase.getFxThemeU3DEntity(),
                                false, isSelectTemplateImage,
                                false);
                    }
                    if (mediaDatabase.getClipArray().size() > 0) {
                        // New total in ms. If no old length was available, the new total is used
                        // as the reference, so the theme-sound check below compares against the
                        // new length.
                        int temp_total = mediaDatabase.getTotalDuration();
                        if (reference_time == 0) {
                            reference_time = temp_total;
                        }
                        if (EditorChooseActivityTab.isFromEditor == true) {
                            loadType = "image/video";
                            mediaDatabase.load_type = loadType;
                            batchEditorButton.setVisibility(View.GONE);
                            //Template is theme and and add sound item, then update startime entime
                            if (mediaDatabase.getFxThemeU3DEntity() != null &&
                                    mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 &&
                                    mediaDatabase.getSoundList() != null &&
                                    mediaDatabase.getSoundList().size() == 1
                                    && !mediaDatabase.getSoundList().get(0).isCamera
                                    && mediaDatabase.getSoundList().get(0).isTheme) {
                                // Only a single theme sound that is not a camera sound is
                                // adjusted. If it ended within 150 ms of the old length, it is
                                // taken to span the whole project and its end moves to the new
                                // total. Example: old length 12500 and end 12400; since 12400 ≥
                                // 12350, the end becomes the new total, say 20000. An end of 10000
                                // is left alone.
                                int timeMargin = 150;
                                int end_time = mediaDatabase.getSoundList()
                                        .get(0).gVideoEndTime;
                                if (end_time >= reference_time - timeMargin) {
                                    mediaDatabase.getSoundList().get(0)
                                            .gVideoEndTime = temp_total;
                                }
                            }
                        }
                        // Any video gives the clip label, while images only give the duration
                        // label. The tab is refreshed only for video and only when currentTab2 is
                        // 1.
                        if (mediaDatabase != null && mediaDatabase.hasVideo()) {
                            if (mClipButtonFirst != null) {
                                mClipButtonFirst.setText(R.string.clip);
                            }
                            if (mClipButtonSecond != null) {
                                mClipButtonSecond.setText(R.string.clip);
                            }
                            if (currentTab2 == 1) {
                                updateTabSelection();
                            }
                        } else {
                            if (mClipButtonFirst != null) {
                                mClipButtonFirst
                                        .setText(R.string.setting_clip_duration);
                            }
                            if (mClipButtonSecond != null) {
                                mClipButtonSecond
                                        .setText(R.string.setting_clip_duration);
                            }
                        }
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(temp_total / 1000f);
                        saveProject();
                    }
                }
                break;
            case 5:
                if (data != null) {
                    LogUtil.d("cxs", "手绘图片返回");
                    //Import to reference the original project time
                    int reference_time = 0;
                    if (totalDuration > 0) {
                        reference_time = (int) (totalDuration * 1000);
                    } else {
                        if (mediaDatabase != null) {
                            reference_time = mediaDatabase.getTotalDuration();
                        }
                    }
                    // Unlike request 4, the returned database is not installed. Only the path and
                    // clip type of each of its clips are appended to the current project.
                    MediaDatabase mediaDatabase_temp = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    LogUtil.d("cxs", "list size = " + mediaDatabase_temp
                            .getClipArray().size());
                    // If the last clip is an append placeholder (isAppendClip), it is removed
                    // before the new clips are added and put back afterwards, so it stays last.
                    // Example: [A, B, +] plus new C, D becomes [A, B, C, D, +]. A last clip that
                    // is not a placeholder stays where it is.
                    MediaClip mediaClip_temp = null;
                    mediaClip_temp = mediaDatabase.getClipArray().get(
                            mediaDatabase.getClipArray().size() - 1);
                    if (mediaClip_temp.isAppendClip) {
                        mediaDatabase.getClipArray().remove(mediaDatabase.getClipArray().size() - 1);
                    } else {
                        mediaClip_temp = null;
                    }
                    for (int i = 0; i < mediaDatabase_temp.getClipArray().size(); i++) {
                        mediaDatabase.addClip(mediaDatabase_temp.getClip(i).path, mediaDatabase_temp.getClip(i).clipType);
                    }
                    if (mediaClip_temp != null) {
                        mediaDatabase.getClipArray().add(mediaClip_temp);
                    }
                    if (flagString.equals("true")
                            && mediaDatabase.getClipArray().size() > 1) {
                        flagString = "false";
                    }
                    if (EditorChooseActivityTab.isFromEditor &&
                            mediaDatabase.getFxThemeU3DEntity() != null &&
                            mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                        boolean isSelectTemplateImage = false;
                        if (loadType != null && loadType.equals("image")) {
                            isSelectTemplateImage = true;
                        }
                        mediaDatabase.initThemeU3D(
                                mediaDatabase.getFxThemeU3DEntity(),
                                false, isSelectTemplateImage,
                                false);
                    }
                    // The seek bar is updated here before the theme-sound end is adjusted. The
                    // adjustment uses the same 150 ms rule as request 4.
                    if (mediaDatabase.getClipArray().size() > 0) {
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        int temp_total = mediaDatabase.getTotalDuration();
                        if (reference_time == 0) {
                            reference_time = temp_total;
                        }
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(temp_total / 1000f);

                        //Template is theme and and add sound item, then update startime entime
                        if (EditorChooseActivityTab.isFromEditor == true &&
                                mediaDatabase.getFxThemeU3DEntity() != null &&
                                mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 &&
                                mediaDatabase.getSoundList() != null &&
                                mediaDatabase.getSoundList().size() == 1
                                && !mediaDatabase.getSoundList().get(0).isCamera
                                && mediaDatabase.getSoundList().get(0).isTheme
                                ) {
                            int timeMargin = 150;
                            int end_time = mediaDatabase.getSoundList().get(0).gVideoEndTime;
                            if (end_time >= reference_time - timeMargin) {
                                mediaDatabase.getSoundList().get(0).gVideoEndTime = temp_total;
                            }
                        }
                        if (mediaDatabase != null && mediaDatabase.hasVideo()) {
                            mClipButtonFirst.setText(R.string.clip);
                        } else {
                            mClipButtonFirst.setText(R.string.setting_clip_duration);
                        }
                        saveProject();
                    }
                }
                break;
            case 10: {
                if (data != null) {
                    //Import to reference the original project time
                    int reference_time = 0;
                    if (totalDuration > 0) {
                        reference_time = (int) (totalDuration * 1000);
                    } else {
                        if (mediaDatabase != null) {
                            reference_time = mediaDatabase.getTotalDuration();
                        }
                    }
                    // Replaces the project. If the extra is null, everything below is skipped.
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    if (mediaDatabase != null) {
                        LogUtil.d("EditorActivity", "FILE_RESULT_EDITOR_CLIP list size = " +
                                mediaDatabase.getClipArray().size());
                        if (flagString.equals("true")
                                && mediaDatabase.getClipArray().size() > 1) {
                            flagString = "false";
                        }
                        if (mediaDatabase.getClipArray().size() > 0) {
                            autoPlay = true;
                            depthIndex = -1;
                            initialized = true;
                            isDirty = false;
                            sLastWidth = 0;
                            sLastHeight = 0;
                            mediaDatabase.setCurrentClip(0);
                            currentClip = mediaDatabase.getCurrentClip();
                            mediaDatabase.isExecution = true;
                            progressSeekBar.setList(mediaDatabase);
                            int temp_total = mediaDatabase.getTotalDuration();
                            if (reference_time == 0) {
                                reference_time = temp_total;
                            }
                            progressSeekBar.setMax(temp_total / 1000f);
                            // flagCd comes from an earlier request 4 return. When it is set and
                            // the project contains video, the first button is relabelled and the
                            // tab is refreshed if currentTab2 is 1.
                            if (flagCd && mediaDatabase != null && mediaDatabase.hasVideo()) {
                                if (mClipButtonFirst != null) {
                                    mClipButtonFirst.setText(R.string.clip);
                                }
                                if (currentTab2 == 1) {
                                    updateTabSelection();
                                }
                            }
                            //Template is theme and and add sound item, then update startime entime
                            if (mediaDatabase.getFxThemeU3DEntity() != null &&
                                    mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 &&
                                    mediaDatabase.getSoundList() != null &&
                                    mediaDatabase.getSoundList().size() == 1
                                    && !mediaDatabase.getSoundList().get(0).isCamera
                                    && mediaDatabase.getSoundList().get(0).isTheme
                                    ) {
                                // Same theme-sound stretch as request 4, except that
                                // EditorChooseActivityTab.isFromEditor is not required here.
                                int timeMargin = 150;
                                int end_time = mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                if (end_time >= reference_time - timeMargin) {
                                    mediaDatabase.getSoundList().get(0).gVideoEndTime = temp_total;
                                }
                            }
                            if (mediaDatabase != null && mediaDatabase.hasVideo()) {
                                if (mClipButtonFirst != null) {
                                    mClipButtonFirst.setText(R.string.clip);
                                }
                            } else {
                                if (mClipButtonFirst != null) {
                                    mClipButtonFirst
                                            .setText(R.string.setting_clip_duration);
                                }
                            }
                            saveProject();
                        }
                    }
                }
                break;
            }
            case 11: {
                // Only resultCode 11 installs the returned project. It is saved once on receipt
                // and again after the reload state is reset.
                if (resultCode == 11) {
                    autoPlay = true;
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    saveProject();
                    if (mediaDatabase.getClipArray().size() > 0) {
                        depthIndex = -1;
                        initialized = true;
                        isDirty = false;
                        sLastWidth = 0;
                        sLastHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(
                                mediaDatabase.getTotalDuration() / 1000f);
                        saveProject();
                    }
                }
                break;
            }
            case 12: {
                // The music screen can return in three ways. A mute toggle (isVideosMuteFlag)
                // brings back the project with a new isVideosMute value. A chosen sound comes in
                // the "item" extra along with the project. A cancel with no Intent picks up
                // MusicActivityNew.selectedSound, which is then cleared so it is used only once.
                SoundEntity musicEntity = null;
                if (data != null && data.getBooleanExtra("isVideosMuteFlag", false)) {
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    mediaDatabase
                            .isVideosMute = data.getBooleanExtra(
                            "isVideosMute", false);
                }
                if (data != null) {
                    if (!data.getBooleanExtra("isVideosMuteFlag", false)) {
                        musicEntity = (SoundEntity) data
                                .getSerializableExtra("item");
                        mediaDatabase = (MediaDatabase) data
                                .getSerializableExtra("serializableImgData");
                    }
                } else if (resultCode == RESULT_CANCELED && data == null &&
                        MusicActivityNew.selectedSound != null) {
                    musicEntity = MusicActivityNew.selectedSound;
                    MusicActivityNew.selectedSound = null;
                }
                // A chosen sound replaces all existing sounds. The list is cleared and
                // upCameraClipAudio is called before the new entity is added.
                if (mediaDatabase != null && musicEntity != null) {
                    if (mediaDatabase.getSoundList() != null) {
                        mediaDatabase.getSoundList().clear();
                        mediaDatabase.upCameraClipAudio();
                    }
                    // The sound spans the whole project, from 0 to getTotalDuration ms. If that is
                    // 0, the player's total time in seconds is used instead (8.2 gives 8200), then
                    // totalDuration. If none of these is available, the end stays 0.
                    musicEntity.gVideoStartTime = 0;
                    musicEntity.gVideoEndTime = mediaDatabase.getTotalDuration();
                    if (musicEntity.gVideoEndTime == 0) {
                        if (timelineManager != null &&
                                timelineManager.getPlayer() != null) {
                            musicEntity.gVideoEndTime = (int) (timelineManager
                                    .getPlayer().getTotalDuration() * 1000);
                        } else if (totalDuration > 0) {
                            musicEntity.gVideoEndTime = (int) (totalDuration * 1000);
                        }
                    }
                    mediaDatabase.addSoundEntity(musicEntity);
                }
                if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
                    autoPlay = true;
                    depthIndex = -1;
                    initialized = true;
                    isDirty = false;
                    sLastWidth = 0;
                    sLastHeight = 0;
                    mediaDatabase.setCurrentClip(0);
                    currentClip = mediaDatabase.getCurrentClip();
                    mediaDatabase.isExecution = true;
                    progressSeekBar.setList(mediaDatabase);
                    progressSeekBar.setMax(
                            mediaDatabase.getTotalDuration() / 1000f);
                    saveProject();
                }
                // The sound info shows the first sound, or is cleared with a null entity when the
                // project has no sounds.
                if (mediaDatabase != null && mediaDatabase.getSoundList() != null &&
                        mediaDatabase.getSoundList().size() > 0) {
                    updateVolumeControls(mediaDatabase.getSoundList().get(0));
                } else {
                    updateVolumeControls((SoundEntity) null);
                }

                // Easy mode skips theme re-application and the panel switching below.
                if (!editorMode2.equalsIgnoreCase("editor_mode_easy")) {
                    // A sound with a non-empty musicTimeStamp triggers re-applying the current
                    // theme together with the new music.
                    if (musicEntity != null &&
                            musicEntity.musicTimeStamp != null &&
                            !musicEntity.musicTimeStamp.equals("")) {
                        applyThemeAndMusic(currentThemeId);
                    }

                    // Each layout either shows the first sound's name and its duration (formatted
                    // by getTimeMinSecFormt) or hides those views and shows its empty state.
                    if (editorMode == 2) {
                        if (mediaDatabase != null && mediaDatabase.getSoundList() != null &&
                                mediaDatabase.getSoundList().size() > 0) {
                            bottomToolbar.setVisibility(View.GONE);
                            mThemeSoundRow.setVisibility(View.VISIBLE);
                            durationText.setVisibility(View.VISIBLE);
                            infoPanel.setVisibility(View.VISIBLE);
                            SoundEntity sound = mediaDatabase.getSoundList().get(0);
                            mThemeSoundName.setText(sound.name);
                            durationText.setText(
                                    SystemUtility.getTimeMinSecFormt(sound.duration));
                        } else {
                            bottomToolbar.setVisibility(View.VISIBLE);
                            mThemeSoundRow.setVisibility(View.GONE);
                            durationText.setVisibility(View.GONE);
                            infoPanel.setVisibility(View.GONE);
                        }
                    } else {
                        if (mediaDatabase != null && mediaDatabase.getSoundList() != null &&
                                mediaDatabase.getSoundList().size() > 0) {
                            mNoSoundLayout.setVisibility(View.GONE);
                            filterPanel.setVisibility(View.VISIBLE);
                            mSoundDurationView.setVisibility(View.VISIBLE);
                            mSoundInfoLayout.setVisibility(View.VISIBLE);
                            SoundEntity volumeSound = mediaDatabase.getSoundList().get(0);
                            leftLabel.setText(volumeSound.name);
                            mSoundDurationView.setText(
                                    SystemUtility.getTimeMinSecFormt(volumeSound.duration));
                        } else {
                            mNoSoundLayout.setVisibility(View.VISIBLE);
                            filterPanel.setVisibility(View.GONE);
                            mSoundDurationView.setVisibility(View.GONE);
                            mSoundInfoLayout.setVisibility(View.GONE);
                        }
                    }
                }

                // sendMessage queues the message, so code 44 is handled after this method returns,
                // once all the updates above are in place.
                Message delaysaveproject = new Message();
                delaysaveproject.what = 44;
                handler.sendMessage(delaysaveproject);
                break;
            }
            case 14: {
                if (data != null) {
                    // Switches to the theme id in "apply_new_theme_id", or 0 when the extra is
                    // absent. isDirty is cleared even when no Intent came back.
                    switchFxTheme(data.getIntExtra("apply_new_theme_id", 0));
                }
                isDirty = false;
                break;
            }
            case 13: {
                // Only a completed settings return copies FxConfig.backgroundMode into the
                // project. Otherwise the global mode is rolled back to the project's stored
                // background_color.
                if (data != null && data.getBooleanExtra("is_complete_setting_video", false)) {
                    sLastWidth = 0;
                    sLastHeight = 0;
                    initialized = true;
                    clipsChanged = true;
                    mediaDatabase.background_color = FxConfig.backgroundMode;
                    mediaDatabase.setCurrentClip(0);
                    // Background modes map to opaque ARGB colours: 1 gives white, 2 and 3 give
                    // black. Any other mode leaves FxConfig.backgroundColor unchanged.
                    if (FxConfig.backgroundMode == 1) {
                        FxConfig.backgroundColor = 0xffffffff;
                    } else if (FxConfig.backgroundMode == 2) {
                        FxConfig.backgroundColor = 0xff000000;
                    } else if (FxConfig.backgroundMode == 3) {
                        FxConfig.backgroundColor = 0xff000000;
                    }
                    FxConfig.needRefresh = true;
                    saveProject();
                } else {
                    clipsChanged = false;
                    FxConfig.backgroundMode = mediaDatabase.background_color;
                }
                break;
            }
            case 15:
                // Like request 11, but only the project, the flags and the seek bar are updated;
                // nothing is saved here.
                if (resultCode == 15) {
                    autoPlay = true;
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    if (mediaDatabase.getClipArray().size() > 0) {
                        depthIndex = -1;
                        initialized = true;
                        isDirty = false;
                        sLastWidth = 0;
                        sLastHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(
                                mediaDatabase.getTotalDuration() / 1000f);
                    }
                }
                break;
            case 16:
                // Finishes when "exportend" is true, which is also the default when the extra is
                // missing. A false value or no Intent at all rebuilds the GL view instead.
                if (data != null && data.getBooleanExtra("exportend", true)) {
                    finish();
                } else {
                    rebuildGlView();
                }
                break;
            case 18:
                if (data != null) {
                    // Installs the returned project and marks it changed, but does not reassign
                    // currentClip or update the seek bar, unlike the other reload branches.
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    initialized = true;
                    isDirty = false;
                    sLastWidth = 0;
                    sLastHeight = 0;
                    clipsChanged = true;
                    mediaDatabase.setCurrentClip(0);
                    FxConfig.needRefresh = true;
                    saveProject();
                }
                break;

        }
    }

    private boolean isAudioBound, isVoiceBound, isFxBound;

    /**
     * If the service is already connected, playback restarts with the current PreviewPlayer.
     * Otherwise a bind is requested; BIND_AUTO_CREATE creates the service if needed. bindService
     * returns before the connection is made, so playback does not start in this call. All service
     * methods are synchronized on the activity, so binds, unbinds, pauses and syncs never
     * interleave on the service fields.
     */
    private synchronized void bindAudioService() {
        if (audioClipService != null) {
            audioClipService.startPlay();
            audioClipService.setPlayerView(mPlayer);
        } else if (!isAudioBound) {
            Intent intent = new Intent(this, AudioClipService.class);
            isAudioBound = bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Same pattern as bindAudioService, for VoiceClipService through mVoiceConnection.
     */
    private synchronized void bindVoiceService() {
        if (voiceClipService != null) {
            voiceClipService.startPlay();
            voiceClipService.setView(mPlayer.getRenderView());
        } else if (!isVoiceBound) {
            Intent intent = new Intent(this, VoiceClipService.class);
            isVoiceBound = bindService(intent, mVoiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Same pattern as bindAudioService, for FxSoundService through fxConnection.
     */
    private synchronized void bindFxService() {
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setRenderView(mPlayer.getRenderView());
        } else if (!isFxBound) {
            Intent intent = new Intent(this, FxSoundService.class);
            isFxBound = bindService(intent, fxConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops playback, then clears the field before unbindService, so later calls take the bind
     * path even if unbinding throws. Android throws IllegalArgumentException for a connection that
     * is not registered; it is caught and printed here.
     */
    private synchronized void unbindAudioService() {
        try {
            if (audioClipService != null) {
                audioClipService.stopPlay();
                audioClipService = null;
            }
            if (isAudioBound) {
                isAudioBound = false;
                unbindService(audioConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same stop, clear and unbind order as unbindAudioService, using mVoiceConnection.
     */
    private synchronized void unbindVoiceService() {
        try {
            if (voiceClipService != null) {
                voiceClipService.stopPlay();
                voiceClipService = null;
            }
            if (isVoiceBound) {
                isVoiceBound = false;
                unbindService(mVoiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same stop, clear and unbind order as unbindAudioService, using fxConnection.
     */
    private synchronized void unbindFxService() {
        try {
            if (fxSoundService != null) {
                fxSoundService.stopPlay();
                fxSoundService = null;
            }
            if (isFxBound) {
                isFxBound = false;
                unbindService(fxConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call is independent, so a service that is still unbound does not stop the others from
     * being restarted.
     */
    private synchronized void bindAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxService();
    }

    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxService();
    }

    /**
     * Pauses only services that are already connected. Unconnected ones are skipped, not bound.
     */
    private synchronized void pauseAllServices() {
        if (audioClipService != null) {
            audioClipService.pausePlay();
        }
        if (voiceClipService != null) {
            voiceClipService.pausePlay();
        }
        if (fxSoundService != null) {
            fxSoundService.pausePlay();
        }
    }

    /**
     * Syncs the sound services to the player's position, then binds/starts them (0) or pauses them (1).
     */
    private synchronized void syncServices(int state) {
        // Every connected service first gets the player's position in ms (getCurrentTime is in
        // seconds, so 3.456 gives 3456) and its playing state. This lines them up with the player
        // before they are started or paused below. Services not yet connected miss this sync.
        if (audioClipService != null) {
            audioClipService.seekAudio2(
                    (int) (mPlayer.getCurrentTime() * 1000),
                    mPlayer.isPlaying());
        }
        if (voiceClipService != null) {
            voiceClipService.seekTo(
                    (int) (mPlayer.getCurrentTime() * 1000),
                    mPlayer.isPlaying());
        }
        if (fxSoundService != null) {
            fxSoundService.seekAudio(
                    (int) (mPlayer.getCurrentTime() * 1000),
                    mPlayer.isPlaying());
        }

        // State 0 binds or restarts all services and state 1 pauses them. Any other value only
        // syncs.
        switch (state) {
            case 0:
                bindAllServices();
                break;
            case 1:
                pauseAllServices();
                break;
        }
    }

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
    	// The receiver is registered on the first start, for the three ad broadcast actions.
    	IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ad_install_watermark");
		intentFilter.addAction("ad_install_material");
		intentFilter.addAction("ad_download_to_gp");
		if (!isAdReceiverRegistered) {
			registerReceiver(adInstallReceiver, intentFilter);
			isAdReceiverRegistered = true;
		}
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
        VideoEditorApplication.getInstance().currentActivity = this;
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
            EditorSetup.init();
            timelineManager = null;
            mPlayer = new PreviewPlayer(EditorActivity.this, handler);
            LogUtil.log(TAG, "changeGlViewSizeDynamic myViewWidth2:"
                    + sLastWidth + " myViewHeight2:" + sLastHeight);

            RelativeLayout.LayoutParams glParams = new RelativeLayout.LayoutParams(
                    sLastWidth, sLastHeight);
            mPlayer.getView().setLayoutParams(glParams);

            EditorSetup.setPreviewSize(sLastWidth, sLastHeight);

            mPlayer.getView().setVisibility(View.VISIBLE);

            // Only on screens where getScreenLength times displayHeight is at least 384000, the
            // 28dp fullscreen button sits at the bottom-left, offset by half the horizontal gap
            // plus 7dp. Its bottom margin is (screenWidth - height)/2 plus 6dp; for example
            // 1080x607 gives 236 px plus 6dp.
            if(VideoEditorApplication.getScreenHeight(appContext,true)*
                    VideoEditorApplication.screenWidth >= 384000){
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
                if (VideoEditorApplication.isAutoTest) {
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
                    registerEventListener();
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
                if(!AppSettings.isAdsRemoved(appContext) && !VideoEditorApplication.isPro() && AdmobInterstitialAdForHome.getInstance().isLoaded()){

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

    /*
     * Drives the main editing screen. It holds the project's MediaDatabase and a PreviewPlayer with
     * its ClipManager, launches child screens for adding, painting and editing clips, and runs the
     * export progress dialog and the batch clip-duration dialog. The batch dialog keeps its working
     * values in fields that its listeners share, and its OK button hands them to applyBatchDuration.
     * That method rewrites image clip durations, stretches a single theme sound to the new end,
     * rewinds the player, posts message 8 to the handler and saves the project on a background thread.
     * Export stops through stopExport, which needs a second press within two seconds before it aborts
     * the encoder or muxer chosen by exportMode and the global FxConfig flags.
     */

	/**
	 * Releases global effect state and the shared last-frame bitmap before the superclass
	 * teardown, then clears the FxGlobal video paths unless the ad loading dialog is in mode 4.
	 */
	@Override
	protected void onDestroy()
	{
		LogUtil.log("TimeTag", "EditorActivity.onDestroy begin");
		unbindAllServices();
		FxGlobal.release();
		if (sLastFrameBitmap != null && sLastFrameBitmap.isRecycled() == false)
		{
			sLastFrameBitmap.recycle();
			sLastFrameBitmap = null;
		}
		dismissProgressDialog();

		super.onDestroy();
		LogUtil.log("ClearVideoPath", "EditorActivity.onDestroy");
		if(AdLoadingDialog.getMode() != 4) {
			FxGlobal.clearVideoPaths();
		}
		LogUtil.log("TimeTag", "EditorActivity.onDestroy end");
		unregisterEventListener();
		// unregisterReceiver throws IllegalArgumentException when the receiver was never
		// registered, so the failure is caught and only logged.
		try{
			unregisterReceiver(adInstallReceiver);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the add-clips popup; both entries share one click listener, which starts a child
	 * screen for a result and always dismisses the popup afterward.
	 */
	private void initSelectClipsPopup() {
		LinearLayout popupView = (LinearLayout) 
				LayoutInflater.from(appContext).inflate(
						R.layout.popup_select_clips_editor, null);
		RelativeLayout paintClipsButton = (RelativeLayout) popupView
				.findViewById(R.id.rl_paint_clips_editor);
		RelativeLayout selectClipsButton = (RelativeLayout) popupView
				.findViewById(R.id.rl_select_clips_editor);
		int selectClipsPopupWidth = 
				getResources().getDimensionPixelSize(R.dimen.select_clips_popup_width);
		int selectClipsPopupHeight = 
				getResources().getDimensionPixelSize(R.dimen.select_clips_popup_height);
		// The last argument makes the window focusable; with outside touch enabled and a
		// transparent background, a tap outside closes it.
		moreMenu = new PopupWindow(popupView,
				selectClipsPopupWidth,
				selectClipsPopupHeight, true);
		moreMenu.setAnimationStyle(R.style.select_clips_menu_animation);
		moreMenu.setFocusable(true);
		moreMenu.setTouchable(true);
		moreMenu.setOutsideTouchable(true);
		moreMenu.setBackgroundDrawable(new ColorDrawable(0));
		View.OnClickListener selectClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_paint_clips_editor:
					MobclickAgent.onEvent(appContext,
							"CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
					// Request code 5 marks a result from the paint screen; the GL size and the
					// current clip count go along as extras.
					Intent intent_paint = new Intent();
					intent_paint.setClass(appContext, PaintNewClipActivity.class);
					intent_paint.putExtra("type", "isFromEditorActivity");
					intent_paint.putExtra("glWidthEditor", glWidth);
					intent_paint.putExtra("glHeightEditor", glHeight);
					intent_paint.putExtra("clips_number", mediaDatabase.getClipArray().size());
					startActivityForResult(intent_paint, 5);
					break;
				case R.id.rl_select_clips_editor:
					// Any pending message other than image/video sets MainActivity.sFirstLaunch
					// before the chooser opens.
					if (MainActivity.sPendingMessage != null&& !MainActivity.sPendingMessage.equals("image/video")) {
						MainActivity.sFirstLaunch = true;
					}
					Intent intent_select = new Intent();
					intent_select.setClass(EditorActivity.this,
							EditorChooseActivityTab.class);
					Bundle bundle_select = new Bundle();
					bundle_select.putSerializable("serializableImgData",
							mediaDatabase);
					intent_select.putExtra("type", "output");
					intent_select.putExtra("load_type", "image/video");
					intent_select.putExtra("bottom_show", "true");
					// momentType is true when the project is in square mode or videoMode is 1.
					intent_select
							.putExtra(
									"momentType",
									(mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1) ? true
											: false);
					intent_select.putExtra("editortype", "editor_video");
					intent_select.putExtras(bundle_select);
					// Request code 4 identifies results from the clip chooser.
					startActivityForResult(intent_select, 4);
					break;
				default:
					break;
				}
				moreMenu.dismiss();
			}
		};
		paintClipsButton.setOnClickListener(selectClickListener);
		selectClipsButton.setOnClickListener(selectClickListener);
	}

	/**
	 * 选择编辑的clip项
	 */
	public void selectClip(int num, boolean isPlay) {		
		// Does nothing without a project; an index at or beyond the clip count is ignored.
		if (mediaDatabase == null) {
			return;
		}
		if (num < mediaDatabase.getClipArray().size()) {
			mediaDatabase.setCurrentClip(num);
			currentClip = mediaDatabase.getCurrentClip();
			// If the database yields no current clip for that index, the first clip is selected
			// instead.
			if (currentClip == null) {
				mediaDatabase.setCurrentClip(0);
				currentClip = mediaDatabase.getCurrentClip();
			}
			if (isPlay == false) {
				syncServices(-1);
			}
			mediaDatabase.isExecution = true;
		}
	}

	private void stopExport()
	{
		// Two-step confirmation: the first call only shows a toast and opens a two-second window,
		// and a second call within it aborts. Example: presses at 0 s and 1.5 s abort; presses at
		// 0 s and 2.5 s each only show the toast.
		if(exitRequested) {
			if(1 == exportMode){
				VideoMuxer.nativeAbortTranscodingRunningInfo();
			}else if(exportMode == 0){
				// Software encoding aborts the encoder directly. Hardware encoding instead clears
				// PreviewPlayer.encodeFrameNotEnded and, when the hardware muxer is in use, also
				// aborts transcoding.
				if (!FxConfig.hwEncodeEnabled) {
					LogUtil.log("JNIMsg", "VideoEncoder.AbortEncode called");
					VideoEncoder.AbortEncode();
				}else {
					LogUtil.log("JNIMsg","hw VideoEncoder.AbortEncode called");						
					PreviewPlayer.encodeFrameNotEnded = false;
					LogUtil.log("EditorActivity","Set encodeFrameIsNotEnded----1 = " + PreviewPlayer.encodeFrameNotEnded);
					if(FxConfig.hwMuxerEnabled){
						VideoMuxer.nativeAbortTranscodingRunningInfo();
					}
				}
			}	
			exportSucceeded = true;
			MobclickAgent.onEvent(appContext, "OUTPUT_STOP_EXPORTING");
			// The render thread is stopped and released only when it is enabled; the progress
			// manager is then stopped in every mode.
			if(true == FxConfig.renderThreadEnabled){
				HLRenderThread.stopRender();
				HLRenderThread.releaseRender();				
			}
			ExportProgressManager.getInstance().stop();
			// Only in ad loading mode 2 are the output flags reset and the dialog dismissed here;
			// in other modes the dialog stays as it is.
			if(AdLoadingDialog.getMode() == 2) {
				PreviewPlayer.outPutMode = false;
				PreviewPlayer.outPutModeAlt = false;
				FxConfig.exporting = false;
				LogUtil.log("EditorActivity","Set MyView.outPutMode----2 = " + PreviewPlayer.outPutMode);	
				
				isDisabled = false;
				if(exportDialog != null && exportDialog.isShowing()) {
					exportDialog.dismiss();
				}
				exportDialog = null;
			}
		}else {
			ToastUtil.show(appContext.getResources().getString(R.string.stop_exporting_video_tip), -1,1);
			// The flag is set and timed on a background thread, so the two-second window doesn't
			// block the UI thread.
			new Thread() {
				public void run() {
					exitRequested = true;
					try {
						Thread.sleep(2000);
						exitRequested = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	private void showExportDialog() {
		// Returns early so that a second call while the dialog is visible doesn't stack another
		// dialog.
		if(exportDialog != null && exportDialog.isShowing()) {
			return;
		}
		LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View  exportView = mInflater.inflate(R.layout.dialog_export, null);
        exportDialog = null; 
        exportDialog = new BaseDialog(this,R.style.fade_dialog_style);
        exportDialog.setContentView(exportView);   
		// The bar only shows progress from 0 to 100; touch, click and focus are disabled so the
		// user can't move it.
		seekBar = (SeekBar) exportView.findViewById(R.id.progressBar1);
		seekBar.setClickable(false);
		seekBar.setEnabled(false);
		exportDialog.setCanceledOnTouchOutside(false);
		seekBar.setFocusableInTouchMode(false);
		exportProgressText = (TextView) exportView.findViewById(R.id.textView1);
		seekBar.setMax(100);
		seekBar.setProgress(0);
		Button exportOkButton = (Button)exportView.findViewById(R.id.bt_dialog_ok);
    	// The button goes through stopExport, so it also needs the double press to abort.
    	exportOkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				stopExport();
			}
		});	
		
        exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// Reacts only to the first release of Back, so a held key or its down event
				// doesn't count as an extra press toward the two-second confirmation.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP)
					stopExport();
				// Returning false leaves the key unconsumed, but setCancelable(false) below still
				// keeps Back from closing the dialog.
				return false;
			}
		});
        exportDialog.setCancelable(false);
        exportDialog.show();
	}

	/**
	 * 项目文件保存
	 */
	public void saveProject() {
		// Each call starts a new thread so that the save doesn't block the UI thread.
		new Thread() {
			@Override
			public void run() {
				VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(mediaDatabase);
			}
		}.start();
	}

	/**
	 * 时间批量弹窗展示 
	 */
	private void showDurationBatchDialog() {
		// Needs the player, the clip manager and the project; otherwise no dialog is shown.
		if (mPlayer == null || timelineManager == null || mediaDatabase == null) {
			return;
		}
		LayoutInflater mInflater = LayoutInflater.from(appContext);
		View batchView = mInflater.inflate(R.layout.dialog_duration_batch_editor, null);
		Dialog d = new BaseDialog(appContext,R.style.fade_dialog_style);
		d.setContentView(batchView);
		
		batchDurationMode = mediaDatabase.durationBatchType;
		batchTransDuration = mediaDatabase.getTotalTransDuration();
		
		// Clips flagged isAppendClip at the start or end are left out of the per-clip count, and
		// their durations are kept aside as a fixed part of the total.
		int appendClipsDuration = 0;
		
		int clipCount = mediaDatabase.getClipArray().size();
		MediaClip mediaClip = mediaDatabase.getClipArray().get(0);
		if(mediaClip.isAppendClip){
			// 开头追加片段时长
			appendClipsDuration = mediaClip.duration;
			clipCount -= 1;
		}
		
		mediaClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
		if(mediaClip.isAppendClip){
			// 结尾追加片段时长
			appendClipsDuration += mediaClip.duration;
			clipCount -= 1;
		}
		
		final String videoTimeString = appContext.getString(R.string.duration_batch_video_char) + ": ";
		final String clipTimeString = "s " + appContext.getString(R.string.duration_batch_clip_char);		
		
		int guideVideoEndTime = mediaDatabase.getTotalDuration();
		// Average per-clip duration from the current total. Example: a 20000 ms total, 2000 ms of
		// transitions, 3000 ms of appended clips and 5 ordinary clips give (20000 - 2000 - 3000) /
		// 5 = 3000 ms.
		batchClipDuration =  Math.round( (float)(guideVideoEndTime - batchTransDuration - appendClipsDuration) / (float) (clipCount));
		final TextView titleTextView = (TextView)d.findViewById(R.id.tv_dialog_duration_title);
		titleTextView.setText(
				videoTimeString + SystemUtility.getTimeMinSecFormt(guideVideoEndTime) 
				+ " / " + EaseUtil.formatSeconds((float) batchClipDuration / 1000) + clipTimeString);
		final SeekBar batchSeekBar = (SeekBar)d.findViewById(R.id.seekbar_duration_batch);
		final RadioGroup group = (RadioGroup)d.findViewById(R.id.rg_group);
		// The radio listener isn't attached yet, so this initial check doesn't recompute anything.
		switch(mediaDatabase.durationBatchType){
		case 0:
			group.check(R.id.rb_0);
			break;
		case 1:
			group.check(R.id.rb_1);
			break;
		}
		final int clipTotal = clipCount;
		final int gapLength = appendClipsDuration;
		RadioGroup.OnCheckedChangeListener radioListener= new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
				switch(radioId){
				case R.id.rb_0:
					batchDurationMode = 0;
					// Custom mode keeps the per-clip duration and derives the total from it: clip
					// count times duration, plus transitions, plus appended time.
					int videoEndTime = clipTotal * batchClipDuration + batchTransDuration + gapLength;
					titleTextView.setText(
							videoTimeString + SystemUtility.getTimeMinSecFormt(videoEndTime) 
							+ " / " + EaseUtil.formatSeconds((float) batchClipDuration / 1000) + clipTimeString);
					batchSeekBar.setProgress((int)((float)(batchClipDuration / 1000f) * 10));
					break;
				case R.id.rb_1:
					batchDurationMode = 1;
					// Mode 1 fits the clips into 15000 ms. Example: 2000 ms of transitions, no
					// appended time and 10 clips give 1300 ms each; 20 clips would give 650 ms,
					// under one second, so the transition time is ignored and 15000 / 20 = 750 ms
					// is used.
					batchClipDuration = (15000 - batchTransDuration - gapLength) / clipTotal;
					if(batchTransDuration > 0 && batchClipDuration < 1000){
						batchClipDuration = 15000 / clipTotal;
					}
					titleTextView.setText(
							videoTimeString + SystemUtility.getTimeMinSecFormt(15000) 
							+ " / " + EaseUtil.formatSeconds((float) batchClipDuration / 1000) + clipTimeString);
					batchSeekBar.setProgress((int)((float) (batchClipDuration / 1000f) * 10));
					break;
				}
			}
		};
		
		// 拖动Seek只能选择 自定义 来进行批量选择
		batchSeekBar.setMax(100);
		// Progress counts tenths of a second, so the range 0–100 covers 0 to 10 seconds; a
		// duration of 3000 ms sets it to 30.
		batchSeekBar.setProgress((int) ((float) (batchClipDuration / 1000f) * 10));
		batchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            // Dragging switches the radio group to custom, since only custom mode takes its
            // duration from the bar.
            public void onStartTrackingTouch(SeekBar seekBar) {
            	group.check(R.id.rb_0);
            }
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	
            	// Zero is raised to one so that a clip never gets zero duration, which makes 100
            	// ms the shortest choice. Example: progress 25 gives 2500 ms.
            	if(progress == 0) {
            		progress++;
            	}
            	batchDurationProgress = progress;
            	batchClipDuration = batchDurationProgress * 1000 / 10;
        		int videoEndTime = clipTotal * batchClipDuration + batchTransDuration + gapLength;
            	titleTextView.setText(
        				videoTimeString + SystemUtility.getTimeMinSecFormt(videoEndTime) 
        				+ " / " + EaseUtil.formatSeconds((float) batchClipDuration / 1000) + clipTimeString);
            }
        });
		
		group.setOnCheckedChangeListener(radioListener);
		
		Button okButton =(Button)d.findViewById(R.id.bt_dialog_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean hasBackgroundEntity = false;
				int videoEndTime;
				// Custom mode takes the duration from the fields as last set by the bar or the
				// radio listener.
				if(batchDurationMode == 0){
					videoEndTime = clipTotal * batchClipDuration + batchTransDuration + gapLength;
					MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
				}else{
					videoEndTime = 15000;
					// Mode 1 recomputes the duration here rather than reusing the field, which the
					// seek bar listener may have rounded to tenths of a second.
					batchClipDuration = (15000 - batchTransDuration - gapLength) / clipTotal;
					
					if(batchTransDuration > 0 && batchClipDuration < 1000 ){
						batchClipDuration = 15000 / clipTotal;
						// The fallback case also tells applyBatchDuration to give each image clip
						// a new transition entity.
						hasBackgroundEntity = true;
					}
					MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
				}
				applyBatchDuration(batchClipDuration, videoEndTime, batchDurationMode, hasBackgroundEntity);
				// The chosen mode is stored on the project, so the dialog reopens with the same
				// radio button checked.
				mediaDatabase.durationBatchType = batchDurationMode;
				
				d.dismiss();
			}
		});
		Button cancelButton = (Button)d.findViewById(R.id.bt_dialog_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}

	/**
	 * 进入剪辑编辑界面Activity
	 */
	private void openClipEditor() {
		// Needs both the player and the clip manager, since the start position comes from them.
		if (mPlayer == null || timelineManager == null) {
			return;
		}
		
		clipEditorOpened = true;
		autoPlay = false;
		Intent intent_editor_clip = new Intent(appContext,EditorClipActivity.class);  
		Bundle bundle_editor_clip = new Bundle();
		bundle_editor_clip.putSerializable("serializableImgData", mediaDatabase);
		// Passes the current render time and the clip index found for it, so the clip editor
		// starts at the playhead; request code 10 marks the result.
		float editorRenderTime = mPlayer.getRenderTime();
		intent_editor_clip.putExtra("editorRenderTime",editorRenderTime);
		intent_editor_clip.putExtra("editorClipIndex",timelineManager.getClipIndex(editorRenderTime));
		intent_editor_clip.putExtra("glWidthEditor", glWidth);
		intent_editor_clip.putExtra("glHeightEditor", glHeight);
		intent_editor_clip.putExtra("load_type", loadType);
		intent_editor_clip.putExtra("startType","tab_duration");
		intent_editor_clip.putExtras(bundle_editor_clip);
		startActivityForResult(intent_editor_clip, 10);
	}

	/**
	 * 时间批量调节
	 */
	private void applyBatchDuration(int batchDuration, int guideVideoEndTime, int mMode, boolean hasBackgroundEntity){
		
		if (timelineManager == null || mPlayer == null) {
			return;
		}
		
		// Total timeline length before the change, converted from seconds to milliseconds; it is
		// used below to tell whether the theme sound ran to the old end.
		int previousTime = (int)(timelineManager.getTimeline().getTotalDuration() * 1000);
		
		if(previousTime == 0){
			// 返回值未使用
			mediaDatabase.getTotalDuration();
		}
	
		ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
		if (clips != null) {
			FxTransEntityNew applyNewTrans = null;
			// One entity is built, and that same instance is assigned to every affected clip, with
			// index 0 and the transition id from EditorSetup.getTransitionFxId(0).
			if(hasBackgroundEntity){
				applyNewTrans = new FxTransEntityNew();
				int eid = EditorSetup.getTransitionFxId(0);
				applyNewTrans.index = 0;
				applyNewTrans.transId = eid;
				mediaDatabase.setTR_CURRENT_VALUES(eid);
			}
			for (MediaClip clip : clips) {
				// Only ordinary image clips change; appended clips and video clips keep their
				// durations, and durationTmp is cleared on each changed clip.
				if (clip.isAppendClip == false) {
					if(clip.mediaType == VideoEditData.IMAGE_TYPE){
						clip.duration = batchDuration;
						clip.durationTmp = 0;
						mediaDatabase.isUpDurtion = true;
						if(hasBackgroundEntity){
							clip.fxTransEntityNew = applyNewTrans;
						}
					}
				}
			}
		}

		if (mediaDatabase.getFxThemeU3DEntity() != null){
			// A theme sound is stretched only when the theme id is positive, the project has
			// exactly one sound, that sound isn't a camera sound and it is a theme sound.
			if (mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
					&& mediaDatabase.getSoundList() != null
					&& mediaDatabase.getSoundList().size() == 1
					&& ((SoundEntity) (mediaDatabase.getSoundList().get(0))).isCamera == false) {
				if (((SoundEntity) (mediaDatabase.getSoundList().get(0))).isTheme == true) {
					// The 150 ms tolerance treats a sound that ends near the old end as reaching
					// it. Example: with an old total of 20000 ms, a sound ending at 19900 ms
					// passes 19900 ≥ 19850 and moves to the new end time, while one ending at
					// 12000 ms is left alone.
					if (((SoundEntity) (mediaDatabase.getSoundList().get(0))).gVideoEndTime >= previousTime - 150) {
						((SoundEntity) (mediaDatabase.getSoundList().get(0))).gVideoEndTime = guideVideoEndTime;
					}
				}

			}
		}

		// Rewinds playback to time zero and to the first clip's trim start before posting message
		// 8 to the handler, then saves the project in the background.
		autoPlay = false;
		mPlayer.setRenderTime(0f);
		mPlayer.setStartTime(mediaDatabase.getClip(0).getTrimStartTime());
		LogUtil.log("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");
		Message msg = new Message();
		msg.what = 8;
		handler.sendMessage(msg);
		saveProject();
	}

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

    /**
     * Shows a confirm dialog for the 4K upgrade and logs an analytics event when it opens. Buy
     * opens the promo page with a fixed referral value; cancel and any key press report the
     * dismissal.
     */
    public void show4kProDialog() {
        MobclickAgent.onEvent(this.appContext,
                "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        final Dialog dialog = DialogUtil.showConfirmDialog(
                EditorActivity.this,
                getString(R.string.choose_4k_buypro_title),
                getString(R.string.choose_4k_buypro_content),
                true, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(appContext,
                                "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                        String referralValue = "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner";
                        VideoEditorApplication.openProPurchase(EditorActivity.this,
                                referralValue);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
    public synchronized void onDownloadFailed(Exception exception,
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
    public void onDownloadFinished(Object siteInfoBean) {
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

        MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_MUSIC");
        isDirty = true;

        autoPlay = false;
        updateVolumeControls(null);

        Intent it = new Intent(appContext, MusicActivityNew.class);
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
        backgroundAdapter = new BackgroundSelectAdapter(appContext, videoEditorApplication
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
                            MobclickAgent.onEvent(appContext,
                                    "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
                            VideoEditorPrefs.setVideoBackground(appContext,3);
                            FxConfig.isBlurBackground = true;
                            FxConfig.backgroundType = 3;
                            applyBackgroundColor();
                        }
                    }
                    break;
                    case R.id.rb_1: { //白色
                        if (FxConfig.backgroundType != 1) {
                            MobclickAgent.onEvent(appContext,
                                    "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
                            VideoEditorPrefs.setVideoBackground(appContext, 1);
                            FxConfig.isBlurBackground = false;
                            FxConfig.backgroundType = 1;
                            applyBackgroundColor();
                        }
                    }
                    break;
                    case R.id.rb_2: {
                        if (FxConfig.backgroundType != 2) {
                            MobclickAgent.onEvent(appContext,
                                    "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
                            VideoEditorPrefs.setVideoBackground(appContext, 2);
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
                            VideoEditorPrefs.setVideoBackground(appContext, projectState.typeId);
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
                appContext,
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

    /**
     * 视频显示模式：横屏、竖屏、正方形
     */
    private void showVideoModeDialog() {

        final Dialog dialog = DialogUtil.createVideoModeDialog(appContext);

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
        if (sLastHeight == sLastWidth) {
            drawBar.setSelected(true);
        } else {
            if (sLastHeight > sLastWidth) {
                mosaicBar.setSelected(true);
            } else {
                if (sLastHeight < sLastWidth) {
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
            public void onClick(View v) {
                switch (v.getId()) {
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
                                    MobclickAgent.onEvent(appContext, "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
                                    mediaDatabase.videoMode = 0;
                                    onVideoModeChanged();
                                }
                                break;
                            case 1:
                                if (mediaDatabase.videoMode != 1) {
                                    MobclickAgent.onEvent(appContext, "CLICK_VIDEO_SETTING_MODE_SQUARE");
                                    mediaDatabase.videoMode = 1;
                                    onVideoModeChanged();
                                }
                                break;
                            case 2:
                                if (mediaDatabase.videoMode != 2) {
                                    MobclickAgent.onEvent(appContext, "CLICK_VIDEO_SETTING_MODE_VERTICAL");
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
        sLastHeight = 0;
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
        sLastHeight = 0;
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
                        MobclickAgent.onEvent(appContext, "THEME_TITLE_CHANGED");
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
            MobclickAgent.onEvent(appContext, "CLICK_THEME_TITLE");
            DialogUtil.showThemeTitleEditDialog(appContext, clickListener, null, text, endText,startFlag, endFlag);
        }
    }

    /*
     * Works out and applies one shared duration for the editable clips of the current project, using a
     * seek bar in a dialog, an on-screen slider with a floating label, or a typed number. Both the
     * dialog and the slider first scan the clip list. They split it into fixed-length parts (an
     * appended first or last clip, plus media type 0 clips at their trimmed length) and editable
     * clips, and store the count and the fixed total in fields. The seek bar listeners and
     * showDurationInputDialog reuse those fields, so one of the two scans must run before the entry
     * dialog is used. In mode 0 a seek bar position maps to 0.1–10 s per clip in 0.1 s steps, and the
     * top position opens the text entry for other values; any other mode aims for a 15 s total. Tab
     * selection resets with an indicator animation, and an inner bus listener refreshes theme adapters
     * for certain event codes.
     */

    /**
     * Shows the theme tip popup at the bottom of the window only when the preference allows it,
     * after passing the current playing state to setPlayState when the player is running.
     */
    public void showThemeEditTips() {
        if (VideoEditorPrefs.shouldShowEditorThemeFullscreenTip(EditorActivity.appContext)) {
            if (mPlayer != null && mPlayer.isPlaying()) {
                setPlayState(mPlayer.isPlaying(), true);
            }
            ProgressTracker mTifProgressTracker = new ProgressTracker(appContext, R.drawable.ic_themeedit_tips, R.string.click_the_button_set_theme_prologue_epilogue);
            mTifProgressTracker.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Delegates to mDownloadHelper when one exists; the view argument is not read.
     */
    public void remove(View v) {
        if (mDownloadHelper != null) {
            mDownloadHelper.remove();
        }
    }

    /**
     * pop up duration setting dialog
     */
    private void showBatchDurationDialog() {
        // Every later step reads the project and timeline, so nothing is scanned or shown without
        // the player, timeline manager and project.
        if (mPlayer == null || timelineManager == null || mediaDatabase == null) {
            return;
        }

        /* duration mode */
        batchDurationMode = mediaDatabase.durationBatchType;
        /* total transition duration */
        batchTransDuration = mediaDatabase.getTotalTransDuration();

        /* total number of clips */
        int mClipTotalNum = mediaDatabase.getClipArray().size();
        /* intro clip */
        MediaClip mFirstClip = mediaDatabase.getClipArray().get(0);
        // An appended intro clip counts as fixed length and is removed from the clip count, which
        // also moves the scan start past it.
        int mFirstClipDuration = 0;
        boolean isFirstFixedDuration = false;
        if (mFirstClip.isAppendClip) {
            isFirstFixedDuration = true;
            mFirstClipDuration = mFirstClip.duration;
            mClipTotalNum--;
        }
        /* outro clip */
        MediaClip mSecondClip = mediaDatabase.getClipArray().get(
                mediaDatabase.getClipArray().size() - 1);
        // The last clip is checked the same way; an appended outro is dropped from the count, so
        // the scan below stops before it.
        int mSecondClipDuration = 0;
        if (mSecondClip.isAppendClip) {
            mSecondClipDuration = mSecondClip.duration;
            mClipTotalNum--;
        }

        /* total number of video clips */
        int mTotalVideoClipNum = 0;
        /* adjusted total duration of video clips */
        int mStandardNormalClipDuration = 0;
        // Scans exactly mClipTotalNum clips after any intro, e.g. 6 clips with both ends appended
        // gives a count of 4 and indices 1 to 4.
        int mClipStart = (isFirstFixedDuration?1:0);
        for (int i = mClipStart; i < (mClipTotalNum+mClipStart); i++) {
            MediaClip mMC = mediaDatabase.getClipArray().get(i);
            // Media type 0 clips keep their own length and are not editable; a trim range counts
            // only when it is positive and shorter than the full clip, e.g. duration 8000 with
            // trim 2000–5000 adds 3000.
            if(mMC.mediaType == 0){
                int trimScope = mMC.getTrimEndTime() - mMC.getTrimStartTime();
                if(trimScope > 0 && trimScope < mMC.duration){
                    //当有剪辑过的裁剪时间，需要按照裁剪时间来计算长度
                    mStandardNormalClipDuration += trimScope;
                }else{
                    mStandardNormalClipDuration += mMC.duration;
                }
                ++mTotalVideoClipNum;
            }
        }

        /* number of custom editable clips for average target duration */
        mClipCount = mClipTotalNum - mTotalVideoClipNum;
        /* total duration of fixed duration clips (intro/outro and video clips) */
        mFixedClipDuration = mFirstClipDuration + mSecondClipDuration + mStandardNormalClipDuration;

        /* total duration of current timeline (including add clip and transition) */
        int mTimelineDuration = mediaDatabase.getTotalDuration();
        // Timeline length in milliseconds from the timeline manager.
        int totalDuration = (int) (timelineManager.getTimeline().getTotalDuration() * 1000);
        // Current per-clip share is the time left after transitions and fixed clips divided among
        // editable clips, e.g. (20000 - 2000 - 6000) / 4 = 3000 ms, rounded in float.
        batchClipDuration = Math.round((float)(mTimelineDuration - batchTransDuration - mFixedClipDuration)/(float)mClipCount);

        final Dialog dialog = DialogUtil.showDurationDialog(EditorActivity.this, null);

        /* live display of clip duration selected in progress bar */
        mSelectDurationText = (TextView) dialog.findViewById(R.id.select_duration_textview);
        // The label shows the value in seconds with an "s" suffix.
        mSelectDurationText.setText(EaseUtil.formatFloat(batchClipDuration / 1000.0f) + "s");

        // Progress is the duration in tenths of a second, e.g. 3000 ms gives 30; it is capped at
        // 100, so shares of 10 s or more put the thumb at the end.
        int progress = (int) (batchClipDuration / 1000.0f * 10.0f);
        if (progress >= 100) {
            progress = 100;
        }

        mDurationSeekBar = (SeekBar) dialog.findViewById(R.id.seekbar_duration_bottom);
        mDurationSeekBar.setMax(100);
        mDurationSeekBar.setProgress(progress);
        mDurationSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            // Computes the target total when the thumb is released; the confirm button later
            // applies it, so mTargetDuration holds the value from the last release.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTargetDuration = 0;
                isDialogIgnoreFixedDuration = false;
                // custom duration per clip
                if (batchDurationMode == 0) {
                    // average custom duration
                    if (batchDurationProgress >= 101) {
                        // The top position clamps to 100 tenths, sets the target for 10 s per clip
                        // and opens the text entry for a custom value.
                        batchDurationProgress = 100;
                        mTargetDuration = (batchDurationProgress * 1000 / 10) * mClipCount + batchTransDuration + mFixedClipDuration;
                        showDurationInputDialog();
                    } else {
                        // Target is the sum of all parts, e.g. 4 clips × 3000 + 2000 transitions +
                        // 6000 fixed = 20000 ms.
                        mTargetDuration = mClipCount * batchClipDuration + batchTransDuration + mFixedClipDuration;
                        MobclickAgent.onEvent(EditorActivity.appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                    }

                } else {
                    // The 15 s mode shares what is left of 15000 ms, e.g. (15000 - 2000 - 6000) /
                    // 4 = 1750 ms per clip.
                    mTargetDuration = 15000;
                    batchClipDuration = (mTargetDuration - batchTransDuration - mFixedClipDuration)/mClipCount;
                    // With transitions present and a share under one second, the share becomes
                    // 15000 / count instead, e.g. 4 clips give 3750, and fixed durations are
                    // flagged to be ignored.
                    if(batchTransDuration > 0 && batchClipDuration < 1000){
                        batchClipDuration = mTargetDuration/mClipCount;
                        isDialogIgnoreFixedDuration = true;
                    }
                    MobclickAgent.onEvent(EditorActivity.appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Every thumb move resets progressSeekBar to 0.
                progressSeekBar.setProgress(0.0f);
                // Positions 0..99 map to 1..100 tenths, so position 24 gives 2500 ms; position 100
                // stores the marker 101 and a 10000 ms share.
                if (progress <= 99) {
                    // 0-100 -> 1-101 to map other number seekbars
                    batchDurationProgress = progress + 1;
                    batchClipDuration = batchDurationProgress * 1000
                            / 10;

                    int mTimelineDuration = batchClipDuration * mClipCount + batchTransDuration + mFixedClipDuration;
                    mSelectDurationText.setText(EaseUtil.formatFloat(batchClipDuration / 1000.0f) + "s");
                } else {
                    batchDurationProgress = 101;
                    batchClipDuration = 10 * 1000;
                    int mTimelineDuration = batchClipDuration * mClipCount + batchTransDuration + mFixedClipDuration;
                    mSelectDurationText.setText(EaseUtil.formatFloat(batchClipDuration / 1000.0f) + "s");
                }
            }
        });

        // Confirm closes the dialog, logs the chosen share as an analytics event, then applies it.
        confirmButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                JSONObject params = new JSONObject();
                try {
                    params.put("时长",  EaseUtil.formatFloat(batchClipDuration / 1000.0f) + "s");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.trackEvent("确认时长", params);


                // Applies the share and target, then saves the mode in the project and shows the
                // target as the end time.
                applyBatchDuration(batchClipDuration, mTargetDuration, batchDurationMode,isDialogIgnoreFixedDuration);
                mediaDatabase.durationBatchType = batchDurationMode;
                endTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt(mTargetDuration));
            }
        });

        dialog.show();
    }

    /**
     * Runs the same scan as the dialog but drives an inline seek bar; each release applies a new
     * duration at once.
     */
    private void initDurationSlider() {
        if (mPlayer == null || timelineManager == null || mediaDatabase == null) {
            return;
        }

        /* duration mode */
        batchDurationMode = mediaDatabase.durationBatchType;
        /* total transition duration */
        batchTransDuration = mediaDatabase.getTotalTransDuration();

        /* total number of clips */
        int mClipTotalNum = mediaDatabase.getClipArray().size();
        /* intro clip */
        MediaClip mFirstClip = mediaDatabase.getClipArray().get(0);
        int mFirstClipDuration = 0;
        boolean isFirstFixedDuration = false;
        if (mFirstClip.isAppendClip) {
            isFirstFixedDuration = true;
            mFirstClipDuration = mFirstClip.duration;
            mClipTotalNum--;
        }
        /* outro clip */
        MediaClip mSecondClip = mediaDatabase.getClipArray().get(
                mediaDatabase.getClipArray().size() - 1);
        int mSecondClipDuration = 0;
        if (mSecondClip.isAppendClip) {
            mSecondClipDuration = mSecondClip.duration;
            mClipTotalNum--;
        }

        /* total number of video clips */
        int mTotalVideoClipNum = 0;
        /* adjusted total duration of video clips */
        int mStandardNormalClipDuration = 0;
        int mClipStart = (isFirstFixedDuration?1:0);
        for (int i = mClipStart; i < (mClipTotalNum+mClipStart); i++) {
            MediaClip mMC = mediaDatabase.getClipArray().get(i);
            if(mMC.mediaType == 0){
                int trimScope = mMC.getTrimEndTime() - mMC.getTrimStartTime();
                if(trimScope > 0 && trimScope < mMC.duration){
                    //当有剪辑过的裁剪时间，需要按照裁剪时间来计算长度
                    mStandardNormalClipDuration += trimScope;
                }else{
                    mStandardNormalClipDuration += mMC.duration;
                }
                ++mTotalVideoClipNum;
            }
        }

        /* number of custom editable clips for average target duration */
        mClipCount = mClipTotalNum - mTotalVideoClipNum;
        /* total duration of fixed duration clips (intro/outro and video clips) */
        mFixedClipDuration = mFirstClipDuration + mSecondClipDuration + mStandardNormalClipDuration;

        /* total duration of current timeline (including add clip and transition) */
        int mTimelineDuration = mediaDatabase.getTotalDuration();
        int totalDuration = (int) (timelineManager.getTimeline().getTotalDuration() * 1000);
        batchClipDuration = Math.round((float)(mTimelineDuration - batchTransDuration - mFixedClipDuration)/(float)mClipCount);

        // affects scaling
        int mbarWidth = 119 * screenWidth / 1080;
        int mbarHeight = 76 * screenWidth / 1080;

        // affects offset
        int marginTop = 30 * screenWidth / 1080 ;
        int xBegain = 96 * screenWidth / 1080;

        // affects drag distance
        int mseekBarWidth = 786 * screenWidth / 1080;

        mMoveLayoutParams = new RelativeLayout.LayoutParams(mbarWidth,
                mbarHeight);
        mMoveLayoutParams.topMargin = marginTop;

        bottomBar = (LinearLayout) findViewById(R.id.move_layout);
        /* live display of clip duration selected in progress bar */
        mSelectDurationText = (TextView) findViewById(R.id.select_duration_textview);
        mSelectDurationText.setText(EaseUtil.formatFloat(batchClipDuration / 1000.0f) + "s");

        // drag distance/progress (0~100)
        dragScale = (mseekBarWidth / 100.0f);

        int progress = (int) (batchClipDuration / 1000.0f * 10.0f);
        if (progress >= 100) {
            progress = 100;
        }
        // Puts the label over the thumb, e.g. at width 1080, dragScale 7.86 and progress 30 give
        // 235 + 96 = 331 px.
        mMoveLayoutParams.leftMargin = (int) (progress * dragScale) + xBegain;
        bottomBar.setLayoutParams(mMoveLayoutParams);
        mDurationSeekBar = (SeekBar) findViewById(R.id.seekbar_duration_bottom);
        TextView mSeekTextView = (TextView) findViewById(R.id.seek_text_2);
        mDurationSeekBar.setMax(100);
        mDurationSeekBar.setProgress(progress);
        mDurationSeekBar
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    // Logs the share, then works out the target the same way as the dialog but
                    // applies it on release instead of waiting for a confirm.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        JSONObject params = new JSONObject();
                        try {
                            params.put("时长",  EaseUtil.formatFloat(batchClipDuration / 1000.0f) + "s");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        StatisticsUtil.trackEvent("确认时长", params);

                        int mTargetDurationTemp = 0;
                        boolean isIgnoreFixedDuration = false;
                        // custom duration per clip
                        if (batchDurationMode == 0) {
                            // average custom duration
                            if (batchDurationProgress >= 101) {
                                // At the top position the 10 s share is applied first, then the
                                // text entry opens for a custom value; the early return skips the
                                // second apply below.
                                batchDurationProgress = 100;
                                mTargetDurationTemp = batchDurationProgress
                                        * 1000
                                        / 10 * mClipCount
                                        + batchTransDuration + mFixedClipDuration;
                                applyBatchDuration(batchClipDuration, mTargetDurationTemp, batchDurationMode,false);
                                mediaDatabase.durationBatchType = batchDurationMode;
                                showDurationInputDialog();
                                return;
                            } else {
                                mTargetDurationTemp = mClipCount
                                        * batchClipDuration
                                        + batchTransDuration + mFixedClipDuration;
                                MobclickAgent.onEvent(EditorActivity.appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                            }

                        } else {
                            // The 15 s mode uses the same fallback as the dialog: below one second
                            // with transitions present, the share becomes 15000 / count.
                            mTargetDurationTemp = 15000;
                            batchClipDuration = (mTargetDurationTemp - batchTransDuration - mFixedClipDuration)/mClipCount;
                            if(batchTransDuration > 0 && batchClipDuration < 1000){
                                batchClipDuration = mTargetDurationTemp/mClipCount;
                                isIgnoreFixedDuration = true;
                            }
                            MobclickAgent.onEvent(EditorActivity.appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                        }
                        // Applies the computed share and target, then saves the mode on the
                        // project.
                        applyBatchDuration(batchClipDuration, mTargetDurationTemp, batchDurationMode,isIgnoreFixedDuration);
                        mediaDatabase.durationBatchType = batchDurationMode;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {

                        // Resets progressSeekBar, then updates the share, the end time and the
                        // label position while the thumb moves.
                        progressSeekBar.setProgress(0.0f);
                        if (progress <= 99) {
                            // 0-100 -> 1-101 to map other number seekbars
                            batchDurationProgress = progress + 1;
                            batchClipDuration = batchDurationProgress * 1000
                                    / 10;

                            // Projected total for the current share, shown as the end time, e.g.
                            // 25 tenths × 4 clips + 2000 + 6000 = 18000 ms.
                            int mTimelineDuration = batchClipDuration * mClipCount + batchTransDuration + mFixedClipDuration;
                            endTimeText.setText(SystemUtility.getTimeMinSecFormt(mTimelineDuration));
                            mMoveLayoutParams.leftMargin = (int) (progress * dragScale) + xBegain;
                            bottomBar.setLayoutParams(mMoveLayoutParams);
                            mSelectDurationText.setText(EaseUtil.formatFloat(batchClipDuration / 1000.0f) + "s");
                        } else {
                            batchDurationProgress = 101;
                            batchClipDuration = 10 * 1000;
                            int mTimelineDuration = batchClipDuration * mClipCount + batchTransDuration + mFixedClipDuration;
                            endTimeText.setText(SystemUtility.getTimeMinSecFormt(mTimelineDuration));
                            mSelectDurationText.setText(EaseUtil.formatFloat(batchClipDuration / 1000.0f) + "s");
                        }

                    }
                });

    }

    /**
     * Takes a per-clip duration in seconds and applies it using mClipCount, batchTransDuration,
     * mFixedClipDuration and batchDurationMode left by the most recent scan.
     */
    protected void showDurationInputDialog() {

        final Dialog dialog = DialogUtil.showDurationEditDialog(this, null, null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        ImageView iv_minus = (ImageView) dialog.findViewById(R.id.iv_minus);
        ImageView iv_plus = (ImageView) dialog.findViewById(R.id.iv_plus);
        Button ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);

        // Stores the top-position value of 100 tenths before any input is accepted.
        batchDurationProgress = 100;
        ok.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Empty input or a lone "." counts as 10 seconds.
                float duration = 10;
                if (!TextUtils.isEmpty(editText.getText().toString())
                        && !editText.getText().toString().trim().equals(".")) {
                    duration = Float.parseFloat(editText.getText()
                            .toString());
                }
                LogUtil.log("EditorActivity", "onClick duration为"+duration);
                // Accepted range is 0.1 to 3600 seconds; values outside it show a toast and keep
                // the dialog open.
                if (duration > 3600){
                    /** 时长最大不能超过60分钟 */
                    ToastUtil.showToast(R.string.dialog_duration_more_setting_tip);
                    return;
                } else if (duration < 0.1f){
                    /** 时长最小不能小于0.1秒 */
                    ToastUtil.showToast(R.string.dialog_duration_more_setting_tip);
                    return;
                }
                // Converts to tenths and truncates, e.g. 12.34 s gives 123 tenths and then 12300
                // ms.
                batchDurationProgress = (int) (duration * 10);
                batchClipDuration = batchDurationProgress * 1000 / 10;
                int mTimelineDurationTemp = batchClipDuration * mClipCount
                        + batchTransDuration + mFixedClipDuration;
                // Applies with the fixed-duration flag off, saves the mode, and updates both the
                // end time and the label.
                applyBatchDuration(batchClipDuration, mTimelineDurationTemp,
                        batchDurationMode,false);
                mediaDatabase.durationBatchType = batchDurationMode;
                endTimeText.setText(SystemUtility.getTimeMinSecFormt(mTimelineDurationTemp));
                mSelectDurationText.setText(EaseUtil.formatFloat(batchClipDuration / 1000.0f) + "s");
                // Moves the seek bar only for values it can show (1..101 tenths map to positions
                // 0..100); longer durations leave it where it is.
                if (batchDurationProgress <= 101) {
                    mDurationSeekBar.setProgress(batchDurationProgress - 1);
                }
                dialog.dismiss();
            }
        });

        // Steps down by one second, but only from 1.2 s or more, so this button never takes the
        // value below 0.2; empty input counts as 10.
        iv_minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Float duration = 10.0f;
                if (!TextUtils.isEmpty(editText.getText().toString())) {

                    duration = Float.parseFloat(editText.getText().toString());

                }

                if (duration >= 1.2f) {
                    float durationF = duration - 1.0f;

                    editText.setText(String.valueOf(durationF));
                }
            }
        });

        // Steps up by one second from the current value, or from 10 when empty; the upper limit is
        // checked only by the OK button.
        iv_plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Float duration = 10.0f;

                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    duration = Float.parseFloat(editText.getText().toString());
                }
                duration = duration + 1.0f;
                editText.setText(String.valueOf(duration));
            }
        });
    }

    /**
     * update tab selection
     */
    private void updateTabSelection() {
        // Mode 0 highlights the first tab of the first group, shows its page and slides the
        // indicator from sliderOffset to that tab.
        if (editorMode == 0) {
            isTabReset = true;
            currentTab2 = 0;
            mTabRadio0.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.theme_color));
            mClipButtonFirst.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
            mTabRadio2.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
            mTabRadio3.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));

            showFirstTab(currentTab2, true);
            mTabRadio0.setChecked(true);
            TranslateAnimation animation = new TranslateAnimation(sliderOffset, mRadioGroup.getChildAt(0).getLeft(), 0, 0);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));

            // Keeps the indicator at its end point after the animation.
            animation.setFillAfter(true); //True:图片停在动画结束位置
            mTabSlider.startAnimation(animation);
            // Stores the new position so the next animation starts from where this one ended.
            sliderOffset = mRadioGroup.getChildAt(0).getLeft();

        } else if (editorMode == 2) {
            // Mode 2 does the same for the second group, unchecking the other three buttons
            // explicitly.
            isTabReset = true;
            currentTab2 = 0;
            mTabRadioSecond0.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.theme_color));
            mTabRadioSecond1.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
            editRadio.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
            mTabRadioSecond3.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
            showSecondTab(currentTab2, true);
            mTabRadioSecond0.setChecked(true);
            mTabRadioSecond1.setChecked(false);
            editRadio.setChecked(false);
            mTabRadioSecond3.setChecked(false);
            TranslateAnimation animation = new TranslateAnimation(sliderOffset, mTabGroupSecond.getChildAt(0).getLeft(), 0, 0);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
            animation.setFillAfter(true); // True:图片停在动画结束位置
            indicatorImage.startAnimation(animation);
            sliderOffset = mTabGroupSecond.getChildAt(0).getLeft();

        }
    }

    /**
     * 云眼版工具栏初始化
     * */
    private void bindCloudEyeMusicViews() {//创建配乐布局
        // Binds the music row views by id. The listeners set below dereference these fields, so
        // this must run after the content view holds these ids.
        previewFrame = (FrameLayout) findViewById(R.id.editor_dynamic_toolbox_cloud_eye);
        bottomToolbar = (LinearLayout) findViewById(R.id.ln_click_add_music_cloud_eye);
        mThemeSoundRow = (LinearLayout) findViewById(R.id.ln_click_replace_music_cloud_eye);
        infoPanel = (RelativeLayout) findViewById(R.id.rl_delete_music_cloud_eye);
        mThemeSoundName = (TextView) findViewById(R.id.tv_music_name_cloud_eye);
        durationText = (TextView) findViewById(R.id.tv_music_duration_cloud_eye);

        // One listener serves all three music views and dispatches on the clicked view's id. Add
        // and replace do the same thing: log the same analytics event and open the music picker.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ln_click_add_music_cloud_eye:
                        MobclickAgent.onEvent(appContext, "DUMMY_MUSIC_CLICK");
                        openMusicPicker();
                        break;
                    case R.id.ln_click_replace_music_cloud_eye:
                        MobclickAgent.onEvent(appContext, "DUMMY_MUSIC_CLICK");
                        openMusicPicker();
                        break;
                    case R.id.rl_delete_music_cloud_eye:
                        StatisticsUtil.recordEvent("点击删除已添加配乐", new JSONObject());
                        // Removal only happens when both the timeline manager and the player
                        // exist. Without them the click is ignored and the views keep their
                        // current visibility.
                        if (timelineManager != null && mPlayer != null) {
                            if (mPlayer.isPlaying())
                                setPlayState(mPlayer.isPlaying(), true);
                            if (mediaDatabase.getSoundList() != null) {
                                // Only the first entry of the sound list is dropped.
                                // upCameraClipAudio then runs on the edited project, and the
                                // project is handed to timelineManager so playback uses the
                                // shortened list.
                                mediaDatabase.getSoundList().remove(0);
                                mediaDatabase.upCameraClipAudio();
                                timelineManager.updateMediaDatabase(mediaDatabase);
                            }
                            // Puts the panel back into its no-music state: the add entry shows,
                            // and the replace row, duration and info panel hide.
                            bottomToolbar.setVisibility(View.VISIBLE);
                            mThemeSoundRow.setVisibility(View.GONE);
                            durationText.setVisibility(View.GONE);
                            infoPanel.setVisibility(View.GONE);
                            if(topBar.getVisibility() == View.VISIBLE){
                                topBar.setVisibility(View.GONE);
                            }
                            // Saves the project after the UI is reset, so the removal survives
                            // leaving the editor.
                            saveProject();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        bottomToolbar.setOnClickListener(listener);
        mThemeSoundRow.setOnClickListener(listener);
        infoPanel.setOnClickListener(listener);

    }

    /**
     * Binds the settings rows and gives each one a listener that opens its own dialog. soundBar is
     * assigned before refreshSoundBarVisibility runs, because that method dereferences it.
     */
    private void bindSettingsViews() {
        extraLayout = (LinearLayout) findViewById(R.id.ln_editor_settings_cloud_eye);
        soundBar = (LinearLayout) findViewById(R.id.ll_settings_duration_cloud_eye);

        // If mediaDatabase is still null here, the duration row keeps the visibility set in the
        // layout.
        refreshSoundBarVisibility();

        LinearLayout resolutionLayout = (LinearLayout) findViewById(R.id.ll_settings_resolution_cloud_eye);
        LinearLayout backgroundLayout =  (LinearLayout) findViewById(R.id.ll_settings_background_cloud_eye);
        LinearLayout musicFadeLayout = (LinearLayout) findViewById(R.id.ll_settings_music_cloud_eye);



        soundBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBatchDurationDialog();
            }
        });

        resolutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoModeDialog();
            }
        });

        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(appContext,"CLICK_VIDEO_SETTING_BACKGROUND");
                showBackgroundDialog();
            }
        });



        musicFadeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMusicFadeDialog();
            }
        });
    }

    /**
     * The switch starts from the stored music-fade setting. Toggling it only updates flagDn and
     * logs an on or off event. Leaving without OK drops the change, but flagDn keeps the last
     * toggled value until the dialog is opened again.
     */
    private void showMusicFadeDialog(){
        final Dialog dialog = DialogUtil.createSettingsDialog(appContext);
        SwitchButton sb = (SwitchButton)dialog.findViewById(R.id.sb_setting_music_fade);
        flagDn = com.obsavel.videoeditor.AppSettings.isMusicFadeEnabled(appContext);
        sb.setChecked(flagDn);
        sb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                flagDn = isChecked;
                if(isChecked){
                    MobclickAgent.onEvent(appContext, "MUSIC_FADE_ON", "音乐淡入淡出开启");
                }else {
                    MobclickAgent.onEvent(appContext, "MUSIC_FADE_OFF", "音乐淡入淡出关闭");
                }

            }
        });
        Button ok=(Button)dialog.findViewById(R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the setting only on confirm. For example, toggling on and then off before
                // OK stores false.
                com.obsavel.videoeditor.AppSettings.setMusicFadeEnabled(appContext, flagDn);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the duration row only when the project has no video; a project with any video hides
     * it. Calling this before bindSettingsViews with a non-null project fails, because soundBar is
     * still null.
     */
    public void refreshSoundBarVisibility(){
        if (mediaDatabase != null){
            if(mediaDatabase.hasVideo()){
                soundBar.setVisibility(View.GONE);
            }else {
                soundBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showAdDialog() {
        // The ad dialog opens when at least one of the four ad providers has loaded material.
        // Otherwise a network error toast appears and no dialog is created.
        if (BaiDuAdMaterialPro.getInstance().isLoaded()
                    || FaceBookAdMaterialPro.getInstace().isLoaded()
                    || BatMobiAdMaterialPro.getInstance().isLoaded()
                    || AvazuAdMaterialPro.getInstance().isLoaded()) {
                // The shared static is set before the dialog is built and shown.
                AdConfig.AD_DIALOG_SHOW_ID = 4;
                // The dialog is kept in a field, so a later call replaces the reference to the
                // earlier dialog.
                adDialog = new MaterialAdDialog(appContext,
                        R.style.fade_dialog_style);
                adDialog.show();

        } else {
            ToastUtil.showToast(R.string.network_connect_error, -1, 0);
        }

    }

    /**
     * Stops the preview where it is: the player pauses and resets, and the sound services pause
     * with it.
     */
    private void resetPlayerView() {
        if (mPlayer != null) {
            mPlayer.pause();
            mPlayer.resetState();
        }
        pauseAllServices();
    }

    /**
     * Last step of init(): binds the volume bar and shows the project's length on the views bound
     * above it.
     */
    private void initData() {
        initVolumeSeekBar();
        if (mediaDatabase != null) {
            endTimeText.setText(SystemUtility.getTimeMinSecFormt(mediaDatabase.getTotalDuration()));
            progressSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000f);
        }
    }

    /**
     * Both tab indicators start under their first tab.
     */
    private void initIndicator() {
        indicatorLeft = 0;
        sliderOffset = 0;
    }

    /**
     * Binds the rows shown by the music and settings tabs; initViews shows the first tab right
     * after this.
     */
    private void initTabRadios() {
        bindCloudEyeMusicViews();
        bindSettingsViews();
    }

    /**
     * addClip found the opened video too big (status 7): the user is told and the editor closes.
     */
    private void onVideoTooBig() {
        ToastUtil.showToast(R.string.too_big_video);
        finishWithFailure();
    }

    /**
     * The storage in use is too small for an export but the other one has room: the same switch
     * and tip as startEditorActivity, which the editor's own export uses for this case.
     */
    public static void showChangeStorageDialog(Context context, int tipRes, int targetStorage) {
        startEditorActivity(context, tipRes, targetStorage);
    }
}
