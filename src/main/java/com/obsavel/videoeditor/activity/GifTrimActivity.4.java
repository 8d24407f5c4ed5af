/*
 * Edits the clips of a MediaDatabase and starts speed-change and reverse exports for the current
 * clip. Rotate and delete act on currentClip and its deep copy clipCopy, refuse to run while the
 * PreviewPlayer is playing, and end with updateTempDatabase. The speed dialog saves the chosen
 * index to prefs; its preview and OK buttons call exportFastForward, which turns the index into a
 * speed factor and calls Tools.exportSpeedVideo. exportReverse follows the same path with
 * Tools.exportReverseVideo. Both first get a status code from a prepare method; outcomes other
 * than an export become analytics events and messages to handler, the same handler passed to the
 * export call.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.TipPopup;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.adapter.SpeedAdapter;
import com.obsavel.videoeditor.util.ClipUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.view.ComboBox;
import com.obsavel.videoeditor.view.GBSlideBar;
import com.obsavel.videoeditor.view.PengButton;
import com.obsavel.videoeditor.view.StoryBoardView;
import com.obsavel.videoeditor.view.ZoomImageView;

import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class GifTrimActivity extends BaseActivity implements
		View.OnClickListener,
		AdapterView.OnItemClickListener,
		StoryBoardView.ClipChangeListener,
		StoryBoardView.ClipMoveListener {
	/**
	 * Static, so the value is shared by every instance of this activity; exportReverse resets it
	 * to 0 before each reverse export.
	 */
	public static int currentIndex = 0;
	/**
	 * Static like currentIndex; exportReverse clears it before preparing a reverse export.
	 */
	public static boolean isEditing = false;
	public static boolean fastForwardFlag = false;
	String clipPath;
	String clipName;
	int outWidth;
	int outHeight;
	private Context mContext;
	/**
	 * Deep copy of currentClip. rotateClip keeps its transform fields and start and end times in
	 * step with currentClip, and the delete path rebuilds it from the newly selected clip.
	 */
	private MediaClip clipCopy;
	private ZoomImageView zoomImageView;
	/**
	 * The decoded image shown in zoomImageView; it is recycled before a new one is loaded so only
	 * one bitmap is held at a time.
	 */
	private Bitmap previewBitmap;
	private Handler handler2;
	private ViewGroup confPreviewContainer;
	private StoryBoardView storyBoardView;
	private Button playButton;
	private Button zoomButton;
	private PengButton ffButton; // 快进按钮
	private MediaClip currentClip;
	private RelativeLayout settingLayout;
	private LinearLayout bottomLayout;
	private RelativeLayout m_trimPanel;
	private PreviewPlayer m_player;
	ArrayList<String> imagePaths;
	String sourcePath;
	String outputPath;
	public int frameCount;
	public int currentFrame;
	int lastSeekPos;
	int lastSeekEnd;
	int lastTrimStart;
	int lastTrimEnd;
	boolean hasTrim;
	int exportState;
	private MediaDatabase mediaDatabase;
	private int clipIndex;
	private boolean isActive;
	private boolean isGlPlayModeReady;
	/**
	 * Set to true whenever an edit (rotate with a transform, delete, or speed OK) changes the
	 * project.
	 */
	private Boolean hasPendingChanges;
	private boolean isPreview;
	/**
	 * Cleared every time the speed dialog opens and toggled by its volume button; it is passed to
	 * the speed export as its audio flag.
	 */
	private boolean isAudioEnabled;
	/**
	 * Index 0 to 3 into the speed labels "1/4x", "1/2x", "2x", "4x"; exportFastForward maps it to
	 * a speed factor.
	 */
	private int speedIndex;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Makes sure the preview tip is scheduled at most once for each activity instance, however
	 * often the dialog is reopened.
	 */
	private boolean hasShownTip;
	/**
	 * Receives the status messages sent by the export methods and is also handed to the Tools
	 * export calls.
	 */
	final Handler handler;

	private void rotateClip() {
		MobclickAgent.onEvent(mContext, "CLICK_EDITORCLIP_ROTATE");

		// Rotating during playback is refused with a toast so that the clip geometry is not
		// changed under the running player.
		if (m_player != null && m_player.isPlaying()) {
			ToastUtil.show(R.string.voice_info1,
					0);
			return;
		}
		mediaDatabase.isEditorClip = true;

		zoomImageView.rotate();
		// 把上一次的旋转角度保存到MediaClip
		currentClip.lastRotation = zoomImageView.getRotate();

		// A rotated or zoomed clip takes the view's current transform into both the clip and its
		// copy. Otherwise every geometry field is zeroed, so the clip is treated as having no zoom
		// or offset.
		if (currentClip.isZoomClip || currentClip.lastRotation != 0) {
			hasPendingChanges = true;

			clipCopy = zoomImageView.applyTransform(clipCopy, false);
			currentClip = zoomImageView.applyTransform(currentClip, false);
		} else {
			currentClip.adjustHeight = 0;
			currentClip.adjustWidth = 0;
			currentClip.topleftXLoc = 0;
			currentClip.topleftYLoc = 0;
			currentClip.lastMatrixValue = new float[9];
			currentClip.picWidth = 0;
			currentClip.picHeight = 0;
			currentClip.isZoomClip = false;

			clipCopy.adjustHeight = 0;
			clipCopy.adjustWidth = 0;
			clipCopy.topleftXLoc = 0;
			clipCopy.topleftYLoc = 0;
			clipCopy.lastRotation = 0;
			clipCopy.lastMatrixValue = new float[9];
			clipCopy.picWidth = 0;
			clipCopy.picHeight = 0;
			clipCopy.isZoomClip = false;
		}

		if (zoomButton.isSelected()) {
			confPreviewContainer.setVisibility(View.GONE);
		} else {
			confPreviewContainer.setVisibility(View.VISIBLE);
		}
		playButton.setVisibility(View.VISIBLE);
		// The copy takes the current clip's trim range so both objects describe the same segment
		// before they are saved.
		clipCopy.startTime = currentClip.startTime;
		clipCopy.endTime = currentClip.endTime;
		if (isGlPlayModeReady) {
			// Clears the shared preview-prepared flag after a rotation, but only when GL play mode
			// is ready.
			FxConfig.previewPrepared = false;
		}


		updateTempDatabase();
	}

	private void deleteClip(final int pos) {
		MobclickAgent.onEvent(mContext, "CLICK_EDITORCLIP_DELETE");

		if (m_player != null && m_player.isPlaying()) {
			ToastUtil.show(R.string.voice_info1,
					0);
			return;
		}
		// 当只剩2个素材时，不允许删除
		if (mediaDatabase.getClipArray().size() <= 2) {
			ToastUtil.show(R.string.should_retain_one_clip, 0);
			return;
		}

		// When the settings layout is showing together with the bottom layout or the trim panel,
		// the current clip goes to onClipChosen and nothing is deleted.
		if (settingLayout.getVisibility() == View.VISIBLE
				&& (bottomLayout.getVisibility() == View.VISIBLE
				|| m_trimPanel.getVisibility() == View.VISIBLE)) {
			onClipChosen(currentClip);
			return;
		}

		DialogUtil.showConfirmDialog(
				mContext,
				getString(R.string.editor_text_dialog_title),
				getString(R.string.sure_delete_file), false,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(mContext,
								"CLICK_EDITORCLIP_DELETE_CONFIRM");
						// The bounds are checked again inside the callback because the clip list
						// may have changed while the dialog was open.
						if (pos >= 0
								&& pos < mediaDatabase.getClipArray()
										.size()) {
							hasPendingChanges = true;

							mediaDatabase.getClipArray()
									.remove(pos);
							mediaDatabase.updateIndex();
							storyBoardView.updateClips(
									mediaDatabase.getClipArray(),
									pos);
							storyBoardView.getSortClipAdapter()
									.setDragPosition(-1);
							// When the selected index is at or beyond size minus 2 after the
							// removal, the selection is moved by -1 before currentClip is read.
							// For example, with 5 clips left and index 3 selected, 3 >= 3, so the
							// selection moves.
							if (storyBoardView
									.getSortClipAdapter()
									.getSelectedIndex() >= mediaDatabase
									.getClipArray().size() - 2) {
								storyBoardView
										.getSortClipAdapter()
										.moveSelection(-1);
								clipIndex = storyBoardView
										.getSortClipAdapter()
										.getSelectedIndex();
								currentClip = storyBoardView
										.getSortClipAdapter()
										.getSelectedClip();
							} else {
								currentClip = storyBoardView
										.getSortClipAdapter()
										.getSelectedClip();
							}

							updateClipControls(false);

							// Copying and decoding the bitmap run off the UI thread; only
							// setImageBitmap and updateTempDatabase are posted back through
							// handler2.
							new Thread() {
								@Override
								public void run() {
									// 刷新图片
									if (currentClip != null) {
										clipCopy = (MediaClip) ClipUtil
												.deepCopy(currentClip);
										// The old bitmap is recycled before the new one is loaded
										// so that two full images are never held at once.
										if (previewBitmap != null
												&& !previewBitmap
												.isRecycled()) {
											previewBitmap.recycle();
											previewBitmap = null;
										}
										previewBitmap = loadClipBitmap(
												currentClip, false);
										zoomImageView.setViewSize(
												viewWidth, viewHeight);
										zoomImageView
												.setMediaClip(currentClip);
										handler2.post(new Runnable() {
											@Override
											public void run() {
												zoomImageView
														.setImageBitmap(previewBitmap);
												updateTempDatabase();
											}
										});
									}
								}
							}.start();

						}

					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
	}


	/**
	 * Logs one analytics event per index; any other index logs nothing. The index is also stored
	 * in prefs, and showSpeedDialog reads it back to preselect the same speed next time.
	 */
	private void setSpeed(int position) {
		LogUtil.debug("FF", "click position:" + position);
		speedIndex = position;
		switch (speedIndex) {
			case 0:
				MobclickAgent.onEvent(mContext, "CLICK_EDITORCLIP_FF_SPEED_1_4X");
				break;
			case 1:
				MobclickAgent.onEvent(mContext, "CLICK_EDITORCLIP_FF_SPEED_1_2X");
				break;
			case 2:
				MobclickAgent.onEvent(mContext, "CLICK_EDITORCLIP_FF_SPEED_2X");
				break;
			case 3:
				MobclickAgent.onEvent(mContext, "CLICK_EDITORCLIP_FF_SPEED_4X");
				break;
			default:
				break;
		}
		VideoEditorPrefs.setFfSpeed(this, speedIndex);
	}

	private void showSpeedDialog() {
		ffButton.setSelected(true);
		// Audio is off at the start of each dialog session, whatever was chosen before.
		isAudioEnabled = false;
		new ComboBox.ItemListener() {
			@Override
			public void onItemSelected(int position) {
				setSpeed(position);
			}

			@Override
			public void onVisibilityChanged(boolean visible) {

			}
		};
		View.OnClickListener dialogButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.bt_export_speed_layout_icon_preview:
					case R.id.tv_dialog_ff_preview_tip:
						LogUtil.debug("FF", "click preview button");
						MobclickAgent.onEvent(mContext,
								"CLICK_EDITORCLIP_FF_PREVIEW");
						// Preview and OK both start an export; only OK marks the project as
						// changed, and isPreview decides which event names and message codes the
						// export reports.
						isPreview = true;
						exportFastForward();
						break;

					case R.id.bt_dialog_ok:
						LogUtil.debug("FF", "click ok button");
						MobclickAgent.onEvent(mContext, "CLICK_EDITORCLIP_FF_OK");
						isPreview = false;
						hasPendingChanges = true;
						exportFastForward();

						break;

					case R.id.bt_dialog_cancel:
						LogUtil.debug("FF", "click cancle button");
						MobclickAgent.onEvent(mContext,
								"CLICK_EDITORCLIP_FF_CANCEL");
						break;

					case R.id.bt_export_speed_layout_icon_volume:
					case R.id.iv_dialog_ff_volume:
						LogUtil.debug("FF", "click volume mute button");
						// The icon is chosen from the value before the toggle: when audio was on,
						// the unmute icon is set and the flag then becomes false.
						if (isAudioEnabled) {
							MobclickAgent.onEvent(mContext,
									"CLICK_EDITORCLIP_FF_VOLUME");
							v.setBackgroundResource(R.drawable.ff_dialog_volume_icon_unmute);
						} else {
							MobclickAgent.onEvent(mContext,
									"CLICK_EDITORCLIP_FF_VOLUME_MUTE");
							v.setBackgroundResource(R.drawable.ff_dialog_volume_icon_mute);
						}
						isAudioEnabled = !isAudioEnabled;
						break;
					default:
						break;
				}
			}
		};

		speedIndex = VideoEditorPrefs.getFfSpeed(this);
		Resources res = this.getResources();
		GBSlideBar.PositionListener gbSlideBarListener = new GBSlideBar.PositionListener() {
			@Override
			public void onPositionSelected(int position) {
				LogUtil.debug("EditorClipActivity", "gbSlideBarListener position:"
						+ position);
				setSpeed(position);
			}
		};
		SpeedAdapter speedAdapter = new SpeedAdapter(
				res,
				new int[] { R.drawable.ff_export_speed_selector,
						R.drawable.ff_export_speed_selector,
						R.drawable.ff_export_speed_selector,
						R.drawable.ff_export_speed_selector });

		speedAdapter.setTextColors(new int[] {
				getResources().getColor(R.color.ff_export_speed_text_color),
				getResources().getColor(R.color.ff_export_speed_text_color),
				getResources().getColor(R.color.ff_export_speed_text_color),
				getResources().getColor(R.color.ff_export_speed_text_color) });

		speedAdapter.setTexts(new String[] { "1/4x", "1/2x", "2x", "4x" });
		Dialog dialog = DialogUtil.showSpeedDialog(this, speedIndex,
				speedAdapter, gbSlideBarListener, dialogButtonListener);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ffButton.setSelected(false);
			}
		});
		final Button previewButton = (Button) dialog
				.findViewById(R.id.bt_export_speed_layout_icon_preview);
		// The runnable checks isFinishing and isActive when it runs, because the activity may be
		// gone or paused after popup_delay_time plus 300 ms.
		if (!hasShownTip) {
			hasShownTip = true;
			if (VideoEditorPrefs.shouldShowVideoSpeedPreviewTip(mContext)) {
				handler2.postDelayed(
						new Runnable() {
							@Override
							public void run() {
								if (!isFinishing() && isActive) {
									TipPopup.showTip(
											mContext,
											previewButton,
											R.string.take_a_short_preview,
											0,
											30,
											3, null);
								}
							}
						},
						getResources().getInteger(R.integer.popup_delay_time) + 300);
			}
		}
	}

	private void exportFastForward() {

		// Status from prepareFfExport: 2 starts the export; the comments below mark 1 as file
		// already exists, 3 as not enough storage and 5 as transcoding in progress. The event name
		// logged for 4 says the clip is too short.
		int RET = prepareFfExport();
		if (RET == 2) {
			{

				showExportSpeedDialog(false);

				// The factor runs opposite to the label: a larger number plays slower. For
				// example, index 0 ("1/4x") gives 4 and index 3 ("4x") gives 1; any other index
				// leaves 0.
				int speed = 0;
				switch (speedIndex) {
					case 0:
						speed = 4;// 数字越大，播放速度越慢
						if (isPreview) {
							MobclickAgent.onEvent(mContext, "FF_PREVIEW_1_4X");
						} else {
							MobclickAgent.onEvent(mContext, "FF_ENCODE_1_4X");
						}
						break;
					case 1:
						speed = 3;
						if (isPreview) {
							MobclickAgent.onEvent(mContext, "FF_PREVIEW_1_2X");
						} else {
							MobclickAgent.onEvent(mContext, "FF_ENCODE_1_2X");
						}
						break;
					case 2:
						speed = 2;
						if (isPreview) {
							MobclickAgent.onEvent(mContext, "FF_PREVIEW_2X");
						} else {
							MobclickAgent.onEvent(mContext, "FF_ENCODE_2X");
						}
						break;
					case 3:
						speed = 1;
						if (isPreview) {
							MobclickAgent.onEvent(mContext, "FF_PREVIEW_4X");
						} else {
							MobclickAgent.onEvent(mContext, "FF_ENCODE_4X");
						}
						break;
				}

				// Only a trimmed clip passes its seek range. Otherwise 0 and 0 are passed, which
				// the shared start/end convention uses to mean the whole clip.
				if (hasTrim) {
					Tools.exportSpeedVideo((Activity) mContext, handler, imagePaths,
							outputPath, lastSeekPos,
							lastSeekEnd, speed, outWidth,
							outHeight, clipPath, isAudioEnabled);
				}
				else {
					Tools.exportSpeedVideo((Activity) mContext, handler, imagePaths,
							outputPath, 0, 0, speed, outWidth,
							outHeight, clipPath, isAudioEnabled);
				}
			}
		}

		else if (RET == 1) {
			// 文件已存在

			if (isPreview) {
				// The message code is 1 for a preview and 2 for an encode, each carrying
				// sourcePath, so the handler can tell the two cases apart.
				MobclickAgent.onEvent(mContext, "FF_PREVIEW_FILE_EXIST");
				Message msg = new Message(); // 创建一个消息对象
				msg.what = 1; // 设置消息代码
				msg.obj = sourcePath;
				if (handler != null) {
					handler.sendMessage(msg); // 发送消息
				}
			} else {
				MobclickAgent.onEvent(mContext, "FF_ENCODE_FILE_EXIST");
				Message msg = new Message(); // 创建一个消息对象
				msg.what = 2; // 设置消息代码
				msg.obj = sourcePath;
				if (handler != null) {
					handler.sendMessage(msg); // 发送消息
				}
			}

		} else if (RET == 3) {
			// 没有足够的存储空间
			if (isPreview) {
				MobclickAgent.onEvent(mContext, "FF_PREVIEW_NO_SPACE");
			} else {
				MobclickAgent.onEvent(mContext, "FF_ENCODE_NO_SPACE");
			}
			Message msg = new Message(); // 创建一个消息对象
			// One code, 4, is sent for both preview and encode when storage is short; only the
			// analytics event differs.
			msg.what = 4; // 设置消息代码
			msg.obj = sourcePath;
			if (handler != null) {
				handler.sendMessage(msg); // 发送消息
			}
		} else if (RET == 4) {
			MobclickAgent.onEvent(mContext, "FF_ENCODE_TOO_SHORT");
		}
		// 正在转码
		else if (RET == 5) {
			MobclickAgent.onEvent(
					mContext,
					"FF_ENCODE_TRANSCOING");
			ToastUtil.show(
					R.string.loading_shuffle_ad_toast);
		}
	}


	private void exportReverse() {
		// Resets the shared static editing state before every reverse attempt, even one that goes
		// on to fail.
		currentIndex = 0;
		isEditing = false;
		int RET = prepareReverseExport();
		if (RET == 2) {
			{

				showExportSpeedDialog(true);
				// A trim starting at 0 and ending at 0 or at the full duration counts as
				// untrimmed. For example, with duration 5000, start 0 and end 5000 sends 0 and 0
				// instead of the range.
				if (lastTrimStart == 0
						&& (lastTrimEnd == 0 || lastTrimEnd == currentClip.duration)) {
					Tools.exportReverseVideo((Activity) mContext, handler, imagePaths,
							outputPath, 0, 0, 1, outWidth,
							outHeight, clipName, true);
				} else {
					Tools.exportReverseVideo((Activity) mContext, handler, imagePaths,
							outputPath, lastTrimStart,
							lastTrimEnd, 1, outWidth, outHeight, clipName, true);
				}
			}
		}

		else if (RET == 1) {
			// 文件已存在

			if (isPreview) {
				MobclickAgent.onEvent(mContext, "REVERSE_PREVIEW_FILE_EXIST");
				Message msg = new Message(); // 创建一个消息对象
				// Reverse uses its own message codes (6 for preview, 7 for encode, 9 for no
				// space), separate from the fast-forward codes.
				msg.what = 6; // 设置消息代码
				msg.obj = sourcePath;
				if (handler != null) {
					handler.sendMessage(msg); // 发送消息
				}
			} else {
				MobclickAgent.onEvent(mContext, "REVERSE_ENCODE_FILE_EXIST");
				Message msg = new Message(); // 创建一个消息对象
				msg.what = 7; // 设置消息代码
				msg.obj = sourcePath;
				if (handler != null) {
					handler.sendMessage(msg); // 发送消息
				}
			}

		} else if (RET == 3) {
			// 没有足够的存储空间
			if (isPreview) {
				MobclickAgent.onEvent(mContext, "REVERSE_PREVIEW_NO_SPACE");
			} else {
				MobclickAgent.onEvent(mContext, "REVERSE_ENCODE_NO_SPACE");
			}
			Message msg = new Message(); // 创建一个消息对象
			msg.what = 9; // 设置消息代码
			msg.obj = sourcePath;
			if (handler != null) {
				handler.sendMessage(msg); // 发送消息
			}
		} else if (RET == 4) {
			MobclickAgent.onEvent(mContext, "REVERSE_ENCODE_TOO_SHORT");
		}
		// 正在转码
		else if (RET == 5) {
			MobclickAgent.onEvent(mContext, "REVERSE_ENCODE_TRANSCOING");
			ToastUtil.show(R.string.loading_shuffle_ad_toast);
		}
	}
}
