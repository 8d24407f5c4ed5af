package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.BackgroundColorConfig;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.EditorState;
import com.obsavel.videoeditor.ExportState;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AvazuAdExport;
import com.obsavel.videoeditor.ads.AvazuAdExportGif;
import com.obsavel.videoeditor.ads.AvazuAdWaterMark;
import com.obsavel.videoeditor.ads.BaiDuAdExport;
import com.obsavel.videoeditor.ads.BaiDuAdExportGif;
import com.obsavel.videoeditor.ads.BaiDuNativeWaterMark;
import com.obsavel.videoeditor.ads.BatMobiNativeAdExport;
import com.obsavel.videoeditor.ads.BatMobiNativeAdExportGif;
import com.obsavel.videoeditor.ads.BatMobiNativeWaterMark;
import com.obsavel.videoeditor.ads.FaceBookNativeAdExport;
import com.obsavel.videoeditor.ads.FaceBookNativeAdExportGif;
import com.obsavel.videoeditor.ads.FaceBookNativeWaterMark;
import com.obsavel.videoeditor.ads.InterstitialAdUtil;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.entity.U3dThemeEffect;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.event.EditorEventBus;
import com.obsavel.videoeditor.export.ExportNotifier;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.loader.ThumbnailLoader;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.service.FxBgExportService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressWheel;
import com.obsavel.videoeditor.tool.ResolveListAdapter;
import com.obsavel.videoeditor.tool.ShareChooserDialog;
import com.obsavel.videoeditor.tool.ShareTargetItem;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.AdSwitchUtil;
import com.obsavel.videoeditor.util.DateUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.EaseUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxEngineState;
import hl.productor.fxlib.FxGlobal;
import hl.productor.player.PreviewPlayer;
import hl.productor.view.MyView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;
import org.xvideo.videoeditor.data.EditorDataListener;

