/*
 * Implements the screen for adding text overlays to a video project. onCreate reads a
 * MediaDatabase and the preview size from the launching Intent, removes appended head and tail
 * clips from the editable clip list while keeping them and the head's duration as a time offset,
 * copies the current text list on a worker thread, and then sets up views and buttons. Three bound
 * sound services are each given the project's lists and the preview player once they connect. A
 * handler turns material download messages into progress updates in the effect list. Back
 * navigation depends on the caller's "editor_type" string.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.EffectAdapter;
import com.obsavel.videoeditor.adapter.FontListAdapter;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.paintviews.ColorPickerOvalView;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.TextToken;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.ClipUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.view.RobotoBoldButton;
import hl.productor.player.PreviewPlayer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import com.obsavel.videoeditor.ads.AvazuAdMaterialPro;
import com.obsavel.videoeditor.ads.BaiDuAdMaterialPro;
import com.obsavel.videoeditor.ads.BatMobiAdMaterialPro;
import com.obsavel.videoeditor.ads.FaceBookAdMaterialPro;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.config.ResourceCatalog;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.entity.EffectItem;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.service.FxBgExportService;
import com.obsavel.videoeditor.statistics.MaterialStatistics;
import com.obsavel.videoeditor.subtitle.SubtitleFileWriter;
import com.obsavel.videoeditor.tool.AdPopupWindow;
import com.obsavel.videoeditor.tool.TipPopup;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DateUtil;
import com.obsavel.videoeditor.util.EaseUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.FontPathUtils;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxEngineState;
import hl.productor.fxlib.FxGlobal;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaType;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MyFontEntity;
import org.xvideo.videoeditor.database.VideoEditData;
import text.measure.util.TextMeasureUtil;

public class ConfigTextActivity extends BaseActivity implements
		MaterialDownloadListener, TextTimelineView.TimelineListener {

	/**
	 * Static, so every onCreate overwrites it for all instances; together with screenHeight it is
	 * the fallback size when the Intent carries no GL preview size.
	 *
	 * Used in initViews as the preview container's height, with its width matching the parent.
	 *
	 * Screen size; isEnoughSpace2 uses only the larger and smaller of the two values, so
	 * orientation does not matter.
	 *
	 * Not read in the methods below; glViewWidth and glViewHeight are the sizes used for
	 * positioning.
	 *
	 * Shared by all instances and used to size the popup: its height is half this width plus the
	 * tab height, so 1080 gives 540 plus the tab height.
	 *
	 * Screen dimensions shared by all instances; computeVideoSize clamps both preview dimensions
	 * to them and derives its fixed-ratio heights from screenWidth.
	 */
	private static int screenWidth = 0; // 屏幕宽度
	private static int screenHeight = 0; // 屏幕高度

	/**
	 * onCreate resets this to false and sets it to true only when the locale code starts with
	 * "ar-" or "fa-"; it is public static so other classes can read it.
	 *
	 * Static, so the value is shared by every instance and outlives this screen.
	 *
	 * Static, so the value is shared across instances; isDrawShowing is set true when a remaining
	 * text is reselected after a delete.
	 */
	public static boolean isEditing = false;
	/**
	 * Cleared when backing out to GifTrimActivity.
	 *
	 * Static, so it is shared across instances. It is set when a text's overlay is being drawn,
	 * and cleared on scroll, drag start, exit and destroy.
	 *
	 * Reset to false each time addTextEntity runs, right before the canvas is told to draw.
	 *
	 * Set to true when the preview container is tapped and to false when the preview button is
	 * tapped.
	 */
	public static boolean isDrawShowing = false;
	/**
	 * GLViewWidth
	 *
	 * Static GL view size. onTouchCell compares it with the size recorded in the text entity to
	 * decide whether the newly selected text must be refitted.
	 *
	 * Preview surface size, shared statically. It must be nonzero before an export check, because
	 * isEnoughSpace2 divides by both values.
	 *
	 * Static preview surface size. It sizes both the player view and the overlay container, and is
	 * returned in the result extras.
	 *
	 * Current preview size in pixels; fitCurrentText compares it with each text's recorded
	 * textModifyView size to get the scale ratio, and texts take it as their new reference size
	 * after a fit.
	 *
	 * Preview surface size; addTextEntity uses it to centre and clamp offsets, to size subtitle
	 * files and to place gravity cells.
	 *
	 * Static width handed to SubtitleFileWriter when an effect-mode-1 subtitle is rewritten; it
	 * stays 0 until some other code sets it.
	 *
	 * Width passed to SubtitleFileWriter.writeSubtitleFile whenever a color or alpha change
	 * rewrites the subtitle file of an effect-mode-1 text.
	 *
	 * Static GL view size; it is the fallback preview size when no clip data exists, and the width
	 * passed to SubtitleFileWriter when alignment changes.
	 */
	public static int glViewWidth = 0;
	/**
	 * GLViewHeight
	 */
	public static int glViewHeight = 0;
	public static boolean isAutoPlayEnabled = true;

	/**
	 * Stores constructed material data
	 *
	 * Project that is checked, changed (draft and software-mode fields) and sent to the export
	 * screen or service.
	 */
	private MediaDatabase mediaDatabase;
	private FrameLayout previewContainer;
	/** 预览播放控件按钮 */
	private Button previewButton; //播放按钮
	private TextView currentTimeView;
	private TextView currentTimeView2; //拖拽时实时显示的时间
	private TextTimelineView timelineView; //字幕时间轴
	private ImageButton addTextButton; //添加新字幕
	private ImageButton toolButton; //删除字幕
	int lastTimeline;
	/**
	 * Filled by a worker thread started in onCreate with copies made by ClipUtil.copyTextEntities,
	 * so it stays null until that thread runs and has no entries when the project has no text
	 * list.
	 *
	 * Put back into mediaDatabase by exitWithResult when the editor result is discarded, which
	 * undoes every text change made on this screen.
	 */
	private ArrayList<TextEntity> originalTextList;
	private Thread copyThread;
	private RelativeLayout containerLayout;
	private FrameLayout commonPreviewContainer; //放置预览播放器的容器
	/**
	 * Preview player; paused in onPause, resumed in onResume, and stopped and released when a GIF
	 * resolution is chosen.
	 */
	private PreviewPlayer player; //预览播放器
	private ClipManager clipManager;
	private Handler handler;
	private ConfigTextActivity activityContext;
	private TextToken textToken;
	private FreePuzzleView puzzleView;
	private Button addButton;
	private Button confirmButton;
	private Toolbar toolbar;
	private LinearLayout fontLayout;
	private List<String> fontNameList;
	private RecyclerView fontRecyclerView;
	private FontListAdapter fontAdapter;
	/**
	 * Name of the calling screen; "gif_video_activity" or "gif_photo_activity" selects the GIF
	 * export path on the tick action.
	 */
	private String callerActivityName;
	private int currentTabIndex;
	/**
	 * One-shot flag. findTextEntityForRenderTime clears it as soon as it reads it, so the end-time
	 * nudge happens at most once per setting.
	 */
	private boolean isRenderTimeAdjusting;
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
	 * True from onMoveText(true) until the next non-rotation release in onUpDateChanged. While
	 * true, onClick does nothing and moves append path segments.
	 *
	 * While true, playback is recording a movement path for currentText. When playback ends, the
	 * recorded entries are stored on the text and its end time is stretched to the end of the
	 * timeline.
	 */
	private boolean isMoveDrag; //是否持续拖动中
	/**
	 * Set when a scroll lands on no text, or outside currentText's span. While it is set,
	 * updateTextButtons never shows Add/Confirm, and touch-up locks the timeline.
	 *
	 * Mirrors the lock that deleteCurrentText places on timelineView.
	 */
	private boolean isTimelineLocked;
	/**
	 * Snapshot taken at edit or move start. In effectMode 1 the live scale is base times gesture
	 * scaleX, so with base 1.2 and scaleX 1.5 the subtitleScale becomes 1.8.
	 *
	 * Taken from the entity's subtitleScale each time an effect-mode-1 title is applied.
	 */
	private float baseSubtitleScale; //基准字幕scale
	/**
	 * The text being edited. It is null until onTouchCell selects a token or a move falls back to
	 * findTextEntityForRenderTime at the current playback time.
	 *
	 * The text being added or edited, shared by the dialogs, the token listeners and toggleMirror;
	 * addTextEntity clears it and sets it again.
	 *
	 * The text entity the panels edit; null means nothing is selected, and every listener checks
	 * for null before changing anything.
	 *
	 * Text entity being edited, or null when no text is selected. Tabs 0 and 3 fall back to
	 * defaults in that case, and effect or font clicks change nothing.
	 *
	 * Text entity being edited; every style handler returns immediately when it is null.
	 */
	private TextEntity currentText;
	/**
	 * Controls whether the tick action is shown; onPrepareOptionsMenu reads it each time the menu
	 * is prepared.
	 */
	private boolean isPopupShowing;
	private boolean isReceiverRegistered;
	private boolean isExportServiceBound;
	/**
	 * Color changes are applied only while this popup is showing; the same window is also handed
	 * to the font adapter.
	 */
	private PopupWindow configPopupWindow = null;
	private ImageView indicatorImage;
	/**
	 * The appended clip taken off the front of the clip list in onCreate; null when the first clip
	 * is not an append clip. tailClip follows the same rule for the last clip.
	 *
	 * Reinserted at index 0 of the clip array on exit.
	 */
	private MediaClip headClip;
	/**
	 * Reinserted at the end of the clip array on exit, after headClip has been put back.
	 */
	private MediaClip tailClip;
	private Handler popupHandler;
	private SeekBar alphaSeekBar;
	private TextView alphaValueText;
	/**
	 * loading font list flag
	 */
	private boolean fontsLoaded;
	/**
	 * loading font list time out flag
	 */
	private boolean fontLoadTimedOut;
	private ExcitationAdDialog adDialog;
	private Dialog installDialog;
	/**
	 * True while only the current text's span is being previewed. Reaching that span's end pauses
	 * the player and rewinds to the text's start instead of continuing.
	 */
	private boolean previewStatus = false;
	private RobotoBoldButton confirmButton2;
	private LinearLayout effectLayout;
	private RecyclerView effectRecyclerView;
	private EffectAdapter effectAdapter;
	private LinearLayout colorLayout;
	private ColorPickerSeekBar colorSeekBar;
	private ColorPickerOvalView colorPanel;
	/**
	 * Holds the worker most recently started by the color seekbar; every color change replaces
	 * this reference with a freshly started thread.
	 */
	private Thread colorThread;
	private DisplayMetrics displayMetrics;
	private RelativeLayout settingLayout;

	private ImageView boldButton;
	private ImageView italicButton;
	private ImageView shadowButton;
	private ImageView alignLeftButton;
	private ImageView alignCenterButton;
	private ImageView alignRightButton;

	/**
	 * Font keys added after the scanned fonts in refreshFontList. An entry equal to "9" is skipped
	 * there because "9" is always placed second.
	 */
	List<String> defaultFontNames;
	/**
	 * List handed to fontAdapter. It stays null until tab 2 is first opened, which triggers
	 * loadLocalFonts, and it is replaced with a new empty list on each scan.
	 */
	List<String> fontList;
	List<View> viewList;

	RadioGroup tabGroup;
	ViewPager pager;

	/** The TAG for logging */
	private final String activityTag = "ConfigTextActivity";
	/**
	 * Clip index seen at the previous progress update. A change means playback crossed a clip
	 * boundary and the preview frame may need refreshing.
	 */
	int lastClipIndex = -1;
	/**
	 * Set in initPreview from clipManager.getTimeline().getTotalDuration(), in seconds. End-thumb seeks are clamped just
	 * below it, and findTextEntityForRenderTime uses it to pick the nudge direction.
	 *
	 * Used as the end of the usable time range in seconds: endTime is never set beyond it, and it
	 * is filled from the total duration when it is still 0.
	 */
	float lastCenterX = 0.0F;
	/**
	 * Paths relative to PathConfig.getMaterialPath(); the GIF cleanup thread deletes those not
	 * used by an effectMode 1 text entry.
	 *
	 * Paths relative to PathConfig.getMaterialPath(). On exit each one is deleted unless a kept text still
	 * refers to it.
	 *
	 * Gathers the subtitle file path each time a subtitle file is written or configured.
	 *
	 * Gets one more entry, the regenerated subtitle file path, on every effect-mode-1 applyTitle
	 * call; nothing here removes entries.
	 *
	 * Receives the subtitle path each time a file is rewritten, so the same path can appear many
	 * times.
	 *
	 * Gets a subtitle file path appended on each alignment change of an effectMode 1 text, so the
	 * same path can appear several times.
	 */
	List<String> subtitlePaths = new ArrayList<>();
	/**
	 * Set when exportServiceConnection connects and set back to null on disconnect, so check it
	 * for null before use.
	 */
	Messenger messenger = null;
	/**
	 * Passed to every export target as the "tag" extra.
	 */
	int exportTag = 0;
	/**
	 * True only when onPause found the player playing; onResume clears it and schedules the
	 * resume.
	 */
	boolean flag = false;
	ArrayList<String> exportPaths = new ArrayList<>();
	/**
	 * Passed to the export target unchanged as the "ordinal" extra.
	 */
	int exportOrdinal = 0;
	int selectedTab = 0;
	float curTime = 0.0F;
	int selectedTextIndex = -1;
	boolean isFirstLoad = true;
	/**
	 * A null reference means not connected; an is*Bound flag means bound. The unbind methods reset
	 * both, and the bind methods test both to choose between reusing and binding.
	 */
	private AudioClipService audioClipService = null;
	private VoiceClipService voiceClipService = null;
	private FxSoundService fxSoundService = null;
	private boolean isAudioBound = false;
	private boolean isVoiceBound = false;
	private boolean isFxBound = false;
	private boolean isPlaying = false;
	private int pendingIndex = -1;
	/**
	 * Key of the selected font, either a numeric string or a key from fontEntityMap. indexOfFont
	 * turns it into the adapter's selected position.
	 */
	private String fontPath = "9";
	/**
	 * Time window in seconds of the text being added; addTextEntity may shorten endTime to fit an
	 * effect's length.
	 *
	 * Timing snapshot taken from currentText before it is removed, so the re-added text keeps the
	 * same span and the player can seek to its start.
	 */
	private float startTime = 0.0F;
	private float endTime = 0.0F;
	/**
	 * When non-empty and the call asks for it, a new text copies the selected timeline text or
	 * takes this path as its effect.
	 */
	private String fontPath2 = null;
	/**
	 * Last color reported by the seekbar; the color worker thread reads it to decide whether the
	 * text actually changed.
	 */
	private int selectedColor = -1;
	private float textSize = 50.0F; // 文本字体大小 //字幕大小
	/**
	 * textSize is raised to 100 for short titles on large screens only while it still equals this
	 * default.
	 */
	private float defaultTextSize = 50.0F; // 文本框初始默认字体大小

	private String[] fontTypeNames = { "AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT",
			"POINTY", "HELVETICA_NEUE_LT_PRO_BD", "UN_FINISHED", "FUTURA_MD_BT",
			"DIDOT", "BIRTH_OF_A_HERO", "HELVETICA_INSERAT_LT" };

	private int popupDelay = 0;
	private int effectIndex = 500;
	/**
	 * Seconds. It is passed to player.setRenderTime() when the preview is built, and is nudged by 1 ms in
	 * findTextEntityForRenderTime.
	 *
	 * Render time in seconds; every use multiplies it by 1000 to get milliseconds for the player,
	 * the timeline and the time label.
	 */
	private float editorRenderTime = 0.0F;
	/**
	 * The preview is started on the range clipIndex to clipIndex + 1 via player.setClipRange().
	 */
	private int clipIndex = 0;
	private boolean hasWindowFocus = true;
	/**
	 * X position where the tab indicator currently rests; it is the start point of the next slide
	 * animation.
	 */
	private int indicatorX = 0;
	private boolean isLocked = false;
	private int savedScreenWidth = 0;
	/**
	 * onBackPressed reads this to choose between the save-confirmation dialog and a direct exit.
	 *
	 * Boxed flag, set to true on every gesture release in onUpDateChanged, even when no text is
	 * selected.
	 *
	 * Boxed flag set true by deletion and by time edits; nothing in this file resets it.
	 *
	 * Set to true when an effect click rebuilds the current text with a different effect.
	 */
	private Boolean isTextChanged = false;
	/**
	 * The removed head clip's duration, or 0 without one. The voice service adds it to the
	 * player's millisecond render time when it seeks.
	 */
	private int timelineOffset = 0;
	/**
	 * Set only when the puzzle view had no centre yet; read once in onInitCell to move the new
	 * token back onto the stored offset, then cleared.
	 *
	 * Set by addTextAtCurrentTime when the canvas centre was still (0,0); the first token change
	 * then moves the canvas centre to the text's stored offset and clears the flag.
	 */
	private boolean needsCenterOffset = false;
	/**
	 * Message 8 reloads clips only when this is set.
	 */
	private boolean needsReload = false;
	/**
	 * Once the first onTouchCell selection has run, the one-off refit for a changed view size is
	 * skipped.
	 */
	private boolean isViewSizeAdjusted = false;
	/**
	 * Gates the reload in onWindowFocusChanged so the rebuild runs once per set, not on every
	 * focus change.
	 */
	private boolean isDirty = true;
	private boolean hasInitialized = true;
	/**
	 * When false at resume, the font list is refreshed; onResume resets it every time, so a true
	 * value skips exactly one refresh.
	 */
	private boolean isFloatPermissionChecked = false;
	private String exportFileName = "";
	private int screenHeight2 = 0;
	private String pendingFontName = "";
	private String selectedFontName = "";
	private boolean isTextAdded = false;
	private FxMoveDragEntity currentMoveDrag = null;
	/**
	 * Null outside a recording. It is created in onMoveText(true) and cleared once onUpDateChanged
	 * has merged it.
	 *
	 * Buffered path entries, added in full only when currentText has no path entries yet.
	 */
	private List<FxMoveDragEntity> moveDragEntities = null; //用于保留拖动值用于判断拖动结束的状态

	/**
	 * Only holds a Messenger for the bound service's binder. It does not send anything itself.
	 *
	 * unbindAudioService unbinds only if this connection is non-null.
	 */
	private ServiceConnection exportServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			messenger = new Messenger(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			messenger = null;
		}
	};

	/**
	 * When the service connects, it loads f_music, which is passed as both arguments, and the
	 * project sound list, starts playback and attaches the preview player. It reads mediaDatabase,
	 * so the binding must happen after onCreate has loaded it.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioClipService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			audioClipService = ((AudioClipService.LocalBinder) binder).getService();
			if (audioClipService != null) {
				audioClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
				audioClipService.setSoundClips(mediaDatabase.getSoundList());
				audioClipService.startPlay();
				audioClipService.setPlayerView(player);
			}
		}
	};

	private ServiceConnection voiceServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			voiceClipService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			voiceClipService = ((VoiceClipService.LocalBinder) binder).getService();
			if (voiceClipService != null) {
				voiceClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
				voiceClipService.setSoundClips(mediaDatabase.getVoiceList());
				// Converts seconds to milliseconds and adds the head offset. For example, a render
				// time of 1.5 s with a 2000 ms head clip seeks to 3500 ms. The second argument
				// passes whether the player is playing right now.
				voiceClipService.seekTo((int) (player.getRenderTime() * 1000.0F)
						+ timelineOffset, player.isPlaying());
				voiceClipService.startPlay();
				voiceClipService.setView(player.getRenderView());
			}
		}
	};

	private ServiceConnection fxServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			fxSoundService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			fxSoundService = ((FxSoundService.LocalBinder) binder).getService();
			if (fxSoundService != null) {
				fxSoundService.setClips(mediaDatabase.getFxSoundEntityList());
				if (player != null) {
					// Seeks to the render time in milliseconds, so 1.5 s becomes 1500. The seek is
					// skipped when no player exists yet, but startPlay still runs.
					fxSoundService.setTimeline((int) (player.getRenderTime() * 1000.0F));
				}
				fxSoundService.startPlay();
				fxSoundService.setRenderView(player.getRenderView());
			}
		}
	};

	private boolean isMoveMode = false;
	private float moveStartX = 0.0F;
	private float moveStartY = 0.0F;
	private int thumbSize = 45;
	private int thumbSpacing = 10;
	private int minTextSize = 25;
	private boolean isUpdating = false;
	/**
	 * Set when the "more_font" entry opens the font store. The next loadLocalFonts then skips the
	 * timeout fallback and always refreshes on scan success, then clears the flag.
	 */
	private boolean openingFontStore = false;
	private boolean hasAddedTextDuringRestart = false;
	/**
	 * Alpha from 0 to 255, tracked live by the alpha seekbar and committed to the text only when
	 * the drag ends.
	 *
	 * Alpha on a 0 to 255 scale; tab 3 uses it directly as the seek bar progress and shows it as a
	 * percentage.
	 */
	private int textAlpha = 255;
	/**
	 * Alignment to reuse; it is 0 unless the text's alignment differs from its initial alignment.
	 */
	private int textAlign = 0;
	private boolean hasScrolledThisDown = false;

	/**
	 * Dispatches on msg.what: 3 is a failed download, 4 is a finished one and 5 is progress. Rows
	 * are found by the view tags "pb", "iv_down" and "tv_process" with the material id appended,
	 * so only rows currently bound in effectRecyclerView change.
	 *
	 * Download Message Handler
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				// 下载中断或失败
				SiteInfoBean siteInfo = (SiteInfoBean) msg.getData()
						.getSerializable("item");
				if (siteInfo != null) {
					if (effectAdapter != null) {
						effectAdapter.notifyDataSetChanged();
					}
					// Picks the failure message. If free space is below the bytes still needed,
					// the storage-full toast shows. For example, fileSize 10 MB with 4 MB
					// downloaded needs 6 MB. Otherwise the network toast shows only when offline,
					// and no toast appears when online with enough space.
					if (MaterialDownloadManager.getAvailableSpace() < (siteInfo.fileSize - siteInfo.downloadLength)) {
						ToastUtil.show(
								R.string.download_sd_full_fail,
								-1, 0);
					} else {
						if (!NetworkUtil.isNetworkConnected(activityContext)) {
							ToastUtil.show(
									R.string.network_bad,
									-1, 0);
						}
					}
				}
				break;
			case 4:
				// 下载完毕
				Bundle bundle = msg.getData();
				int itemID = bundle.getInt("materialID");
				if (effectRecyclerView != null) {
					ProgressBar pb = (ProgressBar) effectRecyclerView
							.findViewWithTag("pb" + itemID);
					if (null != pb && pb.getVisibility() != View.GONE) {
						pb.setVisibility(View.GONE);
					}
					ImageView iv = (ImageView) effectRecyclerView
							.findViewWithTag("iv_down" + itemID);
					if (null != iv && iv.getVisibility() != View.GONE) {
						iv.setVisibility(View.GONE);
					}
				}
				if (effectAdapter != null) {
					// Sets the selection to the current text's subtitleU3dId before the list is
					// replaced with the items from buildTextStyleItems().
					if (currentText != null)
						effectAdapter.setSelectedId(currentText.subtitleU3dId);
					effectAdapter
							.setItems(buildTextStyleItems());
				}
				break;
			case 5:
				// 下载中
				Bundle bundle2 = msg.getData();
				int itemID2 = bundle2.getInt("materialID");
				int process = bundle2.getInt("process");
				// A progress of 0 skips the whole update, so the bar and percentage text appear
				// only with the first non-zero value.
				if (effectRecyclerView != null && process != 0) {
					ProgressBar pb = (ProgressBar) effectRecyclerView
							.findViewWithTag("pb" + itemID2);
					if (null != pb) {
						if (pb.getVisibility() != View.VISIBLE) {
							pb.setVisibility(View.VISIBLE);
						}
						// The max is 100, so process is treated as a percentage. The same value is
						// shown as text, for example "42%".
						pb.setMax(100);
						pb.setProgress(process);
					}
					ImageView iv = (ImageView) effectRecyclerView
							.findViewWithTag("iv_down" + itemID2);
					if (null != iv && iv.getVisibility() != View.GONE) {
						iv.setVisibility(View.GONE);
					}
					TextView tv_process = (TextView) effectRecyclerView
							.findViewWithTag("tv_process" + itemID2);
					if (null != tv_process) {
						if (tv_process.getVisibility() != View.VISIBLE) {
							tv_process.setVisibility(View.VISIBLE);
						}
						tv_process.setText(process + "%");
					}
				}
				break;
			}
		}
	};

	/**
	 * Any click on a view using this listener opens the ad dialog.
	 */
	private View.OnClickListener styleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showAdDialog();
		}
	};

	/**
	 * Handles two actions. "ad_install_material" may close the install dialog. "ad_download_to_gp"
	 * closes the ad dialog and opens a new message dialog, but only when AD_DIALOG_SHOW_ID is 3.
	 */
	private BroadcastReceiver adReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("test", "Shareactity has reached ");
			String action = intent.getAction();
			if (action.equals("ad_install_material")) {
				// Dismisses only when the material ad is recorded as installed and the dialog
				// exists and is showing.
				if (AppSettings.isMaterialAdInstalled(context) && installDialog != null
						&& installDialog.isShowing()) {
					installDialog.dismiss();
				}
			} else if (action.equals("ad_download_to_gp") && AdConfig.AD_DIALOG_SHOW_ID == 3) {
				if (adDialog != null && adDialog.isShowing()) {
					adDialog.dismiss();
				}
				// Replaces any earlier installDialog reference with the newly shown dialog.
				installDialog = DialogUtil.showMessageDialog(context,
						getString(R.string.gp_down_success_dialog_title),
						getString(R.string.gp_down_success_dialog_3),
						true, false, "back_show");
			}
		}
	};
	List<String> textList;
	boolean isLoaded;
	/**
	 * Toggled by onClick so that only every second tap on a selected text opens the edit dialog.
	 */
	private boolean isFirstText;
	private String editorType;
	float currentPosition;
	/**
	 * GIF resolution choice, 1 to 3 from the radio buttons; used by PreviewPlayer.setQuality in
	 * the space estimate and sent as "exportvideoquality".
	 */
	private int exportQuality;
	private boolean isRestarted;
	/**
	 * Effect paths in adapter order; indexOf on this list chooses the adapter's selected position.
	 *
	 * The index of the current text's subtitleU3dPath in this list becomes the adapter selection;
	 * a missing path yields -1, which is passed on unchanged.
	 *
	 * Kept parallel to the style item list, with entry i being the path of item i, so indexOf on a
	 * path gives the adapter position to select.
	 *
	 * Effect paths indexed by adapter position. Position 0 is the store entry, so a stored path's
	 * index gives the selected item.
	 */
	ArrayList<String> effectNames;
	private ImageButton imageButton;


	private TextToken selectedToken;


	int tmp_square_center_time_text;
	float scrollOffset;
	boolean isScrolling;
	private BroadcastReceiver adInstallReceiver;

	float lastRenderTime;
	/**
	 * Position of a new text; both 0 means "centre it", and any other value is clamped to the
	 * preview bounds.
	 *
	 * Working copies of the current text's position, timing, style flags, alpha and alignment,
	 * filled by applyNewMaterial just before the text is deleted and re-added.
	 */
	private float offsetX;
	private float offsetY;
	private boolean isBold;
	private boolean isItalicText;
	private boolean isShadowText;

	boolean hasSpecialFont;

	private DisplayMetrics dm;
	int currentIndex;

	private int selectedIndex;

	private boolean openingEffectStore;

	/**
	 * Makes sure the precise-time tip is scheduled at most once per activity instance.
	 */
	private boolean popupShown;

	/**
	 * Set while the already applied effect is previewed by playing
	 */
	private boolean previewingEffect;

	List<String> stringList;
	boolean isChanged;
	/**
	 * Base sizes for computeVideoSize: mode 0 keeps previewWidth and derives the height, mode 2
	 * keeps previewHeight and derives the width.
	 */
	int previewHeight;
	int previewWidth;
	float scale;
	/**
	 * computeVideoSize resets this to -1 whenever a clip is chosen in mode 0 or 2.
	 */
	int fixedIndex;
	int editPosition;
	float editTime;
	/**
	 * Millisecond offset added to the timeline position before it is handed to the audio, voice
	 * and sound-effect services.
	 */
	private int textTimelineListOffset;
	/** Runs while an effect preview plays; see startPlayTimer. */
	private Timer playTimer;

	/**
	 * Builds the list from the keys of the default font map and then reverses it, so the final
	 * order is the map's iteration order backwards.
	 */
	public void loadDefaultFontNames() {
		defaultFontNames = new ArrayList<>();
		// 手动设置默认字体的名称.
		for (String fontName : VideoEditorApplication.getDefaultFontMap().keySet()) {
			defaultFontNames.add(fontName);

		}
		Collections.reverse(defaultFontNames);

	}

	/**
	 * A flag of 1 sets the application toast flag to true and any other value sets it to false.
	 * Settings are refreshed before the toast is shown.
	 */
	public static void showToastMessage(Context context, int textId, int flag) {
		if (flag == 1) {
			VideoEditorApplication.setToastFlag(true);
		} else {
			VideoEditorApplication.setToastFlag(false);
		}
		VideoEditorApplication.getInstance().refreshSettings();

		ToastUtil.show(textId, -1,
				6000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// These fields are static, so the assignment through this updates the shared values.
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		isEditing = false;
		VideoEditorApplication.localeCode = LocaleUtil.getLocaleCode(activityContext);
		// right-to-left locales
		if (VideoEditorApplication.localeCode.startsWith("ar-")
				|| VideoEditorApplication.localeCode.startsWith("fa-")) {
			isEditing = true;
		}

		// Must run before initViews and initTextButtons, because their findViewById calls need
		// this layout.
		setContentView(R.layout.activity_conf_text);
		final Intent config = getIntent();

		// The Intent must carry a MediaDatabase with at least one clip, because getClipArray and
		// get(size - 1) run without checks.
		mediaDatabase = (MediaDatabase) config
				.getSerializableExtra("serializableImgData");
		// Falls back to the screen size read above when the caller passes no GL size.
		glViewWidth = config.getIntExtra("glWidthEditor", screenWidth);
		glViewHeight = config.getIntExtra("glHeightEditor", screenHeight);
		editorRenderTime = config.getFloatExtra("editorRenderTime", 0);
		clipIndex = config.getIntExtra("editorClipIndex", 0);
		this.callerActivityName = config.getStringExtra("editor_type");
		ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
		// appended head/tail clips are taken out of the editable clip list
		tailClip = clipList.get(clipList.size() - 1);
		if (tailClip.isAppendClip) {
			clipList.remove(clipList.size() - 1);
		} else {
			tailClip = null;
		}
		headClip = clipList.get(0);
		if (headClip.isAppendClip) {
			clipList.remove(0);
			// With a head clip, the editor time restarts at 0 and the head's duration becomes
			// timelineOffset.
			editorRenderTime = 0;
			timelineOffset = headClip.duration;
		} else {
			headClip = null;
		}
		// Clamps an index past the end to the last clip and moves the time 100 ms before the total
		// end. For example, with 3 clips, index 5 becomes 2, and a total of 12000 ms gives 11.9 s.
		if (clipIndex >= clipList.size()) {
			clipIndex = clipList.size() - 1;
			editorRenderTime = (mediaDatabase.getTotalDuration() - 100) / 1000f;
		}

		// The copy runs off the UI thread; exitWithResult waits for it before reading
		// originalTextList.
		copyThread = new Thread() {

			@Override
			public void run() {
				originalTextList = new ArrayList<>();
				if (mediaDatabase.getTextList() != null) {
					originalTextList
							.addAll(ClipUtil.copyTextEntities(mediaDatabase.getTextList()));
				}
			};

		};
		copyThread.start();
		initViews();

		initTextButtons();

		loadDefaultFontNames();

		initPopupHandler();

		// Read from resources after the views and handlers are set up.
		popupDelay = getResources().getInteger(R.integer.popup_delay_time);
	}

	/**
	 * Only what == 10 is handled: it redraws the timeline. Other codes are ignored.
	 */
	private void initPopupHandler() {
		popupHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10:
					timelineView.invalidate();
					break;
				}
			}
		};
	}

	/**
	 * Has three paths. A "gif_video_activity" caller gets result code 2 with the database and
	 * editor flags. A "gif_photo_activity" caller sees the save dialog. Other callers confirm only
	 * when text has changed.
	 */
	@Override
	public void onBackPressed() {
		if (callerActivityName != null
				&& callerActivityName.equals("gif_video_activity")) {
			// The player is stopped and released, the preview container is cleared and the
			// services are unbound before the result Intent is built and the activity finishes.
			if (player != null) {
				player.stopPlay();
				player.release();
			}
			containerLayout.removeAllViews();
			unbindAllServices();
			final Intent chooseIntent = new Intent(this, GifTrimActivity.class);
			chooseIntent.putExtra("serializableImgData", mediaDatabase);
			chooseIntent.putExtra("glWidthConfig", glViewWidth);
			chooseIntent.putExtra("glHeightConfig", glViewHeight);
			chooseIntent.putExtra("isConfigTextEditor", false);
			chooseIntent.putExtra("isConfigStickerEditor", true);
			chooseIntent.putExtra("isConfigDrawEditor", true);
			setResult(2, chooseIntent);
			ConfigTextActivity.isDrawShowing = false;
			this.finish();
		} else {
			if (callerActivityName != null
					&& callerActivityName.equals("gif_photo_activity")) {
				this.showSaveDialog();
			} else {
				if (isTextChanged) {
					showExitConfirmDialog();
				} else {
					// With no text changes, exits directly without saving.
					exitWithResult(false);// 直接请求退出
				}
			}
		}
	}

	private void showExitConfirmDialog() {
		// The first button exits with saving and the second exits without saving. Any key
		// dismisses the dialog, and onKey returns false, so the key event is not consumed.
		DialogUtil.showTwoButtonDialog(this, "",
				getString(R.string.save_operation), false, false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitWithResult(true);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitWithResult(false);
					}
				}, new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						dialog.dismiss();
						return false;
					}
				}, true);
	}

	/**
	 * All three lookups need the layout set in onCreate. The add-font button opens the font
	 * dialog, the duration button opens the time-setting dialog, and the text-set button shows the
	 * popup anchored to itself and records an analytics event.
	 */
	private void initTextButtons() {
		Button addFontButton = (Button) findViewById(R.id.bt_add_font);
		addFontButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddFontDialog();
			}
		});
		confirmButton = (Button) findViewById(R.id.bt_duration_selection);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimeSettingDialog();
			}
		});
		addButton = (Button) findViewById(R.id.bt_text_set);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(v);
				MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SET");
			}
		});
	}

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
                            currentText = findTextEntityForRenderTime(player.getCurrentTime());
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
                                    timelineView.seekTo((int) (endTime * 1000), false);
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
                        currentText = timelineView.findTextById(findToken.id);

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

    /*
     * Runs the final step of an editing screen over a MediaDatabase project: the action-bar tick
     * either returns a result or, for GIF callers, starts a GIF export. On the GIF path, subtitle
     * files the project no longer uses are deleted on a worker thread while a resolution picker is
     * shown. Picking a resolution stops the preview, stores exportQuality and calls prepareExport,
     * then checkExportConditions and finally showExportDialog. Those steps check the project, estimate
     * storage, adjust the global FxConfig hardware and bitrate settings, and start a full-screen
     * export activity or bind a background export service. onPause and onResume share the flag field
     * to pause playback and resume it after the activity returns.
     */
    /**
     * Editing activity that also receives material-download and text-timeline callbacks; its export
     * path reads and writes the static FxConfig settings, so it affects every later export in the
     * process.
     */


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu contains action_next_tick, which onPrepareOptionsMenu shows or hides.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                ConfigTextActivity.this.onBackPressed();
                return true;
            }
            case R.id.action_next_tick: {

                // Both GIF caller names take the quality-dialog path; a null caller name falls to
                // exitWithResult.
                if((callerActivityName != null && callerActivityName.equals("gif_video_activity"))||
                        (callerActivityName != null && callerActivityName.equals("gif_photo_activity"))){
                    // Taps within 1000 ms of each other, as judged by DateUtil, are ignored, which
                    // keeps a second cleanup thread and dialog from starting.
                    if (!(DateUtil.getInstance().isFastClick(item.getActionView(),1000L))) {
                        showGifQualityDialog(true);
                    }
                }else{
                    exitWithResult(true);
                }

                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 展示保存提醒
     */
    private void showSaveDialog() {
        getString(R.string.save_operation);
        // No title, not cancelable. The first listener goes to the home screen and the second does
        // nothing. The key listener dismisses the dialog and returns false, so the key event is
        // not consumed.
        DialogUtil.showConfirmDialog(ConfigTextActivity.this, "",
                getString(R.string.save_operation), false, false,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 跳转到首页
                        VideoEditorApplication.goHome(
                                ConfigTextActivity.this);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {

                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }

    /**
     * With isShowThread true, paths used by effectMode 1 text entries are kept; with false, every
     * path in subtitlePaths is deleted. The deletion runs alongside the dialog and is not waited
     * for.
     */
    private void showGifQualityDialog(final boolean isShowThread){
        new Thread(new Runnable() {
            @Override
            public void run() {
                //先删除临时生成的文件，再显示选择分辨率对话框
                try {
                    // Example: subtitlePaths [a, b] and one effectMode 1 entry whose
                    // subtitleTextPath is b; only a is deleted. An exception ends the loop, so
                    // later paths are left in place.
                    for (String path : subtitlePaths) {
                        boolean flag = true;
                        if(isShowThread){
                            List<TextEntity> textList = mediaDatabase.getTextList();
                            for (TextEntity text : textList) {
                                if (text.effectMode == 1){
                                    if(text.subtitleTextPath.equals(path)) {
                                        flag = false;
                                    }
                                }
                            }
                        }
                        if(flag){
                            FileUtil.deleteFile(PathConfig.getMaterialPath() + path);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

        // Any selection first stops and releases the player and empties containerLayout, so no
        // preview is rendering when the export starts.
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(player != null){
                    player.stopPlayback();
                    player.release();
                    containerLayout.removeAllViews();
                }
                // rb_0, rb_1 and rb_2 map to quality 1, 2 and 3; every choice uses share category
                // 1 and no ResolveInfo.
                switch (checkedId) {
                    case R.id.rb_0:
                        exportQuality = 1;
                        prepareExport(1, null);

                        break;
                    case R.id.rb_1:
                        exportQuality = 2;
                        prepareExport(1, null);
                        break;
                    case R.id.rb_2:
                        exportQuality = 3;
                        prepareExport(1, null);
                        break;
                    default:
                        break;
                }


            }
        };
        // Index -1 opens the dialog with no option preselected, so the listener fires only after a
        // real choice.
        String[] str = activityContext.getResources().getStringArray(R.array.gif_quality);
        DialogUtil.showSingleChoiceDialog(
                ConfigTextActivity.this,
                getResources().getString(R.string.select_gif_resolution),
                str, -1, listener);
    }

    /**
     * Sends an analytics event with the quality, resets the global GL size, and then runs the full
     * export checks.
     */
    private void prepareExport(int category, ResolveInfo paramResolveInfo) {
        // 统计
        MobclickAgent
                .onEvent(activityContext, "EXPORT_GIF_CLICK", "" + exportQuality);
        // The first call takes the current GL size as the default, because both defaults are still
        // 0. Each later call restores that default. Example: glWidth 720 with defaults 0/0 sets
        // defaultGlWidth to 720; if glWidth later becomes 480, this resets it to 720.
        if (FxConfig.defaultGlWidth == 0 && FxConfig.defaultGlHeight == 0) {
            FxConfig.defaultGlWidth = FxConfig.glWidth;
            FxConfig.defaultGlHeight = FxConfig.glHeight;
        }

        FxConfig.glWidth = FxConfig.defaultGlWidth;
        FxConfig.glHeight = FxConfig.defaultGlHeight;


        checkExportConditions(category, paramResolveInfo);
    }

    /**
     * Valid only when the project exists and has at least one "image/video" clip; the toast is
     * shown only when requested.
     */
    private boolean isExportMediaDataValid(boolean showToast) {
        LogUtil.log("ConfigTextActivity", "isExportMediaDataValid is called~ showToast："
                + showToast + " mMediaDB:" + mediaDatabase);

        if (mediaDatabase == null
                || mediaDatabase.getClipsSize("image/video") <= 0) {
            if (showToast) {
                ToastUtil.showToast(R.string.toast_unexpected_error);
            }
            return false;
        } else {
            return true;
        }

    }

    /**
     * Returns false after showing a dialog or toast when the export will not fit. It returns true
     * when it fits, or when the other storage has room after showSpaceWarning.
     */
    private boolean isEnoughSpace2() {
        LogUtil.log("ConfigTextActivity", "isEnoughSpace() is called~");
        int exportVideoWidth;
        int exportVideoHeight;

        // 计算剩余空间
        if (glViewWidth * 1.0f / glViewHeight <= Math.max(screenWidth,
                screenHeight)
                * 1.0f
                / Math.min(screenWidth, screenHeight)) {
            exportVideoWidth = glViewWidth * Math.min(screenWidth,
                    screenHeight)
                    / glViewHeight;
            exportVideoHeight = Math.min(screenWidth, screenHeight);
        } else {
            exportVideoWidth = Math.max(screenWidth, screenHeight);
            exportVideoHeight = glViewHeight * Math.max(screenWidth,
                    screenHeight)
                    / glViewWidth;
        }
        ClipManager mediaClipManager = new ClipManager(activityContext,
                null, null);
        mediaClipManager.setMediaDatabase(mediaDatabase);

        float sumImageDuration = mediaClipManager.getMediaDatabase().getTotalDuration();
        if (sumImageDuration == 0) {
            sumImageDuration = mediaClipManager.getMediaDatabase().getTotalDuration();
        }

        // Quality must be set before getPreviewSize, which then gives the final export width and
        // height.
        PreviewPlayer.setQuality(exportQuality);

        int[] params = PreviewPlayer.getPreviewSize(
                mediaClipManager.getMediaDatabase(), exportVideoWidth,
                exportVideoHeight);
        exportVideoWidth = params[0];
        exportVideoHeight = params[1];
        int photoCount = mediaDatabase.getClipArray().size();
        // Estimate in KB: (w*h*duration*3.2 + duration*40960)/1024. Example: 1920x1080 with
        // duration 10 gives (66,355,200 + 409,600)/1024 = 65,200 KB.
        long maybeMaxSizeNeed = ((long) (exportVideoWidth * exportVideoHeight * sumImageDuration
                * 3.2) + (long) (sumImageDuration * 40960.0f)) / 1024;
        // Storage 2 is queried when the device has dual storage, otherwise storage 1; free space
        // is compared in KB.
        int spaceType = VideoEditorApplication.isDefaultStorageUdisk() ? 2 : 1;
        long remainSpaceKB = Tools.getAvailableSpace(spaceType);
        Tools.logSpaceInfo(remainSpaceKB, maybeMaxSizeNeed,
                exportVideoWidth, exportVideoHeight, 0L);

        if (maybeMaxSizeNeed > remainSpaceKB) {
            //空间不足时的弹出提示窗显示逻辑
            if (!VideoEditorApplication.hasTwoSdCards) {
                String siezInfo = getResources().getString(
                        R.string.share_no_enough_space)
                        + getResources().getString(
                        R.string.noenough_space_ex_need)
                        + " "
                        + FileUtil.formatSize(maybeMaxSizeNeed << 10, 1 << 30)
                        + ". "
                        + getResources().getString(
                        R.string.noenough_space_ex_cur)
                        + " "
                        + FileUtil.formatSize(remainSpaceKB << 10, 1 << 30)
                        + ". "
                        + getResources().getString(
                        R.string.share_please_free_your);
                MobclickAgent.onEvent(activityContext, "NOT_ENOUGHSPACE_EX",
                        "clipCount:" + photoCount + " model:" + Build.MODEL + ":" + siezInfo);
                //提示对话框确定之后的点击事件：进行到剪辑页面
                View.OnClickListener okButtonClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(activityContext, "NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
                        // Opens the clip editor on the same project at clip 0 and time 0. This
                        // activity then finishes, so back does not return to it.
                        Intent intent = new Intent(activityContext, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        intent.putExtra("editorRenderTime", 0.0d);
                        intent.putExtra("editorClipIndex", 0);
                        intent.putExtra("glWidthEditor", glViewWidth);
                        intent.putExtra("glHeightEditor", glViewHeight);
                        intent.putExtra("load_type", "image/video");
                        intent.putExtra("isShareActivityto", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                };
                //提示框信息
                DialogUtil.showOkDialog(activityContext, siezInfo, okButtonClick);
                LogUtil.log("ConfigTextActivity", "siezInfo:" + siezInfo);
                return false;
            } else {
                //在另一个存储位置查找空间
                long space;
                int getViewPagePosition;
                // Checks the other storage and chooses the tip text that names the direction of
                // the switch.
                if(spaceType == 1){
                    space = Tools.getAvailableSpace(2);
                    getViewPagePosition = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    spaceType = 1;
                }else {
                    space = Tools.getAvailableSpace(1);
                    getViewPagePosition = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    spaceType = 0;
                }
                //另一张SD卡也不足以保存导出文件
                if (maybeMaxSizeNeed >= space){
                    String siezInfo = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex)
                            + ", " + getResources().getString(R.string.noenough_space_ex_need)
                            + " " + FileUtil.formatSize(maybeMaxSizeNeed << 10, 1 << 30) + ", "
                            + getResources().getString(R.string.noenough_space_ex_cur)
                            + " " + FileUtil.formatSize(space << 10, 1 << 30);
                    MobclickAgent.onEvent(activityContext, "NOT_ENOUGHSPACE_EX",
                            "clipCount:" + photoCount + " model:" + Build.MODEL + ":" + siezInfo);
                    ToastUtil.showToast(siezInfo, -1, 6000);
                    LogUtil.log("ConfigTextActivity", "siezInfo:" + siezInfo);
                    return false;
                }else{
                    // The other storage has room, so a warning is shown and the method goes on to
                    // return true.
                    showSpaceWarning(activityContext, getViewPagePosition,spaceType);
                }
            }
        }
        LogUtil.log("ConfigTextActivity", "isEnoughSpace() is end~");

        return true;
    }

    /**
     * The other storage has room: the export switches to it and the user is told so, the same
     * step that EditorActivity.startEditorActivity runs for the other export screens.
     */
    private static void showSpaceWarning(Context context, int tipResId, int storageType) {
        EditorActivity.startEditorActivity(context, tipResId, storageType);
    }

    /**
     * Order matters: project check, keep the hardware flags, space check, draft retry ladder,
     * software and hardware decision, then the export target. An invalid project finishes the
     * activity at once.
     */
    private void checkExportConditions(int category, ResolveInfo paramResolveInfo) {
        LogUtil.log("ConfigTextActivity", "checkFloatPermission is called~");
        if(!isExportMediaDataValid(true)){
            finish();
            return;
        }
        // Keeps the current hardware encode and decode flags in the Saved fields before this
        // method may turn them off.
        FxConfig.videoHwEncodeSaved = FxConfig.videoHwEncode;

        LogUtil.log("ConfigTextActivity", "exportInFullScreenExportActivity isSWEncodeMode:"
                + mediaDatabase.isSWEncodeMode
                + " video_hw_encode_enable:" + FxConfig.videoHwEncode);
        FxConfig.videoHwDecodeSaved = FxConfig.videoHwDecode;

        LogUtil.log("ConfigTextActivity", "exportInFullScreenExportActivity isSWDecodeMode:"
                + mediaDatabase.isSWDecodeMode
                + " video_hw_decode_enable:" + FxConfig.videoHwDecode);

        //如果空间不足
        if (!isEnoughSpace2()) {
            // The space check has already shown its own dialog or toast, so nothing more is done
            // here.
            LogUtil.log("ConfigTextActivity", "Export Video Space Is Not Enough~"); // 导出空间不足退出
            return;
        } else {
            LogUtil.log("ConfigTextActivity", "Export Video Space Is Enough~");

            // Retry ladder on the draft state. -1 (first try) becomes 0. On 0, bitrate mode 2 is
            // forced first; if mode 2 is already set, the project switches to software decode and
            // encode. Other values are left unchanged.
            if (mediaDatabase.isDraftExportSuccessful == -1) {
                mediaDatabase.isDraftExportSuccessful = 0;
            } else if (mediaDatabase.isDraftExportSuccessful == 0) {
                if (FxConfig.getBitrateMode() != 2) {
                    LogUtil.log("ConfigTextActivity", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                    FxConfig.setBitrateMode(2);
                } else {
                    mediaDatabase.isSWDecodeMode = true;
                    mediaDatabase.isSWEncodeMode = true;
                }
            }

            // Software modes on the project override the global hardware flags for this export.
            if (mediaDatabase.isSWDecodeMode) {
                FxConfig.videoHwDecode =  false;
            }

            if (mediaDatabase.isSWEncodeMode) {
                FxConfig.videoHwEncode =  false;
            } else {
                // Hardware stays allowed only if at least one clip is at least 176 on its long
                // side and 144 on its short side. Cached image dimensions are used when a cache
                // path exists. With no clip matching, or a null list, both encode and decode go to
                // software.
                boolean minHWSupport = false;
                ArrayList<MediaClip> mediaClipsTemp = mediaDatabase
                        .getClipArray();
                if (mediaClipsTemp != null) {
                    int mediaClipsTempSize = mediaClipsTemp.size();
                    for (int i = 0; i < mediaClipsTempSize; i++) {
                        MediaClip mediaClip = mediaClipsTemp.get(i);
                        // 媒体文件宽、高是否满足硬件编码需求
                        LogUtil.log("ConfigTextActivity",
                                "exportInFullScreenExportActivity cacheImagePath:"
                                        + mediaClip.cacheImagePath);
                        int mediaWidthTemp;
                        int mediaHeightTemp;
                        if (mediaClip.cacheImagePath != null) {
                            mediaWidthTemp = Math.max(
                                    mediaClip.getCachePictrueRealWidth(),
                                    mediaClip.getCachePictrueRealHeight());
                            mediaHeightTemp = Math.min(
                                    mediaClip.getCachePictrueRealWidth(),
                                    mediaClip.getCachePictrueRealHeight());
                        } else {
                            mediaWidthTemp = Math.max(
                                    mediaClip.getWidthReal(),
                                    mediaClip.getHeightReal());
                            mediaHeightTemp = Math.min(
                                    mediaClip.getWidthReal(),
                                    mediaClip.getHeightReal());
                        }

                        // Both limits are fixed, so they are always 176 and 144; max and min only
                        // order them long-then-short, like the clip sizes.
                        int supportWidthTemp = Math.max(
                                176, 144);
                        int supportHeightTemp = Math.min(
                                176, 144);
                        LogUtil.log("ConfigTextActivity",
                                "exportInFullScreenExportActivity mediaWH["
                                        + mediaWidthTemp + ","
                                        + mediaHeightTemp
                                        + "], supportWH["
                                        + supportWidthTemp + ","
                                        + supportHeightTemp + "]");
                        if (mediaWidthTemp >= supportWidthTemp
                                && mediaHeightTemp >= supportHeightTemp) {
                            minHWSupport = true;
                            break;
                        }
                    }
                }

                LogUtil.log("ConfigTextActivity",
                        "exportInFullScreenExportActivity minHWSupport:"
                                + minHWSupport);
                if (minHWSupport == false) {
                    FxConfig.videoHwEncode =  false;
                    FxConfig.videoHwDecode =  false;
                }
            }

            // From API 23, background export is always turned off, so export always goes through
            // the full-screen activity.
            if (LocaleUtil.getSdkVersion() >= Build.VERSION_CODES.M) {
                FxConfig.useBackgroundExport =  false;
            }

            if (!FxConfig.useBackgroundExport) {
                showExportDialog(category, paramResolveInfo);
            } else {
                // Background export runs unless the stored type is not 1, hardware encode is off,
                // there is no float permission and the SDK is below 23; in that case nothing is
                // started.
                FxConfig.backgroundExportChecked =  true;
                int export_background = VideoEditorPrefs
                        .getOutputBackgroundType(activityContext, 0);
                LogUtil.log("ConfigTextActivity",
                        "checkFloatPermission video_export_background:"
                                + export_background
                                + " video_hw_encode_enable:"
                                + FxConfig.videoHwEncode);
                if (export_background != 1 && !FxConfig.videoHwEncode) {
                    if (PermissionUtil.hasFloatPermission(this)) {
                        showExportDialog(category, paramResolveInfo);
                    } else {
                        if (LocaleUtil.getSdkVersion() >= 23) {
                            showExportDialog(category, paramResolveInfo);
                        }
                    }
                } else {
                    showExportDialog(category, paramResolveInfo);
                }
            }
        }
    }

    /**
     * category is sent as "shareChannel"; info is attached only when not null.
     */
    private void showExportDialog(int category, ResolveInfo info) {
        LogUtil.log("ConfigTextActivity","exportInFullScreenExportActivity showExportDialog---77777");

        if (FxConfig.showDuration) {
            float videoTotalDuration = mediaDatabase.getTotalDuration() / 1000.0f;
        }

        // Full-screen export: both GIF keys carry callerActivityName, and this activity finishes
        // after starting the exporter.
        if (!FxConfig.useBackgroundExport) {
            Intent intent = new Intent(ConfigTextActivity.this,
                    FullScreenExportActivity.class);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("glViewWidth", glViewWidth);
            intent.putExtra("glViewHeight", glViewHeight);
            intent.putExtra("exportvideoquality", exportQuality);
            intent.putExtra("name", exportFileName);
            intent.putExtra("ordinal",exportOrdinal);
            intent.putExtra("gif_video_activity", callerActivityName);
            intent.putExtra("gif_photo_activity", callerActivityName);
            intent.putExtra("shareChannel", category);
            intent.putExtra("tag",exportTag);
            if(info != null)
            {
                intent.putExtra("paramResolveInfo", info);
            }

            startActivity(intent);
            finish();
        } else {
            int export_background = VideoEditorPrefs
                    .getOutputBackgroundType(activityContext, 0);
            // Background service only for stored type 0 with software encoding. The service gets a
            // static reference to this activity and is bound with auto-create through
            // exportServiceConnection.
            if (export_background == 0 && !FxConfig.videoHwEncode) {
                Intent intent = new Intent(ConfigTextActivity.this,
                        FxBgExportService.class);
                intent.putExtra("serializableImgData", mediaDatabase);
                intent.putExtra("glViewWidth", glViewWidth);
                intent.putExtra("glViewHeight", glViewHeight);
                intent.putExtra("exportvideoquality", exportQuality);
                intent.putExtra("shareChannel", category);
                intent.putExtra("editorType", editorType);
                intent.putExtra("name", exportFileName);
                intent.putExtra("ordinal",exportOrdinal);
                // In the background and fallback paths the GIF keys carry the fixed names, not
                // callerActivityName.
                intent.putExtra("gif_video_activity",
                        "gif_video_activity");
                intent.putExtra("gif_photo_activity",
                        "gif_photo_activity");
                intent.putExtra("tag",exportTag);
                if(info != null)
                {
                    intent.putExtra("paramResolveInfo", info);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FxBgExportService.exportActivity = this;
                bindService(intent, exportServiceConnection,
                        Context.BIND_AUTO_CREATE);
                isExportServiceBound = true;
            } else {
                // video_export_background为0,将video_export_background下次设为1
                if (export_background == 0) {
                    VideoEditorPrefs.setOutputBackgroundType(
                            ConfigTextActivity.this, 1);// 1导出方式为全屏
                }
                Intent intent = new Intent(ConfigTextActivity.this,
                        FullScreenExportActivity.class);
                intent.putExtra("serializableImgData", mediaDatabase);
                intent.putExtra("glViewWidth", glViewWidth);
                intent.putExtra("glViewHeight", glViewHeight);
                intent.putExtra("exportvideoquality", exportQuality);
                intent.putExtra("shareChannel", category);
                intent.putExtra("name", exportFileName);
                intent.putExtra("gif_video_activity",
                        "gif_video_activity");
                intent.putExtra("gif_photo_activity",
                        "gif_photo_activity");
                intent.putExtra("ordinal",exportOrdinal);
                intent.putExtra("editorType", editorType);
                intent.putExtra("tag",exportTag);
                if(info != null)
                {
                    intent.putExtra("paramResolveInfo", info);
                }
                startActivity(intent);
                // Category 5 keeps this activity open after starting the export; every other
                // category finishes it.
                if(category != 5)
                {
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The tick is shown only while isPopupShowing is true, and the menu is re-prepared on each
        // change.
        if (isPopupShowing) {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause; nothing in this class sets it back to true.
        hasWindowFocus=false;
        MobclickAgent.onPause(this);

        // Playback is paused, the preview stopped and clip services paused only if the player was
        // playing; flag records this for onResume.
        if (player != null && player.isPlaying()) {
            flag = true;
            player.pausePlayback();
            player.stopPreview();
            pauseAllClipServices();
        } else {
            flag = false;
        }


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isRestarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Registers this screen as the application's current activity each time it comes to the
        // front.
        VideoEditorApplication.getInstance().currentActivity = this;

        if (player != null) {
            // Rendering is turned back on at every resume, whether or not playback is resumed.
            player.enableRendering(true);
        }

        // 暂停前正在播放时恢复播放
        if (flag) {
            flag = false;
            // After an 800 ms delay the player resumes, services restart and the preview button is
            // hidden.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.resume();
                    // 重启文件生成线程
                    refreshServices();
                    previewButton.setVisibility(View.GONE);

                }
            }, 800L);

        }

        // Fonts are reloaded on every resume except one directly after isFloatPermissionChecked
        // was set.
        if(!isFloatPermissionChecked){
            refreshFontList2();
        }
        isFloatPermissionChecked = false;
    }

    /*
     * Runs the text-overlay editing screen. A PreviewPlayer renders the project held in mediaDatabase,
     * a TextTimelineView shows the TextEntity spans along the timeline, and a FreePuzzleView draws the
     * selected TextToken over the preview. The timeline callbacks (scroll, drag start, touch up, thumb
     * move, thumb up) turn timeline positions into player seeks and keep currentText, selectedToken
     * and the Add/Confirm buttons in step. Three bound services are paused, resumed, rebound or
     * unbound around the player as editing toggles. initPreview must run before the timeline callbacks
     * do useful work, because it creates the player and clipManager and sets currentTabIndex and
     * lastCenterX. exitWithResult hands the database back to the caller.
     */
    /**
     * Receives its timeline callbacks through TextTimelineView.TimelineListener, and material
     * download callbacks through MaterialDownloadListener.
     */

    /**
     * For each service, a non-null reference gets startPlay() called directly. A
     * null reference goes to the matching bind method, which then takes its bindService branch.
     */
    private synchronized void refreshServices() {
        if (audioClipService != null) {
            audioClipService.startPlay();
        } else {
            bindAudioService();
        }
        if (voiceClipService != null) {
            voiceClipService.startPlay();
        } else {
            bindVoiceService();
        }
        if (fxSoundService != null) {
            fxSoundService.startPlay();
        } else {
            bindFxService();
        }
    }

    /**
     * Maps previewTime to a clip index through clipManager. For a non-image clip, it converts the
     * value of player.getRenderTime() into an offset inside the source file, then queues a seek and a playVideo()
     * call.
     */
    private void onPreviewPrepared(final float previewTime) {
        int index;
        if (player != null && clipManager != null) {
            index = clipManager.getClipIndex(previewTime);
            ArrayList<ClipEntity> clipList = clipManager.getTimeline().getClipList();
            if (clipList != null) {
                LogUtil.i("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + index);
                ClipEntity clip = clipList.get(index);
                if (clip.type != MediaType.Image) {
                    // Example: getRenderTime() = 12.5, clip placed at 10.0 on the timeline, trimmed 3.0 from
                    // its start, gives 12.5 - 10.0 + 3.0 = 5.5 s. That is passed to seekVideo() as 5510
                    // ms.
                    float seekVideoTime = player.getRenderTime() - clip.gVideoClipStartTime + clip.trimStartTime;
                    LogUtil.i("ConfigTextActivity", "prepared===" + player.getRenderTime() + "===" + clip.gVideoClipStartTime + "===" + clip.trimStartTime + " previewStatus " + previewStatus);
                    // Offsets of 0.1 s or less are not sought, and no seek is queued while
                    // previewStatus is set.
                    if (seekVideoTime > 0.1 && !previewStatus) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.i("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                player.seekVideo((int) (seekVideoTime * 1000.0f) + 10);
                            }
                        }, 0);
                    }
                    // Both runnables are posted with zero delay on the same handler, so they run
                    // in posting order: any seek comes before playVideo().
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (player != null) {
                                player.playVideo();
                            }
                        }
                    }, 0);
                }

            }
        }
    }

    /**
     * Converts the timeline position into a render time in milliseconds. It updates the time label
     * and seeks the preview, with player.setSeeking(true) called first; the delayed runnable in
     * onSeek later calls setSeeking(false).
     */
    @Override
    public void onTimeChanged(float seekTime) {
        isDrawShowing = false;
        float tmp_renderTime = timelineView.timelineToMsecF(seekTime);
        LogUtil.i("ConfigTextActivity", "================>"
                + tmp_renderTime + " | " + (int) tmp_renderTime + " | " + player.getRenderTime() + " previewStatus:" + previewStatus);
        currentTimeView2.setText(SystemUtility.getTimeMinSecFormt((int) tmp_renderTime));
        player.setSeeking(true);
        seekPreviewToTime((int) tmp_renderTime);
        LogUtil.i("ConfigTextActivity", "================>" + player.getRenderTime());

        // findTextAt() looks up the text at a millisecond time. If none covers the scrolled position, the
        // timeline is marked locked.
        if (timelineView.findTextAt((int) tmp_renderTime) == null) {
            isTimelineLocked = true;
        }
        // gVideoStartTime and gVideoEndTime are milliseconds. Scrolling past either end of the
        // current text also locks the timeline.
        if (currentText != null && (tmp_renderTime > currentText.gVideoEndTime || tmp_renderTime < currentText.gVideoStartTime)) {
            isTimelineLocked = true;
        }
        LogUtil.i("isDragOutTimenline", "================>" + isTimelineLocked);

    }

    @Override
    public void onTextSelected(TextEntity currentEntity) {
    }


    @Override
    public void onTouchStart(TextTimelineView view) {

        //开始编辑字幕
        if (player != null) {
            // When isPlaying() reports true, the player and the three services are halted inline with the
            // same calls pauseAllClipServices and setTextEditVisible use. The preview button and
            // overlay are then shown again.
            if (player.isPlaying()) {
                player.pause();
                player.setPlayMode(-1);
                if (voiceClipService != null) {
                    voiceClipService.pausePlay();
                }
                if (audioClipService != null) {
                    audioClipService.pausePlay();
                }
                if (fxSoundService != null) {
                    fxSoundService.pausePlay();
                }
                previewButton.setVisibility(View.VISIBLE);
                puzzleView.setVisibility(View.VISIBLE);
            }

        }
        if (puzzleView != null) {
            isDrawShowing = false;
            puzzleView.setIsDrawShowAll(false);
        }
        // Add and Confirm stay hidden while the timeline is being dragged, so they cannot act on a
        // text whose span is moving.
        addButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
    }

    /**
     * A move picks the text under the release point and snaps the playhead into it. A tap picks
     * the text at the player's current time. Either way, the chosen text is then selected on the
     * overlay and the button state is refreshed.
     */
    @Override
    public void onSeek(boolean isMove, float renderTime) {
        LogUtil.i("xxw2", "onTouchTimelineUp:" + isMove);
        if (isMove) {
            currentText = findTextEntityForRenderTime(renderTime);
            if (currentText != null) {
                // The second-based fields are resynced from the millisecond fields, because the
                // snap below works in seconds.
                currentText.startTime = currentText.gVideoStartTime / 1000.0f;
                currentText.endTime = currentText.gVideoEndTime / 1000.0f;
                float seekTime;
                // Snaps to the nearer half. For a text spanning 2000–6000 ms (midpoint 4.0 s),
                // releasing at 5.1 s seeks to 5.999, and releasing at 3.0 s seeks to 2.001. The 1
                // ms margin keeps the seek inside the span.
                if (renderTime >= (currentText.startTime + currentText.endTime) / 2) {
                    seekTime = currentText.endTime - 0.001f;
                } else {
                    seekTime = currentText.startTime + 0.001f;
                }
                seekToTime(seekTime);
                timelineView.seekTo((int) (seekTime * 1000), false);
                currentTimeView2.setText(SystemUtility.getTimeMinSecFormt((int) (seekTime * 1000)));
                selectedToken = puzzleView.getTokenList().findTokenAtTime(0, (int) (renderTime * 1000));

            }
        } else {
            selectedToken = null;
            if (player != null) {
                float second = player.getRenderTime();
                currentText = timelineView.findTextAtSeconds(second);
            }
        }
        if (currentText != null) {
            updateTextButtons(currentText);
            puzzleView.getTokenList().selectToken(0, currentText.TextId);
            isDrawShowing = true;
            puzzleView.setIsDrawShow(true);
            // A text without a stored matrix_value is laid out fresh by setupCurrentTextView. One
            // that has one has its existing token fitted instead.
            if (currentText.matrix_value == null) {
                setupCurrentTextView();
            } else {
                selectedToken = puzzleView.getTokenList().getCurrentToken();
                if (selectedToken != null) {
                    fitCurrentText(false);
                }
            }
            Message msg_ss = new Message();
            msg_ss.obj = currentText.effectMode;
            msg_ss.what = 13;
            handler.sendMessage(msg_ss);
            mediaDatabase.updateTextSort(currentText);
        }
        // Also runs when currentText is null, which hides Add/Confirm when the release point holds
        // no text.
        updateTextButtons(currentText);
        // A lock set during the scroll takes effect here. The overlay token becomes draggable, the
        // timeline is locked and the buttons are hidden.
        if (isTimelineLocked) {
            if (puzzleView != null) {
                TextToken token = puzzleView.getTokenList().getCurrentToken();
                if (token != null) {
                    token.setDragging(true);
                }
                puzzleView.setTouchDrag(true);
            }
            timelineView.setLock(true);
            confirmButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            isFirstText = false;
        }

        // 200 ms later the services receive the player position in milliseconds and the isPlaying() state.
        // Then setSeeking(false) undoes the setSeeking(true) set in onTimeChanged.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audioClipService != null) {
                    audioClipService.seekAudio2((int) (player.getRenderTime() * 1000), player.isPlaying());
                }
                if (voiceClipService != null) {
                    voiceClipService.seekTo((int) (player.getRenderTime() * 1000), player.isPlaying());
                }
                if (fxSoundService != null) {
                    fxSoundService.seekAudio((int) (player.getRenderTime() * 1000), player.isPlaying());
                }
                player.setSeeking(false);
            }
        }, 200);
    }

    /**
     * renderTime is in seconds. Normally it returns the text covering renderTime * 1000 ms, for
     * example 3.25 → 3250.
     */
    private TextEntity findTextEntityForRenderTime(float renderTime) {

        LogUtil.i("ConfigTextActivity", "====>findTextEntityForRenderTime");
        TextEntity entity;
        // With the adjusting flag set, the entity comes from timelineView.selectTextAtCursor(true). If
        // editorRenderTime sits exactly on that entity's endTime, it is nudged 1 ms toward the
        // inside of the project and the player is moved with it.
        if (isRenderTimeAdjusting) {
            isRenderTimeAdjusting = false;
            entity = timelineView.selectTextAtCursor(true);
            if (entity != null) {
                if (editorRenderTime == entity.endTime) {
                    // Below the project end the nudge goes forward and the lookup is redone at the
                    // new time. At or past it the nudge goes back, and the selectTextAtCursor(true) entity is kept.
                    if (editorRenderTime < lastCenterX) {
                        editorRenderTime = editorRenderTime + 0.001f;
                        player.setRenderTime(editorRenderTime);
                        LogUtil.i("ConfigTextActivity", "editorRenderTime=" + editorRenderTime);
                        entity = timelineView.findTextAt((int) (editorRenderTime * 1000));

                    } else {
                        editorRenderTime = editorRenderTime - 0.001f;
                        LogUtil.i("ConfigTextActivity", "editorRenderTime=" + editorRenderTime);
                        player.setRenderTime(editorRenderTime);
                    }
                }
            }

        } else {
            entity = timelineView.findTextAt((int) (renderTime * 1000));
        }
        return entity;
    }


    /**
     * thumbType 0 is the start handle and anything else the end handle. The token's visible window
     * follows the handle, and the playhead is moved to it so the frame under the handle is shown.
     */
    @Override
    public void onTrimming(int thumbType, TextEntity currentEntity) {
        float seekTime;
        if (thumbType == 0) {
            if (selectedToken != null) {
                selectedToken.setTimeRange(currentEntity.gVideoStartTime, currentEntity.gVideoEndTime);
            }
            seekTime = currentEntity.gVideoStartTime / 1000.0f;
            currentEntity.startTime = seekTime - 1;
            currentTimeView2.setText(SystemUtility.getTimeMinSecFormt(currentEntity.gVideoStartTime));
        } else {
            if (selectedToken != null) {
                selectedToken.setTimeRange(currentEntity.gVideoStartTime, currentEntity.gVideoEndTime);
            }
            seekTime = currentEntity.gVideoEndTime / 1000f;
            currentEntity.endTime = seekTime + 1;
            currentTimeView2.setText(SystemUtility.getTimeMinSecFormt(currentEntity.gVideoEndTime));
            // The end seek is kept below the project length. With lastCenterX = 30.0, an end at
            // 30000 ms seeks to 29.999.
            if (seekTime >= lastCenterX) {
                seekTime = lastCenterX - 0.001f;
            }
        }
        isDrawShowing = true;
        Message msg_ss = new Message();
        msg_ss.obj = currentEntity.effectMode;
        msg_ss.what = 13;
        seekToTime(seekTime);


    }

    /**
     * Commits a handle drag. The start handle may be re-derived from the value of FxGlobal.getRenderTimeMs()
     * when it lands on a video clip. The end handle is clamped for texts with moveDragList
     * entries. The token window, timeline, label and overlay visibility are then synced to the
     * final span.
     */
    @Override
    public void onTrimFinished(int thumbType, TextEntity currentEntity) {
        if (player != null) {
            float seekTime;
            if (thumbType == 0) {
                // seekToTime returns an int time that is used here to find the clip under the new
                // start.
                int startPlayVideoTime = seekToTime(currentEntity.gVideoStartTime / 1000f);
                ClipEntity currentClip = clipManager.getClip(startPlayVideoTime);
                if (currentClip != null) {
                    if (currentClip.type == MediaType.Video) {
                        int curPlayingTime = FxGlobal.getRenderTimeMs();
                        LogUtil.i("Text", "ConfigTextActivity onTouchThumbUp curPlayingTime:" + curPlayingTime + " render_time:" + player.getRenderTime() * 1000);
                        // Example: a clip placed at 10.0 s and trimmed 2.0 s, with getRenderTimeMs() = 12500,
                        // gives (10.0 - 2.0) * 1000 + 12500 = 20500 ms.
                        int render_time = (int) ((currentClip.gVideoClipStartTime - currentClip.trimStartTime) * 1000) + curPlayingTime;
                        LogUtil.i("Text", "ConfigTextActivity onTouchThumbUp render_time:" + render_time);
                        // A start at or past the end is pulled back to 500 ms before the end. A
                        // start at 20 ms or less is set to 0.
                        if (render_time >= currentEntity.gVideoEndTime) {
                            render_time = currentEntity.gVideoEndTime - 500;
                        }
                        if (render_time <= 20) {
                            render_time = 0;
                        }
                        seekToTime(render_time / 1000f);
                        currentEntity.gVideoStartTime = render_time;
                    }
                }
                if (selectedToken != null) {
                    selectedToken.setTimeRange(currentEntity.gVideoStartTime, currentEntity.gVideoEndTime);
                }
                currentEntity.startTime = currentEntity.gVideoStartTime / 1000.0f;

                puzzleView.getTokenList().selectToken(0, currentEntity.TextId);

                seekTime = currentEntity.startTime;
            } else {
                if (currentEntity.moveDragList.size() > 0) {
                    if (clipManager != null) {
                        // clipManager.getTimeline().getTotalDuration() is the same value initPreview stores in lastCenterX.
                        // With 30.0 the end is capped at 29900 ms, 100 ms before the project end.
                        if (currentEntity.gVideoEndTime >= (clipManager.getTimeline().getTotalDuration()) * 1000 - 100) {
                            currentEntity.gVideoEndTime = (int) ((clipManager.getTimeline().getTotalDuration()) * 1000 - 100);
                        }
                    }
                }
                if (selectedToken != null) {
                    selectedToken.setTimeRange(currentEntity.gVideoStartTime, currentEntity.gVideoEndTime);
                }
                currentEntity.endTime = currentEntity.gVideoEndTime / 1000f;
                puzzleView.getTokenList().selectToken(0, currentEntity.TextId);
                // Seeks 1 ms before the end so the frame shown still falls inside the text's span.
                seekTime = currentEntity.endTime - 0.001f;
                seekToTime(seekTime);
            }
            timelineView.seekTo((int) (seekTime * 1000), false);
            currentTimeView2.setText(SystemUtility.getTimeMinSecFormt((int) (seekTime * 1000)));
            updateTextButtons(currentEntity);
            final TextToken token = puzzleView.getTokenList().getCurrentToken();
            if (token != null) {
                token.setTimeRange(currentEntity.gVideoStartTime, currentEntity.gVideoEndTime);
            }

            if (currentEntity.moveDragList.size() > 0) {
                fitCurrentText(false);
            }
            // Runs 50 ms later, after the seeks above. The overlay is drawn only while the player
            // time in milliseconds lies in the half-open range token.getStartTime() to token.getEndTime().
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        if (token != null) {
                            int tmp_render_time = (int) (player.getRenderTime() * 1000);
                            if (tmp_render_time >= token.getStartTime() && tmp_render_time < token.getEndTime()) {
                                isDrawShowing = true;
                                puzzleView.setIsDrawShow(true);
                            } else {
                                puzzleView.setIsDrawShow(false);
                            }
                        }
                    }
                }
            }, 50);
            isTextChanged = true;
            Message msg_ss = new Message();
            msg_ss.obj = currentEntity.effectMode;
            msg_ss.what = 13;
            handler.sendMessage(msg_ss);
        }

    }

    /**
     * true enters editing: the player and services are halted and the text picked by selectTextAtCursor(true) is
     * selected and fitted. false leaves editing: the overlay and buttons are hidden, the services
     * are rebound or resumed, and the player is started through play().
     */
    private void setTextEditVisible(boolean isVisible) {
        if (isVisible) {
            previewButton.setVisibility(View.VISIBLE);
            puzzleView.setVisibility(View.VISIBLE);
            player.pause();
            pauseAllClipServices();
            currentText = timelineView.selectTextAtCursor(true);
            updateTextButtons(currentText);
            if (currentText != null) {
                puzzleView.getTokenList().selectToken(0, currentText.TextId);
                fitCurrentText(true);
                puzzleView.setIsDrawShow(true);
                mediaDatabase.updateTextSort(currentText);
            }
        } else {
            previewButton.setVisibility(View.GONE);
            puzzleView.setVisibility(View.GONE);
            puzzleView.setIsDrawShowAll(false);
            addButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            // The bind methods call setPlayerView(player) (setView or setRenderView with its render view)
            // on already-bound services, which attaches them to the current player instance.
            bindAllServices();
            player.play();
            // setPlayMode(-1) is only issued when getPlayMode() is not already -1.
            if (player.getPlayMode() != -1) {
                player.setPlayMode(-1);
            }
            timelineView.clearCurrentText();
        }

    }

    /**
     * isUseTextEditor keeps the edited texts; false discards them. Subtitle files are cleaned up
     * on a background thread while the activity restores clips, tears down the player and
     * services, and returns the database with setResult.
     */
    private void exitWithResult(final boolean isUseTextEditor) {
        // Delete subtitle files that no remaining text entity refers to
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    for (String tmpTextkey : subtitlePaths) {
                        boolean isDelteSubfiles = true;
                        // When the edit is discarded, no text is checked, so every listed subtitle
                        // file is deleted. When it is kept, a file survives only if a text with
                        // effectMode 1 points at it.
                        if (isUseTextEditor) {
                            List<TextEntity> entityList = mediaDatabase.getTextList();
                            for (TextEntity texTentity : entityList) {
                                if (texTentity.effectMode == 1) {
                                    if (texTentity.subtitleTextPath.equals(tmpTextkey)) {
                                        isDelteSubfiles = false;
                                    }
                                }
                            }

                        }
                        if (isDelteSubfiles) {


                            FileUtil.deleteFile(PathConfig.getMaterialPath() + tmpTextkey);

                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        if (!isUseTextEditor) {
            if (copyThread != null) {
                try {
                    copyThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            mediaDatabase.setTextList(originalTextList);
        }

        if (headClip != null) {
            mediaDatabase.getClipArray().add(0, headClip);
        }
        if (tailClip != null) {
            // The size is read after headClip was inserted, so tailClip always ends up last.
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), tailClip);
        }


        // The player is shut down with stopVideo() and release() before its view is removed from
        // containerLayout.
        if (player != null) {
            player.stopVideo();
            player.release();
        }
        containerLayout.removeAllViews();
        unbindAllServices();
        Intent intent = new Intent(ConfigTextActivity.this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);

        intent.putExtra("glWidthConfig", glViewWidth);
        intent.putExtra("glHeightConfig", glViewHeight);
        intent.putExtra("isConfigTextEditor", isUseTextEditor);
        // The sticker and draw flags are always sent as true, whichever way the text edit ended.
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);


        setResult(8, intent);
        isDrawShowing = false;
        ConfigTextActivity.this.finish();
    }

    @Override
    public void onDestroy() {

        if (timelineView != null) {
            timelineView.recycleThumbnails();
        }
        if (puzzleView != null) {
            puzzleView.release();
        }
        isDrawShowing = false;
        handler.removeCallbacksAndMessages(null);
        unbindAllServices();
        if (player != null && !isFinishing()) {
            player.stopVideo();
            player.release();
        }

        try {
            // unregisterReceiver throws when the receiver is not registered. That is caught, so
            // destruction continues to super.onDestroy().
            unregisterReceiver(adReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isExportServiceBound) {
            unbindService(exportServiceConnection);
            isExportServiceBound = false;
        }
        super.onDestroy();
    }

    /**
     * Reuses a bound service by calling startPlay() and attaching the current player. Otherwise, unless
     * already bound, it asks the platform to bind, and BIND_AUTO_CREATE creates the service if it
     * is not running. The connection callback arrives later, not during this call.
     */
    private synchronized void bindAudioService() {
        if (audioClipService != null) {
            audioClipService.startPlay();
            audioClipService.setPlayerView(player);
        } else if (!isAudioBound) {
            isAudioBound = bindService(new Intent(activityContext, AudioClipService.class), audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if (voiceClipService != null) {
            voiceClipService.startPlay();
            voiceClipService.setView(player.getRenderView());
        } else if (!isVoiceBound) {
            isVoiceBound = bindService(new Intent(activityContext, VoiceClipService.class), voiceServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindFxService() {
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setRenderView(player.getRenderView());
        } else if (!isFxBound) {
            isFxBound = bindService(new Intent(this, FxSoundService.class), fxServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }





    /**
     * stopPlay() is called before unbinding. The field is then nulled, so the next bind goes through
     * bindService again. Any exception is printed and swallowed, leaving the field as it was.
     */
    private synchronized void unbindAudioService2() {
        try {
            if (audioClipService != null) {
                audioClipService.stopPlay();
            }
            if (isAudioBound) {
                isAudioBound = false;
                unbindService(audioServiceConnection);
            }
            audioClipService = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same order as the audio variant: stopPlay(), unbind, then null.
     */
    private synchronized void unbindVoiceService() {
        try {
            if (voiceClipService != null) {
                voiceClipService.stopPlay();
            }
            if (isVoiceBound) {
                isVoiceBound = false;
                unbindService(voiceServiceConnection);
            }
            voiceClipService = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same order, with stopPlay() as the call made before unbinding.
     */
    private synchronized void unbindFxService() {
        try {
            if (fxSoundService != null) {
                fxSoundService.stopPlay();
            }
            if (isFxBound) {
                isFxBound = false;
                unbindService(fxServiceConnection);
            }
            fxSoundService = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order is audio, voice, fx. Each call either resumes an existing service or starts a new
     * bind.
     */
    private synchronized void bindAllServices() {

        bindAudioService();
        bindVoiceService();
        bindFxService();
    }

    private synchronized void unbindAllServices() {

        unbindAudioService2();
        unbindVoiceService();
        unbindFxService();
    }

    /**
     * Null services are skipped, so this is harmless before any binding has completed.
     */
    private synchronized void pauseAllClipServices() {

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
     * renderTime is in milliseconds. It moves the player to that time and, on a video clip, seeks
     * the source file to the matching offset.
     */
    private void seekPreviewToTime(int renderTime) {
        if (player.isPlaying()) {
            return;
        }
        // currentTabIndex stays 0 until initPreview's posted runnable stores the project length in
        // ms, so seeks before then are ignored.
        if (currentTabIndex == 0) {
            return;
        }
        // A seek exactly at the project length is moved 1 ms earlier. For example, 30000 becomes
        // 29999, which stays inside the last clip.
        if (renderTime == currentTabIndex) {
            renderTime -= 1;
        }
        float renderTimeSecond = renderTime / 1000.0f;
        player.setRenderTime(renderTimeSecond);
        ArrayList<ClipEntity> clipList;
        ClipEntity currentClip;
        clipList = clipManager.getTimeline().getClipList();
        if (clipList == null) {
            return;
        }
        currentClip = clipList.get(clipManager.getClipIndex(renderTimeSecond));
        if (currentClip.type == MediaType.Video) {
            // Example: render time 12.0 s in a clip placed at 10.0 s and trimmed 2.0 s gives 12.0
            // - 10.0 + 2.0 = 4.0 s, sent as 4000 ms. Negative offsets are not sought.
            float renderTimeRelatedSecond = renderTimeSecond - currentClip.gVideoClipStartTime;
            float seekVideoTime = renderTimeRelatedSecond + currentClip.trimStartTime;
            if (seekVideoTime >= 0) {
                player.seekVideo((int) (seekVideoTime * 1000));
            }
        }
    }

    /**
     * With a text, it marks the text with subtitleIsFadeShow = 1 and shows the buttons only when
     * the timeline is not locked and timelineView.isLocked() is false. It schedules the popup while no
     * text has been added yet. With null, the buttons are hidden. The add-text button is
     * re-enabled in both cases.
     */
    private void updateTextButtons(TextEntity currentEntity) {
        if (currentEntity != null) {
            currentEntity.subtitleIsFadeShow = 1;
            if (!isTimelineLocked && !timelineView.isLocked()) {
                addButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
            }
            if (!isTextAdded) {
                showPopupAfterDelay();
            }
        } else {
            addButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);

        }
        if (!addTextButton.isEnabled()) {
            addTextButton.setEnabled(true);
        }
    }


    /**
     * Rebuilds the preview from scratch. Any old player is detached and released, a new
     * PreviewPlayer is sized to glViewWidth × glViewHeight, and the overlay container gets the
     * same size, centred, so text positions line up with the video.
     */
    private void initPreview() {
        if (callerActivityName != null && callerActivityName.equalsIgnoreCase("gif_photo_activity")
                || callerActivityName != null && callerActivityName.equalsIgnoreCase("gif_video_activity")) {
            // Only for the two gif callers is the preview size recomputed, taken from elements 1
            // and 2 of computeVideoSize().
            int[] editorClipStartTime = computeVideoSize();
            int tmpscreenWidth = editorClipStartTime[0];
            glViewWidth = editorClipStartTime[1];
            glViewHeight = editorClipStartTime[2];
        }
        if (player != null) {
            containerLayout.removeView(player.getView());
            player.release();
            player = null;
        }
        EditorSetup.init();
        // Nulling clipManager here means the setup branch below always runs.
        clipManager = null;
        player = new PreviewPlayer(this, handler);
        RelativeLayout.LayoutParams glParams = new RelativeLayout.LayoutParams(
                glViewWidth, glViewHeight);
        player.getView().setLayoutParams(glParams);
        EditorSetup.setPreviewSize(glViewWidth, glViewHeight);

        player.getView().setVisibility(View.VISIBLE);

        containerLayout.removeAllViews();
        containerLayout.addView(player.getView());
        containerLayout.setVisibility(View.VISIBLE);
        puzzleView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams puzzleParams = new FrameLayout.LayoutParams(
                glViewWidth, glViewHeight, Gravity.CENTER);
        commonPreviewContainer.setLayoutParams(puzzleParams);
        if (clipManager == null) {
            player.setRenderTime(editorRenderTime);
            player.setClipRange(clipIndex, clipIndex + 1);
            clipManager = new ClipManager(this, player, handler);
            // Message 8 is sent before the runnable is posted. Both go to the same handler, so the
            // message is handled first.
            Message msg = new Message();
            msg.what = 8;
            handler.sendMessage(msg);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (clipManager.getTimeline() != null) {
                        // The project length is stored in seconds and in milliseconds, e.g. 30.5 →
                        // 30500, and the timeline is initialized with it. toolButton is enabled
                        // even when clipManager.getTimeline() is null.
                        lastCenterX = clipManager.getTimeline().getTotalDuration();
                        currentTabIndex = (int) (lastCenterX * 1000);
                        timelineView.loadDatabase(mediaDatabase, currentTabIndex);
                        timelineView.setMEventHandler(popupHandler);
                        currentTimeView.setText("" + SystemUtility.getTimeMinSecFormt((int) (lastCenterX * 1000)));
                        LogUtil.i("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + lastCenterX);
                    }
                    toolButton.setEnabled(true);
                }
            });

        }
    }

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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hasWindowFocus = hasFocus;
        if (isDirty) {
            isDirty = false;
            lastTimeline = glViewHeight;
            savedScreenWidth = glViewWidth;
            // The text under editorRenderTime becomes current; it may be null when no text covers
            // that time.
            currentText = mediaDatabase.findTextByTime(editorRenderTime);

            // Texts with effectMode 1 get the fade flag and the global draw flag set before the
            // preview is rebuilt.
            if (currentText != null && currentText.effectMode == 1) {
                currentText.subtitleIsFadeShow = 1;
                isDrawShowing = true;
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
                    timelineView.seekTo((int) (editorRenderTime * 1000.0F), false);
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
        position = clipManager.getClipIndex(time);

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
                            Log.d("scl", "-----------1111111-------3285-----------" + glViewWidth);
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
                isDrawShowing = true;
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
                            if (currentText.textModifyViewWidth != glViewWidth ||
                                    currentText.textModifyViewHeight != glViewHeight) {
                                needsAdjust = true;
                            }
                            if (needsAdjust
                                    && currentText.effectMode == 1) {
                                Message msg = new Message();
                                msg.obj = currentText.effectMode;
                                msg.what = 13;
                                handler.sendMessage(msg);
                            }
                            if (currentText.textModifyViewWidth != glViewWidth ||
                                    currentText.textModifyViewHeight != glViewHeight) {
                                fitCurrentText(false);

                            }
                            fitCurrentText(false);
                            // For effectMode 1 texts that were adjusted, the timeline touch-up is
                            // replayed 500 ms later at the captured time.
                            if (needsAdjust && currentText.effectMode == 1) {
                                handler.postDelayed(new Thread() {
                                    @Override
                                    public void run() {
                                        onSeek(false, time);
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
        float baseWidth = currentText.textModifyViewWidth == 0.0F ? glViewWidth
                : currentText.textModifyViewWidth;
        float baseHeight = currentText.textModifyViewHeight == 0.0F ? glViewHeight
                : currentText.textModifyViewHeight;

        float widthRatioScreen = glViewWidth / baseWidth;
        float heightRatioScreen = glViewHeight / baseHeight;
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
                    targetX = targetX * glViewWidth / baseWidth;
                    targetY = targetY * glViewHeight / baseHeight;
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
        targetX = targetX * glViewWidth / baseWidth;
        targetY = targetY * glViewHeight / baseHeight;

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
            if (currentText.textModifyViewWidth != glViewWidth
                    || currentText.textModifyViewHeight != glViewHeight) {

                currentText.size = currentText.size * ratio;
                if (currentText.effectMode == 1) {
                    currentText.subtitleScale = currentText.subtitleScale * ratio;
                }
                currentText.textModifyViewWidth = glViewWidth;
                currentText.textModifyViewHeight = glViewHeight;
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
    /**
     * This activity use to config the text list.
     */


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
                && (currentText = timelineView.findTextById(selectedTextIndex)) != null) {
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
                EditorSetup.applySubtitleConfig(currentText, glViewWidth, glViewHeight);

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
            currentText.matrix_value = new float[9];
            myPuzzleToken.setTextSize(currentText.size);
            myPuzzleToken.setTextColor(currentText.color);
            myPuzzleToken.setFont(null, currentText.font_type);

            puzzleView.refreshTokens();
            timelineView.dragSelect = false;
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
        if (timelineView.selectTextEntity(currentText)) {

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
            currentText = timelineView.findTextAtSeconds(player.getRenderTime());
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
                        currentText = timelineView.findTextAtSeconds(player.getRenderTime());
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
            currentText = timelineView.findTextAtSeconds(player.getCurrentTime());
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
        LogUtil.debug(activityTag, "ConfigTextActivity stopped");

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
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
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

    /*
     * Runs the screen for editing text overlays. It builds the style, font, color and setting panels
     * of a configuration popup and writes each change into the selected TextEntity. The change also
     * reaches the matching token in the puzzle view and, for effect mode 1, a rewritten subtitle file.
     * Picker results come back through onActivityResult, which rebuilds the style list or reloads
     * fonts and reapplies them to the current text. Work done off the UI thread reports back through
     * the shared handler as message 13, carrying the text's effect mode. The panel initializers use
     * activityContext, handler, styleClickListener and subtitlePaths without null checks, so those
     * must be assigned before the panels are built.
     */

    /**
     * Slides the indicator from indicatorX to the left edge of tab i and keeps it there with
     * fillAfter, then stores that edge as the new start. Example: from 0 to a tab whose left is
     * 240, it animates 0 to 240 and indicatorX becomes 240.
     */
    private void animateIndicator(int i) {
        TranslateAnimation anim = new TranslateAnimation(indicatorX, tabGroup.getChildAt(i).getLeft(), 0, 0);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
        anim.setFillAfter(true);
        indicatorImage.startAnimation(anim);
        indicatorX = tabGroup.getChildAt(i).getLeft();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("ConfigTextActivity", "dev onActivityResult>> resultCode:" + resultCode);
        // 11: a text style material was chosen, 12: a font was chosen
        switch (resultCode) {
            case 11:
                if (player != null && data != null) {
                    isFloatPermissionChecked = true;
                    // Missing extras default to id 0.
                    int select_index = data.getIntExtra("apply_new_material_id", 0);
                    applyNewMaterial(select_index);
                }
                break;
            case 12:
                if (player != null && data != null) {
                    isFloatPermissionChecked = true;
                    // The same extra key carries a font type string for this result.
                    final String fontType = data.getStringExtra("apply_new_material_id");
                    applyFontFromResult(fontType);
                }
                break;
        }
    }

    /**
     * The background thread only checks hasInitialized and then posts everything to the handler,
     * so the list rebuild and text replacement run on the handler's thread; before initialization
     * the result is dropped.
     */
    private void applyNewMaterial(final int select_index) {
        new Thread() {
            public void run() {
                if (hasInitialized) {
                    handler.post(new Runnable() {
                        public void run() {
                            if (effectAdapter != null && effectRecyclerView != null) {
                                // Rebuilding also refills effectNames, so the newly applied
                                // material's path can be found below.
                                List<EffectItem> tmpList = buildTextStyleItems();
                                effectAdapter.setItems(tmpList);
                                int static_style_index = 0;
                                // The style directory is sFilePath, a separator, materialID,
                                // "material" and a trailing separator; for example "/a" and id 5
                                // give "/a/5material/", which matches the trailing-separator form
                                // used for downloaded items.
                                SiteInfoBean tSiteInfoBean = MaterialDownloadManager
                                        .getMaterialById(select_index);
                                String mXmlPath = tSiteInfoBean.sFilePath
                                        + File.separator + tSiteInfoBean.materialID
                                        + "material" + File.separator;
                                isTextChanged = true;

                                if (mXmlPath != null) {
                                    // indexOf returns -1 when the path is not in effectNames, and
                                    // that -1 is passed straight to the adapter.
                                    static_style_index = effectNames
                                            .indexOf(mXmlPath);
                                    effectAdapter.setSelectedIndex(static_style_index);
                                } else {
                                    static_style_index = 1;
                                    effectAdapter.setSelectedIndex(static_style_index);
                                }
                                // The current text's properties are copied into the working
                                // fields, the text is deleted, and a new one is added with the
                                // chosen style and the old title, so position, timing and style
                                // carry over through those fields.
                                if (currentText != null) {
                                    isTextChanged = true;
                                    String resultToken;
                                    resultToken = currentText.title;
                                    offsetX = currentText.offset_x;
                                    offsetY = currentText.offset_y;
                                    startTime = currentText.startTime;
                                    endTime = currentText.endTime;
                                    isBold = currentText.isBold;
                                    isItalicText = currentText.isSkew;
                                    isShadowText = currentText.isShadow;
                                    // A custom alignment is kept only when it differs from the
                                    // text's initial alignment; otherwise 0 is used.
                                    if (currentText.subtitleTextAlign != currentText.subtitleTextAlignInit)
                                        textAlign = currentText.subtitleTextAlign;
                                    else
                                        textAlign = 0;
                                    LogUtil.debug("dev", " loadTextStyleEffectOnActivityResult textAlign: " + textAlign);
                                    textAlpha = currentText.textAlpha;
                                    deleteCurrentText(false,true);
                                    addTextEntity(false, select_index, mXmlPath, resultToken);
                                }
                            }
                        }
                    });
                }
            }
        }.start();

    }

    /**
     * Works only when fontList exists and has fewer than 100 entries. It reloads local fonts, then
     * applies the returned font to the current text after a fixed 500 ms delay on the handler.
     */
    private void applyFontFromResult(final String fontType) {
        if (fontList != null && fontList.size() < 100) {
            loadLocalFonts();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fontAdapter != null && fontRecyclerView != null) {
                        isTextChanged = true;
                        // When a text is selected and the font differs, re-applying the title
                        // renders it with the new font, and the adapter highlights that font's
                        // position.
                        if (currentText != null && fontType != currentText.font_type) {
                            currentText.font_type = fontType;
                            applyTitle(currentText.title);
                            fontAdapter.setSelectedIndex(indexOfFont(fontType));
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Binds the color views. Each seekbar move records the color, paints the preview oval and
     * starts a worker that persists the seekbar progress and pushes the color to the current text.
     */
    private void initColorPanel(View layout) {
        colorLayout = (LinearLayout) layout.findViewById(R.id.layout_config_text_color);
        colorSeekBar = (ColorPickerSeekBar) layout.findViewById(R.id.cpsb_color_picker_seekbar);
        colorPanel = (ColorPickerOvalView) layout.findViewById(R.id.color_panel);
        colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                // Moves made while the popup is hidden, including the programmatic setProgress
                // below, are not applied to any text.
                if (configPopupWindow != null && configPopupWindow.isShowing()) {
                    selectedColor = color;
                    colorPanel.setColor(color);
                    if (colorThread != null)
                        colorThread = null;
                    colorThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Gives this new worker thread its own Looper; each change starts a
                            // new thread, so prepare runs once per thread and does not throw.
                            Looper.prepare();
                            AppSettings.setColorPickerProgress(activityContext, colorSeekBar.getProgress());
                            // Nothing is rewritten or signalled when the text already has this
                            // color.
                            if (currentText != null && currentText.color != selectedColor) {
                                currentText.color = selectedColor;
                                if (puzzleView.getTokenList() != null
                                        && puzzleView.getTokenList().getCurrentToken() != null) {
                                    // The puzzle view is refreshed with postInvalidate because
                                    // this code runs off the UI thread.
                                    puzzleView.getTokenList().getCurrentToken().setColor(currentText.color);
                                    puzzleView.postInvalidate();
                                }
                                if (currentText.effectMode == 1) {
                                    SubtitleFileWriter.writeSubtitleFile(currentText, glViewWidth);
                                    subtitlePaths.add(currentText.subtitleTextPath);
                                }
                                Message msg = new Message();
                                msg.obj = currentText.effectMode;
                                msg.what = 13;
                                handler.sendMessage(msg);
                            }
                        }
                    });
                    colorThread.start();
                }
            }
        });

        // Restores the saved seekbar position, then shows the current text's own color in the
        // preview oval when a text is selected.
        int progress = AppSettings.getColorPickerProgress(activityContext);
        colorSeekBar.setProgress(progress);
        if (currentText != null)
            colorPanel.setColor(currentText.color);
    }

    /**
     * Sets up a 4-column font grid whose cell size is a fifth of the screen width; for example, a
     * 1080-pixel-wide screen gives 216.
     */
    private void initFontPanel(View layout) {
        fontLayout = (LinearLayout) layout.findViewById(R.id.layout_config_text_my_font);
        fontRecyclerView = (RecyclerView) layout.findViewById(R.id.rv_effect_text_font);
        fontRecyclerView.setLayoutManager(new GridLayoutManager(activityContext, 4));
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        fontAdapter = new FontListAdapter(activityContext, dm.widthPixels / 5, configPopupWindow);
        fontRecyclerView.setAdapter(fontAdapter);
    }

    /**
     * Sets up a 5-column style grid; building its items also queues any packaged built-in styles
     * for unpacking.
     */
    private void initEffectPanel(View layout) {
        effectLayout = (LinearLayout) layout.findViewById(R.id.layout_config_text_effect);
        effectRecyclerView = (RecyclerView) layout.findViewById(R.id.rv_effect);
        effectRecyclerView.setLayoutManager(new GridLayoutManager(activityContext, 5));
        effectAdapter = new EffectAdapter(activityContext, buildTextStyleItems(), true, 6, styleClickListener);
        effectRecyclerView.setAdapter(effectAdapter);
    }

    /**
     * Binds the bold, italic, shadow and alignment buttons to separate StyleButtonListener
     * instances and wires the alpha seekbar.
     */
    private void initSettingPanel(View layout) {
        settingLayout = (RelativeLayout) layout.findViewById(R.id.layout_config_setting_text);
        boldButton = (ImageView) layout.findViewById(R.id.iv_text_bold);
        italicButton = (ImageView) layout.findViewById(R.id.iv_text_skew);
        shadowButton = (ImageView) layout.findViewById(R.id.iv_text_shadow);
        alignLeftButton = (ImageView) layout.findViewById(R.id.iv_text_align_left);
        alignCenterButton = (ImageView) layout.findViewById(R.id.iv_text_align_center);
        alignRightButton = (ImageView) layout.findViewById(R.id.iv_text_align_right);
        alphaSeekBar = (SeekBar) layout.findViewById(R.id.seekbar_text_alpha);
        alphaValueText = (TextView) layout.findViewById(R.id.tv_text_alpha);

        boldButton.setOnClickListener(new StyleButtonListener());
        italicButton.setOnClickListener(new StyleButtonListener());
        shadowButton.setOnClickListener(new StyleButtonListener());
        alignLeftButton.setOnClickListener(new StyleButtonListener());
        alignCenterButton.setOnClickListener(new StyleButtonListener());
        alignRightButton.setOnClickListener(new StyleButtonListener());
        // A maximum of 255 lets the seekbar progress be used directly as the text alpha.
        alphaSeekBar.setMax(255);

        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The alpha is committed only on release and only if it changed, so dragging
                // updates just the label and textAlpha.
                if (currentText != null && currentText.textAlpha != textAlpha) {
                    currentText.textAlpha = textAlpha;
                    if (currentText.effectMode == 1) {
                        SubtitleFileWriter.writeSubtitleFile(currentText, glViewWidth);
                        subtitlePaths.add(currentText.subtitleTextPath);
                    }
                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = 13;
                    handler.sendMessage(msg);
                    MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_OPACITY");
                    copyTextValue(currentText);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textAlpha = progress;
                // Shows alpha as a rounded percentage; for example, progress 128 gives 128/255*100
                // = 50.2, shown as "50%", and 255 gives "100%".
                alphaValueText.setText(Math.round(progress / 255f * 100) + "%");
            }
        });
    }

    /**
     * Shows the pressed icon for the chosen alignment: 1 is left, 2 is center and 3 is right,
     * while 0 shows all three unpressed. Any other value leaves the icons as they are.
     */
    private void setAlignmentIcons(boolean flag, int align) {
        switch (align) {
            case 0:
                alignLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_left));
                alignCenterButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_center));
                alignRightButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_right));
                break;
            case 1:
                alignLeftButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_left_press));
                alignRightButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_right));
                alignCenterButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_center));
                break;
            case 2:
                alignLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_left));
                alignCenterButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_center_press));
                alignRightButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_right));
                break;
            case 3:
                alignLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_left));
                alignRightButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_right_press));
                alignCenterButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_center));
                break;
        }
    }

    /**
     * Builds the style list in a fixed order: a download entry with id -2, a default entry,
     * downloaded type-8 materials, then 23 built-in styles. It rebuilds effectNames in the same
     * order so indexes line up.
     */
    private List<EffectItem> buildTextStyleItems() {
        List<EffectItem> effectItems = new ArrayList<EffectItem>();
        effectNames = new ArrayList<String>();

        EffectItem item1 = new EffectItem();
        item1.iconResId = R.drawable.theme_down;
        item1.name = getResources().getString(R.string.download_so_ok);
        item1.id = -2;
        effectItems.add(item1);
        // The download entry and the default entry both get the same catalog path, so indexOf on
        // that path returns 0.
        effectNames.add(ResourceCatalog.getStringAttr(0, 6));

        EffectItem item = new EffectItem();
        item.iconResId = ResourceCatalog.getIntAttr(0, 1);
        item.name = getResources().getString(
                ResourceCatalog.getIntAttr(0, 2));
        effectItems.add(item);
        effectNames.add(ResourceCatalog.getStringAttr(0, 6));

        // downloaded text style materials
        List<Material> list = MaterialDownloadManager.getMaterialsByType(8);
        int length = list.size();
        for (int i = 0; i < length; i++) {
            Material m = list.get(i);
            EffectItem item2 = new EffectItem();
            item2.id = m.getId();
            item2.iconResId = 0;
            item2.path = m.getSave_path();
            // A trailing separator is added so stored paths match the directory form built in
            // applyNewMaterial.
            if (!item2.path.endsWith(File.separator)) {
                item2.path = item2.path + File.separator;
            }
            item2.name = m.getMaterial_name();
            effectItems.add(item2);
            effectNames.add(item2.path);
        }

        // built-in styles; packaged ones without an extracted config.json are queued for unpacking
        List<Material> list2 = new ArrayList<Material>();
        // Built-in styles are fetched by catalog numbers 1 to 23.
        for (int i = 0; i < 23; i++) {
            EffectItem item3 = new EffectItem();
            int res_id = ResourceCatalog.getMaterialId(i + 1);
            item3.id = res_id;
            item3.iconResId = ResourceCatalog.getIntAttr(item3.id, 1);
            item3.name = getResources().getString(
                    ResourceCatalog.getIntAttr(res_id, 2));
            String path = ResourceCatalog.getStringAttr(res_id, 6);
            int pkg = ResourceCatalog.getIntAttr(res_id, 5);
            // A style flagged 1 by catalog attribute 5 counts as already unpacked, and is set to
            // 0, when config.json exists directly under its path.
            if (pkg == 1 && FileUtil.isFileExist(path + "config.json")) {
                pkg = 0;
            }
            // Each still-packaged style becomes a type-11 Material that is queued for download and
            // attached to its item.
            if (pkg == 1) {
                Material material = new Material();
                material.setId(item3.id);
                material.setMaterial_name(item3.name);
                material.setMaterial_type(11);
                material.setMusic_id(item3.musicId);
                list2.add(material);
                item3.setMaterial(material);
            }
            item3.downloadProgress = 0;
            // The download state is 1 for styles still queued and 0 for the rest, with progress
            // starting at 0.
            item3.downloadState = pkg;
            item3.path = path;
            effectItems.add(item3);
            effectNames.add(path);
        }
        // Runs on every list rebuild, including when no built-in style needs unpacking.
        MaterialDownloadManager.downloadMaterials(activityContext, list2);
        return effectItems;
    }

    /*
     * Lets the user edit the text overlays of a video. Each tab of a settings popup edits the current
     * TextEntity: tab 0 holds effects, tab 2 fonts and tab 3 bold, italic, shadow, alignment and
     * alpha. A change either rewrites a field and re-renders, or removes the text and re-adds it with
     * a new effect. Fonts come from an async local scan into the shared
     * VideoEditorApplication.fontEntityMap. The list is then rebuilt on the UI handler, with a 250 ms
     * fallback if the scan is slow. Material download callbacks are passed to downloadHandler as
     * Messages with what codes 3, 4 and 5.
     */

    /**
     * Stores index in selectedTab and sets up that tab of the popup. Tabs 0 to 2 do their work
     * only when clickTab is true, while tab 3 always refreshes its buttons from currentText. Each
     * path that runs rebinds confirmButton2 to dismiss the popup. The exception is tab 2 with font
     * scanning disabled: it breaks early and leaves the earlier binding in place.
     */
    private void selectTab(int index, boolean clickTab) {
        selectedTab = index;
        switch (index) {
            case 0:
                if (clickTab) {
                MobclickAgent.onEvent(activityContext, "SELECT_SUBTITLE_EFFECT_TAB");
                // Builds the effect items only the first time or when the adapter is empty, so
                // switching tabs again keeps the existing list.
                if ((effectNames == null) || (effectAdapter.getItemCount() == 0)) {
                    List<EffectItem> effectItems = buildTextStyleItems();
                    effectAdapter.setList(effectItems);
                }
                // The current effect's path is looked up in effectNames; indexOf gives -1 if it is
                // absent. With no effect, position 1 is selected, the first entry after the store
                // item.
                if (currentText != null
                        && currentText.subtitleU3dPath != null) {
                    int item = effectNames
                            .indexOf(currentText.subtitleU3dPath);
                    effectAdapter.setSelectedPosition(item);
                } else {
                    int item = 1;
                    effectAdapter.setSelectedPosition(item);
                }
                effectAdapter.setOnItemClickListener(new EffectAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A click during a preview playback first stops that playback and its
                        // timer.
                        if (previewingEffect) {
                            previewingEffect = false;
                            if (player.isPlaying()) {
                                player.pause();
                                stopPlayTimer();
                            }
                        }
                        if (position < effectNames.size() && player != null) {
                            // Position 0 opens the effect store with request code 11 and a bundle
                            // naming category 3.
                            if (position == 0) {
                                // first item opens the effect store
                                openingEffectStore = true;
                                Bundle bundle = new Bundle();
                                bundle.putInt("categoryIndex", 3);
                                bundle.putString("categoryTitle",
                                        activityContext.getString(com.videoeditor.videomaker.photos.music.pictures.R.string.config_text_toolbox_effect));
                                bundle.putInt("category_type", 1);
                                MaterialActivityStarter.start(activityContext, bundle, 11);
                            } else {
                                openingEffectStore = false;
                                // The EffectItem is read from the icon view's tag; a null tag
                                // makes the click do nothing.
                                Object tag = ((EffectAdapter.ViewHolder) view.getTag()).iconView.getTag();
                                if (tag != null) {
                                    EffectItem effectItem = (EffectItem) tag;
                                    int effectId = effectItem.id;
                                    // Items with status 1 are ignored. For others, the analytics
                                    // event name depends on the statistics flag for the effect id.
                                    if (effectItem.downloadState != 1) {
                                        if (MaterialStatistics.getFlag(effectId, 1).intValue() != 0) {
                                            MobclickAgent.onEvent(activityContext,
                                                    MaterialStatistics.getEventName(effectId, 3));
                                        } else {
                                            MobclickAgent.onEvent(activityContext,
                                                    "CLICK_3DSUBTITLE_" + effectItem.id);
                                        }
                                        // Clicking the effect the text already uses replays it
                                        // from the text's start and hides the overlay editor. The
                                        // timeline is moved in milliseconds: a start of 2.5 s sets
                                        // the timeline to 2500.
                                        if (currentText != null
                                                && currentText.effectMode == 1
                                                && currentText.subtitleU3dId == effectId) {
                                            // same effect clicked again: preview it
                                            previewingEffect = true;
                                            seekToTime(currentText.startTime);
                                            player.play();
                                            startPlayTimer();
                                            puzzleView.setVisibility(View.GONE);
                                            puzzleView.setIsDrawShow(false);
                                            timelineView.seekTo((int) (currentText.startTime
                                                    * 1000.0F), true);
                                        } else {
                                            // A different effect rebuilds the text. Its position,
                                            // timing, style and alpha are copied into fields
                                            // before deleteCurrentText, then the player and
                                            // timeline seek to the old start. addTextEntity
                                            // then re-creates the text with the same title and the
                                            // new effect.
                                            isTextChanged = true;
                                            effectAdapter.setSelectedPosition(position);
                                            if (position < effectNames.size()) {
                                                String effectPath = effectNames.get(position);
                                                if (currentText != null) {
                                                    String title = currentText.title;
                                                    offsetX = currentText.offset_x;
                                                    offsetY = currentText.offset_y;
                                                    startTime = currentText.startTime;
                                                    endTime = currentText.endTime;
                                                    isBold = currentText.isBold;
                                                    isShadowText = currentText.isShadow;
                                                    isItalicText = currentText.isSkew;
                                                    // Alignment is carried over only when it was changed
                                                    // from its initial value; otherwise the rebuilt text
                                                    // gets 0.
                                                    if (currentText.subtitleTextAlign
                                                            != currentText.subtitleTextAlignInit) {
                                                        textAlign = currentText.subtitleTextAlign;
                                                    } else {
                                                        textAlign = 0;
                                                    }
                                                    LogUtil.debug("xxw",
                                                            "adapter_effectClickListener textAlign: "
                                                            + textAlign);
                                                    textAlpha = currentText.textAlpha;
                                                    deleteCurrentText(false, true);
                                                    seekToTime(startTime);
                                                    timelineView.seekTo((int) (startTime
                                                            * 1000.0F), true);
                                                    addTextEntity(false, effectId, effectPath, title);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                confirmButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (configPopupWindow != null && configPopupWindow.isShowing()) {
                            configPopupWindow.dismiss();
                        }
                    }
                });
            }
                break;
            case 1:
                if (clickTab) {
                confirmButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (configPopupWindow != null && configPopupWindow.isShowing()) {
                            configPopupWindow.dismiss();
                        }
                    }
                });
            }
                break;
            case 2:
                if (clickTab) {
                // Fonts are loaded and the click listener is attached only when the list is
                // missing or empty. If scanning is disabled, the tab does nothing further.
                if (fontList == null
                        || (fontAdapter.getItemCount() == 0)) {
                    if (VideoEditorApplication.isFontScanDisabled()) {
                        break;
                    }
                    loadLocalFonts();
                    fontAdapter.setOnFontClickListener(new FontListAdapter.OnFontClickListener() {
                        @Override
                        public void onFontClick(int position, String font) {
                            // The "more_font" entry opens the font store with request code 12 and
                            // sets openingFontStore for the next scan.
                            if (font.equals("more_font")) {
                                openingFontStore = true;
                                Bundle bundle = new Bundle();
                                bundle.putInt("categoryIndex", 7);
                                bundle.putString("categoryTitle",
                                        activityContext.getString(com.videoeditor.videomaker.photos.music.pictures.R.string.material_category_font));
                                bundle.putInt("category_type", 1);
                                MaterialActivityStarter.start(activityContext, bundle, 12);
                            } else if (EaseUtil.isNumber(font)) {
                                fontAdapter.setSelectedIndex(position);
                                fontPath = font;
                                if (position < fontTypeNames.length) {
                                    MobclickAgent.onEvent(activityContext,
                                            "CLICK_CONFIGTEXT_FONT_TYPE_"
                                            + fontTypeNames[Integer.valueOf(font).intValue()]);
                                } else {
                                    MobclickAgent.onEvent(activityContext,
                                            "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                                }
                                // The font is written into the current text and the content is
                                // re-rendered with the existing title.
                                if (currentText != null
                                        && fontPath != currentText.font_type) {
                                    currentText.font_type = fontPath;
                                    applyTitle(currentText.title);
                                }
                            } else {
                                fontAdapter.setSelectedIndex(position);
                                fontPath = font;
                                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                                if (currentText != null
                                        && fontPath != currentText.font_type) {
                                    currentText.font_type = fontPath;
                                    applyTitle(currentText.title);
                                }
                            }
                        }
                    });
                }
                confirmButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (configPopupWindow != null && configPopupWindow.isShowing()) {
                            configPopupWindow.dismiss();
                        }
                    }
                });
            }
                break;

            case 3:

                if (currentText != null) {
                    if (currentText.isBold == true) {
                        boldButton.setImageDrawable(getResources().getDrawable(
                                com.videoeditor.videomaker.photos.music.pictures.R.drawable.subtitle_btn_bold_press));
                    } else {
                        boldButton.setImageDrawable(getResources().getDrawable(
                                com.videoeditor.videomaker.photos.music.pictures.R.drawable.subtitle_btn_bold));
                    }
                    if (currentText.isSkew == true) {
                        italicButton.setImageDrawable(getResources()
                                .getDrawable(
                                        com.videoeditor.videomaker.photos.music.pictures.R.drawable.subtitle_btn_italic_press));
                    } else {
                        italicButton.setImageDrawable(getResources()
                                .getDrawable(com.videoeditor.videomaker.photos.music.pictures.R.drawable.subtitle_btn_italic));
                    }
                    if (currentText.isShadow == true) {
                        shadowButton.setImageDrawable(getResources()
                                .getDrawable(
                                        com.videoeditor.videomaker.photos.music.pictures.R.drawable.subtitle_btn_shadow_press));
                    } else {
                        shadowButton.setImageDrawable(getResources()
                                .getDrawable(com.videoeditor.videomaker.photos.music.pictures.R.drawable.subtitle_btn_shadow));
                    }
                    // The alignment buttons are enabled only for texts with effectMode 1.
                    boolean enableEdit = false;
                    if (currentText.effectMode == 1) {
                        enableEdit = true;
                    }
                    setAlignmentIcons(enableEdit, currentText.subtitleTextAlign);
                    alphaSeekBar.setProgress((int) (currentText.textAlpha));
                    // Converts the 0 to 255 alpha to a percentage. For example, 255 gives 100% and
                    // 128 gives round(50.196) = 50%.
                    int ts = Math.round(((float) currentText.textAlpha / 255) * (float) 100);
                    alphaValueText.setText(ts + "%");
                } else {
                    boldButton.setImageDrawable(getResources().getDrawable(
                            com.videoeditor.videomaker.photos.music.pictures.R.drawable.subtitle_btn_bold));
                    italicButton.setImageDrawable(getResources().getDrawable(
                            com.videoeditor.videomaker.photos.music.pictures.R.drawable.subtitle_btn_italic));
                    shadowButton.setImageDrawable(getResources().getDrawable(
                            com.videoeditor.videomaker.photos.music.pictures.R.drawable.subtitle_btn_shadow));
                    // With no current text, every style button shows its unpressed icon, alignment
                    // is disabled and alpha reads 0%.
                    setAlignmentIcons(false, 0);
                    alphaSeekBar.setProgress(0);
                    alphaValueText.setText("0%");
                }

                confirmButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (configPopupWindow != null && configPopupWindow.isShowing()) {
                            configPopupWindow.dismiss();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Watches an effect preview every 50 ms on the handler's thread. About 100 ms before the end
     * of the current text, as in the single-text preview of MessageHandler, it pauses playback,
     * goes back to the text's start and shows the overlay again.
     */
    private void startPlayTimer() {
        stopPlayTimer();
        playTimer = new Timer(true);
        playTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (player == null || !previewingEffect) {
                            stopPlayTimer();
                            return;
                        }
                        if (currentText == null
                                || player.getCurrentTime() * 1000 < currentText.gVideoEndTime - 100) {
                            return;
                        }
                        previewingEffect = false;
                        stopPlayTimer();
                        player.pause();
                        pauseAllClipServices();
                        seekToTime(currentText.startTime);
                        timelineView.seekTo((int) (currentText.startTime * 1000.0F), true);
                        puzzleView.setVisibility(View.VISIBLE);
                        puzzleView.setIsDrawShow(true);
                    }
                });
            }
        }, 0, 50);
    }

    private void stopPlayTimer() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
    }

    /**
     * Resets both flags and starts an async local font scan. It also schedules a timeout that
     * shows the list early. Both routes end in refreshFontList, so the list can appear first from
     * the timeout and again when the scan brings new fonts.
     */
    private void loadLocalFonts() {
        fontsLoaded = false;
        fontLoadTimedOut = false;
        fontList = new ArrayList<String>();
        FontCenter.getInstance().getLocalFontList(new FontScanCallBack() {
            @Override
            public void onSuccess(List<Font> list) {
                if (list != null) {
                    fontsLoaded = true;
                    if (VideoEditorApplication.fontEntityMap == null) {
                        VideoEditorApplication.fontEntityMap = new LinkedHashMap<String, MyFontEntity>();
                    }
                    boolean needRefresh = false;
                    for (int i = 0; i < list.size(); i++) {
                        // Each font is keyed by FontPathUtils.getFontKey of its local path. Keys
                        // already in fontEntityMap skip loading their typeface again.
                        final String path = FontPathUtils.getFontKey(list.get(i).getFontLocalPath());
                        if (!VideoEditorApplication.fontEntityMap.containsKey(path)) {
                            final String name = list.get(i).getFontName();
                            try {
                                // Each new font is stored with its loaded typeface, or with
                                // Typeface.DEFAULT if the callback fails or throws. Either way
                                // needRefresh is set because the map gained an entry.
                                list.get(i).getTypeface(new FontTypefaceCallBack() {
                                    @Override
                                    public void onSuccess(String s, Typeface typeface) {
                                        VideoEditorApplication.fontEntityMap.put(path, new MyFontEntity(
                                                typeface, name));
                                    }

                                    @Override
                                    public void onFailure(FailureInfo failureInfo) {
                                        VideoEditorApplication.fontEntityMap.put(path, new MyFontEntity(
                                                Typeface.DEFAULT, name));
                                    }
                                });
                                needRefresh = true;
                            } catch (Exception e) {
                                VideoEditorApplication.fontEntityMap.put(path, new MyFontEntity(
                                        Typeface.DEFAULT, name));
                                e.printStackTrace();
                                needRefresh = true;
                            }
                        }
                    }
                    // The list is rebuilt if the store was just opened, if new fonts were added,
                    // or if the timeout has not yet shown a list. If the timeout has shown it and
                    // nothing was added, it is not rebuilt.
                    if (openingFontStore || needRefresh || !fontLoadTimedOut) {
                        refreshFontList();
                    }
                    openingFontStore = false;
                }
            }

            @Override
            public void onFailure(String s) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fontAdapter != null && fontRecyclerView != null) {
                            fontAdapter.setFontList(fontList);
                            fontAdapter.setSelectedIndex(indexOfFont(fontPath));
                        }
                    }
                });
            }
        });

        // The 250 ms fallback is scheduled only when not returning from the font store. If the
        // scan has not reported by then, the list is built from whatever fontEntityMap already
        // holds.
        if (!openingFontStore) {
            // fall back to the list without scanned fonts if the scan is slow
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!fontsLoaded) {
                        fontLoadTimedOut = true;
                        refreshFontList();
                    }
                }
            }, 250);
        }

    }

    /**
     * The adapter update is posted to handler because this runs from the scan callback as well as
     * from the timeout. For example, map keys [a, b] and defaults ["1", "9", "2"] give
     * ["more_font", "9", "b", "a", "1", "2"].
     */
    private void refreshFontList() {
        // "more_font" entry first, then font "9", the scanned fonts and the other default fonts
        fontNameList = new ArrayList<String>();
        if (VideoEditorApplication.fontEntityMap != null) {
            Iterator iter = VideoEditorApplication.fontEntityMap.keySet().iterator();
            while (iter.hasNext()) {
                String fontPath = (String) iter.next();
                fontNameList.add(fontPath);
            }
            // fontEntityMap is a LinkedHashMap, so reversing its key order puts the most recently
            // inserted fonts first.
            Collections.reverse(fontNameList);
        }
        fontList.add("more_font");
        fontList.add("9");
        fontList.addAll(fontNameList);
        for (int index = 0; index < defaultFontNames.size(); index++) {
            if(defaultFontNames.get(index).equals("9")){
                continue;
            }
            fontList.add(defaultFontNames.get(index));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fontAdapter != null && fontRecyclerView != null) {
                    fontAdapter.setFontList(fontList);
                    fontAdapter.setSelectedIndex(indexOfFont(fontPath));
                }
            }
        });
    }

    /**
     * Shows the precise time tip once, after a delay
     */
    private void showPopupAfterDelay() {
        // popupShown is set before the preference check, so the tip is considered at most once
        // even when the preference says not to show it.
        if (!popupShown) {
            popupShown = true;

            if (VideoEditorPrefs.shouldShowFastSettingTip(this)) {
                int delayTime = getResources().getInteger(
                        com.videoeditor.videomaker.photos.music.pictures.R.integer.popup_delay_time);
                popupHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed tip is skipped if, when it fires, the activity is finishing
                        // or its window has lost focus.
                        if (!isFinishing() && hasWindowFocus) {
                            TipPopup.showTip(ConfigTextActivity.this,
                                    confirmButton,
                                    com.videoeditor.videomaker.photos.music.pictures.R.string.set_precise_time,
                                    0, 5,
                                    3, null);
                        }
                    }
                }, delayTime);
            }
        }
    }

    /**
     * Copy the contents of data source
     *
     * @param t
     */
    private void copyTextValue(TextEntity t) {
        if (t != null) {
            offsetX = t.offset_x;
            offsetY = t.offset_y;
            fontPath = t.font_type;
            selectedColor = t.color;
            // Size is copied only for effectMode 0; for other modes textSize keeps its earlier
            // value.
            if (t.effectMode == 0) {
                textSize = t.size;
            }
            fontPath2 = t.subtitleU3dPath;
            selectedTextIndex = t.TextId;
            isBold = t.isBold;
            isItalicText = t.isSkew;
            isShadowText = t.isShadow;
            textAlpha = t.textAlpha;
            // Alignment is kept only when it differs from the initial alignment; otherwise
            // textAlign is 0.
            if (t.subtitleTextAlign!=t.subtitleTextAlignInit) {
                textAlign = t.subtitleTextAlign;
            } else {
                textAlign = 0;
            }
            LogUtil.debug("xxw", " copyTextValue textAlign: " + textAlign);
        }
    }

    // MaterialDownloadListener**********************************************
    @Override
    public void onDownloadProgress(Object object) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) object;
        if (siteInfoBean != null) {
            // Progress is divided by 10 with integer division, so 735 becomes 73. The message
            // carries the material id and this value under what code 5.
            int result = (int) (siteInfoBean.getProgress() / 10);

            Message msg = downloadHandler.obtainMessage();
            msg.getData().putInt("materialID",
                    Integer.parseInt(siteInfoBean.materialID));
            msg.getData().putInt("process", result);
            msg.what = 5;
            downloadHandler.sendMessage(msg);
        }
    }

    @Override
    public synchronized void onDownloadFailed(Exception e, String strMsg, Object object) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) object;
        if (siteInfoBean != null) {
            // The bean is marked with state 6 and sent, together with the error text, as a message
            // with what code 3.
            siteInfoBean.state = 6;
            Bundle mBundle = new Bundle();
            mBundle.putString("msg", strMsg);
            mBundle.putSerializable("item", siteInfoBean);
            Message msg = Message.obtain();
            msg.setData(mBundle);
            msg.what = 3;
            downloadHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDownloadFinished(Object object) {
        // There is no null check here, unlike the other callbacks. The bean's download length is
        // reset to 0 and its material id is sent with what code 4.
        SiteInfoBean siteInfoBean = (SiteInfoBean) object;
        siteInfoBean.downloadLength = 0;
        Bundle mBundle = new Bundle();
        mBundle.putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
        Message msg = Message.obtain();
        msg.setData(mBundle);
        msg.what = 4;
        downloadHandler.sendMessage(msg);
    }

    // MaterialDownloadListener**********************************************

    /*
     * Lets the user place and style text overlays on a video preview. computeVideoSize works out the
     * preview width and height from the clip list, the video mode and any theme. Along the way it
     * writes the static FxConfig flags and can store a derived mode back into mediaDatabase.
     * StyleButtonListener edits the selected currentText entity and then posts a message with what 13
     * to the shared handler so the preview redraws. ButtonClickListener switches between playback and
     * editing, and it gates adding a text on free timeline space and a limit of five texts at the
     * current moment.
     */

    /** Returns {clip type, width, height} of the preview for the current clips and theme. */
    private int[] computeVideoSize() {
        int videoWidth = 0;
        int videoHeight = 0;
        // With no database or no clip array, the GL view size is returned unchanged with a count
        // of 0, and no FxConfig flag or videoMode is touched.
        if (mediaDatabase == null) {
            videoWidth = glViewWidth;
            videoHeight = glViewHeight;
            
            return new int[] { 0, videoWidth, videoHeight };
        }
        ArrayList<MediaClip> videoClipList = mediaDatabase.getClipArray();
        if (videoClipList == null) {
            videoWidth = glViewWidth;
            videoHeight = glViewHeight;

            return new int[] { 0, videoWidth, videoHeight };
        }

        videoWidth = glViewWidth;
        videoHeight = glViewHeight;

        // getClipType is read as an array holding an Integer at index 0 and a list of
        // MediaClipBean at index 1; any other element types make these casts throw
        // ClassCastException.
        Object[] x = mediaDatabase.getClipType();
        int clipCount = (Integer) x[0];
        int iFixedIndex = 0;
        float tempMaxRatio = 0;
        float tempRatio = 0;
        // tempminHeight is never reassigned below, so the first branch of each tempminHeight test
        // is always the one taken.
        float tempminHeight = 0.0f;
        MediaClipBean clipSpec = null;
        @SuppressWarnings("unchecked")
        ArrayList<MediaClipBean> iClipSpec = (ArrayList<MediaClipBean>) x[1];

        int videoMode = mediaDatabase.videoMode;
        // An unset mode (-1) is derived from clipCount: 0 or 1 gives mode 0, 2 gives mode 2, 3
        // gives mode 1; any other value keeps -1, which matches no case of the size switch, so the
        // GL view size passes on to the clamps and theme rules.
        if (videoMode == -1) {
            switch (clipCount) {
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
        } else if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                && !mediaDatabase.getIsThemeSupportSize(3)) {
            // The same mapping replaces a stored mode when a theme with id above 1 is active that
            // does not support size 3.
            switch (clipCount) {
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
        // The derived mode is saved only when there is no theme entity or its id is 0 or less;
        // with a theme the database keeps its stored mode while the local value still drives
        // sizing.
        if (mediaDatabase.getFxThemeU3DEntity() == null
                || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
            mediaDatabase.videoMode = videoMode;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);
        videoClipList.size();
        switch (videoMode) {
        case 0:
            // A clipCount of 2 in mode 0 gives a fixed 16:9 frame at screen width, e.g. 1080 wide
            // gives 1080*9/16 = 607 (integer division).
            if (clipCount == 2) {
                videoWidth = screenWidth;
                videoHeight = screenWidth * 9 / 16;
                break;
            }
            FxConfig.nonSquareMode = true;
            videoWidth = previewWidth;

            if (iClipSpec.size() == 0) {
                break;
            }
            // pick the landscape clip with the widest aspect ratio
            for (int i = 0; i < iClipSpec.size(); i++) {
                clipSpec = iClipSpec.get(i);
                // Only clips with a nonzero width and orientationType 0 are compared; if none
                // qualify, iFixedIndex stays 0 and the first entry is used.
                if (clipSpec.width != 0 && clipSpec.orientationType == 0) {
                    tempRatio = clipSpec.width * 1.0F / clipSpec.height;
                    if (tempRatio > tempMaxRatio) {
                        tempMaxRatio = tempRatio;
                        iFixedIndex = i;
                    }
                }
            }
            clipSpec = iClipSpec.get(iFixedIndex);
            if (tempminHeight == 0.0f) {
                tempRatio = clipSpec.width * 1.0f / clipSpec.height;
                fixedIndex = -1;
            } else if (tempminHeight != tempMaxRatio) {
                tempRatio = clipSpec.width * 1.0f / clipSpec.height;
                fixedIndex = -1;
            }
            // The height follows the chosen clip's aspect at preview width, e.g. a 1920x1080 clip
            // with previewWidth 1000 gives 1080*1000/1920 = 562.
            if (clipSpec.width != 0) {
                videoHeight = clipSpec.height * videoWidth / clipSpec.width;
            }
            // Frames wider than 16:9 are clamped: 562/1000 = 0.562 is below 0.5625, so the height
            // becomes screenWidth*9/16, based on screen width rather than preview width.
            if ((float) videoHeight / videoWidth < 0.5625) {
                videoHeight = screenWidth * 9 / 16;
            }
            break;
        // Square mode ignores clip sizes and always uses screenWidth for both sides.
        case 1: // 1:1
            videoWidth = screenWidth;
            videoHeight = screenWidth;
            FxConfig.nonSquareMode = false;
            FxConfig.fixedRatio = true;
            break;
        case 2:
            FxConfig.nonSquareMode = true;
            videoHeight = previewHeight;
            if (iClipSpec.size() == 0) {
                break;
            }

            // Unlike mode 0, clips of any orientation are compared here, and only a zero height
            // excludes a clip.
            for (int i = 0; i < iClipSpec.size(); i++) {
                clipSpec = iClipSpec.get(i);
                if (clipSpec.height != 0) {
                    tempRatio = clipSpec.width * 1.0f / clipSpec.height;
                    if (tempRatio > tempMaxRatio) {
                        tempMaxRatio = tempRatio;
                        iFixedIndex = i;
                    }
                }
            }

            clipSpec = iClipSpec.get(iFixedIndex);
            if (tempminHeight == 0) {
                tempRatio = clipSpec.width * 1f / clipSpec.height;
                fixedIndex = -1;
            } else if (tempminHeight != tempMaxRatio) {
                tempRatio = clipSpec.width * 1f / clipSpec.height;
                fixedIndex = -1;
            }

            if (clipSpec.width != 0) {
                videoWidth = clipSpec.width * videoHeight / clipSpec.height;
            }
            break;
        }
        // Both sides are clamped to the screen before the theme rules below, which measure the
        // aspect of these clamped values.
        if (videoWidth > screenWidth) {
            videoWidth = screenWidth;
        }
        if (videoHeight > screenHeight) {
            videoHeight = screenHeight;
        }
        // With a theme id above 1, the width becomes screenWidth and the height snaps by the
        // aspect: 10:9 or less becomes square if the theme supports size 3 and 4:3 otherwise, 14:9
        // or less becomes 4:3, and wider becomes 16:9; e.g. 1080x607 has aspect 1.78, giving
        // 1080x607.
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            float screenSize = videoWidth * 1f / videoHeight;
            videoWidth = screenWidth;
            // 宽高比 <=10:9
            if (screenSize <= 1.1111111111111112) {
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    FxConfig.fixedRatio = true;
                    videoHeight = screenWidth;
                } else {
                    videoHeight = (int) (screenWidth * 3.0 / 4.0);
                    FxConfig.fixedRatio = true;
                }
            } else if (screenSize <= 1.5555555555555556) {// 宽高比 <=14:9
                videoHeight = (int) (screenWidth * 3.0 / 4.0);
                FxConfig.fixedRatio = true;
            } else {// 宽高比 >14:9
                videoHeight = (int) (screenWidth * 9.0 / 16.0);
                FxConfig.fixedRatio = true;
            }
        } else {
            // A title entity with foldSize above 0 applies only outside square mode and when the
            // stored mode is not 1; foldSize 1 forces a square frame unless the height already
            // equals screenWidth, in which case the aspect rules run instead.
            if (mediaDatabase.squareModeEnabled == false
                    && mediaDatabase.videoMode != 1
                    && mediaDatabase.titleEntity != null
                    && mediaDatabase.titleEntity.foldSize > 0) {
                float screenSize = videoWidth * 1f / videoHeight;
                videoWidth = screenWidth;
                if (mediaDatabase.titleEntity.foldSize == 1
                        && screenWidth != videoHeight) {
                    FxConfig.fixedRatio = true;
                    videoHeight = screenWidth;
                } else {
                    // 宽高比 <=10:9
                    if (screenSize <= 1.1111111111111112) {
                        FxConfig.fixedRatio = true;
                        videoHeight = screenWidth;
                    } else if (screenSize <= 1.5555555555555556) {// 宽高比 <=14:9
                        videoHeight = (int) (screenWidth * 3.0 / 4.0);
                        FxConfig.fixedRatio = true;
                        // 判断是否截屏需要应用4:3的主题特效
                        if (!new File(mediaDatabase.titleEntity.themeFilePath
                                + "4").isDirectory()) {
                            videoHeight = screenWidth;
                        }
                    } else {
                        videoHeight = (int) (screenWidth * 9.0 / 16.0);
                        FxConfig.fixedRatio = true;
                        // 判断是否截屏需要应用16:9的主题特效
                        if (!new File(mediaDatabase.titleEntity.themeFilePath
                                + "16").isDirectory()) {
                            videoHeight = screenWidth;
                        }
                    }
                }
            } else if(mediaDatabase.getFxU3DEntityList().size()>0){
                float screenSize = videoWidth * 1f / videoHeight;
                videoWidth = screenWidth;
                // 宽高比 <=10:9
                if (screenSize <= 1.1111111111111112) {
                    FxConfig.fixedRatio = true;
                    videoHeight = screenWidth;
                  } else if (screenSize <= 1.5555555555555556) {// 宽高比 <=14:9
                    videoHeight = (int) (screenWidth * 3.0 / 4.0);
                    FxConfig.fixedRatio = true;
                  } else {
                    videoHeight = (int) (screenWidth * 9.0 / 16.0);
                    FxConfig.fixedRatio = true;
                }
            }
        }
        // fixedRatio is only ever set to true in this method, so a value set on an earlier call
        // stays true on later calls unless something else clears it.
        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        // Index 0 passes the count from getClipType through unchanged; indices 1 and 2 are the
        // final width and height.
        return new int[] { clipCount, videoWidth, videoHeight };
    }

    /**
     * Clears FxEngineState.serviceBound even when there was no connection to unbind.
     */
    public void unbindAudioService() {
        if (this.exportServiceConnection != null) {
            unbindService(exportServiceConnection);
            isExportServiceBound = false;
        }
        FxEngineState.serviceBound = false;
    }

    /**
     * Shows the popup at the bottom of the window's decor view, only when the
     * shouldShowGifStrDrawTextTip preference check passes.
     */
    public void showPopupAd() {
        if (VideoEditorPrefs.shouldShowGifStrDrawTextTip(this.activityContext)) {
            AdPopupWindow popupAd = new AdPopupWindow(this.activityContext);
            View rootView = getWindow().getDecorView();
            popupAd.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Registers adReceiver for the two custom ad broadcast actions on the first start;
     * onDestroy unregisters it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter=new IntentFilter();
        filter.addAction("ad_install_material");
        filter.addAction("ad_download_to_gp");
        if (!isReceiverRegistered) {
            registerReceiver(adReceiver, filter);
            isReceiverRegistered = true;
        }
    }

    /**
     * The dialog opens only if at least one of the four ad sources reports loaded; otherwise a
     * network error toast is shown and nothing else changes.
     */
    private void showAdDialog(){
        if(!BaiDuAdMaterialPro.getInstance().isLoaded()&&
                !FaceBookAdMaterialPro.getInstace().isLoaded()&&
                !BatMobiAdMaterialPro.getInstance().isLoaded()&&
                !AvazuAdMaterialPro.getInstance().isLoaded()){
            ToastUtil.showToast(R.string.network_connect_error, -1, 0);
            return;
        }
        // The static show id is set before the dialog is constructed.
        AdConfig.AD_DIALOG_SHOW_ID=3;
        adDialog=new ExcitationAdDialog(activityContext,R.style.fade_dialog_style);
        adDialog.show();
    }

    /**
     * Handles alignment (1 left, 2 center, 3 right) and the bold, shadow and skew toggles; rapid
     * clicks are dropped via shouldIgnoreClick.
     */
    private class StyleButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (VideoEditorApplication.isFastClick()) {
                return;
            }
            switch (v.getId()) {
            case R.id.iv_text_align_left:
                if (currentText == null) {
                    return;
                }
                // Tapping the alignment already in effect returns early, with no analytics event,
                // file rewrite or redraw.
                if (currentText.subtitleTextAlign == 1)
                    return;

                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_LEFT");
                currentText.subtitleTextAlign = 1;
                // Subtitle-style texts (effectMode 1) have their subtitle file rewritten at
                // glViewWidth before the redraw message is posted.
                if (currentText.effectMode == 1) {
                    SubtitleFileWriter.writeSubtitle(
                            currentText, glViewWidth);

                    subtitlePaths.add(currentText.subtitleTextPath);
                }

                // The message carries effectMode as obj with what 13; all three alignment cases
                // send the same message.
                Message msg1 = new Message();
                msg1.obj = currentText.effectMode;
                msg1.what = 13;
                handler.sendMessage(msg1);

                boolean isSubtitleStyle = (currentText.effectMode == 1);
                setAlignmentIcons(isSubtitleStyle, currentText.subtitleTextAlign);
                // The button images are refreshed for the new alignment first, then copyTextValue
                // is called on the edited entity.
                copyTextValue(currentText);
                break;
            case R.id.iv_text_align_center:
                if (currentText == null) {
                    return;
                }
                if (currentText != null && currentText.subtitleTextAlign == 2)
                    return;

                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_MIDDLE");
                currentText.subtitleTextAlign = 2;
                if (currentText.effectMode == 1) {
                    SubtitleFileWriter.writeSubtitle(
                            currentText, glViewWidth);

                    subtitlePaths.add(currentText.subtitleTextPath);
                }

                Message msg2 = new Message();
                msg2.obj = currentText.effectMode;
                msg2.what = 13;
                handler.sendMessage(msg2);

                boolean isSubtitleCenterStyle = (currentText.effectMode == 1);
                setAlignmentIcons(isSubtitleCenterStyle, currentText.subtitleTextAlign);
                copyTextValue(currentText);
                break;
            case R.id.iv_text_align_right:
                if (currentText == null) {
                    return;
                }
                if (currentText != null && currentText.subtitleTextAlign == 3)
                    return;

                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_RGHT");
                currentText.subtitleTextAlign = 3;
                if (currentText.effectMode == 1) {
                    SubtitleFileWriter.writeSubtitle(
                            currentText, glViewWidth);

                    subtitlePaths.add(currentText.subtitleTextPath);
                }

                Message msg3 = new Message();
                msg3.obj = currentText.effectMode;
                msg3.what = 13;
                handler.sendMessage(msg3);

                boolean isSubtitleRightStyle = (currentText.effectMode == 1);
                setAlignmentIcons(isSubtitleRightStyle, currentText.subtitleTextAlign);
                copyTextValue(currentText);
                break;
            case R.id.iv_text_bold:
                if (currentText == null) {
                    return;
                }

                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_BOLD");
                // Each toggle flips the flag, re-renders through applyTitle with the unchanged
                // title, then swaps the icon to the pressed or normal drawable to match the new
                // value.
                currentText.isBold = !currentText.isBold;
                applyTitle(currentText.title);
                if (currentText.isBold == true) {
                    boldButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.subtitle_btn_bold_press));
                } else {
                    boldButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.subtitle_btn_bold));
                }
                break;
            case R.id.iv_text_shadow:
                if (currentText == null) {
                    return;
                }

                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_SHADOW");
                currentText.isShadow = !currentText.isShadow;
                applyTitle(currentText.title);
                if (currentText.isShadow == true) {
                    shadowButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.subtitle_btn_shadow_press));
                } else {
                    shadowButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.subtitle_btn_shadow));
                }
                break;
            case R.id.iv_text_skew:
                if (currentText == null) {
                    return;
                }

                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_ITALIC");
                currentText.isSkew = !currentText.isSkew;
                applyTitle(currentText.title);
                if (currentText.isSkew == true) {
                    italicButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.subtitle_btn_italic_press));
                } else {
                    italicButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.subtitle_btn_italic));
                }
                break;
            default:
                break;
            }
        }

    }

    /**
     * Unlike StyleButtonListener, these clicks are not throttled by shouldIgnoreClick.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
            case R.id.btn_preview_conf_text:
                if (player != null) {
                    isDrawShowing = false;
                    previewStatus = false;
                    // Preview starts only while the player is paused; if the timeline is still
                    // fast-scrolling, scrolling is stopped first and setTextEditVisible(false)
                    // runs 500 ms later.
                    if (!player.isPlaying()){
                        // stop fast scrolling first, then start the preview after a short delay
                        if (timelineView.getFastScrollMovingState()) {
                            timelineView.setFastScrollMoving(false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setTextEditVisible(false);
                                }
                            }, 500);
                        }else{
                            setTextEditVisible(false);
                        }
                    }
                }
                break;
            // Tapping the preview area sets isDrawShowing even when paused, but switches to edit
            // mode only while playing.
            case R.id.fl_preview_container_conf_text:
                if (player != null) {
                    isDrawShowing = true;
                    if (player.isPlaying()) {
                        setTextEditVisible(true);
                    }
                }
                break;
            case R.id.ib_add_text_conf_text:
                if (player != null) {
                    // The add button is disabled during the checks and re-enabled on every exit
                    // path; while playing it is re-enabled immediately.
                    addTextButton.setEnabled(false);
                    if (player.isPlaying()) {
                        addTextButton.setEnabled(true);
                    }
                    // Adding fails with a toast when the database cannot reserve space at the
                    // timeline's current millisecond within the total duration.
                    if (!mediaDatabase
                            .requestMultipleSpace(
                                    timelineView.getMsecForTimeline(),
                                    timelineView.getDurationMsec())) {
                        ToastUtil
                                .showToast(R.string.timeline_not_space);
                        addTextButton.setEnabled(true);
                        return;
                    }
                    // Render time in seconds is turned into truncated milliseconds, e.g. 2.3456 s
                    // gives 2345; five texts already at that moment blocks the add.
                    int textCount = timelineView
                            .countTextsAt(((int) (player.getRenderTime() * 1000)));
                    if (textCount >= 5) {
                        ToastUtil.showToast(R.string.text_count_limit_info);
                        addTextButton.setEnabled(true);
                        MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SHOW_TOAST");
                        return;
                    }
                    // 统计某时间段的字幕 数量
                    if (textCount + 1 == 2) {
                        MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_2");
                    } else if (textCount + 1 == 3) {
                        MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_3");
                    } else if (textCount + 1 == 4) {
                        MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_4");
                    } else if (textCount + 1 == 5) {
                        MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_5");
                    }

                    // Playback is paused before the dialog opens, so the new text goes in at the
                    // current render position.
                    player.pause();

                    showAddTextDialog();
                    addTextButton.setEnabled(true);
                    previewButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
            }
        }
    }

    /*
     * Hosts text-overlay editing over a video preview. The nested handler turns player messages into
     * updates of the timeline view, the time label, the overlay canvas (puzzleView) and three audio
     * services. Message 3 carries progress and keeps all of these in step. Message 0 handles playback
     * reaching its end, either rewinding a single-text preview or closing a move-drag recording.
     * Messages 13 and 25 push media changes into the clip manager, 8 reloads clips and 26 reports a
     * prepared preview. previewStatus, isMoveDrag, currentText and lastClipIndex are shared between
     * these branches and decide which path each message takes.
     */

    /**
     * Runs on the handler's thread, so every player, view and service call below happens in
     * message order.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before the player and clip manager exist, or after they are
            // cleared, are dropped.
            if (player == null || clipManager == null) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    // A single-text preview that reaches the end is rewound to the text's start
                    // instead of taking the end-of-playback path below.
                    if (previewStatus && currentText != null) {
                        // 回到最初
                        previewStatus = false;
                        player.pause();
                        pauseAllClipServices();
                        seekToTime(currentText.startTime);
                        // Seconds become milliseconds here, for example a startTime of 2.5 gives
                        // 2500.
                        final int startMsec = (int) (currentText.startTime * 1000);

                        timelineView.seekTo(startMsec, true);
                        currentTimeView2.setText(SystemUtility
                                .getTimeMinSecFormt(startMsec));
                        // After 250 ms the timeline position is checked again. If a late progress
                        // update moved it off the start, it is seeked back without animation and
                        // the buttons are refreshed.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 拖动完成后检测一次
                                if (timelineView.getMsecForTimeline() != startMsec) {
                                    timelineView.seekTo(startMsec, false);
                                    updateTextButtons(currentText);
                                }
                            }
                        }, 250);
                        break;
                    }
                    //播放结束
                    if(isMoveDrag)
                    {
                        // A move-drag recording is closed by hiding the canvas and saving what was
                        // recorded.
                        LogUtil.log("isMoveDrag",isMoveDrag+"  是isMoveDrag");
                        isMoveDrag=false;
                        puzzleView.setVisibility(View.GONE);
                        // If the text already has path entries, only the last pending entry is
                        // appended. Otherwise the whole buffered list becomes its path.
                        if(currentText.moveDragList.size()>0)
                        {
                            currentText.moveDragList.add(currentMoveDrag);
                        }else {
                            currentText.moveDragList.addAll(moveDragEntities);
                        }
                        // The end is placed 0.01 s before the timeline's duration, so a 12.0 s
                        // timeline gives endTime 11.99 and gVideoEndTime 11990.
                        currentText.endTime=clipManager.getTimeline().getTotalDuration()-0.01f;
                        currentText.gVideoEndTime=(int)(currentText.endTime*1000);
                        puzzleView.clearSelection();  //退出txt编辑模式
                        TextToken current=puzzleView.getTokenList().getCurrent();
                        if(current!=null)
                        {
                            // The selected token gets the same range, so the canvas shows the text
                            // for its new span.
                            current.setTimeRange(currentText.gVideoStartTime,currentText.gVideoEndTime);
                        }
                        ToastUtil.show(com.videoeditor.videomaker.photos.music.pictures.R.string.move_drag_video_play_stop);
                        moveDragEntities=null;
                        currentMoveDrag=null;
                    }

                    // All audio services are rewound to zero to match the restart below.
                    if (audioClipService != null) {
                        audioClipService.seekAudio2(0, false);
                    }
                    if (voiceClipService != null) {
                        voiceClipService.seekTo(0, false);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seekAudio(0, false);
                    }
                    previewStatus = false;
                    // Playback restarts from the beginning, and the text at time 0, if any,
                    // becomes the selected one.
                    player.start();
                    puzzleView.setVisibility(View.VISIBLE);

                    currentText = timelineView.findTextAt(0);
                    if (currentText != null) {
                        puzzleView.getTokenList().select(0,
                                currentText.TextId);
                        fitCurrentText(true);
                        isDrawShowing = true;
                        puzzleView.setIsDrawShow(true);
                    } else {
                        // With no text at 0, no overlay is drawn.
                        puzzleView.setIsDrawShowAll(false);
                    }
                    timelineView.dragSelect = false;
                    timelineView.setCurTextEntity(currentText);
                    updateTextButtons(currentText);
                    break;
                }

                case 3: {

                    Bundle bundle = msg.getData();
                    float render_time = bundle.getFloat("cur_time");
                    float total_time = bundle.getFloat("total_time");

                    // 差一毫秒到末尾时按总时长显示
                    int start_time = (int) (render_time * 1000);
                    // A time one millisecond short of the end is shown as the full length. With
                    // total_time 10.0 the limit is 10000, so a start_time of 9999 is shown as
                    // 10000.
                    if (start_time == (int) (total_time * 1000) - 1) {
                        start_time = (int) (total_time * 1000);
                    }

                    // The audio services follow the timeline view's position, not the player time,
                    // so they line up with what the user sees. The audio controller alone is given
                    // the player-derived start_time.
                    int render_time_offset = timelineView.getMsecForTimeline();
                    if (audioClipService != null) {
                        audioClipService.setTimelinePos(textTimelineListOffset + render_time_offset);
                        audioClipService.setTimelineController(clipManager, textTimelineListOffset+start_time);
                    }
                    if (voiceClipService != null) {
                        voiceClipService.setTimeline(textTimelineListOffset + render_time_offset);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.setTimeline(render_time_offset + textTimelineListOffset);
                    }

                    currentTimeView2.setText(""
                            + SystemUtility.getTimeMinSecFormt(start_time));
                    LogUtil.log("ConfigTextActivity", "================>" + render_time
                            + "--->" + start_time);


                    // At time zero the audio services are stopped if the player is idle. The
                    // timeline and label are reset, and the preview button is shown only while the
                    // player is not playing.
                    if (render_time == 0) {
                        if (!player.isPlaying()) {
                            if (voiceClipService != null) {
                                voiceClipService.stopPlay();
                            }
                            if (audioClipService != null) {
                                audioClipService.stopPlay();
                            }
                            if (fxSoundService != null) {
                                fxSoundService.pausePlay();
                            }
                        }
                        timelineView.seekTo(0, false);
                        currentTimeView2.setText(SystemUtility
                                .getTimeMinSecFormt(0));
                        if (player.isPlaying()) {
                            previewButton.setVisibility(View.GONE);
                        } else {
                            previewButton.setVisibility(View.VISIBLE);
                        }
                        onPreviewPrepared(render_time);
                    } else {
                        if (player.isPlaying()) {
                            LogUtil.log("myView.isPlaying()", "myView.isPlaying()    is");
                            // Preview ends 100 ms before the text's end so it does not run past
                            // the text. With gVideoEndTime 5000, it stops once render_time reaches
                            // 4.9 s.
                            if (previewStatus
                                    && currentText != null
                                    && (render_time * 1000) >= (currentText.gVideoEndTime) - 100) {
                                LogUtil.log("myView.isPlaying()", "myView.isPlaying()   no");
                                previewStatus = false;
                                player.pause();
                                pauseAllClipServices();
                                isDrawShowing = true;
                                // subtitleIsFadeShow is set to 1 and the canvas is shown again
                                // before the rewind to the text's start.
                                currentText.subtitleIsFadeShow = 1;
                                // 移动当前时间
                                seekToTime(currentText.startTime);
                                timelineView.seekTo(
                                        (int) (currentText.startTime * 1000),
                                        false);
                                System.out
                                        .println(currentText.startTime
                                                + " ================>SubtitleByStyle");
                                System.out
                                        .println(player.getCurrentTime()
                                                + " ================>SubtitleByStyle");
                                puzzleView.setVisibility(View.VISIBLE);
                                puzzleView.setIsDrawShow(true);
                                currentTimeView2
                                        .setText(""
                                                + SystemUtility
                                                .getTimeMinSecFormt((int) (currentText.startTime * 1000)));
                                updateTextButtons(currentText);
                            } else {
                                LogUtil.log("myView.isPlaying()", "myView.isPlaying()  isyes ");
                                // During a move-drag recording, once the render time plus 0.25 s
                                // passes the text's end, the end is set to the current render time
                                // in milliseconds.
                                if(isMoveDrag && currentText!=null && (render_time+0.25f) * 1000>currentText.gVideoEndTime){
                                    currentText.gVideoEndTime=(int)(render_time * 1000);
                                }
                                // In normal playback the timeline and label just follow the
                                // player.
                                timelineView.seekTo(start_time, false);
                                LogUtil.log("render_time11",start_time+  "  render_time");
                                currentTimeView2.setText(""
                                        + SystemUtility
                                        .getTimeMinSecFormt(start_time));
                            }
                        }
                    }

                    // Clip-boundary handling is skipped during a single-text preview.
                    if (!previewStatus) {
                        int clipIndex = Integer
                                .valueOf(clipManager.getClipIndex(render_time));
                        if (lastClipIndex != clipIndex) {
                            ArrayList<ClipEntity> clipList = clipManager
                                    .getTimeline().getClipList();

                            if (clipList != null) {
                                // Both indices must be inside the clip list before either clip is
                                // read.
                                if (lastClipIndex >= 0
                                        && (clipList.size() - 1) >= lastClipIndex
                                        && clipIndex >= 0
                                        && (clipList.size() - 1) >= clipIndex) {
                                    ClipEntity fromClipEntity = clipList
                                            .get(lastClipIndex);
                                    ClipEntity toClipEntity = clipList.get(clipIndex);
                                    // Leaving a video for an image stops the video and refreshes
                                    // the frame. Moving from one image to another only refreshes
                                    // the frame. Any other change needs no action here.
                                    if (fromClipEntity.type == MediaType.Video
                                            && toClipEntity.type == MediaType.Image) {
                                        player.stopVideo();
                                        player.refreshFrame();
                                    } else if (fromClipEntity.type == MediaType.Image
                                            && toClipEntity.type == MediaType.Image) {
                                        player.refreshFrame();
                                    }
                                }
                                // The index is recorded whenever the clip list exists, even if the
                                // range check failed.
                                lastClipIndex = clipIndex;
                            }
                        }
                    }

                    break;
                }

                case 8:
                    // Reloading resets clips to position 0 and puts the player into mode 1.
                    if (needsReload) {
                        clipManager.setMediaDatabase(mediaDatabase);
                        clipManager.refresh(true, 0);
                        player.setMode(1);
                    }
                    break;

                case 13:
                    // Arriving here means the pending color work is finished, so the thread
                    // reference is dropped.
                    if (colorThread != null) {
                        colorThread = null;
                    }
                    // isUpdating keeps this update from overlapping another one. A flag of 1
                    // pushes the database into the clip manager, and any other value releases it.
                    if (!isUpdating && clipManager != null) {
                        int flag = (Integer) msg.obj;
                        isUpdating = true;
                        if (flag == 1) {
                            clipManager.updateMediaDatabase(mediaDatabase);
                            // An update during a single-text preview stops the player, refreshes
                            // the services and hides the overlay.
                            if(previewStatus)
                            {
                                player.stop();
                                refreshServices();
                                puzzleView.setVisibility(View.GONE);
                                puzzleView.setIsDrawShow(false);
                            }
                        } else {
                            clipManager.updateMediaDatabase(mediaDatabase);
                        }
                        isUpdating = false;
                    }
                    break;
                // Same update or release as message 13, but without the isUpdating check and
                // without touching the preview.
                case 25:
                    if (clipManager != null) {
                        isUpdating = true;
                        int flag = (Integer) msg.obj;
                        if (flag == 1) {
                            clipManager.updateMediaDatabase(mediaDatabase);
                        } else {
                            clipManager.updateMediaDatabase(mediaDatabase);
                        }
                        isUpdating = false;
                    }
                    break;
                case 26: {
                    Bundle bundle = msg.getData();
                    boolean isSeek = bundle.getBoolean("state");
                    // The prepared callback is given the player's current time.
                    onPreviewPrepared(player.getCurrentTime());
                    break;
                }
                default:
                    break;
            }
        }

    }

}
