/*
 * Checks free storage against an estimated export size, records analytics about a finished
 * project, and wires the export-quality buttons of the share screen. The quality listener sets
 * exportMode2 and the FxConfig output size, then calls startExport. isEnoughSpace3 reads
 * exportMode2 through PreviewPlayer.setExportMode, so its estimate depends on the last quality
 * chosen. The space check either passes, suggests the other storage card, or offers to return to
 * clip editing. The analytics methods only read mediaDatabase, editorType and the shared font
 * table, and emit events.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AvazuAdExportGif;
import com.obsavel.videoeditor.ads.BaiDuAdExportGif;
import com.obsavel.videoeditor.ads.BatMobiNativeAdExportGif;
import com.obsavel.videoeditor.ads.FaceBookNativeAdExportGif;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.EaseUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.FxConfig;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.listener.EditorDataListener;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;

public class ShareActivity extends BaseActivity implements VSApiInterFace {

	/**
	 * Static, so these values are shared across every instance of the screen rather than reset
	 * with each one.
	 */
	public static boolean shareFlag = false;
	public static boolean exportFlag = false;
	private Context context;
	private FrameLayout frameLayout;
	private Toolbar toolbar;
	private ScrollView scrollView;
	private ExportGifAdDialog adDialog;
	private View contentView;
	private RelativeLayout headerLayout;
	private RelativeLayout footerLayout;
	/**
	 * Bounding box for the export size; isEnoughSpace3 takes the larger value as the long side, so
	 * the orientation of these two does not matter.
	 */
	private int maxWidth;
	private int maxHeight;
	private MediaDatabase mediaDatabase;
	/**
	 * Size of the GL preview, used for its aspect ratio in the space estimate and passed on to the
	 * clip editor; the height and width are used as divisors there, so they must be non-zero.
	 */
	private int glViewWidth;
	private int glViewHeight;
	Tools tools;
	int editMode = 0;
	String instagramMarketUrl = VideoEditorApplication.marketBaseUrl + "apps/details?id=com.instagram.android";
	String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
	Dialog shareDialog = null;
	Dialog exportDialog = null;
	boolean shareClicked = false;
	ResolveInfo resolveInfo = null;
	private String outputPath = "";
	private int exportMode = -1;
	private String editorType = "";
	private boolean hasUserChosenExport = false;
	/**
	 * Zero means not yet computed; isEnoughSpace3 fills it once from the edit data's size factor
	 * and reuses it afterwards.
	 */
	private float bytesPerPixel = 0.0F;
	/**
	 * When this equals 15, a tap on a quality button does not mark hasUserChosenExport.
	 */
	private int lastExportFlag = 0;
	/**
	 * Quality picked in the export listener: 1 fast, 2 HD, 3 1080p; it stays 0 until a button is
	 * tapped.
	 */
	private int exportMode2 = 0;
	/**
	 * Set to true just before the low-space dialog is shown.
	 */
	private boolean isActivityPaused = false;
	/**
	 * Indexed by a text entity's numeric font_type to build the font analytics event name.
	 */
	private String[] fontNames = {"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
			"UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "AA_HELVETICA"};

	    /**
     * 判断手机空间是否足够
     */
	private boolean isEnoughSpace3() {
		LogUtil.log("ShareActivity", "isEnoughSpace() is called~");
		// 判断磁盘剩余空间
		int wK = Math.max(maxWidth, maxHeight);
		int hK = Math.min(maxWidth, maxHeight);
		// Fits the preview's aspect ratio into the box. For example, a 1920x1080 box with a
		// 1080x1080 view gives a ratio of 1 against 1.78, so wK becomes 1080*1080/1080 = 1080. A
		// 1920x800 view (ratio 2.4) instead gives hK = 800*1920/1920 = 800.
		if (glViewWidth * 1.0f / glViewHeight <= wK * 1.0f / hK) {
			wK = glViewWidth * hK / glViewHeight;
		} else {
			hK = glViewHeight * wK / glViewWidth;
		}
		// A ClipManager is built here only to get edit data for the current mediaDatabase.
		ClipManager mClipManager = new ClipManager(context, null, null);
		mClipManager.setMediaDatabase(mediaDatabase);
		if (bytesPerPixel==0) {
			bytesPerPixel = mClipManager.getEditData().getSizeFactor();
		}
		// The export mode must be set before calculateVideoSize so that the computed frame size
		// follows the chosen quality.
		PreviewPlayer.setExportMode(exportMode2);
		int videoArr[] = PreviewPlayer.calculateVideoSize(
				mClipManager.getEditData(), wK, hK);
		int nVideoW = videoArr[0];
		int nVideoH = videoArr[1];
		int clipSize = mediaDatabase.getClipArray().size();
		// Rough output estimate in bytes: pixels times the size factor times 3.2, plus a fixed
		// 40960 times the factor. At 1080x1080 with a factor of 1, this gives 3732480 + 40960 =
		// 3773440 bytes, which becomes 3685 after dividing by 1024.
		long byteSize = (long) (nVideoW * nVideoH * bytesPerPixel * 3.2) + (long) (40960.0f * bytesPerPixel);
		long videoByteSize = byteSize / 1024;
		// Storage 1 is the primary path and 2 the second storage, chosen to match where the
		// application currently writes.
		int pathStyle = 1;
		if (!VideoEditorApplication.isUsingSecondStorage()) {
			pathStyle = 1;
		} else {
			pathStyle = 2;
		}
		String siezInfo = "";
		// Compared directly with videoByteSize, so both are in the same 1024-byte units; the
		// messages multiply each by 1024 before formatting.
		long availableBytess = Tools.getAvailableSize(pathStyle);
		long videoByteAllSize = 0;
		Tools.recordExportSize(availableBytess,
				videoByteSize, nVideoW,
				nVideoH, videoByteAllSize);

		if (videoByteSize > availableBytess) {
			// 回滚到使用其他sd卡操作
			if (VideoEditorApplication.hasTwoSdCard) {

				long availableBytessRollback = 0;
				int showNeedRollBack = 0;
				int showToastFalg = 0;
				// The other card is checked. showToastFalg stays 0 unless the switch goes from
				// storage 1 to storage 2.
				if (pathStyle == 1) {
					availableBytessRollback = Tools.getAvailableSize(2);
					showNeedRollBack = R.string.export_not_enough_space_change_config_tip_sd_udisk;
					showToastFalg = 1;
				} else {
					availableBytessRollback = Tools.getAvailableSize(1);
					showNeedRollBack = R.string.export_not_enough_space_change_config_tip_udisk_sd;
				}
				// The method fails only when neither card can hold the estimate.
				if (videoByteSize >= availableBytessRollback) {
					siezInfo = "Have two sd card~"
							+ getResources().getString(R.string.noenough_space_ex)
							+ ", "
							+ getResources().getString(
							R.string.noenough_space_ex_need)
							+ " "
							+ FileUtil.formatSize(
							videoByteSize * 1024, 0x40000000)
							+ ", "
							+ getResources().getString(
							R.string.noenough_space_ex_cur)
							+ " "
							+ FileUtil.formatSize(
							availableBytessRollback * 1024,
							0x40000000);

					// 统计信息，分析收集
					MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
							"clipCount:" + clipSize + " model:" + Build.MODEL
									+ ":" + siezInfo);
					ToastUtil.showToast(siezInfo, -1, 6000);

					LogUtil.log("ShareActivity", "siezInfo:" + siezInfo);
					return false;
				}
				// The other card has room, so a tip is shown and control falls through to return
				// true.
				showToastWithFlag(context, showNeedRollBack, showToastFalg);

			} else {
				siezInfo = getResources().getString(R.string.share_no_enough_space)
						+ getResources().getString(R.string.noenough_space_ex_need)
						+ " "
						+ FileUtil.formatSize(
						videoByteSize * 1024, 0x40000000)
						+ ". "
						+ getResources().getString(R.string.noenough_space_ex_cur)
						+ " "
						+ FileUtil.formatSize(
						availableBytess * 1024, 0x40000000)
						+ ". "
						+ getResources().getString(
						R.string.share_please_free_your);

				MobclickAgent
						.onEvent(
								context,
								"NOT_ENOUGHSPACE_EX",
								"clipCount:" + clipSize + " model:"
										+ Build.MODEL + ":"
										+ siezInfo);
				// Tapping the dialog sends the whole project back to clip editing and closes this
				// screen.
				View.OnClickListener clickListener = new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 统计信息，分析收集
						MobclickAgent
								.onEvent(
										context,
										"NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
						Intent intent = new Intent(context,
								EditorClipActivity.class);
						Bundle vbag = new Bundle();
						vbag.putSerializable("serializableImgData",
								mediaDatabase);
						// The editor opens at time 0 on the first clip, with the preview size and
						// a flag saying it came from this screen.
						intent.putExtra("editorRenderTime", 0.0);
						intent.putExtra("editorClipIndex", 0);
						intent.putExtra("glWidthEditor", glViewWidth);
						intent.putExtra("glHeightEditor", glViewHeight);
						intent.putExtra("load_type", "image/video");
						intent.putExtra("isShareActivityto", true);
						intent.putExtras(vbag);
						ShareActivity.this.startActivity(intent);
						ShareActivity.this.finish();

					}
				};
				// Marked before the dialog opens.
				isActivityPaused = true;
				DialogUtil.showMessageDialog(
						context, siezInfo,
						clickListener);
				LogUtil.log("ShareActivity", "siezInfo:" + siezInfo);
				return false;
			}
		}
		LogUtil.log("ShareActivity", "isEnoughSpace() is end~");
		return true;
	}

	/**
	 * 友盟统计：记录导出的视频信息
	 */
	private void addExportVideoInfoToUmeng2() {
		LogUtil.log("ShareActivity", "addExportVideoInfoToUmeng() is called~");
		// Does nothing without a project or context.
		if (mediaDatabase == null||context==null) {
			return;
		}
		// 视频剪辑相关信息统计
		ArrayList<MediaClip> mediaClipList = mediaDatabase.getClipArray();
		// Exits before any event is sent when the project has no clips.
		if (mediaClipList == null||mediaClipList.size()==0) {
			return;
		}
		int mediaClipListSize = mediaClipList.size();
		// 标记源片段中是否存在拍摄片段
		boolean hasClipType1 = false;
		for (int i = 0; i < mediaClipListSize; i++) {
			MediaClip mediaClip = mediaClipList.get(i);
			// 判断是否使用旋转功能
			if (mediaClip.lastRotation > 0) {
				MobclickAgent.onEvent(context,
						"OUTPUT_VIDEO_ROTATE");
			}
			// 判断是否使用快放、慢放
			if (mediaClip.ffVideoRate > 0) {
				// Maps rate codes 1 to 4 onto the 1/4x, 1/2x, 2x and 4x events; other positive
				// codes send nothing.
				switch (mediaClip.ffVideoRate) {
					case 1:
						MobclickAgent.onEvent(context,
								"FF_EXPORT_1_4X");
						break;
					case 2:
						MobclickAgent.onEvent(context,
								"FF_EXPORT_1_2X");
						break;
					case 3:
						MobclickAgent.onEvent(context,
								"FF_EXPORT_2X");
						break;
					case 4:
						MobclickAgent.onEvent(context,
								"FF_EXPORT_4X");
						break;
					default:
						break;
				}
			}
			// 判断是否使用3D转场
			if (mediaClip.fxTransEntityNew.index >= 0
					&& mediaClip.fxTransEntityNew.index < ConfigTransActivity.transEventNames
					.length) {
				// Reached only when the transition index lies inside transEventNames, so the array
				// lookups here stay in range.
				LogUtil.log("ShareActivity",
						"OUTPUT_TRANS_3D_INDEX:"
								+ mediaClip.fxTransEntityNew.index
								+ " "
								+ ConfigTransActivity.transEventNames[mediaClip.fxTransEntityNew.index]);
				MobclickAgent.onEvent(context,
						ConfigTransActivity.transEventNames[mediaClip.fxTransEntityNew.index]);
			}

			// Only the flag is set inside the loop, so at most one new-clip event is sent however
			// many type-1 clips exist.
			if (mediaClip.clipType == 1 && !hasClipType1) {
				hasClipType1 = true;
			}
		}
		// 判断是否使用视频新建片段
		if (hasClipType1) {
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_NEW_CLIP");
		}
		// 视频贴纸相关信息统计
		ArrayList<FxStickerEntity> fxList = mediaDatabase.getStickerList();
		if (fxList != null && fxList.size() != 0) {
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_WITH_STICKER");
			for (FxStickerEntity fxStickerEntity : fxList) {
				String fxId = fxStickerEntity.resName;
				MobclickAgent.onEvent(context,
						"OUTPUT_VIDEO_WITH_STICKER_ID", fxId);
				//表情统计
				if (null != fxId && 5 == fxId.length()) {
					// A resName of exactly five characters is reported as an emoji event; any
					// other value is reported as a sticker event with the id appended.
					MobclickAgent.onEvent(context,
							"EMOJI_OUTPUT_" + fxId.toUpperCase());
				} else {
					MobclickAgent.onEvent(context,
							"X_OUTPUT_STICKER" + fxId);
				}
				// One drag-point event is sent for each sticker that has motion points, so this
				// event may repeat.
				if (fxStickerEntity.moveDragList.size() > 0) {
					MobclickAgent
							.onEvent(
									context,
									"OUTPUT_VIDEO_STICKER_DRAG_POINT");
				}
			}
		}
		// 视频水印相关信息统计
		ArrayList<FxStickerEntity> fxLW = mediaDatabase
				.getWaterMarkStickerList();
		if (fxLW != null && fxLW.size() != 0) {
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_WATERMARK");
		}
		// 视频涂鸦相关信息统计
		ArrayList<FxStickerEntity> fxDList = mediaDatabase.getDrawStickerList();
		if (fxDList != null && fxDList.size() != 0) {
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_DRAWSTICKER");
			for (FxStickerEntity fxDEntity : fxDList) {
				if (fxDEntity.moveDragList.size() > 0) {
					MobclickAgent
							.onEvent(
									context,
									"OUTPUT_VIDEO_DRAW_DRAG_POINT");
				}
			}
		}
		// 视频字幕相关信息统计
		ArrayList<TextEntity> textList = mediaDatabase.getTextList();
		if (textList != null && textList.size() != 0) {
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_TEXT");
			for (TextEntity textEntity : textList) {
				String typeValue = textEntity.font_type;
				if (EaseUtil.isNumeric(typeValue)
						&& Integer.valueOf(typeValue) < fontNames.length) {
					// Numeric types below ten name a font. For example, "2" sends
					// OUTPUT_VIDEO_FONT_TYPE_IMPACT, while "12" or a non-numeric value sends the
					// OTHER event.
					MobclickAgent
							.onEvent(
									context,
									"OUTPUT_VIDEO_FONT_TYPE_"
											+ fontNames[Integer
											.valueOf(typeValue)]);
				} else {
					MobclickAgent
							.onEvent(
									context,
									"OUTPUT_VIDEO_FONT_TYPE_OTHER");
				}
				if (textEntity.moveDragList.size() > 0) {
					MobclickAgent
							.onEvent(
									context,
									"OUTPUT_VIDEO_TEXT_DRAG_POINT");
				}
			}
		}
		// 视频声音相关信息统计
		ArrayList<SoundEntity> listVoice = mediaDatabase.getVoiceList();
		if (listVoice != null && listVoice.size() > 0) {
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_VOICE");
		}
		ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
		// 是否有音乐
		if (soundList != null && soundList.size() > 0) {
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_MUSIC");
			// 内置音乐导出
			Map<String, ?> InnerMusicMap = VideoEditorApplication
					.getInnerMusicMap();
			// Scans the built-in music table for a file name found in the first sound's path,
			// compared case-insensitively.
			Iterator<String> iterator = InnerMusicMap
					.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Map inmusic = (Map) InnerMusicMap.get(key);
				if (inmusic != null) {
					String tmpMusicPath = soundList.get(0).path.toUpperCase();
					if (tmpMusicPath != null && tmpMusicPath.contains(((String) inmusic
							.get("fileName")).toUpperCase())) {
						MobclickAgent
								.onEvent(
										context,
										"EXPORT_INSIDE_"
												+ FileUtil
												.stripExtension(((String) inmusic
														.get("fileName"))
														.toUpperCase()));
						// Only the first matching built-in track is reported.
						break;
					}
				}
			}
		}
		// 4.视频比例相关信息统计
		if (mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1) {
			// Square is reported either when square mode is on or when videoMode is 1; every other
			// case counts as smart mode.
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_MODE_SQUARE");
		} else {
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_MODE_SMART");
		}
		// 5.背景颜色选择相关信息统计
		if (mediaDatabase.background_color == 1) {
			// Background values 1, 2 and 3 each have an event; any other value sends nothing.
			MobclickAgent
					.onEvent(context,
							"OUTPUT_VIDEO_BACKGROUND_COLOR_WHITE");
		} else if (mediaDatabase.background_color == 2) {
			MobclickAgent
					.onEvent(context,
							"OUTPUT_VIDEO_BACKGROUND_COLOR_BLACK");
		} else if (mediaDatabase.background_color == 3) {
			MobclickAgent
					.onEvent(context,
							"OUTPUT_VIDEO_BACKGROUND_COLOR_GAUSE");
		}
		// 6.3D主题相关信息统计
		if (mediaDatabase.getFxThemeU3DEntity() != null) {
			// The 3D theme id is sent as the event value.
			int tmpFxId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_WITH_3DTHEME", "" + tmpFxId);
		}
		// 7.特效音调相关信息统计
		if (mediaDatabase.getFxSoundEntityList() != null) {
			// Sent whenever the list exists, even if it is empty.
			MobclickAgent.onEvent(context,
					"OUTPUT_FX_SOUND");
		}
		LogUtil.log("ShareActivity", "addExportVideoInfoToUmeng() is end~");
	}

	/**
	 * 报告视频保存成功
	 */
	private void reportExportSuccess() {
		// 视频导出相关信息统计
		if (editorType.equals(""))
			return;
		// An editorType that matches none of the branches still sends the event, with an empty
		// object.
		JSONObject obj = new JSONObject();
		try {
			// Each known editor type adds one key that marks its export as a success.
			if (editorType.equals("trim")) {
				// 1.快速导出
				obj.put("快速剪切导出成功", "是");
			} else if (editorType.equals("mp3")) {
				// 2.视频转MP3
				obj.put("视频转MP3导出成功", "是");
			} else if (editorType.equals("compress")
					|| editorType.equals("compress_send")) {
				// 3.视频压缩
				obj.put("视频压缩导出成功", "是");
			} else if (editorType.equals("multi_trim")) {
				// 4.多段剪切复合
				obj.put("多段剪切导出成功", "是");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent only when editorType is non-empty.
		StatisticsUtil.trackEvent("视频导出成功", obj);
	}

	/*
		 * 解锁按钮区
		 */
	private void setupExportModeButtons() {

		// When galleryVault is present, the scrolling buttons are replaced by the unlock area;
		// otherwise only the promotion row is toggled.
		if (VideoEditorApplication.getInstance().galleryVault != null) {

			// 设置ToolBar标题
			toolbar.setTitle(getResources()
					.getText(R.string.export_video_mode_chooser_title_tips)
					.toString());

			RelativeLayout galleryLayout = (RelativeLayout) this
					.findViewById(R.id.rl_export_mode_galleryvault);
			// 显示解锁按钮区
			galleryLayout.setVisibility(View.VISIBLE);
			// 隐藏按钮区scrollView
			scrollView.setVisibility(View.GONE);
			// One listener serves every quality button and tells them apart by view id.
			View.OnClickListener exportGifBtnListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.log("ShareActivity", "export btn onClick is called~ MyView.beginOutPut:"+PreviewPlayer.beginOutput);
                               	// Ignores rapid repeat taps, and any tap made while an export is
                               	// already running.
                               	if (isDoubleClick() || PreviewPlayer.beginOutput) {   
						//正在导出不能快速连续点击导出按钮
						return;
					}
					// The choice counts as the user's own unless lastExportFlag is 15.
					if ( lastExportFlag!=  15)
					{
						hasUserChosenExport = true;
					}
					JSONObject obj = new JSONObject();
					try {
						// 导出模式选择
						switch (v.getId()) {
							case R.id.ll_1080HD_mode_galleryvault:
							case R.id.ll_1080HD_mode_pro:
								// 1080高清导出
								obj.put("方式", "1080高清导出");
								LogUtil.log("ShareActivity",
										"mode_1080p_pro export btn onClick is called~");
								MobclickAgent.onEvent(context,
										"OUTPUT_CLICK_1080P_QUALITY");
								// Saves the quality option (2, 1 or 0) and sets exportMode2 (3, 2
								// or 1) to match.
								VideoEditorPrefs.setQualityOption(
										context, 2);
								// 设置导出模式
								exportMode2 = 3;
								MobclickAgent.onEvent(context,
										"OUTPUT_CLICK_1080P_QUALITY_PRO");
								break;

							case R.id.ll_HD_mode_galleryvault:
								// 跳转高清导出
								obj.put("方式", "高清导出");
								LogUtil.log("ShareActivity",
										"mode_hd export btn onClick is called~");
								MobclickAgent.onEvent(context,
										"OUTPUT_CLICK_KEEP_QUALITY");
								VideoEditorPrefs.setQualityOption(
										context, 1);
								// 设置导出模式
								exportMode2 = 2;
								// An export dialog that is still open is closed and cleared before
								// the export starts.
								if (exportDialog != null
										&& exportDialog.isShowing()) {
									exportDialog.dismiss();
									exportDialog = null;
								}
								break;

							case R.id.ll_fast_mode_galleryvault:
								// 快速导出0
								obj.put("方式", "快速导出");
								LogUtil.log("ShareActivity",
										"mode_fast export btn onClick is called~");
								MobclickAgent
										.onEvent(
												context,
												"OUTPUT_CLICK_COMPRESS_QUALITY");
								VideoEditorPrefs.setQualityOption(
										context, 0);
								// 设置导出模式
								exportMode2 = 1;
								if (exportDialog != null
										&& exportDialog.isShowing()) {
									exportDialog.dismiss();
									exportDialog = null;
								}
								break;

							default:
								break;
						}
						// A JSONException only skips this event; the export still goes ahead
						// below.
						StatisticsUtil.trackEvent("点击选择导出",
								obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 设置导出的分辨率
					if(exportMode2==3)
					{
                        // 设置导出的分辨率为1080p
						FxConfig.outputWidth = 1080;
						FxConfig.outputHeight = 1920;
					}else if(FxConfig.originalOutputWidth!=0 && FxConfig.originalOutputHeight!=0)
					{
						// Other modes restore the saved original size, but only when both saved
						// values are non-zero. Otherwise the previous size stays, which may be
						// 1080x1920 from an earlier 1080p tap.
						FxConfig.outputWidth = FxConfig.originalOutputWidth;
						FxConfig.outputHeight = FxConfig.originalOutputHeight;
					}

					// Passes 1 and null to startExport after both the mode and the output size are
					// set.
					startExport(
							1,
							null);

				}
			};

			((LinearLayout) findViewById(R.id.ll_fast_mode_galleryvault))
					.setOnClickListener(exportGifBtnListener);
			((LinearLayout) findViewById(R.id.ll_HD_mode_galleryvault))
					.setOnClickListener(exportGifBtnListener);
		} else {
			RelativeLayout galleryvault_hide = (RelativeLayout) findViewById(R.id.rl_galleryvault_hide_video);
			RelativeLayout extension_line = (RelativeLayout) findViewById(R.id.rl_extesions_line);

			// The promotion row appears only in edit modes 1 and 4 when exportMode is not 1.
			if ((1 == editMode || 4 == editMode) && exportMode!=1) {
				// The database helper's listener is removed before the row is shown.
				VideoEditorApplication.getInstance().getDatabaseHelper()
						.setListener((EditorDataListener) null);
				// 显示解锁按钮
				galleryvault_hide.setVisibility(View.VISIBLE);
				extension_line.setVisibility(View.VISIBLE);

				galleryvault_hide.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						MobclickAgent.onEvent(ShareActivity.this,
								"LEAD_EXPORT_CLICK", "导出界面");
						// First tries the page's app URI through a VIEW intent.
						try {
							ShareActivity.this.startActivity(new Intent(
									"android.intent.action.VIEW", Uri
									.parse("fb://page/000000000000000")));
						} catch (Exception e) {
							// If no app can handle the first URI and starting it throws, the same
							// page opens at a web address instead.
							ShareActivity
									.this
									.startActivity(new Intent(
											"android.intent.action.VIEW",
											Uri.parse("https://m.facebook.com/examplepage")));

						}
					}
				});

			} else {
				galleryvault_hide.setVisibility(View.GONE);
				extension_line.setVisibility(View.GONE);
			}
		}

	}

	private void showExportAd(){
		// A dialog opens only if at least one of the four export ad sources has an ad loaded;
		// otherwise a network error toast is shown.
		if(BaiDuAdExportGif.getInstance().isLoaded()||FaceBookNativeAdExportGif.getInstace().isLoaded()||BatMobiNativeAdExportGif.getInstance().isLoaded()||AvazuAdExportGif.getInstance().isLoaded())
		{
			// Sets the shared dialog id before the dialog is created.
			AdConfig.AD_DIALOG_SHOW_ID =13;
			adDialog = new ExportGifAdDialog(context,
					R.style.fade_dialog_style,true);
			adDialog.show();
		}
		else
		{
			ToastUtil.showToast(R.string.network_connect_error, -1, 0);
		}

	}
	
}