/**
 * 分享页面
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace {
	private static final String TAG = "ShareActivity";
	public static ShareActivity instance = null;
	public static boolean enableAds = false;
	public static boolean exportActive = false;
	public static boolean isSharing = false;
	private Context context;
	static Dialog waitingDialog = null;
	private PackageManager packageManager;
	private LayoutInflater layoutInflater;
	private String appPath;

	private FrameLayout emailLayout,  messengerLayout,
			 instagramLayout,  moreLayout;
	private FrameLayout youtubeLayout ;

	private FrameLayout facebookLayout , whatsAppLayout, lineLayout;
	private FrameLayout weixinLayout, weiboLayout;

	private String fileName = "", videoLength, editorMode;
	private float bytesPerPixel = 0f;
	private int maxWidth = 0;
	private int maxHeight = 0;
	private int glViewWidth;
	private int glViewHeight;
	int editMode = 0;
	private int lastExportFlag = 0;
	private String editorType = "";
	private String editorTypeName = "";
	private boolean isFlagSet = false;
	private ImageView thumbnailView;
	private TextView durationView;
	private MediaDatabase mediaDatabase;
	private boolean hasMixedOrientation;

	private int exportMode = -1;

	private ExportGifAdDialog adDialog;
	private IncentiveAdDialog adDialog2;
	private Dialog successDialog;
	private Toolbar toolbar;
	private ThumbnailLoader shareDataHelper;

	public String outputPath = "";
	Tools tools;

	public static boolean isExporting = false;

	String instagramUrl = VideoEditorApplication.marketUrlPrefix+"apps/details?id=com.instagram.android";
	String youtubeUrl = VideoEditorApplication.marketUrlPrefix+"apps/details?id=com.google.android.youtube";
	String facebookUrl = VideoEditorApplication.marketUrlPrefix+"apps/details?id=com.facebook.katana";
	String whatsAppUrl = VideoEditorApplication.marketUrlPrefix+"apps/details?id=com.whatsapp";
	String lineUrl = VideoEditorApplication.marketUrlPrefix+"apps/details?id=jp.naver.line.android";

	String weixinUrl = "http://weixin.qq.com/";
	String youkuLink = "http://mobile.youku.com/index/wireless";
	String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
	String meituUrl = "http://u.meitu.com/eu2e6rh";

	Messenger serviceMessenger = null;
	Dialog confirmDialog = null;
	boolean isExportInBackground = false;
	Dialog exportDialog = null;
	public static boolean exportFlag = false;
	ResolveInfo resolveInfo = null;
	int loadState = 0;

	private Handler handler = new Handler();

	private String draftPath = "";
	private int ordinal = 0;

	private MediaScannerConnection mediaScannerConnection = null;
	private File exportFile = null;
	private String exportFilePath = null;

	private boolean isShareSuccess=false;
	private String[] fontNames={"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD","UN_FINISHED", "FUTURA_MD_BT", "DIDOT" , "BIRTH_OF_A_HERO", "AA_HELVETICA"};
	private LinearLayout shareExLayout;

	private boolean isFirstLaunch=false;
	private boolean hasUserChosenExport = false;
	private boolean isActivityPaused = false;
	private boolean isReceiverRegistered = false;
	private boolean isServiceBound = false;
	private String sourceActivity=null;

	private long lastClickTime;
	private View contentView;
	private View contentView2;

	private LinearLayout linearLayoutLeft;
	private LinearLayout linearLayoutRight;

	private TextView footerMoreText;
	private ProgressWheel footerProgress;

	private RelativeLayout galleryVaultLayout;

	private RelativeLayout shareRowLayout;
	private RelativeLayout bottomLayout;
	private ScrollView scrollView;
	private ScrollView scrollViewTop;
	private ImageView playButton;
	private ImageView arrowImage;

	private DisplayMetrics displayMetrics;

	private int exportStateFlag = 0;

	private BusEventHandler exportListener = new BusEventHandler() {
		@Override
		public void onEvent(EditorEvent busEvent) {
			LogUtil.verbose("myIMsgListener", "ok");
		}
	};

	private RelativeLayout hidableLayout;

	/**
	 * Read by the Facebook handler together with a saved preference so the tip appears only once,
	 * on the first tap while this flag is true.
	 */
	public static boolean facebookAuthPending = false;
	private FrameLayout frameLayout;
	private String extraText = "";
	private FrameLayout smsLayout;
	/**
	 * Tapping this layout opens outputPath in a viewer app chosen by its media type.
	 */
	private RelativeLayout videoPlayLayout;
	private ImageView musicPlayButton;
	/**
	 * When true, going back sets MyStudioActivity.shouldRefresh so the draft list reloads.
	 */
	boolean isDraft = false;
	// 导出模式(此属性不设置默认为0)
	private int exportMode2 = 0;
	boolean hasShared = false;
	private List<AdAppInfo> adAppInfoList = new ArrayList<>();
	public static boolean exportCompleted = false;
	/**
	 * Static, so these values are shared across every instance of the screen rather than reset
	 * with each one.
	 */
	public static boolean shareFlag = false;
	private RelativeLayout headerLayout;
	private RelativeLayout footerLayout;
	Dialog shareDialog = null;
	boolean shareClicked = false;
	/**
	 * Set in onDestroy; other screens read it before they finish instance.
	 */
	public boolean isDestroyed = false;


	/**
	 * Looks for a resolve info for share
	 *
	 * @param context     context
	 * @param packageNameString package or activity name to look for
	 * @return resolve info
	 */
	public static ResolveInfo findShareResolveInfo(Context context, String packageNameString) {

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("video/*");

		List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(intent, 0);
		ResolveInfo resolveInfo = null;
		for (ResolveInfo resolveInfoIter : resInfos) {
			ActivityInfo item = resolveInfoIter.activityInfo;
			if (item.packageName.contains(packageNameString) || item.name.contains(packageNameString)){
				resolveInfo = resolveInfoIter;
				break;
			}
		}
		return resolveInfo;
	}

	/***
	 * Get Video Uri By Path
	 * @param context
	 * @param videoPath
	 * @return
	 */
	public static String getVideoUriByPath(Context context, String videoPath){
		String videoUriStr = null;
		ContentResolver cr = context.getContentResolver();
		try {
			Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			String[] projection = new String[]{MediaStore.Video.Media._ID};
			String selection = MediaStore.Video.Media.DATA + " LIKE ?";
			String[] selectionArgs = new String[]{videoPath};

			Cursor cursor = cr.query(baseUri, projection, selection,
					selectionArgs, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(projection[0]);
			LogUtil.verbose("VideoUri", "columnIndex=" + columnIndex);
			//查询不到时
			if (cursor.getCount() == 0) {
				cursor.close();
				videoUriStr = null;
			} else {
				long videoId = cursor.getLong(columnIndex);
				cursor.close();
				if (videoId != -1) {
					videoUriStr = baseUri.toString() + "/" + videoId;
				} else {
					videoUriStr = null;
				}
				LogUtil.debug("VideoUri", "videoUriStr=" + videoUriStr);
			}
		}catch (Exception e){
			ToastUtil.show(context.getResources().getString(R.string.share_info_error), -1, 1);
			MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
		}
		return  videoUriStr;
	}

	/**
	 * Message 0 sets up the ads once when they are enabled and closes the waiting dialog.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LogUtil.debug("ADS", "ShareActivity enableAds:" + enableAds);
				if (enableAds) {
					Context context1 = (Context) msg.obj;
					if (context1 != null) {
						MainActivity.initAdMode(context1, 1);
					}
					enableAds = false;
				}
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.cancel();
					waitingDialog = null;
				}
				break;
			default:
				break;
			}

		};
	};


	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
	private List<AdAppInfo> adAppList = new ArrayList<AdAppInfo>();
	private List<AdAppInfo> adAppListFiltered = new ArrayList<AdAppInfo>();

	/**
	 * 广播接收器，用于接收广告和下载的通知
	 */
	private BroadcastReceiver adBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			LogUtil.verbose("test", "Shareactity has reached ");
			String action = intent.getAction();
			if (action.equals("ad_install_watermark")) {
				AppSettings.grantWatermarkRemoval(context);
				dismissProgressDialog();
				if(!AppSettings.hasUsedWatermarkRemoval(context)){
					MobclickAgent.onEvent(context, "INCENTIVE_AD_AGAIN_REMOVE_WATER_EXPORT_QUALITY_DIALOG");
				}
			} else if (action.equals("download_export_gif")) {
				if(AppSettings.hasGifModePermission(context)){
					if(successDialog!=null&&successDialog.isShowing()){
						successDialog.dismiss();
					}
				}
			} else if (action.equals("download_export_1080p")) {
				if(AppSettings.has1080pPermission(context)){
					if(successDialog!=null&&successDialog.isShowing()){
						successDialog.dismiss();
					}
				}
			}
			else if (action.equals("ad_download_to_gp")) {
				if(AdConfig.AD_DIALOG_SHOW_ID==13){
					if(adDialog!=null&&adDialog.isShowing())
					{
						adDialog.dismiss();
					}
					if(adDialog2!=null&&adDialog2.isShowing())
					{
						adDialog2.dismiss();
					}

					successDialog = DialogUtil.showTipDialog(context,
							getString(R.string.gp_down_success_dialog_title),
							getString(R.string.gp_down_success_dialog_3),
							true, false, "back_show");
				}
			}
		}
	};

	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {

			//分享成功的回调
			MobclickAgent.onEvent(context, "WEIXIN_CIRCLE_SHARE_SUCCESS_IN_SHAREACTIVITY");
			AppSettings.grantWatermarkRemoval(context);

			dismissProgressDialog();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			//分享取消的回调

		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			//分享失败的回调
			MobclickAgent.onEvent(context, "WEIXIN_CIRCLE_SHARE_FAIL_IN_SHAREACTIVITY");

			ToastUtil.show("分享失败", 0);
		}


	};

	private ServiceConnection bindConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			serviceMessenger = new Messenger(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceMessenger = null;
		}
	};

	/**
	 * @param context  context
	 * @param strForId string resource id of the message
	 * @param msgFlag  1 sets the application flag, anything else clears it
	 */
	public static void showToastWithFlag(Context context, int strForId, int msgFlag) {
		VideoEditorApplication.setToastFlag(msgFlag == 1? true : false);
		VideoEditorApplication.getInstance().refreshSettings();
		ToastUtil.show(strForId, -1, 6000);
	}


	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.info(TAG, "ShareActivity.onCreate() is called~  savedInstanceState:" + savedInstanceState);
		super.onCreate(savedInstanceState);
		shareDataHelper = new ThumbnailLoader(this);
		FxEngineState.isRendering = false;
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE) ;

		contentView2 = layoutInflater.inflate(R.layout.listview_footer,
				null);
		footerMoreText = (TextView) contentView2
				.findViewById(R.id.listview_foot_more);
		footerProgress = (ProgressWheel) contentView2
				.findViewById(R.id.progress_wheel);
		displayMetrics = new DisplayMetrics();
		displayMetrics = getResources().getDisplayMetrics();

        contentView = layoutInflater.inflate(R.layout.share_activity, null);
        setContentView(contentView);


		mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);



        maxWidth = dm.widthPixels;
        maxHeight = dm.heightPixels;

		Intent intent = getIntent();
		glViewWidth = intent.getIntExtra("glViewWidth", maxWidth);
		glViewHeight = intent.getIntExtra("glViewHeight", maxHeight);

		editMode = intent.getIntExtra("tag", 1);
		if (editMode == 3) {
			int[] customRes = computeOutputSize();
			glViewWidth = customRes[1];
			glViewHeight = customRes[2];
		}

		videoLength = intent.getStringExtra("videoLength");
		bytesPerPixel = intent.getFloatExtra("exportVideoTotalTime", 0f);
		if (bytesPerPixel == 0f && mediaDatabase != null) {
			bytesPerPixel = mediaDatabase.getClipsTotalDuration() / 1000f;
		}
		lastExportFlag = intent.getIntExtra("shareChannel", 0);
		hasMixedOrientation = intent.getBooleanExtra("isClip1080p", false);
		editorMode = intent.getStringExtra("editor_mode");
		editorMode = "editor_mode_pro";
		Tools.createDirs();
		context = this;
		instance = this;
		FxBgExportService.isBackgroundExporting = false;
		exportActive = false;
		packageManager = this.getPackageManager();
		if( VideoEditorApplication.exportState != 0){
			ShareActivity.this.finish();
			return;
		}
		appPath = FileUtil.getAppPath(context);

		String exporttypename = getIntent().getStringExtra("exporttype");
		if (exporttypename != null){
			exportMode = Integer.valueOf(exporttypename);
		}

		editorType = getIntent().getStringExtra("editorType");
		if (editorType == null) {
			editorType = "";
		}
		if(VideoEditorApplication.isRelaunch) {
			isFirstLaunch=false;
			VideoEditorApplication.isRelaunch = false;
		} else {
			isFirstLaunch = true;
		}
		initViews();
		initFromIntent();
		EditorEventBus.getInstance().register(Integer.valueOf(10), exportListener);

		MobclickAgent.onEvent(context, "INTO_SHAREPAGE");


		if (VideoEditorApplication.isAutoTest) {
			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MobclickAgent.onEvent(ShareActivity.this, "AUTOTEST_CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
					dispatchShare(1, null);
				}
			}, 200);

		}
	}


	@Override
	public void finish() {
		closeTrimActivities();
		super.finish();
		instance = null;
	}

	public void closeTrimActivities() {
		if(exportMode==1 && !TextUtils.isEmpty(editorType)) {
			if(editorType.equals("multi_trim")) {
				if(TrimMultiSelectClipActivity.instance !=null) {
					if(!TrimMultiSelectClipActivity.instance.keepOpen) {
						TrimMultiSelectClipActivity.instance.finish();
					}
					TrimMultiSelectClipActivity.instance =null;
				}
				if(TrimMultiClipPreviewActivity.activeInstance!=null) {
					if(!TrimMultiClipPreviewActivity.activeInstance.keepOpen) {
						TrimMultiClipPreviewActivity.activeInstance.finish();
					}
					TrimMultiClipPreviewActivity.activeInstance = null;
				}
				if(TrimActivity.instance !=null) {
					if(!TrimActivity.instance.keepOpen) {
						TrimActivity.instance.finish();
					}
					TrimActivity.instance = null;
				}
			}//select multi clip to do something not multi clip side to close trimmer

				else if (!editorType.equals("video_reverse") && TrimActivity.instance!=null) {
					if(!TrimActivity.instance.keepOpen) {
						TrimActivity.instance.finish();
					}
					TrimActivity.instance = null;

			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ad_install_watermark");
		filter.addAction("download_export_gif");
		filter.addAction("download_export_1080p");
		filter.addAction("ad_download_to_gp");
		if (!isReceiverRegistered) {
			registerReceiver(adBroadcastReceiver, filter);
			isReceiverRegistered = true;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.info(TAG, "ShareActivity.onNewIntent() is called~  intent:" + intent);
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onRestart() {
		LogUtil.debug(TAG, "ShareActivity.onRestart() is called~");
		super.onRestart();
	}

	@Override
	public void onResume() {
		LogUtil.debug(TAG, "ShareActivity.onResume() is called~");
		super.onResume();
		if (isActivityPaused){
			return;
		}
		MobclickAgent.onResume(this);

		LogUtil.debug(TAG, "ShareActivity.onResume() --- 1");
		MainActivity.handleExportCrash();
		LogUtil.debug(TAG, "ShareActivity.onResume() --- 2");

		LogUtil.debug(TAG, "ShareActivity.onResume() --- 3");
		hidableLayout.setVisibility(View.GONE);
		LogUtil.debug(TAG, "ShareActivity.onResume() --- 4");

		LogUtil.debug(TAG, "ShareActivity.onResume() is_click_to_share:" + hasUserChosenExport
				+ " MyView.beginOutPut:" + MyView.beginOutPut);

		if (hasUserChosenExport && !MyView.beginOutPut  &&
				(confirmDialog == null || !confirmDialog.isShowing()) && !isExportInBackground) {
			LogUtil.debug(TAG, "ShareActivity.onResume() --- 4-1");
			hasUserChosenExport = false;
				Intent intent = new Intent();
				intent.setClass(context, ShareResultActivity.class);
				intent.putExtra("shareChannel", lastExportFlag);
				intent.putExtra("export2share", true);
				intent.putExtra("path", outputPath);
				intent.putExtra("exporttype", exportMode);
				intent.putExtra("editorType", editorType);
				intent.putExtra("glViewWidth", glViewWidth);
				intent.putExtra("glViewHeight", glViewHeight);
				intent.putExtra("trimOrCompress", true);
				intent.putExtra("date", mediaDatabase);
				context.startActivity(intent);

				ShareActivity.this.finish();
				ExportState.pendingExport = null;
				LogUtil.debug(TAG, "ShareActivity.onResume() --- 4-2");
		} else {
			if (isExportInBackground){
				isExportInBackground = false;
			}

			LogUtil.debug(TAG, "ShareActivity.onResume() --- 5");
			if (exportDialog != null) {
				if (exportDialog.isShowing()){
					exportDialog.dismiss();
				}
				exportDialog = null;
			}
			LogUtil.debug(TAG, "ShareActivity.onResume() end~");
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		LogUtil.debug(TAG, "ShareActivity.onWindowFocusChanged() is called~ hasFocus:" + hasFocus);
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			sendMessageToService2(1);
		}
	}

	@Override
	public void onPause() {
		LogUtil.info(TAG, "ShareActivity.onPause() is called~");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		LogUtil.info(TAG, "ShareActivity.onStop() is called~");
		super.onStop();
		sendMessageToService2(0);
	}

	@Override
	protected void onDestroy() {
		LogUtil.debug(TAG, "ShareActivity.onDestroy() is called~");
		if(tools!=null) {
			tools.stopExport();
			tools.releaseEncoder();
			tools.releaseResources();
			if(tools.progressDialog!=null && tools.progressDialog.isShowing()) {
				tools.progressDialog.dismiss();
			}
		}
		try {
			unregisterReceiver(adBroadcastReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (isServiceBound) {
			unbindService(bindConnection);
			isServiceBound = false;
		}
		super.onDestroy();
		isDestroyed = true;
		EditorEventBus.getInstance().unregister(10, exportListener);

		FxBgExportService.exportActivity = null;
	}



	@SuppressWarnings("deprecation")
	private void onExportSuccess() {

		MobclickAgent.onEvent(this, "EXPORT_VIDEO_SUCCESS");
		LogUtil.debug(TAG, "EXPORT_VIDEO_SUCCESS---2");
		MobclickAgent.onEvent(this, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL_QUICK_EXPORT");
		LogUtil.debug(TAG, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL QUICK_EXPORT");
		if (VideoEditorApplication.getInstance().thirdPartEditBundle != null) {
			ExportNotifier.sendResult(this, outputPath, 1, "video export ok");
			ShareActivity.this.finish();
			ExportNotifier.clear(context);
		} else {
			new MediaScanner(context, new File(outputPath));
			MainActivity.sFirstLaunch = true;
			VideoEditorApplication.getInstance()
					.getDraftBoxHandler().deleteCurrentDraft();
			showFiveStarDialog();
		}

	}

	private void showFiveStarDialog() {

		MobclickAgent.onEvent(context,"EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");
		if(VideoEditorPrefs.shouldShowExportEvaluate(this)){
			DialogUtil.showRateDialog(this,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(ShareActivity.this,"EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_CANCEL");
				}
			},new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoEditorPrefs.setExportEvaluateTips(ShareActivity.this,-1);
					MobclickAgent.onEvent(ShareActivity.this,"EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_OK");
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					if (VideoEditorApplication.hasGooglePlay()) {
						intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
						intent.setData(Uri.parse(VideoEditorApplication.getAppMarketUrl()));
					} else {
						Uri uri = Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName());
						intent.setData(uri);

					}
					if (intent.resolveActivity(getPackageManager()) == null) {
						intent.setData(Uri.parse(VideoEditorApplication.getAppMarketUrl()));
					}
					startActivity(intent);
				}
			});
		}
	}

	/*
	 * Runs the step that follows a finished export on the share screen. When an export mode has been
	 * set, it posts a task to the UI handler that builds a Tools exporter from the edit data, starts
	 * it and registers a callback. When the export finishes, that callback logs analytics events,
	 * closes the editor screens and stores the saved path in outputPath. It then either returns the
	 * result to an external caller or records the video and sends it on through the share target
	 * chosen by shareChannel. The activity's fields are shared across these steps and read again later
	 * through showOutputInfo and the result screen's extras.
	 */

    /**
     * Starts the export and handles its result. shareChannel picks what happens with the finished
     * file, editData feeds the exporter, and info names the target component for the branches that
     * read info.activityInfo. For those branches (3, 4, 5, 6, 7 and 11), info must be non-null.
     * tuzaoType and trimCropMultiVideoCount only choose analytics events. editTypeNew and
     * tuzaopath are only forwarded to the result screen. All parameters are final so the anonymous
     * callbacks can capture them.
     */
    private void handleExportOutput(final int shareChannel,
            final SerializeEditData editData,
            final ResolveInfo info,
            final int tuzaoType,
            final int editTypeNew,
            final String tuzaopath,
            final int trimCropMultiVideoCount ) {
        // The layout is looked up before the mode check because it is only used when there is no
        // export mode, to hide the share block.
        LinearLayout layout = (LinearLayout) ShareActivity.this
                .findViewById(R.id.ln_share_ex);
        if (exportMode != -1) {
            // The export is posted rather than run inline, so it starts after the current UI work
            // and always on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A fresh Tools is built on every call and replaces the field. isReady, read
                    // next, decides whether the export can start at all.
                    tools = new Tools(ShareActivity.this, exportMode, null,
                            editData, editorType);
                    if (tools.isReady) {
                        // The trim screens are closed only when the exporter is ready, so a failed
                        // setup leaves the user's earlier screens in place.
                        closeTrimActivities();
                        tools.startExport(ShareActivity.this);
                    } else {
                        // When the exporter is not ready, a failure toast is shown and this screen
                        // finishes. The callback below is still registered on that Tools instance.
                        ToastUtil.showToast(context
                                        .getResources().getString(
                                                R.string.export_output_faild),
                                -1, 1);
                        ShareActivity.this.finish();
                    }

                    // Everything after a successful export runs in this callback: analytics first,
                    // then closing screens, then either handing the result to an external caller
                    // or saving and sharing the file locally.
                    tools.setExportCallback(new Tools.ExportCallback() {

                        @Override
                        public void onExportFinished(String savePath,
                                MediaDatabase uploadData) {
                            // Trim analytics depend on tuzaoType: 0 logs the cut-selection event,
                            // 3 logs the delete-selection event, and any other value logs nothing.
                            if (editorType.equals("trim")) {
                                if (tuzaoType == 0) {
                                    MobclickAgent.onEvent(context, "TRIM_EXPORT_SUCCESS_QUICK", "剪切选中的部分");
                                }
                                else if (tuzaoType == 3) {
                                    MobclickAgent.onEvent(context, "TRIM_EXPORT_SUCCESS_QUICK", "删除选中的部分");
                                }
                            }
                            // Only multi-trim exports with tuzaoType 5 report how many segments
                            // were merged.
                            if (editorType.equals("multi_trim")) {
                                if (tuzaoType == 5) {
                                    // The count is bucketed as follows: 1 gives "1", 3 gives
                                    // "2-5", 10 gives "6-10" and 11 gives "10+". A count of 0 or
                                    // below matches no bucket and sends no event.
                                    if (trimCropMultiVideoCount > 0&&trimCropMultiVideoCount<=1) {
                                        MobclickAgent.onEvent(context, "Ultracut_success_save", "合并的视频段数：1");
                                    }
                                    else if (trimCropMultiVideoCount>1&&trimCropMultiVideoCount<=5) {
                                        MobclickAgent.onEvent(context, "Ultracut_success_save", "合并的视频段数：2-5");
                                    }
                                    else if (trimCropMultiVideoCount>5&&trimCropMultiVideoCount<=10) {
                                        MobclickAgent.onEvent(context, "Ultracut_success_save", "合并的视频段数：6-10");
                                    }
                                    else if (trimCropMultiVideoCount>10) {
                                        MobclickAgent.onEvent(context, "Ultracut_success_save", "合并的视频段数：10+");
                                    }
                                }
                            }
                            // Reports success before any branch below can return early, so the
                            // success events are counted even when a later share step fails.
                            reportExportSuccess();
                            MobclickAgent.onEvent(ShareActivity.this,
                                    "EXPORT_VIDEO_SUCCESS");
                            LogUtil.log("ShareActivity", "EXPORT_VIDEO_SUCCESS---3");
                            MobclickAgent.onEvent(ShareActivity.this,
                                    "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
                            LogUtil.log("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");
                            // 关闭编辑页和裁剪选择页
                            if (EditorActivity.instance != null) {
                                // The editor and trim-choice screens are finished and their static
                                // references cleared, so later code that checks those references
                                // for null sees them as gone.
                                EditorActivity.instance.finish();
                                EditorActivity.instance = null;
                            }
                            if (TrimChoiceActivity.instance != null) {
                                TrimChoiceActivity.instance.finish();
                                TrimChoiceActivity.instance = null;
                            }

                            // This is the first point where outputPath is known; every later step
                            // reads the field rather than savePath.
                            outputPath = savePath;
                            // When an external caller is set, the path is sent back to it with
                            // status 1, this screen finishes and the notifier is released,
                            // skipping all local saving and sharing.
                            if (VideoEditorApplication.getInstance().thirdPartEditBundle != null) {

                                ExportNotifier.sendResult(ShareActivity.this, outputPath,
                                        1, "video export ok");
                                ShareActivity.this.finish();
                                ExportNotifier.clear(context);

                            } else {

                                // Records the finished video together with whether it came from a
                                // draft (draftPath non-empty) and the ordinal.
                                VideoEditorApplication.getInstance()
                                        .addExportedVideo(outputPath, !TextUtils.isEmpty(draftPath), ordinal,
                                          "");

                                // editMode must be 1 before showOutputInfo runs, because the
                                // displayed info is meant for the finished state.
                                editMode = 1;
                                showOutputInfo();

                                // The scanner is built with the output file so the new media can
                                // be picked up; its return value is not kept.
                                new MediaScanner(
                                        context, new File(outputPath));
                                // Resets shared static flags in other classes and the exporter's
                                // state so the next launch or export starts clean.
                                MainActivity.sFirstLaunch=true;
                                isShareSuccess = true;
                                EditorState.is_first_change_lib = null;
                                Tools.prepare();
                                // The real size is read from the saved file. Element 0 is used as
                                // width and element 1 as height, and each is accepted only when
                                // positive: for a probe of {1280, 0} the width becomes 1280 and
                                // the height keeps its earlier value.
                                int[] current_size = Tools.getVideoRealWidthHeight(outputPath);
                                int mWidth = 0;
                                int mHeight = 0;
                                if (current_size[0] > 0) {
                                    mWidth = current_size[0];
                                    glViewWidth = mWidth;
                                }
                                if (current_size[1] > 0) {
                                    mHeight = current_size[1];
                                    glViewHeight = mHeight;
                                }
                                // Channel 1 opens the result screen with the path, modes, size and
                                // source data, then finishes this screen. Channel 15 does nothing
                                // after export. Each other channel builds an ACTION_SEND intent
                                // for the file.
                                if (shareChannel == 1) {

                                        // The extras carry everything the result screen needs; the
                                        // media data is passed under the key "date".
                                        Intent intent = new Intent();
                                        intent.setClass(context, ShareResultActivity.class);
                                        intent.putExtra("shareChannel", shareChannel);
                                        intent.putExtra("export2share", true);
                                        intent.putExtra("trimOrCompress", true);
                                        intent.putExtra("path", outputPath);
                                        intent.putExtra("exporttype", exportMode);
                                        intent.putExtra("editorType", editorType);
                                        intent.putExtra("editTypeNew", editTypeNew);
                                        intent.putExtra("glViewWidth", glViewWidth);
                                        intent.putExtra("glViewHeight", glViewHeight);
                                        intent.putExtra("oldPath", tuzaopath);
                                        intent.putExtra("date", uploadData);
                                        context.startActivity(intent);

                                        ShareActivity.this.finish();

                                } else if (shareChannel == 15) {
                                    // 导出后此渠道不做处理

                                } else if (shareChannel == 2) {

                                    // 微信分享
                                    if (null != outputPath) {
                                        Intent wxShareIntent = new Intent();
                                        ComponentName comp = new ComponentName("com.tencent.mm",
                                                "com.tencent.mm.ui.tools.ShareImgUI");
                                        wxShareIntent.setComponent(comp);
                                        wxShareIntent.setAction(Intent.ACTION_SEND);

                                        if (editorType != null
                                                && editorType.equalsIgnoreCase("mp3")) {
                                            wxShareIntent.setType("audio/*");
                                        } else {
                                            wxShareIntent.setType("video/*");
                                        }
                                        // The stream extra is attached, and the intent sent, only
                                        // when the path is an existing regular file; otherwise
                                        // nothing is shared. The type is set again here using the
                                        // same rule as above.
                                        File file = new File(outputPath);
                                        if (null != file && file.exists()
                                                && file.isFile()) {

                                            if (editorType != null
                                                    && editorType
                                                    .equalsIgnoreCase("mp3")) {
                                                wxShareIntent
                                                        .setType("audio/*");
                                            } else {
                                                wxShareIntent
                                                        .setType("video/*");
                                            }
                                            wxShareIntent.putExtra(
                                                    Intent.EXTRA_STREAM,
                                                    Uri.fromFile(file));

                                            startActivity(wxShareIntent);
                                        }
                                    }

                                } else if (shareChannel == 3) {

                                    if (null != outputPath) {
                                        // The target component comes from info, so a null info
                                        // fails here. The file check below gates sending in the
                                        // same way as the previous branch.
                                        String packageName = info.activityInfo.applicationInfo.packageName;
                                        String className = info.activityInfo.name;
                                        ComponentName comp = new ComponentName(
                                                packageName, className);
                                        Intent shareIntent = new Intent(
                                                Intent.ACTION_SEND);

                                        if (editorType != null
                                                && editorType
                                                        .equalsIgnoreCase("mp3")) {
                                            shareIntent.setType("audio/*");
                                        } else {
                                            shareIntent.setType("video/*");
                                        }
                                        shareIntent.setComponent(comp);
                                        File file = new File(outputPath);

                                        if (null != file && file.exists()
                                                && file.isFile()) {
                                            if (editorType != null
                                                    && editorType
                                                            .equalsIgnoreCase("mp3")) {
                                                shareIntent.setType("audio/*");
                                            } else {
                                                shareIntent.setType("video/*");
                                            }
                                            shareIntent.putExtra(
                                                    Intent.EXTRA_STREAM,
                                                    Uri.fromFile(file));
                                            startActivity(shareIntent);
                                        }
                                    }

                                } else if (shareChannel == 4) {

                                    // This branch matches channel 3 in its steps: a component from
                                    // info, a type from editorType, and sending only when the path
                                    // names an existing regular file.
                                    if (null != outputPath) {
                                        Intent wxShareIntent = new Intent();
                                        String packageName = info.activityInfo.applicationInfo.packageName;
                                        String className = info.activityInfo.name;
                                        ComponentName comp = new ComponentName(
                                                packageName, className);
                                        wxShareIntent.setComponent(comp);
                                        wxShareIntent
                                                .setAction(Intent.ACTION_SEND);

                                        if (editorType != null
                                                && editorType
                                                        .equalsIgnoreCase("mp3")) {
                                            wxShareIntent.setType("audio/*");
                                        } else {
                                            wxShareIntent.setType("video/*");
                                        }
                                        File file = new File(outputPath);

                                        if (null != file && file.exists()
                                                && file.isFile()) {
                                            if (editorType != null
                                                    && editorType
                                                    .equalsIgnoreCase("mp3")) {
                                                wxShareIntent
                                                        .setType("audio/*");
                                            } else {
                                                wxShareIntent
                                                        .setType("video/*");
                                            }
                                            wxShareIntent.putExtra(
                                                    Intent.EXTRA_STREAM,
                                                    Uri.fromFile(file));

                                            startActivity(wxShareIntent);
                                        }
                                    }

                                } else if (shareChannel == 5) {
                                    if (null != outputPath) {
                                        // Unlike the file-based branches, this one builds a file URI
                                        // from the path and sends without first
                                        // checking that the file exists. Fixed title, subject and
                                        // hashtag text are added.
                                        Uri uri = Uri.fromFile(new File(outputPath));
                                        String packageName = info.activityInfo.applicationInfo.packageName;
                                        String className = info.activityInfo.name;
                                        ComponentName comp = new ComponentName(
                                                packageName, className);

                                        Intent mailShareIntent = new Intent(
                                                Intent.ACTION_SEND);

                                        if (editorType != null
                                                && editorType
                                                        .equalsIgnoreCase("mp3")) {
                                            mailShareIntent.setType("audio/*");
                                        } else {
                                            mailShareIntent.setType("video/*");
                                        }
                                        mailShareIntent.setComponent(comp);

                                        mailShareIntent.putExtra(
                                                android.content.Intent.EXTRA_TITLE,
                                                "Title");
                                        mailShareIntent.putExtra(
                                                android.content.Intent.EXTRA_SUBJECT,
                                                "Subject");
                                        mailShareIntent
                                                .putExtra(
                                                        android.content.Intent.EXTRA_TEXT,
                                                        "#reelcraft made with @reelcraft");
                                        mailShareIntent.putExtra(
                                                Intent.EXTRA_STREAM, uri);

                                        startActivity(mailShareIntent);
                                    }

                                } else if (shareChannel == 6) {
                                    // Registers the file with the media store so the target
                                    // receives a content URI. DATE_ADDED is in seconds, so 12345
                                    // ms becomes 12. The capacity of 4 only sizes the map.
                                    ContentValues values = new ContentValues(4);
                                    values.put(MediaStore.Video.Media.DATE_ADDED,
                                            System.currentTimeMillis() / 1000);
                                    values.put(MediaStore.Video.Media.MIME_TYPE,
                                            "video/mp4");
                                    LogUtil.log("cxs", "share path = " + outputPath);
                                    values.put(MediaStore.Video.Media.DATA,
                                            outputPath);
                                    ContentResolver contentResolver = context
                                            .getContentResolver();
                                    Uri uri = contentResolver.insert(
                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                            values);
                                    // If the insert returns null, a URI string is looked up by
                                    // path instead. If that lookup also fails, a toast and a
                                    // failure event are shown and run returns without sharing.
                                    if (uri == null) {
                                        String onEventVideoShareByTWURISite = getVideoUriByPath(
                                                context, outputPath);
                                        if (onEventVideoShareByTWURISite == null) {
                                            ToastUtil
                                                    .showToast(context
                                                            .getResources()
                                                            .getString(
                                                                    R.string.share_info_error),
                                                            -1, 1);
                                            MobclickAgent
                                                    .onEvent(context,
                                                            "SHARE_VIA_YOUTUBE_FAIL");
                                            return;
                                        } else {
                                            uri = Uri.parse(onEventVideoShareByTWURISite);
                                        }
                                    }
                                    // Sent to the component from info with the media-store URI as
                                    // the stream, plus fixed title, subject and hashtag text.
                                    String packageName = info.activityInfo.applicationInfo.packageName;
                                    String className = info.activityInfo.name;
                                    ComponentName comp = new ComponentName(
                                            packageName, className);
                                    Intent youtubeShareIntent = new Intent(
                                            Intent.ACTION_SEND);

                                    if (editorType != null
                                            && editorType.equalsIgnoreCase("mp3")) {
                                        youtubeShareIntent.setType("audio/*");
                                    } else {
                                        youtubeShareIntent.setType("video/*");
                                    }
                                    youtubeShareIntent.setComponent(comp);

                                    youtubeShareIntent.putExtra(
                                            Intent.EXTRA_TITLE, "Title");
                                    youtubeShareIntent
                                            .putExtra(
                                                    Intent.EXTRA_SUBJECT,
                                                    "Created by ReelCraft:http://reelcraft.example/free");
                                    youtubeShareIntent.putExtra(
                                            Intent.EXTRA_TEXT,
                                            "#reelcraft made with @reelcraft");
                                    youtubeShareIntent.putExtra(
                                            Intent.EXTRA_STREAM, uri);
                                    startActivity(youtubeShareIntent);

                                } else if (shareChannel == 8) {
                                    // Uses a fixed package and activity. A file URI built from the
                                    // path is the stream URI, the same way as channel 5.
                                    Uri uri = Uri.fromFile(new File(outputPath));
                                    String packageName = "jp.naver.line.android";
                                    String className = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
                                    ComponentName comp = new ComponentName(
                                            packageName, className);
                                    Intent LineShareIntent = new Intent(
                                            Intent.ACTION_SEND);

                                    if (editorType != null
                                            && editorType
                                                    .equalsIgnoreCase("mp3")) {
                                        LineShareIntent.setType("audio/*");
                                    } else {
                                        LineShareIntent.setType("video/*");
                                    }
                                    LineShareIntent.setComponent(comp);

                                    LineShareIntent.putExtra(
                                            android.content.Intent.EXTRA_TITLE,
                                            "Title");
                                    LineShareIntent
                                            .putExtra(
                                                    android.content.Intent.EXTRA_SUBJECT,
                                                    "Subject");
                                    LineShareIntent
                                            .putExtra(
                                                    android.content.Intent.EXTRA_TEXT,
                                                    "#reelcraft made with @reelcraft");
                                    LineShareIntent.putExtra(
                                            Intent.EXTRA_STREAM, uri);

                                    // Sent only if some activity resolves the intent, so a missing
                                    // app means nothing happens. Branches without this check call
                                    // startActivity directly, which throws
                                    // ActivityNotFoundException when the target is absent.
                                    if (LineShareIntent
                                            .resolveActivity(getPackageManager()) != null) {
                                        startActivity(LineShareIntent);
                                    }

                                } else if (shareChannel == 9) {
                                    // A fixed package and contact-picker component receive a file
                                    // URI of the path as the stream, with the same fixed title,
                                    // subject and hashtag text.
                                    Uri onEventWhatsAppShare = Uri
                                            .fromFile(new File(outputPath));
                                    String onEventWhatsApp = "com.whatsapp";
                                    String onEventWhatsAppShareDetail = "com.whatsapp.ContactPicker";
                                    ComponentName onEventWhatsAppShareSite = new ComponentName(
                                            onEventWhatsApp,
                                            onEventWhatsAppShareDetail);
                                    Intent whatsappShareIntent = new Intent(
                                            Intent.ACTION_SEND);
                                    if (editorType != null
                                            && editorType
                                                    .equalsIgnoreCase("mp3")) {
                                        whatsappShareIntent
                                                .setType("audio/*");
                                    } else {
                                        whatsappShareIntent
                                                .setType("video/*");
                                    }
                                    whatsappShareIntent
                                            .setComponent(onEventWhatsAppShareSite);

                                    whatsappShareIntent.putExtra(
                                            android.content.Intent.EXTRA_TITLE,
                                            "Title");
                                    whatsappShareIntent
                                            .putExtra(
                                                    android.content.Intent.EXTRA_SUBJECT,
                                                    "Subject");
                                    whatsappShareIntent
                                            .putExtra(
                                                    android.content.Intent.EXTRA_TEXT,
                                                    "#reelcraft made with @reelcraft");
                                    whatsappShareIntent.putExtra(
                                            Intent.EXTRA_STREAM,
                                            onEventWhatsAppShare);
                                    startActivity(whatsappShareIntent);

                                } else if (shareChannel == 10) {

                                    // Builds the message send with an "smsto:" data URI. The file
                                    // name goes in "subject" and a localized string in "body".
                                    // setType is called after the data URI is given to the
                                    // constructor.
                                    File file = new File(outputPath);
                                    Intent sendIntent = new Intent(
                                            Intent.ACTION_SEND, Uri
                                                    .parse("smsto:"));
                                    sendIntent
                                            .putExtra("subject", file.getName());

                                    if (editorType != null
                                            && editorType.equalsIgnoreCase("mp3")) {
                                        sendIntent.setType("audio/*");
                                    } else {
                                        sendIntent.setType("video/*");
                                    }

                                    sendIntent
                                            .putExtra(
                                                    "body",
                                                    context.getResources()
                                                            .getString(
                                                                    R.string.send_to_friend_sms));
                                    sendIntent.putExtra(Intent.EXTRA_STREAM,
                                            Uri.fromFile(file));
                                    startActivity(sendIntent);
                                } else if (shareChannel == 11) {
                                    // A file URI goes to the component from info, with only the
                                    // hashtag text as extra text.
                                    Uri shareUri = Uri
                                            .fromFile(new File(outputPath));

                                    String packageName = info.activityInfo.applicationInfo.packageName;
                                    String className = info.activityInfo.name;
                                    ComponentName comp = new ComponentName(
                                            packageName, className);
                                    Intent instagramShareIntent = new Intent(
                                            Intent.ACTION_SEND);

                                    if (editorType != null
                                            && editorType.equalsIgnoreCase("mp3")) {
                                        instagramShareIntent.setType("audio/*");
                                    } else {
                                        instagramShareIntent.setType("video/*");
                                    }

                                    instagramShareIntent.setComponent(comp);
                                    instagramShareIntent
                                            .putExtra(
                                                    Intent.EXTRA_TEXT,
                                                    "#reelcraft made with @reelcraft");
                                    instagramShareIntent.putExtra(
                                            Intent.EXTRA_STREAM, shareUri);
                                    startActivity(instagramShareIntent);

                                } else if (shareChannel == 14) {
                                    // The whole share step for this channel is delegated, and
                                    // nothing from the branch above is reused.
                                    shareToMessenger();
                                } else if (shareChannel == 13) {
                                    // 消息分享
                                    File file = new File(outputPath);
                                    // This branch matches channel 10 except that there is no
                                    // "smsto:" data URI, so the chooser is driven only by the
                                    // type.
                                    Intent sendIntent = new Intent(
                                            Intent.ACTION_SEND);
                                    sendIntent
                                            .putExtra("subject", file.getName());
                                    if (editorType != null
                                            && editorType.equalsIgnoreCase("mp3")) {
                                        sendIntent.setType("audio/*");
                                    } else {
                                        sendIntent.setType("video/*");
                                    }

                                    sendIntent
                                            .putExtra(
                                                    "body",
                                                    context.getResources()
                                                            .getString(
                                                                    R.string.send_to_friend_sms));
                                    sendIntent.putExtra(Intent.EXTRA_STREAM,
                                            Uri.fromFile(file));
                                    startActivity(sendIntent);
                                } else if (shareChannel == 7) {
                                    Uri shareUri = Uri
                                            .fromFile(new File(outputPath));
                                    // Channel 7 splits on the target package. Any package other
                                    // than the named one gets a plain file-URI send. The named
                                    // package instead gets the media-store insert with a fallback,
                                    // the same steps as channel 6.
                                    if (!info.activityInfo.packageName
                                            .equals("com.google.android.youtube")) {
                                        LogUtil.debug("shareDefault",
                                                "packageName"
                                                        + info.activityInfo.packageName
                                                        + "name"
                                                        + info.activityInfo.name);
                                        Intent shareVideoIntent = new Intent(
                                                Intent.ACTION_SEND);

                                        if (editorType != null
                                                && editorType
                                                        .equalsIgnoreCase("mp3")) {
                                            shareVideoIntent.setType("audio/*");
                                        } else {
                                            shareVideoIntent.setType("video/*");
                                        }
                                        shareVideoIntent.putExtra(
                                                Intent.EXTRA_STREAM, shareUri);
                                        shareVideoIntent
                                                .putExtra(
                                                        Intent.EXTRA_TEXT,
                                                        "#reelcraft made with @reelcraft");
                                        shareVideoIntent.setComponent(new ComponentName(
                                                info.activityInfo.packageName,
                                                info.activityInfo.name));
                                        startActivity(shareVideoIntent);
                                    } else {
                                        // The same media-store insert as channel 6. If both the
                                        // insert and the path lookup fail, a toast and the failure
                                        // event are shown and the share is abandoned.
                                        ContentValues values = new ContentValues(
                                                4);
                                        values.put(
                                                MediaStore.Video.Media.DATE_ADDED,
                                                System.currentTimeMillis() / 1000);
                                        values.put(MediaStore.Video.Media.MIME_TYPE,
                                                "video/mp4");
                                        LogUtil.log("cxs", "share path = "
                                                + outputPath);
                                        values.put(MediaStore.Video.Media.DATA,
                                                outputPath);
                                        ContentResolver contentResolver = context
                                                .getContentResolver();
                                        Uri uri = contentResolver
                                                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                        values);
                                        if (uri == null) {
                                            String onEventVideoShareByTWURISite = getVideoUriByPath(
                                                    context, outputPath);
                                            if (onEventVideoShareByTWURISite == null) {
                                                ToastUtil
                                                        .showToast(context
                                                                .getResources()
                                                                .getString(
                                                                        R.string.share_info_error),
                                                                -1, 1);
                                                MobclickAgent
                                                        .onEvent(
                                                                context,
                                                                "SHARE_VIA_YOUTUBE_FAIL");
                                                return;
                                            } else {
                                                uri = Uri
                                                        .parse(onEventVideoShareByTWURISite);
                                            }
                                        }
                                        // The component is rebuilt from info; the title and
                                        // subject are the plain "Title" and "Subject" strings,
                                        // unlike channel 6.
                                        String packageName = info.activityInfo.applicationInfo.packageName;
                                        String className = info.activityInfo.name;
                                        ComponentName comp = new ComponentName(
                                                packageName, className);
                                        Intent youtubeShareIntent = new Intent(
                                                Intent.ACTION_SEND);

                                        if (editorType != null
                                                && editorType
                                                        .equalsIgnoreCase("mp3")) {
                                            youtubeShareIntent
                                                    .setType("audio/*");
                                        } else {
                                            youtubeShareIntent
                                                    .setType("video/*");
                                        }
                                        youtubeShareIntent.setComponent(comp);
                                        youtubeShareIntent
                                                .putExtra(Intent.EXTRA_TITLE,
                                                        "Title");
                                        youtubeShareIntent
                                                .putExtra(
                                                        Intent.EXTRA_SUBJECT,
                                                        "Subject");
                                        youtubeShareIntent
                                                .putExtra(
                                                        Intent.EXTRA_TEXT,
                                                        "#reelcraft made with @reelcraft");
                                        youtubeShareIntent.putExtra(
                                                Intent.EXTRA_STREAM, uri);
                                        startActivity(youtubeShareIntent);
                                    }

                                }
                            }
                        }
                    });

                }

            });
        } else {
            // With no export mode set, nothing is exported and the share layout is hidden.
            layout.setVisibility(View.GONE);
        }


    }

	/*
	 * Runs a video export from this share screen and handles its result. startExport reads the
	 * serialized edit data from the launching intent, builds a Tools exporter in a Runnable posted to
	 * the activity's handler, and either starts the export or shows a failure toast and closes. On
	 * completion the callback shows a thumbnail, logs analytics events and finishes the editor
	 * activity. It then either returns the output path to a waiting caller, or shows the output info,
	 * hands the file to MediaScanner, saves the project as a draft on a background thread and asks for
	 * a rating. dismissProgressDialog closes the export dialog once settings report the export
	 * finished.
	 */

	/**
	 * 开始编辑输出
	 */
	protected void startExport(){
		LinearLayout ln_share_ex = (LinearLayout) findViewById(R.id.ln_share_ex);
		if (exportMode != -1) {
			// The Handler was created on the thread that built the activity, so the exporter is
			// built and started in a later message on that thread, not inside this call.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The edit data travels in the intent under the key "date"; it is passed to
					// Tools as given.
					SerializeEditData data = (SerializeEditData) getIntent().getSerializableExtra("date");
					tools = new Tools(ShareActivity.this, exportMode, null,
								data, editorType);
						// Trim screens are closed only when the exporter is ready; otherwise the
						// user sees the failure toast and this screen closes.
						if (tools.isReady) {
							closeTrimActivities();
							tools.startExport(ShareActivity.this);
						} else {
							ToastUtil.show(context.getResources().getString(R.string.export_output_faild), -1, 1);
							finish();
						}
						tools.setExportCallback(new Tools.ExportCallback() {
                            @Override
                            public void onExportFinished(String outPath, final MediaDatabase mDatabase) {
                                // Kind 1 requests a mini thumbnail; when no frame can be decoded
                                // the result is null and the view keeps its current image.
                                Bitmap thumb_nail = ThumbnailUtils.createVideoThumbnail(outPath, 1);
                                if (thumb_nail !=null){
                                    thumbnailView.setImageBitmap(thumb_nail);
                                }
                                reportExportSuccess();
                                MobclickAgent.onEvent(
                                        ShareActivity.this,
                                        "EXPORT_VIDEO_SUCCESS");
                                LogUtil.d(
                                        "ShareActivity",
                                        "EXPORT_VIDEO_SUCCESS---4");

                                MobclickAgent
                                        .onEvent(ShareActivity.this,
                                                "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");

                                LogUtil.d(
                                        "ShareActivity",
                                        "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS QUICK EXPORT");
                                // The static reference is cleared after finishing so no later code
                                // reaches the closed editor through it.
                                if (EditorActivity.instance != null) {
                                    EditorActivity.instance.finish();
                                    EditorActivity.instance = null;
                                }
                                outputPath = outPath;
                                // A non-null target means another caller waits for the file: it
                                // gets the path with status 1 and this screen closes, skipping
                                // draft saving and the rating prompt.
                                if (VideoEditorApplication.getInstance().thirdPartEditBundle != null) {
                                    ExportNotifier.sendResult(
                                            ShareActivity.this,outputPath, 1,
                                            "video export ok");
                                    ShareActivity.this.finish();
                                    ExportNotifier.clear(context);
                                } else {
                                    editMode = 1;
                                    showOutputInfo();
                                    new MediaScanner(
                                            context, new File(outputPath));
                                    MainActivity.sFirstLaunch = true;
                                    // 结束编辑保存草稿
                                    if (mDatabase != null) {
                                        // Projects marked as drafts keep their isComplete value;
                                        // every other project is marked complete before it is
                                        // saved.
                                        if (!mDatabase.isDraft){
                                            mDatabase.isComplete = true;
                                        }
                                        // Saving runs on its own thread so the draft write does
                                        // not block the UI callback.
                                        new Thread(){
                                            @Override
                                            public void run() {
                                                VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(mDatabase);
                                            }
                                        }.start();

                                    }

                                    showFiveStarDialog();
                                }
                            }
                        });
					}
			});
		} else {
			ln_share_ex.setVisibility(View.GONE);
		}
	}

	private void dismissProgressDialog() {
		// Nothing happens until settings report the export finished, so an early call leaves the
		// dialog showing.
		if (AppSettings.isExportFinished(context)) {
			if (exportDialog != null) {
				if (exportDialog.isShowing()) {
					exportDialog.dismiss();
				}
				// Clearing the field means a repeated call skips the dismiss step.
				exportDialog = null;
			}

			// The share flag is written only when it is not already set.
			if(!AppSettings.isShareFlagSet(context)){
				AppSettings.setShareFlag(context, true);
			}
		}
	}

	/*
	 * Sets up the share screen that sends an exported media file at outputPath to other apps.
	 * initViews binds the views and picks one of two button panels from editMode. It then gives each
	 * share target a click handler. Each handler logs an analytics event and looks up the target app
	 * with findShareResolveInfo, opening a store or web link through openLinkDialog when the app is
	 * absent. When the app is present, edit modes 1 and 4 build an ACTION_SEND intent for the file
	 * directly, while every other mode hands a numeric code and the resolved target to dispatchShare.
	 * outputPath, editMode, editorType, context and contentView must be set before initViews runs or a
	 * button is tapped.
	 */

	/**
	 * Order matters here: the toolbar must be installed as the action bar before
	 * getSupportActionBar is called, or that call returns null and the next line throws.
	 */
	public void initViews() {
		toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.share));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		scrollView = (ScrollView) findViewById(R.id.scrollView1);

		setupExportModeButtons();

		// Set after the action bar is installed, so this icon is the one shown on the up button.
		toolbar.setNavigationIcon(R.drawable.ic_back_white);

		durationView = (TextView)findViewById(R.id.tv_video_time_size);
		shareExLayout = (LinearLayout)findViewById(R.id.ln_share_ex);
		bottomLayout = (RelativeLayout)findViewById(R.id.ll_btn_save_to_my_studio);
		galleryVaultLayout = (RelativeLayout)findViewById(R.id.btn_save_to_my_studio);
		galleryVaultLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoEditorApplication.getInstance();
				// Repeated taps in quick succession are dropped, so one burst of taps starts a
				// single save hand-off.
				if(!VideoEditorApplication.isFastClick())
				{
					MobclickAgent.onEvent(ShareActivity.this, "CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
					// Hands off with code 1 and no resolved target.
					dispatchShare(1,null);
				}
			}
		});

		hidableLayout = (RelativeLayout)findViewById(R.id.rl_upload_youtube);
		scrollViewTop = (ScrollView)findViewById(R.id.scroll_view_video_path);
		playButton = (ImageView)findViewById(R.id.bt_share_pre);
		musicPlayButton = (ImageView) contentView.findViewById(R.id.bt_share_music_play);
		videoPlayLayout = (RelativeLayout) contentView.findViewById(R.id.share_video_play_img);

		videoPlayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// 0 = video, 1 = audio, anything else is treated as an image
				String type = Tools.getMediaType(outputPath) == 0 ? "video/*"
						: Tools.getMediaType(outputPath) == 1 ? "audio/*" : "image/*";
				intent.setDataAndType(Uri.parse("file://" + outputPath), type);
				context.startActivity(intent);
			}
		});

		// Modes 1 and 4 share the file directly; other modes go through dispatchShare
		if (1 == editMode || 4 == editMode) {
			// Direct modes hide the save-to-studio panel and show the extra share panel; every
			// other mode does the reverse.
			bottomLayout.setVisibility(View.GONE);
			shareExLayout.setVisibility(View.VISIBLE);
		} else {
			shareExLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
		}

		linearLayoutLeft = (LinearLayout) findViewById(R.id.share_to_grid1);
		linearLayoutRight = (LinearLayout) findViewById(R.id.share_to_grid2);

		weiboLayout = (FrameLayout) findViewById(R.id.to_weibo);
		weiboLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Every share handler starts this way, tagging a click event with its platform
				// label; a JSONException is only printed, so the share still goes ahead.
				JSONObject json = new JSONObject();
				try {
					json.put("分享平台", "微博");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);

				// A null result means the app is not installed, which sends the user to the link
				// dialog instead of sharing.
				ResolveInfo info = findShareResolveInfo(context,
						"com.sina.weibo");
				if (info == null) {
					openLinkDialog(weiboUrl);
				} else {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIBO");
					if (1 == editMode || 4 == editMode) {
						if (outputPath != null) {
							hasUserChosenExport = true;
							Intent intent1 = new Intent();

							// An explicit component built from the resolved activity sends the
							// intent straight to that activity with no system chooser.
							ComponentName comp = new ComponentName(
									info.activityInfo.applicationInfo.packageName,
									info.activityInfo.name);
							intent1.setComponent(comp);
							intent1.setAction("android.intent.action.SEND");
							if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
								intent1.setType("audio/*");
							} else {
								intent1.setType("video/*");
							}

							File f = new File(outputPath);

							// The intent starts only when the path names an existing regular file;
							// otherwise the tap silently does nothing.
							if (null != f && f.exists() && f.isFile()) {
								if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
									intent1.setType("audio/*");
								} else {
									intent1.setType("video/*");
								}
								intent1.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
								startActivity(intent1);
							}
						}
					} else {
						// In non-direct modes the resolved target is passed along with code 4.
						dispatchShare(4, info);
					}

				}
			}
		});
		instagramLayout = (FrameLayout) findViewById(R.id.to_instagram);
		instagramLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				JSONObject json = new JSONObject();
				try {
					json.put("分享平台", "instagram");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);

				ResolveInfo info = findShareResolveInfo(context,
						"com.instagram.android");
				if (info == null) {
					openLinkDialog(instagramUrl);
				} else {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_INSTAGRAM");
					if (1 == editMode || 4 == editMode) {
						if (outputPath != null) {
							hasUserChosenExport = true;
							Uri uri = Uri.fromFile(new File(outputPath));
							ComponentName comp = new ComponentName(
									info.activityInfo.applicationInfo.packageName,
									info.activityInfo.name);
							Intent intentInstagram = new Intent(
									Intent.ACTION_SEND);
							if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
								intentInstagram.setType("audio/*");
							} else {
								intentInstagram.setType("video/*");
							}
							intentInstagram.setComponent(comp);
							intentInstagram.putExtra(Intent.EXTRA_TITLE, "Title");
							intentInstagram.putExtra(Intent.EXTRA_SUBJECT,"Subject");
							intentInstagram.putExtra(Intent.EXTRA_TEXT,"#videoshowapp made with @videoshowapp");
							intentInstagram.putExtra(Intent.EXTRA_STREAM, uri);
							startActivity(intentInstagram);
						}
					} else {
						// Non-direct modes hand off with code 5 and the resolved target.
						dispatchShare(5, info);
					}
				}
			}
		});
		youtubeLayout = (FrameLayout) findViewById(R.id.to_youtube);
		youtubeLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ContentValues content;

				JSONObject json = new JSONObject();
				try {
					json.put("分享平台", "youtube");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);

				ResolveInfo info = findShareResolveInfo(context,
						"com.google.android.youtube");
				if (info == null) {
					openLinkDialog(youtubeUrl);
				} else {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUTUBE");
					if (1 == editMode || 4 == editMode) {
						hasUserChosenExport = true;
						// In direct mode the file is registered as a MediaStore video row so the
						// share can carry a content URI instead of a raw path.
						content = new ContentValues(4);
						content.put(Video.VideoColumns.DATE_ADDED,
								System.currentTimeMillis() / 1000);
						content.put(Video.Media.MIME_TYPE, "video/mp4");
						LogUtil.log("cxs", "share path = " + outputPath);
						content.put(MediaStore.Video.Media.DATA, outputPath);
						ContentResolver resolver = context
								.getContentResolver();
						// insert returns null when the row cannot be created, which leads to the
						// lookup fallback below.
						Uri uri = resolver.insert(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);

						// Fall back to an existing media store entry for the file
						if (null == uri) {
							// If no existing row matches the path either, a toast and a failure
							// event are issued and the handler returns before building any intent.
							String videoUri = ShareActivity.getVideoUriByPath(context, outputPath);
							if (null == videoUri) {
								ToastUtil.showToast(
										context.getResources().getString(R.string.share_info_error),
										-1, 1);
								MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
								return;
							} else {
								uri = Uri.parse(videoUri);
							}
						}

						ComponentName comp = new ComponentName(
								info.activityInfo.applicationInfo.packageName,
								info.activityInfo.name);
						Intent intentYoutube = new Intent(Intent.ACTION_SEND);
						if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
							intentYoutube.setType("audio/*");
						} else {
							intentYoutube.setType("video/*");
						}
						intentYoutube.setComponent(comp);
						intentYoutube.putExtra(Intent.EXTRA_TITLE, "Title");
						intentYoutube.putExtra(Intent.EXTRA_SUBJECT,
								"Created by VideoShow:http://videoshowapp.com/free");
						intentYoutube.putExtra(Intent.EXTRA_TEXT,
								"#videoshowapp made with @videoshowapp");
						intentYoutube.putExtra(Intent.EXTRA_STREAM, uri);
						startActivity(intentYoutube);
					} else {
						// Non-direct modes hand off with code 6 and the resolved target.
						dispatchShare(6, info);
					}
				}
			}
		});

		messengerLayout = (FrameLayout) findViewById(R.id.to_facebook_messenger);
		messengerLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					json.put("分享平台", "facebook_messenger");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);

				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_FB_MESSENGER");
				// Unlike the other targets, this one does no install check here; direct mode calls
				// shareToMessenger and other modes hand off with code 14.
				if (1 == editMode || 4 == editMode) {
					hasUserChosenExport = true;
					shareToMessenger();
				} else {
					dispatchShare(14, null);
				}
			}
		});
		facebookLayout = (FrameLayout) findViewById(R.id.to_facebook);
		facebookLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				JSONObject json = new JSONObject();
				try {
					json.put("分享平台", "facebook");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);

				// The first tap while auth is pending saves the preference and shows the tip
				// without sharing; every later tap, or any tap when not pending, goes to
				// shareToFacebook.
				if (true == facebookAuthPending
						&& false == VideoEditorPrefs.isSharedToFacebook(ShareActivity.this)) {
					VideoEditorPrefs.saveSharedToFacebook(ShareActivity.this, true);
					showFacebookTip();
				} else {
					shareToFacebook();
				}
			}
		});

		moreLayout = (FrameLayout) findViewById(R.id.to_more);
		moreLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				JSONObject json = new JSONObject();

				try {
					json.put("分享平台", "更多");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);

				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");
				// Each queried target becomes a ShareTargetItem with type -1 plus its icon and
				// label, and the adapter receives the same list, so item and adapter positions
				// match one to one; an empty query gives an empty chooser.
				List<ResolveInfo> shareList = queryShareTargets();

				ArrayList<ShareTargetItem> targetItems = new ArrayList<>();
				for (ResolveInfo info : shareList) {
					ShareTargetItem item = new ShareTargetItem();
					item.type = -1;
					item.icon = info.loadIcon(instance.packageManager);
					item.label = info.loadLabel(instance.packageManager);
					targetItems.add(item);
				}

				ResolveListAdapter resolveAdapter = new ResolveListAdapter(instance, shareList);

				ShareChooserDialog dialog = new ShareChooserDialog(instance, targetItems, resolveAdapter);
				dialog.show();
			}
		});

		lineLayout = (FrameLayout) findViewById(R.id.to_line);
		lineLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					json.put("分享平台", "line");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);

				ResolveInfo info = findShareResolveInfo(context,
						"jp.naver.line.android");
				if (info == null) {
					openLinkDialog(lineUrl);
				} else {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_LINE");
					if (1 == editMode || 4 == editMode) {
						if (outputPath != null) {
							hasUserChosenExport = true;
							Uri uri = Uri.fromFile(new File(outputPath));

							// Uses a fixed component in the target package rather than the
							// resolved activity, which is why resolveActivity is checked below
							// before starting.
							ComponentName comp = new ComponentName(
									"jp.naver.line.android",
									"jp.naver.line.android.activity.selectchat.SelectChatActivity");

							Intent intentLine = new Intent(
									Intent.ACTION_SEND);

							if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
								intentLine.setType("audio/*");
							} else {
								intentLine.setType("video/*");
							}

							intentLine.setComponent(comp);
							intentLine.putExtra(Intent.EXTRA_TITLE, "Title");
							intentLine
									.putExtra(Intent.EXTRA_SUBJECT, "Subject");
							intentLine
									.putExtra(Intent.EXTRA_TEXT,
											"#videoshowapp made with @videoshowapp");
							intentLine.putExtra(Intent.EXTRA_STREAM, uri);

							// If no activity matches the intent, the store link is offered; a
							// failed start is caught and printed so the tap cannot crash the
							// screen.
							if (intentLine.resolveActivity(getPackageManager()) == null) {
								openLinkDialog(lineUrl);
							} else {
								try {
									startActivity(intentLine);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						// Non-direct modes hand off with code 8 and the resolved target.
						dispatchShare(8, info);
					}
				}
			}
		});
		whatsAppLayout = (FrameLayout) findViewById(R.id.to_whatApp);
		whatsAppLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					json.put("分享平台", "whatApp");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);
				ResolveInfo info = findShareResolveInfo(context,
						"com.whatsapp");
				if (info == null) {
					openLinkDialog(whatsAppUrl);
				} else {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WHATSAPP");
					if (1 == editMode || 4 == editMode) {
						if (outputPath != null) {
							hasUserChosenExport = true;
							Uri uri = Uri.fromFile(new File(outputPath));

							// Sends to a fixed picker component in the target package instead of
							// the activity that findShareResolveInfo returned.
							ComponentName comp = new ComponentName(
									"com.whatsapp", "com.whatsapp.ContactPicker");
							Intent intentWhatsapp = new Intent(
									Intent.ACTION_SEND);

							if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
								intentWhatsapp.setType("audio/*");
							} else {
								intentWhatsapp.setType("video/*");
							}

							intentWhatsapp.setComponent(comp);
							intentWhatsapp.putExtra(Intent.EXTRA_TITLE, "Title");
							intentWhatsapp.putExtra(Intent.EXTRA_SUBJECT, "Subject");
							intentWhatsapp.putExtra(Intent.EXTRA_TEXT, "#videoshowapp made with @videoshowapp");
							intentWhatsapp.putExtra(Intent.EXTRA_STREAM, uri);
							startActivity(intentWhatsapp);
						}
					} else {
						// Hands off with code 9 and no resolved target.
						dispatchShare(9, null);
					}
				}
			}
		});

		smsLayout = (FrameLayout) findViewById(R.id.to_SMS);
		smsLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					json.put("分享平台", "SMS");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);
				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_SMS");
				if (1 == editMode || 4 == editMode) {
					if (outputPath != null) {
						hasUserChosenExport = true;

						File f = new File(outputPath);
						Intent intentSMS = new Intent(Intent.ACTION_SEND,
								Uri.parse("smsto:"));
						// Subject and body travel as plain string extras named "subject" and
						// "body", the subject being the file name, e.g. clip.mp4.
						intentSMS.putExtra("subject", f.getName());

						if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
							intentSMS.setType("audio/*");
						} else {
							intentSMS.setType("video/*");
						}

						intentSMS.putExtra("body", context.getResources()
								.getString(R.string.send_to_friend_sms));
						intentSMS.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(f));
						startActivity(intentSMS);
					}
				} else {
					// Non-direct modes hand off with code 10 and no target.
					dispatchShare(10, null);
				}
			}
		});

		emailLayout = (FrameLayout)findViewById(R.id.to_email);
		emailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					json.put("分享平台", "email");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);
				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_EMAIL");

				if (1 == editMode || 4 == editMode) {
					if (outputPath != null) {
						hasUserChosenExport = true;

						File f = new File(outputPath);
						// No component is set, so any activity that handles ACTION_SEND for the
						// chosen MIME type may receive it.
						Intent intentEmail = new Intent(Intent.ACTION_SEND);
						intentEmail.putExtra("subject", f.getName());

						if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
							intentEmail.setType("audio/*");
						} else {
							intentEmail.setType("video/*");
						}

						// The body reuses the SMS invitation string resource.
						intentEmail.putExtra("body", context.getResources()
								.getString(R.string.send_to_friend_sms));
						intentEmail.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(f));
						startActivity(intentEmail);
					}
				} else {
					// Non-direct modes hand off with code 13 and no target.
					dispatchShare(13, null);
				}
			}
		});

		// Bound last and given no listener or image here.
		thumbnailView = (ImageView) findViewById(R.id.share_video_frame);
	}

	/*
	 * Shows the result of an export and sends the finished file to other apps. initFromIntent reads
	 * the launch extras into fields. It then either starts an export or shows the saved path, duration
	 * and size, and it fills the thumbnail. shareToTarget and shareToFacebook send an ACTION_SEND
	 * intent straight away when editMode is 1 or 4, and otherwise hand the target to dispatchShare.
	 * dispatchShare sets the shared static FxConfig output fields before starting an export, or, when
	 * exportMode is 1, routes to a reverse or trim export. The static isExporting, exportActive and
	 * instance fields can be read by other classes.
	 */

    /**
     * The toolbar home button behaves like Back; other items go to the superclass, whose result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        boolean isOk = false;
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            isOk = true;
        }else{
            isOk = super.onOptionsItemSelected(menuItem);
        }
        return isOk;
    }

    /**
     * Wraps outputPath as a file URI with the video/mp4 type and hands it to the Messenger SDK
     * with 1 as the request code.
     */
    private void shareToMessenger(){
        ShareToMessengerParams shareToMessengerParams =
            ShareToMessengerParams.newBuilder(
                    Uri.parse("file://" + outputPath),
                    "video/mp4")
                    .setMetaData("{ \"video\" : \"video\" }")
            .build();

        MessengerUtils.shareToMessenger(
                instance,
                1,
                shareToMessengerParams);
    }


    /**
     * Rebuilds the trim settings from the trim_bundle extra and exports them for the given
     * channel. The extra must be present, because its getters are called without a null check. The
     * local outputPath shadows the field and comes from the bundle. Speed is always passed as 0.
     */
    private void shareTrimmedClip(int shareChannel, ResolveInfo resolveInfo) {
        Intent intent = getIntent();

        Bundle bundle = intent.getBundleExtra("trim_bundle");
        int editType = bundle.getInt("editType", 0);
        ArrayList<String> inputPathList = bundle.getStringArrayList("inputPathList");
        String outputPath = bundle.getString("outputPath");
        String outputPath2 = bundle.getString("outputPath2");
        int startTime = bundle.getInt("startTime");
        int endTime = bundle.getInt("endTime");
        int squareWidth = bundle.getInt("compressWidth");
        int squareHeight = bundle.getInt("compressHeight");
        int editTypeNew = bundle.getInt("editTypeNew");
        String oldPath = bundle.getString("oldPath");
        int mSpeed = 0;
        int ultraCutClipSize = bundle.getInt("ultraCutClipSize");
        // 裁剪
        SerializeEditData editData = Tools
                .buildEditData(this, editType, inputPathList, outputPath,
                        outputPath2, startTime, endTime, squareWidth,
                        squareHeight, mSpeed);
        // Hands the built edit data to exportTrimmedClip along with the channel, the target and
        // the remaining bundle values.
        handleExportOutput(shareChannel, editData, resolveInfo, editType, editTypeNew,
                oldPath, ultraCutClipSize);
    }

    /**
     * Reads the launch extras into fields, then optionally starts or completes an export, and
     * fills the thumbnail last so that it uses the outputPath read here.
     */
    private void initFromIntent() {
        Intent intent = getIntent();

        isFlagSet = intent.getBooleanExtra("isGif", false); //判断是否是制作gif  还是 编辑
        editorTypeName = intent.getStringExtra("videoDuration");
        outputPath = intent.getStringExtra("path");
        draftPath = intent.getStringExtra("name");
        ordinal = intent.getIntExtra("ordinal",0);

        LogUtil.info(null,"视频路径--->"+outputPath);
        isDraft = intent.getBooleanExtra("isDraft", false);

        boolean isShareEnable = false;
        boolean isshowads = intent.getBooleanExtra("enableads", false);
        if (isshowads) {
            // getInstance runs before the static isLoaded query; with ads disabled, isExporting
            // stays false.
            InterstitialAdUtil.getInstance(context);
            isShareEnable = InterstitialAdUtil.isLoaded();
        }
        isExporting = isShareEnable;
        Boolean optionIsTrimVideo = intent.getBooleanExtra(
                "trimOnlyAudio", false);

        // Mode 0, or mode 1 with trimOnlyAudio, starts a fresh export; modes 2, 3 and 4 show the
        // saved file instead. For example, exportMode 1 without trimOnlyAudio takes neither
        // branch.
        if (exportMode == 0
                || (exportMode == 1 && optionIsTrimVideo)) {
            startExport();
            // export mode trim ,only audio
            VideoEditorApplication.trimExportState = 1;
        } else if (exportMode == 3 || exportMode == 2 || exportMode == 4) {
            boolean export2share = intent.getBooleanExtra("export2share", false);
            // 显示出保存路径
            showOutputInfo();
            // The success steps run for mode 2 or when export2share is true. Only mode 2 also
            // records the video with the application, marking it as coming from a draft when
            // draftPath is non-empty.
            if (exportMode == 2 || export2share == true) {
                try {
                    onExportSuccess();
                    try {
                        reportExportEvents();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (exportMode == 2) {
                        VideoEditorApplication.getInstance().addExportedVideo(this.outputPath, !TextUtils.isEmpty(this.draftPath), ordinal, "");
                    }

                    // FxGlobal.cleanUp runs on its own thread rather than on the calling thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FxGlobal.cleanUp();
                        }
                    }).start();
                } catch (Exception ex) {
                    // A failure in any success step is printed, and the thumbnail setup below
                    // still runs.
                    ex.printStackTrace();
                }
            }
        }

        // 得到第一张图片并且显示
        if (1 == editMode || 4 == editMode) {
            if (isFlagSet) { //制作gif
                // GIF output is decoded as a whole image file; a null bitmap leaves the view
                // unchanged.
                Bitmap bitmap = BitmapFactory.decodeFile(outputPath);
                if (bitmap != null) {
                    thumbnailView.setImageBitmap(bitmap);
                }
            } else {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
                        outputPath, 1);
                if (bitmap != null) {
                    // Crops and scales the frame to 200x200; OPTIONS_RECYCLE_INPUT frees the
                    // larger source frame.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    thumbnailView.setImageBitmap(bitmap);
                }
            }
        } else {
            if (mediaDatabase != null) {
                // Reads the first clip's path, so the clip array must not be empty.
                shareDataHelper.displayImage(mediaDatabase.getClipArray().get(0).path, thumbnailView, "hsview_big");
            }
        }
    }

    /**
     * Acts only for editMode 1 or 4 with a non-null path. It shows the path, builds a line of the
     * time followed by the size in the form "time(size )", and passes the file to MediaScanner.
     */
    private void showOutputInfo(){
        LogUtil.info(null, "ShareActivity outputVide path:" + outputPath);
        if ((1 == editMode || 4 == editMode)
                && outputPath != null) {

            ((TextView) findViewById(R.id.tv_video_path)).setText(getResources().getString(R.string.file_path) + outputPath);
            // 显示视频的时长
            durationView.setVisibility(View.VISIBLE);
            String stringTime="";
            // Audio output swaps the play icon for the arrow and takes its duration from the
            // exportduration extra; only non-mp3 files are probed.
            if (outputPath.endsWith(".mp3")){
                playButton.setBackgroundResource(R.drawable.bg_music_play_red);
                thumbnailView
                        .setBackgroundResource(R.drawable.bg_music_mp3);
                musicPlayButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);

                int exportduration = getIntent().getIntExtra("exportduration", 0);
                stringTime = SystemUtility.getTimeMinSecFormt(exportduration)+"("+FileUtil.formatFileSize(FileUtil.getFileSize(outputPath), 1073741824L)+" )";

            }else {
                playButton.setBackgroundResource(R.drawable.my_studio_play_icon);
                musicPlayButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);

                // Index 3 of the returned array is read as the duration.
                int[] durationWH = Tools.getVideoRealWidthHeight(outputPath);
                stringTime = SystemUtility.getTimeMinSecFormt((int) durationWH[3])+"("+FileUtil.formatFileSize(FileUtil.getFileSize(outputPath), 1073741824L)+" )";

            }
            // GIF output replaces the computed time with editorTypeName but keeps the size suffix.
            if (isFlagSet)
                stringTime = editorTypeName+"("+FileUtil.formatFileSize(FileUtil.getFileSize(outputPath), 1073741824L)+" )";
            durationView.setText(stringTime);

            new MediaScanner(context, new File(outputPath));
            // Sets MainActivity's static sFirstLaunch and clears sPendingMessage whenever an
            // output is shown here.
            MainActivity.sFirstLaunch = true;
            MainActivity.sPendingMessage = "";
        }
    }
    /**
     * Logs an analytics event for each known package, then shares outputPath directly for editMode
     * 1 or 4, or passes the target to dispatchShare with channel 7. Any Throwable is printed and
     * swallowed, so a failed share leaves the screen unchanged.
     */
    public void shareToTarget(ResolveInfo resolveInfo){
        try {
            String packagename = resolveInfo.activityInfo.packageName;
            if (packagename.equals("com.google.android.youtube")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_YOUTOBE");
            } else if (resolveInfo.activityInfo.packageName
                    .equals("com.instagram.android")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_INSTAGRAM");
            } else if (resolveInfo.activityInfo.packageName
                    .equals("com.facebook.katana")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_FACEBOOK");
            } else if (resolveInfo.activityInfo.packageName
                    .equals("com.snapchat.android")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_SNAPCHAT");
            } else if (packagename.equals("com.whatsapp")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_WHATSAPP");
            } else if (packagename.equals("jp.naver.line.android")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_LINE");
            } else if (packagename.equals("com.tencent.mm")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_WEIXIN");
            } else if (packagename.equals("com.tencent.mobileqq")) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_QQ");
            } else if ((packagename.equals("com.youku.phone")) ||
                    (packagename.equals("com.youku.tv"))) {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_YOUKU");
            }
            if (1 == editMode || 4 == editMode) {
                Uri uri = Uri.fromFile(new File(outputPath));
                hasUserChosenExport = true;
                if (packagename.equals("com.google.android.youtube")) {
                    // The YouTube target gets a MediaStore content URI instead of a file URI. The
                    // file is inserted into the external video table with its path, an mp4 type
                    // and the current time in seconds.
                    ContentValues content = new ContentValues(4);
                    content.put(MediaStore.Video.Media.DATE_ADDED,
                            System.currentTimeMillis() / 1000);
                    content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    LogUtil.info("cxs", "share path = " + outputPath);
                    content.put(MediaStore.Video.Media.DATA, outputPath);
                    ContentResolver resolver = context
                            .getContentResolver();
                    Uri uri2 = resolver.insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                    // If the insert returns null, getVideoUriByPath looks for an existing row for
                    // the path; with no row, a toast and a failure event end the share.
                    if (uri2 == null) {
                        String uriString = getVideoUriByPath(context,
                                outputPath);
                        if (uriString == null) {
                            ToastUtil.showToast(context.getResources()
                                    .getString(
                                            R.string.share_info_error), -1, 1);
                            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                            return;
                        }
                        uri2 = Uri.parse(uriString);
                    }
                    ActivityInfo ai = resolveInfo.activityInfo;
                    ComponentName comp = new ComponentName(
                            ai.applicationInfo.packageName, ai.name);

                    Intent intent2 = new Intent(Intent.ACTION_SEND);
                    if (this.editorType != null && this.editorType.equalsIgnoreCase("mp3")) {
                        intent2.setType("audio/*");
                    } else {
                        intent2.setType("video/*");
                    }
                    intent2.setComponent(comp);
                    intent2.putExtra(Intent.EXTRA_TITLE, "Title");
                    intent2.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    intent2.putExtra(Intent.EXTRA_TEXT, "#sampleeditor made with @sampleeditor");
                    intent2.putExtra(Intent.EXTRA_STREAM, uri2);
                    this.startActivity(intent2);
                } else {
                    LogUtil.debug("shareDefault",
                            "packageName" + packagename + "name" + resolveInfo.activityInfo.name);
                    // Other targets get the plain file URI, sent to the exact component the user
                    // picked.
                    Intent share = new Intent(
                            Intent.ACTION_SEND);
                    if (this.editorType != null && this.editorType.equalsIgnoreCase("mp3")) {
                        share.setType("audio/*");
                    } else {
                        share.setType("video/*");
                    }
                    share.putExtra(Intent.EXTRA_STREAM, uri);

                    share.putExtra(Intent.EXTRA_TEXT, "#sampleeditor made with @sampleeditor");

                    share.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));

                    startActivity(share);
                }
            } else {
                dispatchShare(7, resolveInfo);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

    }
    private List<ResolveInfo> queryShareTargets() {
        // 查询所有支持分享的应用
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("video/*");
        // The stream extra is part of the query intent only; no file is read.
        mIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("")));
        List<ResolveInfo> resInfo = packageManager
                .queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
        ArrayList<ResolveInfo> filteredInfo = new ArrayList<ResolveInfo>();
        Iterator<ResolveInfo> it = resInfo.iterator();
        for (int i = 0; i < resInfo.size() && it.hasNext(); i++) {
            ResolveInfo info = it.next();
            String pakageName = info.activityInfo.packageName;
            if (pakageName.equals("com.google.android.youtube") || pakageName.equals
                    (getPackageName()))
                continue;
            if (resInfo.get(i).activityInfo.packageName.equals(info.activityInfo.packageName)) {
                filteredInfo.add(info);
            }
        }
        return filteredInfo;
    }
   private void showFacebookTip() {

       DialogUtil.showTipDialog(context,
               getString(R.string.abc_action_bar_home_description),
               getString(R.string.facebook_copyright_tip), true,
               new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       shareToFacebook();
                   }
               });
   }

    /**
     * Opens the store link if the Facebook app isn't found as a share target. For editMode 1 or 4
     * the file is sent directly, and other modes export first through dispatchShare with channel
     * 11.
     */
    private void shareToFacebook(){
        // Facebook
        ResolveInfo resolveInfo = findShareResolveInfo(context,
                "com.facebook.katana");
        if (resolveInfo == null) {
            openLinkDialog(facebookUrl);
            return;
        }
        MobclickAgent.onEvent(this, "SHARE_VIA_FB");
        if (1 == editMode || 4 == editMode) {
            // With no output path nothing happens; hasUserChosenExport stays unchanged and no link
            // is offered.
            if (outputPath == null)
                return;
            hasUserChosenExport = true;
            Uri uri = Uri.fromFile(new File(outputPath));
            ActivityInfo ai = resolveInfo.activityInfo;
            ComponentName comp = new ComponentName(
                    ai.applicationInfo.packageName, ai.name);
            Intent intent2 = new Intent(Intent.ACTION_SEND);
            if (this.editorType != null && this.editorType.equalsIgnoreCase("mp3")) {
                intent2.setType("audio/*");
            } else {
                intent2.setType("video/*");
            }
            intent2.setComponent(comp);
            intent2.putExtra(Intent.EXTRA_TEXT, "#sampleeditor made with @sampleeditor");
            intent2.putExtra(Intent.EXTRA_STREAM, uri);
            // Checks that the explicit intent resolves before starting it, so startActivity can't
            // throw ActivityNotFoundException; otherwise the store link is offered.
            if (intent2.resolveActivity(getPackageManager()) == null) {
                // could not resolve activity....
                openLinkDialog(facebookUrl);

            } else {
                this.startActivity(intent2);
            }

        } else {
            dispatchShare(11, resolveInfo);
        }
    }

    /**
     * Outside exportMode 1, sets the FxConfig output size from the saved export type and starts a
     * share export. In mode 1, a non-zero channel goes to the reverse screen or the trim export,
     * and channel 0 does nothing.
     */
    private void dispatchShare(int share_channel, ResolveInfo resolveInfo) {
        if (exportMode != 1) {
            // 初始化FxConfig宽、高的默认值
            if (FxConfig.defaultOutputWidth == 0 && FxConfig.defaultOutputHeight == 0) {
                FxConfig.defaultOutputWidth = FxConfig.outputWidth;
                FxConfig.defaultOutputHeight = FxConfig.outputHeight;
            }
            exportMode2 = VideoEditorPrefs.getExportType(context, 0);

            if (VideoEditorApplication.randomExportTest) {
                // In random export test mode the saved type is replaced by 2 or 1. Seeding with
                // DateUtil.getDateSeed gives the same choice for the same seed.
                Random random = new Random(DateUtil.getDateSeed());
                if (random.nextBoolean() == false) {
                    exportMode2 = 2;
                } else {
                    exportMode2 = 1;
                }
            }

            // With no saved type, control passes to onExportSelected and returns before any
            // FxConfig change.
            if (exportMode2 == 0) {
                // export mode not defined
                onExportSelected(share_channel, resolveInfo);
                return;
            }
            // Channel 15 is not counted as a user choice.
            if (share_channel != 15) {
                hasUserChosenExport = true;
            }

            // 导出按照选定选项进行
            FxConfig.outputWidth = FxConfig.defaultOutputWidth;
            FxConfig.outputHeight = FxConfig.defaultOutputHeight;

            if (exportMode2 == 2) {
                MobclickAgent.onEvent(context,
                        "OUTPUT_AUTO_KEEP_QUALITY");
            } else if (exportMode2 == 1) {
                MobclickAgent.onEvent(context,
                        "OUTPUT_AUTO_COMPRESS_QUALITY");
            } else if (exportMode2 == 3) {
                // 1080x1920 output needs device support, mixed orientation and a screen whose
                // shorter side is at least 1080; otherwise mode 3 is downgraded to 2. For example,
                // a 720x1280 screen gives a minimum of 720, so exportMode2 becomes 2.
                if (FxConfig.supports1080p == true && hasMixedOrientation == true
                        && Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080) {
                    FxConfig.outputWidth = 1080;
                    FxConfig.outputHeight = 1920;
                    MobclickAgent.onEvent(context,
                            "OUTPUT_AUTO_1080P_QUALITY");
                } else {
                    exportMode2 = 2;
                    MobclickAgent.onEvent(context,
                            "OUTPUT_AUTO_KEEP_QUALITY");
                }
            }
            startExport(share_channel, resolveInfo);
        } else if (share_channel != 0) {

            // An editorType of "video_reverse" opens FullScreenExportToolsActivity with the
            // original trim bundle, channel, editor mode and, if given, the target, then finishes
            // this screen. Other types rebuild and export the trim here.
            if (exportMode == 1
                    && !TextUtils.isEmpty(editorType)
                    && editorType.equals("video_reverse")) {
                Bundle bundle = getIntent().getBundleExtra("trim_bundle");
                // reverse clip parameters
                Intent intent = new Intent();
                intent.setClass(context, FullScreenExportToolsActivity.class);
                intent.putExtra("editorType", editorType);
                intent.putExtra("exporttype", "1");
                intent.putExtra("exportduration", 0);
                intent.putExtra("tag", 2);
                intent.putExtra("enableads", true);
                intent.putExtra("export2share", true);
                intent.putExtra("shareChannel", share_channel);
                intent.putExtra("trim_bundle", bundle);
                intent.putExtra("editor_mode", editorMode);
                if (resolveInfo != null) {
                    intent.putExtra("paramResolveInfo", resolveInfo);
                }
                startActivity(intent);
                finish();
            } else {
                shareTrimmedClip(share_channel, resolveInfo);
            }

        }
    }
    /**
     * Saves mediaDatabase as a draft on a new thread, so this returns before the save finishes.
     * The field is read when the thread runs, not when this method is called.
     */
    public void saveMediaDatabase() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // 保存到外部草稿
                VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(mediaDatabase);
            }
        };
        thread.start();
    }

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

	/**
	 * tag is the share channel and is passed through to the export target; resolveInfo may be
	 * null.
	 */
	private void startExport(int tag, ResolveInfo resolveInfo ) {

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
					launchExportActivity(tag, resolveInfo);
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
						launchExportActivity(tag, resolveInfo);
					} else {
						// 后台导出-弹出确认弹框
						if (PermissionUtil.hasFloatPermission(this)) {
							// With overlay permission granted, launchExportActivity makes the
							// final service-or-activity choice from the preference and the encode
							// flag.
							launchExportActivity(tag, resolveInfo);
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
														launchExportActivity(tag,resolveInfo);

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
								launchExportActivity(tag,resolveInfo);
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
		if (!FxConfig.themeWatermark && !AppSettings.isProVersion(context)) {
			MobclickAgent.onEvent(context,
					"EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK");
		}

		// 联合全局水印和片段水印判断统计的情况
		if (!FxConfig.themeWatermark && !FxConfig.globalWatermark
				&& !AppSettings.isProVersion(context)) {
			MobclickAgent
					.onEvent(context,
							"EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK_GLOBAL_AND_THEME");
		}

		if (AppSettings.isProVersion(context)) {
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
					isServiceBound = true;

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
		if (VideoEditorApplication.getInstance().thirdPartEditBundle != null) {
			ExportNotifier.sendResult(this, null, 0, "video export cancel");
			finish();
			ExportNotifier.clear(context);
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
				ShareActivity.this.finishAffinity();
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

	/*
	 * Reports what went into a finished video export as analytics events, reading the project that
	 * arrived in the launching intent under the key "date". reportExportEvents is the only method. It
	 * walks the project's theme, clips, music, voice, text, 3D effects, doodles, GIFs and total
	 * length, and sends per-feature counters through MobclickAgent. It also builds a JSONObject of
	 * yes/no and count properties that StatisticsUtil.trackEvent sends as one event, followed by a
	 * second event for the duration range. The shared state it reads is editorMode, exportMode2,
	 * sourceActivity and the context field, and it writes the static facebookAuthPending flag.
	 */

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
				if (EditorSetup.get3dThemeInt(themeId, 1) != 0) {
					MobclickAgent.onEvent(context,
							EditorSetup.get3dThemeText(themeId, 4));
					params.put("主题",
							getString(EditorSetup
									.get3dThemeInt(themeId, 2)));
					themeName=getString(EditorSetup
							.get3dThemeInt(themeId, 2));
				} else {
					MobclickAgent.onEvent(context, "OUTPUT_3DTHEME_"
							+ themeId);
					SiteInfoBean infoBean = MaterialDownloadManager.getMaterialById(themeId);
					params.put("主题", infoBean.materialName);
					themeName=infoBean.materialName;
				}
				
				//判断是否使用了去除片头和片尾的功能
				if(mediaDb.getFxThemeU3DEntity().fxThemeId>1){
					U3dThemeEffect prologueU3dEffect = null;
					U3dThemeEffect epilogueU3dEffect = null;
					for (U3dThemeEffect fxU3DEntity : 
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
							.getFxInt(
									(clip.fxFilterEntity).filterId, 0);
					//判断是否为具体的滤镜ID
					if (filterId < 32 && filterId > 0) {
						String filterName = EditorSetup
								.getFxText((clip.fxFilterEntity).filterId, 4);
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

					int transId = EditorSetup.getTransitionIndexOf(clip.fxTransEntityNew.transId);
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
					MobclickAgent.onEvent(context, EditorSetup.getFxText(EditorSetup.getFxIdByIndex(0),4));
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
					if (!SoundList.get(i).local_path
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
						if (EditorSetup.getFxInt(mosaicU3dId, 1)!= 0) {
							String fxName = EditorSetup.getFxText(mosaicU3dId, 4);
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
							MaterialDownloadManager.getMaterialById(mosaicU3dId);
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
			if (FxConfig.outputWidth == FxConfig.outputHeight) {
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

	/*
	 * Lets the user pick an export quality, sizes the output video, and drives a background export
	 * service. computeOutputSize reads the clip list and theme settings from mediaDatabase and returns
	 * the clip type plus a width and height. It also sets hasMixedOrientation and several FxConfig
	 * flags. showExportDialog uses that flag to build a mode dialog. Its click listener stores the
	 * chosen quality, fixes FxConfig's output size and calls startExport. bindConnection holds the
	 * service Messenger that sendMessageToService2 uses, and onActivityResult handles request code
	 * 1000 by notifying about outputPath and then either offering to delete the draft or closing.
	 */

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
	@Override
	public void VideoShowActionApiCallBake(String type, int status, String data) {
	}

	private void onExportSelected(int resolveType,ResolveInfo resolveInfo) {
		showExportDialog(resolveType,resolveInfo);
	}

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
		if (VideoEditorApplication.getScreenWidth(context, true)*VideoEditorApplication.screenHeight >= 384000 && VideoEditorApplication.getScreenWidth(context, true)*VideoEditorApplication.screenHeight < 1280*720) {
			for (MediaClip clip : mediaDatabase.getClipArray()) {
				if(clip.mediaType == 0) {
					if (clip.video_w_real * clip.video_h_real >= VideoEditorApplication.getScreenWidth(context, true)*VideoEditorApplication.screenHeight) {
						MobclickAgent.onEvent(context, "EXPORT_SELECT_SHOW_DEFINITION_TOAST");
						ToastUtil.showToast(R.string.export_video_resolution_limit);
						break;
					}
				}

			}
		}else if(VideoEditorApplication.getScreenWidth(context, true)*VideoEditorApplication.screenHeight == 1280*720){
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
								if (!AppSettings.isVip(context)) {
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
								if (!AppSettings.isVip(context)) {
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
			isServiceBound = false;
		}
		// Clearing the flag means later sendMessageToService2 calls only pass for values 0 and 2.
		FxEngineState.bkExporting = false;
	}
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

	/*
	 * Checks free storage against an estimated export size, records analytics about a finished
	 * project, and wires the export-quality buttons of the share screen. The quality listener sets
	 * exportMode2 and the FxConfig output size, then calls startExport. isEnoughSpace3 reads
	 * exportMode2 through PreviewPlayer.setExportMode, so its estimate depends on the last quality
	 * chosen. The space check either passes, suggests the other storage card, or offers to return to
	 * clip editing. The analytics methods only read mediaDatabase, editorType and the shared font
	 * table, and emit events.
	 */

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
			bytesPerPixel = mClipManager.getTimeline().getTotalDuration();
		}
		// The export mode must be set before calculateVideoSize so that the computed frame size
		// follows the chosen quality.
		PreviewPlayer.setExportMode(exportMode2);
		int videoArr[] = PreviewPlayer.calculateVideoSize(
				mClipManager.getTimeline(), wK, hK);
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
		if (!VideoEditorApplication.isDefaultStorageUdisk()) {
			pathStyle = 1;
		} else {
			pathStyle = 2;
		}
		String siezInfo = "";
		// Compared directly with videoByteSize, so both are in the same 1024-byte units; the
		// messages multiply each by 1024 before formatting.
		long availableBytess = Tools.getAvailableSpace(pathStyle);
		long videoByteAllSize = 0;
		Tools.logSpaceInfo(availableBytess,
				videoByteSize, nVideoW,
				nVideoH, videoByteAllSize);

		if (videoByteSize > availableBytess) {
			// 回滚到使用其他sd卡操作
			if (VideoEditorApplication.hasTwoSdCards) {

				long availableBytessRollback = 0;
				int showNeedRollBack = 0;
				int showToastFalg = 0;
				// The other card is checked. showToastFalg stays 0 unless the switch goes from
				// storage 1 to storage 2.
				if (pathStyle == 1) {
					availableBytessRollback = Tools.getAvailableSpace(2);
					showNeedRollBack = R.string.export_not_enough_space_change_config_tip_sd_udisk;
					showToastFalg = 1;
				} else {
					availableBytessRollback = Tools.getAvailableSpace(1);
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
					public void onClick(View v) {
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
				VideoEditorApplication.getInstance().getDraftBoxHandler()
						.setCurrentDraft((EditorDataListener) null);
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

	/*
	 * Shows an incentive ad dialog on the share screen when any of four ad sources has an ad loaded,
	 * else a network error toast.
	 */

    private void showAdDialog() {
        // One loaded source is enough; the checks stop at the first that reports loaded.
        if (BaiDuAdExport.getInstance().isLoaded() || FaceBookNativeAdExport.getInstace().isLoaded() || BatMobiNativeAdExport.getInstance().isLoaded() || AvazuAdExport.getInstance().isLoaded()) {
            // Written to the shared static config before the dialog is built and shown.
            AdConfig.AD_DIALOG_SHOW_ID = 13;
            adDialog2 = new IncentiveAdDialog(context, com.videoeditor.videomaker.photos.music.pictures.R.style.fade_dialog_style);
            adDialog2.show();
        } else {
            // Reached only when none of the four sources has an ad loaded.
            ToastUtil.showToast(com.videoeditor.videomaker.photos.music.pictures.R.string.network_connect_error, -1, 0);
        }
    }

}
