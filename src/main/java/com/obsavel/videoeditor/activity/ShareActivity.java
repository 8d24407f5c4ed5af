package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.ExportState;
import com.obsavel.videoeditor.IncentivePrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.event.MessageBus;
import com.obsavel.videoeditor.external.ExportNotifier;
import com.obsavel.videoeditor.loader.ThumbnailLoader;
import com.obsavel.videoeditor.service.FxBgExportService;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ProgressWheel;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.FileUtil;

import hl.productor.fxlib.FxEngineState;
import hl.productor.view.MyView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaDatabase;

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
	private int maxWidth;
	private int maxHeight;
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

	String outputPath;
	Tools tools;

	boolean isExporting = false;

	String instagramUrl = VideoEditorApplication.playStoreBaseUrl+"apps/details?id=com.instagram.android";
	String youtubeUrl = VideoEditorApplication.playStoreBaseUrl+"apps/details?id=com.google.android.youtube";
	String facebookUrl = VideoEditorApplication.playStoreBaseUrl+"apps/details?id=com.facebook.katana";
	String whatsAppUrl = VideoEditorApplication.playStoreBaseUrl+"apps/details?id=com.whatsapp";
	String lineUrl = VideoEditorApplication.playStoreBaseUrl+"apps/details?id=jp.naver.line.android";

	String weixinUrl = "http://weixin.qq.com/";
	String youkuLink = "http://mobile.youku.com/index/wireless";
	String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
	String meituUrl = "http://u.meitu.com/eu2e6rh";

	Messenger serviceMessenger = null;
	Dialog confirmDialog = null;
	boolean isExportInBackground = false;
	Dialog exportDialog = null;
	boolean exportFlag = false;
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
			Logger.verbose("myIMsgListener", "ok");
		}
	};

	private RelativeLayout hidableLayout;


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
			Logger.verbose("VideoUri", "columnIndex=" + columnIndex);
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
				Logger.debug("VideoUri", "videoUriStr=" + videoUriStr);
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
				Logger.debug("ADS", "ShareActivity enableAds:" + enableAds);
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
			Logger.verbose("test", "Shareactity has reached ");
			String action = intent.getAction();
			if (action.equals("ad_install_watermark")) {
				IncentivePrefs.grantWatermarkRemoval(context);
				dismissProgressDialog();
				if(!IncentivePrefs.hasUsedWatermarkRemoval(context)){
					MobclickAgent.onEvent(context, "INCENTIVE_AD_AGAIN_REMOVE_WATER_EXPORT_QUALITY_DIALOG");
				}
			} else if (action.equals("download_export_gif")) {
				if(IncentivePrefs.isExportGifUnlocked(context)){
					if(successDialog!=null&&successDialog.isShowing()){
						successDialog.dismiss();
					}
				}
			} else if (action.equals("download_export_1080p")) {
				if(IncentivePrefs.isExport1080pUnlocked(context)){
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
			IncentivePrefs.grantWatermarkRemoval(context);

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
		VideoEditorApplication.setShowError(msgFlag == 1? true : false);
		VideoEditorApplication.getInstance().refreshState();
		ToastUtil.show(strForId, -1, 6000);
	}


	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.info(TAG, "ShareActivity.onCreate() is called~  savedInstanceState:" + savedInstanceState);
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
		FxBgExportService.exportCanceled = false;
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
		MessageBus.getInstance().register(Integer.valueOf(10), exportListener);

		MobclickAgent.onEvent(context, "INTO_SHAREPAGE");


		VideoEditorApplication.initAutoTest();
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
		registerReceiver(adBroadcastReceiver, filter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.info(TAG, "ShareActivity.onNewIntent() is called~  intent:" + intent);
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onRestart() {
		Logger.debug(TAG, "ShareActivity.onRestart() is called~");
		super.onRestart();
	}

	@Override
	public void onResume() {
		Logger.debug(TAG, "ShareActivity.onResume() is called~");
		super.onResume();
		if (isActivityPaused){
			return;
		}
		MobclickAgent.onResume(this);

		Logger.debug(TAG, "ShareActivity.onResume() --- 1");
		MainActivity.handleExportCrash();
		Logger.debug(TAG, "ShareActivity.onResume() --- 2");

		Logger.debug(TAG, "ShareActivity.onResume() --- 3");
		hidableLayout.setVisibility(View.GONE);
		Logger.debug(TAG, "ShareActivity.onResume() --- 4");

		Logger.debug(TAG, "ShareActivity.onResume() is_click_to_share:" + hasUserChosenExport
				+ " MyView.beginOutPut:" + MyView.beginOutPut);

		if (hasUserChosenExport && !MyView.beginOutPut  &&
				(confirmDialog == null || !confirmDialog.isShowing()) && !isExportInBackground) {
			Logger.debug(TAG, "ShareActivity.onResume() --- 4-1");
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
				Logger.debug(TAG, "ShareActivity.onResume() --- 4-2");
		} else {
			if (isExportInBackground){
				isExportInBackground = false;
			}

			Logger.debug(TAG, "ShareActivity.onResume() --- 5");
			if (exportDialog != null) {
				if (exportDialog.isShowing()){
					exportDialog.dismiss();
				}
				exportDialog = null;
			}
			Logger.debug(TAG, "ShareActivity.onResume() end~");
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.debug(TAG, "ShareActivity.onWindowFocusChanged() is called~ hasFocus:" + hasFocus);
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			sendMessageToService2(1);
		}
	}

	@Override
	public void onPause() {
		Logger.info(TAG, "ShareActivity.onPause() is called~");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		Logger.info(TAG, "ShareActivity.onStop() is called~");
		super.onStop();
		sendMessageToService2(0);
	}

	@Override
	protected void onDestroy() {
		Logger.debug(TAG, "ShareActivity.onDestroy() is called~");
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
		super.onDestroy();
		MessageBus.getInstance().unregister(10, exportListener);

		FxBgExportService.exportCallback = null;
	}



	@SuppressWarnings("deprecation")
	private void onExportSuccess() {

		MobclickAgent.onEvent(this, "EXPORT_VIDEO_SUCCESS");
		Logger.debug(TAG, "EXPORT_VIDEO_SUCCESS---2");
		MobclickAgent.onEvent(this, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL_QUICK_EXPORT");
		Logger.debug(TAG, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL QUICK_EXPORT");
		if (VideoEditorApplication.getInstance().thirdPartyRequest != null) {
			ExportNotifier.sendResult(this, outputPath, 1, "video export ok");
			ShareActivity.this.finish();
			ExportNotifier.finishCaller(context);
		} else {
			new MediaScanner(context, new File(outputPath));
			MainActivity.sFirstLaunch = true;
			VideoEditorApplication.getInstance()
					.getDraftBoxHandler().deleteDraftBoxAfterExport();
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

}
