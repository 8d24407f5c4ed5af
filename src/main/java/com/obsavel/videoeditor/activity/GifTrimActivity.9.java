/*
 * Previews a media clip in a PreviewPlayer and lets the user trim it on a TrimGifSeekBar, then
 * hands the edited MediaDatabase on for export. PlaybackHandler turns player messages (playback
 * complete, time update, seek complete, clips ready, fx update) into updates of the seek bars,
 * time labels and play button. Its behaviour depends on shared flags such as isPlayingTrim,
 * isSeeking, mPendingStop and fastForwardFlag. onActivityResult replaces mediaDatabase with the
 * copy returned under "serializableImgData" and reloads the clip. exportVideo either binds
 * FxBgExportService or starts FullScreenExportActivity, passing both the same export extras.
 */
package com.obsavel.videoeditor.activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.service.FxBgExportService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.LocaleUtil;
import com.obsavel.videoeditor.view.StoryBoardView;
import com.obsavel.videoeditor.view.TrimGifSeekBar;
import com.obsavel.videoeditor.view.ZoomImageView;

import hl.productor.b.PreviewPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxEngineState;
import hl.productor.fxlib.GlInfo;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

public class GifTrimActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        StoryBoardView.ClipChangeListener, StoryBoardView.ClipMoveListener {

	private PreviewPlayer player;
	private ClipManager clipEditor2;
	private StoryBoardView storyBoardView;
	private Handler handler2;
	private Button playButton;
	private Button zoomButton;
	private ViewGroup confPreviewContainer;
	private ZoomImageView zoomImageView;
	private TrimGifSeekBar trimSeekBar;
	int lastPosition = 0;
	private boolean glReady = false;
	private MSeekbarNew durationSeekBar;
	/**
	 * When set, the next clips-ready message seeks to 0, sets the render time to the clip's trim
	 * start and starts playback 250 ms later, then clears the flag.
	 */
	public static boolean fastForwardFlag = false;
	boolean isGlobalSetup;
	/**
	 * Timeline clip index seen at the last time update; a change in it is how the handler notices
	 * playback crossing into an image clip.
	 */
	int lastClipIndex = 0;
	private TextView mProgressText;
	private TextView startTimeView;
	private Handler delayHandler;
	/**
	 * While true, the handler ignores playback-complete, time-update and fx-update messages; only
	 * a final seek-complete message clears it.
	 */
	private boolean isPlayingTrim = false;

	private MediaDatabase mediaDatabase;// 主数据
	/**
	 * Forwarded to export as the "glViewWidth" and "glViewHeight" extras.
	 */
	public int glWidth;
	public int glHeight;
	/**
	 * Index into the clip array used to pick currentClip when request 2 returns.
	 */
	private int clipIndex;// 默认剪辑项位置
	private MediaClip clipCopy;
	private boolean isClipSwitching = false;
	private MediaClip currentClip;
	private boolean isClipLoading;
	public static boolean isEditing = false;

	final int mMinTrimLength;
	final int mMaxTrimLength;
	private Context context;

