/*
 * Lets the user edit the clips of a project passed in by intent, with a preview area, a duration
 * seek bar, a trim panel with OK and cancel buttons, and a storyboard strip. onCreate picks a
 * layout by screen size, then calls readIntentData, initViews, updateClipControls and initHandler
 * in that order. The order matters because initViews reads the mediaDatabase, currentClip,
 * clipIndex and gl size that readIntentData sets. Seek bar moves are sent to handler2 as messages
 * with what = 5, a "state" of 2 while dragging and 1 on release, and the float value as obj. The
 * int editMode decides which title, tick item and tool row onPrepareOptionsMenu shows, and the OK
 * button acts on whichever panel is visible.
 */
package com.obsavel.videoeditor.activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.ClipUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.view.PengButton;
import com.obsavel.videoeditor.view.StoryBoardView;
import com.obsavel.videoeditor.view.TrimGifSeekBar;
import com.obsavel.videoeditor.view.ZoomImageView;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.PreviewPlayer;

import java.util.ArrayList;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Registers itself for view clicks, storyboard grid item clicks and the storyboard's clip change
 * and move callbacks.
 */
public class GifTrimActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		StoryBoardView.ClipChangeListener, StoryBoardView.ClipMoveListener {

	/**
	 * These static fields are shared by every instance and outlive it, so their values carry from
	 * one opening of the screen to the next.
	 */
	public static int currentIndex = 0;
	/**
	 * While true, OK in reverse mode only shows a loading toast and returns, so a second reverse
	 * cannot start.
	 */
	public static boolean isEditing = false;
	public static boolean fastForwardFlag = false;
	String clipName;
	String sourcePath;
	private Context context;
	private RelativeLayout editorContent;
	private MediaClip clipCopy;
	private RelativeLayout momentLayout;
	private ZoomImageView zoomImageView;
	private int editorGlWidth;
	private int editorGlHeight;
	private Handler handler2;
	private Handler delayHandler;
	private RelativeLayout topContainer;
	private ViewGroup confPreviewContainer;
	private RelativeLayout bottomContainer;
	private RelativeLayout clipFloatContainer;
	/** 图集水平滚动条 */
	private StoryBoardView storyBoardView;
	/** 起始时间 */
	private TextView startTimeView;
	/** 播放按钮 */
	private Button playButton;
	private Button muteButton;
	/** 缩放按钮 */
	private Button zoomButton;
	/** 缩放提示 */
	private TextView zoomHintView;
	private LinearLayout editClipGroup;
	private PengButton durationButton;
	private PengButton cropButton;
	private PengButton rotateButton;
	private PengButton copyButton;
	private PengButton ffButton;
	private PengButton reverseButton;
	private PengButton muteClipButton;
	private PengButton moreButton;
	private PengButton zoomToggleButton;
	private MediaClip currentClip;
	private Toolbar toolbar;
	/**
	 * 0 shows the tick item and the clip tools row. 1 and 3 hide both, with a trim or reverse
	 * title. 2 hides both with a duration title. Any other value leaves the menu as it was.
	 */
	private int editMode;
	/** 结束时间 */
	private TextView endTimeView;
	private MSeekbarNew durationSeekBar;
	private RelativeLayout clipToolsLayout;
	private RelativeLayout settingLayout;
	private LinearLayout bottomLayout;
	private RelativeLayout trimPanel;
	private TextView mProgressText;
	private TrimGifSeekBar trimSeekBar;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Set when a seek drag begins while the player is playing, so the playing state before the
	 * drag is remembered.
	 */
	private boolean wasPlayingOnSeek;
	private boolean isSeekTouching;
	private String loadType;
	private String startType;
	private boolean isUpDuration;
	private MediaClip firstAppendClip;
	private MediaClip appendClip;
	private RelativeLayout playerContainer;
	private PreviewPlayer player;
	private boolean isReversed;
	String clipPath;
	final int maxClips;
	final int mMinTrimLength;
	private final int maxWidth;
	/** 当前视频画面的宽 */
	public int glWidth;
	/** 当前视频画面的高 */
	public int glHeight;
	public int frameCount;
	int extraIndex;
	private boolean isDurationUpdated;
	private MediaDatabase mediaDatabase;
	private ArrayList<MediaClip> clipList;
	/** 当前帧播放时间 */
	private float renderTime;
	private int clipIndex;
	/** 片段是否被编辑 */
	private boolean isClipEdited;
	/**
	 * 0 means the duration applies to the current picture only, and any other value means all
	 * pictures. It is logged, saved with setPhotoOption and passed to updateDuration.
	 */
	private int durationEnabled;
	private Boolean hasPendingChanges;
	private int screenWidth;
	private int storyBoardHeight;
	private boolean isSmallScreen;
	private boolean isShareActivity;
	private int exportQuality;
	private String mExportName;
	private int mOrdinal;
	private int mShareChannel;
	private String editorType;
	private String gifPhotoActivity;
	private boolean isPreview;
	private ZoomImageView.OnZoomTouchListener zoomTouchListener;
	private View.OnClickListener toolClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		screenWidth = VideoEditorApplication.screenWidth;
		// Both sizes must be at or under the limit, so a 320x800 screen still gets the normal
		// layout.
		if (VideoEditorApplication.screenWidth <= 320
				&& VideoEditorApplication.screenHeight <= 480) {
			isSmallScreen = true;
			// The usable width is narrowed by 50 px on small screens, so 320 becomes 270.
			screenWidth = VideoEditorApplication.screenWidth - 50;
			setContentView(R.layout.activity_editor_clip_gif_320_480);
		} else {
			setContentView(R.layout.activity_editor_clip_gif);
		}

