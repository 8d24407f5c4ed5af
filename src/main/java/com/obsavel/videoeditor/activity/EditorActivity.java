/*
 * Holds the state of the video editing screen. Static fields carry process-wide values: screen
 * size, the current instance, the last stored frame and fixed resource tables. Instance fields
 * hold views, adapters, playback, export and service state. The activity is itself the listener
 * for clicks, touches, seek bar moves and material downloads, so every such callback arrives at
 * this one object. Bus events reach it through the inner EditorEventListener, which forwards only
 * ids 6 to 9 to onEditorEventReceived. Instance fields without initialisers start at Java defaults
 * (0, false or null) until assigned.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.umeng.socialize.UMShareListener;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.adapter.BackgroundSelectAdapter;
import com.obsavel.videoeditor.adapter.EffectListAdapter;
import com.obsavel.videoeditor.adapter.MediaListAdapter;
import com.obsavel.videoeditor.adapter.ToolboxAdapter;
import com.obsavel.videoeditor.entity.BackgroundItem;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.theme.ThemeManager;
import com.obsavel.videoeditor.tool.LoadingDialog;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.view.download.DownloadHelper;
import hl.productor.player.Player;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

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
            switch (event.getId()) {
                // Ids 6, 7 and 8 have no body and fall through to the shared call. For example, id
                // 7 runs onEditorEventReceived exactly once, the same as id 9.
                case 6:
                case 7:
                case 8:
                case 9:
                    // Runs on whatever thread delivers the event, because onEvent does no thread
                    // switching of its own.
                    EditorActivity.this.onEditorEventReceived();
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
    public static int screenWidth;
    public static int screenHeight;
    public static Context appContext;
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
    public static String[] musicTabTags = {"", ""};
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
    private int currentTab;
    private RelativeLayout editorContainer;
    private RadioGroup tabRadioGroup;
    private ImageView tabSlider;
    private boolean isTrimming;
    private HorizontalListView themeListView;
    private EffectListAdapter themeAdapter;
    private EffectListAdapter effectAdapter;
    private ToolboxAdapter toolboxAdapter;
    private Button batchEditorButton;
    private boolean isLoading;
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
    private LinearLayout bottomToolbar;
    private RelativeLayout bottomBar;
    private RadioGroup tabGroupEnd;
    private ImageView watermarkIcon;
    private RelativeLayout editLayout;
    private LinearLayout headerBar;
    private LinearLayout mosaicBar;
    private LinearLayout drawBar;
    private RelativeLayout clipPanel;
    private boolean exportEnabled;
    private RelativeLayout fxLayout;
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
    private boolean autoPlayDisabled;
    private boolean exitRequested;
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
    private TextView soundDurationText;
    private LinearLayout noSoundLayout;
    private LinearLayout themeSoundRow;
    private LinearLayout filterBar;
    private LinearLayout tabGroupLayout;
    private LinearLayout editBar;
    private HorizontalListView soundListView;
    private EffectListAdapter soundAdapter;
    private HorizontalListView clipListView;
    private MediaListAdapter fxAdapter;
    private MediaListAdapter fxAdapter2;
    private String exportName;
    private String musicPath;
    private EditorEventListener eventListener;
    private boolean isServiceBound;
    private long lastClickTime;
    private boolean isReceiverRegistered;
    private int batchClipDuration;
    private int batchDurationMode;
    private int batchTransDuration;
    private int batchDurationProgress;
    /**
     * In the Facebook SDK, results of a ShareDialog reach its callbacks only when onActivityResult
     * is passed on to this CallbackManager.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private int contestId;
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
    private DownloadHelper downloadHelper;
    private View menuView;
    private RelativeLayout musicNewLayout;
    private BackgroundItem backgroundItem;
    private boolean hasImageClip;
    private SeekBar durationSeekBar;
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
     * Blank finals: each is fixed once at construction and cannot be reassigned afterwards, so
     * they behave as per-instance constants.
     */
    private final String tag;
    private final int stateNone;
    private final int stateIdle;
    private final int statePlaying;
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
    int exportHeight;
    int exportFormat;
    int exportQuality;
    int exportMode;
    Dialog exportDialog;
    SeekBar exportSeekBar;
    TextView exportProgressText;
    boolean exportSucceeded;
    boolean exportCancelled;
    private int curPlayTime;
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
    private Player player;
    private int applyThemeId;
    private boolean applyingTheme;
    private float dragScale;
    private float pivotX;
    private int lomoHeight;
    private String[] materialNames;
    private String[] tempTransArray;
    private ClipManager timelineManager;
    private boolean layoutsInitialized;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private int curClipIndex;
    private int clipCount;
    private String exportOrdinal;
    /**
     * A PowerManager.WakeLock keeps the device awake for as long as it is held, so an acquired
     * lock has to be released before the device can sleep again.
     */
    private PowerManager.WakeLock wakeLock;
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
    private boolean ignoreCheckChange;
    private int exportAdCount;
    private int enAdTip;
    private int backgroundTapCount;
    private UMShareListener shareListener;
    private float startTrimOffset;
    private float endTrimOffset;
    private boolean clipsChanged;
    private int targetDuration;
    private boolean isMediaResetting;
    private boolean playInHomeInvisible;
    private boolean showComment;
    private int scoreInterval;
    private float curPlayTimeFloat;
    /**
     * Android delivers onServiceConnected and onServiceDisconnected per connection object, so a
     * separate connection for each of the three services keeps their callbacks apart.
     */
    private ServiceConnection audioServiceConnection;
    private ServiceConnection voiceServiceConnection;
    private ServiceConnection fxSoundServiceConnection;
    /**
     * Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered. Checking isReceiverRegistered before unregistering avoids that exception.
     */
    private BroadcastReceiver receiver;
    private boolean loadingProgress;
    private boolean isDisabled;
    /**
     * Final, so this Handler reference cannot be replaced after construction. A Handler runs
     * posted work on the thread of the Looper it is bound to.
     */
    final Handler handler;
    private Handler downloadHandler;
    private View.OnClickListener exportClickListener;
    private long lastClickTime2;
    private long lastTouchTime;
    private View.OnTouchListener touchListener;
    private BackgroundSelectAdapter backgroundAdapter;
    private Dialog backgroundDialog;
    private RadioGroup backgroundRadioGroup;
    private int fixedClipDuration;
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
}
