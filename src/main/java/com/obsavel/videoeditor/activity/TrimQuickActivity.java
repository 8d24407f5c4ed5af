/*
 * Runs a quick trim screen. It plays one video, lets the user pick a start and end time on a
 * TrimToolSeekBar, and exports either the chosen range or the video with that range removed.
 * Player callbacks only wrap their arguments in messages for the handler, so all view updates
 * happen in handleMessage. A 50 ms timer posts progress messages and pauses playback at trimEnd.
 * Whichever of the two SurfaceViews is visible creates its own player type in surfaceCreated and
 * releases it in surfaceDestroyed. Export reads the mode settings from VideoEditorPrefs, checks
 * free space, builds an output path and hands the edit data to Tools, whose listener then opens a
 * share result screen.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AdLoadingDialog;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.export.ExportNotifier;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.TipPopup;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import com.obsavel.videoeditor.util.StringUtils;
import com.obsavel.videoeditor.view.TrimToolSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.AbsMediaPlayer;
import org.stagex.danmaku.player.DefMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayerv6;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;

/**
 * Video的指定范围的编辑处理
 */
public class TrimQuickActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnPreparedListener,
		AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnInfoListener,
		AbsMediaPlayer.OnVideoSizeChangedListener, AbsMediaPlayer.OnProgressUpdateListener,
		View.OnTouchListener {

	/**
	 * Intent extra key for the source video path, read in initData.
	 */
	private static String pathKey = "path";
	private final String logTag = "TrimQuickActivity";

	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static TrimQuickActivity instance = null;

	Context context;
	private LinearLayout optionLayout;
	private LinearLayout optionLayoutTwo;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView timeText;
	private SurfaceView defSurfaceView;
	private SurfaceHolder defSurfaceHolder;
	private SurfaceView vlcSurfaceView;
	private SurfaceHolder vlcSurfaceHolder;

	private Button playButton;
	/**
	 * Ensures endTimeText is set to the full duration only once, whether the 0x4005 or the 0x4006
	 * message reaches it first.
	 */
	private boolean durationShown;
	/**
	 * Position handed to the duration dialog. The progress timer sets it to the live playback
	 * time, and a drag sets it to trimStart.
	 */
	private int seekPosition;
	/**
	 * Range bounds in milliseconds. trimEnd stays 0 until the first prepared message replaces it
	 * with the duration. The drag handler keeps trimStart <= trimEnd.
	 */
	private int trimStart;
	private int trimEnd;
	private Toolbar toolbar;
	private TextView cropModeText;
	private TextView exportModeText;
	private Tools tools;
	private TrimToolSeekBar trimSeekBar;
	private ArrayList<String> videoPaths = new ArrayList<String>();
	private ImageView arrowImage;

	private Handler handler;
	private boolean isDragging = false;

	/**
	 * Created in a surface's surfaceCreated and set to null when that surface is destroyed, so
	 * every use below checks for null first.
	 */
	private AbsMediaPlayer mediaPlayer = null;
	/**
	 * Filled by parseIntent, either with the single ACTION_VIEW URI or with the "playlist" and
	 * "selected" extras.
	 */
	private ArrayList<String> playlist = null;
	private int selectedIndex = -1;
	/**
	 * Set only in the 0x4005 handler, and only when the message carries a DefMediaPlayer or VLC
	 * player.
	 */
	private boolean playerPrepared = false;
	private boolean isPlaying = false;
	/**
	 * Stays -1 until a prepared message reports a positive duration. It is then fixed for the rest
	 * of the session.
	 */
	private int duration = -1;
	/**
	 * Mode 0 makes adjustVideoSize fit the surface to the video's own aspect ratio.
	 */
	private int videoLayoutMode = 0;
	private String outFilePath = null;
	private String pendingPath = null;
	/**
	 * Set after prepare starts playback. The next 0x4006 tick consumes it, pausing and rewinding
	 * to trimStart, so the screen settles paused on the range start.
	 */
	private Boolean playWhenReady = false;
	/**
	 * Set by onRestart so that the first tick after re-preparing restores the progress bar to
	 * currentPosition instead of zero.
	 */
	private Boolean restartPending = false;

	/**
	 * Set on ACTION_DOWN. touchedHandle is 0 for the start handle and 1 for the end handle, and a
	 * value of -1 from the bar means no handle was hit.
	 */
	private boolean isTouching;
	private int touchedHandle;
	private String videoPath;
	private String editorType;

	private int exportType = 1;
	private int exportDuration;
	private int exportOffset;
	File outputDir;
	File cacheDir;
	/**
	 * Makes sure the first-run mode dialog is shown at most once per activity instance.
	 */
	private boolean firstFocus = true;
	/**
	 * Optional "name" extra. When its base name is non-empty, it names the new output file.
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With exportCaller null, onExportFinished takes the share result branch rather than the
		// ExportNotifier branch, unless it is set again later.
		VideoEditorApplication.getInstance().thirdPartEditBundle = null;
		Tools.prepare();
		setContentView(R.layout.trim_quick_activity);
		context = this;
		instance = this;
		// Order matters: initData uses trimSeekBar from initViews, and initSurfaces and the lines
		// below read the playlist and selectedIndex that parseIntent fills.
		this.initViews();
		this.initData();
		this.initListeners();
		this.initHandler();
		this.parseIntent();
		if (playlist == null || playlist.isEmpty()) {
			finish();
			return;
		}
		this.initSurfaces();
		String uri = playlist.get(selectedIndex);
		LogUtil.d("cxs", "uri=" + uri);
		// The file extension of the selected entry decides which surface becomes visible, and so
		// which player implementation gets created.
		this.updateSurfaceVisibility(uri, false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Shown on the first window focus only while the preference still asks for it.
		// showModeDialog's dismiss listener then clears the preference.
		if (AppSettings.shouldShowTrimOptionGuide(context) && firstFocus) {
			firstFocus = false;
			showModeDialog();
		}
	}

	/**
	 * Chooses by the stored trim way: 0 exports only [trimStart, trimEnd] and 1 exports the video
	 * without it. Any other value does nothing. In both cases a lack of space on every available
	 * storage aborts with a toast.
	 */
	final void exportVideo() {
		switch (VideoEditorPrefs.getTrimVideoWay(context)) {
		case 0: {
			// keep the selected part
			long fileSize = FileUtil.getFileSize(videoPath);
			// Estimate in KB. For example, with a 20,480,000-byte file, trimStart 10000, trimEnd
			// 40000 and duration 60000, the fraction is 0.5, so 1.1*20480000*0.5 = 11,264,000
			// bytes, which is /1024 = 11000 KB.
			long needSize = (long) (1.1 * fileSize * ((trimEnd - trimStart) * 1.0f / duration)) / 1024L;
			int storageType;
			// The storage id passed to Tools.getAvailableSpace is 2 when the second storage is in use
			// and 1 otherwise.
			if (PathConfig.isUsingSecondStorage()) {
				storageType = 2;
			} else {
				storageType = 1;
			}
			long freeSize = Tools.getAvailableSpace(storageType);
			Tools.logSpaceInfo(freeSize, needSize, 0, 0, fileSize / 1024L);
			if (needSize > freeSize) {
				// With only one storage there is nowhere else to go, so the export is abandoned
				// here.
				if (!VideoEditorApplication.hasTwoSdCards) {
					String tip = getResources().getString(R.string.share_no_enough_space)
							+ getResources().getString(R.string.noenough_space_ex) + ", "
							+ getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB. "
							+ getResources().getString(R.string.noenough_space_ex_cur) + " " + freeSize + " KB. ";
					MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + tip);
					ToastUtil.show(tip, -1, 6000);
					break;
				}
				long otherFreeSize;
				int tipRes;
				int targetStorage;
				// Looks at the other storage's free space and picks the matching dialog text and
				// target for showChangeStorageDialog.
				if (storageType == 1) {
					otherFreeSize = Tools.getAvailableSpace(2);
					tipRes = R.string.export_not_enough_space_change_config_tip_sd_udisk;
					targetStorage = 1;
				} else {
					otherFreeSize = Tools.getAvailableSpace(1);
					tipRes = R.string.export_not_enough_space_change_config_tip_udisk_sd;
					targetStorage = 0;
				}
				if (needSize >= otherFreeSize) {
					String tip = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) + ", "
							+ getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB, "
							+ getResources().getString(R.string.noenough_space_ex_cur) + " " + otherFreeSize + " KB ";
					MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + tip);
					ToastUtil.show(tip, -1, 6000);
					break;
				}
				// This switches to the other storage, which has room, so the export below goes on
				// there in the same call.
				EditorActivity.showChangeStorageDialog(this, tipRes, targetStorage);
			}
			// Recreated in case the directory was removed after initData made it.
			outputDir = new File(PathConfig.getOutputDir(3));
			if (!outputDir.exists()) {
				outputDir.mkdirs();
			}
			// Way 0 writes a new file into the output directory, named from the name extra when
			// possible. Way 1 writes the source path without its extension plus "_new.mp4", which
			// onExportFinished later copies over the source.
			if (VideoEditorPrefs.getTrimExportVideoWay(context) == 0) {
				if (StringUtils.isNotEmpty(FileUtil.removeExtension(name))) {
					outFilePath = outputDir + "/" + PathConfig.buildNamedFileName(context, ".mp4", name, 0);
				} else {
					outFilePath = outputDir + "/" + PathConfig.buildFileName(context, ".mp4", "");
				}
			} else {
				outFilePath = FileUtil.removeExtension(videoPath) + "_new.mp4";
			}
			LogUtil.d("FileManager", "410outFilePath = " + outFilePath);
			MobclickAgent.onEvent(context, "OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED");
			LogUtil.d("TRIM_DEBUG", "111 $$ readyForVideoExport start:" + trimStart + ",trim_end:" + trimEnd);
			if (exportDuration == 0) {
				exportDuration = trimEnd - trimStart;
			}
			if (exportOffset < 0) {
				exportOffset = 0;
			}
			// Edit type 0 here, and editTypeNew 0 selects the keep-range analytics labels. oprCode
			// 1 makes onExportFinished open ShareResultActivity.
			startExport(1, Tools.buildEditData(this, 0, videoPaths, outFilePath, "", trimStart, trimEnd, 0, 0, 0),
					null, 0, 0, outFilePath, 0);
			break;
		}
		case 1: {
			// delete the selected part
			long fileSize = FileUtil.getFileSize(videoPath);
			// Sized on the part that remains. With the same 20,480,000-byte file, duration 60000
			// and a 30000 ms selection, 2.2*20480000*0.5 = 22,528,000 bytes, which is /1024 =
			// 22000 KB.
			long needSize = (long) (2.2 * fileSize * ((duration - (trimEnd - trimStart)) * 1.0f / duration)) / 1024L;
			int storageType;
			if (PathConfig.isUsingSecondStorage()) {
				storageType = 2;
			} else {
				storageType = 1;
			}
			long freeSize = Tools.getAvailableSpace(storageType);
			Tools.logSpaceInfo(freeSize, needSize, 0, 0, fileSize / 1024L);
			if (needSize > freeSize) {
				if (!VideoEditorApplication.hasTwoSdCards) {
					String tip = getResources().getString(R.string.share_no_enough_space)
							+ getResources().getString(R.string.noenough_space_ex) + ", "
							+ getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB. "
							+ getResources().getString(R.string.noenough_space_ex_cur) + " " + freeSize + " KB. ";
					MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + tip);
					ToastUtil.show(tip, -1, 6000);
					break;
				}
				long otherFreeSize;
				int tipRes;
				int targetStorage;
				if (storageType == 1) {
					otherFreeSize = Tools.getAvailableSpace(2);
					tipRes = R.string.export_not_enough_space_change_config_tip_sd_udisk;
					targetStorage = 1;
				} else {
					otherFreeSize = Tools.getAvailableSpace(1);
					tipRes = R.string.export_not_enough_space_change_config_tip_udisk_sd;
					targetStorage = 0;
				}
				if (needSize >= otherFreeSize) {
					String tip = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) + ", "
							+ getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB, "
							+ getResources().getString(R.string.noenough_space_ex_cur) + " " + otherFreeSize + " KB ";
					MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + tip);
					ToastUtil.show(tip, -1, 6000);
					break;
				}
				EditorActivity.showChangeStorageDialog(this, tipRes, targetStorage);
			}
			outputDir = new File(PathConfig.getOutputDir(3));
			if (!outputDir.exists()) {
				outputDir.mkdirs();
			}
			if (VideoEditorPrefs.getTrimExportVideoWay(context) == 0) {
				if (StringUtils.isNotEmpty(FileUtil.removeExtension(name))) {
					outFilePath = outputDir + "/" + PathConfig.buildNamedFileName(context, ".mp4", name, 0);
				} else {
					outFilePath = outputDir + "/" + PathConfig.buildFileName(context, ".mp4", "");
				}
			} else {
				outFilePath = FileUtil.removeExtension(videoPath) + "_new.mp4";
			}
			LogUtil.d("FileManager", "536outFilePath = " + outFilePath);
			MobclickAgent.onEvent(context, "OUTPUT_QUICK_TRIM_TO_DELETE_SELECTED");
			if (exportDuration == 0) {
				exportDuration = trimEnd - trimStart;
			}
			// Edit type 3 marks the delete-range export, and editTypeNew 3 selects the delete
			// analytics labels.
			startExport(1, Tools.buildEditData(this, 3, videoPaths, outFilePath, "", trimStart, trimEnd, 0, 0, 0),
					null, 3, 0, outFilePath, 0);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_trim_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		// The toolbar's up arrow goes through the same path as the back key.
		if (itemId == android.R.id.home) {
			onBackPressed();
		} else if (itemId == R.id.action_video_export) {
			exportVideo();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public void initData() {
		// editor_type is required: the code below calls equals on it directly.
		name = getIntent().getStringExtra("name");
		videoPath = getIntent().getStringExtra(pathKey);
		editorType = getIntent().getStringExtra("editor_type");
		// trimSeekBar comes from initViews, so initViews has to run before this method.
		trimSeekBar.setVideoPath(videoPath);
		videoPaths.add(videoPath);
		new SimpleDateFormat("MMddHHmm").format(new Date());
		createProgressDialog(this, getString(R.string.editor_triming));

		outputDir = new File(PathConfig.getOutputDir(3));
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}
		cacheDir = new File(PathConfig.getTempDir(3));
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
		// Other editor types keep whatever title the layout gives the toolbar.
		if (editorType.equals("trim")) {
			toolbar.setTitle(getResources().getText(R.string.editor_trim));
		} else if (editorType.equals("mp3")) {
			toolbar.setTitle(getResources().getText(R.string.main_mp3));
		} else if (editorType.equals("compress") || editorType.equals("compress_send")) {
			toolbar.setTitle(getResources().getText(R.string.main_video_compress));
		} else if (editorType.equals("video_reverse")) {
			toolbar.setTitle(getResources().getText(R.string.main_reverse));
		}

		setSupportActionBar(toolbar);
		// 可选，支持返回事件的响应
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// toolbar对应的图标，比如返回键
		toolbar.setNavigationIcon(R.drawable.ic_back_white);
		playButton = (Button) findViewById(R.id.img_video);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles playback. Pausing also puts the seek bar back into trimming mode and
				// shows the play icon.
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						trimSeekBar.setTriming(true);
						playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
					} else {
						startPlayback();
					}
				}
			}
		});
	}

	private void startPlayback() {
		if (mediaPlayer != null) {
			LogUtil.d(logTag, "bt_start onClick getCurrentPosition:" + mediaPlayer.getCurrentPosition() + " trim_end:"
					+ trimEnd);
			// If playback is within 50 ms of trimEnd, it rewinds to trimStart first. For example,
			// with trimEnd 40000 and position 39960 the gap is 40, so play restarts the range.
			if (Math.abs(mediaPlayer.getCurrentPosition() - trimEnd) <= KEY_SEEK_POSITION_TOLERANCE) {
				mediaPlayer.seekTo(trimStart);
			}
			// prepareMediaPlayer mutes the player, so sound comes back only once the user presses
			// play.
			mediaPlayer.setVolume(1f, 1f);
			mediaPlayer.start();
			// Also starts the progress timer, but only when isPlaying is still false and the
			// player is prepared.
			resumePlaybackIfReady();
			trimSeekBar.setTriming(false);
			playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
		}
	}

	public void initViews() {
		startTimeText = (TextView) findViewById(R.id.tx_trim_1);
		endTimeText = (TextView) findViewById(R.id.tx_trim_2);
		timeText = (TextView) findViewById(R.id.tv_touch_tip);
		trimSeekBar = (TrimToolSeekBar) findViewById(R.id.tool_video_seekbar);
		trimSeekBar.setSeekBarListener(new TrimToolSeekBar.SeekBarListener() {

			@Override
			public void onSeekProgress(TrimToolSeekBar trimVideoSeekBar, float progress) {
				// Maps a fraction of the selected range to a time. For example, with the range
				// 10000–40000 and progress 0.5, it seeks to 25000.
				int playtime = (int) ((trimEnd - trimStart) * progress) + trimStart;
				if (mediaPlayer != null) {
					mediaPlayer.seekTo(playtime);
				}
			}

			@Override
			public void onTrimChanged(TrimToolSeekBar trimVideoSeekBar, float minValue, float maxValue,
					int touchedHandle, MotionEvent event) {
				if (mediaPlayer == null) {
					return;
				}
				if (touchedHandle == 0) {
					// minValue and maxValue are fractions of the duration. Changes under 0.005
					// (300 ms on a 60000 ms video) return here, before the motion switch runs for
					// that event.
					if (Math.abs(TrimQuickActivity.this.minValue - minValue) < minValueDelta) {
						return;
					}
					LogUtil.d(null, "TrimActivity.initTrim.onSeekBar" + " minValueLast:"
							+ TrimQuickActivity.this.minValue + " minValue:" + minValue);
					TrimQuickActivity.this.minValue = minValue;

					// The start is snapped to a nearby key frame, and trimEnd is pushed along if
					// the snapped start passes it. The end below is not snapped, only clamped up
					// to trimStart.
					trimStart = (int) (duration * minValue);
					trimStart = Tools.adjustSeekTime(videoPath, trimStart, Tools.SeekMode.mode_closer);
					if (trimStart > trimEnd) {
						trimEnd = trimStart;
					}
				} else {
					if (Math.abs(TrimQuickActivity.this.maxValue - maxValue) < minValueDelta) {
						return;
					}
					LogUtil.d(null, "TrimActivity.initTrim.onSeekBar maxValueLast:"
							+ TrimQuickActivity.this.maxValue + " maxValue:" + maxValue);
					TrimQuickActivity.this.maxValue = maxValue;

					trimEnd = (int) (duration * maxValue);

					if (trimEnd < trimStart) {
						trimEnd = trimStart;
					}
				}
				// DOWN pauses playback and records the handle, MOVE seeks live to the moving edge,
				// and UP/CANCEL write the final label and seek only if a handle was grabbed on
				// DOWN.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
					if (touchedHandle != -1) {
						// 拖动前暂停播放
						if (mediaPlayer.isPlaying()) {
							// Pausing before a drag stops the progress timer's updates from
							// fighting the handle seeks.
							trimSeekBar.setProgress(0);
							mediaPlayer.pause();
							trimSeekBar.setTriming(true);
							playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
						}
						TrimQuickActivity.this.touchedHandle = touchedHandle;
						isTouching = true;
					} else {
						isTouching = false;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (isTouching) {
						timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
						if (TrimQuickActivity.this.touchedHandle == 0) {
							startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
							mediaPlayer.seekTo(trimStart);
						} else if (TrimQuickActivity.this.touchedHandle == 1) {
							endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
							mediaPlayer.seekTo(trimEnd);
						}
						refreshTrimRange();
						LogUtil.d("TRIM_DEBUG", "Start mediaplayer play. to get real timestamp after seek");
					}
					break;
				case MotionEvent.ACTION_MOVE:
					timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
					if (touchedHandle == 0) {
						startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
						mediaPlayer.seekTo(trimStart);
					} else if (touchedHandle == 1) {
						endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
						mediaPlayer.seekTo(trimEnd);
					}
					// After a drag, the duration dialog opens from the range start.
					seekPosition = trimStart;
					LogUtil.d("TRIM SEEK", "trim_start " + trimStart + ",trim_end " + trimEnd);
					break;
				default:
					break;
				}
			}
		});

		trimSeekBar.setProgress(0);
		Button btDuration = (Button) findViewById(R.id.bt_duration_selection);
		btDuration.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "TRIM_PAGE_TIME_SETTING_CLICK");
				showTimeDialog();
			}
		});
		optionLayout = (LinearLayout) findViewById(R.id.ll_show_option);
		arrowImage = (ImageView) findViewById(R.id.iv_arrow_trim_mode);
		optionLayoutTwo = (LinearLayout) findViewById(R.id.ll_show_option_too);
		// Both option rows open the same mode dialog.
		optionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "TRIM_PAGE_MODE_SETTING_CLICK");
				showModeDialog();
			}
		});
		optionLayoutTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "TRIM_PAGE_MODE_SETTING_CLICK");
				showModeDialog();
			}
		});
		cropModeText = (TextView) findViewById(R.id.tv_crop_mode_text);
		exportModeText = (TextView) findViewById(R.id.tv_export_mode_text);
		// Labels mirror the stored preferences. Values other than 0 and 1 leave the layout's text
		// unchanged.
		if (VideoEditorPrefs.getTrimVideoWay(context) == 0) {
			cropModeText.setText(R.string.trim_select_part);
		} else if (VideoEditorPrefs.getTrimVideoWay(context) == 1) {
			cropModeText.setText(R.string.delete_select_part);
		}
		if (VideoEditorPrefs.getTrimExportVideoWay(context) == 0) {
			exportModeText.setText(R.string.new_file);
		} else if (VideoEditorPrefs.getTrimExportVideoWay(context) == 1) {
			exportModeText.setText(R.string.cover_origin_file);
		}
	}

	private void showTimeDialog() {
		// Needs a prepared player with a known duration, because the dialog is built from duration
		// and the current range.
		if (mediaPlayer == null || duration <= 0) {
			return;
		}

		if (mediaPlayer.isPlaying()) {
			trimSeekBar.setProgress(0);
			mediaPlayer.pause();
			trimSeekBar.setTriming(true);
			playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
		}
		View.OnClickListener setDurationListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean categoryChange = false;
				// The clicked view's tag is read as an int array holding the new start and end in
				// milliseconds. Only the start is snapped to a key frame.
				int[] tag = (int[]) v.getTag();
				if (tag[0] != trimStart) {
					trimStart = tag[0];
					trimStart = Tools.adjustSeekTime(videoPath, trimStart, Tools.SeekMode.mode_closer);
					startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
					categoryChange = true;
				}

				if (tag[1] != trimEnd) {
					trimEnd = tag[1];
					endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
					categoryChange = true;
				}
				// The bar, the seek position and the labels are refreshed only when at least one
				// bound actually changed.
				if (categoryChange) {
					StatisticsUtil.trackEvent("使用FastSetting", new JSONObject());
					timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
					trimSeekBar.setTrimRange(trimStart, trimEnd, duration);
					trimSeekBar.setProgress(0);
					mediaPlayer.seekTo(trimStart);
					refreshTrimRange();
					touchedHandle = 0;
				}
			}
		};
		// Maps editorType to the edit type code the duration dialog takes. Unlisted types fall
		// back to 2.
		int editType = 2;
		if (editorType.equals("trim")) {
			editType = 2;
		} else if (editorType.equals("mp3")) {
			editType = 4;
		} else if (editorType.equals("compress")) {
			editType = 3;
		} else if (editorType.equals("compress_send")) {
			editType = 3;
		} else if (editorType.equals("video_reverse")) {
			editType = 15;
		}
		DialogUtil.showTrimDurationDialog(context, setDurationListener, null, duration, seekPosition, trimStart,
				trimEnd, editType);

	}

	/**
	 * Creates a horizontal progress dialog.
	 */
	public static ProgressDialog createProgressDialog(Activity activity, String message) {
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("提示");
		progressDialog.setMessage(message);
		progressDialog.setIcon(android.R.drawable.ic_menu_upload);
		progressDialog.setIndeterminate(false);
		progressDialog.setProgress(100);
		progressDialog.setCancelable(true);
		return progressDialog;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// After surfaceDestroyed has released the player, the surface callbacks registered once
		// prepare a fresh player when the surface returns. restartPending keeps the bar at the old position.
		if (mediaPlayer == null) {
			isPlaying = false;
			restartPending = true;
			this.initSurfaces();
			String uri = playlist.get(selectedIndex);
			LogUtil.d("cxs", "uri=" + uri);
			this.updateSurfaceVisibility(uri, false);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
		// Each player callback only packs its arguments into a message: 0x4001 buffering, 0x4002
		// completion, 0x4003 error, 0x4004 info, 0x4005 prepared with the duration in arg2, and
		// 0x4007 size with width and height.
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 0x4001;
		msg.arg1 = percent;
		this.handler.sendMessage(msg);
	}

	@Override
	public void onCompletion(AbsMediaPlayer mp) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 0x4002;
		this.handler.sendMessage(msg);
	}

	@Override
	public boolean onError(AbsMediaPlayer mp, int what, int extra) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 0x4003;
		msg.arg1 = what;
		msg.arg2 = extra;
		this.handler.sendMessage(msg);
		return true;
	}

	@Override
	public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 0x4004;
		msg.arg1 = what;
		msg.arg2 = extra;
		this.handler.sendMessage(msg);
		return true;
	}

	@Override
	public void onPrepared(AbsMediaPlayer mp) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 0x4005;
		msg.arg2 = mp.getDuration();
		this.handler.sendMessage(msg);
	}

	@Override
	public void onProgressUpdate(AbsMediaPlayer mp, int time, int length) {
		LogUtil.d(logTag, "onProgressUpdate time:" + time + " length:" + length);
	}

	@Override
	public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 0x4007;
		msg.arg1 = width;
		msg.arg2 = height;
		this.handler.sendMessage(msg);
	}

	/**
	 * useDefPlayer picks the player implementation. Listeners are attached before reset and
	 * prepareAsync, so the prepared callback always reaches this activity as a 0x4005 message.
	 */
	protected void prepareMediaPlayer(boolean useDefPlayer, String playpath, SurfaceHolder mHolder) {
		this.mediaPlayer = AbsMediaPlayer.getMediaPlayer(useDefPlayer);
		this.mediaPlayer.setOnBufferingUpdateListener(this);
		this.mediaPlayer.setOnCompletionListener(this);
		this.mediaPlayer.setOnErrorListener(this);
		this.mediaPlayer.setOnInfoListener(this);
		this.mediaPlayer.setOnPreparedListener(this);
		this.mediaPlayer.setOnProgressUpdateListener(this);
		this.mediaPlayer.setOnVideoSizeChangedListener(this);
		this.mediaPlayer.reset();
		this.mediaPlayer.setDisplay(mHolder);
		this.mediaPlayer.setDataSource(playpath);
		this.mediaPlayer.prepareAsync();

		this.mediaPlayer.setFrameGrabMode(0);
		// Starts muted. Playback started automatically from 0x4005 stays silent until
		// startPlayback sets the volume to 1.
		this.mediaPlayer.setVolume(0f, 0f);
	}

	/**
	 * Each surface's callback builds its own player kind when created and releases it when
	 * destroyed. Only the surface left visible by updateSurfaceVisibility is expected to be
	 * created.
	 */
	protected void initSurfaces() {
		if (this.vlcSurfaceHolder != null) {
			return;
		}
		this.vlcSurfaceView = (SurfaceView) this.findViewById(R.id.player_surface_vlc);
		this.vlcSurfaceHolder = vlcSurfaceView.getHolder();
		this.vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		this.vlcSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				prepareMediaPlayer(false, playlist.get(selectedIndex), vlcSurfaceHolder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				if (vlcSurfaceView.getVisibility() == View.VISIBLE) {
				}
				// This relies on surfaceCreated having already assigned mediaPlayer.
				mediaPlayer.setDisplay(holder);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				LogUtil.e("emmaplayer", "destroyMediaPlayer\n");
				destroyMediaPlayer(false);
			}
		});
		vlcSurfaceView.setOnTouchListener(this);

		this.defSurfaceView = (SurfaceView) this.findViewById(R.id.player_surface_def);
		defSurfaceView.setOnTouchListener(this);
		this.defSurfaceHolder = defSurfaceView.getHolder();
		this.defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.defSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				prepareMediaPlayer(true, playlist.get(selectedIndex), defSurfaceHolder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				mediaPlayer.setDisplay(holder);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				destroyMediaPlayer(true);
			}
		});
	}

	/**
	 * Always stops the player's timer. Release happens only if the player's kind matches the
	 * destroyed surface: destroying the default surface while a VlcMediaPlayer is active leaves
	 * that player alive.
	 */
	protected void destroyMediaPlayer(boolean def) {
		LogUtil.d("TEST", "$$$ destroyMediaPlayer");
		if (this.mediaPlayer != null) {

			this.mediaPlayer.setTimerStop(true);

			// only release the player bound to the destroyed surface
			if (def != isDefMediaPlayer(this.mediaPlayer)) {
				return;
			}

			this.mediaPlayer.setDisplay(null);
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
	}

	private static boolean isDefMediaPlayer(Object obj) {
		// Compares exact class names, so a subclass of DefMediaPlayer does not count as the
		// default player.
		return obj.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0;
	}

	private static boolean isVlcMediaPlayer(Object obj) {
		return (obj.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0 || obj.getClass().getName()
				.compareTo(VlcMediaPlayerv6.class.getName()) == 0);
	}

	protected void parseIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// An ACTION_VIEW intent plays its single data URI, and an empty URI returns early. Any
		// other intent supplies the "playlist" and "selected" extras.
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			String uri = intent.getDataString();
			if (TextUtils.isEmpty(uri))
				return;
			this.selectedIndex = 0;
			this.playlist = new ArrayList<String>();
			this.playlist.add(uri);
		} else {
			this.selectedIndex = intent.getIntExtra("selected", 0);
			this.playlist = intent.getStringArrayListExtra("playlist");
		}

		// An empty or missing playlist finishes the activity, and onCreate stops before reading
		// playlist afterward.
		if (this.playlist == null || this.playlist.size() == 0) {
			finish();
		}
	}

	/**
	 * Shows the default player surface, or the VLC one for formats it cannot play or when reset is set.
	 */
	protected void updateSurfaceVisibility(String playpath, boolean reset) {
		boolean def = true;
		// The extension is compared in lower case. For example, "clip.MKV" gives ".mkv" and
		// selects the VLC surface, while a path without a dot stays on the default surface.
		int pos = playpath.lastIndexOf('.');
		if (pos != -1) {
			String ext = playpath.substring(pos).toLowerCase();
			if (ext.compareTo(".flv") == 0 || ext.compareTo(".hlv") == 0 || ext.compareTo(".m3u8") == 0
					|| ext.compareTo(".mkv") == 0 || ext.compareTo(".rm") == 0 || ext.compareTo(".rmvb") == 0) {
				def = false;
			}
		}
		if (reset) {
			def = false;
		}

		this.defSurfaceView.setVisibility(def ? View.VISIBLE : View.GONE);
		this.vlcSurfaceView.setVisibility(def ? View.GONE : View.VISIBLE);
	}

	/**
	 * A 50 ms tolerance is shared by startPlayback's rewind check and the timer's end-of-range
	 * check. minValue and maxValue hold the last accepted handle fractions.
	 */
	private final int KEY_SEEK_POSITION_TOLERANCE = 50;
	private float minValue = 0;
	private float maxValue = 0;
	private final float minValueDelta = 0.005f;

	protected void resumePlaybackIfReady() {
		// Guards against a double start: it needs a prepared, non-null player that is not already
		// flagged as playing.
		if (!this.isPlaying && this.playerPrepared && this.mediaPlayer != null) {
			mediaPlayer.start();
			isPlaying = true;
			startProgressTimer();
			playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mediaPlayer != null) {
			// Only pauses here. The player itself is released when its surface is destroyed.
			mediaPlayer.pause();
			trimSeekBar.setTriming(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// On return from an export, isPlaying is cleared so that the next resumePlaybackIfReady
		// can start playback again, and the flag is consumed.
		if (ShareActivity.exportActive) {
			isPlaying = false;
			ShareActivity.exportActive = false;
		}
		MobclickAgent.onResume(this);
	}

	protected void initHandler() {
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 10 only redraws the seek bar. The same handler is passed to
				// trimSeekBar.initDuration.
				case 10:
					trimSeekBar.invalidate();
					break;
				case 0x4001:
					if (!playerPrepared) {
						return;
					}
					break;
				case 0x4002:
					// On completion, playback rewinds to trimStart and the label shows the
					// selected length.
					playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
					timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
					if (mediaPlayer != null) {
						mediaPlayer.seekTo(trimStart);
					}
					trimSeekBar.setProgress(0);
					trimSeekBar.setTriming(true);
					break;
				case 0x4003:
					// Any player error ends the screen after a toast.
					ToastUtil.show(getResources().getString(R.string.openvideo_error), -1, 1);
					finish();
					break;
				case 0x4005:
					if (isDefMediaPlayer(msg.obj) || isVlcMediaPlayer(msg.obj)) {
						playerPrepared = true;
					}
					int dur = msg.arg2;
					// Only the first positive duration counts. It triggers thumbnail loading,
					// defaults trimEnd to the full length and lays out the range on the bar.
					if (duration <= 0 && dur > 0) {
						trimSeekBar.initDuration(dur, handler);
						duration = dur;
						if (trimEnd == 0) {
							trimEnd = duration;
						}
						if (!durationShown) {
							endTimeText.setText(SystemUtility.getTimeMinSecFormt(duration));
							durationShown = true;
						}
						timeText.setText(SystemUtility.getTimeMinSecFormt(duration));
						trimSeekBar.setTrimRange(trimStart, trimEnd, duration);
					}
					if (trimStart > 0 && mediaPlayer != null) {
						mediaPlayer.seekTo(trimStart);
					}
					// Starts playback right after prepare; the playWhenReady flag set next makes
					// the first progress tick pause it again.
					resumePlaybackIfReady();
					playWhenReady = true;
					trimSeekBar.setTriming(false);
					break;
				// Sent by ProgressTimerTask. The bar position is (currentPosition -
				// trimStart)/(trimEnd - trimStart); for example, 25000 within 10000–40000 gives
				// 0.5. Positions before trimStart leave the bar untouched.
				case 0x4006:
					if (!durationShown) {
						// 输出视频的时长
						endTimeText.setText(SystemUtility.getTimeMinSecFormt(duration));
						trimSeekBar.setTrimRange(trimStart, trimEnd, duration);
						durationShown = true;
					}
					// -----播放状态下设置已播放区间色块
					if (currentPosition - trimStart < 0) {

					} else if ((trimEnd - trimStart) > 0) {
						if (!isDragging) {
							timeText.setText(SystemUtility.getTimeMinSecFormt(currentPosition));
						}
						trimSeekBar.setProgress((float) (currentPosition - trimStart) / (float) (trimEnd - trimStart));
					}

					// msg.obj is the timer's paused flag, true when playback reached trimEnd and
					// was rewound.
					if ((Boolean) (msg.obj) == true) {
						trimSeekBar.setTriming(true);
						trimSeekBar.setProgress(0);
						playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
						timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
					}

					if (playWhenReady) {
						playWhenReady = false;
						playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
						if (mediaPlayer != null) {
							mediaPlayer.pause();
							mediaPlayer.seekTo(trimStart);
						}
						if (restartPending) {
							restartPending = false;
							timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
							// 编辑界面绘制
							if (currentPosition - trimStart < 0) {

							} else if ((trimEnd - trimStart) > 0) {
								trimSeekBar.setProgress((float) (currentPosition - trimStart)
										/ (float) (trimEnd - trimStart));
							}
						} else {
							timeText.setText(SystemUtility.getTimeMinSecFormt(0));
							trimSeekBar.setProgress(0);
						}
						trimSeekBar.setTriming(true);
					}
					break;
				case 0x4007:
					AbsMediaPlayer mp = (AbsMediaPlayer) (msg.obj);
					// Resizes the surface that belongs to the reporting player's kind.
					SurfaceView sv = isDefMediaPlayer(mp) ? defSurfaceView : vlcSurfaceView;
					adjustVideoSize(mp, sv, videoLayoutMode);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Mode 0 fits the video's ratio. For example, with a 1080x1920 screen and a 1920x1080 video,
	 * 0.5625 < 1.78 gives height 1080*1080/1920 = 607. A view limited to 500 px then gives width
	 * 1080*500/607 = 889 and height 500.
	 */
	protected void adjustVideoSize(AbsMediaPlayer mp, SurfaceView sv, int layoutMode) {
		int video_width = mp.getVideoWidth();
		int video_height = mp.getVideoHeight();
		if ((video_width <= 0) || (video_height <= 0))
			return;

		sv.getHolder().setFixedSize(video_width, video_height);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screen_width = dm.widthPixels, screen_height = dm.heightPixels;
		int ratio_width = -1, ratio_height = -1;
		switch (layoutMode) {
		case 0:
			ratio_width = video_width;
			ratio_height = video_height;
			break;
		// Mode 2 uses the native video size without ratio fitting. Modes 3–5 force 4:3, 16:9 and
		// 16:10, and other modes fill the screen.
		case 2:
			screen_width = video_width;
			screen_height = video_height;
			break;
		case 3:
			ratio_width = 4;
			ratio_height = 3;
			break;
		case 4:
			ratio_width = 16;
			ratio_height = 9;
			break;
		case 5:
			ratio_width = 16;
			ratio_height = 10;
			break;
		default:
			break;
		}

		if ((ratio_width > 0) && (ratio_height > 0)) {
			if ((double) screen_width / screen_height > (double) ratio_width / ratio_height)
				screen_width = screen_height * ratio_width / ratio_height;
			else
				screen_height = screen_width * ratio_height / ratio_width;
		}

		ViewGroup.LayoutParams lp = sv.getLayoutParams();
		int max_height = sv.getBottom() - sv.getTop();
		// The available height is the surface's current laid-out height, and the width is scaled
		// by the same factor to keep the ratio.
		if (max_height < screen_height) {
			screen_width = screen_width * max_height / screen_height;
			screen_height = max_height;
		}
		lp.width = screen_width;
		lp.height = screen_height;

		sv.setLayoutParams(lp);
		sv.invalidate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is handled, and its extras are only logged.
		if ((Activity.RESULT_OK == resultCode) && (1 == requestCode) && (null != data)) {
			Bundle extras = data.getExtras();
			if (null == extras)
				return;

			String musicPath = extras.getString("path");
			String startTimeString = extras.getString("starttime");
			String endTimeString = extras.getString("endtime");
			LogUtil.d("cxs", "musicPath=" + musicPath + "---" + "startTimeString=" + startTimeString + "---"
					+ "endTimeString=" + endTimeString);
		}
	}

	@Override
	public void onBackPressed() {
		VideoEditorApplication.finishActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Releases the thumbnail bar, the player and the timer. Any exception is printed and
		// super.onDestroy still runs, but the releases after the failing step are skipped.
		try {
			if (trimSeekBar != null) {
				trimSeekBar.release();
			}
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (progressTask != null) {
				progressTask.cancel();
				progressTask = null;
			}
			if (progressTimer != null) {
				progressTimer.cancel();
				progressTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (instance == this) {
			instance = null;
		}

		super.onDestroy();

	}

	/**
	 * The radio buttons start from the stored preferences. OK saves both choices and their labels,
	 * and any dismissal shows the one-time tip near arrowImage after popup_delay_time + 300 ms,
	 * unless the activity is finishing.
	 */
	private void showModeDialog() {
		View customView;
		RadioGroup selectGroup;
		RadioGroup fileGroup;

		LayoutInflater inflater = LayoutInflater.from(context);
		customView = inflater.inflate(R.layout.layout_trim_option, null);

		selectGroup = (RadioGroup) customView.findViewById(R.id.radiogroup1);
		if (VideoEditorPrefs.getTrimVideoWay(context) == 0) {
			selectGroup.check(R.id.radio_trim_select_part);
		} else {
			selectGroup.check(R.id.radio_delete_select_part);
		}

		fileGroup = (RadioGroup) customView.findViewById(R.id.radiogroup2);
		if (VideoEditorPrefs.getTrimExportVideoWay(context) == 0) {
			fileGroup.check(R.id.radio_new_file);
		} else {
			fileGroup.check(R.id.radio_cover_origin_file);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(customView)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (selectGroup.getCheckedRadioButtonId() == R.id.radio_trim_select_part) {
							VideoEditorPrefs.setTrimVideoWay(context, 0);
							cropModeText.setText(R.string.trim_select_part);
						} else if (selectGroup.getCheckedRadioButtonId() == R.id.radio_delete_select_part) {
							VideoEditorPrefs.setTrimVideoWay(context, 1);
							cropModeText.setText(R.string.delete_select_part);
						}
						if (fileGroup.getCheckedRadioButtonId() == R.id.radio_new_file) {
							VideoEditorPrefs.setTrimExportVideoWay(context, 0);
							exportModeText.setText(R.string.new_file);
						} else if (fileGroup.getCheckedRadioButtonId() == R.id.radio_cover_origin_file) {
							VideoEditorPrefs.setTrimExportVideoWay(context, 1);
							exportModeText.setText(R.string.cover_origin_file);
						}
						dialog.dismiss();
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (AppSettings.shouldShowTrimOptionGuide(context)) {
							AppSettings.setShowTrimOptionGuide(context, false);
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (!isFinishing()) {
										TipPopup.showTip(context, arrowImage,
												R.string.click_here_modify_default_setting, 0, 5, 3, null);
									}
								}
							}, getResources().getInteger(R.integer.popup_delay_time) + 300);

						}
					}
				}).show();
	}

	/**
	 * Tracks the playback position and stops at the trim end.
	 */
	private class ProgressTimerTask extends TimerTask {

		/**
		 * Runs on the Timer's thread every 50 ms while the player is playing. It writes
		 * currentPosition, seekPosition, duration and trimEnd, and leaves view updates to the
		 * 0x4006 message.
		 */
		@Override
		public void run() {
			try {
				boolean paused = false;
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					int time = mediaPlayer.getCurrentPosition();
					LogUtil.d(logTag, "getCurrentPosition:" + time + " trim_start:" + trimStart + " trim_end:"
							+ trimEnd);
					// Fills duration from the player only when it is exactly 0. The initial -1 is
					// replaced in the 0x4005 handler instead.
					if (duration == 0) {
						duration = mediaPlayer.getDuration();
					}
					// A negative player position is treated as trimStart, or as 0 when trimStart
					// is negative.
					if (time < 0) {
						time = trimStart >= 0 ? trimStart : 0;
					}
					currentPosition = time;
					seekPosition = currentPosition;
					LogUtil.d(logTag, "VideoPlayerTimerTask time:" + time);
					if (trimEnd <= 0) {
						trimEnd = duration;
						LogUtil.d(logTag, "VideoPlayerTimerTask trim_end:" + trimEnd);
					}
					// 按照最大误差来判断播放时间
					if (time + KEY_SEEK_POSITION_TOLERANCE >= trimEnd) {
						LogUtil.d(logTag, "VideoPlayerTimerTask reach trim_end:" + trimEnd + " seekto trim_start:"
								+ trimStart);
						mediaPlayer.seekTo(trimStart);
						mediaPlayer.pause();
						paused = true;
					}
					Message msg = new Message();
					msg.obj = paused;
					msg.what = 0x4006;
					msg.arg1 = time;
					msg.arg2 = duration;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Timer progressTimer = null;
	private ProgressTimerTask progressTask = null;
	private int currentPosition = -1;

	/**
	 * Starts the timer that updates the playback progress every 50 ms.
	 */
	private void startProgressTimer() {
		if (progressTimer != null) {
			progressTimer.purge();
		} else {
			progressTimer = new Timer(true);
		}

		if (progressTask != null) {
			try {
				progressTask.cancel();
				progressTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		progressTask = new ProgressTimerTask();
		progressTimer.schedule(progressTask, 0, 50);
	}

	private void refreshTrimRange() {

	}

	public void initListeners() {

	}

	/**
	 * If Tools reports that it is not ready for export, a toast is shown and the activity
	 * finishes. The completion listener is attached after startExport is called.
	 */
	private void startExport(int oprCode, SerializeEditData croppedMediaDatabase, ResolveInfo appInfo,
			int editTypeNew, int trimOrCompress, String oldPath, int vlcMediaPlayer) {
		tools = new Tools(this, exportType, null, croppedMediaDatabase, editorType);
		if (tools.isReady) {
			// 关闭编辑选择页面
			closeEditorChooser();
			tools.startExport(this);
		} else {
			ToastUtil.show(context.getResources().getString(
					R.string.export_output_faild), -1, 1);
			finish();
		}
		tools.setExportCallback(new Tools.ExportCallback() {
			@Override
			public void onExportFinished(String outPath, MediaDatabase mediainfo) {
				// Overwrite mode removes the source from the video database, deletes it, copies
				// the new file over the source path and reports that path as the result; when the
				// copy fails the new file keeps its own path.
				if (VideoEditorPrefs.getTrimExportVideoWay(context) == 1) {
					FileUtil.deleteFile(videoPath);
					if (FileUtil.copyFile(outPath, videoPath)) {
						outPath = videoPath;
					}

				}
				if (editorType.equals("trim")) {
					if (editTypeNew == 0) {
						if (VideoEditorPrefs.getTrimExportVideoWay(context) == 0) {
							MobclickAgent.onEvent(context, "TRIM_EXPORT_SUCCESS_QUICK", "剪切-新建");
						} else {
							MobclickAgent.onEvent(context, "TRIM_EXPORT_SUCCESS_QUICK", "剪切-覆盖");
						}
					} else if (editTypeNew == 3) {
						if (VideoEditorPrefs.getTrimExportVideoWay(context) == 0) {
							MobclickAgent.onEvent(context, "TRIM_EXPORT_SUCCESS_QUICK", "删除-新建");
						} else {
							MobclickAgent.onEvent(context, "TRIM_EXPORT_SUCCESS_QUICK", "删除-覆盖");
						}
					}
				}

				reportExportSuccess();

				MobclickAgent.onEvent(TrimQuickActivity.this, "EXPORT_VIDEO_SUCCESS");
				LogUtil.d(logTag, "EXPORT_VIDEO_SUCCESS---3");
				MobclickAgent.onEvent(TrimQuickActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
				LogUtil.d(logTag, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");
				if (EditorActivity.instance != null) {
					EditorActivity.instance.finish();
					EditorActivity.instance = null;
				}
				videoPath = outPath;

				// When an export caller is registered, the result goes through ExportNotifier and
				// the screen closes. Otherwise the file is registered, scanned, measured and
				// handed to ShareResultActivity.
				if (VideoEditorApplication.getInstance().thirdPartEditBundle != null) {
					ExportNotifier.sendResult(TrimQuickActivity.this, videoPath, 1, "video export ok");
					finish();
					ExportNotifier.clear(context);
				} else {
					VideoEditorApplication.getInstance().addExportedVideo(videoPath, false, 0, "");
					new MediaScanner(context, new File(videoPath));

					MainActivity.sFirstLaunch = true;
					AdLoadingDialog.instance = null;
					Tools.prepare();
					int[] whs = Tools.getVideoRealWidthHeight(videoPath);
					int vW = 0;
					int vH = 0;
					// A non-positive measured width or height is sent as 0.
					if (whs[0] > 0) {
						vW = whs[0];
					}
					if (whs[1] > 0) {
						vH = whs[1];
					}
					if (oprCode == 1) {
						VideoEditorApplication.exportState = 0;
						Intent intent = new Intent();
						intent.setClass(context, ShareResultActivity.class);
						intent.putExtra("shareChannel", oprCode);
						intent.putExtra("export2share", true);
						intent.putExtra("trimOrCompress", true);
						intent.putExtra("path", videoPath);
						intent.putExtra("exporttype", "1");
						intent.putExtra("editorType", editorType);
						// This extra carries trimOrCompress, which is 0 in both calls. The
						// editTypeNew parameter only chooses analytics labels above.
						intent.putExtra("editTypeNew", trimOrCompress);
						intent.putExtra("glViewWidth", vW);
						intent.putExtra("glViewHeight", vH);
						intent.putExtra("oldPath", oldPath);
						intent.putExtra("date", mediainfo);
						context.startActivity(intent);
						finish();
					}

				}
			}
		});
	}

	public void closeEditorChooser() {
		if (EditorChooseActivityTab.instance != null) {
			// Chooser screens flagged stayOpen are left running, but the static reference is
			// cleared in every case.
			if (!EditorChooseActivityTab.instance.stayOpen) {
				EditorChooseActivityTab.instance.finish();
			}
			EditorChooseActivityTab.instance = null;
		}
	}

	/**
	 * 报告视频导出成功
	 */
	private void reportExportSuccess() {
		// Types without a matching key, such as video_reverse, still send the event with an empty
		// JSON object.
		if (!editorType.equals("")) {
			JSONObject e = new JSONObject();

			try {
				if (editorType.equals("trim")) {
					e.put("快速剪切导出成功", "是");
				} else if (editorType.equals("mp3")) {
					e.put("视频转MP3导出成功", "是");
				} else if (editorType.equals("compress") || editorType.equals("compress_send")) {
					e.put("视频压缩导出成功", "是");
				} else if (editorType.equals("multi_trim")) {
					e.put("多段剪切导出成功", "是");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			StatisticsUtil.trackEvent("视频导出成功", e);
		}
	}

}
