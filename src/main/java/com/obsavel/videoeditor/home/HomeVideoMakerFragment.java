/*
 * Home page that lays out the video-maker entry tiles, sizes its banner, top and bottom areas from
 * the screen height, and sends each tile tap to a tool screen: editor chooser, trim, compress,
 * camera, material centre, my studio or the MP3 popup. Each gated tile first checks whether a VIP
 * promotion may be shown; if so it starts GoogleVipPromotionsActivity with a request code from 1
 * to 7, and onActivityResult maps that code back to the same open method. The static loadType is
 * shared with loadClip, which turns a saved recording path into a MediaDatabase and opens
 * EditorActivity. Views must be inflated and bound in onCreateView before any click or resume
 * handler runs.
 */
package com.obsavel.videoeditor.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.facebook.ads.NativeAd;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ActivityLauncher;
import com.obsavel.videoeditor.activity.BaseFragment;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.GoogleVipPromotionsActivity;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.MaterialActivity;
import com.obsavel.videoeditor.activity.MyStudioActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.AppPowerWallControl;
import com.obsavel.videoeditor.ads.BaiDuAdVipNew;
import com.obsavel.videoeditor.ads.BatMobiNativeAdVipNew;
import com.obsavel.videoeditor.ads.FaceBookNativeAdPopHome;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.Mp3ConvertPopup;
import com.obsavel.videoeditor.tool.NativeAdPopup;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.ImageOptionsUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * 首页5——视频制作的Fragment
 */
