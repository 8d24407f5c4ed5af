/*
 * Runs the video editor screen: it applies filter effects to the clips of a MediaDatabase, reacts
 * to player state changes, decides which export route to take, and returns the project to the clip
 * chooser on back. applyFx writes FxEntity values into clips. For non-theme changes it then
 * rewinds the PreviewPlayer, posts message 10 to handler and saves the project. onStateChanged
 * passes each state to the timeline manager and the player, and on state 4 it may start playback.
 * The static autoPlay flag, which applyFx clears, suppresses that auto-start once.
 * showExportDialog2 checks the single-clip fast path, then the oversize guard, and in both cases
 * posts message 20 to start the export.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AdLoadingDialog;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.ExportNotifier;
import com.obsavel.videoeditor.entity.FxEntity;
import com.obsavel.videoeditor.entity.MosaicConfig;
import com.obsavel.videoeditor.entity.MusicData;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.config.AudioEffect;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.PreviewPlayer;
import java.util.ArrayList;
import java.util.HashMap;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.FxTitleEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * 视频编辑页面
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, View.OnTouchListener, MaterialDownloadListener {

	/**
	 * Static, so other code can reach it without an instance; the export path uses it for
	 * MobclickAgent events and resource lookups.
	 */
	public static Context appContext;

	/**
	 * Receives message 10 after a non-theme filter change and message 20 when an export should
	 * start.
	 */
	final Handler handler;

	private String loadType;
	private PreviewPlayer mPlayer;
	private ClipManager timelineManager;
	private RelativeLayout fxLayout;

	float scaleFactor;

	/**
	 * Passed to PreviewPlayer.setClipIndex just before the general (non-fast) export is posted.
	 */
	private int clipStartIndex;
	/**
	 * Filled lazily by applyFx from mediaDatabase.getCurrentClip(). While it is null,
	 * onStateChanged only passes the state on and never auto-plays.
	 */
	private MediaClip currentClip;

	private MediaDatabase mediaDatabase;
	SeekBar seekBar;

	public static int screenWidth;
	public static int screenHeight;

	public static String[] mediaTypes = { "", "" };
	/** clip总数 */
	public static int clipCount = 0;

	/**
	 * Must be true for the state-4 auto-play to start.
	 */
	private boolean isServiceBound;

	/**
	 * While true, the state-4 auto-play is skipped.
	 */
	private boolean applyingTheme = false;
	
	/**
	 * Set to true after every non-theme filter change in applyFx.
	 */
	private boolean autoPlayDisabled;
	
	private int flagAd;
	/**
	 * Static and shared. applyFx sets it to false, the next state-4 callback skips auto-play
	 * because of that, and then it resets the flag to true.
	 */
	public static boolean autoPlay = true;
	Dialog exportDialog;

	/**
	 * Bus listener: event types 6 to 9 all refresh the theme adapters, and every other type is
	 * ignored.
	 */
	private class EditorEventListener implements BusEventHandler {

		@Override
		public void onEditorEvent(EditorEvent event) {
			switch (event.getType()) {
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
	 * The seek bar callbacks have empty bodies, so dragging the seek bar has no effect in this
	 * class.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning false does not consume the touch, so the view's own handling still runs.
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
		
	}

	private void onStateChanged(final int state) {
		// The state goes to the timeline manager and the player before the null guard, so both
		// still get it when no clip is selected yet.
		if (timelineManager != null) {
			timelineManager.setRunningState(state);
		}
		if (mPlayer != null) {
			mPlayer.setRunningState(state);
		}
		if (currentClip == null || mPlayer == null || timelineManager == null) {
			return;
		}
		switch (state) {
		case 4:
			fxLayout.setVisibility(View.VISIBLE);
			// Auto-play needs all three conditions. A player that is already playing is left
			// alone, so a repeated state 4 does not restart it.
			if (autoPlay && !applyingTheme && isServiceBound) {
				if (!mPlayer.isPlaying()) {
					mPlayer.play();
					mPlayer.setRenderTime(0f);
					// Playback restarts from render time 0 with clip 0 selected, and the play
					// button is synced to the player's actual state.
					selectClip(0, false);
					setPlayState(mPlayer.isPlaying(), false);
				}
			}
			// Reset whether or not playback started, so a false flag suppresses exactly one
			// state-4 auto-play.
			autoPlay = true;
			break;
		default:
			break;
		}

	}

	/**
	 * 处理特效
	 * @param index 特征索引
	 */
	public void applyFx(int index, EditorSetup.EffectItem type, boolean isTheme,
			boolean themeForce) {
		// Single-select mode: one entity whose end time is far beyond any clip span, so the filter
		// covers the whole current clip.
		if (type == EditorSetup.EffectItem.SET_ONE_SELECT_VALUES) {
			FxEntity fxEntity = new FxEntity();
			fxEntity.index = index;
			fxEntity.startTime = 0;
			fxEntity.endTime = 10000000000f;
			fxEntity.filterId = EditorSetup.getFilterId(index);
			fxEntity.isTheme = isTheme;
			// Falls back to the database's current clip. If there is none, it returns before
			// setmFilterMode and the player reset.
			if(currentClip == null){
				currentClip = mediaDatabase.getCurrentClip();
				if(currentClip == null){
					return;
				}
			}
			currentClip.setFxFilter(fxEntity);
			autoPlay = false;
			mediaDatabase.setFX_CURRENT_VALUES(fxEntity.filterId);

		} else if (type == EditorSetup.EffectItem.SET_ALL_AUTO_VALUES) {
			// The auto array is indexed by clip position, so it is requested with the clip count.
			int[] autoValues = EditorSetup.getAutoValues(mediaDatabase
					.getClipArray().size(), EditorSetup.FxType.FX_AUTO, isTheme);
            int theClipSize = mediaDatabase.getClipArray().size();
			for (int i = 0; i < theClipSize; i++) {
				MediaClip clip = mediaDatabase.getClipArray().get(i);
				// Non-theme or forced calls overwrite every clip. A theme call only fills clips
				// that have no filter or whose filter index is -1 or below, so filters the user
				// picked survive.
				if((!isTheme || themeForce) || ((clip.fxFilterEntity == null ) || (clip.fxFilterEntity != null && clip.fxFilterEntity.index <= -1))){
    				LogUtil.d("autoValues by FX","" + autoValues[i]);
    				FxEntity fxEntity = new FxEntity();
    				fxEntity.index = autoValues[i];
    				// Offsets are summed durations divided by 1000 in integer arithmetic. With
    				// durations 3000 and 5000, clip 2 gets a start time of 8000/1000 = 8.
    				fxEntity.startTime = (getClipOffset(i))/1000;
    				fxEntity.endTime = fxEntity.startTime + (mediaDatabase.getCurrentClip().duration)/1000;
    				fxEntity.filterId = EditorSetup.getFilterId(autoValues[i]);
    				fxEntity.isTheme = isTheme;
    				clip.setFxFilter(fxEntity);
				}
			}
		} else if (type == EditorSetup.EffectItem.SET_ALL_SELECT_VALUES) {
			FxEntity fxEntity = new FxEntity();
			fxEntity.index = index;
			fxEntity.startTime = 0;
			fxEntity.endTime = 10000000000f;
			fxEntity.isTheme = isTheme;
			// For themes the index is stored directly as the filter id; otherwise it is mapped
			// through EditorSetup.getFilterId.
			if (isTheme) {
				fxEntity.filterId = index;
			} else {
				fxEntity.filterId = EditorSetup.getFilterId(index);
			}
			ArrayList<MediaClip> mediaClipArrayList = mediaDatabase.getClipArray();
			if(mediaClipArrayList!=null){
	            int theClipSize = mediaClipArrayList.size();
				for (int i = 0; i < theClipSize; i++) {
					MediaClip clip = mediaDatabase.getClipArray().get(i);
					if((!isTheme || themeForce) || ((clip.fxFilterEntity == null ) || (clip.fxFilterEntity != null && clip.fxFilterEntity.index <= -1))){
						// The same FxEntity instance is passed to every clip that matches.
						clip.setFxFilter(fxEntity);
					}
				}
			}
		} else if (type == EditorSetup.EffectItem.SET_ALL_NULL) {
			// Clearing applies the index-0 filter to every clip with no theme guard, and marks the
			// current value as -1.
			FxEntity fxEntity = new FxEntity();
			fxEntity.index = 0;
			fxEntity.filterId = EditorSetup.getFilterId(0);
			fxEntity.startTime = 0;
			fxEntity.endTime = 10000000000f;
			fxEntity.isTheme = isTheme;
			for (int i = 0; i < mediaDatabase.getClipArray()
					.size(); i++) {
				mediaDatabase.getClipArray().get(i)
						.setFxFilter(fxEntity);
			}
			mediaDatabase.setFX_CURRENT_VALUES(-1);
		}
		mediaDatabase.setmFilterMode(index);
		// Theme changes skip this block, so they neither rewind, post message 10 nor save.
		if(!isTheme){
			// pause, stop and then pauseAllServices run only if playback was active; the rewind
			// below runs in every case.
			if(mPlayer.isPlaying()){
				mPlayer.pause();
				mPlayer.stop();
				pauseAllServices();
			}
			mPlayer.setRenderTime(0f);
			// Seeks to the first clip's trim start, so mediaDatabase must hold at least one clip
			// here.
			mPlayer.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
			autoPlayDisabled = true;
			Message message = handler.obtainMessage(10);
			handler.sendMessage(message);
			saveProject();
		}

	}

	/**
	 * Sums the durations of clips 0 to i-1, so clip 0 gets 0. With durations 3000, 5000 and 2000,
	 * i = 2 returns 8000.
	 */
	private int getClipOffset(int i) {
		int offset = 0;
		if (i != 0) {
			for (int j = 0; j < i; j++) {
				offset += mediaDatabase.getClip(j).duration;
			}
		}
		return offset;
	}

	private void showExportDialog2() {
		LogUtil.i("showExportDialog", "showExportDialog---44444");

		Tools.prepareExport();
		if (mediaDatabase.isVideosMute) {
			MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_REMOVE_ORIGINAL_VOICE");
		} else {
			MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_REMAIN_ORIGINAL_VOICE");
		}

		// When there is no conversion type, the first clip has neither a speed rate nor reversal,
		// and there is no mosaic, the method only shows the export_info toast and stops.
		if (mediaDatabase.getConvertType() == -1
				&& mediaDatabase.getClipArray().get(0).ffVideoRate == 0
				&& !mediaDatabase.getClipArray().get(0).isVideoReverse
				&& !mediaDatabase.hasMosaic) {
			ToastUtil.show(
					getResources()
							.getString(R.string.export_info),
					-1, 1);
			return;
		}

		// A ShareActivity instance that is not active is finished before the export continues.
		if (ShareActivity.instance != null && ShareActivity.instance.isActive == false) {
			ShareActivity.instance.finish();
		}

		// 如果只有一个片段
		if (mediaDatabase.getClipArray().size() == 1
				&& mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE
				&& !mediaDatabase.hasMosaic
				&& (!mediaDatabase.getCurrentClip().isCameraClip
						|| (mediaDatabase.getVoiceList() != null && mediaDatabase.getVoiceList().size() > 0)
						|| (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0)))
		{
			ArrayList<TextEntity> fxTextEntities = mediaDatabase.getTextList();
			ArrayList<FxStickerEntity> fxStickerEntities = mediaDatabase.getStickerList();
			ArrayList<FxStickerEntity> fxDrawStickerEntities = mediaDatabase.getDrawStickerList();
			ArrayList<FxStickerEntity> fxWaterMarkStickerEntities = mediaDatabase.getWaterMarkStickerList();
			FxTitleEntity fxThemeTitleEntity = mediaDatabase.getTitleEntity();
			MusicData fxThemeU3DEntity = mediaDatabase.getFxThemeU3DEntity();
			ArrayList<MosaicConfig> fxMosaicEntities = mediaDatabase.getFxU3DEntityList();
			MediaClip firstClip = mediaDatabase.getClipArray().get(0);
			// 未设置方形构图+ 方形视频 + 无片段 + 无特效主题 +  无特效片头 + 无打码 + 无文字 +无静态贴纸+无GIF贴纸 +无涂鸦 +无调色 + 无水印 + 无滤镜+视频品质  = 满足快速分包条件
			if (!mediaDatabase.squareModeEnabled 
					&& (( mediaDatabase.videoMode != 1 ) || (firstClip.getWidthReal() == firstClip.getHeightReal()))
					&& !(mediaDatabase.isEditorClip)
					&& ((fxThemeU3DEntity == null) || (fxThemeU3DEntity != null && fxThemeU3DEntity.fxThemeId == 0))
					&& ((fxThemeTitleEntity == null )||(fxThemeTitleEntity != null && fxThemeTitleEntity.fxThemeId == 0)) 
					&& ((fxMosaicEntities == null )||(fxMosaicEntities != null && fxMosaicEntities.size() == 0)) 
					&& ((fxTextEntities == null )||(fxTextEntities != null && fxTextEntities.size() == 0))
					&& ((fxStickerEntities == null )||(fxStickerEntities != null && fxStickerEntities.size() == 0)) 
					&& ((mediaDatabase.getGifStickerList()==null ) || (mediaDatabase.getGifStickerList()!=null && mediaDatabase.getGifStickerList().size()==0))
					&& ((fxDrawStickerEntities == null )||(fxDrawStickerEntities != null && fxDrawStickerEntities.size() == 0))
					&& !AudioEffect.getInstance().isEnabled() 
					&& ((fxWaterMarkStickerEntities == null )||(fxWaterMarkStickerEntities != null && fxWaterMarkStickerEntities.size() == 0))
					&& ((firstClip.fxFilterEntity == null )||(firstClip.fxFilterEntity != null && firstClip.fxFilterEntity.filterId == -1)) 
					&& (mediaDatabase.getOutputQuality()==1)
					)
			{
				MediaClip oneClip = mediaDatabase.getClipArray().get(0);
				
				long theClipSize = FileUtil.getFileSize(oneClip.path);
				boolean hasFastForward = false;
				
				// Fast-forward counts only with no sounds or voices, an untrimmed span (an endTime
				// of 0 means duration) and unmuted audio.
				if(oneClip.ffVideoRate!=0){
					hasFastForward = ((mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList().size()<=0 ) 
							&& (mediaDatabase.getVoiceList() == null || mediaDatabase.getVoiceList().size()<=0 ) )
							&& ((oneClip.endTime==0?oneClip.duration:oneClip.endTime) - oneClip.startTime== oneClip.duration);
					hasFastForward = hasFastForward && !mediaDatabase.isVideosMute;
				}
				boolean hasReverse =false;
				// Reverse is considered only when fast-forward was ruled out, and it needs the
				// same no-audio and untrimmed conditions.
				if(!hasFastForward){
					if(oneClip.isVideoReverse){
						hasReverse = ((mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList().size()<=0 ) 
							&& (mediaDatabase.getVoiceList() == null || mediaDatabase.getVoiceList().size()<=0 ) )
							&& ((oneClip.endTime==0?oneClip.duration:oneClip.endTime) - oneClip.startTime== oneClip.duration);
							
					}
				}
				long needSize;
				if(!hasFastForward && !hasReverse){
					//将同比例放大原先的文件两倍   需要排除总时长减为0的可能
					needSize = (long) ((float) (oneClip.endTime - oneClip.startTime) * (2L * theClipSize) / oneClip.duration);
					if(needSize == 0){
						needSize = 2*theClipSize;
					}
				}else{
					// Speed-changed or reversed output is estimated at exactly the source file
					// size.
					needSize = theClipSize;
				}
				
				// Converted to KB so it matches Tools.getFreeSpaceKb; the example above becomes
				// 39062 KB.
				needSize = needSize /1024;
				//sd=1,media=2;
				int curSD =VideoEditorApplication.isUsingMediaStorage()? 2: 1;
				long SD_Free = Tools.getFreeSpaceKb(curSD);
				Tools.logSpaceInfo(SD_Free, needSize,0,0,theClipSize/1024);
				if(needSize > SD_Free){
					// With two cards the other storage is checked. If that is also too small, a
					// toast is shown and the method returns; otherwise startEditorActivity is
					// called with a tip and a storage index, and the method then goes on to the
					// export.
					if(VideoEditorApplication.hasTwoSdCards){
						if(curSD == 1){//sd卡空间不足---检查media
							long media_free = Tools.getFreeSpaceKb(2);
							if(needSize >= media_free){
								String warning = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) + ", " 
										+ getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB, " 
										+ getResources().getString(R.string.noenough_space_ex_cur) + " " + media_free + " KB ";
								MobclickAgent.onEvent(appContext, "NOT_ENOUGHSPACE_EX", "model:"+Build.MODEL+":"+warning);
								ToastUtil.show(warning, -1, 5000);
								return;
							}else{
								int start_storage = 1;
								int tipID = R.string.export_not_enough_space_change_config_tip_sd_udisk;
								startEditorActivity(this, tipID, start_storage);
							}
						}else{//media 空间不足---检查sd卡
							long sd_free = Tools.getFreeSpaceKb(1);
							if(needSize >= sd_free){
								String warning = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) + ", " 
										+ getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB, " 
										+ getResources().getString(R.string.noenough_space_ex_cur) + " " + sd_free + " KB ";
								MobclickAgent.onEvent(appContext, "NOT_ENOUGHSPACE_EX", "model:"+Build.MODEL+":"+warning);
								ToastUtil.show(warning, -1, 5000);
								return;
							}else{
								int start_storage = 0;
								int tipID = R.string.export_not_enough_space_change_config_tip_udisk_sd;
								startEditorActivity(this, tipID, start_storage);
							}
						}
					}else{
						// With a single card, too little space always aborts the export.
						String warning = "Only one sd card~" + getResources().getString(R.string.noenough_space_ex) + ", " 
										+ getResources().getString(R.string.noenough_space_ex_need) + " " + needSize + " KB, " 
										+ getResources().getString(R.string.noenough_space_ex_cur) + " " + SD_Free + " KB ";
						MobclickAgent.onEvent(appContext, "NOT_ENOUGHSPACE_EX", "model:"+Build.MODEL+":"+warning);
						ToastUtil.show(warning, -1, 5000);
						return;
					}
				}
				
				// Plain copy: the MobclickAgent event depends on whether background sounds and
				// first-clip voices are present, and the output size is taken from the first
				// clip's real dimensions.
				if(!hasFastForward && !hasReverse){
					int soundSerial = 0;
					if(mediaDatabase.getSoundList()!=null)
						soundSerial =  mediaDatabase.getSoundList().size();
						
					int voiceSerial = 0;
					if(mediaDatabase.getClipArray().get(0).getVoiceList()!=null){
						voiceSerial = mediaDatabase.getClipArray().get(0).getVoiceList().size();
					}
					if(soundSerial>0 && voiceSerial==0){
						MobclickAgent.onEvent(appContext, "OUTPUT_QUICK_ONE_VIDEO_ONE_MUSIC");
					}else if(soundSerial == 0 && voiceSerial >0){
						MobclickAgent.onEvent(appContext, "OUTPUT_QUICK_ONE_VIDEO_ONE_VOICE");
					}else if(soundSerial >0 && voiceSerial >0){
						MobclickAgent.onEvent(appContext, "OUTPUT_QUICK_ONE_VIDEO_MUSIC_AND_VOICE");
					}else if(soundSerial == 0 && voiceSerial ==0){
						MobclickAgent.onEvent(appContext, "OUTPUT_QUICK_ONLY_ONE_VIDEO");
					}
					mediaDatabase.setOutputWidthHeight(mediaDatabase.getClipArray().get(0).getWidthReal(), mediaDatabase.getClipArray().get(0).getHeightReal());
					String warning = appContext.getResources().getString(R.string.quick_export_sigle_video);
					ToastUtil.show(warning, -1, 5000);
					AdLoadingDialog.setExportType(0);
				}else{
					// For speed or reverse exports, rates 1 to 4 each log their own MobclickAgent
					// event; any other rate logs nothing.
					AdLoadingDialog.setExportType(2);
					switch(oneClip.ffVideoRate){
					case 1:
						MobclickAgent.onEvent(appContext, "FF_EXPORT_1_4X");
						break;
					case 2:
						MobclickAgent.onEvent(appContext, "FF_EXPORT_1_2X");
						break;
					case 3:
						MobclickAgent.onEvent(appContext, "FF_EXPORT_2X");
						break;
					case 4:
						MobclickAgent.onEvent(appContext, "FF_EXPORT_4X");
						break;
					default:
						break;
					
					}
				}
				
				// The static export flags are set before message 20 is posted, so the handler sees
				// export mode already on.
				PreviewPlayer.outPutMode = true;
				PreviewPlayer.isExporting = true;
				FxConfig.exportMode = true;
				LogUtil.i("EditorActivity","Set MyView.outPutMode----1 = " + PreviewPlayer.outPutMode);
				Message msg = new Message();
				msg.what = 20;
				handler.sendMessage(msg);
				return;
			}
		}
		AdLoadingDialog.setExportType(4);
		int excessVideoClipNum = 0;
		// Only video clips are checked against FxConfig's maximum pixel count. The loop breaks at
		// the first clip over the limit, so excessVideoClipNum is never more than 1.
		for(MediaClip mediaClip: mediaDatabase.getClipArray()){
			if(mediaClip.mediaType == VideoEditData.VIDEO_TYPE){
				int pixNum = mediaClip.getHeightReal()*mediaClip.getWidthReal();
				int maxPixNum = FxConfig.maxHeight * FxConfig.maxWidth;
				if(pixNum > maxPixNum){
					excessVideoClipNum++;
					// The report carries the clip size, its rotation, the limit and device details
					// for the TOO_BIG_VIDEO_EXPORT event.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("videowh", mediaClip.getWidthReal()+"*"+mediaClip.getHeightReal());
					map.put("rotation", ""+mediaClip.getVideoRotation());
					map.put("maxwh", FxConfig.maxWidth+"*"+FxConfig.maxHeight);
					map.put("appver", LocaleUtil.getAppVersion(appContext));
					map.put("os:", LocaleUtil.getOsVersion());
					map.put("cpuname", LocaleUtil.getCpuName());
					map.put("model", LocaleUtil.getModel());
					map.put("androidid", LocaleUtil.getAndroidId(appContext));
					
					MobclickAgent.onEvent(appContext, "TOO_BIG_VIDEO_EXPORT", map);
					break;
				}
			}
		}
		if(excessVideoClipNum > 0){
			String warning = getResources().getString(R.string.too_big_video);
			ToastUtil.show(warning, -1, 1);
			return;
		}
		// General export: the player's clip index is set from clipStartIndex before message 20 is
		// posted.
		PreviewPlayer.setClipIndex(clipStartIndex);
		LogUtil.i("EditorActivity","showExportDialog---33333");
		Message msg = new Message();
		msg.what = 20;
		handler.sendMessage(msg);
		return;
	}

	@Override
	public void onBackPressed() {
		// A running export task turns back into a cancel: a cancel notice is sent, the activity
		// finishes and the notification is cleared.
		if (VideoEditorApplication.getInstance().exportTask != null) {
			ExportNotifier.sendNotice(this, null, 0, "video export cancel");	
			finish();
			ExportNotifier.cancelNotice(appContext);
			return;
		}


		// A missing database while the activity is not finishing restarts the app. Either way
		// nothing is saved or launched.
		if (isFinishing() || mediaDatabase == null) {
			if (mediaDatabase == null && !isFinishing()) {
				VideoEditorApplication.restartApp(EditorActivity.this);
			}
			return;
		}
		// The draft is saved on a background thread while the same mediaDatabase is put into the
		// Intent below.
		new Thread() {
			public void run() {
				VideoEditorApplication.getInstance().getDraftManager()
						.saveDraft(mediaDatabase, true);
			}
		}.start();
		Intent intent = new Intent();// 创建Intent对象
		if (MainActivity.loadType != null
				&& !MainActivity.loadType.equals("image/video")) {
			// MainActivity's static load type is flagged as changed whenever it is set to anything
			// other than "image/video".
			MainActivity.typeChanged = true;
		}

		String editorType = null;
		// Anything other than "image" is rewritten to "image/video", so the chooser always gets
		// one of two load types.
		if (loadType != null && loadType.equals("image")) {
			editorType = "editor_photo";
		} else {
			loadType = "image/video";
			editorType = "editor_video";
		}
		intent.setClass(this, EditorChooseActivityTab.class);
		Bundle bundle = new Bundle();// 创建Bundle对象
		bundle.putSerializable("serializableImgData", mediaDatabase);// 装入数据
		intent.putExtra("type", "output");
		intent.putExtra("load_type", loadType);
		intent.putExtra("bottom_show", "true");
		// momentType is true when square mode is on or videoMode is 1.
		intent.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1 ? true : false);
		intent.putExtra("editortype", editorType);
		intent.putExtras(bundle);// 把数据添加到Intent

		// Request code 4 identifies this return trip to the chooser.
		startActivityForResult(intent, 4);// 打开Activity
		return;

	}

}
