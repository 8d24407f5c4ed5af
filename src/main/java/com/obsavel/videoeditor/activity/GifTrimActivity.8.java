/*
 * Drives a GIF trim screen: it hides the storyboard and edit panels, shows a trim panel, and lets
 * a TrimGifSeekBar steer a PreviewPlayer. Dragging a thumb turns its fraction into trimStartMs or
 * trimEndMs in milliseconds and seeks the preview to the moved edge. On release, the start value
 * is matched to the renderer's reported time. A precise-time dialog writes start and end straight
 * onto currentClip. clipCopy is the working copy: it is widened to the full clip while trimming
 * and takes currentClip's bounds when a clip is chosen, and updateTempDatabase pushes these
 * changes. Helpers also set image durations, show a one-time tip, and offer a bottom dialog for
 * adding clips.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.TipPopup;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import com.obsavel.videoeditor.view.PengButton;
import com.obsavel.videoeditor.view.StoryBoardView;
import com.obsavel.videoeditor.view.TrimGifSeekBar;
import com.obsavel.videoeditor.view.ZoomImageView;

import hl.productor.fxlib.FxGlobal;
import hl.productor.player.PreviewPlayer;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Implements the storyboard listeners, but both clip callbacks below are empty, so storyboard taps
 * have no effect on this screen.
 */
public class GifTrimActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		StoryBoardView.ClipChangeListener, StoryBoardView.ClipMoveListener {
	/**
	 * These statics live on the class, not the instance, so their values carry over to the next
	 * instance of this screen; onClipChosen clears isEditing, and applyTrimToClip sets
	 * fastForwardFlag.
	 */
	public static int currentIndex = 0;
	public static boolean isEditing = false;
	public static boolean fastForwardFlag = false;
	String sourcePath;
	String outputPath;
	private Context context;
	/**
	 * clipStartMs and clipEndMs are copied onto currentClip when a video clip is chosen.
	 */
	private int clipStartMs;
	private int clipEndMs;
	/**
	 * Working copy of the clip. During a trim it is reset to span 0 to duration, so the preview
	 * can seek anywhere in the source.
	 */
	private MediaClip clipCopy;
	private ZoomImageView zoomImageView;
	private Handler handler2;
	private Handler delayHandler;
	private ViewGroup confPreviewContainer;
	private RelativeLayout bottomContainer;
	private StoryBoardView storyBoardView;
	private View bottomPanelView;
	private Button actionButton;
	private Button playButton;
	private Button zoomButton;
	private LinearLayout editClipGroup;
	private PengButton durationButton;
	private PengButton cropButton;
	private PengButton reverseButton;
	private PengButton zoomToggleButton;
	private MediaClip currentClip;
	private int clipPosition;
	private int mCurrentTrimTime;
	private boolean isSeeking;
	private boolean isTrimTouched;
	private int totalDuration;
	/**
	 * Trim bounds in milliseconds; the seek-bar listener keeps trimStartMs less than or equal to
	 * trimEndMs.
	 */
	private int trimStartMs;
	private int trimEndMs;
	private boolean isClipSwitching;
	private RelativeLayout settingLayout;
	private RelativeLayout trimPanel;
	private TextView minTrimTimeText;
	private TextView endTimeText;
	private TextView mProgressText;
	/**
	 * Thumb grabbed on ACTION_DOWN: 0 for start, 1 for end, -1 when the touch hit neither thumb.
	 * It is kept so that ACTION_UP acts on the thumb the drag began with.
	 */
	private int activeThumb;
	private TrimGifSeekBar trimSeekBar;
	private boolean isPlayingTrim;
	private PreviewPlayer player;
	private ClipManager clipEditor2;
	private boolean isReversed;
	String clipPath;
	String clipName;
	final int loadType2;
	final int maxClips;
	final int initialIndex;
	// gl_view 宽
	public int glWidth;
	// gl_view 高
	public int glHeight;
	int lastSeekPos;
	int lastTrimStart;
	int lastTrimEnd;
	boolean hasLoaded;
	int trimCount;
	private boolean isDurationUpdated;
	private MediaDatabase mediaDatabase;
	private boolean isClipEdited;
	private boolean isActive;
	private boolean isPopupShown;
	private float currentStartSec;

