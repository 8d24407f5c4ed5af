/*
 * Receives a video from another app by share, edit or view intent and, once the app is known to
 * support it, opens the multi-clip selection screen with that video preloaded. onCreate
 * initializes the application, then calls loadPathFromIntent, which resolves the intent into the
 * filePath field. After a successful parse, ads are set up once and the path goes through a fixed
 * order of checks: format redirect, extension, file existence, size support and encoder support.
 * Each failure shows a toast, logs an event and closes the activity, while success starts the
 * selection screen and finishes.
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

public class TrimMultiViewActivity extends BaseActivity {

	private Activity activity;
	private Context context;
	private Handler handler;
	/**
	 * Sent on as editor_type so the selection screen knows it was opened for multi-clip trimming.
	 */
	private final String editorType = "multi_trim";

	/**
	 * Empty until loadPathFromIntent sets it; an empty or null value ends in the failure branch of
	 * onCreate.
	 */
	private String filePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;
		handler = new Handler();
		// Application and static configuration are initialized before parsing, because the checks
		// below read FxConfig and application helpers.
		VideoEditorApplication.getInstance().refreshSettings();
		VideoEditorApplication.getInstance();

		boolean parseSuccess = loadPathFromIntent();

		// The is_ads_init flag is static and shared with the other entry activities; setting it
		// before initAllAds keeps a second launch from initializing ads again.
		if (parseSuccess && !AdsInitUtil.is_ads_init) {
			AdsInitUtil.is_ads_init = true;
			AdsInitUtil.initAllAds(context, handler);
		}

		if(parseSuccess && !TextUtils.isEmpty(filePath)){
			// Unsupported formats leave the flow here: the compression app is opened when
			// installed, otherwise openUrl opens a web page.
			if (Tools.isUnsupportedFormat(filePath)) {
				// 显示格式不支持，引到压缩
				ToastUtil.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
				if (AppInstallChecker.isInstalled(context)) {
					// 压缩已经安装
					MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
					AppInstallChecker.open(this);
					finish();
				} else {
					// 压缩没有安装
					MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
					VideoEditorApplication.getInstance().openMarketLink(activity, "https://goo.gl/uWPD21");
					finish();
					
				}
			} else {
				// The name after the last slash, e.g. "/storage/v.mkv" gives "v.mkv", is used for
				// the extension check and sent as the name extra.
				String title = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
				if (!SystemUtility.isSupVideoFormatPont(title)) {
					// 显示格式不支持
					ToastUtil.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
					MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", title);
					VideoEditorApplication.finishActivity(activity);
				} else if (FileUtil.isFileMissing(context, filePath, false)) {
					// 如果文件被删除
					VideoEditorApplication.finishActivity(activity);
				} else {
					// A flag of 0 triggers initSettingConfig on the application so that setting
					// configuration is loaded before the video checks.
					if (FxConfig.settingConfigFlag == 0) {
						VideoEditorApplication mVideoEditorApplication = (VideoEditorApplication) getApplicationContext();
						mVideoEditorApplication.refreshSettings();
					}

					boolean bmpSupported = LocaleUtil.isVideoSupported(filePath);
					if (!bmpSupported) {
						ToastUtil.showToastRes(R.string.too_big_video, -1, 1);
						VideoEditorApplication.finishActivity(activity);
						MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_IS_SUPPORTED_OR_NOTBMP");
					} else {

						// The info array read here feeds the encoder-format check just below.
						Tools.prepare();
						int[] currentInfoArray = Tools.getVideoRealWidthHeight(filePath);
						boolean videoEnSupport = SystemUtility.isSupportVideoEnFormat(filePath, currentInfoArray);
						// Failure logs an event label that names this activity, so analytics can
						// tell which entry point rejected the video.
						if (!videoEnSupport) {
							ToastUtil.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
							MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimMultiViewActivity");
							VideoEditorApplication.finishActivity(activity);
						} else if (!bmpSupported
								&& currentInfoArray[0] * currentInfoArray[1] > (FxConfig.maxVideoWidth + 8) * (FxConfig.maxVideoHeight + 8)) {
							ToastUtil.showToastRes(R.string.too_big_video, -1, 1);
							VideoEditorApplication.finishActivity(activity);
							MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "TOO_BIG_VIDEO");
						} else {
							// Unlike the single-trim entry points, this one opens the multi-clip
							// selection screen with the one path as its starting playlist.
							Intent intent = new Intent(TrimMultiViewActivity.this, TrimMultiSelectClipActivity.class);
							ArrayList<String> clipPathList = new ArrayList<String>();
							clipPathList.add(filePath);
							intent.putExtra("editor_type", editorType);
							intent.putExtra("selected", 0);
							intent.putExtra("playlist", clipPathList);
							intent.putExtra("name", title);
							intent.putExtra("path", filePath);
							startActivity(intent);
							MobclickAgent.onEvent(context, "Video_outactivity_click_Ultracut");
							// Finishing after the launch keeps this routing screen off the back
							// stack.
							finish();
						}
					}
				}
			}
		}else{
			// A failed parse or an empty path ends with a failure event and finish().
			MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
			finish();
		}
		
	}

	/**
	 * Resolves the launching intent into filePath and returns true only for a non-null path. The
	 * send-type actions read EXTRA_STREAM, VIEW reads the data URI, and unknown actions show the
	 * unavailable-video toast.
	 */
	protected boolean loadPathFromIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		if (action == null) {
			return false;
		}
		if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE) || action.equals(Intent.ACTION_EDIT)) {
			Bundle extras = intent.getExtras();
			if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
				try {
					ArrayList<Uri> uris = new ArrayList<Uri>();
					// A multiple-share intent carries a URI list; a single URI is wrapped in a new
					// list so one loop handles both.
					if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
						uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
					} else {
						Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
						if (null != uri) {
							uris.add(uri);
						}
					}
					// A missing list (null) or an empty one returns false without a toast.
					if (uris == null || uris.size() == 0) {
						return false;
					}
					// filePath is overwritten on every pass, so only the last URI's result
					// survives the loop.
					for (Uri uri : uris) {
						filePath = FileUtil.getSendPathFromUri(context, uri);
						if (filePath == null) {
							LogUtil.logError("VIDEO EDITOR", "intent.getDataString is null!222");
							if (uri.toString().contains("file://")) {
								filePath = uri.getPath();
							}
						}
					}
					if (filePath != null) {
						return true;
					}
				} catch (Exception e) {
					// An exception while reading extras is logged, and control falls through to
					// the toast and false.
					LogUtil.logError("VIDEO EDITOR", e.toString());
				}
			} else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
			}
			ToastUtil.showToast(getResources().getString(R.string.unvailable_video), -1, 1);
			return false;

		} else if (action.equals(Intent.ACTION_VIEW)) {
			Uri uri = intent.getData();
			if (null == uri) {
				return false;
			}
			filePath = FileUtil.getPathFromUri(context, uri);
			if (null == filePath) {
				if (uri.toString().contains("file://")) {
					filePath = uri.getPath();
				}
			}
			if (null == filePath) {
				return false;
			} else {
				return true;
			}
		}
		ToastUtil.showToast(getResources().getString(R.string.unvailable_video), -1, 1);
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back is routed through the application's close helper.
		VideoEditorApplication.finishActivity(activity);
	}

}
