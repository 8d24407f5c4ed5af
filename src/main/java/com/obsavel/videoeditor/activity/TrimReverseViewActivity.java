/*
 * Receives a video from another app by share, edit or view intent and, after checking that it can
 * be handled, opens the trim editor in video_reverse mode. onCreate initializes the application,
 * then calls loadPathFromIntent to fill filePath. Ads are set up once after a successful parse.
 * The path is then checked in order for extension, existence, size support and encoder support,
 * with no compression-app redirect in this entry point. Any failed check shows a toast, logs an
 * event and closes the activity; success starts TrimActivity and finishes.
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
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;

public class TrimReverseViewActivity extends BaseActivity {

	private Activity activity;
	private Context context;
	private Handler handler;

	private String filePath = "";
	/**
	 * Passed to TrimActivity as editor_type, which selects reverse mode there instead of plain
	 * trimming.
	 */
	private final String editorType = "video_reverse";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;
		handler = new Handler();
		// Static and application configuration must be ready before FxConfig and the helper checks
		// are used below.
		VideoEditorApplication.getInstance().refreshSettings();
		VideoEditorApplication.getInstance();
		boolean parseSuccess = loadPathFromIntent();
		// The shared static flag makes ad initialization happen only once, whichever entry
		// activity first parses a valid intent.
		if (parseSuccess && !AdsInitUtil.is_ads_init) {
			AdsInitUtil.is_ads_init = true;
			AdsInitUtil.initAllAds(context, handler);
		}
		if (parseSuccess && !TextUtils.isEmpty(filePath)) {
			// Takes the text after the last slash, or the whole path if there is none, e.g.
			// "/dcim/clip.mp4" gives "clip.mp4".
			String title = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
			// Unlike the trim entry points, there is no redirect for unsupported formats here; a
			// bad extension simply closes the activity.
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
				// initSettingConfig runs when the flag is 0, so setting configuration is loaded
				// before the size and encoder checks.
				if (FxConfig.settingConfigFlag == 0) {
					VideoEditorApplication mVideoEditorApplication = (VideoEditorApplication) getApplicationContext();
					mVideoEditorApplication.refreshSettings();
				}

				// When the size check fails, the activity shows the too-big-video toast and
				// closes.
				boolean bmpSupported = LocaleUtil.isVideoSupported(filePath);
				if (!bmpSupported) {
					ToastUtil.showToastRes(R.string.too_big_video, -1,
							1);
					VideoEditorApplication.finishActivity(activity);
					MobclickAgent.onEvent(context,
							"TRIM_ACTIVITY_ACTION_VIEW_FAIL",
							"VIDEO_IS_SUPPORTED_OR_NOTBMP");
				} else {

					// Tools.prepare is called just before the video info is read; the result is
					// passed to the encoder-format check.
					Tools.prepare();
					int[] currentInfoArray = Tools.getVideoRealWidthHeight(filePath);
					boolean videoEnSupport = SystemUtility.isSupportVideoEnFormat(
							filePath, currentInfoArray);
					if (!videoEnSupport) {
						ToastUtil.showToast(getResources().getString(R.string.unregnizeformat),
								-1, 1);
						MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL",
								"VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimReverseViewActivity");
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
						// TrimActivity receives a one-item playlist, selected index 0, the file
						// name and path, and editor_type set to video_reverse.
						Intent intent = new Intent(TrimReverseViewActivity.this,
								TrimActivity.class);
						ArrayList<String> clipPathList = new ArrayList<String>();
						clipPathList.add(filePath);
						intent.putExtra("editor_type", editorType);
						intent.putExtra("selected", 0);
						intent.putExtra("playlist", clipPathList);
						intent.putExtra("name", title);
						intent.putExtra("path", filePath);
						startActivity(intent);
						// The event name matches the one used by the compress-send branch of the
						// fast-trim entry.
						MobclickAgent.onEvent(context,
								"TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
						finish();
					}
				}
			}
		}else{
			// Parsing failed or gave an empty path, so the activity logs the failure and finishes.
			MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
			finish();
		}
		
	}

	/**
	 * Sets filePath from the launching intent and reports whether a non-null path was found;
	 * EXTRA_STREAM serves send and edit actions, the data URI serves VIEW, and other actions get
	 * the unavailable-video toast.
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
					// A multiple-share intent brings a list; single URIs are wrapped so one loop
					// covers both.
					if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
						uris = extras
								.getParcelableArrayList(Intent.EXTRA_STREAM);
					} else {
						Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
						if (null != uri) {
							uris.add(uri);
						}
					}
					if (uris == null || uris.size() == 0) {
						return false;
					}
					// Each pass replaces filePath, leaving the last URI's resolved path, or null
					// if it could not be resolved.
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
					// Exceptions are logged and end in the toast and a false result below.
					LogUtil.logError("VIDEO EDITOR", e.toString());
				}
			} else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
			}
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
		// Back closes through the application helper rather than the default handling.
		VideoEditorApplication.finishActivity(activity);
	}

}