	/**
	 * 初始化裁剪界面
	 */
	private void initTrimView() {
		bottomPanelView = findViewById(R.id.set_video_duration_lay);
		trimPanel = (RelativeLayout) findViewById(R.id.ln_editor_clip_trim);
		minTrimTimeText = (TextView) findViewById(R.id.tv_min_trim_time);
		endTimeText = (TextView) findViewById(R.id.tv_max_trim_time);
		trimSeekBar = (TrimGifSeekBar) findViewById(R.id.clip_video_seekbar);
		actionButton = (Button) findViewById(R.id.bt_trim_time);
		bottomContainer.setVisibility(View.GONE);
		editClipGroup.setVisibility(View.GONE);
		storyBoardView.setVisibility(View.GONE);
		settingLayout.setVisibility(View.VISIBLE);
		trimPanel.setVisibility(View.VISIBLE);
		actionButton.setVisibility(View.VISIBLE);
		trimSeekBar.setTriming(true);
		// Seek-bar progress is a fraction of 0 to totalDuration. For example, totalDuration 8000
		// and progress 0.25 give position 2000 ms and a seek to 2.0 s.
		trimSeekBar.setRange(0, totalDuration);
		trimSeekBar.setProgress(0.0F);
		trimSeekBar.setSeekBarListener(new TrimGifSeekBar.OnTrimListener() {
			@Override
			public void onProgressChanged(TrimGifSeekBar bar, float progress) {
				player.setSeeking(true);
				int total = totalDuration;
				// A negative total is clamped to 0, so the computed position is never negative.
				int position = (int) ((total < 0 ? 0 : total) * progress);
				player.seekTo(position / 1000.0F);
				player.setRenderTime(position);
				mProgressText.setText(formatTime(position));
			}

			@Override
			public void onProgressStopped(TrimGifSeekBar bar) {
				isPlayingTrim = false;
				// Seeking mode stays on for 200 ms after play() restarts instead of being cleared
				// at once.
				bar.postDelayed(new Runnable() {
					@Override
					public void run() {
						player.setSeeking(false);
					}
				}, 200L);
				player.play();
				mProgressText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onTrimChanged(TrimGifSeekBar bar, float startProgress, float endProgress, int thumb,
					MotionEvent event) {
				isTrimTouched = true;
				if (player != null && currentClip != null) {
					// Start thumb: start comes from its fraction, and end is only refilled when it
					// is unset or beyond the clip. If start passes end, end is pulled up to it.
					// For example, total 10000, start fraction 0.6 and end 5000 give start 6000
					// and end 6000, a zero-length trim.
					if (thumb == 0) {
						trimStartMs = (int) (totalDuration * startProgress);
						if (trimEndMs <= 0 || trimEndMs > totalDuration) {
							trimEndMs = (int) (totalDuration * endProgress);
						}
						if (trimStartMs > trimEndMs) {
							trimEndMs = trimStartMs;
						}
					} else if (thumb == 1) {
						// End thumb: start is refilled only when it is 0 or less or beyond the
						// clip, and end may not drop below start.
						if (trimStartMs <= 0 || trimStartMs > totalDuration) {
							trimStartMs = (int) (totalDuration * startProgress);
						}
						trimEndMs = (int) (totalDuration * endProgress);
						if (trimEndMs < trimStartMs) {
							trimEndMs = trimStartMs;
						}
					}
					// Final guard that also covers thumb -1, so trimStartMs is never greater than
					// trimEndMs after this point.
					if (trimStartMs > trimEndMs) {
						trimEndMs = trimStartMs;
					}
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isSeeking = true;
						activeThumb = thumb;
						mProgressText.setText(formatTime(trimEndMs - trimStartMs));
						mProgressText.setVisibility(View.VISIBLE);
						// A touch on neither thumb only shows the current length; pausing, zoom
						// commit and the full-length reset happen only for a real thumb.
						if (thumb != -1) {
							if (player.isPlaying()) {
								player.pause();
								player.stopRender();
								trimSeekBar.setTriming(true);
							}
							confPreviewContainer.setVisibility(View.VISIBLE);
							playButton.setVisibility(View.GONE);
							// Pending zoom is applied to clipCopy and the zoom controls are
							// cleared before the copy is widened, so the zoom state is not lost.
							if (zoomButton.isSelected()) {
								clipCopy = zoomImageView.applyZoom(clipCopy, false);
								zoomButton.setSelected(false);
								zoomToggleButton.setSelected(false);
								zoomImageView.setIsZommTouch(false);
							}
							// Opens the copy to the whole clip, so seeking past the old trim edges
							// still shows frames; updateTempDatabase then pushes the change.
							clipCopy.startTime = 0;
							clipCopy.endTime = clipCopy.duration;
							updateTempDatabase();
							if (!isReversed) {
								MobclickAgent.onEvent(context, "CLICK_EDITORCLIP_TRIM");
							}
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						mProgressText.setVisibility(View.VISIBLE);
						if (player.isPlaying()) {
							playButton.setVisibility(View.GONE);
						} else {
							playButton.setVisibility(View.VISIBLE);
						}
						// Uses activeThumb from ACTION_DOWN rather than this event's thumb.
						if (activeThumb != -1) {
							LogUtil.info("EditorClipActivity", "mTrimSeekBar MotionEvent.ACTION_UP1:" + activeThumb
									+ "," + currentClip.startTime + "," + currentClip.endTime);
							handler2.post(new Runnable() {
								@Override
								public void run() {
									LogUtil.debug("NEW_TRIM_EDBUG",
											"$$Start this loop! startTime :" + currentClip.startTime);
									// 等待渲染时间更新到新的起点
									for (int i = 0; i < 1000; i++) {
										// Polls the renderer up to 1000 times. For the start thumb
										// it waits until the render time differs from trimStartMs,
										// then adopts that time only if it is nonzero and within
										// 5000 ms. For example, start 3000 and render time 2960
										// give start 2960, while a render time of 0 leaves 3000.
										// The end thumb exits at once.
										int renderTime = FxGlobal.getRenderTimeMs();
										if (activeThumb == 0) {
											if (renderTime != trimStartMs) {
												LogUtil.info("NEW_TRIM_EDBUG", "$$Update starttime:" + renderTime
														+ " |startTime :" + currentClip.startTime);
												if (renderTime != 0 && Math.abs(trimStartMs - renderTime) < 5000) {
													trimStartMs = renderTime;
												}
												break;
											}
											LogUtil.info("NEW_TRIM_EDBUG",
													"$$Skip this loop curMediaClip.startTime :" + renderTime);
										} else if (activeThumb == 1) {
											break;
										}
									}
									trimSeekBar.setTriming(true);
									LogUtil.info("EditorClipActivity", "mTrimSeekBar MotionEvent.ACTION_UP2:"
											+ currentClip.startTime + "," + currentClip.endTime);
								}
							});
						}
						// isSeeking is cleared 100 ms after release rather than at once.
						handler2.postDelayed(new Runnable() {
							@Override
							public void run() {
								isSeeking = false;
							}
						}, 100L);
						break;
					case MotionEvent.ACTION_MOVE:
						LogUtil.info("EditorClipActivity", "mTrimSeekBar MotionEvent.ACTION_MOVE thumb:" + thumb);
						// Moving the start thumb seeks to the new start, and moving the end thumb
						// seeks to the new end, so the preview shows the edge being dragged; thumb
						// -1 only refreshes the length.
						if (thumb == -1) {
							mProgressText.setText(formatTime(trimEndMs - trimStartMs));
						} else if (thumb == 0) {
							mProgressText.setText(formatTime(trimEndMs - trimStartMs));
							minTrimTimeText.setText(formatTime(trimStartMs));
							player.seekTo(trimStartMs / 1000.0F);
							player.setRenderTime(trimStartMs);
							System.out.println(formatTime(currentClip.getClipDuration()) + "3333");
						} else {
							endTimeText.setText(formatTime(trimEndMs));
							mProgressText.setText(formatTime(trimEndMs - trimStartMs));
							player.seekTo(trimEndMs / 1000.0F);
							player.setRenderTime(trimEndMs);
							System.out.println(formatTime(currentClip.getClipDuration()) + "4444");
						}
						// The start is recorded after every move; the precise-time dialog receives
						// it as the current time.
						mCurrentTrimTime = trimStartMs;
						isClipEdited = true;
						break;
					default:
						break;
					}
				}
			}
		});
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTimeInputDialog();
			}
		});
	}

	/**
	 * 选择应用素材
	 * @param clip
	 */
	private void onClipChosen(MediaClip clip) {
		// Video clips take the stored trim bounds. Images instead get a duration from
		// updateDuration, where a photo option of 1 means every image clip.
		if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
			currentClip.startTime = clipStartMs;
			currentClip.endTime = clipEndMs;
			LogUtil.info("EditorClipActivity", "edit startTime--->"
					+ currentClip.startTime + "---" + currentClip.endTime);
			isClipEdited = true;
			applyTrimToClip();

			if (isReversed) {
				reverseButton.setSelected(false);
				setEditMode(0);
				isReversed = false;
				isEditing = false;
			} else {
				cropButton.setSelected(false);
				setEditMode(0);
			}
		} else {
			durationButton.setSelected(false);
			setEditMode(0);
			
			int caseDuration = VideoEditorPrefs.getPhotoOption(context);
			updateDuration(clipPosition, caseDuration);
		}
	}

	/**
	 * 应用裁剪素材信息
	 */
	private void applyTrimToClip() {
		// Copies the trim onto clipCopy. If nothing was edited and no clip switch is in progress,
		// playback simply resumes in play mode 1. Otherwise fastForwardFlag is set and the temp
		// database is rebuilt.
		clipCopy.startTime = currentClip.startTime;
		clipCopy.endTime = currentClip.endTime;
		
		if (!isClipEdited && !isClipSwitching) {
			if (player != null) {
				playButton.setVisibility(View.GONE);
				player.play();
				player.setPlayMode(1);
				confPreviewContainer.setVisibility(View.VISIBLE);
			}
		} else {
			fastForwardFlag = true;
			updateTempDatabase();
		}
	}


	/**
	 * 启动精准时间设置
	 */
	private void showTimeInputDialog() {
		// Does nothing without a player, both clips and a positive duration, since the dialog
		// needs a real range.
		if (player == null || clipCopy == null || currentClip == null
                || currentClip.duration <= 0) {
            return;
        }

		if (player.isPlaying()) {
			player.pause();
			player.stopRender();
		}

		boolean isZom = false;
		confPreviewContainer.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);
		if (zoomButton.isSelected()) {
			if ((currentClip.isZoomClip || currentClip.lastRotation != 0)) {
				clipCopy = zoomImageView.applyZoom(clipCopy,
						false);
			}
			zoomButton.setSelected(false);
			zoomToggleButton.setSelected(false);
			zoomImageView.setIsZommTouch(false);
			isZom = true;
		}
		// The copy is widened to full length when zoom was just committed or the copy is trimmed.
		// An endTime of 0 counts as untrimmed here.
		if (isZom || clipCopy.startTime != 0 ||
                (clipCopy.endTime != 0 && clipCopy.endTime != clipCopy.duration)) {
            clipCopy.startTime = 0;
			clipCopy.endTime = clipCopy.duration;
			// Stores the start in seconds; 2500 ms becomes 2.5.
			currentStartSec = currentClip.startTime / 1000f;
		}
        // An endTime of 0 is treated as unset and replaced by the full duration, so the dialog
        // receives a real end.
        if (currentClip.endTime == 0) {
            currentClip.endTime = currentClip.duration;
        }
        // 根据用户输入设置精准裁剪
		View.OnClickListener fastSettingListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds an int[2] of {start, end} in milliseconds from the dialog. A field
				// changes only when it differs from the clip's current value.
				int[] timings = (int[]) v.getTag();
				boolean isEdited = false;
				if (timings[0] != currentClip.startTime) {
					currentClip.startTime = timings[0];
					// The start is passed through Tools.alignSeekTime before display, so the label
					// shows the aligned value, not the typed one.
					currentClip.startTime = Tools.alignSeekTime(
                            currentClip.path, currentClip.startTime,
                            Tools.SeekMode.mode_closer);
					minTrimTimeText
                            .setText(formatTime(currentClip.startTime));
					isEdited = true;
				}
				if (timings[1] != currentClip.endTime) {
					currentClip.endTime = timings[1];
					endTimeText
                            .setText(formatTime(currentClip.endTime));
					isEdited = true;
				}
				if (isEdited) {
					JSONObject obj = new JSONObject();
					StatisticsUtil.logEvent("使用FastSetting", obj);
					isClipEdited = true;
					mProgressText.setVisibility(View.VISIBLE);
					mProgressText.setText(formatTime(currentClip
                            .getClipDuration()));
					player.seekTo(currentClip.startTime / 1000f);
					player.setRenderTime(currentClip.startTime);
					handler2.post(new Runnable() {
						@Override
						public void run() {
							LogUtil.info("EditorClipActivity", "mTrimSeekBar accurate1:" + currentClip.startTime + "," + currentClip.endTime);
							// After the seek, the start is replaced on handler2 with the time the
							// renderer reports.
							currentClip.startTime = FxGlobal.getRenderTimeMs();
							LogUtil.info("EditorClipActivity", "mTrimSeekBar accurate12:" + currentClip.startTime + "," + currentClip.endTime);
						}
					});
					// The seek bar is reset to the full range at progress 0 after a precise edit.
					trimSeekBar.setRange(0, totalDuration);
					trimSeekBar.setProgress(0.0F);
				}
			}
		};
        // The dialog's limit is the larger of the clip duration and the timeline duration in ms.
        // For example, a 4.5 s timeline gives 4500 and beats a 4000 ms clip.
        int clipDuration = (int) (clipEditor2.getTimeline().getDurationSec() * 1000.0F);
        int duration = (currentClip.duration > clipDuration) ? currentClip.duration : clipDuration;
        DialogUtil.showPreciseTimeDialog(context, fastSettingListener,
                null, duration, mCurrentTrimTime,
					currentClip.startTime, currentClip.endTime, 5);
	}

	/**
	 * With caseDuration 1, every image clip in mediaDatabase takes the duration; otherwise only
	 * currentClip does, and only if it is an image. durationTmp is zeroed and isUpDurtion is set
	 * on each change, and clipCopy always follows.
	 */
	private void updateDuration(int duration, int caseDuration) {
		if (caseDuration == 1){
			ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
			if (clips != null){
				for (MediaClip clip : clips){
					if (clip.mediaType == VideoEditData.IMAGE_TYPE){
						clip.duration = duration;
						clip.durationTmp = 0;
						mediaDatabase.isUpDurtion = true;
					}
				}
			}
			isDurationUpdated = true;
		} else{
			if (currentClip != null && currentClip.mediaType == VideoEditData.IMAGE_TYPE) {
				currentClip.duration = duration;
				currentClip.durationTmp = 0;
				mediaDatabase.isUpDurtion = true;
			}
		}
		if (clipCopy != null) {
			clipCopy.duration = duration;
			clipCopy.durationTmp = 0;
		}
		LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE","updateDuration");
		isClipEdited = true;
	}

	/**
	 * Intentionally empty; long clicks on storyboard clips do nothing here.
	 */
	@Override
	public void onClipLongClicked(MediaClip clip) {
	}

	/**
	 * Intentionally empty; clip clicks do nothing here.
	 */
	@Override
	public void onClipClicked(MediaClip clip) {
    }

	private void showPreciseTimeTip() {
		// isPopupShown limits the tip to one attempt per instance, even when the preference check
		// says no.
		if (!isPopupShown) {
			isPopupShown = true;
			if (VideoEditorPrefs.shouldShowFastSettingTip(this)) {
				final int delayTime = getResources().getInteger(
						R.integer.popup_delay_time);
				delayHandler.postDelayed(new Runnable() {
					public void run() {
						// Checked when the delayed task runs, since the activity may have finished
						// or gone inactive during the delay.
						if (!isFinishing() && isActive) {
							TipPopup.showTip(GifTrimActivity.this, actionButton,
									R.string.set_precise_time, 0, 5,
									3, null);
						}
					}
				}, delayTime);
			}
		}
	}

	/**
	 * Builds a bottom-anchored, full-width dialog offering to pick media or add a blank clip.
	 */
	private void showAddClipDialog() {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_clip_select, null);
		final Dialog dialog = new Dialog(context, R.style.fade_dialog_style);
		dialog.setContentView(dialogView);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wlp.gravity = Gravity.BOTTOM;
		window.setAttributes(wlp);
		final LinearLayout selectClipsLayout = (LinearLayout) dialogView.findViewById(R.id.rv_select_clips_editor);
		final LinearLayout addBlankLayout = (LinearLayout) dialogView.findViewById(R.id.rv_add_blank_clips_editor);
		selectClipsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// sFirstLaunch is set only when a pending message exists and is something other
				// than "image/video".
				if (MainActivity.sPendingMessage != null 
						&& !MainActivity.sPendingMessage.equals("image/video")) {
					MainActivity.sFirstLaunch = true;
				}
				MobclickAgent.onEvent(context,
						"EDITOR_CLIP_CLICK_ADD_EDITOR_CHOOSE");
				// Removes the last image/video clip from mediaDatabase before the database is
				// serialized into the chooser's intent.
				mediaDatabase.deleteClip(mediaDatabase
						.getClipsSize("image/video") - 1);
				Intent intent = new Intent();
				intent.setClass(context, EditorChooseActivityTab.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("serializableImgData", mediaDatabase);
				intent.putExtra("type", "editorClip");
				intent.putExtra("load_type", "image/video");
				intent.putExtra("bottom_show", "true");
				intent.putExtra("isAddClip", true);
				intent.putExtra("isEditorAddClip", true);
				// momentType is true when square mode is on or videoMode is 1.
				intent.putExtra("momentType", mediaDatabase.squareModeEnabled
						|| mediaDatabase.videoMode == 1);
				intent.putExtra("editortype", "editor_video");
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
		addBlankLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Same removal as the chooser path, done before the paint screen receives the
				// database.
				mediaDatabase.deleteClip(mediaDatabase
						.getClipsSize("image/video") - 1);
				MobclickAgent.onEvent(context,
						"EDITOR_CLIP_CLICK_ADD_NEW_BLANK_CLIPS");
				Intent intent = new Intent();
				intent.setClass(context, PaintNewClipActivity.class);

				intent.putExtra("type", "isFromEditorActivity");
				intent.putExtra("isAddClip", true);
				// The preview surface size is passed along, together with the current clip count.
				intent.putExtra("glWidthEditor", glWidth);
				intent.putExtra("glHeightEditor", glHeight);
				intent.putExtra("clips_number",mediaDatabase.getClipArray().size());

				Bundle bundle = new Bundle();
				bundle.putSerializable("serializableImgData", mediaDatabase);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
		// The dialog is shown only while the activity is active and not finishing.
		if (!isFinishing() && isActive) {
			dialog.show();
		}
	}
}
