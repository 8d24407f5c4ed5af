/*
 * Takes a video handed over by another app through a share, edit or view intent, checks that the
 * app can open it, and forwards it to the quick-trim editor before closing itself. onCreate first
 * initializes the application and its static configuration. It then calls loadPathFromIntent,
 * which fills the filePath field and reports whether it succeeded. Only after a successful parse
 * are ads set up and the file run through a chain of checks: unsupported-format redirect,
 * extension, existence, size support and encoder support. A failed check shows a toast, logs an
 * analytics event and closes the activity. On success the activity starts the editor with a
 * one-clip playlist and then finishes.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.helper.AppInstallChecker;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;

public class TrimFastViewActivity extends BaseActivity {

	/**
	 * This field and context both point to this instance once onCreate runs; helpers below take
	 * one type or the other.
	 */
	private Activity activity;
	private Context context;
	/**
	 * Created on the thread running onCreate and passed only to ad initialization.
	 */
	private Handler handler;

	/**
	 * Starts as an empty string; loadPathFromIntent overwrites it, and onCreate rejects an empty
	 * value even when parsing reported success.
	 */
	private String filePath = "";
	/**
	 * Passed to the next screen as the editor_type extra and compared below to choose which editor
	 * opens.
	 */
	private final String editorType = "trim";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;
		handler = new Handler();
		// Application state and static configuration are set up before any check below reads
		// FxConfig or application helpers.
		VideoEditorApplication.getInstance().refreshSettings();
		VideoEditorApplication.getInstance();
		// Every later step depends on filePath, so parsing comes first; a false result goes
		// straight to the final else, which logs a failure event and finishes.
		boolean parseSuccess = loadPathFromIntent();
		// The static flag is set before initAllAds runs, and the sibling entry activities test the
		// same flag, so ads are initialized at most once per process whichever one starts first.
		if (parseSuccess && !AdsInitUtil.is_ads_init) {
			AdsInitUtil.is_ads_init = true;
			AdsInitUtil.initAllAds(context, handler);
		}
		if (parseSuccess && !TextUtils.isEmpty(filePath)) {
			// Formats that Tools flags as unsupported go to a separate compression app, opened by
			// package name when installed; otherwise a web page is opened through openUrl.
			if (Tools.isUnsupportedFormat(filePath)) {
				// 显示格式不支持，引到压缩
				ToastUtil.showToast(
						getResources().getString(R.string.unregnizeformat), -1,
						1);
				if (AppInstallChecker.isInstalled(context)) {
					// 压缩已经安装
					MobclickAgent.onEvent(context,
							"NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
					AppInstallChecker.open(this);
					finish();
				} else {
					// 压缩没有安装
					MobclickAgent.onEvent(context,
							"NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
					VideoEditorApplication.getInstance().openMarketLink(activity,
							"https://goo.gl/uWPD21");
					finish();
				}
			} else {
				// The title is the text after the last slash, e.g. "/sdcard/a.mp4" gives "a.mp4";
				// with no slash lastIndexOf returns -1, so the whole path becomes the title.
				String title = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
				// Only the file name is checked here, before the file itself is read; the failure
				// event records that name.
				if (!SystemUtility.isSupVideoFormatPont(title)) {
					// 显示格式不支持
					ToastUtil.showToast(
							getResources().getString(R.string.unregnizeformat), -1,
							1);
					MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL",
							title);
					VideoEditorApplication.finishActivity(activity);
				} else if (FileUtil.isFileMissing(context, filePath, false)) {
					// 如果文件被删除
					VideoEditorApplication.finishActivity(activity);
				} else {
					// A settingConfigFlag of 0 makes the application run initSettingConfig, so
					// that setting configuration is loaded before the video checks that follow.
					if (FxConfig.settingConfigFlag == 0) {
						// The cast requires the application context to be a
						// VideoEditorApplication; any other type would throw ClassCastException.
						VideoEditorApplication mVideoEditorApplication = (VideoEditorApplication) getApplicationContext();
						mVideoEditorApplication.refreshSettings();
					}

					// A false result stops here with the too-big-video toast; the event label
					// tells this failure apart from the later ones.
					boolean bmpSupported = LocaleUtil.isVideoSupported(filePath);
					if (!bmpSupported) {
						ToastUtil.showToastRes(R.string.too_big_video, -1,
								1);
						VideoEditorApplication.finishActivity(activity);
						MobclickAgent.onEvent(context,
								"TRIM_ACTIVITY_ACTION_VIEW_FAIL",
								"VIDEO_IS_SUPPORTED_OR_NOTBMP");
					} else {

						// Tools.prepare is called immediately before the video's info array is
						// read; that array is then handed to the encoder-format check and used by
						// the size check.
						Tools.prepare();
						int[] currentInfoArray = Tools.getVideoRealWidthHeight(filePath);
						boolean videoEnSupport = SystemUtility.isSupportVideoEnFormat(
								filePath, currentInfoArray);
						// Encoder rejection ends the flow with the unrecognized-format toast and
						// an event label that names this activity.
						if (!videoEnSupport) {
							ToastUtil.showToast(getResources().getString(R.string.unregnizeformat),
									-1, 1);
							MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL",
									"VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimFastViewActivity");
							VideoEditorApplication.finishActivity(activity);
						} else if (!bmpSupported
								&& currentInfoArray[0] * currentInfoArray[1] > (FxConfig.maxVideoWidth + 8)
										* (FxConfig.maxVideoHeight + 8)) {
							ToastUtil.showToastRes(R.string.too_big_video, -1,
									1);
							VideoEditorApplication.finishActivity(activity);
							MobclickAgent.onEvent(context,
									"TRIM_ACTIVITY_ACTION_VIEW_FAIL",
									"TOO_BIG_VIDEO");
						} else {
							
							// editor_type picks the target screen; every branch sends the same
							// extras: a one-item playlist, selected index 0, the file name and the
							// full path.
							if(TextUtils.equals(editorType, "trim")){
								//快剪
								Intent intent = new Intent(TrimFastViewActivity.this,
										TrimQuickActivity.class);
								// The editor takes a list of clips, and this entry point always
								// supplies exactly one.
								ArrayList<String> clipPathList = new ArrayList<String>();
								clipPathList.add(filePath);
								intent.putExtra("editor_type",editorType);
								intent.putExtra("selected", 0);
								intent.putExtra("playlist", clipPathList);
								intent.putExtra("name", title);
								intent.putExtra("path", filePath);
								startActivity(intent);
								MobclickAgent.onEvent(context,
										"TRIM_FAST_ACTIVITY_ACTION_VIEW");
								// finish() after startActivity removes this entry screen, so
								// pressing Back in the editor does not return to it.
								finish();
							}else if(TextUtils.equals(editorType, "mp3")){
								//没有音频，不能进入编辑界面
								if (videoEnSupport && currentInfoArray[4] == 0) {
									ToastUtil.showToastRes(R.string.mp4_noaudio_notsupport,
											-1, 1);
								} else {
									Intent intent = new Intent(TrimFastViewActivity.this,
											TrimActivity.class);
									ArrayList<String> clipPathList = new ArrayList<String>();
									clipPathList.add(filePath);
									intent.putExtra("editor_type",editorType);
									intent.putExtra("selected", 0);
									intent.putExtra("playlist", clipPathList);
									intent.putExtra("name", title);
									intent.putExtra("path", filePath);
									intent.putExtra("trimaudio", 1);
									MobclickAgent.onEvent(context,
											"TRIM_MP3_ACTIVITY_ACTION_VIEW");
									startActivity(intent);
									finish();
								}
							}else if(TextUtils.equals(editorType, "compress")){
								//压缩
								Intent intent = new Intent(TrimFastViewActivity.this,
										TrimActivity.class);
								ArrayList<String> clipPathList = new ArrayList<String>();
								clipPathList.add(filePath);
								intent.putExtra("editor_type",editorType);
								intent.putExtra("selected", 0);
								intent.putExtra("playlist", clipPathList);
								intent.putExtra("name", title);
								intent.putExtra("path", filePath);
								startActivity(intent);
								MobclickAgent.onEvent(context,
										"TRIM_COMPRESS_ACTIVITY_ACTION_VIEW");
								finish();
							}else if(TextUtils.equals(editorType, "compress_send")){
								//压缩send
								Intent intent = new Intent(TrimFastViewActivity.this,
										TrimActivity.class);
								ArrayList<String> clipPathList = new ArrayList<String>();
								clipPathList.add(filePath);
								intent.putExtra("editor_type",editorType);
								intent.putExtra("selected", 0);
								intent.putExtra("playlist", clipPathList);
								intent.putExtra("name", title);
								intent.putExtra("path", filePath);
								startActivity(intent);
								MobclickAgent.onEvent(context,
										"TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
								finish();
							}
						}
					}
				}
			}
		} else {
			// Reached when parsing failed or gave an empty path; no toast is shown here, although
			// loadPathFromIntent may already have shown one.
			MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
			finish();
		}
	}

	/**
	 * Fills filePath from the launching intent and returns whether a path was found. SEND,
	 * SEND_MULTIPLE and EDIT read Intent.EXTRA_STREAM, while VIEW reads the data URI. Any other
	 * action shows the unavailable-video toast, and a null action returns false without one.
	 */
	protected boolean loadPathFromIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		if (action == null) {
			return false;
		}
		if (action.equals(Intent.ACTION_SEND)
				|| action.equals(Intent.ACTION_SEND_MULTIPLE)
				|| action.equals(Intent.ACTION_EDIT)) {
			Bundle extras = intent.getExtras();
			if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
				try {
					ArrayList<Uri> uris = new ArrayList<Uri>();
					// SEND_MULTIPLE carries a list of URIs; the other actions carry one, which is
					// wrapped in a list so that both cases share the loop.
					if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
						uris = extras
								.getParcelableArrayList(Intent.EXTRA_STREAM);
					} else {
						Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
						if (null != uri) {
							uris.add(uri);
						}
					}
					// getParcelableArrayList can return null, so null and empty lists both return
					// false before the loop runs.
					if (uris == null || uris.size() == 0) {
						return false;
					}
					// Each URI overwrites filePath, so when several items are shared only the last
					// one's path, or null, is kept.
					for (Uri uri : uris) {
						filePath = FileUtil.getSendPathFromUri(context, uri);
						LogUtil.logDebug("VIDEO EDITOR", "sendPath-->" + filePath);
						if (filePath == null) {
							if (uri.toString().contains("file://")) {
								filePath = uri.getPath();
							}
						}
					}
					if (filePath != null) {
						return true;
					}
				} catch (Exception e) {
					// Any exception is logged and then falls through to the unavailable-video
					// toast and a false result.
					LogUtil.logError("VIDEO EDITOR", e.toString());
				}
			} else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
			} 
			// Reached when EXTRA_STREAM is absent, including when only EXTRA_TEXT is present, or
			// when no usable path came out of it.
			ToastUtil.showToast(getResources().getString(R.string.unvailable_video), -1,
					1);
			return false;

		} else if(action.equals(Intent.ACTION_VIEW)){
			Uri uri = intent.getData();
			if(null == uri){
				return false;
			}
			filePath = FileUtil.getPathFromUri(context, intent.getData());
			if(null == filePath){
				if(uri.toString().contains("file://")){
					filePath = uri.getPath();
				}	
			}
			if(null == filePath){
				return false;
			}else{
				return true;
			}
		}
		ToastUtil.showToast(getResources().getString(R.string.unvailable_video), -1,
				1);
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back closes the activity through the application helper instead of the default back
		// handling.
		VideoEditorApplication.finishActivity(activity);
	}

}