public class HomeVideoMakerFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Inflated layout; initViews, showGiftPromotion and the MP3 popup look their views up here, so
	 * it must be set before any of them runs.
	 */
	private View rootView;

	/** 广告的布局位置控件的高度 */
	private int homeAdHeight = 0;
	/**
	 * Host activity stored in onAttach; the click handlers and open methods pass it as the context
	 * for intents and analytics events.
	 */
	public Activity activity;

	/** 顶部布局 */
	private RelativeLayout topLayout, bottomLayout;
	/** logo图标 */
	private ImageView logoView;
	/** 设置按钮 */
	private ImageView settingButton;
	private ImageView giftButton;
	private RelativeLayout cameraLayout;
	private ImageView videoEditButton;
	private RelativeLayout trimLayout;
	private RelativeLayout compressLayout;
	private RelativeLayout mp3Layout;
	private RelativeLayout materialMoreLayout;
	private RelativeLayout myStudioMoreLayout;
	private RelativeLayout gifLayout;
	/** 最新界面广告 */
	private ViewFlipper advFlipper;
	private RelativeLayout advView;
	/** 启动的媒体类型 */
	public static String loadType = "";
	/**
	 * Display options for banner images, built in initViews with the default banner drawable.
	 */
	private DisplayImageOptions adImageOptions;
	/**
	 * Path of a captured clip; it is written to the saved state and cleared once loadClip has
	 * opened the editor.
	 */
	private String recordPath;
	/**
	 * Static, so it is shared by every instance of the fragment; onActivityCreated checks it
	 * before reloading a restored path, and sets it true once a reload has run.
	 */
	private static boolean recordHandled = false;
	private ImageView adIcon;

	private ImageView settingRedDot;

	/**
	 * The activity is stored before the superclass call, so it is available as soon as attachment
	 * starts.
	 */
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is not attached to container here because the fragment manager adds it later.
		rootView = inflater.inflate(R.layout.fragment_home_movie_maker_005, container, false);

		// initViews must run before bindClickListeners, because binding dereferences the views
		// found there.
		initViews();
		bindClickListeners();

		return rootView;
	}

	private int placeholderHeight = 0;

	/**
	 * 初始化控件
	 */
	private void initViews() {

		topLayout = (RelativeLayout) rootView.findViewById(R.id.rl_home_top);

		logoView = (ImageView) rootView.findViewById(R.id.iv_home_logo);
		settingButton = (ImageView) rootView.findViewById(R.id.iv_setting);
		settingRedDot = (ImageView) rootView.findViewById(R.id.iv_setting_read);

		/** 下方广告 */
		advView = (RelativeLayout) rootView.findViewById(R.id.home_adv_view5);

		bottomLayout = (RelativeLayout) rootView.findViewById(R.id.home_bottom);

		// 设置图片加载属性
		adImageOptions = ImageOptionsUtil.createOptions(R.drawable.home_adv_default, true, true, true);

		// Heights are scaled from a 1920-pixel design height, multiplying before dividing to keep
		// integer precision: on a 1280-pixel screen the banner gets 1280*600/1920 = 400 px.
		homeAdHeight = VideoEditorApplication.screenHeight * 600 / 1920;

		advView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, homeAdHeight));

		// Bottom area pinned to the parent's bottom; with a 1280-pixel screen it is 1280*296/1920
		// = 197 px after integer truncation.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				VideoEditorApplication.screenHeight * 296 / 1920);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayout.setLayoutParams(lp);

		// Top bar uses 82 + 65 = 147 design units, so 98 px on a 1280-pixel screen.
		topLayout.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,VideoEditorApplication.screenHeight * (82 + 65)/1920));

		advFlipper = (ViewFlipper) rootView.findViewById(R.id.home_advFlipper);

		videoEditButton = (ImageView) rootView.findViewById(R.id.fl_home_video_edit);
		cameraLayout = (RelativeLayout) rootView.findViewById(R.id.rl_home_camera);
		giftButton = (ImageView) rootView.findViewById(R.id.rl_gift);
		trimLayout = (RelativeLayout) rootView.findViewById(R.id.rl_home_trim);
		compressLayout = (RelativeLayout) rootView.findViewById(R.id.compress_video_layout);
		mp3Layout = (RelativeLayout) rootView.findViewById(R.id.video_to_mp3_layout);
		materialMoreLayout = (RelativeLayout) rootView.findViewById(R.id.tv_home_material_more);
		myStudioMoreLayout = (RelativeLayout) rootView.findViewById(R.id.tv_home_mystudio_more);
		gifLayout =  (RelativeLayout) rootView.findViewById(R.id.gif_item_layout);

		// Ad badge icon, made visible again on every resume.
		adIcon = (ImageView) rootView.findViewById(R.id.im_homead_icon_ad);


	}

	/** 添加控件监听事件 */
	private void bindClickListeners() {
		// Every tile shares this fragment as its listener; onClick tells them apart by view id.
		videoEditButton.setOnClickListener(this);
		trimLayout.setOnClickListener(this);
		cameraLayout.setOnClickListener(this);
		materialMoreLayout.setOnClickListener(this);
		gifLayout.setOnClickListener(this);
		myStudioMoreLayout.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		giftButton.setOnClickListener(this);
		compressLayout.setOnClickListener(this);
	}

	/**
	 * 返回键是否由本页处理
	 */
	@Override
	public boolean onBackPressed() {
		// Always false: back presses are left to the host.
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.log("HomeVideoMakerFragment5", "onActivityCreated===>" + savedInstanceState);
		super.onActivityCreated(savedInstanceState);
		// 获取选择的原始视频文件路径
		if (savedInstanceState != null) {
			// Restores the path saved by onSaveInstanceState so a recording made before the
			// fragment was recreated can still be opened.
			recordPath = savedInstanceState.getString("recordPath");
			if (!recordHandled) {
				// Null or empty paths are skipped, so a normal start with no capture never calls
				// loadClip.
				if (recordPath != null && !"".equals(recordPath)) {
					loadClip(recordPath);
					savedInstanceState.putString("recordPath", "");
					recordHandled = true;
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogUtil.log("HomeVideoMakerFragment5", "onSaveInstanceState===>");
		super.onSaveInstanceState(outState);
		// Saved after the superclass call so it is stored alongside the framework's own state and
		// read back in onActivityCreated.
		outState.putString("recordPath", recordPath);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.log("HomeVideoMakerFragment5", "isVisibleToUser=" + isVisibleToUser);
		// Fires the page-entry analytics event only when the page becomes visible, not when it is
		// hidden.
		if (isVisibleToUser == true) {
			// UMENG统计用户数据
			MobclickAgent.onEvent(getActivity(), "INTO_MAINPAGE");
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onPause() {
		LogUtil.log("HomeVideoMakerFragment5", "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		LogUtil.log("HomeVideoMakerFragment5", "onResume");
		super.onResume();
		// Preload runs on every resume, so the promotion wall is requested again each time the
		// page returns.
		preloadMobVista();
		// Debug builds only get a toast naming the ad SDK version.
		if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
			ToastUtil.show("百度广告SDK版本：V1.0.9.5");
		}
		adIcon.setVisibility(View.VISIBLE);

	}

	/** 从VIP推广界面返回后执行对应的功能 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The result code and returned intent are ignored: whatever happened on the promotion
		// screen, the request code alone picks the feature the user originally tapped.
		super.onActivityResult(requestCode, resultCode, intent);
		Intent intentEditor = new Intent();
		JSONObject json = new JSONObject();
		// Request codes match onClick: 1 camera, 2 trim, 3 material centre, 4 MP3 popup (from the
		// GIF tile), 5 compress, 6 my studio, 7 video editor; unknown codes do nothing.
		switch (requestCode) {
		case 1:
			openCamera(json);
			break;
		case 2:
			openTrim(intentEditor);
			break;
		case 3:
			openMaterialMore();
			break;
		case 4:
			showConvertToMp3Popup();

			break;
		case 5:
			openCompress(intentEditor);
			break;
		case 6:
			openMyStudio();
			break;
		case 7:
			openVideoEditor(intentEditor);
			break;
		default:

			break;
		}
	}

	/**
	 * Builds a MediaDatabase in the cache directory, adds the clip with the current loadType, and
	 * either shows the error for the returned code or opens EditorActivity with the database.
	 */
	private void loadClip(String path) {
		String cacheDir = PathConfig.getDirPath(3);
		String infoPath = PathConfig.getTempDirPath();
		File mediaDir = new File(cacheDir);
		if (!mediaDir.exists()) {
			// The cache directory is created first, since the MediaDatabase is built over it.
			mediaDir.mkdirs();
		}
		final MediaDatabase mMediaDB = new MediaDatabase(cacheDir, infoPath);
		// Codes 1 to 7 each stop with a toast or dialog; any other code means the clip was added
		// and the editor opens.
		switch (mMediaDB.addClip(path, loadType, true)) {
		case 1:
			ToastUtil.show(getResources().getString(R.string.too_big_video), -1, 1);
			break;
		case 2:
			ToastUtil.show(getResources().getString(R.string.unregnizeformat), -1, 1);
			break;
		case 3:
			ToastUtil.show(getResources().getString(R.string.unregnizeformat), -1, 1);
			break;
		case 4:
			ToastUtil.show(R.string.exceed_cliplimit, -1, 1);
			break;
		case 5:
			ToastUtil.show(R.string.exceed_cliplimit_video, -1, 1);
			break;
		case 6:
			// Only "image" or "video" load types get a toast here; any other loadType returns with
			// no message.
			if ("image".equals(loadType)) {
				ToastUtil.show(R.string.add_video_format, -1, 1);
			} else if ("video".equals(loadType)) {
				ToastUtil.show(R.string.add_video_format, -1, 1);
			}
			break;
		case 7:
			// Code 7 opens the purchase dialog instead of the editor.
			show4kPurchaseDialog();
			break;
		default:
			Intent intent = new Intent();
			intent.setClass(getActivity(), EditorActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("load_type", loadType);
			bundle.putString("editor_type", "editor_video");
			// The whole database travels as a Serializable extra, so EditorActivity receives the
			// clip just added.
			bundle.putSerializable("serializableImgData", mMediaDB);
			intent.putExtras(bundle);
			ArrayList<String> playlist = new ArrayList<String>();
			// The playlist holds at most the first clip's path; an empty clip array gives an empty
			// playlist, still with selected index 0.
			if (mMediaDB.getClipArray().size() > 0) {
				playlist.add(mMediaDB.getClipArray().get(0).path);
			}
			intent.putExtra("selected", 0);
			intent.putExtra("playlist", playlist);
			intent.putExtra("is_from_editor_choose", true);
			startActivity(intent);
			// Clears the pending URI and recordPath after launch, so a later state restore does
			// not open the same clip again.
			MainActivity.sPendingUri = null;
			recordPath = "";
			break;

		}

	}

	/**
	 * Shows the confirm dialog whose positive button starts the pro purchase flow with a tracking
	 * parameter, then restyles the dialog's buttons.
	 */
	public void show4kPurchaseDialog() {
		MobclickAgent.onEvent(getActivity(), "EDITORCHOOSE_4KVIDEO_PRO_CLICK");
		String positiveBtn = getString(R.string.setting_purchase);
		String cancelBtn = getString(R.string.choose_4k_buypro_title);
		String message = getString(R.string.choose_4k_buypro_content);
		Dialog dialog = null;
		// The cancel-button string is passed as the dialog title; the positive button's text is
		// replaced afterwards.
		dialog = DialogUtil.showConfirmDialog(getActivity(), cancelBtn, message, true, false,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(getActivity(), "EDITORCHOOSE_4KVIDEO_PRO_BUY");
						VideoEditorApplication.openProPurchase(getActivity(), "utm_source%3D4kbanner%26utm_medium%3Dbanner");

					}
				}, null);
		// The button lookups assume the dialog returned by DialogUtil uses the bt_dialog_ok and
		// bt_dialog_cancel ids.
		Button positive = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		positive.setText(positiveBtn);
		Button cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}

	/** 点击相应控件执行的事件 */
	@Override
	public void onClick(View v) {
		Intent intent;
		// The settings and gift buttons open directly; the other tiles first check the promotion
		// gate.
		switch (v.getId()) {
		case R.id.fl_home_video_edit:
			// The promotion screen is shown only when at least one native ad is loaded and both
			// AppSettings checks pass; otherwise the feature opens at once with a fresh intent.
			if ((BaiDuAdVipNew.getInstance().isLoaded() || BatMobiNativeAdVipNew.getInstance().isLoaded())
					&& AppSettings.isVipPromotionOn(activity) && AppSettings.canShowVipPromotion(activity)) {
				intent = new Intent(activity, GoogleVipPromotionsActivity.class);
				startActivityForResult(intent, 7);
			} else {
				openVideoEditor(new Intent());
			}
			break;
		case R.id.rl_home_camera:
			if ((BaiDuAdVipNew.getInstance().isLoaded() || BatMobiNativeAdVipNew.getInstance().isLoaded())
					&& AppSettings.isVipPromotionOn(activity) && AppSettings.canShowVipPromotion(activity)) {
				intent = new Intent(activity, GoogleVipPromotionsActivity.class);
				startActivityForResult(intent, 1);
			} else {
				openCamera(new JSONObject());
			}
			break;
		case R.id.rl_home_trim:
			if ((BaiDuAdVipNew.getInstance().isLoaded() || BatMobiNativeAdVipNew.getInstance().isLoaded())
					&& AppSettings.isVipPromotionOn(activity) && AppSettings.canShowVipPromotion(activity)) {
				intent = new Intent(activity, GoogleVipPromotionsActivity.class);
				startActivityForResult(intent, 2);
			} else {
				openTrim(new Intent());
			}
			break;
		case R.id.tv_home_material_more:
			if ((BaiDuAdVipNew.getInstance().isLoaded() || BatMobiNativeAdVipNew.getInstance().isLoaded())
					&& AppSettings.isVipPromotionOn(activity) && AppSettings.canShowVipPromotion(activity)) {
				intent = new Intent(activity, GoogleVipPromotionsActivity.class);
				startActivityForResult(intent, 3);
			} else {
				openMaterialMore();
			}
			break;
		case R.id.tv_home_mystudio_more:
			if ((BaiDuAdVipNew.getInstance().isLoaded() || BatMobiNativeAdVipNew.getInstance().isLoaded())
					&& AppSettings.isVipPromotionOn(activity) && AppSettings.canShowVipPromotion(activity)) {
				intent = new Intent(activity, GoogleVipPromotionsActivity.class);
				startActivityForResult(intent, 6);
			} else {
				openMyStudio();
			}
			break;
		case R.id.iv_setting:
			MobclickAgent.onEvent(getActivity(), "MAINACTIVITY_CLICK_SETTING");
			ActivityLauncher.openSettingActivity(getActivity());
			break;

		// The GIF tile opens the MP3 conversion popup and uses request code 4.
		case R.id.gif_item_layout:
			if ((BaiDuAdVipNew.getInstance().isLoaded() || BatMobiNativeAdVipNew.getInstance().isLoaded())
					&& AppSettings.isVipPromotionOn(activity) && AppSettings.canShowVipPromotion(activity)) {
				intent = new Intent(activity, GoogleVipPromotionsActivity.class);
				startActivityForResult(intent, 4);
			} else {
				showConvertToMp3Popup();
			}
			break;
			// 视频压缩
		case R.id.compress_video_layout:
			if ((BaiDuAdVipNew.getInstance().isLoaded() || BatMobiNativeAdVipNew.getInstance().isLoaded())
					&& AppSettings.isVipPromotionOn(activity) && AppSettings.canShowVipPromotion(activity)) {
				intent = new Intent(activity, GoogleVipPromotionsActivity.class);
				startActivityForResult(intent, 5);
			} else {
				openCompress(new Intent());
			}
			break;
		// The gift button skips the promotion gate and goes to showGiftPromotion.
		case R.id.rl_gift:
			showGiftPromotion();
			break;
		default:
			break;
		}
	}

	/** 打开素材中心 */
	private void openMaterialMore() {
		MobclickAgent.onEvent(activity, "HOMEPAGE_SELECTED_MATERIAL_MORE_CLICK");
		Intent intent = new Intent(activity, MaterialActivity.class);
		activity.startActivity(intent);
	}

	/** 显示推荐优惠信息 */
	private void showGiftPromotion() {
		// netState picks the gift action: 1 opens the promotion wall, -1 only warns when
		// offline, 0 shows a native ad or falls back to the premium page; other values do nothing.
		if (VideoEditorApplication.netState == 1) {
			// MobVista推广墙
			MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_FEATUREDAPPS");
			AppPowerWallControl.getInstace().onShowMobvista(activity, VideoEditorApplication.mobvistaUnitId);
		} else if (VideoEditorApplication.netState == -1) {
			// With type -1 and a working network, the tap has no visible effect.
			if (!NetworkUtil.isNetworkConnected(activity)) {
				ToastUtil.show(R.string.network_bad, -1, 0);
			}
		} else if (VideoEditorApplication.netState == 0) {
			// The native ad popup needs a loaded ad; if none is loaded, a broadcast asks the
			// premium page to show instead.
			if (FaceBookNativeAdPopHome.getInstace().isLoaded()) {
				MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_FACEBOOK");
				NativeAd ad = FaceBookNativeAdPopHome.getInstace().getNextNativeAd();
				NativeAdPopup nap = new NativeAdPopup(activity, ad);
				nap.showAtLocation(rootView.findViewById(R.id.rl_gift), Gravity.CENTER_VERTICAL, 0, 0);

			} else {
				MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_BUTPRO");
				activity.sendBroadcast(new Intent("action_premium_fragment"));
			}
		}
	}

	/**打开我的工作室*/
	private void openMyStudio(){
		// An empty JSON object is logged with the event because no extra properties are recorded.
		JSONObject json = new JSONObject();
		Intent intent = new Intent();
		StatisticsUtil.logEvent("点击我的工作室", json);
		// loadType and MainActivity.sFirstLaunch change only when the type is not already
		// "image/video", so repeat taps leave the first-launch flag untouched.
		if (!loadType.equals("image/video")) {
			loadType = "image/video";
			MainActivity.sFirstLaunch = true;
		}
		MobclickAgent.onEvent(getActivity(), "UBA_HOMEPAGE_CLICK_MYSTUDIO");
		MobclickAgent.onEvent(getActivity(), "CLICK_MAINMENU_MYSTUDIO");
		MobclickAgent.onEvent(getActivity(), "HOMEPAGE_DRAFTS_STUDIO_CLICK");
		intent.setClass(getActivity(), MyStudioActivity.class);
		intent.putExtra("type", "input");
		intent.putExtra("load_type", loadType);
		intent.putExtra("bottom_show", "true");
		intent.putExtra("editortype", "editor");
		getActivity().startActivity(intent);
	}
	/** 选择视频转换mp3的对话框 */
	private void showConvertToMp3Popup() {
		// The popup is lifted by the height of the system navigation area so it sits just above
		// it.
		MobclickAgent.onEvent(activity, "CLICK_MAINMENU_VIDEO_CONVERT_TO_MP3_WINDOW");
		Rect frame = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int visibleHeight = frame.bottom;// 获取屏幕可视部分的高度
		int screenHeight = getActivity().getWindow().getDecorView().getHeight();// 获取屏幕的高度
		// Decor height minus the visible frame's bottom: a 1920 px decor view with the frame
		// ending at 1794 gives a 126 px offset.
		int bottomNavBarHeight = screenHeight - visibleHeight;// 底部操作区域的高度
		Mp3ConvertPopup nap = new Mp3ConvertPopup(getActivity());
		nap.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, bottomNavBarHeight);
	}

	/**
	 * 启动视频编辑
	 * 
	 * @param intentEditor
	 */
	private void openVideoEditor(Intent intentEditor) {
		// Shares the same loadType switch as openMyStudio; loadClip reads the value set here.
		if (!loadType.equals("image/video")) {
			loadType = "image/video";
			MainActivity.sFirstLaunch = true;
		}
		MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_VIDEOEDIT");
		MobclickAgent.onEvent(activity, "CLICK_MAINMENU_MAKE_VIDEO_MAKE_VIDEO");

		intentEditor.setClass(activity, EditorChooseActivityTab.class);
		intentEditor.putExtra("type", "input");
		intentEditor.putExtra("load_type", loadType);
		intentEditor.putExtra("bottom_show", "true");
		intentEditor.putExtra("editortype", "editor_video");
		activity.startActivity(intentEditor);
	}

	/** 启动快速剪辑 */
	private void openTrim(Intent intentEditor) {
		// Trim and compress both open EditorChooseActivityTab limited to video with the bottom bar
		// hidden, and differ only in editortype and analytics events.
		MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_FASTTRIM");

		// The intent passed in is reused, so any extras already on it are kept.
		intentEditor.setClass(activity, EditorChooseActivityTab.class);
		intentEditor.putExtra("type", "input");
		intentEditor.putExtra("load_type", "video");
		intentEditor.putExtra("bottom_show", "false");
		intentEditor.putExtra("editortype", "trim");
		startActivity(intentEditor);

	}

	/** 启动视频压缩 */
	private void openCompress(Intent intentEditor) {
		MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_COMPRESSVIDEO");
		MobclickAgent.onEvent(activity, "CLICK_MAINMENU_VIDEO_CONVERT_TO_VIDEO_COMPRESS");
		intentEditor.setClass(activity, EditorChooseActivityTab.class);
		intentEditor.putExtra("type", "input");
		intentEditor.putExtra("load_type", "video");
		intentEditor.putExtra("bottom_show", "false");
		intentEditor.putExtra("editortype", "compress");
		startActivity(intentEditor);
	}

	/** 打开相机 */
	private void openCamera(JSONObject json) {
		// The camera-clicked flag and analytics are recorded before the permission check, so they
		// are counted even when the camera does not open.
		AppSettings.setShootClicked(activity, true);
		StatisticsUtil.logEvent("点击拍摄录像", json);
		MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_SHOOTVIDEO");
		MobclickAgent.onEvent(activity, "CLICK_SHOOT_BY_MAIN_SCREEN");
		// All three permissions must already be granted; if any is missing, all three are
		// requested and the camera does not open on this tap.
		if (PermissionUtil.hasPermission(activity, android.Manifest.permission.CAMERA)
				&& PermissionUtil.hasPermission(activity, android.Manifest.permission.RECORD_AUDIO)
				&& PermissionUtil.hasPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Intent edit = new Intent();
			edit.setClass(activity, CameraActivity.class);
			edit.setAction("com.obsavel.videoeditor.intent.action.CAMERA");
			// A device with no camera gets a toast instead of CameraActivity.
			if (CameraUtil.hasCamera(activity)) {
				activity.startActivity(edit);
			} else {
				ToastUtil.show(R.string.camera_util_no_camera_tip);
			}
		} else {
			// Requested through the activity with code 1, so the result goes to the activity, not
			// to this fragment's onActivityResult.
			ActivityCompat.requestPermissions(
					activity,
					new String[] { android.Manifest.permission.CAMERA,
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
							android.Manifest.permission.RECORD_AUDIO }, 1);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/** LOAD MOB VISTA SDK */
	private void preloadMobVista() {

			MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
			Map<String, Object> map = new HashMap<String, Object>();
			// The preload map gives the layout type and the same unit id that showGiftPromotion
			// passes when opening the wall.
			map.put("layout_type", 3);
			map.put("unit_id", VideoEditorApplication.mobvistaUnitId);
			sdk.preload(map);

	}


}