	private int mCurrentTrimTime;
	private boolean isSeeking;
	/**
	 * Checked when a final seek completes: if set, it is cleared and playback resumes from the
	 * sought position.
	 */
	private boolean mPendingStop;
	private int mExportTag;
	private Boolean hasPendingChanges;
	private int exportQuality;
	String sourcePath;
	String outputPath;
	String folder_name;
	private ResolveInfo mResolveInfo;
	private String editorType;
	private String gifPhotoActivity;
	private boolean isClipAdded;
	private int mOrdinal;
	private int mShareChannel;
	private String mExportName;
	/**
	 * Offset in seconds from the trim start at which clips-ready resumes; e.g. trim start 2000 ms
	 * and 1.5 s gives render time 3500 ms and a 1500 ms label, and the field is then reset to 0.
	 */
	private float currentStartSec;
	private boolean mSkipTrimming;
	public static int currentIndex = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			if (data != null) {
				mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
				mediaDatabase.onAddMediaClip();
				if (storyBoardView != null) {
					MobclickAgent.onEvent(context, "EDITOR_CLIP_ADD_CLIP_SUCCESS_ALL");
					storyBoardView.setData(mediaDatabase.getClipArray());
				}
				if (EditorChooseActivityTab.isAddClip) {
					EditorChooseActivityTab.isAddClip = false;
				}
				// Both flags record that the clip list changed so later steps treat the database
				// as modified.
				hasPendingChanges = true;
				isClipSwitching = true;
			}
			break;
		case 2:
			if (data != null) {
				mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
				if (mediaDatabase.getClipArray().size() > 0) {
					isClipSwitching = true;
					// Only a non-empty array is checked, so clipIndex must still lie within the
					// returned array.
					currentClip = mediaDatabase.getClipArray().get(clipIndex);
					clipCopy.startTime = currentClip.startTime;
					clipCopy.endTime = currentClip.endTime;
					// The player is rebuilt before the trim bar loads the clip; clipLoaded keeps
					// whether loadClip succeeded.
					initPlayer();
					boolean init = trimSeekBar.loadClip(currentClip.path, currentClip);
					trimSeekBar.setDuration(currentClip.duration, delayHandler);
					trimSeekBar.clipLoaded = init;
				}
			}
			break;
		default:
			break;
		}
	}

	private class PlaybackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while the player or clip manager is null are dropped.
			if (player == null || clipEditor2 == null) {
				return;
			}
			switch (msg.what) {
			case 0: // playback complete
				if (!isPlayingTrim) {
					player.pause();
					playButton.setVisibility(View.VISIBLE);
					if (clipCopy != null && clipCopy.mediaType == VideoEditData.VIDEO_TYPE) {
					}
					// On completion the trim bar returns to the start and trimming is enabled
					// again.
					trimSeekBar.setProgress(0);
					trimSeekBar.setTriming(true);
				}
				break;
			case 3: // current play time update
				if (!isPlayingTrim) {
					Bundle data = msg.getData();
					float cur_time = data.getFloat("cur_time");
					float total_time = data.getFloat("total_time");
					// Seconds become milliseconds; a time one below the total, e.g. 3999 of 4000,
					// is snapped to 4000 so the label shows the full length.
					int curTime = (int) (cur_time * 1000);
					if (curTime == (int) (total_time * 1000) - 1) {
						curTime = (int) (total_time * 1000);
					}
					// During a seek, player reports do not overwrite mCurrentTrimTime.
					if (!isSeeking) {
						mCurrentTrimTime = curTime;

					}
					if (currentClip != null) {

						// Fraction of the total, e.g. 1.0 s of 4.0 s gives 0.25; it moves the trim
						// bar only while the player is playing.
						float duration = cur_time / total_time;
						System.out.println(cur_time + "___" + total_time);
						durationSeekBar.setMax(total_time);
						durationSeekBar.setProgress(cur_time);

						if (currentClip.mediaType != VideoEditData.VIDEO_TYPE || clipCopy == null) {
							startTimeView.setText(formatTime(curTime));
						}

						if (player.isPlaying()) {
							trimSeekBar.setProgress(duration);
							String mProgressString = formatTime(curTime);
							mProgressText.setText(mProgressString);
						}

						String playProgress = formatTime(curTime);
						startTimeView.setText(playProgress);
					}

					LogUtil.log("EditorClipActivity", "FX_STATE_PLAY_UPDATE_CURRENT_TIME=======>" + cur_time + "--->" + total_time + "--->" + curTime);
					// getClipIndex maps timeline time to a clip index, and both indices are
					// range-checked before the clips are looked up.
					int clipindex = Integer.valueOf(clipEditor2.getClipIndex(cur_time));
					if (lastClipIndex != clipindex) {
						ArrayList<ClipEntity> clips = clipEditor2.getTimeline().getClips();
						if (lastClipIndex >= 0 && clips.size() - 1 >= lastClipIndex
						        && clipindex >= 0 && clips.size() - 1 >= clipindex) {
							ClipEntity lastClip = clips.get(lastClipIndex);
							ClipEntity currentClip = clips.get(clipindex);
							// moving onto an image clip needs the image frame refreshed
							if (lastClip.type == MediaType.Video && currentClip.type == MediaType.Image) {
								player.stopVideo();
								player.refreshImage();
							} else if (lastClip.type == MediaType.Image && currentClip.type == MediaType.Image) {
								player.refreshImage();
							}
						}
						// Updated even when an index was out of range, so each transition is
						// handled once.
						lastClipIndex = clipindex;
					}
				}
				break;

			case 5: // seek complete
				Object o = msg.obj;
				// msg.obj must carry a Float position in seconds; the label shows it in
				// milliseconds.
				float progress = (Float) o;
				System.out.println("--->" + progress);
				seekToProgress(progress);
				startTimeView.setText(formatTime((int) (progress * 1000)));
				Bundle seekBundle = msg.getData();
				// State 2 keeps the player in seeking mode; any other state clears it after 200 ms
				// and is treated as the final seek.
				if (seekBundle.getInt("state") == 2) {
					player.setSeeking(true);
				} else {
					handler2.postDelayed(new Runnable() {

						@Override
						public void run() {
							player.setSeeking(false);
						}
					}, 200);
				}
				if (seekBundle.getInt("state") != 2) {
					if (mPendingStop) {
						mPendingStop = false;
						playButton.setVisibility(View.GONE);

						player.play();
						player.startProgressUpdates();
						trimSeekBar.setTriming(true);
					}
					// Re-enables the time-update, completion and fx handling that isPlayingTrim
					// suppressed.
					isPlayingTrim = false;
				}
				break;

			case 8: // clips ready
				// Without an added clip, only the loading flag is cleared.
				if (!isClipAdded) {
					isClipLoading = false;
					break;
				}
				// The clip manager must hold the current database and rebuilt clips before any
				// seek or render time below.
				clipEditor2.setMediaDatabase(mediaDatabase);
				clipEditor2.updateClips(true, 0);
				player.setRenderMode(1);
				if (fastForwardFlag) {
					fastForwardFlag = false;
					player.seekTo(0.0f);
					if (clipCopy != null) {
						player.setRenderTime(clipCopy.getTrimStartTime());
					}
					if (player.getRenderMode() != -1) {
						player.setRenderMode(-1);
					}

					handler2.postDelayed(new Runnable() {

						@Override
						public void run() {
							player.play();
							trimSeekBar.setTriming(false);
							confPreviewContainer.setVisibility(View.VISIBLE);
							playButton.setVisibility(View.GONE);
						}
					}, 250);
				}
				if (clipCopy != null && clipCopy.mediaType == VideoEditData.VIDEO_TYPE) {
				}

				// At offset 0 the bar and label reset; otherwise the player seeks to the offset
				// and renders relative to the trim start.
				if (currentStartSec == 0.0f) {
					trimSeekBar.setProgress(0);
					mProgressText.setText(formatTime(0));
				} else {
					player.seekTo(currentStartSec);
					player.setRenderTime(clipCopy.getTrimStartTime() + (int) (currentStartSec * 1000));
					mProgressText.setText(formatTime((int) (currentStartSec * 1000)));
					currentStartSec = 0;
				}

				// Timeline refresh runs after any seek above so it reflects the new position.
				clipEditor2.getTimeline().refresh();

				// Zoom mode hides the preview and routes touches to the zoom view; normal mode
				// shows the preview with trimming unless mSkipTrimming is set.
				if (zoomButton.isSelected()) {
					confPreviewContainer.setVisibility(View.GONE);
					playButton.setVisibility(View.VISIBLE);
					zoomImageView.setIsZommTouch(true);
				} else {
					if (!mSkipTrimming) {
						confPreviewContainer.setVisibility(View.VISIBLE);
						playButton.setVisibility(View.VISIBLE);
						trimSeekBar.setTriming(true);
						mSkipTrimming = false;
					}
					zoomImageView.setIsZommTouch(false);
				}
				// Only once GL is ready, and one second later, is the workaround flag set; its
				// checks trim the names and ignore case.
				if (glReady) {
					handler2.postDelayed(new Runnable() {
						@Override
						public void run() {
							// workaround flag for this device and GPU combination
							if (LocaleUtil.getDeviceName().trim().equalsIgnoreCase("XIAOMIMT6582") && GlInfo.glRenderer.trim().equalsIgnoreCase("Mali-400 MP")
							        && GlInfo.glVendor.trim().equalsIgnoreCase("ARM")) {
								FxConfig.mali400Workaround = true;
							} else {
								FxConfig.mali400Workaround = false;
							}
						}
					}, 1000);
				}
				// Reached on every path through clips-ready except the early break, which clears
				// the flag itself.
				isClipLoading = false;
				break;
			case 26: // fx list update
				if (!isPlayingTrim) {
					msg.getData().getBoolean("state");
					// Keeps the activity's edit mode in step with the player's.
					setEditMode(player.isEditMode());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 导出视频
	 */
	private void exportVideo() {
		// With background export on, a stored type of 0 and no hardware encoding, the service is
		// bound; every other case opens FullScreenExportActivity.
		if (FxConfig.backgroundExportEnabled) {
			int m = VideoEditorPrefs.getOutputBackgroundType(activityContext, 0);
			if (m == 0 && !FxConfig.hwEncodeEnabled) {
				Intent intent = new Intent(this, FxBgExportService.class);
				intent.putExtra("serializableImgData", mediaDatabase);
				intent.putExtra("glViewWidth", glWidth);
				intent.putExtra("glViewHeight", glHeight);
				intent.putExtra("exportvideoquality", exportQuality);
				intent.putExtra("shareChannel", mShareChannel);
				intent.putExtra("editorType", editorType);
				intent.putExtra("name", mExportName);
				intent.putExtra("ordinal", mOrdinal);
				intent.putExtra("tag", mExportTag);
				if (mResolveInfo != null) {
					intent.putExtra("paramResolveInfo", mResolveInfo);
				}

				intent.putExtra("gif_photo_activity", gifPhotoActivity);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The static reference lets the service reach this activity; BIND_AUTO_CREATE
				// starts it if it is not running.
				FxBgExportService.exportActivity = this;
				bindService(intent, mServiceConnection, BIND_AUTO_CREATE);

				MobclickAgent.onEvent(activityContext, "EXPORT_SW_ENCODE_BACKGROUND");
				ShareActivity.instance.finish();
			} else {
				if (m == 0) {
					// A stored type of 0 is changed to 1, so later exports with background export
					// on skip the service route.
					VideoEditorPrefs.setOutputBackgroundType(this, 1);
				}

				if (FxConfig.hwEncodeEnabled) {
					MobclickAgent.onEvent(activityContext, "EXPORT_HW_ENCODE_BACKGROUND");

				} else {
					MobclickAgent.onEvent(activityContext, "EXPORT_SW_ENCODE_FOREGROUND");
				}

				Intent intent = new Intent(this, FullScreenExportActivity.class);
				intent.putExtra("serializableImgData", mediaDatabase);
				intent.putExtra("glViewWidth", glWidth);
				intent.putExtra("glViewHeight", glHeight);
				intent.putExtra("exportvideoquality", exportQuality);

				intent.putExtra("shareChannel", mShareChannel);
				intent.putExtra("name", mExportName);
				intent.putExtra("ordinal", mOrdinal);
				intent.putExtra("editorType", editorType);
				intent.putExtra("tag", mExportTag);
				if (mResolveInfo != null) {
					intent.putExtra("paramResolveInfo", mResolveInfo);
				}
				intent.putExtra("gif_photo_activity", gifPhotoActivity);

				startActivity(intent);
				// Share channel 15 keeps this activity open under the export screen.
				if (mShareChannel != 15) {
					finish();
				}
				if (ShareActivity.instance != null) {
					ShareActivity.instance.finish();
				}
			}

		} else {
			// With background export off, both this activity and the share screen are always
			// finished.
			if (FxConfig.hwEncodeEnabled) {
				MobclickAgent.onEvent(activityContext, "EXPORT_HW_ENCODE_BACKGROUND");
			} else {
				MobclickAgent.onEvent(activityContext, "EXPORT_SW_ENCODE_FOREGROUND");
			}
			Intent intent = new Intent(this, FullScreenExportActivity.class);
			intent.putExtra("serializableImgData", mediaDatabase);
			intent.putExtra("glViewWidth", glWidth);
			intent.putExtra("glViewHeight", glHeight);
			intent.putExtra("exportvideoquality", exportQuality);
			intent.putExtra("name", mExportName);
			intent.putExtra("ordinal", mOrdinal);
			intent.putExtra("shareChannel", mShareChannel);
			intent.putExtra("tag", mExportTag);
			if (mResolveInfo != null) {
				intent.putExtra("paramResolveInfo", mResolveInfo);
			}
			intent.putExtra("gif_photo_activity", gifPhotoActivity);
			startActivity(intent);
			ShareActivity.instance.finish();
			finish();
		}

	}

	private ServiceConnection mServiceConnection;

	/**
	 * Unbinds only when a connection exists, but always clears the engine's export-running flag.
	 */
	public void unbindExportService() {
		if (mServiceConnection != null) {
			unbindService(mServiceConnection);
		}
		FxEngineState.exportRunning = false;
	}

}
