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
package com.obsavel.videoeditor.activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AdLoadingDialog;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.tool.BaseDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.EaseUtil;
import com.obsavel.videoeditor.util.ExportProgressManager;
import com.obsavel.videoeditor.view.HorizontalListView;

import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxGlobal;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;
import java.util.ArrayList;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;

public class EditorActivity extends BaseActivity implements
View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener
{
	private final String TAG;
	public static Context appContext;
	public static int screenWidth;
	public static int screenHeight;
	private final int requestFlag;
	/**
	 * Shared across instances through the static field; onDestroy recycles it and sets it to null,
	 * so readers must check for null and isRecycled.
	 */
	public static Bitmap sLastFrameBitmap = null;
	public static String[] mediaTypes =
	{ "", "" };
	public static int clipCount = 0;
	public static boolean autoPlay = true;
	int glWidth;
	int glHeight;
	private HorizontalListView themeListView;
	private PopupWindow moreMenu;
	boolean exportSucceeded;
	TextView exportProgressText;
	SeekBar seekBar;
	Dialog exportDialog;
	/**
	 * Selects how stopExport aborts: 1 aborts muxer transcoding and 0 aborts the encoder path
	 * chosen by FxConfig.hwEncodeEnabled; any other value aborts nothing but still runs the shared
	 * cleanup.
	 */
	int exportMode;
	int dialogTypeB, depthIndex, dialogTypeE;
	boolean isDisabled;
	boolean flagK, flagN, flagL;
	
	private PreviewPlayer mPlayer;
	private ClipManager clipManager;
	private MediaDatabase mMediaDB;
	private MediaClip currentClip;
	
	private BroadcastReceiver adInstallReceiver;

	final Handler handler;
	/**
	 * True for two seconds after a first stop request; a stop request that arrives while it is
	 * true actually aborts the export.
	 */
	private boolean exitRequested;
	private boolean clipEditorOpened;
	
	private String loadType;

	/**
	 * Refreshes the theme adapters when the bus delivers event types 6 through 9; every other type
	 * is ignored.
	 */
	private class EditorEventListener implements BusEventHandler
	{
		@Override
		public void onEditorEvent(EditorEvent event)
		{
			switch(event.getType()) {
				case 6:
				case 7:
				case 8:
				case 9:
					refreshThemeAdapters();
					break;
				default:
					break;
			}
		}
	}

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
		bindThemeEvents();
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
					intent_paint.putExtra("clips_number", mMediaDB.getClipArray().size());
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
							mMediaDB);
					intent_select.putExtra("type", "output");
					intent_select.putExtra("load_type", "image/video");
					intent_select.putExtra("bottom_show", "true");
					// momentType is true when the project is in square mode or videoMode is 1.
					intent_select
							.putExtra(
									"momentType",
									(mMediaDB.squareModeEnabled || mMediaDB.videoMode == 1) ? true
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
		if (mMediaDB == null) {
			return;
		}
		if (num < mMediaDB.getClipArray().size()) {
			mMediaDB.setCurrentClip(num);
			currentClip = mMediaDB.getCurrentClip();
			// If the database yields no current clip for that index, the first clip is selected
			// instead.
			if (currentClip == null) {
				mMediaDB.setCurrentClip(0);
				currentClip = mMediaDB.getCurrentClip();
			}
			if (isPlay == false) {
				syncServices(-1);
			}
			mMediaDB.isExecution = true;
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
				VideoEditorApplication.getInstance().getProjectManager().saveProject(mMediaDB);
			}
		}.start();
	}
	/**
	 * Batch dialog state shared by its listeners. Mode 0 is the custom per-clip duration and mode
	 * 1 fixes the video at 15000 ms; durations are in milliseconds and the progress is in tenths
	 * of a second.
	 */
	private int batchDurationMode;
	private int batchClipDuration;
	private int batchTransDuration;
	private int batchDurationProgress;
	
	/**
	 * 时间批量弹窗展示 
	 */
	private void showDurationBatchDialog() {
		// Needs the player, the clip manager and the project; otherwise no dialog is shown.
		if (mPlayer == null || clipManager == null || mMediaDB == null) {
			return;
		}
		LayoutInflater mInflater = LayoutInflater.from(appContext);
		View batchView = mInflater.inflate(R.layout.dialog_duration_batch_editor, null);
		Dialog d = new BaseDialog(appContext,R.style.fade_dialog_style);
		d.setContentView(batchView);
		
		batchDurationMode = mMediaDB.durationBatchType;
		batchTransDuration = mMediaDB.getTotalTransDuration();
		
		// Clips flagged isAppendClip at the start or end are left out of the per-clip count, and
		// their durations are kept aside as a fixed part of the total.
		int appendClipsDuration = 0;
		
		int clipCount = mMediaDB.getClipArray().size();
		MediaClip mediaClip = mMediaDB.getClipArray().get(0);
		if(mediaClip.isAppendClip){
			// 开头追加片段时长
			appendClipsDuration = mediaClip.duration;
			clipCount -= 1;
		}
		
		mediaClip = mMediaDB.getClipArray().get(mMediaDB.getClipArray().size() - 1);
		if(mediaClip.isAppendClip){
			// 结尾追加片段时长
			appendClipsDuration += mediaClip.duration;
			clipCount -= 1;
		}
		
		final String videoTimeString = appContext.getString(R.string.duration_batch_video_char) + ": ";
		final String clipTimeString = "s " + appContext.getString(R.string.duration_batch_clip_char);		
		
		int guideVideoEndTime = mMediaDB.getTotalDuration();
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
		switch(mMediaDB.durationBatchType){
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
			public void onCheckedChanged(RadioGroup arg0, int radioId) {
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
				mMediaDB.durationBatchType = batchDurationMode;
				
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
		if (mPlayer == null || clipManager == null) {
			return;
		}
		
		clipEditorOpened = true;
		autoPlay = false;
		Intent intent_editor_clip = new Intent(appContext,EditorClipActivity.class);  
		Bundle bundle_editor_clip = new Bundle();
		bundle_editor_clip.putSerializable("serializableImgData", mMediaDB);
		// Passes the current render time and the clip index found for it, so the clip editor
		// starts at the playhead; request code 10 marks the result.
		float editorRenderTime = mPlayer.getRenderTime();
		intent_editor_clip.putExtra("editorRenderTime",editorRenderTime);
		intent_editor_clip.putExtra("editorClipIndex",clipManager.getClipIndex(editorRenderTime));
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
		
		if (clipManager == null || mPlayer == null) {
			return;
		}
		
		// Total timeline length before the change, converted from seconds to milliseconds; it is
		// used below to tell whether the theme sound ran to the old end.
		int previousTime = (int)(clipManager.getTimeline().getTotalDuration() * 1000);
		
		if(previousTime == 0){
			// 返回值未使用
			mMediaDB.getTotalDuration();
		}
	
		ArrayList<MediaClip> clips = mMediaDB.getClipArray();
		if (clips != null) {
			FxTransEntityNew applyNewTrans = null;
			// One entity is built, and that same instance is assigned to every affected clip, with
			// index 0 and the transition id from EditorSetup.getTransId(0).
			if(hasBackgroundEntity){
				applyNewTrans = new FxTransEntityNew();
				int eid = EditorSetup.getTransId(0);
				applyNewTrans.index = 0;
				applyNewTrans.transId = eid;
				mMediaDB.setTR_CURRENT_VALUES(eid);
			}
			for (MediaClip clip : clips) {
				// Only ordinary image clips change; appended clips and video clips keep their
				// durations, and durationTmp is cleared on each changed clip.
				if (clip.isAppendClip == false) {
					if(clip.mediaType == VideoEditData.IMAGE_TYPE){
						clip.duration = batchDuration;
						clip.durationTmp = 0;
						mMediaDB.isUpDurtion = true;
						if(hasBackgroundEntity){
							clip.fxTransEntityNew = applyNewTrans;
						}
					}
				}
			}
		}

		if (mMediaDB.getFxThemeU3DEntity() != null){
			// A theme sound is stretched only when the theme id is positive, the project has
			// exactly one sound, that sound isn't a camera sound and it is a theme sound.
			if (mMediaDB.getFxThemeU3DEntity().fxThemeId > 0
					&& mMediaDB.getSoundList() != null
					&& mMediaDB.getSoundList().size() == 1
					&& ((SoundEntity) (mMediaDB.getSoundList().get(0))).isCamera == false) {
				if (((SoundEntity) (mMediaDB.getSoundList().get(0))).isTheme == true) {
					// The 150 ms tolerance treats a sound that ends near the old end as reaching
					// it. Example: with an old total of 20000 ms, a sound ending at 19900 ms
					// passes 19900 ≥ 19850 and moves to the new end time, while one ending at
					// 12000 ms is left alone.
					if (((SoundEntity) (mMediaDB.getSoundList().get(0))).gVideoEndTime >= previousTime - 150) {
						((SoundEntity) (mMediaDB.getSoundList().get(0))).gVideoEndTime = guideVideoEndTime;
					}
				}

			}
		}

		// Rewinds playback to time zero and to the first clip's trim start before posting message
		// 8 to the handler, then saves the project in the background.
		autoPlay = false;
		mPlayer.setRenderTime(0f);
		mPlayer.setStartTime(mMediaDB.getClip(0).getTrimStartTime());
		LogUtil.log("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");
		Message msg = new Message();
		msg.what = 8;
		handler.sendMessage(msg);
		saveProject();
	}
	
}
