/*
 * Validates an edited project, chooses hardware or software codec settings for it, and hands it to
 * either a full-screen export activity or a bound background export service, logging analytics
 * events along the way. startExport checks the data through isMediaDataValid, updates the
 * project's draft export state, and adjusts the global FxConfig codec flags. It then calls
 * launchExportActivity, sometimes only after a confirmation dialog. launchExportActivity packs the
 * same project and view extras into an intent for whichever target it picks. onBackPressed either
 * cancels a running export or routes the user to another screen, depending on editMode, outputPath
 * and exportMode.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.export.ExportNotifier;
import com.obsavel.videoeditor.service.FxBgExportService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import com.obsavel.videoeditor.util.PermissionUtil;
import hl.productor.fxlib.FxConfig;
import java.util.ArrayList;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class ShareActivity extends BaseActivity implements VSApiInterFace {
	/**
	 * Forwarded as the "tag" extra; on back, values 3 and 4 exit the whole application instead of
	 * returning to another screen.
	 */
	int editMode = 0;

	/**
	 * When true, going back sets MyStudioActivity.shouldRefresh so the draft list reloads.
	 */
	boolean isDraft = false;

	/**
	 * On back, a path ending in ".mp3" sends the user to MyNewMp3Activity.
	 */
	String outputPath;
	String youtubeUrl = VideoEditorApplication.storeUrlPrefix
			+ "apps/details?id=com.google.android.youtube";

	/**
	 * Holds the background-or-foreground choice dialog, which is only built when the API level is
	 * below 23.
	 */
	Dialog confirmDialog = null;

	/**
	 * 后台导出
	 */
	boolean isExportInBackground = false;
	Dialog exportDialog = null;

	ResolveInfo resolveInfo = null;
	/**
	 * The project being exported; it is serialized into every export intent, and a null value or
	 * one with no "image/video" clips makes startExport close the activity.
	 */
	private MediaDatabase mediaDatabase;
	private Context context;

	/**
	 * Passed through unchanged as the glViewWidth/glWidthEditor extras; glViewHeight is handled
	 * the same way.
	 */
	private int glViewWidth;
	private int glViewHeight;
	int loadState = 0;

	private Handler handler = new Handler();

	public static ShareActivity instance = null;

	public static boolean isExporting = false;

	public static boolean exportActive = false;

	public static boolean facebookAuthPending = false;

	/**
	 * Sent as the "name" extra together with ordinal so the export target can identify the draft.
	 */
	private String draftPath = "";

	private String editorMode;

	private FrameLayout contentFrame;
	private int ordinal = 0;
	private boolean isFlagSet = false;
	/**
	 * Selects the back behaviour: 1 with a non-empty editorType just finishes, 4 finishes, 2 opens
	 * MyStudioActivity with REQUEST_CODE 0, and any other value, including the default -1, shows
	 * the draft-saved toast and uses REQUEST_CODE 1.
	 */
	private int exportMode = -1;
	private String editorType = "";

	/**
	 * Forwarded as the "exportvideoquality" extra.
	 */
	private int exportMode2 = 0;

	/**
	 * The value "gif_photo_activity", compared ignoring case, turns on the GIF duration limit in
	 * launchExportActivity.
	 */
	private String sourceActivity = null;

	/**
	 * Keeps serviceMessenger set only while the service bound in launchExportActivity is
	 * connected, and nulls it on disconnect.
	 */
	private ServiceConnection bindConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceMessenger = new Messenger(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceMessenger = null;
		}

	};

	/**
	 * tag is the share channel and is passed through to the export target; paramResolveInfo may be
	 * null.
	 */
	private void startExport(int tag, ResolveInfo paramResolveInfo ) {

		LogUtil.logInfo("ShareActivity", "checkFloatPermission is called~");
		// 判断数据是否会空
		if (!isMediaDataValid(true)) {
			// isMediaDataValid has already shown the error toast, so the activity simply closes.
			finish();
		} else {

			if (EditorActivity.instance != null) {
				EditorActivity.instance.finish();
				EditorActivity.instance = null;
			}

			// 备份硬编模式设置
			FxConfig.videoHwEncodeBackup = FxConfig.videoHwEncode;

			LogUtil.logInfo("ShareActivity", "exportInFullScreenExportActivity isSWEncodeMode:"
					+ mediaDatabase.isSWEncodeMode
					+ " video_hw_encode_enable:" + FxConfig.videoHwEncode);
			// Both codec settings are backed up before being downgraded below; the
			// background-export button restores them from these backups.
			FxConfig.videoHwDecodeBackup = FxConfig.videoHwDecode;
			LogUtil.logInfo("ShareActivity", "exportInFullScreenExportActivity isSWDecodeMode:"
					+ mediaDatabase.isSWDecodeMode
					+ " video_hw_decode_enable:" + FxConfig.videoHwDecode);

			// When space is short, the method only logs: no export starts and the activity stays
			// open.
			if (!isEnoughSpace3()) {
				LogUtil.logInfo("ShareActivity", "Export Video Space Is Not Enough~");
			} else {
				LogUtil.logInfo("ShareActivity", "Export Video Space Is Enough~");
				// Analytics run on a separate thread so they don't delay the export start.
				new Thread(new Runnable() {

					@Override
					public void run() {
						addExportVideoInfoToUmeng2();
					}
				}).start();

				// 导出-记录状态
				if (mediaDatabase.isDraftExportSuccessful == -1) {
					// -1->0
					mediaDatabase.isDraftExportSuccessful = 0;
					// 保存草稿更新媒体数据
					saveMediaDatabase();
				} else if (mediaDatabase.isDraftExportSuccessful == 0) {
					// State 0 means an earlier attempt began but the state was never reset. Each
					// retry escalates. For example, the first attempt moves -1 to 0; a second
					// attempt with bitrate mode 1 switches the mode to 2; a third attempt, with
					// the mode already 2, forces software decode and encode.
					if (FxConfig.getBitrateMode() != 2) {
						LogUtil.logInfo("ShareActivity",
								"EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
						MobclickAgent.onEvent(context,
								"EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
						FxConfig.setBitrateMode(2);
					} else {
						// Both flags are saved into the draft, so the software fallback sticks for
						// later exports of this project.
						mediaDatabase.isSWDecodeMode = true;
						mediaDatabase.isSWEncodeMode = true;
						// 保存草稿更新媒体数据
						saveMediaDatabase();
					}

				}

				// Project flags override the global setting; hardware is never turned back on
				// here.
				if (mediaDatabase.isSWDecodeMode) {
					FxConfig.videoHwDecode = false;
				}

				if (mediaDatabase.isSWEncodeMode) {
					FxConfig.videoHwEncode = false;
				} else {
					// Hardware stays enabled only if at least one clip is at least 176x144 in
					// either orientation, comparing longer side with longer side. For example,
					// 1280x720 gives 1280≥176 and 720≥144, so hardware passes. If every clip is
					// smaller, such as 160x120, or the list is null or empty, both hardware flags
					// turn off.
					boolean minHWSupport = false;
					int width_temp = 176;
					int height_temp = 144;
					int width_max_temp = Math.max(width_temp, height_temp);
					int height_min_temp = Math.min(width_temp, height_temp);
					ArrayList<MediaClip> mediaClipList = mediaDatabase
							.getClipArray();
					MediaClip mediaClip_temp = null;
					if (mediaClipList != null) {
						int size = mediaClipList.size();
						for (int i = 0; i < size; i++) {
							mediaClip_temp = mediaClipList.get(i);
							LogUtil.logInfo("ShareActivity",
									"exportInFullScreenExportActivity cacheImagePath:"
											+ mediaClip_temp.cacheImagePath);
							int mediaMax;
							int mediaMin;
							// Clips with a cached image are measured by the cached picture's size
							// rather than the source size.
							if (mediaClip_temp.cacheImagePath == null) {
								mediaMax = Math.max(mediaClip_temp.getWidthReal(),
										mediaClip_temp.getHeightReal());
								mediaMin = Math.min(mediaClip_temp.getWidthReal(),
										mediaClip_temp.getHeightReal());
							} else {
								mediaMax = Math.max(mediaClip_temp.getCachePictrueRealWidth(),
										mediaClip_temp.getCachePictrueRealHeight());
								mediaMin = Math.min(mediaClip_temp.getCachePictrueRealWidth(),
										mediaClip_temp.getCachePictrueRealHeight());
							}
							LogUtil.logInfo("ShareActivity",
									"exportInFullScreenExportActivity mediaWH[" + mediaMax + ","
											+ mediaMin + "], supportWH[" + width_max_temp + ","
											+ height_min_temp + "]");
							if (mediaMax >= width_max_temp && mediaMin >= height_min_temp) {
								minHWSupport = true;
								break;
							}

						}
					}
					LogUtil.logInfo("ShareActivity",
							"exportInFullScreenExportActivity minHWSupport:"
									+ minHWSupport);
					if (!minHWSupport) {
						FxConfig.videoHwEncode = false;
						FxConfig.videoHwDecode = false;
					}
				}

				// API 23 及以上不进行后台导出
				if (LocaleUtil.getApiLevel() >= 23) {
					// From API 23 on, background export is disabled, so the flow always goes to
					// the full-screen activity.
					FxConfig.useBackgroundExport = false;
				}

				if (!FxConfig.useBackgroundExport) {
					launchExportActivity(tag, paramResolveInfo);
				} else {
					// The flag is set before the foreground/background decision, whichever way it
					// goes.
					FxConfig.backgroundExportFlag = true;
					int output_background_type = VideoEditorPrefs
							.getOutputBackgroundType(context, 0);
					LogUtil.logInfo(
							"ShareActivity",
							"checkFloatPermission video_export_background:"
									+ output_background_type
									+ " video_hw_encode_enable:"
									+ FxConfig.videoHwEncode);
					// A stored preference of 1 (foreground chosen earlier) or active hardware
					// encoding skips the dialog and exports at once.
					if (output_background_type == 1 || FxConfig.videoHwEncode) {
						// 切换到前台导出
						launchExportActivity(tag, paramResolveInfo);
					} else {
						// 后台导出-弹出确认弹框
						if (PermissionUtil.hasFloatPermission(this)) {
							// With overlay permission granted, launchExportActivity makes the
							// final service-or-activity choice from the preference and the encode
							// flag.
							launchExportActivity(tag, paramResolveInfo);
						} else {

							if (LocaleUtil.getApiLevel() < 23) {
								confirmDialog = DialogUtil
										.showConfirmDialog(
												this,
												"",
												getString(R.string.export_dialog_msg),
												false,
												new View.OnClickListener() {
													@Override
													public void onClick(
															View view) {
														// 选择进行后台导出
														MobclickAgent.onEvent(ShareActivity.this, "OUTPUT_BACKGROUND");
														// Choosing background restores the backed-up codec
														// flags and moves the draft state from 0 back to -1,
														// so this attempt doesn't count toward the retry
														// escalation. It then only requests the overlay
														// permission; no export is started from this
														// handler.
														isExportInBackground = true;
														FxConfig.videoHwEncode = FxConfig.videoHwEncodeBackup;
														FxConfig.videoHwDecode = FxConfig.videoHwDecodeBackup;
														// 后台导出时重置草稿导出状态
														if (mediaDatabase != null
																&& mediaDatabase.isDraftExportSuccessful == 0) {
															mediaDatabase.isDraftExportSuccessful = -1;
															// 保存草稿更新媒体数据
															saveMediaDatabase();
														}
														PermissionUtil
																.requestFloatPermission(
																		ShareActivity.this,
																		getPackageName());
													}
												},

												new View.OnClickListener() {
													@Override
													public void onClick(
															View view) {
														// 选择进行前台导出
														MobclickAgent.onEvent(ShareActivity.this, "OUTPUT_FOREGROUND");
														// 记录最近的状态（此处只记录前台）
														VideoEditorPrefs.setOutputBackgroundType(ShareActivity.this, 1);
														// Storing preference 1 makes later startExport calls
														// take the direct foreground path above without
														// showing this dialog.
														VideoEditorPrefs.setExportFloatUnallowTips(ShareActivity.this, -1);
														launchExportActivity(tag,paramResolveInfo);

													}
												});
								((Button) confirmDialog
										.findViewById(R.id.bt_dialog_ok))
										.setText(R.string.export_dialog_ok);
								((Button) confirmDialog
										.findViewById(R.id.bt_dialog_cancel))
										.setText(R.string.export_dialog_cancel);
								confirmDialog.show();
							}else {
								launchExportActivity(tag,paramResolveInfo);
							}

						}
					}
				}
			}
		}

	}

	/**
	 * 判断媒体数据是否有效
	 * @param showToast 为 true 时提示出错
	 * @return 媒体数据有效时返回 true
	 */
	private boolean isMediaDataValid(boolean showToast){

		// Returns false when the project is null or has no "image/video" clips, and logs a
		// separate analytics event for each of the two cases.
		LogUtil.logInfo("ShareActivity", "isExportMediaDataValid is called~ showToast\uff1a"+showToast
				+" mMediaDB:"+mediaDatabase);

		boolean isValid = true;
		// 判断数据是否无效：mediaDatabase为null，或者导出媒体的个数为0
		if (mediaDatabase == null
				|| mediaDatabase.getClipsSize("image/video") <= 0) {
			// 当前媒体数据无效
			isValid = false;
			if (showToast) {
				// 提示出错
				ToastUtil.showToast(R.string.toast_unexpected_error);
			}

			if (mediaDatabase == null) {
				MobclickAgent.onEvent(this, "EXPORT_MEDIADB_INVALID_IS_NULL");
			} else {
				MobclickAgent.onEvent(this,
						"EXPORT_MEDIADB_INVALID_SIZE_IS_ZERO");
			}


		}

		return isValid;
	}

	/**
	 * 启动前台导出界面或后台导出服务
	 * @param tag 分享渠道
	 * @param resolveInfo 分享目标应用，可为 null
	 */
	private void launchExportActivity(int tag, ResolveInfo resolveInfo) {
		// Chooses the export target from FxConfig.useBackgroundExport, the stored output
		// preference and the hardware encode flag, unless the GIF duration check sends the user
		// back to the editor first.
		LogUtil.logInfo("ShareActivity", "exportInFullScreenExportActivity showExportDialog---77777");

		// 根据OS设置不同的统计事件(分享关联)
		if (LocaleUtil.getApiLevel() >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (FxConfig.videoHwEncode) {
				if (FxConfig.videoHwDecode) {
					MobclickAgent.onEvent(context,
							"EXPORT_ABOVE_OS18_HWEN_HWDE");
				} else {
					MobclickAgent.onEvent(context,
							"EXPORT_ABOVE_OS18_HWEN_SWDE");
				}
			} else {
				if (FxConfig.videoHwDecode) {
					MobclickAgent.onEvent(context,
							"EXPORT_ABOVE_OS18_SWEN_HWDE");
				} else {
					MobclickAgent.onEvent(context,
							"EXPORT_ABOVE_OS18_SWEN_SWDE");
				}
			}

		} else {
			if (FxConfig.videoHwEncode) {
				if (FxConfig.videoHwDecode) {
					MobclickAgent.onEvent(context,
							"EXPORT_BELOW_OS18_HWEN_HWDE");
				} else {
					MobclickAgent.onEvent(context,
							"EXPORT_BELOW_OS18_HWEN_SWDE");
				}
			} else {
				if (FxConfig.videoHwDecode) {
					MobclickAgent.onEvent(context,
							"EXPORT_BELOW_OS18_SWEN_HWDE");
				} else {
					MobclickAgent.onEvent(context,
							"EXPORT_BELOW_OS18_SWEN_SWDE");
				}
			}
		}

		// 水印相关统计
		float totalDuration_temp;
		if (FxConfig.globalWatermark) {
			// 获取所有媒体片段的总时长
			totalDuration_temp = mediaDatabase.getTotalDuration() / 1000f;
			MobclickAgent.onEvent(context,
					"EXPORT_NOT_PRO_VERSION_WITH_GLOBAL_WATERMARK");
		}

		if (FxConfig.themeWatermark) {
			MobclickAgent.onEvent(context,
					"EXPORT_NOT_PRO_VERSION_WITH_THEME_WATERMARK");
		}

		// These watermark events are not exclusive, so several can be logged for one export.
		if (!FxConfig.themeWatermark && !VideoEditorApplication.isProVersion()) {
			MobclickAgent.onEvent(context,
					"EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK");
		}

		// 联合全局水印和片段水印判断统计的情况
		if (!FxConfig.themeWatermark && !FxConfig.globalWatermark
				&& !VideoEditorApplication.isProVersion()) {
			MobclickAgent
					.onEvent(context,
							"EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK_GLOBAL_AND_THEME");
		}

		if (VideoEditorApplication.isProVersion()) {
			MobclickAgent.onEvent(context,
					"EXPORT_PRO_VERSION_WITH_NO_WATERMARK");
		}

		// GIF模式特殊处理
		int totalDuration=0;
		
		// A null project leaves the duration at 0, so the GIF limit can't trigger.
		if(mediaDatabase!=null){
			totalDuration=mediaDatabase.getTotalDuration();
		}
		// Over-limit GIF projects go back to EditorClipActivity at clip 0 with a toast, and no
		// export starts. For example, a duration of 45000 redirects, while exactly 30000 passes
		// because the check below uses <=.
		if (totalDuration > 30 * 1000
				&& sourceActivity != null
				&& sourceActivity
						.equalsIgnoreCase("gif_photo_activity")) {
			MobclickAgent.onEvent(context, "OUTPUT_GIF_MODE_BEYOND");
			ToastUtil
					.showToast(getString(R.string.gif_time_limited));
			Intent intent = new Intent(context, EditorClipActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("serializableImgData", mediaDatabase);
			intent.putExtra("editorRenderTime", 0d);
			intent.putExtra("editorClipIndex", 0);
			intent.putExtra("glWidthEditor", glViewWidth);
			intent.putExtra("glHeightEditor",glViewHeight );
			intent.putExtra("load_type", "image/video");
			intent.putExtra("isShareActivityto", true);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		} else {
			if (totalDuration <= 30 * 1000
					&& sourceActivity != null
					&& sourceActivity
							.equalsIgnoreCase("gif_photo_activity")) {
				MobclickAgent.onEvent(context, "OUTPUT_GIF_MODE_BELOW");
			}

			/**
			 * 前后台切换导出
			 */
			if (!FxConfig.useBackgroundExport) {

				// Foreground-only path: start the full-screen export activity, then close this
				// one.
				if (FxConfig.videoHwEncode) {
					MobclickAgent.onEvent(context,
							"EXPORT_HW_ENCODE_BACKGROUND");
				} else {
					MobclickAgent.onEvent(context,
							"EXPORT_SW_ENCODE_FOREGROUND");
				}

				// These extra keys must match what FullScreenExportActivity reads.
				Intent intent = new Intent(ShareActivity.this,
						FullScreenExportActivity.class);

				intent.putExtra("serializableImgData", mediaDatabase);
				intent.putExtra("glViewWidth", glViewWidth);
				intent.putExtra("glViewHeight", glViewHeight);
				intent.putExtra("exportvideoquality", exportMode2);

				// 草稿用参数
				intent.putExtra("name", draftPath);
				intent.putExtra("ordinal", ordinal);

				intent.putExtra("shareChannel", tag);

				intent.putExtra("tag", editMode);
				if (resolveInfo != null) {
					intent.putExtra("paramResolveInfo", resolveInfo);
				}
				// GIF模式用参数
				intent.putExtra(
						"gif_photo_activity",
						sourceActivity);
				intent.putExtra("editor_mode", editorMode);
				startActivity(intent);

				// finish ShareActivity
				finish();

			} else {
				int output_background_type = VideoEditorPrefs
						.getOutputBackgroundType(context, 0);
				// The service is used only when the stored preference is still 0 and software
				// encoding is active.
				if (output_background_type == 0 && !FxConfig.videoHwEncode) {
					// 后台导出
					Intent intent = new Intent(ShareActivity.this,
							FxBgExportService.class);
					intent.putExtra("serializableImgData", mediaDatabase);
					intent.putExtra("glViewWidth", glViewWidth);
					intent.putExtra("glViewHeight", glViewHeight);
					intent.putExtra("exportvideoquality", exportMode2);
					intent.putExtra("shareChannel", tag);
					intent.putExtra("editorType", editorType);
					//草稿用参数
					intent.putExtra("name", draftPath);
					intent.putExtra("ordinal", ordinal);
					intent.putExtra("tag", editMode);
					if (resolveInfo != null) {
						intent.putExtra("paramResolveInfo", resolveInfo);
					}


					//GIF模式用参数
					intent.putExtra(
							"gif_photo_activity",
							sourceActivity);
					intent.putExtra("editor_mode",editorMode);

					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The service gets a static reference to this activity before binding, and
					// this activity is not finished in this branch.
					FxBgExportService.exportActivity = this;
					// BIND_AUTO_CREATE creates the service if needed. Because it is only bound,
					// not started, its lifetime follows this binding.
					bindService(intent, bindConnection,
							Context.BIND_AUTO_CREATE);

					MobclickAgent.onEvent(context,
							"EXPORT_SW_ENCODE_BACKGROUND");
				} else {
					// 记录为前台导出
					if (output_background_type == 0) {
						// A preference of 0 that reaches here because hardware encoding is on gets
						// rewritten to 1, so later exports go foreground without asking.
						VideoEditorPrefs.setOutputBackgroundType(this, 1);
					}
					if (FxConfig.videoHwEncode) {
						MobclickAgent.onEvent(context,
								"EXPORT_HW_ENCODE_BACKGROUND");
					} else {
						MobclickAgent.onEvent(context,
								"EXPORT_SW_ENCODE_FOREGROUND");
					}

					Intent intent = new Intent(ShareActivity.this,
							FullScreenExportActivity.class);
					intent.putExtra("serializableImgData", mediaDatabase);
					intent.putExtra("glViewWidth", glViewWidth);
					intent.putExtra("glViewHeight", glViewHeight);
					intent.putExtra("exportvideoquality", exportMode2);

					intent.putExtra("shareChannel", tag);

					intent.putExtra("name", draftPath);
					intent.putExtra("ordinal", ordinal);

					intent.putExtra("editorType", editorType);
					intent.putExtra("tag", editMode);
					if (resolveInfo != null) {
						intent.putExtra("paramResolveInfo", resolveInfo);
					}
					
					// GIF模式用参数
					intent.putExtra(
							"gif_photo_activity",
							sourceActivity);
					intent.putExtra("editor_mode",editorMode);
					
					startActivity(intent);

					
					// Channel 15 keeps ShareActivity open behind the export activity; every other
					// channel closes it.
					if (tag!=15) {
						// finish ShareActivity
						finish();
					}
				}
			}
		}
	}



	/**
	 * 弹出确认框，确认后用外部应用打开链接
	 */
	public void openLinkDialog(final String link) {
		DialogUtil.showConfirmDialog(context, getString(R.string.editor_text_dialog_title),
				getString(R.string.share_info6), false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(link));

						// The link opens only if some activity can handle it, which avoids
						// ActivityNotFoundException when no handler exists.
						if (intent.resolveActivity(getPackageManager()) != null) {
							startActivity(intent);
						}
					}
				});
	}



	@Override
	public void onBackPressed() {

		LogUtil.logInfo(
				"ShareActivity",
				"ShareActivity.onBackPressed() is called~ FxBgExportService.isExportingVideos:"
						+ FxBgExportService.isBackgroundExporting);
		// An active export task is cancelled first; its notification is cleared after finish().
		if (VideoEditorApplication.getInstance().exportTask != null) {
			ExportNotifier.cancelExport(this, null, 0, "video export cancel");
			finish();
			ExportNotifier.clearExportNotification(context);
		} else if (FxBgExportService.isBackgroundExporting) {
			// While the background service is exporting, back only sends it message 2, and the
			// activity stays open.
			sendMessageToService2(2);
		} else {
			if (isDraft) {// 草稿导出完返回MyStudio界面，需要更新数据
				MyStudioActivity.shouldRefresh = true;
			}
			if (editMode == 3 || editMode == 4) {
				// 转换GIF界面同时退出所有界面
				VideoEditorApplication.exitApplication(ShareActivity.this);
			} else if (outputPath != null && outputPath.endsWith(".mp3")) {
				// 音乐导出，返回到MyNewMp3Activity界面
				startActivity(new Intent(ShareActivity.this,
						MyNewMp3Activity.class));
				finish();
			} else {
				// Any existing MyStudioActivity is closed first, so the branches below that open
				// it start a fresh instance.
				if (MyStudioActivity.instance != null) {
					MyStudioActivity.instance.finish();
					MyStudioActivity.instance = null;
				}
				if (exportMode == 1 && !TextUtils.isEmpty(editorType)) {
					exportActive = true;
					// Calls the superclass finish directly, after marking exportActive and before
					// clearing the static instance.
					super.finish();
					instance = null;
				} else if (exportMode == 4) {
					finish();
				} else {// 返回到草稿箱
					Intent intent = new Intent(context,
							MyStudioActivity.class);
					
					// 0:导出 1:保存草稿
					if (exportMode == 2) {
						intent.putExtra("REQUEST_CODE", 0);
					} else {	
						ToastUtil.showToast(R.string.draft_saved,-1,0);
						intent.putExtra("REQUEST_CODE", 1);
					}

					startActivity(intent);
					finish();
				}

			}
			LogUtil.logInfo("cxs", "onBackPressed2");
		}
	}


}
