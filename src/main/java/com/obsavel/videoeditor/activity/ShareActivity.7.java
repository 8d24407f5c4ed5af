/*
 * Reports what went into a finished video export as analytics events, reading the project that
 * arrived in the launching intent under the key "date". reportExportEvents is the only method. It
 * walks the project's theme, clips, music, voice, text, 3D effects, doodles, GIFs and total
 * length, and sends per-feature counters through MobclickAgent. It also builds a JSONObject of
 * yes/no and count properties that StatisticsUtil.trackEvent sends as one event, followed by a
 * second event for the duration range. The shared state it reads is editorMode, exportMode2,
 * sourceActivity and the context field, and it writes the static facebookAuthPending flag.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.text.TextUtils;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.BackgroundColorConfig;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.config.EffectSetup;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.entity.ThemeEffectEntity;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Activity that implements VSApiInterFace; the shown logic is limited to the export statistics in
 * reportExportEvents.
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace {

	/**
	 * Public static so other classes can read it without an instance; nothing shown here writes
	 * it.
	 */
	public static boolean isExporting = false;
	/**
	 * Set by reportExportEvents: true when the exported project has at least one music track,
	 * false when it has none.
	 */
	public static boolean facebookAuthPending = false;
	/** 上下文 **/
	private Context context;	

	/** whatsapp的网址 **/
	String whatsAppUrl = VideoEditorApplication.googlePlayUrl + "apps/details?id=com.whatsapp";

	/** 新浪微博的网址 **/
	String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";

	/** 美图秀秀的网址 **/
	String meituUrl = "http://u.meitu.com/eu2e6rh";	

	// 导出模式(此属性不设置默认为0)
	private int exportMode2 = 0;

	/**
	 * Compared case-insensitively with "editor_mode_easy" when music is present, so it must be
	 * non-null before an export with music is reported.
	 */
	private String editorMode;

	/**
	 * When it equals "gif_photo_activity" (any case), a GIF-mode success event is sent at the end
	 * of the report.
	 */
	private String sourceActivity = null;

	/**
	 * Returns early with no events when the intent carries no project under "date". A
	 * JSONException in the main block skips the rest of that block, but the duration-range event
	 * and the later background and GIF-mode events are still sent.
	 */
	private void reportExportEvents() {
		MediaDatabase mediaDb = (MediaDatabase) getIntent()
				.getSerializableExtra("date");
		if (mediaDb == null) {
			return;
		}
		JSONObject params = new JSONObject();
		try {
			// A single clip that is a video counts as a one-video edit. The event is read from
			// getCurrentClip(), not from index 0.
			if (mediaDb.getClipArray().size() == 1
					&& (mediaDb.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE)) {
				MobclickAgent.onEvent(context, "OUTPUT_ONE_VIDEO_EDIT");
			}
			String themeName = "";
			//1.统计是否使用了3D主题
			// 判断导出的时候是否使用了3d主题
			if (mediaDb.getFxThemeU3DEntity() != null) {
				params.put("是否使用主题", "是");
				MobclickAgent.onEvent(context, "OUTPUT_3DTHEME_USED");
				int themeId = mediaDb.getFxThemeU3DEntity().fxThemeId;
				// A nonzero value from theme slot 1 picks the built-in path: the event name comes
				// from slot 4 and the display name from the string resource at slot 2. Otherwise
				// the name is read from the material database by the same id.
				if (EditorSetup.getThemeIntInfo(themeId, 1) != 0) {
					MobclickAgent.onEvent(context,
							EditorSetup.getThemeStringInfo(themeId, 4));
					params.put("主题",
							getString(EditorSetup
									.getThemeIntInfo(themeId, 2)));
					themeName=getString(EditorSetup
							.getThemeIntInfo(themeId, 2));
				} else {
					MobclickAgent.onEvent(context, "OUTPUT_3DTHEME_"
							+ themeId);
					SiteInfoBean infoBean = VideoEditorApplication.getInstance().getMaterialCenter().materialDao
							.getMaterialById(themeId);
					params.put("主题", infoBean.materialName);
					themeName=infoBean.materialName;
				}
				
				//判断是否使用了去除片头和片尾的功能
				if(mediaDb.getFxThemeU3DEntity().fxThemeId>1){
					ThemeEffectEntity prologueU3dEffect = null;
					ThemeEffectEntity epilogueU3dEffect = null;
					for (ThemeEffectEntity fxU3DEntity : 
						mediaDb.getFxThemeU3DEntity().u3dThemeEffectArr) {
						if(fxU3DEntity.type == 3){
							prologueU3dEffect = fxU3DEntity;
						}else if(fxU3DEntity.type == 4){
							epilogueU3dEffect = fxU3DEntity;
						}
						// The scan stops once both kinds are found, because later entries would
						// only overwrite them.
						if(prologueU3dEffect != null && epilogueU3dEffect != null){
							break;
						}
					}
					//去除片头
					if(!mediaDb.getFxThemeU3DEntity().clipStartFlag){
						if(prologueU3dEffect != null){
							MobclickAgent.onEvent(context,"THEME_TITLE_REMOVE_PROLOGUE");
						}
					}
					//去除片尾
					if(!mediaDb.getFxThemeU3DEntity().clipEndFlag){
						if(epilogueU3dEffect != null){
							MobclickAgent.onEvent(context,"THEME_TITLE_REMOVE_EPILOGUE");
						}
					}

				}
			} else {
				params.put("是否使用主题", "否");
			}
			//2.导出视频的片段包含滤镜和转场的情况
			if (mediaDb.getClipArray() != null
					&& mediaDb.getClipArray().size() > 0) {
				ArrayList<MediaClip> clipArray = mediaDb.getClipArray();
				MediaClip clip = null;
				Boolean hasFilter = false;
				// 是否有转场动画
				Boolean isTrans = false;
				boolean filterFlag = false;
				boolean imageDurationSame = true;
				boolean isShareVideoReverse = false;
				int imageDuration = 0;
				for (int i = 0; i < clipArray.size(); i++) {
					clip = clipArray.get(i);
					int filterId = EditorSetup
							.getFilterIntInfo(
									(clip.fxFilterEntity).filterId, 0);
					//判断是否为具体的滤镜ID
					if (filterId < 32 && filterId > 0) {
						String filterName = EditorSetup
								.getFilterStringInfo((clip.fxFilterEntity).filterId, 4);
						MobclickAgent.onEvent(context,
								"SHARE_OUTPUT_VIDEO_WITH_FILTER_ID", filterName);
						MobclickAgent.onEvent(context, filterName);
						MobclickAgent.onEvent(context,
								"OUTPUT_VIDEO_WITH_FILTER_ID", filterId +"");
						hasFilter = true;

						// 去除主题滤镜后的滤镜
						if (!filterFlag) {
							if (!clip.fxFilterEntity.isTheme) {
								filterFlag = true;
							}
						}
					}

					int transId = EditorSetup.getTransIndex(clip.fxTransEntityNew.transId);
					// Index 0 of transitionNames stands for no transition, so only indices from 1
					// up to the array length count.
					if (transId < EditorActivity.transitionNames.length && transId > 0) {
						String transNmae = EditorActivity.transitionNames[transId];
						MobclickAgent.onEvent(context,
								"SHARE_OUTPUT_VIDEO_WITH_TRANS_ID", transNmae);
						MobclickAgent.onEvent(context, transNmae);
						MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_TRANS_ID", transId +"");
						isTrans = true;
					}

					// The first clip's duration is the reference for the image-duration check. For
					// images [3000, 3000] the flag stays true and "时长" is 3000. For [video, image
					// 2000] the reference stays 0, so the flag becomes false. With no image clips
					// at all, the flag stays true and 0 is stored.
					if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
						if (i == 0) {
							imageDuration = clip.duration;
						} else {
							if (imageDuration != clip.duration) {
								imageDurationSame = false;
							}
						}
					} else if (clip.isVideoReverse) {
						// 判断是否存在倒放的视频
						if (!isShareVideoReverse) {
							isShareVideoReverse = true;
						}
						// Duration buckets here cover reversed video clips only and use
						// milliseconds: 45000 gives the 31S_60S event. A duration of 0 or less
						// sends no event.
						if (clip.duration > 0 && clip.duration <= 30000) {
							MobclickAgent.onEvent(context,
									"OUTPUT_VIDEO_DURATION_1S_30S");
						} else if (clip.duration > 30000 && clip.duration <= 60000) {
							MobclickAgent.onEvent(context,
									"OUTPUT_VIDEO_DURATION_31S_60S");
						} else if (clip.duration > 60000 && clip.duration <= 90000) {
							MobclickAgent.onEvent(context,
									"OUTPUT_VIDEO_DURATION_61S_90S");
						} else if (clip.duration > 90000 && clip.duration <= 120000) {
							MobclickAgent.onEvent(context,
									"OUTPUT_VIDEO_DURATION_91S_120S");
						} else if (clip.duration > 120000 && clip.duration <= 180000) {
							MobclickAgent.onEvent(context,
									"OUTPUT_VIDEO_DURATION_121S_180S");
						} else if (clip.duration > 180000 ) {
							MobclickAgent.onEvent(context,
									"OUTPUT_VIDEO_DURATION_ABOVE_180S");
						}
					}
				}
				// 有无使用主题之外的滤镜
				if (filterFlag) {
					MobclickAgent.onEvent(context, "EXPORT_FILTER_THEME_EXCLUDED");
				}

				//是否有倒放的视频
				if (isShareVideoReverse) {
					MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_REVERSE");
				}

				// 判断多张图片的时长是否相等
				if (imageDurationSame) {
					params.put("时长", imageDuration);
				}
				// When no filter was counted, the event name of filter id 0 is sent, so a
				// no-filter export is still recorded by name.
				if (!hasFilter) {
					params.put("是否使用滤镜", "否");
					MobclickAgent.onEvent(context, EditorSetup.getFilterStringInfo(EditorSetup.getFilterId(0),4));
				} else {
					params.put("是否使用滤镜", "是");
					MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_FILTER");
				}
				if (!isTrans) {
					params.put("是否使用转场", "否");
					MobclickAgent.onEvent(context, EditorActivity.transitionNames[0]);
				} else {
					params.put("是否使用转场", "是");
					MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_TRANS");
				}
			}

			// 判断背景音乐
			ArrayList<SoundEntity> SoundList = mediaDb.getSoundList();
			// Only the first track feeds the easy-mode theme-plus-music event and
			// reportEditLengthEvent. The loop below then reports each track separately.
			if (SoundList != null && SoundList.size() > 0) {
				if (editorMode
						.equalsIgnoreCase("editor_mode_easy")) {
					MobclickAgent.onEvent(context,
							"OUTPUT_WITH_DUMMY_THEME_MUSIC_ID",
							themeName + SoundList.get(0).name);
				}
				MobclickAgent.onEvent(context, "OUTPUT_MUSIC_USED");
                reportEditLengthEvent(SoundList.get(0).local_path, "Music");
				facebookAuthPending = true;
				
				// =============================播放器内置外置音乐统计
				for (int i = 0; i < SoundList.size(); i++) {
					// 非内置音乐
					if (!SoundList.get(i).getLocal_path()
							.contains(PathConfig.builtInMusicDir)) {
						MobclickAgent.onEvent(context,
								"OUTPUT_MUSIC_HAS_OUTSIDE_MUSIC");
					} else {
						MobclickAgent.onEvent(context,
								"OUTPUT_MUSIC_HAS_INSIDE_MUSIC");
						MobclickAgent.onEvent(context,
								"OUTPUT_MUSIC_HAS_INSIDE_MUSIC_ID",
								SoundList.get(i).name);
					}
				}

				// ==========================播放器内置外置音乐统计
			}else {
				facebookAuthPending=false;
			}
			// 判断是否是图片影集---判断所有的clip类型是否都是图片
			boolean isImageMode = true;
			// The project counts as a slideshow only when every clip is an image. The loop stops
			// at the first non-image clip, and an empty clip list leaves it true.
			for (MediaClip mediaClip : mediaDb.getClipArray()) {
				if (isImageMode
						&& mediaClip.mediaType != VideoEditData.IMAGE_TYPE) {
					isImageMode = false;
				}
				if(!isImageMode){
					break;
				}
			}
			// 判断是否有录音

			boolean hasvoice = false;
			int voiceSize = 0;

			if (mediaDb.getVoiceList() != null
					&& mediaDb.getVoiceList().size() > 0) {
				voiceSize = mediaDb.getVoiceList().size();
				hasvoice = true;
			}

			// ================================字体统计
			// 判断是否有字幕
			int typeface = 3;
			boolean hasTextEntity = false;
			String typefaceId = "0";
			// 判断是否存在字幕
			if (typefaceId.equals("0")) {
				if (mediaDb.getTextList() != null
						&& mediaDb.getTextList().size() > 0) {
					hasTextEntity = true;

					typeface = Integer.valueOf(mediaDb.getTextList().get(0).font_type) + 1;
					typefaceId = String.valueOf(typeface);
				}
			} else {
				typefaceId = String.valueOf(typeface);
			}
			
			// 统计字幕式样
			boolean hasSubTitleEffect = false;
			boolean isBoldFlag =false;
			boolean isShadowFlag = false;
			boolean isSkewFlag =false;
			boolean isTextAlphaFlag =false;
			//左对齐，中对齐，右对齐
			boolean isAlignToLeft =false;
			boolean isAlignToMiddle =false;
			boolean isAlignToRight =false;
			
			// Every text sends its TextId event. The style flags below make each style event fire
			// at most once per export, however many texts use that style.
			if(mediaDb.getTextList() != null && mediaDb.getTextList().size() > 0){
				for(TextEntity textEntity : mediaDb.getTextList()){
					MobclickAgent.onEvent(context, "OUTPUT_SUBTITLE_EFFECT_USED_ID", textEntity.TextId+"");
					
					if(!hasSubTitleEffect){
						if(!TextUtils.isEmpty(textEntity.subtitleU3dPath)){
							hasSubTitleEffect = true;
							LogUtil.log("111111", "hasSubTitleEffect");
						}
					}
					//是否是粗体
					if(!isBoldFlag){
						if(textEntity.isBold){
							MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_BOLD");
							isBoldFlag=true;
						}
					}
					//是否有阴影
					if(!isShadowFlag){
						if(textEntity.isShadow){
							MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_SHADOW");
							isShadowFlag=true;
						}
					}
					//是否是斜体
					if(!isSkewFlag){
						if(textEntity.isSkew){
							MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_ITALIC");
							isSkewFlag=true;
						}
					}
					//不透明度不是100%
					if(!isTextAlphaFlag){
						if(textEntity.textAlpha !=255){
							MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_OPACITY_NOT_100");
							isTextAlphaFlag=true;
						}
					}
					//左对齐
					if(!isAlignToLeft){
						// Alignment counts only when it was changed from the text's initial
						// alignment. The values 1, 2 and 3 send the left, middle and right events.
						if(textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit){
							if(textEntity.subtitleTextAlign ==1){
								MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_LEFT");
								isAlignToLeft=true;
							}
						}
					}
					//中对齐
					if(!isAlignToMiddle){
						if(textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit){
							if(textEntity.subtitleTextAlign ==2){
								isAlignToMiddle=true;
								MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_MIDDLE");
							}
						}
					}
					//右对齐
					if(!isAlignToRight){
						if(textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit){
							if(textEntity.subtitleTextAlign ==3){
								isAlignToRight=true;
								MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_RIGHT");
							}
						}
					}
				}
			}
			
			
			// ======================3D特效统计
			// 判断是否有特效
			boolean hasEffect = false;
				
			// Each 3D effect is reported the same way as the theme: a nonzero slot 1 means a named
			// built-in effect, and otherwise the raw id is sent in three events.
			if(mediaDb.getFxU3DEntityList() != null && mediaDb.getFxU3DEntityList().size() > 0) {
				for(int i=0;i<mediaDb.getFxU3DEntityList().size();i++){
					
						int mosaicU3dId = mediaDb.getFxU3DEntityList().get(i).fxId;
						if (EffectSetup.getFxIntInfo(mosaicU3dId, 1)!= 0) {
							String fxName = EffectSetup.getFxStringInfo(mosaicU3dId, 4);
							MobclickAgent.onEvent(context,
									"SHARE_OUTPUT_3DFXSOUND_IN_ID",
									fxName);
							MobclickAgent.onEvent(context,
									fxName);
							MobclickAgent.onEvent(context,
									"OUTPUT_3DFXSOUND_IN_ID", mosaicU3dId+"");
						} else {
							MobclickAgent.onEvent(context,
									"SHARE_OUTPUT_3DFXSOUND_ID", mosaicU3dId+"");
							MobclickAgent.onEvent(context,
									"OUTPUT_3DFXSOUND_" + mosaicU3dId);
							MobclickAgent.onEvent(context,
									"OUTPUT_3DFXSOUND_ID", mosaicU3dId+"");
							VideoEditorApplication.getInstance().getMaterialCenter().materialDao
									.getMaterialById(mosaicU3dId);
						}
					
				}
				
				
				// More than 10 effects adds a count event. For example, 12 effects sends "12".
				if (mediaDb.getFxU3DEntityList().size() > 10) {
					MobclickAgent
							.onEvent(context, "OUTPUT_3DFXSOUND_GT_10", mediaDb.getFxU3DEntityList().size()+"");
				}
				hasEffect = true;
			}
			// ======================3D特效统计
			// ======================涂鸦个数特效统计
			// 判断是否有涂鸦
			if (mediaDb.getDrawStickerList() != null			
					&& mediaDb.getDrawStickerList().size() > 0) {
				params.put("是否使用涂鸦", "是");
				params.put("使用涂鸦数", mediaDb.getDrawStickerList().size());
			} else {
				params.put("是否使用涂鸦", "否");
			}
			// ======================涂鸦个数特效统计
			// ======================gif使用情况统计
			if(mediaDb.getGifStickerList() != null && mediaDb.getGifStickerList().size()>0) {
				boolean isTrue =false;
				boolean isLocalAddBoolean =false;
				int addSize =0;
				
				// 只统计第一个有资源名的GIF
				for(FxStickerEntity fxStickerEntity : mediaDb.getGifStickerList()){
					if(fxStickerEntity.resName ==null){
						continue;
					}
					if(fxStickerEntity.resName.equals("UserAddOnlineGif")){
						isTrue =true;
						addSize =1;
					}else if(fxStickerEntity.resName.equals("UserAddLocalGif")){
						isLocalAddBoolean =true;
					}
					break;
				}
		
					// 是否使用来自GIPHY的GIF
					if (isTrue) {
						MobclickAgent.onEvent(context, "OUTPUT_GIF_GIPHY_USED");
						params.put("是否使用来自GIPHY的GIF", "是");
						if (addSize > 10) {
							MobclickAgent.onEvent(context, "OUTPUT_GIF_GIPHY_USED_GT_10");
						} else if (addSize > 5 && addSize <= 10) {
							MobclickAgent.onEvent(context, "OUTPUT_GIF_GIPHY_USED_GT_5_LE_10");
						} else {
							MobclickAgent.onEvent(context, "OUTPUT_GIF_GIPHY_USED_LE_5");
						}
					} else {
						params.put("是否使用来自GIPHY的GIF", "否");
					}
					
					if (isLocalAddBoolean) {
						// 是否使用来自本地的GIF
						params.put("是否使用来自本地的GIF", "是");
						MobclickAgent.onEvent(context, "OUTPUT_GIF_LOCAL_USED");
				} else {
					// 是否使用来自本地的GIF
					params.put("是否使用来自本地的GIF", "否");
				}
			}
			//========================gif使用情况统计
			
			
			if (hasEffect) {

				params.put("是否使用特效", "是");
				MobclickAgent.onEvent(context, "OUTPUT_3DFXSOUND_USED", mediaDb.getFxU3DEntityList().size()+"");
			} else {
				params.put("是否使用特效", "否");
			}
			
			if(hasSubTitleEffect){
				MobclickAgent.onEvent(context, "OUTPUT_SUBTITLE_EFFECT_USED");
				params.put("是否使用字幕特效", "是");
			}else{
				params.put("是否使用字幕特效", "否");
			}
			
			if (hasvoice) {
				MobclickAgent.onEvent(context, "OUTPUT_VOICE_USED");
				params.put("是否使用录音", "是");
				params.put("使用录音个数", voiceSize);
			} else {
				params.put("是否使用录音", "否");
			}
			if (hasTextEntity) {
				MobclickAgent.onEvent(context, "OUTPUT_SUBTITLE_USED");
				params.put("是否使用字幕", "是");
			} else {
				params.put("是否使用字幕", "否");
			}
			if (isImageMode) {
				params.put("Slideshow导出(只有图片片段)", "是");
				MobclickAgent.onEvent(context, "OUTPUT_PHOTO_MOVIE_ONLY");
			} else {
				params.put("Slideshow导出(只有图片片段)", "否");
			}

			MobclickAgent.onEvent(context, "OUTPUT_FONT_TYPE_" + typefaceId);

			int duration = mediaDb.getTotalDuration();

			// Total duration is in milliseconds and each upper bound is inclusive. For example,
			// 45000 falls in OUTPUT_DURATION_30S_60S, and everything above 300000 goes to the
			// 5MIN_BEYOND bucket.
			if (duration <= 10000) {
				MobclickAgent.onEvent(context, "OUTPUT_DURATION_UNDER_10S");
			} else if (duration > 10000 && duration <= 30000) {
				MobclickAgent.onEvent(context, "OUTPUT_DURATION_10S_30S");
			} else if (duration > 30000 && duration <= 60000) {
				MobclickAgent.onEvent(context, "OUTPUT_DURATION_30S_60S");
			} else if (duration > 60000 && duration <= 120000) {
				MobclickAgent.onEvent(context, "OUTPUT_DURATION_60S_2MIN");
			} else if (duration > 120000 && duration <= 180000) {
				MobclickAgent.onEvent(context, "OUTPUT_DURATION_2MIN_3MIN");
			} else if (duration > 180000 && duration <= 300000) {
				MobclickAgent.onEvent(context, "OUTPUT_DURATION_3MIN_5MIN");
			} else {
				MobclickAgent.onEvent(context, "OUTPUT_DURATION_5MIN_BEYOND");
			}

			// ======================播放器音乐首尾统计
			if (SoundList != null && SoundList.size() > 0) {
				// This block has its own catch for any Exception, so a failure in the music-count
				// events does not stop the property event sent later.
				try {
					if (SoundList.size() == 1) {
						SoundEntity song = SoundList.get(0);
						boolean isNoClip = false;
					
						// 音乐覆盖整个视频(首尾各允许150ms误差)
						if (song.gVideoStartTime <= 150 && song.gVideoEndTime >= (mediaDb.getTotalDuration() - 150))
						{
							isNoClip = true;
						}
						if(isNoClip) {
							MobclickAgent.onEvent(context, "OUTPUT_MUSIC_SINGLE");
						} else {
							MobclickAgent.onEvent(context, "OUTPUT_MUSIC_MULTI_1");
						}
					} else if (SoundList.size() == 2) {
						MobclickAgent.onEvent(context, "OUTPUT_MUSIC_MULTI_2");
					} else if (SoundList.size() == 3) {
						MobclickAgent.onEvent(context, "OUTPUT_MUSIC_MULTI_3");
					} else if (SoundList.size() >= 4) {
						MobclickAgent.onEvent(context, "OUTPUT_MUSIC_MULTI_4_MORE");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// ======================播放器音乐首尾统计

			for (MediaClip clip : mediaDb.getClipArray()) {
				// mediaType 0 is reported as "Video" and every other type as "Image".
				if (clip.mediaType == 0) {
                    reportEditLengthEvent(clip.path, "Video");
				} else {
                    reportEditLengthEvent(clip.path, "Image");
				}
			}
			// Square output is detected from the static EditorSetup output size, not from the
			// project itself.
			if (EditorSetup.outputWidth == EditorSetup.outputHeight) {
				MobclickAgent.onEvent(context, "OUTPUT_VIDEO_MODE_SIZE_1_1");
			}
			// The default mode 0 adds no export-mode property. Modes 1, 2 and 3 map to the quick,
			// HD and 1080P labels.
			if (exportMode2 == 1) {
				params.put("导出方式", "快速导出");
			} else if (exportMode2 == 2) {
				params.put("导出方式", "高清导出");
			}else if (exportMode2 == 3) {
				params.put("导出方式", "1080P导出");
			}
			// All properties gathered above are sent as one event. The event is reached only if no
			// put threw a JSONException first.
			StatisticsUtil.trackEvent("导出视频成功", params);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 记录导出视频所在的时长区间
		JSONObject videoLength = new JSONObject();
		try {
			int duration = mediaDb.getTotalDuration();
			if (duration <= 10000) {
				videoLength.put("小于等于10s", "是");
			} else if (duration > 10000 && duration <= 30000) {
				videoLength.put("11s-30s", "是");
			} else if (duration > 30000 && duration <= 60000) {
				videoLength.put("31s-60s", "是");
			} else if (duration > 60000 && duration <= 120000) {
				videoLength.put("61s-2min", "是");
			} else if (duration > 120000 && duration <= 180000) {
				videoLength.put("2min-3min", "是");
			} else if (duration > 180000 && duration <= 240000) {
				videoLength.put("3min-4min", "是");
			} else if (duration > 240000 && duration <= 300000) {
				videoLength.put("4min-5min", "是");
			} else if (duration > 300000) {
				videoLength.put("大于5min", "是");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StatisticsUtil.trackEvent("导出成功的视频时长", videoLength);
		// 导出背景颜色
		if (mediaDb.background_color > 0) {
			MobclickAgent.onEvent(context,
					BackgroundColorConfig.colorEventNames[mediaDb.background_color - 1]);
		}
		
		if(sourceActivity!=null && sourceActivity.equalsIgnoreCase("gif_photo_activity")){
			MobclickAgent.onEvent(context,"OUTPUT_GIF_MODE_SUCCESS");	
		}
	}
}
