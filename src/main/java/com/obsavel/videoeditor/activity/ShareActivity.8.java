/*
 * Lets the user pick an export quality, sizes the output video, and drives a background export
 * service. computeOutputSize reads the clip list and theme settings from mediaDatabase and returns
 * the clip type plus a width and height. It also sets hasMixedOrientation and several FxConfig
 * flags. showExportDialog uses that flag to build a mode dialog. Its click listener stores the
 * chosen quality, fixes FxConfig's output size and calls startExport. bindConnection holds the
 * service Messenger that sendMessageToService2 uses, and onActivityResult handles request code
 * 1000 by notifying about outputPath and then either offering to delete the draft or closing.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AvazuAdWaterMark;
import com.obsavel.videoeditor.ads.BaiDuNativeWaterMark;
import com.obsavel.videoeditor.ads.BatMobiNativeWaterMark;
import com.obsavel.videoeditor.ads.FaceBookNativeWaterMark;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.media.ExportNotifier;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.AdSwitchUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxEngineState;
import hl.productor.player.PreviewPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class ShareActivity extends BaseActivity implements VSApiInterFace{
	/**
	 * Fallback size: computeOutputSize returns it when there is no database or clip list, and uses
	 * it as the starting width and height.
	 */
	private int glViewWidth;
	private int glViewHeight;

	private MediaDatabase mediaDatabase;

	/**
	 * Upper bounds for the computed output size, and the base width every video mode scales from;
	 * both start at 0.
	 */
	private int maxWidth = 0;
	private int maxHeight = 0;

	/**
	 * Set when the export service connects and cleared when it disconnects; sendMessageToService2
	 * sends nothing while it is null.
	 */
	Messenger serviceMessenger = null;
	/**
	 * The last mode dialog built by showExportDialog; the HD and fast choices dismiss it and set
	 * it back to null.
	 */
	Dialog exportDialog = null;
	private Context context;
	private FrameLayout frameLayout;

	private RelativeLayout galleryVaultLayout;

	/**
	 * Filled by computeOutputSize from getClipType, so it must run before showExportDialog for the
	 * 1080 Pro entry to appear.
	 */
	private boolean hasMixedOrientation;
	private Handler handler = new Handler();

	/**
	 * Time of the last click accepted by isDoubleClick, in milliseconds.
	 */
	private long lastClickTime;
	/**
	 * Quality chosen in the dialog: 1 fast, 2 HD or GIF, 3 for 1080p, which forces a 1080x1920
	 * output; 0 until a choice is made.
	 */
	private int exportMode2 = 0;
	ResolveInfo resolveInfo = null;

	String instagramMarketUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.instagram.android";
	boolean hasShared = false;
	private List<AdAppInfo> adAppInfoList = new ArrayList<>();
	/**
	 * Set on a dialog click unless loadState is 15, and reset to false when a locked mode sends
	 * the user to an ad or upgrade dialog instead.
	 */
	private boolean hasUserChosenExport = false;
	/**
	 * Only when true can the ad variant of the mode dialog be built.
	 */
	private boolean isFirstLaunch = false;
	private String sourceActivity = null;

	private ServiceConnection bindConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			serviceMessenger = new Messenger(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceMessenger = null;
		}

	};

	String outputPath;

	/**
	 * Static, so these flags are shared by every instance and outlive a single activity.
	 */
	public static boolean isExporting = false;
	public static boolean exportCompleted = false;

	/**
	 * Buckets the title length and sends one analytics event, prefixed by file type and
	 * upper-cased. Example: a 120-character title with "Music" gives MUSIC_BETWEEN_100_200. A null
	 * title counts as length 0. fileName must not be null, since equalsIgnoreCase is called on it.
	 * Any name other than Video, Image or Music adds no prefix, e.g. BELOW_50.
	 */
	private void reportEditLengthEvent(String mTitleEntity,String fileName)
	{
		int tLen=0;
		String eventName="";
		String fileType="";
		if(mTitleEntity!=null){
			tLen=mTitleEntity.length();
		}
	     if(tLen<50)
			{
	    	 eventName="Below_50";
			}
			else if(tLen>=50&&tLen<100)
			{
				eventName="Between_50_100";
			}else if(tLen>=100&&tLen<200)
			{
				eventName="Between_100_200";
			}
			else if(tLen>=200&&tLen<256)
			{
				eventName="Between_200_256";
			}
			else
			{
				eventName="Beyond_256";
			}
	     if(fileName.equalsIgnoreCase("Video")||fileName.equalsIgnoreCase("Image"))
			{
				fileType="VideoImage_";
			}else if(fileName.equalsIgnoreCase("Music"))
			{
				fileType="Music_";
			}
	     eventName=fileType+eventName;
	     eventName=eventName.toUpperCase();
	     MobclickAgent.onEvent(context,eventName);
	}

	private View contentView2;
	@Override
	public void VideoShowActionApiCallBake(String type, int status, String data) {
	}

	private void onExportSelected(int resolveType,ResolveInfo resolveInfo) {
		showExportDialog(resolveType,resolveInfo);
	}

	int loadState = 0;

	/**
	 * Stores the target and resolve type in fields, warns once about clip resolution, then builds
	 * the mode dialog. The listener captures the parameters, so a click uses the values passed in
	 * this call.
	 */
	private void showExportDialog(int loadState,final ResolveInfo resolveInfo) {
		this.resolveInfo = resolveInfo;
		this.loadState = loadState;
		// The display area is display width times screen height. Example: a 960x540 display gives
		// 518400, which is inside [384000, 921600). A 1280x720 video clip (area 921600) is at
		// least that size, so one toast is shown and the loop stops.
		if (VideoEditorApplication.getDisplayWidth(context, true)*VideoEditorApplication.screenHeight >= 384000 && VideoEditorApplication.getDisplayWidth(context, true)*VideoEditorApplication.screenHeight < 1280*720) {
			for (MediaClip clip : mediaDatabase.getClipArray()) {
				if(clip.mediaType == 0) {
					if (clip.video_w_real * clip.video_h_real >= VideoEditorApplication.getDisplayWidth(context, true)*VideoEditorApplication.screenHeight) {
						MobclickAgent.onEvent(context, "EXPORT_SELECT_SHOW_DEFINITION_TOAST");
						ToastUtil.showToast(R.string.export_video_resolution_limit);
						break;
					}
				}

			}
		}else if(VideoEditorApplication.getDisplayWidth(context, true)*VideoEditorApplication.screenHeight == 1280*720){
			for (MediaClip clip : mediaDatabase.getClipArray()) {
				if(clip.mediaType == 0) {
					if (clip.video_w_real * clip.video_h_real > 1280*720) {
						MobclickAgent.onEvent(context, "EXPORT_SELECT_SHOW_DEFINITION_TOAST");
						ToastUtil.showToast(R.string.export_video_resolution_limit);
						break;
					}
				}

			}
		}
		View.OnClickListener mBtnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.debug("ShareActivity","export btn onClick is called~ MyView.beginOutPut:" + PreviewPlayer.beginOutPut);
				// Rejects a click within one second of the last accepted one, or while the player
				// reports an output already under way.
				if (isDoubleClick() || PreviewPlayer.beginOutPut) {
					return;
				}
				if (loadState != 15) {
					hasUserChosenExport = true;
				}

				JSONObject obj = new JSONObject();
				try {
					switch (v.getId()) {
						case R.id.ll_1080HD_mode_pro:
						case R.id.ll_1080HD_mode:
							// Without 1080p permission, non-VIP users get the ad dialog and return
							// before any export. VIP users fall through and export even without
							// the permission.
							if (!AppSettings.has1080pPermission(context)) {
								MobclickAgent.onEvent(context,"SUB_PAGE_1080P_CLICK");
								if (!AppSettings.isVipUser(context)) {
									hasUserChosenExport = false;
									showAdDialog();
									return;
								}
							}
						obj.put("方式", "1080高清导出");
						LogUtil.debug("ShareActivity", "mode_1080p_pro export btn onClick is called~");
						MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY");
						VideoEditorPrefs.setQualityOption(context, 2);
						exportMode2 = 3;
						MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY_PRO");
						break;
					case R.id.ll_HD_mode:
						obj.put("方式", "高清导出");
						LogUtil.debug("ShareActivity", "mode_hd export btn onClick is called~");
						MobclickAgent.onEvent(context, "OUTPUT_CLICK_KEEP_QUALITY");
						VideoEditorPrefs.setQualityOption(context, 1);
						exportMode2 = 2;
						// The HD and fast choices close the dialog before the export starts.
						if (exportDialog!=null&&exportDialog.isShowing()) {
							exportDialog.dismiss();
							exportDialog = null;
						}

						break;
					case R.id.ll_fast_mode:
						obj.put("方式", "快速导出");
						LogUtil.debug("ShareActivity", "mode_fast export btn onClick is called~");
						MobclickAgent.onEvent(context, "OUTPUT_CLICK_COMPRESS_QUALITY");
						VideoEditorPrefs.setQualityOption(context, 0);
						exportMode2 = 1;
						if (exportDialog!=null&&exportDialog.isShowing()) {
							exportDialog.dismiss();
							exportDialog = null;
						}
						break;
					case R.id.ll_gif_mode:
							// Same gate as 1080p: non-VIP users without GIF permission see the
							// export ad and nothing is exported.
							if (!AppSettings.hasGifModePermission(context)) {
								MobclickAgent.onEvent(context,"SUB_PAGE_GIFMODE_CLICK","GIFMODE");
								if (!AppSettings.isVipUser(context)) {
									hasUserChosenExport = false;
									showExportAd();
									return;
								}
							}
						LogUtil.debug("ShareActivity", "mode_1080p_pro export btn onClick is called~");
						VideoEditorPrefs.setQualityOption(context, 1);
						exportMode2 = 2;
						sourceActivity = "gif_photo_activity";
						MobclickAgent.onEvent(context, "OUTPUT_GIF_MODE_CLICK");
						break;

					// An unknown view id still reaches startExport, with exportMode2 keeping its
					// previous value.
					default:
						break;
				}
				StatisticsUtil.reportEvent("点击选择导出",obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 1080P Pro 固定输出 1080x1920，否则恢复保存的输出尺寸
			if(exportMode2 == 3) {
				FxConfig.outputWidth = 1080;
				FxConfig.outputHeight = 1920;
			}else if(FxConfig.lastOutputWidth != 0 && FxConfig.lastOutputHeight != 0){
				FxConfig.outputWidth = FxConfig.lastOutputWidth;
				FxConfig.outputHeight = FxConfig.lastOutputHeight;
			}
			startExport(loadState, resolveInfo);
			}
		};
		String[] exportText;
		// The first entry is "1080_pro" only when 1080 Pro is enabled, the clips mix orientations
		// and the shorter screen side is at least 1080; otherwise it is an empty string.
		if (FxConfig.enable1080pPro && hasMixedOrientation && Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080) {
			exportText = new String[] { "1080_pro","fast", "hd" };
		} else {
			exportText = new String[] { "", "fast", "hd" };
		}
		Boolean isOpen = false;
		// With ads off, both flags are cleared. With ads on, only the flag matching exportAdType
		// is set, and the other keeps its current value.
		if(!AdSwitchUtil.isAdEnabled(context)){
			FxConfig.showExportAdTypeOne = false;
			FxConfig.showExportAdTypeZero = false;
		}else{
			if(FxConfig.exportAdType ==0){
				FxConfig.showExportAdTypeZero = true;
			}else if(FxConfig.exportAdType ==1){
				FxConfig.showExportAdTypeOne = true;
			}
		}
		// The ad variant is used only on first launch with ads enabled and at least one native
		// watermark ad loaded, and only that variant is explicitly shown here.
		if (isFirstLaunch && AdSwitchUtil.isAdEnabled(context)) {
			if (BaiDuNativeWaterMark.getInstance().isLoaded() || FaceBookNativeWaterMark.getInstace().isLoaded() || BatMobiNativeWaterMark.getInstance().isLoaded() || AvazuAdWaterMark.getInstance().isLoaded()) {
				exportDialog = DialogUtil.buildExportModeAdDialog(ShareActivity.this, exportText, mBtnClickListener, null);
				exportDialog.show();
			} else {
				exportDialog = DialogUtil.buildExportModeDialog(ShareActivity.this, exportText, mBtnClickListener);
			}

		} else {
			exportDialog = DialogUtil.buildExportModeDialog(ShareActivity.this, exportText, mBtnClickListener);
		}
	}

		// 1秒内的重复点击视为双击
		public boolean isDoubleClick(){
			// A click within 1000 ms does not move lastClickTime, so the window runs from the last
			// accepted click. Example: accepted at 5000, rejected at 5600, accepted at 6100. A
			// difference of zero or less counts as a new click.
			boolean isDoubleClick = true;
			long currentTimeMillis = System.currentTimeMillis();
			long i_timeDistance = currentTimeMillis - lastClickTime;
			if (0<i_timeDistance && i_timeDistance < 1000) {
				isDoubleClick = true;
			}else{
				lastClickTime = currentTimeMillis;
				isDoubleClick = false;
			}
			return isDoubleClick;
		}


	/**
	 * A value of 0 first marks the background export as running. After that, any value is
	 * forwarded, but before it only value 2 gets through. The Message carries msgValue as its what
	 * field with zero arguments, and a RemoteException is printed and dropped.
	 */
	void sendMessageToService2(int msgValue) {
		LogUtil.debug("ShareActivity", "sendMessageToService() is called~ msg.swhat:" + msgValue);
		if(msgValue == 0){
			FxEngineState.bkExporting = true;
		}
		LogUtil.debug("ShareActivity","sendMessageToService() is called~ FxRender.bkExporting:" + FxEngineState.bkExporting);
		if ((2 == msgValue || FxEngineState.bkExporting) && serviceMessenger != null) {
			Message msg = Message.obtain(null, msgValue, 0, 0);
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void unbindExportService() {
		if (bindConnection != null) {
			unbindService(bindConnection);
		}
		// Clearing the flag means later sendMessageToService2 calls only pass for values 0 and 2.
		FxEngineState.bkExporting = false;
	}

	private RelativeLayout bottomLayout;
	/**
	 * Returns {clipType, width, height}. Along the way it writes hasMixedOrientation, possibly
	 * mediaDatabase.videoMode, and FxConfig.useClipRatio and fixedRatioOutput.
	 */
	private int[] computeOutputSize() {
		if (mediaDatabase == null) {
			return new int[] { 0, glViewWidth, glViewHeight};
		}
		ArrayList<MediaClip> list = mediaDatabase.getClipArray();
		if (list == null) {
			return new int[] { 0, glViewWidth, glViewHeight};
		}
		int retWidth = glViewWidth;
		int retHeight = glViewHeight;
		// getClipType packs the clip type, the video clip beans and the mixed-orientation flag
		// into one array, read here by position.
		Object[] objs = mediaDatabase.getClipType();
		int clipType = (int) objs[0];
		@SuppressWarnings("unchecked")
		ArrayList<MediaClipBean> videoClipList = (ArrayList<MediaClipBean>) objs[1];
		hasMixedOrientation = (boolean) objs[2];
		int videoMode = mediaDatabase.videoMode;
		// 未设置输出模式，或主题不支持尺寸3时，按素材类型决定输出模式
		if (videoMode == -1 ||
				(mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && !mediaDatabase.getIsThemeSupportSize(3))) {
			// Clip types 0 and 1 map to mode 0, 2 to mode 2, and 3 to mode 1. Any other type
			// leaves videoMode unchanged, which can be -1; the size switch then leaves the
			// fallback size.
			switch (clipType) {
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
			default:
				break;
			}
		}
		// The chosen mode is written back only when no theme is set or its id is at most 0; themed
		// projects keep their stored mode.
		if (mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
		    mediaDatabase.videoMode = videoMode;
		}


		System.out.println("videoMode:" + mediaDatabase.videoMode);
		int videoClipNum = list.size();
		switch (videoMode) {
			case 0:
				// Clip type 2 in mode 0 gives a 16:9 frame: with maxWidth 1920 the height is 1080.
				if (clipType == 2) {
					retWidth = maxWidth;
					retHeight = retWidth * 9 / 16;
				} else {
					FxConfig.useClipRatio = true;
					int videoClipSize = videoClipList.size();
					if (videoClipSize == 0) {
						retWidth = maxWidth;
					} else {
						int maxVClipId = 0;
						float tWidthHeightRatio = 0;
						// Picks the widest landscape clip. If none qualifies, index 0 is used.
						// Example: a 1440x1080 clip with maxWidth 1920 gives height 1080*1920/1440
						// = 1440; 1440/1920 = 0.75 is not below 9/16, so 1920x1440 is kept.
						for (int i = 0; i < videoClipSize; i++) {
							MediaClipBean mediaClipBean = videoClipList.get(i);
							if (mediaClipBean.width != 0
									&& mediaClipBean.orientationType == 0) {
								float tRatio = mediaClipBean.width * 1.0f / mediaClipBean.height;
								if (tRatio > tWidthHeightRatio) {
									tWidthHeightRatio = tRatio;
									maxVClipId = i;
								}
							}
						}
						MediaClipBean tmediaClipBean = videoClipList.get(maxVClipId);
						if (tmediaClipBean.width != 0) {
							retHeight = tmediaClipBean.height * maxWidth / tmediaClipBean.width;
						}
						if ((float) retHeight / maxWidth < 9.0f / 16.0f) {
							retHeight = maxWidth * 9 / 16;
						}
						retWidth = maxWidth;
					}
				}
				break;
			case 1:
				// Mode 1 is square, maxWidth on each side, with clip ratio turned off.
				retHeight = maxWidth;
				FxConfig.useClipRatio = false;
				FxConfig.fixedRatioOutput = true;
				retWidth = retHeight;
				break;
			case 2:
				FxConfig.useClipRatio = true;
				// Mode 2 keeps the height at maxWidth and takes the width from the widest clip.
				// Example: a 720x1280 clip with maxWidth 1920 gives 720*1920/1280 = 1080, so
				// 1080x1920. With no video clips the width stays glViewWidth.
				retHeight = maxWidth;
				int videoClipSize = videoClipList.size();
				if (videoClipSize != 0) {
					int maxVClipId = 0;
					float tHeightWidthRatio = 0;
					for (int i = 0; i < videoClipSize; i++) {
						MediaClipBean mediaClipBean = videoClipList.get(i);
						if (mediaClipBean.height != 0) {
							float tRatio = mediaClipBean.width * 1.0f / mediaClipBean.height;
							if (tRatio > tHeightWidthRatio) {
								tHeightWidthRatio = tRatio;
								maxVClipId = i;
							}
						}
					}
					MediaClipBean tmediaClipBean = videoClipList.get(maxVClipId);
					if (tmediaClipBean.width != 0) {
						retWidth = tmediaClipBean.width * maxWidth / tmediaClipBean.height;
					}
				}
				break;
			default:
				break;
		}
		// Each side is clamped on its own, which can change the ratio. Example: 1920x1440 with
		// maxHeight 1080 becomes 1920x1080.
		if (retWidth > maxWidth) {
			retWidth = maxWidth;
		}
		if (retHeight > maxHeight) {
			retHeight = maxHeight;
		}
		// A theme snaps the frame to 1:1, 4:3 or 16:9, using thresholds of 10/9 (about 1.11) and
		// 14/9 (about 1.56) with width reset to maxWidth. Example: 1920x1080 has a ratio of about
		// 1.78, so it becomes 16:9. A near-square frame becomes 4:3 when the theme lacks size 3.
		// Heights set here are not clamped again by maxHeight.
		if (mediaDatabase.getFxThemeU3DEntity() != null&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
			float videoRatio = retWidth * 1.0f / retHeight;
			retWidth = maxWidth;
			// 1:1
			if (videoRatio <= 10.0 / 9.0) {
				if (mediaDatabase.getIsThemeSupportSize(3) == false) {
					retHeight = (int) (retWidth * 3.0 / 4.0);
					FxConfig.fixedRatioOutput = true;
				}else {
					FxConfig.fixedRatioOutput = true;
					retHeight = retWidth;
				}
			}
			// 4:3
			else if (videoRatio <= 14.0 / 9.0) {
				retHeight = (int) (retWidth * 3.0 / 4.0);
				FxConfig.fixedRatioOutput = true;
			}
			// 16:9
			else {
				retHeight = (int) (retWidth * 9.0 / 16.0);
				FxConfig.fixedRatioOutput = true;
			}
		}else if(!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode!=1 && mediaDatabase.titleEntity!=null && mediaDatabase.titleEntity.foldSize > 0){
			float videoRatio = retWidth * 1.0f / retHeight;
			retWidth = maxWidth;
			// 1:1
			if(mediaDatabase.titleEntity.foldSize == 1 && retWidth!=retHeight) {
				retHeight = retWidth;
				FxConfig.fixedRatioOutput = true;
			}else	if (videoRatio <= 10.0 / 9.0) {
				retHeight = retWidth;
				FxConfig.fixedRatioOutput = true;
			}
			// 4:3，主题目录不存在时退回 1:1
			else if (videoRatio <= 14.0 / 9.0) {
				retHeight = (int) (retWidth * 3.0 / 4.0);
				FxConfig.fixedRatioOutput = true;
				// The theme folder for the ratio is checked on disk; if themeFilePath plus "4" is
				// not a directory the frame becomes square.
				File f = new File(mediaDatabase.titleEntity.themeFilePath+"4");
				if(!f.isDirectory()) {
					retHeight = retWidth;
				}
			}
			// 16:9，主题目录不存在时退回 1:1
			else {
				retHeight = (int) (retWidth * 9.0 / 16.0);
				FxConfig.fixedRatioOutput = true;
				File f = new File(mediaDatabase.titleEntity.themeFilePath+"16");
				if(!f.isDirectory()) {
					retHeight = retWidth;
				}
			}
		}else if(mediaDatabase.getFxU3DEntityList().size()>0){
			float videoRatio = retWidth * 1.0f / retHeight;
			retWidth = maxWidth;
			// 1:1
			if (videoRatio <= 10.0 / 9.0) {
				retHeight = retWidth;
				FxConfig.fixedRatioOutput = true;
			}
			// 4:3
			else if (videoRatio <= 14.0 / 9.0) {
				retHeight = (int) (retWidth * 3.0 / 4.0);
				FxConfig.fixedRatioOutput = true;
			}
			// 16:9
			else {
				retHeight = (int) (retWidth * 9.0 / 16.0);
				FxConfig.fixedRatioOutput = true;
			}
		}

		System.out.println("after videoMode:" + mediaDatabase.videoMode);

		return new int[] { clipType, retWidth, retHeight};
	}

	private String draftPath = "";
	private String editorTypeName = "";

	/**
	 * Confirming deletes the current draft and closes the activity; the cancel action is null, so
	 * declining leaves the screen open.
	 */
	public void showDeleteDraftDialog(final Context context) {
		DialogUtil.showConfirmDialog(context,
				null,
				context.getString(R.string.galleryvault_delete_draft_tip),
				context.getString(R.string.delete),
				"",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 删除草稿箱
						VideoEditorApplication.getInstance().getDraftBoxHandler().deleteCurrentDraft();
						finish();
					}
				},
				null,
				null,
				true);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1000:
				LogUtil.debug("ShareActivity", "Hide resultCode:" + resultCode);
				// The pending hide request is cleared for every result code, before the result is
				// examined.
				VideoEditorApplication.getInstance().hideRequestData = null;
				if (resultCode == RESULT_OK) {
					LogUtil.debug("ShareActivity", "Hide successfully");
					// The media store is told about outputPath, and the user is then asked about
					// the draft if one is current; otherwise the activity closes.
					ExportNotifier.notifyFileChanged(this, outputPath);
					if (VideoEditorApplication.getInstance().getDraftBoxHandler().getCurrentDraft() != null) {
						// Alert dialog to ask if delete the corresponding draft
						showDeleteDraftDialog(this);
					} else {
						finish();
					}
				} else if (resultCode == RESULT_CANCELED) {
					LogUtil.debug("ShareActivity", "Hiding is Cancelled.");
				}
				else if (resultCode == 2) {
					LogUtil.debug("ShareActivity", "Hiding is failed.");

					if (data != null) {
						// The error code extra defaults to -1 when the returned intent does not
						// carry it.
						int errorCode = data.getIntExtra("com.thinkyeah.galleryvault.extra.ERROR_CODE", -1);
						LogUtil.debug("ShareActivity", "Error Code:" + errorCode);
					}
				}
				break;
			default:
				break;
		}
	}

}
