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
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements
		MaterialDownloadListener, TextTimelineView.TextTimelineListener {

	/**
	 * Static, so every onCreate overwrites it for all instances; together with screenHeight it is
	 * the fallback size when the Intent carries no GL preview size.
	 */
	private static int screenWidth; // 屏幕宽度
	private static int screenHeight; // 屏幕高度

	/**
	 * onCreate resets this to false and sets it to true only when the locale code starts with
	 * "ar-" or "fa-"; it is public static so other classes can read it.
	 */
	public static boolean isEditing = false;
	/**
	 * Cleared when backing out to GifTrimActivity.
	 */
	public static boolean isDrawShowing = false;
	/**
	 * GLViewWidth
	 */
	public static int glViewWidth = 0;
	/**
	 * GLViewHeight
	 */
	public static int glViewHeight = 0;
	public static boolean isAutoPlayEnabled = true;

	/** Stores constructed material data */
	private MediaDatabase mediaDatabase;
	private FrameLayout previewContainer;
	private Button previewButton;
	private TextView currentTimeView;
	private TextView currentTimeView2;
	private TextTimelineView timelineView;
	private ImageButton addTextButton;
	private ImageButton toolButton;
	private int lastTimeline;
	/**
	 * Filled by a worker thread started in onCreate with copies made by ClipUtil.copyTextEntities,
	 * so it stays null until that thread runs and has no entries when the project has no text
	 * list.
	 */
	private ArrayList<TextEntity> originalTextList;
	private RelativeLayout containerLayout;
	private FrameLayout commonPreviewContainer;
	private PreviewPlayer player;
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
	private String callerActivityName;
	private int currentTabIndex;
	private boolean isRenderTimeAdjusting;
	private float dragStartTime;
	private float originalEndTime;
	private boolean isMoveDrag;
	private boolean isTimelineLocked;
	private float baseSubtitleScale;
	private TextEntity currentText;
	private boolean isPopupShowing;
	private PopupWindow configPopupWindow;
	private ImageView indicatorImage;
	/**
	 * The appended clip taken off the front of the clip list in onCreate; null when the first clip
	 * is not an append clip. tailClip follows the same rule for the last clip.
	 */
	private MediaClip headClip;
	private MediaClip tailClip;
	private Handler popupHandler;
	private SeekBar alphaSeekBar;
	private TextView alphaValueText;
	private boolean fontsLoaded;
	private boolean fontLoadTimedOut;
	private ExcitationAdDialog adDialog;
	private Dialog installDialog;
	private boolean previewStatus;
	private RobotoBoldButton confirmButton2;
	private LinearLayout effectLayout;
	private RecyclerView effectRecyclerView;
	private EffectAdapter effectAdapter;
	private LinearLayout colorLayout;
	private ColorPickerSeekBar colorSeekBar;
	private ColorPickerOvalView colorPanel;
	private Thread colorThread;
	private DisplayMetrics displayMetrics;
	private RelativeLayout settingLayout;

	private ImageView boldButton;
	private ImageView italicButton;
	private ImageView shadowButton;
	private ImageView alignLeftButton;
	private ImageView alignCenterButton;
	private ImageView alignRightButton;

	List<String> defaultFontNames;
	List<String> fontList;
	List<View> viewList;

	RadioGroup tabGroup;
	ViewPager pager;

	/** The TAG for logging */
	private final String activityTag = "ConfigTextActivity";
	int lastClipIndex = -1;
	float lastCenterX = 0.0F;
	List<String> subtitlePaths = new ArrayList<>();
	/**
	 * Set when exportServiceConnection connects and set back to null on disconnect, so check it
	 * for null before use.
	 */
	Messenger messenger = null;
	int exportTag = 0;
	boolean flag = false;
	ArrayList<String> exportPaths = new ArrayList<>();
	int exportOrdinal = 0;
	int selectedTab = 0;
	float curTime = 0.0F;
	int selectedTextIndex = -1;
	boolean isFirstLoad = true;
	private AudioClipService audioClipService = null;
	private VoiceClipService voiceClipService = null;
	private FxSoundService fxSoundService = null;
	private boolean isPlaying = false;
	private int pendingIndex = -1;
	private String fontPath = "9";
	private float startTime = 0.0F;
	private float endTime = 0.0F;
	private String fontPath2 = null;
	private int selectedColor = -1;
	private float textSize = 50.0F; // 文本字体大小
	private float defaultTextSize = 50.0F; // 文本框初始默认字体大小

	private String[] fontTypeNames = { "AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT",
			"POINTY", "HELVETICA_NEUE_LT_PRO_BD", "UN_FINISHED", "FUTURA_MD_BT",
			"DIDOT", "BIRTH_OF_A_HERO", "HELVETICA_INSERAT_LT" };

	private int popupDelay = 0;
	private int effectIndex = 500;
	private float editorRenderTime = 0.0F;
	private int clipIndex = 0;
	private boolean hasWindowFocus = true;
	private int indicatorX = 0;
	private boolean isLocked = false;
	private int savedScreenWidth = 0;
	/**
	 * onBackPressed reads this to choose between the save-confirmation dialog and a direct exit.
	 */
	private Boolean isTextChanged = false;
	/**
	 * The removed head clip's duration, or 0 without one. The voice service adds it to the
	 * player's millisecond render time when it seeks.
	 */
	private int timelineOffset = 0;
	private boolean needsCenterOffset = false;
	private boolean needsReload = false;
	private boolean isViewSizeAdjusted = false;
	private boolean isDirty = false;
	private boolean hasInitialized = true;
	private boolean isFloatPermissionChecked = false;
	private String exportFileName = "";
	private int screenHeight2 = 0;
	private String pendingFontName = "";
	private String selectedFontName = "";
	private boolean isTextAdded = false;
	private FxMoveDragEntity currentMoveDrag = null;
	private List<FxMoveDragEntity> moveDragEntities = null;

	/**
	 * Only holds a Messenger for the bound service's binder. It does not send anything itself.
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
				audioClipService.initMusic(mediaDatabase.f_music, mediaDatabase.f_music);
				audioClipService.setSoundList(mediaDatabase.getSoundList());
				audioClipService.startPlay();
				audioClipService.setPlayer(player);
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
				voiceClipService.initMusic(mediaDatabase.f_music, mediaDatabase.f_music);
				voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
				// Converts seconds to milliseconds and adds the head offset. For example, a render
				// time of 1.5 s with a 2000 ms head clip seeks to 3500 ms. The second argument
				// passes whether the player is playing right now.
				voiceClipService.seekTo((int) (player.getRenderTime() * 1000.0F)
						+ timelineOffset, player.isPlaying());
				voiceClipService.startPlay();
				voiceClipService.setPlayer(player);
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
				fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
				if (player != null) {
					// Seeks to the render time in milliseconds, so 1.5 s becomes 1500. The seek is
					// skipped when no player exists yet, but startPlay still runs.
					fxSoundService.seekTo((int) (player.getRenderTime() * 1000.0F));
				}
				fxSoundService.startPlay();
				fxSoundService.setPlayer(player);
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
	private boolean openingFontStore = false;
	private boolean hasAddedTextDuringRestart = false;
	private int textAlpha = 255;
	private int textAlign = 0;
	private boolean hasScrolledThisDown = false;

	/**
	 * Dispatches on msg.what: 3 is a failed download, 4 is a finished one and 5 is progress. Rows
	 * are found by the view tags "pb", "iv_down" and "tv_process" with the material id appended,
	 * so only rows currently bound in effectRecyclerView change.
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
					if (MaterialDownloadManager.getAvailableSize() < (siteInfo.fileSize - siteInfo.downloadLength)) {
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

		// The copy runs off the UI thread, so code reading originalTextList must allow for it not
		// being filled yet.
		new Thread() {

			@Override
			public void run() {
				originalTextList = new ArrayList<>();
				if (mediaDatabase.getTextList() != null) {
					originalTextList
							.addAll(ClipUtil.copyTextEntities(mediaDatabase.getTextList()));
				}
			};

		}.start();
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

}
