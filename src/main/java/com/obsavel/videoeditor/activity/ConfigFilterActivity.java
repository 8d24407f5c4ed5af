/*
 * Lets the user pick a colour filter for each clip of a video project and preview the result in a
 * PreviewPlayer that a ClipManager drives. onCreate reads the project from the intent, strips any
 * head and tail append clips and builds the views. The first window focus sizes the preview area
 * and creates the player, which posts message 8 to load the project. Taps on the filter list or
 * the auto dialog change the clips' filters through applyFxOperation and post message 10, which
 * reloads the preview. Three audio services are bound on demand and kept at the player's render
 * time. On exit the project is returned with result code 11, either as edited or rebuilt from the
 * list saved at entry, with the head and tail clips put back.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.EffectListAdapter;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.entity.EffectItem;
import com.obsavel.videoeditor.entity.FxEntity;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.BaseDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.TipPopup;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.ClipUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.PerfLogger;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.view.StoryBoardView;

import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.FxGlobal;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Storyboard grid taps arrive through onItemClick. Of the storyboard callbacks, only onClipMoved
 * does any work.
 */
public class ConfigFilterActivity extends BaseActivity implements
		OnItemClickListener, StoryBoardView.ClipChangeListener, StoryBoardView.ClipMoveListener {

	/**
	 * Holds the activity itself so inner listeners can reach it for analytics events, the adapter
	 * and string resources.
	 */
	private Context context;

	// 特效列表
	private HorizontalListView fxListView;

	private final String tag = "ConfigFilterActivity";

	// 素材列表视图
	private StoryBoardView storyBoard;
	/**
	 * Opens the apply-to-all dialog, and is also the anchor for the settings tip in showTipsOnce.
	 */
	Button autoFxButton;
	/**
	 * Every player event and every internal command goes through this handler. It is created at
	 * the end of initViews, before anything posts to it.
	 */
	private PlaybackHandler playbackHandler;

	private EffectListAdapter fxAdapter;

	private final int initialMode = 1;

	private final int noSelection = -1;

	private final int zeroOffset = 0;

	/**
	 * Passed to buildFxItems and to the adapter. Value 1 is the only case in buildFxItems that
	 * fills the list.
	 */
	private final int secondaryMode = 1;
	private RelativeLayout openGlContainer;
	private FrameLayout previewContainer;
	private Toolbar toolbar;
	/** OpenGL ES视图 */
	private PreviewPlayer glView;

	/**
	 * Size of the preview view in pixels. Both stay 0 until onWindowFocusChanged computes them,
	 * and setupGlView reads them.
	 */
	public int glViewWidth = 0;
	public int glViewHeight = 0;

	/**
	 * Timeline position in seconds at which the preview starts. It comes from the intent and is
	 * adjusted in loadIntentData.
	 */
	private float renderTime;

	/**
	 * Index of the selected clip in the list after head and tail clips are removed. Clip taps
	 * update it.
	 */
	private int clipIndex;

	/**
	 * Index of the clip under the playhead as the handler last computed it. It is compared with
	 * currentClipIndex to detect a clip change.
	 */
	private Integer currentIndex;

	/**
	 * Written once in onCreate. glWidth and glHeight hold the requested preview size that
	 * onWindowFocusChanged scales to fit.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int glWidth = 0;
	public static int glHeight = 0;
	/**
	 * Clip the handler treats as current, or -1 when none is tracked yet. Several handler cases
	 * recompute it from the render time when it is negative.
	 */
	int currentClipIndex = -1;
	/**
	 * Set by onPause when playback was running, so onResume can restart it.
	 */
	boolean resumeAfterPause = false;

	float dragStartX = 0;
	float dragStartY = 0;

	/**
	 * Playhead in seconds as the handler last set it. totalTime is the timeline length in seconds.
	 */
	float playTime = 0;
	/**
	 * Last playTime at which a video-prepared event was acted on, so a repeat event at the same
	 * time can be skipped.
	 */
	float lastPlayTime = 0;
	float totalTime = 0;

	float viewY = 0;
	float spareOffset = 0;
	int spareIndex = -1;
	boolean firstFocus = false;

	private AudioClipService audioService = null;

	private VoiceClipService voiceService = null;
	private FxSoundService fxSoundService = null;
	private boolean isAudioBound = false;
	private boolean isVoiceBound = false;
	private boolean isFxBound = false;

	/**
	 * Recreated by setupGlView each time it runs. The handler drops every message while this is
	 * null.
	 */
	private ClipManager fxPlayer;

	private Button previewButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.activity_conf_filter);

		// Must run before initViews, which reads mediaDatabase, clipIndex and the head/tail state
		// set here.
		loadIntentData();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		initViews();

		// The sizes read from the intent are copied into the static fields that
		// onWindowFocusChanged scales.
		glWidth = glWidthInput;
		glHeight = glHeightInput;

		// 延时的时间
		popupDelayTime = getResources().getInteger(
				R.integer.popup_delay_time);
	}

	/**
	 * Reads the project, the start time, the clip index and the preview size from the intent, then
	 * removes append clips at both ends so only the user's clips can be edited.
	 */
	private void loadIntentData() {
		Bundle localBundle = getIntent().getExtras();
		LogUtil.d(tag, "getIntentData....bundle:" + localBundle);
		if (localBundle != null) {
			Intent intent = getIntent();
			mediaDatabase = (MediaDatabase) intent
                    .getSerializableExtra("serializableImgData");
			renderTime = intent.getFloatExtra("editorRenderTime", 0);
			clipIndex = intent.getIntExtra("editorClipIndex", 0);

			// The tail is checked and removed first, so index 0 afterwards still refers to the
			// first clip. For example, five clips flagged head, a, b, c, tail leave three, and
			// exitWithResult puts both back.
			ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
			tailClip = clips.get(clips.size() - 1);
			if (tailClip.isAppendClip) {
				clips.remove(clips.size() - 1);
			} else {
				tailClip = null;
			}

			headClip = clips.get(0);
			if (headClip.isAppendClip) {
				clips.remove(0);
				// When a head clip is stripped, the incoming render time is discarded and the
				// preview starts at 0.
				renderTime = 0f;
			} else {
				headClip = null;
			}

			// Clamps an index that now points past the list. For example, with 3 clips left and
			// index 3, the index becomes 2, and a total of 12000 ms gives a render time of (12000
			// - 100) / 1000 = 11.9 s.
			if (clipIndex >= clips.size()) {
				clipIndex = clips.size() - 1;
				renderTime = (mediaDatabase.getTotalDuration() - 100) / 1000f;
			}
			//拷贝原始的列表
			videoThread = new Thread() {
				@Override
				public void run() {
					// Runs on a separate thread. It fills clipsCopy from ClipUtil.copyClips of the
					// stripped list, and exitWithResult(false) restores the project from that
					// list.
					clipsCopy.addAll(ClipUtil.copyClips(mediaDatabase.getClipArray()));
				}
			};
			videoThread.start();
			glWidthInput = intent.getIntExtra("glWidthEditor", 0);
			glHeightInput = intent.getIntExtra("glHeightEditor", 0);
			// The clip the activity opened on becomes currentClip, whose filter the list and the
			// auto button read.
			clipPosition = clipIndex;
			LogUtil.d(tag, "getIntentData....clipPosition:" + clipPosition);
			// 取目标素材
			currentClip = mediaDatabase.getClip(clipPosition);
		}
	}


	/**
	 * Render time in milliseconds, as last pushed to the audio services during playback updates.
	 */
	private int seekTimeMs;

	private AudioClipService audioServiceHandle = null;

	private int glWidthInput;
	private int glHeightInput;
	private int clipPosition;
	/**
	 * Read from resources in onCreate. showTipsOnce reads the same resource again directly.
	 */
	private int popupDelayTime = 0;

	private MediaClip currentClip;

	// 片头和片尾素材
	private MediaClip headClip;
	/**
	 * Append clips removed in loadIntentData, or null when the project had none. exitWithResult
	 * re-adds them.
	 */
	private MediaClip tailClip;

	/**
	 * Forces the first tap on the filter list to be applied even when it matches the clip's
	 * current filter.
	 */
	private boolean fxFirstSelect = true;

	/**
	 * Handles the three rows of the auto dialog by view id. Every branch sets dirty, so leaving
	 * with Back then asks whether to save.
	 */
	public class OperaClickListener implements View.OnClickListener {

		private EditorSetup.FxType operaType;

		public OperaClickListener(EditorSetup.FxType type) {
			operaType = type;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.opera_current_values:
				dirty=true;
				applySelectValues();
				break;

			case R.id.opera_auto_values:
				dirty=true;
				applyAutoValues();
				break;

			case R.id.opera_all_clear:
				dirty=true;
				clearAllValues();
				break;

			default:
				break;
			}
		}

		/**
		 * The FX_AUTO and TR_AUTO branches make the same call. With isSetParam false, the filter
		 * applied to every clip comes from the project's current FX value, which the auto button
		 * stored.
		 */
		private void applySelectValues() {

			if (operaType == EditorSetup.FxType.FX_AUTO) {
				// 所有使用当前选择
				MobclickAgent.onEvent(context,
                        "CLICK_EDITOR_SCREEN_FX_SOMEONE_SET_ALL");
				applyFxOperation(-1,
						EditorSetup.ValueSetMode.SET_ALL_SELECT_VALUES, false,
						true);
			} else if (operaType == EditorSetup.FxType.TR_AUTO) {
				// 所有使用当前选择
				MobclickAgent.onEvent(context,
                        "CLICK_EDITOR_SCREEN_TRANS_SOMEONE_SET_ALL");
				applyFxOperation(-1,
						EditorSetup.ValueSetMode.SET_ALL_SELECT_VALUES, false,
						true);
			}
		}

		/**
		 * Gives every clip a filter from EditorSetup.buildFxOrder. Both branches reach
		 * applyFxOperation the same way and differ only in the analytics event.
		 */
		private void applyAutoValues() {

			if (operaType == EditorSetup.FxType.FX_AUTO) {
				MobclickAgent.onEvent(context,
                        "CLICK_EDITOR_SCREEN_FX_SET_ALL_RANDOM");
				applyFxOperation(-1,
						EditorSetup.ValueSetMode.SET_ALL_AUTO_VALUES, false, true);
			} else if (operaType == EditorSetup.FxType.TR_AUTO) {
				MobclickAgent.onEvent(context,
                        "CLICK_EDITOR_SCREEN_TRANS_SET_ALL_RANDOM");
				applyFxOperation(-1,
						EditorSetup.ValueSetMode.SET_ALL_AUTO_VALUES, false, true);
			}
		}

		/**
		 * Sets every clip to filter list entry 0 and clears the current selection.
		 */
		private void clearAllValues() {

			if (operaType == EditorSetup.FxType.FX_AUTO) {
				// 全部置为无
				applyFxOperation(-1, EditorSetup.ValueSetMode.SET_ALL_NULL, false,
						true);

			} else if (operaType == EditorSetup.FxType.TR_AUTO) {
				// 全部置为无
				applyFxOperation(-1, EditorSetup.ValueSetMode.SET_ALL_NULL, false,
						true);

			}
		}

	}

	/**
	 * A tap on the preview area pauses playback, and a tap on the preview button starts it. Both
	 * paths disable the two controls for delay_response_time so a quick second tap is ignored.
	 */
	private class PreviewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.conf_preview_container:
					if (glView.isPlaying()) {
						previewButton.setVisibility(View.VISIBLE);
						previewButton.setEnabled(false);
						previewContainer.setEnabled(false);
						glView.pauseVideo();
						glView.pause();
						// Pauses the music, voice and sound-effect services along with the player
						// so they stay in step.
						pauseAllServices();
						playbackHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								previewButton.setEnabled(true);
								previewContainer.setEnabled(true);
							}
						}, getResources().getInteger(R.integer.delay_response_time));
					}
					break;
				case R.id.conf_btn_preview:
					if (!glView.isPlaying()) {
						previewButton.setVisibility(View.GONE);
						previewButton.setEnabled(false);
						previewContainer.setEnabled(false);
						glView.play();
						glView.playVideo();
						// Starts or binds all three services. A service bound for the first time
						// begins playing in its connection callback.
						startAllServices();

						glView.setPlayState(1);

						playbackHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								previewButton.setEnabled(true);
								previewContainer.setEnabled(true);
							}
						}, getResources().getInteger(R.integer.delay_response_time));
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Builds the storyboard, toolbar, filter list and auto button, and creates the handler. It
	 * runs before the window has focus, so the preview player is not created here.
	 */
	private void initViews() {

		storyBoard = (StoryBoardView) findViewById(R.id.choose_storyboard_view_fx);
		// The storyboard takes 494/1920 of the screen height, with integer arithmetic. For
		// example, 1280 px gives 1280 * 494 / 1920 = 329 px.
		storyBoardHeight = VideoEditorApplication.screenHeight*494/1920;
		RelativeLayout.LayoutParams storyBoardParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, storyBoardHeight);
		storyBoardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		storyBoard.setAllowLayout(true);
		storyBoard.setLayoutParams(storyBoardParams);
		storyBoard.setVisibility(View.VISIBLE);
		fxFirstSelect = true;

		previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
		previewButton = (Button) findViewById(R.id.conf_btn_preview);
		openGlContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
		PreviewClickListener previewClickListener = new PreviewClickListener();

		toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.toolbox_fx));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_cross_white);
		previewContainer.setOnClickListener(previewClickListener);
		previewButton.setOnClickListener(previewClickListener);
		storyBoard.setBtnExpandVisible(View.VISIBLE);
		storyBoard.setData(mediaDatabase.getClipArray());

		storyBoard.getSortClipGridView().smoothScrollToPosition(0);

		storyBoard.getSortClipGridView().setOnItemClickListener(this);
		storyBoard.setMoveListener(this);
		storyBoard.getSortClipAdapter().setSelectBgEnabled(true);
		storyBoard.getSortClipAdapter().setSelectBgResource(R.drawable.edit_clip_select_bg);
		storyBoard.getSortClipAdapter().setDragEnabled(false);
		// Highlights the clip the activity was opened on.
		storyBoard.getSortClipAdapter().setSelectedPosition(clipIndex);
		storyBoard.setTextBeforeVisible(View.GONE);

		fxListView = (HorizontalListView) findViewById(R.id.hlv_fx);
		fxAdapter = new EffectListAdapter(context, buildFxItems(secondaryMode),
				true, secondaryMode, null);
		fxListView.setAdapter(fxAdapter);

		fxListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A tap is ignored when it repeats the filter the clip already has, unless it is
				// the first tap or the clip or its filter is missing.
				if (fxFirstSelect || currentClip == null
						|| currentClip.fxFilterEntity == null
						|| currentClip.fxFilterEntity.index != position) {
					dirty=true;
					fxFirstSelect = false;

					// 设置选择
					fxAdapter.setSelectedPosition(position);

					// add umeng 事件
					MobclickAgent.onEvent(context, EditorSetup.getFxText(
							EditorSetup.getFxIdByIndex(position), 3));

					// The call with isSetParam false ends by posting message 10, which reloads the
					// preview with the new filter.
					applyFxOperation(position,
							EditorSetup.ValueSetMode.SET_ONE_SELECT_VALUES,
							false, true);

				}

			}

		});

		// 绑定自动选择按钮事件处理
		autoFxButton = (Button) findViewById(R.id.bt_autofx_editor_activity);

		// Reads currentClip.fxFilterEntity, so the current clip must already have a filter entity.
		// The filter's name resource (getFxValue with 2) labels the dialog, and storing the id as
		// the project's current FX value lets "apply to all" reuse it.
		autoFxButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				OperaClickListener clickListener = null;
				EditorSetup.FxType type = EditorSetup.FxType.FX_AUTO;
				int resId = EditorSetup.getFxInt(
						currentClip.fxFilterEntity.filterId, 2);
				// 设置特效状态变量
				mediaDatabase
						.setFX_CURRENT_VALUES(currentClip.fxFilterEntity.filterId);
				clickListener = new OperaClickListener(type);
				showAutoDialog(type, clickListener, resId);

			}

		});

		// firstFocus makes onWindowFocusChanged run its one-time preview setup.
		playbackHandler = new PlaybackHandler();
		firstFocus = true;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
		return true;
	}

	/**
	 * Home goes through onBackPressed, which may ask to save. The tick saves and leaves directly.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		if (id == R.id.action_next_tick) {
			exitWithResult(true);
			return true;
		}

		return super.onOptionsItemSelected(item);

	}

	/**
	 * Builds one EffectItem per filter position. Type 1, the only value passed, fills 32 entries,
	 * each with its icon from getFxValue(id, 1) and its display name from the string resource
	 * getFxValue(id, 2).
	 */
	private List<EffectItem> buildFxItems(int type) {

		int[] groupResIds = null;
		int[] itemResIds = null;

		switch (type) {

		case 1:
			groupResIds = new int[32];
			itemResIds = new int[32];

			for (int i = 0; i < groupResIds.length; i++) {
				int fxId = EditorSetup.getFxIdByIndex(i);
				groupResIds[i] = EditorSetup.getFxInt(fxId, 1);
				itemResIds[i] = EditorSetup.getFxInt(fxId, 2);

			}
			break;

		default:
			break;

		}

		List<EffectItem> items = new ArrayList<EffectItem>();

		for (int i = 0; i < groupResIds.length; i++) {

			EffectItem item = new EffectItem();
			item.iconResId = groupResIds[i];
			// 翻译名字
			item.name = getResources().getString(itemResIds[i]);
			items.add(item);

		}

		return items;
	}

	/**
	 * Sums the durations of the clips before index. For example, durations 3000, 2000 and 4000 ms
	 * give 5000 for index 2, and index 0 gives 0.
	 */
	private int getClipStartTime(int index) {// 获取当前Clip的在整个Video中的起始位置
		int clipStartTime = 0;
		if (index != 0) {
			for (int i = 0; i < index; i++) {
				clipStartTime += mediaDatabase.getClip(i).duration;
			}
		}

		return clipStartTime;
	}

	/**
	 * Changes clip filters by mode. SET_ONE uses fxParam as the list position for the current
	 * clip. The all-clip modes receive -1 and work over the whole clip array. When isSetParam is
	 * false, a reload message follows, and currentClip must then be non-null.
	 */
	public void applyFxOperation(int fxParam,
			EditorSetup.ValueSetMode applyMode, boolean isSetParam,
			boolean autoLoadIndex) {

		int fxPos = fxParam;

		if (applyMode == EditorSetup.ValueSetMode.SET_ONE_SELECT_VALUES) {

			// The filter spans the clip from 0 to an end time far beyond any clip, and filterId is
			// the id at the tapped list position.
			FxEntity fx = new FxEntity();

			fx.index = fxPos;
			fx.startTime = 0;
			fx.endTime = 10000000000f;
			fx.filterId = EditorSetup.getFxIdByIndex(fxPos);

			// With no clip selected, it falls back to the project's current clip. If that is null
			// too, it returns without storing the filter or posting a reload.
			if (currentClip == null) {
				currentClip = mediaDatabase.getCurrentClip();

				if (currentClip == null) {
					return;
				}

			}

			currentClip.setFxFilter(fx);
			// 滤镜状态变量设置
			mediaDatabase.setFX_CURRENT_VALUES(fx.filterId);

		} else if (applyMode == EditorSetup.ValueSetMode.SET_ALL_AUTO_VALUES) {

			// 设置随机效果
			int[] fxRandomFilterValues = EditorSetup.buildFxOrder(mediaDatabase
                    .getClipArray().size(), EditorSetup.FxType.FX_AUTO, isSetParam);

			for (int i = 0; i < mediaDatabase.getClipArray().size(); ++i) {
				MediaClip clip = mediaDatabase.getClipArray().get(i);
				// A clip's filter is kept only when isSetParam is true, autoLoadIndex is false and
				// the clip already has an index of 0 or more. All callers here pass false and
				// true, so every clip is overwritten.
				if (!isSetParam || autoLoadIndex || clip.fxFilterEntity == null
						|| clip.fxFilterEntity.index <= -1) {
					LogUtil.d("autoValues by FX", fxRandomFilterValues[i]
                            + "");
                    FxEntity fx = new FxEntity();
                    fx.index = fxRandomFilterValues[i];
					// Integer division gives whole seconds. For example, clips of 3000 and 2500 ms
					// give the third clip a start of 5500 / 1000 = 5.
					fx.startTime = getClipStartTime(i)/1000;
					fx.endTime = fx.startTime
							+  clip.duration/1000;
					fx.filterId = EditorSetup
							.getFxIdByIndex(fxRandomFilterValues[i]);
					clip.setFxFilter(fx);
					// Refreshes the list highlight from currentClip after each clip changes.
					updateFxSelection(-1);

				}
			}

		} else if (applyMode == EditorSetup.ValueSetMode.SET_ALL_SELECT_VALUES) {
			int i;

			// One FxEntity instance is passed to every clip's setFxFilter. With isSetParam false,
			// the filter id is the project's current FX value.
			FxEntity fx = new FxEntity();

			fx.index = EditorSetup.getFxInt(isSetParam ? fxPos
                    : mediaDatabase.getFX_CURRENT_VALUES(), 0);

			fx.startTime = 0;
			fx.endTime = 10000000000f;
			if (isSetParam) {
				fx.filterId = fxPos;
			}else{
				// 设置滤镜使用状态变量
				fx.filterId = mediaDatabase.getFX_CURRENT_VALUES();
			}

			ArrayList<MediaClip> clipsDuplicate = mediaDatabase.getClipArray();
			if (clipsDuplicate != null) {
				int len = clipsDuplicate.size();

				for (i = 0; i < len; ++i) {
					MediaClip clip = mediaDatabase.getClipArray().get(i);
					if (!isSetParam || autoLoadIndex || clip.fxFilterEntity == null
							|| clip.fxFilterEntity.index <= -1) {
						clip.setFxFilter(fx);

					}
				}
			}

		} else if (applyMode == EditorSetup.ValueSetMode.SET_ALL_NULL) {// 全部设置
																	// 无

			FxEntity transition = new FxEntity();
			transition.index = 0;
			transition.filterId = EditorSetup.getFxIdByIndex(transition.index);

			transition.startTime = 0;
			transition.endTime = 10000000000f;

			for (int i = 0; i < mediaDatabase.getClipArray().size(); ++i) {
				mediaDatabase.getClipArray().get(i)
						.setFxFilter(transition);
			}

			mediaDatabase.setFX_CURRENT_VALUES(-1);
			fxAdapter.setSelectedPosition(0);

		}
		// The all-clip modes pass -1 here.
		mediaDatabase.setmFilterMode(fxParam);

		// Message 10 carries the current clip's transition id in arg1. The handler reloads the
		// project with message 8 and, when the id is positive, also queues setPlayState(1).
		if (isSetParam == false) {
			Message msgUpdate = new Message();
			msgUpdate.arg1=currentClip.fxTransEntityNew.transId;
			msgUpdate.what = 10;
			playbackHandler.sendMessage(msgUpdate);
		}

	}

	/**
	 * Clip taps are refused with a toast while the preview is playing. Otherwise the tapped clip
	 * is selected and message 6 is sent with arg1 0, meaning a manual jump that also moves the
	 * render time to that clip.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Message msg = null;

		switch (parent.getId()) {

		case R.id.clipgridview:

            if (glView != null && glView.isPlaying()) {

                ToastUtil.show(R.string.voice_info1,
						Toast.LENGTH_SHORT);
                return;
            }

			currentClip = storyBoard.getSortClipAdapter().getClip(position);
			if (currentClip != null) {
				clipIndex = position;
				storyBoard.getSortClipAdapter().setSelectedPosition(position);
				msg = new Message();
				msg.what = 6;
				msg.obj = position;
				msg.arg1 = 0;
				playbackHandler.sendMessage(msg);
				// A tap while the player is still preparing is remembered, so message 40 can place
				// the time once preparation is over.
				if (glView.isPreparing()) {
					pendingSeek = true;
				}
			}

			break;
		default:
			break;
		}

	}

	private boolean needSeekVideo = false;
	private boolean pendingSeek = false;

	/**
	 * Dispatches by message code. This class sends 6, 8, 10 and 18 itself, and the handler is also
	 * given to PreviewPlayer and ClipManager when they are built. Until both glView and fxPlayer
	 * exist, every message is dropped.
	 */
	private class PlaybackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			if (glView == null) {

                return;

			}
			if (fxPlayer == null) {

                return;
			}
			switch (msg.what) {
			// Rewinds to time 0: pauses, selects clip 0, seeks the three services to 0 and resets
			// the player.
			case 0:
				pausePlayback();
				playTime = 0;
				currentClipIndex = -1;
				storyBoard.getSortClipAdapter().setSelectedPosition(0);
				selectClip(0, true);
				if (audioService != null) {
					audioService.seekAudio2(0, false);
				}
				if (voiceService != null) {
					voiceService.seekTo(0, false);
				}
				if (fxSoundService != null) {
					fxSoundService.seekAudio(0, false);
				}
				glView.resetPlay();
				break;
			// Playback tick. The render time in milliseconds goes to each service, and a change of
			// the clip under the playhead updates the storyboard, the filter highlight and the
			// video state.
			case 3:// FX_STATE_PLAY_UPDATE_CURRENT_TIME
				Bundle dataPlay = msg.getData();
				playTime = dataPlay.getFloat("cur_time");
				totalTime = dataPlay.getFloat("total_time");

				if (glView != null) {
					seekTimeMs = (int) (glView.getRenderTime() * 1000);
					if (audioService != null) {
						audioService.setTimelinePos(seekTimeMs);
					}
					if (voiceService != null) {
						voiceService.setTimeline(seekTimeMs);
					}
					if (fxSoundService != null) {
						fxSoundService.setTimeline(seekTimeMs);
					}

					currentIndex = fxPlayer.getClipIndex(playTime);
					fxPlayer.setClipChanged(false);

					if (currentClipIndex != currentIndex) {
						LogUtil.trace("ClearVideoPath",
                                "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
                                        + currentClipIndex + "index:"
                                        + String.valueOf(currentIndex)
                                        + "fx_play_cur_time:" + playTime);

						storyBoard.getSortClipAdapter().setSelectedPosition(currentIndex);

						// On the first tick there is no tracked clip, so selectClip runs with
						// includeVideo false, which also seeks the services.
						if (currentClipIndex == -1) {
							selectClip(currentIndex, false);
						} else {
							selectClip(currentIndex, true);
						}

						glView.setPlayState(-1);

						updateFxSelection(-1);

						ArrayList<ClipEntity> clipList = fxPlayer.getTimeline()
                                .getClipList();

						// Both indices are checked against the clip list before either entry is
						// read.
						if (currentClipIndex >= 0
								&& clipList != null
								&& clipList.size() - 1 >= currentClipIndex
								&& currentIndex >= 0
								&& clipList.size() - 1 >= currentIndex) {

							ClipEntity clipPrev = clipList
                                    .get(currentClipIndex);
							ClipEntity clipCur = clipList.get(currentIndex);
							// Moving from a video clip to an image clip stops the video and clears
							// its path.
							if (clipPrev.type == MediaType.Video
									&& clipCur.type == MediaType.Image) {
								glView.stopVideo();
								glView.resetVideoFilePath();

							} else if (clipPrev.type == MediaType.Image
									&& clipCur.type == MediaType.Video) {

							}

						}

						currentClipIndex = currentIndex;
					}
					LogUtil.trace("handler", "index:"
                            + String.valueOf(currentIndex));

				}

				break;
			// Receives the timeline length in seconds as a Float.
			case 4:
				totalTime = (Float) msg.obj;

                break;
			// Drag on the progress control. The time arrives in msg.obj, and the bundle's "state"
			// decides how far the clip and video handling goes.
			case 5:// FX_STATE_PLAY_DRAG_PROGRESS

				Bundle data = msg.getData();
				glView.setPlayState(-1);


				playTime = (Float) msg.obj;
				int totalTimeInt = ((int) (totalTime * 1000));
				int curTimeInt = ((int) (playTime * 1000));
                LogUtil.trace("Seek", "mag: curTime==0");
				if (curTimeInt != 0) {
					// Positions under 1/50 of the total snap to 0. For example, total 60 s and
					// playhead 1 s give 60000 / 1000 = 60 ≥ 50, so playTime becomes 0, while a
					// playhead of 2 s gives 30 and is kept.
					int mag = totalTimeInt / curTimeInt;
					LogUtil.trace("Seek", "mag:" + mag);
					if (mag >= 50) {
						playTime = 0;
					}
				} else {
					LogUtil.trace("Seek", "mag: curTime==0");
				}
				float last_play_time = glView.getRenderTime();
				// 更新最新的时间
				glView.setRenderTime(playTime);
				// Argument -1 only seeks the services, without starting or pausing them.
				syncServices(-1);

				LogUtil.trace("EDITORACTIVITY", "last_play_time:"
                        + last_play_time + ",fx_play_cur_time:"
                        + playTime);

				// While the state is "move", only the time is updated, and clip switching waits
				// for another state.
				if (!data.getString("state").equals("move")) {

					currentIndex = fxPlayer.getClipIndex(playTime);
					// 更新Fx总界面
					updateFxSelection(currentIndex);
					ArrayList<ClipEntity> list = fxPlayer.getTimeline()
                            .getClipList();
					// 更新片段的拖动数据和视频的seek功能
					if (list != null) {
						// With no tracked clip, one is derived from the current render time.
						if (currentClipIndex < 0) {
							currentClipIndex = fxPlayer.getClipIndex(glView
									.getRenderTime());
						}
						int size = list.size();
						if (currentClipIndex < size
								&& currentIndex < size) {
							ClipEntity clipPrev = list
                                    .get(currentClipIndex);
							ClipEntity clipCur = list
                                    .get(currentIndex);
							// Marks the player as dragging. In the other case the flag is cleared
							// 200 ms later.
							if (data.getInt("state") == 2) {
								glView.setDragging(true);
							} else {
								playbackHandler.postDelayed(
										new Runnable() {
											@Override
											public void run() {
												glView.setDragging(false);
											}
										}, 200);
							}

							LogUtil.trace("EDITORACTIVITY",
                                    "cur_clip_index:"
                                            + currentClipIndex
                                            + ",index:"
                                            + String.valueOf(currentIndex)
                                            + "clipCur.type="
                                            + clipPrev.type
                                            .toString());
							if (currentClipIndex != currentIndex
									&& clipPrev.type == MediaType.Video
									&& clipCur.type == MediaType.Image) {
								// 前一个是video，后一个是Image
								// 并且不是同一个片段的时候
								glView.stopVideo();

							} else if (currentClipIndex == currentIndex
									&& clipPrev.type == MediaType.Video) {
								float start_time = clipPrev.trimStartTime;// 当前播放裁剪区间播放起始时间点
								// Maps timeline time to time inside the video file. For example,
								// playhead 12.5 s, clip start 10 s and trim start 2 s give 4.5 s,
								// passed as 4500 ms.
								float new_time_float = playTime
                                        - clipPrev.gVideoClipStartTime
                                        + start_time;
                                LogUtil.trace("Seek",
										"seek FX_STATE_PLAY_DRAG_PROGRESS seekTime="
												+ new_time_float);
								glView.seekVideo(
										(int) (new_time_float * 1000));
							}

							// On a clip change, the global video path is cleared. A video target
							// is only reloaded on "up", with needSeekVideo set so the
							// video-prepared case seeks into it; an image target is redrawn.
							if (currentClipIndex != currentIndex) {
								LogUtil.trace("ClearVideoPath",
                                        "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                                + currentClipIndex
                                                + " index"
                                                + String.valueOf(currentIndex));
								FxGlobal.clearVideoPath();

								if (clipCur.type == MediaType.Video) {
									if (data.getString("state")
											.equals("up")) {
										needSeekVideo = true;
										LogUtil.trace(
												"ClearVideoPath",
												"FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
										glView.resetVideoFilePath();

									}
								} else {
									glView.refreshImage();
								}
								currentClipIndex = currentIndex;
								storyBoard.getSortClipAdapter()
										.setSelectedPosition(
												currentIndex);
								selectClip(currentIndex, true);
							}

							LogUtil.trace("handler", "index:"
                                    + String.valueOf(currentIndex));
						}
					}
				}

				break;
			// arg1 0 is a manual jump, which seeks, resets the video path and moves the render
			// time. arg1 1 is an automatic follow-up, which only updates the selection and video
			// position.
			case 6:// FX_STATE_PLAY_CLICK_CLIPS
				int stateAuto = msg.arg1;// 自动和手动,手动seek,自动不seek
				currentIndex = (Integer) msg.obj;// 当前需要播放的片段索引
				ArrayList<ClipEntity> listCC = fxPlayer.getTimeline()
                        .getClipList();
				if (listCC != null && listCC.size() > 0) {
					// An index past the timeline's clip list falls back to clip 0.
					if (currentIndex >= listCC.size())
						currentIndex = 0;
					LogUtil.trace("ClearVideoPath",
                            "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:"
                                    + currentClipIndex + " index:"
                                    + String.valueOf(currentIndex)
                                    + " auto:" + stateAuto); // 是否是自动滚动
					boolean isSameClip = false;
					// When the clip did not change, its video path is kept, so a manual jump
					// within the same clip does not reload the file.
					if (currentClipIndex == currentIndex) {
						isSameClip = true;
					}
					currentClipIndex = currentIndex;
					ClipEntity clip_cur = listCC.get(currentClipIndex);
					if (stateAuto == 0){
						glView.setPlayState(1);
					}

					if (clip_cur.type == MediaType.Video) {
						if (stateAuto == 0) {// 不是自动滚动,才进行seek
							needSeekVideo = true;
							LogUtil.trace("ClearVideoPath",
                                    "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
							if (!isSameClip) {
								glView.resetVideoFilePath();
							}

						}
						float start_time = clip_cur.trimStartTime;// 当前播放裁剪区间播放起始时间点
						if (start_time == 0) {
							glView.seekVideo(
									(int) clip_cur.gVideoClipStartTime);
						} else {
							// For example, playTime 8 s, clip start 6 s and trim start 1.5 s give
							// 3.5 s, passed as seekVideo(3500).
							float new_time_float = playTime
                                    - clip_cur.gVideoClipStartTime
                                    + start_time;
							glView.seekVideo(
									(int) (new_time_float * 1000));
						}
					} else {

						glView.stopVideo();
						if (stateAuto == 0) {
							glView.resetVideoFilePath();
						}
						glView.refreshImage();

					}
					storyBoard.getSortClipAdapter().setSelectedPosition(currentIndex);

					if (stateAuto == 0) {// 不是自动才进行设置
						// Only a manual jump moves the render time to the clip's start as
						// ClipManager reports it.
						glView.setRenderTime(fxPlayer.getClipStartTime(currentIndex));
					}
					// 此处同步属性
					playTime = glView.getRenderTime();
					selectClip(currentIndex, stateAuto == 1 ? true
							: false);
					fxPlayer.setClipChanged(true);
					if (stateAuto == 0) {
						updateFxSelection(-1);
					}
				}
				break;
			// Reloads one clip in ClipManager, then setupGlView builds a new ClipManager and
			// reloads the project with message 8.
			case 7: {
				Bundle positionData = msg.getData();
				currentIndex = positionData.getInt("position");
				positionData.getString("path");
				fxPlayer.updateClip(currentIndex, true);
				setupGlView();
				break;
			}
			// Hands the project to ClipManager and refreshes it. After 200 ms it posts an
			// automatic message 6 for the clip under playTime, so the selection and video follow
			// without moving the render time.
			case 8:// FX_STATE_PLAY_RESET_MEDIABASE
				fxPlayer.setMediaDatabase(mediaDatabase);
				fxPlayer.refresh(true, 0);
				glView.setPlayState(1);
				playbackHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = fxPlayer.getClipIndex(playTime);
						msg.arg1 = 1;
						playbackHandler.sendMessage(msg);
					}
				}, 200);

				break;
			// Every filter change ends up reloading the project through message 8.
			case 10:// FX_STATE_PLAY_SET_FILTER_EFFECT
				LogUtil.trace("FX_STATE_PLAY_RESET_MEDIABASE",
						"FX_STATE_PLAY_SET_FILTER_EFFECT");
				playbackHandler
						.sendEmptyMessage(8);

				if (msg.arg1 > 0) {
					playbackHandler.post(new Runnable() {

						@Override
						public void run() {
							glView.setPlayState(1);
						}
					});
				}

				break;
			// Video prepared. It seeks into the file when needed, then starts the video.
			case 26:// FX_STATE_PLAY_VIDEO_PREPARED
				boolean videoPrepareState = msg.getData().getBoolean("state");
				// The event is skipped when there is no pending seek, the time has not moved since
				// the last one and the event's state flag is false.
				if (!needSeekVideo && lastPlayTime == playTime
						&& !videoPrepareState) {
					LogUtil.trace("Seek",
                            "prepared: break; fx_play_cur_time:"
                                    + playTime);
					break;
				}
				lastPlayTime = playTime;
				int tmp_cur_clip_index = fxPlayer.getClipIndex(glView
						.getRenderTime());
				ArrayList<ClipEntity> listVideoPrepared = fxPlayer
						.getTimeline().getClipList();
				LogUtil.trace("ClearVideoPath",
                        "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                + tmp_cur_clip_index);
				if (listVideoPrepared != null) {
					ClipEntity clipCur = listVideoPrepared
							.get(tmp_cur_clip_index);
					if (clipCur.type != MediaType.Image) {
						float new_time_float = playTime
								- clipCur.gVideoClipStartTime
								+ clipCur.trimStartTime;
						LogUtil.trace("Seek", "prepared: fx_play_cur_time:"
								+ playTime
								+ " clipCur1.gVideoClipStartTime:"
								+ clipCur.gVideoClipStartTime
								+ " clipCur1.trimStartTime:"
								+ clipCur.trimStartTime);
						LogUtil.trace("Seek", "prepared: local_time:"
                                + new_time_float + " needSeekVideo:"
                                + needSeekVideo);
						// A seek happens only for a trimmed clip or a pending seek, and
						// needSeekVideo is cleared either way.
						float start_time = clipCur.trimStartTime;// 当前播放裁剪区间播放起始时间点
						// 如果有裁剪，或者正在进行拖动文件
                        if (start_time > 0 || needSeekVideo) {
							// A 10 ms margin is added. For example, playTime 7.2 s, clip start 5 s
							// and trim start 1 s give 3.2 s, so the seek goes to 3210 ms.
							if (new_time_float > 0.1 || needSeekVideo) {
								playbackHandler.postDelayed(
										new Runnable() {
											@Override
											public void run() {
                                                LogUtil.trace("Seek",
														"seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
												if (glView != null) {
													glView.seekVideo(
															(int) (new_time_float * 1000) + 10);
												}
											}
										}, 0);
							}
							needSeekVideo = false;

						}
						// playVideo is queued after the seek, so it runs after that seek has been
						// issued.
						playbackHandler.postDelayed(
								new Runnable() {
									@Override
									public void run() {
										if (glView != null)
											glView.playVideo();
									}
								}, 0);
					}
				}
				break;
			// Converts a completed seek back to timeline time and logs it, without changing state.
			case 27:// FX_STATE_PLAY_VIDEO_SEEK_COMPLETE

				if (currentClipIndex < 0) {
					currentClipIndex = fxPlayer.getClipIndex(glView.getRenderTime());
				}
				int seek_complete = msg.getData().getInt(
                        "cur_time_seek_complete");
				ArrayList<ClipEntity> listVideoSeekComplete = fxPlayer
						.getTimeline().getClipList();
				if (listVideoSeekComplete != null) {
					if (currentClipIndex >= listVideoSeekComplete
							.size()) {
						currentClipIndex = fxPlayer
								.getClipIndex(glView.getRenderTime());
					}
					ClipEntity currentClip = listVideoSeekComplete
							.get(currentClipIndex);
					float start_time = currentClip.trimStartTime;// 当前播放裁剪区间播放起始时间点
					// For example, 4500 ms completed with a trim start of 2 s and a clip begin of
					// 10 s gives 4.5 - 2 + 10 = 12.5 s.
					float seek_complete_seconds = seek_complete / 1000.0f
							- start_time;
					float new_time_float = fxPlayer
							.getClipStartTime(currentClipIndex)
							+ seek_complete_seconds;
					LogUtil.trace(
							"Seek",
							"seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete="
									+ seek_complete + " trimStartTime="
									+ start_time + " new_time_float="
									+ new_time_float);
				}

				break;
			// Sent after a clip move. It calls addCameraClipAudio, then reloads through message 8.
			// The positions in the bundle are not read here.
			case 18:// FX_STATE_PLAY_INSERT_OLD_CLIP
				mediaDatabase.addCameraClipAudio();
				Message msg7 = new Message();
				LogUtil.trace("FX_STATE_PLAY_RESET_MEDIABASE",
						"FX_STATE_PLAY_INSERT_OLD_CLIP");
				msg7.what = 8;
				playbackHandler.sendMessage(msg7);
				break;
			// Completes a clip tap made while the player was preparing. A non-negative arg1 is
			// taken as milliseconds, for example 2500 becoming 2.5 s; otherwise the tracked clip's
			// begin time is used.
			case 40: {
				// 点击片段时若播放器尚在准备,准备完成后再定位时间
				if (pendingSeek) {
					int seekArg = msg.arg1;
					float seekTime = seekArg >= 0 ? seekArg / 1000.0f
							: fxPlayer.getClipStartTime(currentClipIndex);
					glView.setRenderTime(seekTime);
					pendingSeek = false;
				}
				break;
			}
			default:
				break;
			}

		}
	}

	@Override
	public void onClipSelected(MediaClip clip) {
	}

	@Override
	public void onClipHeld(MediaClip clip) {
	}

	/**
	 * Renumbers the project's clips, then lets the handler reload the preview through message 18.
	 */
	@Override
	public void onClipMoved(int startPosition, int endPosition) {
		if (mediaDatabase != null) {
			mediaDatabase.updateIndex();
		}
		LogUtil.d("11111", "1111111111fromPosition  " + startPosition
                + " toPosition  " + endPosition);
		Message msg1 = new Message();
		Bundle data=new Bundle();
		msg1.what = 18;
		data.putInt("fromPosition", startPosition);
		data.putInt("toPosition", endPosition);
		msg1.setData(data);
		playbackHandler.sendMessage(msg1);
	}

	@Override
	public void onMoveFinished() {
	}

	/**
	 * Pauses the player and services when the activity leaves the foreground, and records whether
	 * to restart.
	 */
	@Override
    protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		if (glView != null && glView.isPlaying()) {
			// 在后台的时候停止播放
			resumeAfterPause = true;
			glView.pause();
            glView.pauseVideo();
			pauseAllServices();
		} else {
			resumeAfterPause = false;
		}

	}

	/**
	 * When playback was running at pause, it restarts the player 800 ms later and hides the
	 * preview button.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);


		if (resumeAfterPause == true) {
			resumeAfterPause = false;
			playbackHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					glView.play();
					previewButton.setVisibility(View.GONE);
				}
			}, 800);
		}
	}

	/**
	 * Seeks each bound service to the render time in milliseconds, for example 3.25 s becoming
	 * 3250, passing whether the player is playing. Then 0 starts all services, 1 pauses them and
	 * any other value does nothing more.
	 */
	private synchronized void syncServices(int includeVideo) {
        if (audioService != null) {
			audioService.seekAudio2((int) (glView.getRenderTime() * 1000),
                    glView.isPlaying());
		}
		if (voiceService != null) {
			voiceService.seekTo((int) (glView.getRenderTime() * 1000),
                    glView.isPlaying());
		}
		if (fxSoundService != null) {
			fxSoundService.seekAudio(
					(int) (glView.getRenderTime() * 1000),
                    glView.isPlaying());
		}

		switch (includeVideo) {
		case 0:
            startAllServices();
			break;
		case 1:
            pauseAllServices();
			break;
		default:
			// nothing to do for the default case
			break;
		}
	}

	/**
	 * clipsCopy is filled by the thread started in loadIntentData. dirty is set by every filter
	 * change and decides whether Back asks to save.
	 */
	private ArrayList<MediaClip> clipsCopy = new ArrayList<MediaClip>();
	private Boolean dirty = false;
	private Thread videoThread;

	/**
	 * Selects the clip through the project. An index the project cannot resolve falls back to clip
	 * 0. With includeVideo false, the services are also seeked to the render time.
	 */
	public void selectClip(int clipIndex, boolean includeVideo) {
		mediaDatabase.setCurrentClip(clipIndex);
		currentClip = mediaDatabase.getCurrentClip();
		if (currentClip == null) {
			mediaDatabase.setCurrentClip(0);
			currentClip = mediaDatabase.getCurrentClip();
		}
		if (includeVideo == false)
			syncServices(-1);
		mediaDatabase.isExecution = true;
	}

	private MediaDatabase mediaDatabase;

	/**
	 * Pauses the player, its video and the services, and shows the preview button again.
	 */
	private void pausePlayback() {
		glView.pause();
        glView.pauseVideo();
		pauseAllServices();
		previewButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStop() {
		super.onStop();
		PerfLogger.log("EditorActivity onStop before:");
		LogUtil.trace("VIDEOEDIT", "EditorActivity onStop");
		LogUtil.trace("ClearVideoPath", "EditorActivity.onStop");
		PerfLogger.log("EditorActivity onStop after:");
	}

	/**
	 * On connection, sets both channel volumes from f_music, loads the sound list, starts playback
	 * and attaches the player. On disconnection it clears the reference; the binding stays, so
	 * the service reconnects by itself.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioService = null;
		}

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder localBinder) {
			audioService = ((AudioClipService.LocalBinder) localBinder)
					.getService();
			if (audioService != null) {
				audioService.setVolume(mediaDatabase.f_music,
						mediaDatabase.f_music);
				audioService.setSoundClips(mediaDatabase.getSoundList());
				audioService.startPlay();
				audioService.setPlayerView(glView);
			}
		}
	};

	/**
	 * Same pattern as the music connection, loading the project's voice clips instead.
	 */
	private ServiceConnection voiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			voiceService = null;
		}

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder localBinder) {
			voiceService = ((VoiceClipService.LocalBinder) localBinder)
					.getService();
			if (voiceService != null) {
				voiceService.setVolume(mediaDatabase.f_music,
						mediaDatabase.f_music);
				voiceService.setSoundClips(mediaDatabase.getVoiceList());
				voiceService.startPlay();
				voiceService.setView(glView.getRenderView());
			}
		}
	};

	/**
	 * Reuses a bound service. Otherwise it binds with BIND_AUTO_CREATE, and playback then starts
	 * in onServiceConnected.
	 */
	private synchronized void startAudioService() {
		if (audioService != null) {
			audioService.startPlay();
			audioService.setPlayerView(glView);

		} else if (!isAudioBound) {
			Intent intent = new Intent(context, AudioClipService.class);
			isAudioBound = bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
	}

	private synchronized void startVoiceService() {
		if (voiceService != null) {
			voiceService.startPlay();
			voiceService.setView(glView.getRenderView());
		} else if (!isVoiceBound) {
			Intent intent = new Intent(context, VoiceClipService.class);
			isVoiceBound = bindService(intent, voiceConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Loads the project's sound-effect list and aligns the service with the player's render time,
	 * when a player exists, before starting it.
	 */
	private ServiceConnection fxSoundConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			fxSoundService = null;
		}

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder localBinder) {
			fxSoundService = ((FxSoundService.LocalBinder) localBinder).getService();
			if (fxSoundService != null) {
				fxSoundService.setClips(mediaDatabase
						.getFxSoundEntityList());
				if (glView != null) {
					fxSoundService.setTimeline(
									(int) (glView.getRenderTime() * 1000));
				}

				fxSoundService.startPlay();
				fxSoundService.setRenderView(glView.getRenderView());
			}
		}
	};

	private synchronized void startFxSoundService() {
		if (fxSoundService != null) {
			fxSoundService.startPlay();
			fxSoundService.setRenderView(glView.getRenderView());
		} else if (!isFxBound) {
			Intent intent = new Intent(this, FxSoundService.class);
			isFxBound = bindService(intent, fxSoundConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Stops playback, drops the reference and unbinds. Any exception is printed and not passed on,
	 * so the caller continues.
	 */
	private synchronized void stopAudioService() {
		try {
			if (audioService != null) {
				audioService.stopPlay();
				audioService = null;
			}
			if (isAudioBound) {
				isAudioBound = false;
				unbindService(audioConnection);
			}
		} catch (Exception audioError) {
			audioError.printStackTrace();

		}
	}

	private synchronized void stopVoiceService() {

		try {
			if (voiceService != null) {
				voiceService.stopPlay();
				voiceService = null;
			}
			if (isVoiceBound) {
				isVoiceBound = false;
				unbindService(voiceConnection);
			}
		} catch (Exception voiceError) {
			voiceError.printStackTrace();
		}
	}

	private synchronized void stopFxSoundService() {

		try {
			if (fxSoundService != null) {
				fxSoundService.stopPlay();
				fxSoundService = null;
			}
			if (isFxBound) {
				isFxBound = false;
				unbindService(fxSoundConnection);
			}
		} catch (Exception fxError) {
			fxError.printStackTrace();
		}

	}

	private int storyBoardHeight = 0;

	private synchronized void startAllServices() {
		startAudioService();
		startVoiceService();
		startFxSoundService();
	}

	private synchronized void stopAllServices() {
		stopAudioService();
		stopVoiceService();
		stopFxSoundService();
	}

	private synchronized void pauseAllServices() {
		if (audioService != null) {
			audioService.pausePlay();
		}
		if (voiceService != null) {
			voiceService.pausePlay();
		}
		if (fxSoundService != null) {
			fxSoundService.pausePlay();

		}
	}

	/**
	 * Restores or keeps the edits, puts the head clip back at 0 and the tail at the end (the
	 * reverse of loadIntentData), releases the player, stops the services and returns the project
	 * under "serializableImgData" with result code 11.
	 */
	private void exitWithResult(boolean setResult) {
		storyBoard.removeAllViews();
		if (!setResult) {
			// Discarding replaces the clip list with the one saved at entry, so filter changes
			// made here are dropped.
			if (videoThread != null) {
				try {
					videoThread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			mediaDatabase.setClipArray(clipsCopy);
		} else {
			mediaDatabase.addCameraClipAudio();
		}

		if (headClip != null) {
			mediaDatabase.getClipArray().add(0, headClip);
		}

		if (tailClip != null) {
			mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), tailClip);
		}

		if (glView != null) {
            glView.stopVideo();
            glView.release();
		}
		openGlContainer.removeAllViews();
		stopAllServices();
		Intent intent = new Intent(this, EditorActivity.class);
		intent.putExtra("serializableImgData",
                mediaDatabase);
		setResult(11, intent);
		finish();
	}

	/**
	 * A project with changes asks first. Otherwise it leaves without saving.
	 */
	@Override
	public void onBackPressed() {
		if (dirty) {
			showSaveDialog();
		} else {
			exitWithResult(false);
		}
	}

	/**
	 * The confirm button saves and leaves, and the other button discards and leaves. A key press
	 * only dismisses the dialog and returns false, so the key is not consumed.
	 */
	private void showSaveDialog() {
		DialogUtil.showConfirmDialog(this, "",
				getString(R.string.save_operation), false,
				false, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						exitWithResult(true);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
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

	@Override
	public void onDestroy() {
		playbackHandler.removeCallbacksAndMessages(null);
		stopAllServices();
		if (glView != null && !isFinishing()) {
			glView.stopVideo();
			glView.release();
		}
		super.onDestroy();
	}

	/**
	 * Creates and attaches the preview player only when none exists. Either way, it builds a new
	 * ClipManager starting at renderTime, with setClipRange given clipIndex and clipIndex + 1,
	 * then posts message 8 to load the project.
	 */
	private void setupGlView() {

		if (glView == null) {
			if (glView != null) {
                pausePlayback();// 暂停回放
				openGlContainer.removeView(glView.getView());
				glView.release();
				glView = null;

			}

			EditorSetup.init();

			fxPlayer = null;
			glView = new PreviewPlayer(this, playbackHandler);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					glViewWidth,
					glViewHeight);
			glView.getView().setLayoutParams(layoutParams);

			// EditorSetup is reset and given the new preview size before the ClipManager that uses
			// it is built.
			EditorSetup.setPreviewSize(glViewWidth, glViewHeight);

			glView.getView().setVisibility(View.VISIBLE);

			openGlContainer.removeAllViews();
			openGlContainer.addView(glView.getView());
		} else {
			fxPlayer = null;
		}

		// 通知编辑组件改变了宽高
		LogUtil.trace("OpenGL", "changeGlViewSizeDynamic width:" + glViewWidth
                + " height:" + glHeight);

		if (fxPlayer == null) {
            glView.setRenderTime(renderTime);
			glView.setClipRange(clipIndex, clipIndex + 1);
			fxPlayer = new ClipManager(this, glView, playbackHandler);
			LogUtil.trace("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
			Message msgUpdate = new Message();
			msgUpdate.what = 8;
			playbackHandler.sendMessage(msgUpdate);
		}
	}

	/**
	 * Runs its setup once, on the first focus, when the laid-out heights of the filter list can be
	 * read.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (firstFocus) {
			firstFocus = false;
			// 此处初始化OpenGL宽高,首次进入编辑
				viewY = openGlContainer.getY();

            int actionBarHeight = this.getResources().getDimensionPixelSize(R.dimen.actionbar_title_height);
				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lb_clip_tools);
			// Free height for the preview is the screen minus the toolbar, the storyboard and the
			// filter list.
			int h = VideoEditorApplication.screenHeight-actionBarHeight-storyBoardHeight - fxListView.getHeight();
			glViewWidth = glWidth;
			glViewHeight = glHeight;
            // A preview taller than the space is scaled down keeping its aspect. For example,
            // 1080x1920 into h = 1000 gives 1000 / 1920 * 1080 = 562.5, so 562x1000.
            if (glHeight > h) {
                glViewHeight = h;
                glViewWidth = (int) ((float) glViewHeight / (float) glHeight * (float) glWidth);

                }
				FrameLayout.LayoutParams gl_param = new FrameLayout.LayoutParams(
						screenWidth, h);
				gl_param.gravity = Gravity.CENTER_HORIZONTAL;
				openGlContainer.setLayoutParams(gl_param);
				setupGlView();
				// Queued after setupGlView, so fxPlayer exists. For a video clip, the video is
				// seeked to the clip's trim start plus the offset into the clip. For example,
				// renderTime 12 s and clip begin 10 s add 2000 ms.
				playbackHandler.post(new Runnable() {
					@Override
					public void run() {
                    MediaClip clip = mediaDatabase
								.getClip(clipIndex);
						if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
							float upTime = fxPlayer.getClipStartTime(clipIndex);
							float playTime = renderTime - upTime;
						int time1Local = (int) (1000 * playTime);
							glView.seekVideo(clip.getTrimStartTime()+time1Local);
					}
				}
			});
			showTipsOnce();
		}
	}

	/**
	 * Highlights the list position that getFxValue(..., 0) gives for the current clip's filter id.
	 * It needs a filter entity on that clip, and it does nothing when no clip can be found or the
	 * list is hidden.
	 */
	private void updateFxSelection(int index) {
		if (currentClip == null) {
			currentClip = mediaDatabase.getCurrentClip();
			if (currentClip == null) {
				return;
			}
		}

		// 更新目录选择
		if (fxListView != null && fxListView.getVisibility() == View.VISIBLE) {
			Integer fxIndex = EditorSetup.getFxInt(
					currentClip.fxFilterEntity.filterId, 0);

			fxAdapter.setSelectedPosition(fxIndex.intValue());

		}

	}

	/**
	 * Reuses the three text rows of the popup as "apply current to all", "auto" and "clear". The
	 * first row is prefixed with the quoted filter name, or hidden when the filter is none. Each
	 * row runs the OperaClickListener, then dismisses the dialog if the activity is still alive.
	 */
	private void showAutoDialog(EditorSetup.FxType fxType,
			OnClickListener clickListener, int resId) {
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.popup_auto_select, null);

		// 创建自定义样式DIALOG
		final Dialog dialog = new BaseDialog(this,
                R.style.fade_dialog_style);
		dialog.setContentView(popupView);
		TextView textContent = (TextView) dialog
				.findViewById(R.id.opera_current_values);
		TextView btnOk = (TextView) dialog.findViewById(R.id.opera_auto_values);
		TextView btnCancel = (TextView) dialog
				.findViewById(R.id.opera_all_clear);
		if (fxType == EditorSetup.FxType.FX_AUTO) {
			btnOk.setText(R.string.use_auto_fx_values);
			if (resId == R.string.editor_fx_type_none) {
				textContent.setVisibility(View.GONE);
			} else {
				textContent
						.setText(new StringBuffer("\"")
								.append(context.getResources().getString(resId))
								.append("\":")
								.append(textContent
										.getText()).toString());
			}
		} else if (fxType == EditorSetup.FxType.TR_AUTO) {
			btnOk.setText(R.string.use_auto_tr_values);
			if (resId == R.string.editor_trans_type_none) {
				textContent.setVisibility(View.GONE);
			} else {
				textContent
						.setText(new StringBuffer("\"")
								.append(context.getResources().getString(resId))
								.append("\":")
								.append(textContent
										.getText()).toString());
			}
		}

		textContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onClick(v);
				if (context != null && !isFinishing() && dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onClick(v);
				if (context != null && !isFinishing() && dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onClick(v);
				if (context != null && !isFinishing() && dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});

		dialog.show();
	}

	private boolean popupShown = false;

	private float exceedDuration = 0;

	/**
	 * popupShown limits the tips to one attempt per activity. Each tip also depends on its
	 * preference and is skipped if the activity is finishing when the delay ends.
	 */
	private void showTipsOnce() {
		if (popupShown == false) {// 只显示一次
			popupShown = true;
			if (VideoEditorPrefs
					.shouldShowGlobalSettingTip(this)) {
				playbackHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!isFinishing()) {
							TipPopup
							.showAnchoredTip(
											ConfigFilterActivity.this,
									autoFxButton,
									R.string.global_settings,
									0,
									5,
									3, null);
						}
					}
				}, getResources().getInteger(R.integer.popup_delay_time));

			}

			if (VideoEditorPrefs.shouldShowSelectClipTip(this)) {
                storyBoard.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
							TipPopup
									.showTip(
                                            ConfigFilterActivity.this,
											storyBoard,
											R.string.select_a_clip_to_edit, 0,
									0, 0);
						}
					}
				}, getResources().getInteger(R.integer.popup_delay_time));
			}
		}

	}

}