		// This plain Handler only stands until initViews replaces it with a PlaybackHandler. The
		// seek listener reads handler2 when it fires, so its messages reach the replacement.
		handler2 = new Handler();

		context = this;
		readIntentData();
		initViews();
		updateClipControls(true);
		initHandler();
	}

	/**
	 * 初始化管理页面的hadlers
	 */
	private void initHandler() {
		// Built with no Looper argument inside onCreate, so it is bound to the main thread and may
		// touch views. Only what = 10 does anything, and it redraws the trim seek bar.
		delayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10:
					trimSeekBar.invalidate();
					break;
				default:
					break;
				}
			}
		};
	}

	private void readIntentData() {
		Bundle bundle = this.getIntent().getExtras();
		LogUtil.d("EditorClipActivity", "getIntentData....bundle:" + bundle);
		// With no extras the activity calls finish. None of the fields below are set in that case.
		if (bundle != null) {
			Intent intent = this.getIntent();
			mediaDatabase = (MediaDatabase) intent
					.getSerializableExtra("serializableImgData");

			renderTime = intent.getFloatExtra("editorRenderTime", 0.0f);
			clipIndex = intent.getIntExtra("editorClipIndex", 0);

			LogUtil.d("EditorClipActivity",
					"getIntentData....clipPosition:" + clipIndex);

			ArrayList<MediaClip> clips = mediaDatabase.getClipArray();

			// 获取最后的appendClip
			appendClip = clips.get(clips.size() - 1);
			if (appendClip.isAppendClip) {
				clips.remove(clips.size() - 1);
			} else {
				appendClip = null;
			}
			// 获取第一个appendClip

			firstAppendClip = clips.get(0);
			if (firstAppendClip.isAppendClip) {
				clips.remove(0);
				renderTime = 0;
			} else {
				firstAppendClip = null;
			}

			// An index out of range selects the last clip and places renderTime 100 ms before the
			// end, in seconds. A total of 5000 gives (5000 - 100) / 1000 = 4.9.
			if (clipIndex >= clips.size() || clipIndex < 0) {
				clipIndex = clips.size() - 1;
				renderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.00f;
			}

			// Catches an empty list, where the step above yields -1, and resets the index to 0.
			if (clipIndex < 0 || clipIndex > clips.size() - 1) {
				clipIndex = 0;
			}

			currentClip = clips.get(clipIndex);

			// The current field value is the default, so a missing extra leaves glWidth and
			// glHeight unchanged.
			glWidth = intent.getIntExtra("glWidthEditor", glWidth);
			glHeight = intent.getIntExtra("glHeightEditor", glHeight);

			loadType = intent.getStringExtra("load_type");
			startType = intent.getStringExtra("startType");

			// 在后台线程中备份当前片段和片段列表
			new Thread() {
				@Override
				public void run() {
					if (currentClip != null) {
						clipCopy = (MediaClip) ClipUtil.deepCopy(currentClip);
						clipList.addAll(ClipUtil
								.deepCopyList(mediaDatabase.getClipArray()));
						isUpDuration = mediaDatabase.isUpDurtion;
					}
				}
			}.start();

			mediaDatabase.onAddMediaClip();

			isShareActivity = intent.getBooleanExtra("isShareActivityto", false);

			// Export quality defaults to 1 when the extra is missing.
			exportQuality = getIntent().getIntExtra("exportvideoquality", 1);
			mShareChannel = intent.getIntExtra("shareChannel", 0);
			mExportName = intent.getStringExtra("name");
			mOrdinal = intent.getIntExtra("ordinal", 0);
			gifPhotoActivity = intent.getStringExtra("gif_photo_activity");
			editorType = intent.getStringExtra("editorType");
			intent.getStringExtra("exporttype");
		} else {
			finish();
		}
	}

	private void initViews() {
		editorContent = (RelativeLayout) findViewById(R.id.rl_editor_content);
		toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.toolbox_clip_edit));
		a(toolbar);
		a().a(true);
		toolbar.setNavigationIcon(R.drawable.ic_cross_white);
		editClipGroup = (LinearLayout) findViewById(R.id.edit_clip_group);
		durationButton = (PengButton) findViewById(R.id.edit_clip_duration);
		cropButton = (PengButton) findViewById(R.id.edit_clip_crop);
		rotateButton = (PengButton) findViewById(R.id.edit_clip_rotate);
		copyButton = (PengButton) findViewById(R.id.edit_clip_copy);
		ffButton = (PengButton) findViewById(R.id.edit_clip_ff);
		reverseButton = (PengButton) findViewById(R.id.edit_clip_reverse);
		muteClipButton = (PengButton) findViewById(R.id.edit_clip_mute);
		moreButton = (PengButton) findViewById(R.id.edit_clip_more);
		zoomToggleButton = (PengButton) findViewById(R.id.edit_clip_zoom);
		mProgressText = (TextView) findViewById(R.id.tv_touch_tip);
		muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
		zoomButton = (Button) findViewById(R.id.bt_video_zoom);
		zoomHintView = (TextView) findViewById(R.id.tv_video_zoom_hint);
		storyBoardView = (StoryBoardView) findViewById(R.id.choose_storyboard_view);
		storyBoardView.setMoveListener(this);
		storyBoardView.setTextBeforeVisible(View.GONE);
		momentLayout = (RelativeLayout) findViewById(R.id.llmoment);
		startTimeView = (TextView) findViewById(R.id.editor_clip_tv_bar_1);
		startTimeView.setShadowLayer(3.0f, 0.0f, 0.0f, Color.BLACK);
		endTimeView = (TextView) findViewById(R.id.editor_clip_tv_bar_2);
		endTimeView.setShadowLayer(3.0f, 0.0f, 0.0f, Color.BLACK);
		durationSeekBar = (MSeekbarNew) findViewById(R.id.editor_clip_seekbar);
		// The duration bar starts at 0 and accepts touch.
		durationSeekBar.setTouchable(true);
		durationSeekBar.setProgress(0.0f);
		durationSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.OnSeekChangeListener() {
			@Override
			public void onValueChanged(float value) {
				LogUtil.log("cxs", "OnSeekBarChange value=" + value);
				Message message = new Message();
				message.what = 5;
				Bundle bundle = new Bundle();
				bundle.putInt("state", 2);
				message.setData(bundle);
				message.obj = value;
				handler2.sendMessage(message);
			}

			@Override
			public void onStartTouch(float value) {
				if (player != null) {
					isSeekTouching = true;
					if (player.isPlaying()) {
						wasPlayingOnSeek = true;
						player.pause();
						player.syncPausedState();
					}
				}
			}

			@Override
			public void onStopTouch(float value) {
				Message message = new Message();
				message.what = 5;
				Bundle bundle = new Bundle();
				bundle.putInt("state", 1);
				message.setData(bundle);
				message.obj = value;
				handler2.sendMessage(message);
			}
		});
		// Keeps the intent's gl size as the editor size.
		editorGlWidth = glWidth;
		editorGlHeight = glHeight;
		durationButton.setOnClickListener(toolClickListener);
		cropButton.setOnClickListener(toolClickListener);
		copyButton.setOnClickListener(toolClickListener);
		ffButton.setOnClickListener(toolClickListener);
		reverseButton.setOnClickListener(toolClickListener);
		muteClipButton.setOnClickListener(toolClickListener);
		moreButton.setOnClickListener(toolClickListener);
		rotateButton.setOnClickListener(toolClickListener);
		muteButton.setOnClickListener(this);
		zoomToggleButton.setOnClickListener(this);
		zoomButton.setOnClickListener(this);
		playButton = (Button) findViewById(R.id.btn_video_play);
		playButton.setOnClickListener(this);
		// The storyboard height is 494/1920 of the screen height, rounded down by int division. A
		// 1920 px screen gives 494, and 1280 px gives 632320 / 1920 = 329.
		storyBoardHeight = VideoEditorApplication.screenHeight * 494 / 1920;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, storyBoardHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		storyBoardView.setAllowLayout(true);
		storyBoardView.setLayoutParams(layoutParams);
		storyBoardView.setVisibility(View.VISIBLE);
		topContainer = (RelativeLayout) findViewById(R.id.video_edit_container);
		confPreviewContainer = (RelativeLayout) findViewById(R.id.conf_preview_container);
		bottomContainer = (RelativeLayout) findViewById(R.id.rl_cover_view);
		// Tapping the cover while the settings layout is open does the same as Cancel: it
		// re-chooses the current clip.
		bottomContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (settingLayout.getVisibility() == View.VISIBLE) {
					onClipChosen(currentClip);
				}
			}
		});
		playerContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
		playerContainer.setOnClickListener(this);

		zoomImageView = (ZoomImageView) findViewById(R.id.clip_zoom_view);
		zoomImageView.setBackgroundColor(FxConfig.bgColor);
		zoomImageView.setMediaClip(currentClip);
		zoomImageView.setOnZoomTouchListener(zoomTouchListener);
		clipFloatContainer = (RelativeLayout) findViewById(R.id.clip_float_container);

		// Replaces the handler made in onCreate. From here on, seek bar messages are handled by
		// PlaybackHandler.
		handler2 = new PlaybackHandler();
		View.OnClickListener onRemoveClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local shadows the static currentIndex. The index removed is the adapter's
				// last clicked item, not the selected clip.
				int currentIndex = storyBoardView.getSortClipAdapter().getClickedIndex();
				deleteClip(currentIndex);
			}
		};
		storyBoardView.setData(mediaDatabase.getClipArray());
		storyBoardView.setBtnExpandVisible(View.VISIBLE);
		storyBoardView.getSortClipGridView().smoothScrollToPosition(0);
		storyBoardView.getSortClipGridView().setOnItemClickListener(this);
		storyBoardView.getSortClipAdapter().setOnItemActionListener(onRemoveClick);
		storyBoardView.getSortClipAdapter().setSelectBgEnabled(true);
		storyBoardView.getSortClipAdapter().setSelectBgResource(
				R.drawable.edit_clip_select_bg);
		storyBoardView.getSortClipAdapter().setItemActionEnabled(true);
		// Highlights the clip chosen in readIntentData when the screen opens.
		storyBoardView.getSortClipAdapter().setSelectedPosition(clipIndex);

		clipToolsLayout = (RelativeLayout) findViewById(R.id.lb_clip_tools);
		settingLayout = (RelativeLayout) findViewById(R.id.rl_editor_clip_setting);
		okButton = (Button) findViewById(R.id.bt_setting_ok);
		cancelButton = (Button) findViewById(R.id.bt_setting_cancel);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hasPendingChanges = true;
				// The duration panel is open. The chosen scope is saved and applied, the time
				// labels are reset, and the screen returns to mode 0.
				if (bottomLayout.getVisibility() == View.VISIBLE) {
					if (durationEnabled == 0) {
						MobclickAgent.onEvent(context,
								"CLICK_EDITORCLIP_CURRENT_PICTURE_DURATION");
					} else {
						MobclickAgent.onEvent(context,
								"CLICK_EDITORCLIP_ALL_PICTURE_DURATION");
					}
					VideoEditorPrefs.setPhotoOption(context, durationEnabled);
					updateDuration(currentClip.duration, durationEnabled);
					startTimeView.setText(formatTime(0));
					// An endTime of 0 means the clip is untrimmed, so the full duration is shown.
					// A 3000 duration with endTime 0 labels the end as formatTime(3000).
					int endTime = currentClip.endTime == 0 ? currentClip.duration
							: currentClip.endTime;
					endTimeView.setText(formatTime(endTime));
					durationButton.setSelected(false);
					setEditMode(0);

					// If durations changed, the whole grid is redrawn and the flag cleared.
					// Otherwise the selection is just set again.
					if (isDurationUpdated) {
						storyBoardView.getSortClipAdapter()
								.notifyDataSetChanged();
						isDurationUpdated = false;
					} else {
						storyBoardView.getSortClipAdapter().setSelectedPosition(clipIndex);
					}

				} else if (trimPanel.getVisibility() == View.VISIBLE) {

					// In reverse mode OK starts exportReverse with isPreview false. Otherwise the
					// trim is applied to the clip, the labels are updated and the screen returns
					// to mode 0.
					if (isReversed) {
						if (isEditing) {
							ToastUtil.show(getString(R.string.loading), 0);
							return;
						}
						MobclickAgent.onEvent(context,
								"CLICK_EDITORCLIP_REVERSE_OK");
						isPreview = false;
						hasPendingChanges = true;
						exportReverse();
					} else {
						isClipEdited = true;
						applyTrimToClip();
						updateTimeLabels(currentClip);
						cropButton.setSelected(false);
						setEditMode(0);
						storyBoardView.getSortClipAdapter().setSelectedPosition(clipIndex);
					}
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClipChosen(currentClip);
			}
		});
		initDurationControls();
		initTrimViews();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The tick item is shown only in mode 0. In every other handled mode it and the tools row
		// are hidden while a panel is open.
		if (editMode == 0) {
			menu.findItem(R.id.action_next_tick).setVisible(true);
			toolbar.setTitle(getResources().getText(R.string.editor_trim));
			clipToolsLayout.setVisibility(View.VISIBLE);
		} else if (editMode == 1) {
			menu.findItem(R.id.action_next_tick).setVisible(false);
			toolbar.setTitle(getResources().getText(R.string.editor_trim));
			clipToolsLayout.setVisibility(View.GONE);
		} else if (editMode == 3) {
			menu.findItem(R.id.action_next_tick).setVisible(false);
			toolbar.setTitle(getResources().getText(R.string.main_reverse));
			clipToolsLayout.setVisibility(View.GONE);
		}
		if (editMode == 2) {
			menu.findItem(R.id.action_next_tick).setVisible(false);
			toolbar.setTitle(getResources().getText(
					R.string.editor_trim_duration));
			clipToolsLayout.setVisibility(View.GONE);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		if (id == R.id.action_next_tick) {
			// The tick item applies the clip changes with true.
			applyClipChanges(true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 显示是否保存提示
	 */
	private void showSaveDialog() {
		String message = getString(R.string.save_operation);
		DialogUtil.showConfirmDialog(this, "", message, false, false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VideoEditorApplication.onSaveConfirmed(GifTrimActivity.this);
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
	 * Requires player to be non-null. It acts only while playing: it pauses, shows the play button
	 * again and puts the trim seek bar into its trimming state.
	 */
	private void pausePlayback() {
		if (player.isPlaying()) {
			player.pause();
			playButton.setVisibility(View.VISIBLE);
			trimSeekBar.setTriming(true);
		}
	}

}
