/*
 * Shows one promotional "operation" page: a poster header with horizontal theme, effect and
 * text-style material strips above a music material list, all filled from one JSON response. Data
 * comes either from the cached response in AppSettings or from a server request whose callback
 * caches it. The JSON is then rendered on messageHandler under code 10. Download, music-preview
 * and API callbacks never touch views themselves but post numbered messages to messageHandler,
 * which finds row views by tag and updates them. Lifecycle methods pause and resume the shared
 * AudioPlayer, and onStart/onDestroy pair the ad broadcast receiver's registration.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.ThemeMaterialAdapter;
import com.obsavel.videoeditor.adapter.EffectMaterialAdapter;
import com.obsavel.videoeditor.adapter.MusicMaterialAdapter;
import com.obsavel.videoeditor.adapter.TextStyleMaterialAdapter;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AvazuAdMaterialPro;
import com.obsavel.videoeditor.ads.BaiDuAdMaterialPro;
import com.obsavel.videoeditor.ads.BatMobiAdMaterialPro;
import com.obsavel.videoeditor.ads.FaceBookAdMaterialPro;
import com.obsavel.videoeditor.bean.OperationRequestParam;
import com.obsavel.videoeditor.control.CacheController;
import com.obsavel.videoeditor.db.EffectRecordStore;
import com.obsavel.videoeditor.db.MusicRecordStore;
import com.obsavel.videoeditor.db.TextStyleRecordStore;
import com.obsavel.videoeditor.db.ThemeRecordStore;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.gsonentity.OperationMaterialResult;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.music.MusicPlayListener;
import com.obsavel.videoeditor.music.PlayService;
import com.obsavel.videoeditor.tool.BaseDialog;
import com.obsavel.videoeditor.tool.LoadingDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.MaterialApplyTask;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.ImageOptionsUtil;
import com.obsavel.videoeditor.util.AudioPlayer;
import com.obsavel.videoeditor.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;

/**
 * One object receives refresh, click, API, download and music-service callbacks, so each listener
 * method is a thin adapter that either acts directly or forwards work to messageHandler by message
 * code.
 */
public class OperationManagerActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener, AdapterView.OnItemClickListener, VSApiInterFace,
		MusicMaterialAdapter.MusicMaterialListener,
		MaterialDownloadListener, MusicPlayListener {

	public Handler mainHandler = new Handler();
	private SwipeRefreshLayout refreshLayout;
	private RelativeLayout noDataLayout; // 没有数据的布局
	private Button reloadButton; // 重新加载数据的按钮
	private ListView musicListView;
	private RecyclerView themeListView;
	private RecyclerView effectListView;
	private RecyclerView textStyleListView;
	private MusicMaterialAdapter musicAdapter;
	private ThemeMaterialAdapter themeAdapter;
	private EffectMaterialAdapter effectAdapter;
	private TextStyleMaterialAdapter textStyleAdapter;
	private com.nostra13.universalimageloader.core.DisplayImageOptions posterOptions;
	private View headerView;
	private ImageView posterView;
	private TextView themeTitleView;
	private TextView effectTitleView;
	private TextView textStyleTitleView;
	private TextView musicTitleView;
	private String operationName;
	private String operationUrl;
	private int operationId;
	/**
	 * Last JSON text for this page, set either from the AppSettings cache or from the server
	 * callback; code 10 of messageHandler parses it, and codes 10 and 2 treat null or empty as "no
	 * data".
	 */
	private String responseData;
	private LoadingDialog loadingDialog;
	private AudioPlayer audioPlayer;
	/**
	 * Shared flag between the preview dialog, the lifecycle and item clicks: it is set when a
	 * preview dialog opens, cleared on dismiss, overwritten in onPause with the player's real
	 * state, and while true it blocks new item clicks from opening another dialog.
	 */
	private boolean isMusicPlaying;
	/**
	 * Passed unchanged to MaterialApplyTask when a music material is applied.
	 */
	private String editorMode = "editor_mode_pro";
	private VSCommunityRequest communityRequest;
	/**
	 * Parsed lists from the latest response; musicMaterials is indexed by the same position as the
	 * music adapter in onItemClick, so the two must hold the same order.
	 */
	private ArrayList<Material> themeMaterials;
	private ArrayList<Material> effectMaterials;
	private ArrayList<Material> subtitleMaterials;
	private ArrayList<Material> musicMaterials;
	/**
	 * Dialog shown after the "ad_download_to_gp" broadcast; kept so a later "ad_install_material"
	 * broadcast can close it.
	 */
	private Dialog successDialog;
	/**
	 * Ad dialog opened by showAdDownloadDialog; kept so the receiver can dismiss it before showing
	 * successDialog.
	 */
	private MaterialAdDialog2 musicPlayDialog;
	private Activity activity;

	/**
	 * Record stores remember which material ids were already seen; a hit makes the renderer clear
	 * the item's is_new flag, and the music store also gains entries when a new item is opened.
	 */
	private ThemeRecordStore themeRecordStore;
	private EffectRecordStore effectRecordStore;
	private TextStyleRecordStore textStyleRecordStore;
	private MusicRecordStore musicRecordStore;
	private Toolbar toolbar;
	private boolean receiverRegistered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operation_manager);
		this.activity = this;
		// Defaults to 0 when the intent lacks the extra; the id is sent as the request's material
		// operation id and as the analytics label.
		this.operationId = getIntent().getIntExtra("operation_id", 0);
		this.operationName = getIntent().getStringExtra("operation_name");
		this.operationUrl = getIntent().getStringExtra("operation_url");
		// Built before initHeaderViews, which passes it to displayImage for the poster, and reused
		// by message code 10 to redisplay the poster.
		posterOptions = ImageOptionsUtil.buildOptions(R.drawable.translucent_bg, true,
				true, true);

		// The stores must exist before initViews and initHeaderViews, because every adapter
		// constructor receives one of them.
		themeRecordStore = new ThemeRecordStore(activity);
		effectRecordStore = new EffectRecordStore(activity);
		textStyleRecordStore = new TextStyleRecordStore(activity);
		musicRecordStore = new MusicRecordStore(activity);

		// Order matters: initViews inflates headerView and sets up the refresh and no-data layouts
		// that initHeaderViews and loadMaterialData use, so neither call can move ahead of it.
		initViews();
		initHeaderViews();

		// Created before loadMaterialData, which may show it while the first request is in flight.
		loadingDialog = LoadingDialog.create(this);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);

		loadMaterialData();

		// The player is a shared singleton; it is fetched here so onResume and onPause can use it
		// and the preview dialog can attach its listener.
		audioPlayer = AudioPlayer.getInstance();

		MobclickAgent.onEvent(activity, "OPER_PAGE_SHOW","活动ID:" + operationId);
	}

	/**
	 * Picks one of three sources: a valid cache renders at once through code 10; otherwise, when
	 * online, a server request is sent with the loading dialog up; when offline with an empty
	 * music list, the no-data layout and a network toast are shown.
	 */
	private void loadMaterialData() {
		// 网络素材本地缓存
		if (CacheController.materialOperationCacheCode == AppSettings
				.getOperationCacheVersion(activity) && !AppSettings
				.getOperationCache(activity).isEmpty()) {
			responseData = AppSettings
					.getOperationCache(activity);
			LogUtil.debug("MaterialMusicActivity", responseData.toString());
			// 显示页面，并使用网络缓存数据更新
			Message message = new Message();
			message.what = 10;
			messageHandler.sendMessage(message);
		} else if (NetworkUtil
				.isConnected(this)) {
			// Both layouts are hidden while the loading dialog is up; code 10 or 2 decides which
			// one to show afterwards.
			noDataLayout.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.GONE);
			// musicAdapter is always built in initViews, so on first load the count is 0 and the
			// request always fires; a later call with rows present skips it.
			if (musicAdapter == null || musicAdapter.getCount() == 0) {
				loadingDialog.show();
				requestOperationData();
			}
		} else {
			// 网络异常且没有数据时显示无数据布局
			if (musicAdapter == null || musicAdapter.getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.VISIBLE);
				ToastUtil.show(R.string.network_bad);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering on every resume makes this activity the music-service listener again after
		// another screen has taken over.
		VideoEditorApplication.getInstance().currentActivity = this;
		PlayService.setMusicPlayListener(this);
		MobclickAgent.onResume(this);
		// Resumes preview playback only if onPause found the player playing.
		if (isMusicPlaying) {
			audioPlayer.play();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The player's state is saved before pausing it, so onResume knows whether to restart.
		isMusicPlaying = audioPlayer.isPlaying();
		audioPlayer.pause();
		// musicAdapter is built in initViews, so the music service is stopped on every pause.
		if (musicAdapter != null) {
			// 停止音乐播放服务
			stopMusicService();
		}
	}

	/**
	 * Sets up the toolbar, refresh layout, music ListView with its header and the no-data views;
	 * the header is inflated here because initHeaderViews looks up its children.
	 */
	private void initViews() {
		toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
		toolbar.setTitle(operationName);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_cross_black);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeColors(
				getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent));
		musicListView = (ListView) findViewById(R.id.lv_music_list_material);
		headerView = getLayoutInflater().inflate(
				R.layout.item_operation_manager_headview, musicListView, false);
		// The header goes in before setAdapter, since older ListView versions refuse headers added
		// after an adapter is set.
		musicListView.addHeaderView(headerView);
		noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
		reloadButton = (Button) findViewById(R.id.btn_reload_material_list);
		// The music adapter gets this activity as its MusicMaterialListener, so onMaterialSelected
		// receives its selections, and gets adClickListener for ad rows.
		musicAdapter = new MusicMaterialAdapter(this, false, 0, this,
				musicRecordStore, "", "",adClickListener);

		musicListView.setAdapter(musicAdapter);
		reloadButton.setOnClickListener(this);

		// The header stays hidden until code 10 renders data; failures hide it again.
		headerView.setVisibility(View.GONE);
	}

	/**
	 * Builds the poster and the three horizontal material strips inside headerView, each with its
	 * own horizontal LinearLayoutManager and adapter sharing adClickListener.
	 */
	private void initHeaderViews(){
		LinearLayoutManager themeLayoutManager = new LinearLayoutManager(activity);
		themeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		LinearLayoutManager effectLayoutManager = new LinearLayoutManager(activity);
		effectLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		LinearLayoutManager textStyleLayoutManager = new LinearLayoutManager(activity);
		textStyleLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		posterView = (ImageView) headerView.findViewById(R.id.iv_poster_logo);
		int width = VideoEditorApplication.getScreenWidth(activity, true);
		// The poster keeps a 1080:340 ratio to the screen width, using integer division: width
		// 1080 gives height 340, width 720 gives 244800 / 1080 = 226.
		int height = 340 * width / 1080;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		posterView.setLayoutParams(params);
		VideoEditorApplication.getInstance().displayImage(operationUrl, posterView,
				posterOptions);

		themeListView = (RecyclerView) headerView.findViewById(R.id.hl_theme_list_view);
		themeListView.setLayoutManager(themeLayoutManager);
		effectListView = (RecyclerView) headerView.findViewById(R.id.hl_effect_list_view);
		effectListView.setLayoutManager(effectLayoutManager);
		textStyleListView = (RecyclerView) headerView.findViewById(R.id.hl_text_style_list_view);
		textStyleListView.setLayoutManager(textStyleLayoutManager);
		themeAdapter = new ThemeMaterialAdapter(getLayoutInflater(), activity,themeRecordStore,adClickListener);
		themeListView.setAdapter(themeAdapter);
		effectAdapter = new EffectMaterialAdapter(getLayoutInflater(), activity,effectRecordStore,adClickListener);
		effectListView.setAdapter(effectAdapter);
		textStyleAdapter = new TextStyleMaterialAdapter(getLayoutInflater(), activity,textStyleRecordStore,adClickListener);
		textStyleListView.setAdapter(textStyleAdapter);

		themeTitleView = (TextView) headerView.findViewById(R.id.tv_select_theme);
		effectTitleView = (TextView)headerView. findViewById(R.id.tv_select_effect);
		textStyleTitleView = (TextView) headerView.findViewById(R.id.tv_select_text_style);
		musicTitleView = (TextView)headerView. findViewById(R.id.tv_select_music);

		themeTitleView.setText(getString(R.string.material_category_theme));
		effectTitleView.setText(getString(R.string.editor_fx));
		textStyleTitleView.setText(getString(R.string.config_text_toolbox_effect));
		musicTitleView.setText(getString(R.string.toolbox_music));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home icon goes through onBackPressed, so it behaves like the system back
		// key; other items fall back to the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * 向服务器取数据
	 */
	private void requestOperationData() {
		// Builds the request parameters from app-wide version and language values plus
		// operationId, then sends them; the answer arrives asynchronously in
		// VideoShowActionApiCallBake.
		try {
			OperationRequestParam param = new OperationRequestParam();
			param.setActionId("/materialOperationClient/getOperationPageMaterialData.htm");
			param.setLang(VideoEditorApplication.language);
			param.setPkgName(VideoEditorApplication.appPackageName);
			param.setVersionCode(VideoEditorApplication.versionCode + "");
			param.setVersionName(VideoEditorApplication.versionName);
			param.setMaterialOperationId(operationId);
			param.setIsClientVer(1);

			communityRequest = VSCommunityRequest.getInstance();
			// putParam registers this activity as the callback for the request.
			communityRequest.putParam(param, activity, this);
			communityRequest
					.sendRequest("/materialOperationClient/getOperationPageMaterialData.htm");
		} catch (Exception e) {
			e.printStackTrace();
			dismissLoadingDialog();
			headerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Server callback: a resultCode of 1 for this action caches the body and posts code 10; any
	 * other action or code stops the loading dialog, the refresh spinner and hides the header.
	 */
	@Override
	public void VideoShowActionApiCallBake(String actionId, int resultCode,
			String msg) {
		LogUtil.info("AppStoreFragment",
				String.format("actionID = %d and msg = %s", resultCode, msg));
		if (actionId
				.equals("/materialOperationClient/getOperationPageMaterialData.htm")
				&& resultCode == 1) {
			try {
				responseData = msg;
				// The body is cached before rendering, so the next visit can render from cache
				// even if this render fails; an exception here posts code 2.
				AppSettings.setOperationCache(activity, responseData);
				messageHandler.sendEmptyMessage(10);
			} catch (Exception e) {
				e.printStackTrace();
				messageHandler.sendEmptyMessage(2);
			}
		} else {
			dismissLoadingDialog();
			refreshLayout.setRefreshing(false);
			headerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Dismisses only when the dialog is showing and the activity is neither finishing nor
	 * destroyed, so late callbacks after the page is gone do not touch a dead window.
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()
				&& activity != null && !activity.isFinishing()
				&& !VideoEditorApplication.isActivityDestroyed(activity)) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 下载素材相关Listener
	 */
	@Override
	public void onDownloadProgress(Object object) {
		// Converts a download progress report into message code 5 carrying the material id, type
		// and scaled progress.
		SiteInfoBean bean = (SiteInfoBean) object;
		if (bean != null) {
			// The bean's progress is divided by 10 with integer division: 555 becomes 55, 1050
			// becomes 105, which code 5 later clamps to 100.
			int process = bean.getProgress() / 10;
			Message message = messageHandler.obtainMessage();
			message.getData().putInt("materialID",
					Integer.parseInt(bean.materialID));
			message.getData().putInt("process", process);
			message.getData().putInt("materialType", bean.materialType);
			message.what = 5;
			messageHandler.sendMessage(message);
		}
	}

	/**
	 * Marks the shared bean with state 6, then posts code 3 with the bean and message so the
	 * handler can reset the row's button and explain the failure.
	 */
	@Override
	public synchronized void onDownloadFailed(Exception exception, String msg,
			Object object) {

		LogUtil.info("MaterialMusicActivity",
				"updateProcess(Exception e, String msg,Object object)");
		LogUtil.info("MaterialMusicActivity", "msg为" + msg);
		SiteInfoBean bean = (SiteInfoBean) object;

		if (bean != null) {
			LogUtil.info("MaterialMusicActivity", "bean.materialID为"
					+ bean.materialID);
			LogUtil.info("MaterialMusicActivity", "bean.state为" + bean.state);
			bean.state = 6;
			Bundle mBundle = new Bundle();
			mBundle.putString("msg", msg);
			mBundle.putSerializable("item", bean);
			Message m = Message.obtain();
			m.setData(mBundle);
			m.what = 3;
			messageHandler.sendMessage(m);
		}
	}

	@Override
	public void onDownloadFinished(Object object) {
		LogUtil.info("MaterialMusicActivity", "updateFinish");
		SiteInfoBean bean = (SiteInfoBean) object;
		LogUtil.info("MaterialMusicActivity", "materialID" + bean.materialID);
		LogUtil.info("MaterialMusicActivity", "bean.sFileName"
				+ bean.sFileName);
		LogUtil.info("MaterialMusicActivity", "bean.sFilePath"
				+ bean.sFilePath);
		LogUtil.info("MaterialMusicActivity", "bean.materialOldVerCode"
				+ bean.materialOldVerCode);
		LogUtil.info("MaterialMusicActivity", "bean.materialVerCode"
				+ bean.materialVerCode);
		LogUtil.info("MaterialMusicActivity", "bean.fileSize" + bean.fileSize);

		LogUtil.info("MaterialMusicActivity", "filePath" + bean.sFilePath
				+ File.separator + bean.sFileName);
		String zipName = bean.sFileName;
		String zipPath = bean.sFilePath;
		String filePath = zipPath + File.separator + zipName;
		String sizeFilePath = filePath + ".size";

		LogUtil.info("MaterialMusicActivity", "filePath" + filePath);
		LogUtil.info("MaterialMusicActivity", "zipPath" + zipPath);
		LogUtil.info("MaterialMusicActivity", "zipName" + zipName);
		LogUtil.info("MaterialMusicActivity", "解压完成状态");
		bean.downloadLength = 0;

		Bundle noteBundle = new Bundle();
		// materialID is a String on the bean and is parsed here; a non-numeric id would throw
		// before any message is posted.
		noteBundle.putInt("materialID", Integer.parseInt(bean.materialID));
		noteBundle.putInt("materialType", bean.materialType);
		Message noteMessage = Message.obtain();
		noteMessage.setData(noteBundle);
		noteMessage.what = 4;
		messageHandler.sendMessage(noteMessage);
	}

	/**
	 * Main-thread dispatcher for every UI change driven by callbacks: 10 renders the response, 2
	 * shows a failure, 5 download progress, 4 download finished, 3 download failed, 6 music
	 * prepared, 7 music progress, 8 and 9 reset a music row. Views in rows are found by tags built
	 * as a prefix plus the material id.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			// 取服务器上的素材数据
			case 10:
				// The header and poster are shown before parsing, and the dialog and refresh
				// spinner are stopped, whichever branch follows.
				headerView.setVisibility(View.VISIBLE);
				VideoEditorApplication
						.getInstance()
						.displayImage(operationUrl, posterView,
								posterOptions);
				dismissLoadingDialog();
				refreshLayout.setRefreshing(false);
				// Null or empty data leaves the page as it is unless the music list is empty, in
				// which case the no-data layout appears.
				if (responseData == null || responseData.equals("")) {
					if (musicAdapter == null || musicAdapter.getCount() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
						refreshLayout.setVisibility(View.VISIBLE);
						ToastUtil.show(R.string.network_bad);
					}
				} else {
					noDataLayout.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.GONE);
					Gson gson = new Gson();
					OperationMaterialResult materialResult = gson.fromJson(
							responseData, OperationMaterialResult.class);
					themeMaterials = new ArrayList<Material>();
					themeMaterials = materialResult.getThemeMaterialList();
					if (themeMaterials != null && themeMaterials.size() > 0) {
						// 更新素材是否已读
						for (int i = 0; i < themeMaterials.size(); i++) {
							if (themeRecordStore.find(themeMaterials.get(i)
									.getId()) != null) {
								themeMaterials.get(i).setIs_new(0);
							}
						}
						// Clearing first makes a refresh replace the strip rather than append to
						// it.
						themeAdapter.clear();
						themeAdapter.addMaterials(themeMaterials, true);
					} else {
						// An empty or missing list hides that section's title and strip; nothing
						// in this handler shows them again.
						themeTitleView.setVisibility(View.GONE);
						themeListView.setVisibility(View.GONE);
					}

					effectMaterials = new ArrayList<Material>();
					effectMaterials = materialResult.getFxMaterialList();
					if (effectMaterials != null && effectMaterials.size() > 0) {
						// 更新素材是否已读
						for (int i = 0; i < effectMaterials.size(); i++) {
							if (effectRecordStore.find(effectMaterials.get(i)
									.getId()) != null) {
								effectMaterials.get(i).setIs_new(0);
							}
						}
						effectAdapter.clear();
						effectAdapter.addMaterials(effectMaterials, true);
					} else {
						effectTitleView.setVisibility(View.GONE);
						effectListView.setVisibility(View.GONE);
					}

					subtitleMaterials = new ArrayList<Material>();
					subtitleMaterials = materialResult.getSubtitleMaterialList();
					if (subtitleMaterials != null && subtitleMaterials.size() > 0) {
						// 更新素材是否已读
						for (int i = 0; i < subtitleMaterials.size(); i++) {
							if (textStyleRecordStore.find(subtitleMaterials.get(i)
									.getId()) != null) {
								subtitleMaterials.get(i).setIs_new(0);
							}
						}
						textStyleAdapter.clear();
						textStyleAdapter.addMaterials(subtitleMaterials, true);
					} else {
						textStyleTitleView.setVisibility(View.GONE);
						textStyleListView.setVisibility(View.GONE);
					}

					musicMaterials = new ArrayList<Material>();
					musicMaterials = materialResult.getMusicMaterialList();
					// Music only needs a non-null list; an empty list still clears the adapter.
					if (musicMaterials != null) {
						// 更新素材是否已读
						for (int i = 0; i < musicMaterials.size(); i++) {
							if (musicRecordStore.find(musicMaterials.get(i)
									.getId()) != null) {
								musicMaterials.get(i).setIs_new(0);
							}
						}
						musicAdapter.clear();
						musicAdapter.addMaterials(musicMaterials, true);
					}
					// Each list's download state is refreshed against what is already on the
					// device, so rows show downloaded or not before the user acts.
					MaterialDownloadManager.refreshDownloadStates(OperationManagerActivity.this, themeMaterials);
					MaterialDownloadManager.refreshDownloadStates(OperationManagerActivity.this, effectMaterials);
					MaterialDownloadManager.refreshDownloadStates(OperationManagerActivity.this, subtitleMaterials);
					MaterialDownloadManager.refreshDownloadStates(OperationManagerActivity.this, musicMaterials);
					// 存储缓存版本号
					AppSettings
							.setOperationCacheVersion(activity, CacheController.materialOperationCacheCode);
				}
				break;
			// Failure path: hides the header and shows the no-data layout only when there is
			// neither response text nor music rows, then always shows the network toast.
			case 2:
				headerView.setVisibility(View.GONE);
				dismissLoadingDialog();
				refreshLayout.setRefreshing(false);
				if (responseData == null || responseData.equals("")) {
					if (musicAdapter == null || musicAdapter.getCount() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
						refreshLayout.setVisibility(View.VISIBLE);
					} else {
						noDataLayout.setVisibility(View.GONE);
						refreshLayout.setVisibility(View.GONE);
					}
				} else {
					noDataLayout.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.GONE);
				}
				ToastUtil.show(R.string.network_bad, -1, 0);
				break;
			case 5:
				int materialID = message.getData().getInt("materialID");
				int process = message.getData().getInt("process");
				int materialType = message.getData().getInt("materialType");
				// Caps the scaled progress at 100, e.g. 105 from a raw 1050 becomes 100.
				if (process > 100) {
					process = 100;
				}

				// The type picks which list holds the row: 7 the music list, 5 or 14 the theme
				// strip, 10 the effect strip, 8 or 11 the text-style strip; other types are
				// ignored.
				if (materialType == 7) {
					// A return here leaves handleMessage early; a progress of 0 is never drawn.
					if (musicListView == null || process == 0) {
						return;
					}
					ProgressPieView itemView = (ProgressPieView) musicListView
							.findViewWithTag("process" + materialID);
					if (itemView != null) {
						itemView.setProgress(process);
					}
				} else if (materialType == 5
						|| materialType == 14) {
					if (themeListView == null || process == 0) {
						return;
					}
					ProgressPieView itemView = (ProgressPieView) themeListView
							.findViewWithTag("process" + materialID);
					if (itemView != null) {
						itemView.setProgress(process);
					}
				} else if (materialType == 10) {
					if (effectListView == null || process == 0) {
						return;
					}
					ProgressPieView itemView = (ProgressPieView) effectListView
							.findViewWithTag("process" + materialID);
					if (itemView != null) {
						itemView.setProgress(process);
					}
				} else if (materialType == 8
						|| materialType == 11) {
					if (textStyleListView == null || process == 0) {
						return;
					}
					ProgressPieView itemView = (ProgressPieView) textStyleListView
							.findViewWithTag("process" + materialID);
					if (itemView != null) {
						itemView.setProgress(process);
					}
				}
				break;
			// Records a success event for every finished download, then a per-section event, and
			// sets the row's tagged button visible with a finished icon before refreshing the
			// section's adapter.
			case 4:
				// 下载成功埋点
				MobclickAgent.onEvent(OperationManagerActivity.this,
						"DOWNLOAD_MATERIAL_AUDIO_SUCCESS");
				int noteMaterialID = message.getData().getInt("materialID");
				int noteMaterialType = message.getData().getInt("materialType");
				if (noteMaterialType == 7) {
					MobclickAgent.onEvent(activity, "OPER_PAGE_DOWNLOAD","音乐");
					ImageView btView = null;
					if (musicListView != null) {
						btView = (ImageView) musicListView
								.findViewWithTag("play" + noteMaterialID);
						if (btView != null) {
							btView.setVisibility(View.VISIBLE);
							btView.setImageResource(R.drawable.ic_store_finish);
						}
					}
					if (musicAdapter != null) {
						musicAdapter.notifyDataSetChanged();
					}
				} else if (noteMaterialType == 5
						|| noteMaterialType == 14) {
					MobclickAgent.onEvent(activity, "OPER_PAGE_DOWNLOAD","主题");
					ImageView btView = null;
					if (themeListView != null) {
						btView = (ImageView) themeListView
								.findViewWithTag("play" + noteMaterialID);
						if (btView != null) {
							btView.setVisibility(View.VISIBLE);
							// Theme rows get the add icon on completion, unlike the other
							// sections, which get the finish icon.
							btView.setImageResource(R.drawable.ic_store_add);
						}
					}
					if (themeAdapter != null) {
						themeAdapter.notifyDataSetChanged();
					}
				} else if (noteMaterialType == 10) {
					MobclickAgent.onEvent(activity, "OPER_PAGE_DOWNLOAD","特效");
					ImageView btView = null;
					if (effectListView != null) {
						btView = (ImageView) effectListView
								.findViewWithTag("play" + noteMaterialID);
						if (btView != null) {
							btView.setVisibility(View.VISIBLE);
							btView.setImageResource(R.drawable.ic_store_finish);
						}
					}
					if (effectAdapter != null) {
						effectAdapter.notifyDataSetChanged();
					}
				} else if (noteMaterialType == 8
						|| noteMaterialType == 11) {
					MobclickAgent.onEvent(activity, "OPER_PAGE_DOWNLOAD","字幕特效");
					ImageView btView = null;
					if (textStyleListView != null) {
						btView = (ImageView) textStyleListView
								.findViewWithTag("play" + noteMaterialID);
						if (btView != null) {
							btView.setVisibility(View.VISIBLE);
							btView.setImageResource(R.drawable.ic_store_finish);
						}
					}
					if (textStyleAdapter != null) {
						textStyleAdapter.notifyDataSetChanged();
					}
				}
				break;
			// Resets the failed row's button to the pause icon and refreshes its adapter, then
			// explains the failure: lack of space is checked first, and only when space is enough
			// is the network checked.
			case 3:
				SiteInfoBean siteInfoBean = (SiteInfoBean) message.getData()
						.getSerializable("item");
				if (siteInfoBean != null) {
					if (siteInfoBean.materialType == 7) {
						if (musicAdapter != null) {
							musicAdapter.notifyDataSetChanged();
						}
						if (musicListView != null) {
							ImageView startButton = (ImageView) musicListView.findViewWithTag("play"
												+ siteInfoBean.materialID);
							if (startButton != null) {
								startButton.setVisibility(View.VISIBLE);
								startButton.setImageResource(R.drawable.ic_store_pause);
							}
						}
					} else if (siteInfoBean.materialType == 5
							|| siteInfoBean.materialType == 14) {
						if (themeAdapter != null) {
							themeAdapter.notifyDataSetChanged();
						}
						if (themeListView != null) {
							ImageView startButton = (ImageView) themeListView
									.findViewWithTag("play"
											+ siteInfoBean.materialID);
							if (startButton != null) {
								startButton.setVisibility(View.VISIBLE);
								startButton.setImageResource(R.drawable.ic_store_pause);
							}
						}
					} else if (siteInfoBean.materialType == 10) {
						if (effectAdapter != null) {
							effectAdapter.notifyDataSetChanged();
						}
						if (effectListView != null) {
							ImageView startButton = (ImageView) effectListView
									.findViewWithTag("play"
											+ siteInfoBean.materialID);
							if (startButton != null) {
								startButton.setVisibility(View.VISIBLE);
								startButton.setImageResource(R.drawable.ic_store_pause);
							}
						}
					} else if (siteInfoBean.materialType == 8
							|| siteInfoBean.materialType == 11) {
						if (textStyleAdapter != null) {
							textStyleAdapter.notifyDataSetChanged();
						}
						if (textStyleListView != null) {
							ImageView startButton = (ImageView) textStyleListView
									.findViewWithTag("play"
											+ siteInfoBean.materialID);
							if (startButton != null) {
								startButton.setVisibility(View.VISIBLE);
								startButton.setImageResource(R.drawable.ic_store_pause);
							}
						}
					}

					// Space needed is only what remains, fileSize minus downloadLength: for
					// 5000000 and 2000000 already fetched, at least 3000000 must be free.
					long freeSpace = MaterialDownloadManager.getAvailableSpace();
					if (freeSpace < siteInfoBean.fileSize
							- siteInfoBean.downloadLength) {
						ToastUtil.show(R.string.download_sd_full_fail,
								-1, 0);
						return;
					}

					// 网络不可用弹出提示
					if (!NetworkUtil
							.isConnected(OperationManagerActivity.this)) {
						ToastUtil.show(R.string.network_bad, -1, 0);
						return;
					}
				}
				break;
			// 音乐缓冲监听
			case 6:
				// Prepared event from the music service: fills the end time if it still shows the
				// placeholder, sets buffering as secondary progress, and swaps the row from its
				// tag group to the time row with the playing icon.
				MusicInfoBean musicPrepareInfoBean = (MusicInfoBean) message.getData().getSerializable("musicInfoBean");
				if (musicPrepareInfoBean != null && musicListView != null) {
					TextView tvLoading = (TextView) musicListView.findViewWithTag("tv_loading"+ musicPrepareInfoBean.getMaterialID());
					TextView tvEnd = (TextView) musicListView.findViewWithTag("tv_end"+ musicPrepareInfoBean.getMaterialID());
					SeekBar seekbar = (SeekBar) musicListView.findViewWithTag("seekbar"+ musicPrepareInfoBean.getMaterialID());
					TextView tvTagGroup = (TextView) musicListView.findViewWithTag("tv_tag_group"+ musicPrepareInfoBean.getMaterialID());
					RelativeLayout rlTime = (RelativeLayout) musicListView.findViewWithTag("rl_time"+ musicPrepareInfoBean.getMaterialID());
					ImageView ivSoundIcon = (ImageView) musicListView.findViewWithTag("sound_icon"+ musicPrepareInfoBean.getMaterialID());
					ImageView ivSoundPlayIcon = (ImageView) musicListView.findViewWithTag("sound_play_icon"+ musicPrepareInfoBean.getMaterialID());
					// The end time is written only while it still shows "--:--", so later events
					// do not rewrite it.
					if (tvEnd != null && "--:--".equals(tvEnd.getText().toString())) {
						tvEnd.setText(SystemUtility.formatMsecToMinuteAndMsec(musicPrepareInfoBean.getMusic_duration()));
					}
					if (tvLoading != null
							&& tvLoading.getVisibility() == View.VISIBLE) {
						tvLoading.setText(getString(R.string.playing_music_preview_time));
					}
					if (seekbar != null) {
						// Buffering values outside 0–100 are ignored, so the seekbar's secondary
						// progress keeps its last valid value.
						if (musicPrepareInfoBean.getMusic_buffering_progress() >= 0
								&& musicPrepareInfoBean.getMusic_buffering_progress() <= 100) {
							seekbar.setSecondaryProgress(musicPrepareInfoBean.getMusic_buffering_progress());
						}
					}
					//显示adapter中的播放容器布局
					if (tvTagGroup != null) {
						tvTagGroup.setVisibility(View.GONE);
					}
					if (rlTime != null) {
						rlTime.setVisibility(View.VISIBLE);
					}
					if (ivSoundIcon != null) {
						ivSoundIcon.setVisibility(View.GONE);
					}
					if (ivSoundPlayIcon != null) {
						ivSoundPlayIcon.setVisibility(View.VISIBLE);
					}
				}
				break;
			// 音乐播放监听
			case 7:
				// Progress event: a progress of 0 changes nothing; otherwise the row's seekbar,
				// elapsed time and total time are updated and the playing layout is shown.
				MusicInfoBean musicPlayInfoBean = (MusicInfoBean) message.getData().getSerializable("musicInfoBean");
				if (musicPlayInfoBean != null && musicListView != null) {
					TextView tvStart = (TextView) musicListView.findViewWithTag("tv_start" + musicPlayInfoBean.getMaterialID());
					TextView tvEnd = (TextView) musicListView.findViewWithTag("tv_end" + musicPlayInfoBean.getMaterialID());
					TextView tvTagGroup = (TextView) musicListView.findViewWithTag("tv_tag_group" + musicPlayInfoBean.getMaterialID());
					RelativeLayout rlTime = (RelativeLayout) musicListView.findViewWithTag("rl_time" + musicPlayInfoBean.getMaterialID());
					ImageView ivSoundIcon = (ImageView) musicListView.findViewWithTag("sound_icon" + musicPlayInfoBean.getMaterialID());
					ImageView ivSoundPlayIcon = (ImageView) musicListView.findViewWithTag("sound_play_icon" + musicPlayInfoBean.getMaterialID());
					if (musicPlayInfoBean.getMusic_progress() != 0) {
						// 设置进度
						SeekBar seekbar = (SeekBar) musicListView.findViewWithTag("seekbar" + musicPlayInfoBean.getMaterialID());
						if (seekbar != null) {
							seekbar.setProgress(musicPlayInfoBean.getMusic_progress());
						}
						// Elapsed time is duration times percent over 100: 200000 ms at 30 gives
						// 60000 ms.
						String startTime = SystemUtility.formatMsecToMinuteAndMsec(musicPlayInfoBean.getMusic_duration()
								* musicPlayInfoBean.getMusic_progress() / 100);
						if (tvStart != null) {
							tvStart.setText(startTime);
						}
						if (tvEnd != null) {
							tvEnd.setText(SystemUtility.formatMsecToMinuteAndMsec(musicPlayInfoBean.getMusic_duration()));
						}
						if (tvTagGroup != null) {
							tvTagGroup.setVisibility(View.GONE);
						}
						if (rlTime != null) {
							rlTime.setVisibility(View.VISIBLE);
						}
						if (ivSoundIcon != null) {
							ivSoundIcon.setVisibility(View.GONE);
						}
						if (ivSoundPlayIcon != null) {
							ivSoundPlayIcon.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			// 重置列表项的播放状态
			case 8:
				// The id was stored with putInt and read back as a boxed Integer through
				// getSerializable; a missing key would fail on unboxing.
				int music_id = (Integer) message.getData().getSerializable("material_id");
				if (musicListView != null) {
					TextView tvTagGroup = (TextView) musicListView.findViewWithTag("tv_tag_group" + music_id);
					RelativeLayout rlTime = (RelativeLayout) musicListView.findViewWithTag("rl_time" + music_id);
					ImageView ivSoundIcon = (ImageView) musicListView.findViewWithTag("sound_icon" + music_id);
					ImageView ivSoundPlayIcon = (ImageView) musicListView.findViewWithTag("sound_play_icon" + music_id);
					TextView tvStart = (TextView) musicListView.findViewWithTag("tv_start" + music_id);
					if (tvTagGroup != null) {
						tvTagGroup.setVisibility(View.VISIBLE);
					}
					if (rlTime != null) {
						rlTime.setVisibility(View.GONE);
					}
					if (tvStart != null) {
						tvStart.setText("00:00");
					}
					SeekBar seekbar = (SeekBar) musicListView.findViewWithTag("seekbar" + music_id);
					if (seekbar != null) {
						seekbar.setProgress(0);
					}
					if (ivSoundIcon != null) {
						ivSoundIcon.setVisibility(View.VISIBLE);
					}
					if (ivSoundPlayIcon != null) {
						// The play icon's drawable is cast to AnimationDrawable and stopped before
						// hiding it.
						AnimationDrawable anim = (AnimationDrawable) ivSoundPlayIcon
								.getDrawable();
						anim.stop();
						ivSoundPlayIcon.setVisibility(View.GONE);
					}
				}
				break;
			// 重置列表项的播放状态
			case 9:
				// Same reset as code 8, but it skips messages without a material_id, such as those
				// posted by onMusicReset, which carry only a music bean.
				if (message != null && message.getData() != null) {
					if (musicListView != null
							&& message.getData().getSerializable("material_id") != null) {
						int music_id_complete = (Integer) message.getData()
								.getSerializable("material_id");
						TextView tvTagGroup = (TextView) musicListView
								.findViewWithTag("tv_tag_group"
										+ music_id_complete);
						RelativeLayout rlTime = (RelativeLayout) musicListView
								.findViewWithTag("rl_time"
										+ music_id_complete);
						ImageView ivSoundIcon = (ImageView) musicListView
								.findViewWithTag("sound_icon"
										+ music_id_complete);
						ImageView ivSoundPlayIcon = (ImageView) musicListView
								.findViewWithTag("sound_play_icon"
										+ music_id_complete);
						TextView tvStart = (TextView) musicListView
								.findViewWithTag("tv_start"
										+ music_id_complete);
						if (tvTagGroup != null) {
							tvTagGroup.setVisibility(View.VISIBLE);
						}
						if (tvStart != null) {
							tvStart.setText("00:00");
						}
						if (rlTime != null) {
							rlTime.setVisibility(View.GONE);
						}
						SeekBar seekbar = (SeekBar) musicListView
								.findViewWithTag("seekbar"
										+ music_id_complete);
						if (seekbar != null) {
							seekbar.setProgress(0);
						}
						if (ivSoundIcon != null) {
							ivSoundIcon.setVisibility(View.VISIBLE);
						}
						if (ivSoundPlayIcon != null) {
							AnimationDrawable anim = (AnimationDrawable) ivSoundPlayIcon
									.getDrawable();
							anim.stop();
							ivSoundPlayIcon.setVisibility(View.GONE);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The reload button reruns the request with the loading dialog when online, otherwise it only
	 * shows the network toast.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_reload_material_list:
			if (NetworkUtil
					.isConnected(OperationManagerActivity.this)) {
				loadingDialog.show();
				requestOperationData();
			} else {
				ToastUtil.show(R.string.network_bad, -1, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Ignored while a preview is playing; otherwise marks a new item as seen in both the record
	 * store and the list, then opens the preview for the same position in musicMaterials.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!isMusicPlaying) {
			Material material = musicAdapter.getMaterial(position);
			if (material.getIs_new() == 1) {
				// 更新显示当前素材是否已读
				musicRecordStore.insert(material);
				material.setIs_new(0);
				musicAdapter.notifyDataSetChanged();
			}
			showMusicPlayDialog(musicMaterials.get(position));
		}
	}

	/**
	 * Opens a modal preview for one music material that drives the shared AudioPlayer.
	 * isMusicPlaying is set at once and cleared only by the dismiss listener, which also detaches
	 * the listener and releases the player.
	 */
	private void showMusicPlayDialog(final Material material) {
		isMusicPlaying = true;
		final Dialog dialog = new BaseDialog(this,
				R.style.fade_dialog_style);
		View playView = LayoutInflater.from(this).inflate(
				R.layout.dialog_play_music, null);
		TextView tvMusicTitle = (TextView) playView
				.findViewById(R.id.tv_music_title);
		final TextView tvLoading = (TextView) playView
				.findViewById(R.id.tv_loading);
		Button btClose = (Button) playView.findViewById(R.id.bt_close);
		final TextView tvStart = (TextView) playView.findViewById(R.id.tv_start);
		final TextView tvEnd = (TextView) playView.findViewById(R.id.tv_end);
		final SeekBar progressBar = (SeekBar) playView
				.findViewById(R.id.progressbar);
		final Button btPlay = (Button) playView.findViewById(R.id.bt_play);

		dialog.setContentView(playView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				audioPlayer.setListener(null);
				audioPlayer.release();
				isMusicPlaying = false;
			}
		});

		tvMusicTitle.setText(material.getMaterial_name());
		tvStart.setText(SystemUtility.formatMsecToMinuteAndMsec(0));
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The play button's selected state mirrors playback: selected means playing, so a tap on a
		// selected button pauses.
		btPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btPlay.isSelected()) {
					btPlay.setSelected(false);
					audioPlayer.pause();
				} else {
					btPlay.setSelected(true);
					audioPlayer.play();
				}
			}
		});

		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seekbar runs 0–100 and is turned into a fraction: 40 becomes 0.4f, and
				// seeking also marks the button as playing.
				float progress = seekBar.getProgress() / 100f;
				audioPlayer.seekTo(progress);
				btPlay.setSelected(true);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		// Player events only change views while the dialog is showing, so callbacks arriving after
		// dismiss do nothing visible.
		audioPlayer.setListener(new AudioPlayer.AudioPlayerListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				// Playback starts automatically once preparation finishes, but only if the dialog
				// is still open.
				if (dialog.isShowing()) {
					audioPlayer.play();
				}
			}

			@Override
			public void onProgress(MediaPlayer player, float progress) {
				if (progress != 0 && dialog.isShowing()) {
					// Elapsed time is duration times fraction: 180000 ms at 0.25 gives 45000 ms
					// and a seekbar value of 25.
					int currentMsec = (int) (player.getDuration() * progress);
					String currentTime = SystemUtility
							.formatMsecToMinuteAndMsec(currentMsec);
					tvStart.setText(currentTime);
					progressBar.setProgress((int) (progress * 100));
				}
			}

			@Override
			public void onBufferingUpdate(MediaPlayer player, int percent) {
				if (dialog.isShowing()) {
					LogUtil.debug("MaterialMusicActivity",
							"onBufferingUpdate:" + player.getDuration() + "---"
									+ percent);
					// onPreparing writes the "--/--" placeholder; the first buffering update
					// replaces it with the real duration and later updates leave it alone.
					if ("--/--".equals(tvEnd.getText().toString())) {
						String endTime = SystemUtility
								.formatMsecToMinuteAndMsec(player.getDuration());
						tvEnd.setText(endTime);
					}
					if (tvLoading.getVisibility() == View.VISIBLE) {
						tvLoading
								.setText(getString(R.string.playing_music_preview_time));
					}
					if (percent >= 0 && percent <= 100) {
						progressBar.setSecondaryProgress(percent);
					}
				}
			}

			@Override
			public void onPreparing(MediaPlayer player) {
				if (dialog.isShowing()) {
					tvEnd.setText("--/--");
					if (tvLoading.getVisibility() == View.GONE) {
						tvLoading.setVisibility(View.VISIBLE);
					}
					progressBar.setSecondaryProgress(0);
				}
			}
		});

		LogUtil.debug(null,"音乐远程地址：" + material.getMaterial_pic());
		// A file already on the device is prepared with false and no loading text; otherwise the
		// material's remote address is prepared with true and the loading text is shown.
		String filePath = material.getMusicPath();
		File file = new File(filePath);
		if (file.exists()) {
			audioPlayer.prepare(filePath, false);
			tvLoading.setVisibility(View.GONE);
		} else {
			audioPlayer.prepare(material.getMaterial_pic(), true);
			tvLoading.setVisibility(View.VISIBLE);
		}

		// Marked as playing before showing, since onPrepared starts playback without a tap.
		btPlay.setSelected(true);
		dialog.show();
	}

	/**
	 * Pull-to-refresh reruns the request when online; the callback or code 10 stops the spinner.
	 * Offline it stops the spinner and shows the toast.
	 */
	@Override
	public void onRefresh() {
		if (NetworkUtil
				.isConnected(OperationManagerActivity.this)) {
			refreshLayout.setEnabled(true);
			refreshLayout.setRefreshing(true);
			requestOperationData();
		} else {
			if (musicListView != null) {
				refreshLayout.setRefreshing(false);
			}
			ToastUtil.show(R.string.network_bad, -1, 0);
		}
	}

	/**
	 * Applies the chosen material through MaterialApplyTask; on success the resulting intent goes
	 * back to the caller with result code 1 and the page closes.
	 */
	@Override
	public void onMaterialSelected(MusicMaterialAdapter adapter, Material material) {
		new MaterialApplyTask(OperationManagerActivity.this, material,
				new MaterialApplyTask.MaterialApplyListener() {
					@Override
					public void onApplied(Intent intent) {
						setResult(1, intent);
						finish();
					}
				}, editorMode).apply();
	}

	@Override
	public void onBackPressed() {
		VideoEditorApplication.finishActivity(this);
	}

	/**
	 * Asks PlayService to stop by sending it the stop action through startService.
	 */
	public void stopMusicService() {
		Intent intent = new Intent();
		intent.setClass(activity, PlayService.class);
		intent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE");
		activity.startService(intent);
		activity.startService(intent);
	}

	@Override
	public void onMusicPlayProgress(MusicInfoBean bean) {
		Message message = messageHandler.obtainMessage();
		message.getData().putSerializable("musicInfoBean", bean);
		message.what = 7;
		messageHandler.sendMessage(message);
	}

	@Override
	public void onMusicComplete(MusicInfoBean bean) {
	}

	@Override
	public void onMusicPrepared(MediaPlayer mp, MusicInfoBean bean) {
		Message message = messageHandler.obtainMessage();
		message.getData().putSerializable("musicInfoBean", bean);
		message.what = 6;
		messageHandler.sendMessage(message);
	}

	@Override
	public void onMusicReset(MusicInfoBean bean) {
		Message message = Message.obtain();
		message.getData().putSerializable("musicInfoBean", bean);
		message.what = 9;
		messageHandler.sendMessage(message);
	}

	@Override
	public void onMaterialPlayStarted(int materialID) {
		Message message = Message.obtain();
		message.what = 8;
		message.getData().putInt("material_id", materialID);
		messageHandler.sendMessage(message);
	}

	@Override
	public void onMaterialPlayStopped(int materialID) {
		Message message = Message.obtain();
		message.getData().putInt("material_id", materialID);
		message.what = 9;
		messageHandler.sendMessage(message);
	}

	/**
	 * 素材广告视图点击监听
	 */
	private View.OnClickListener adClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showAdDownloadDialog();
		}
	};

	private void showAdDownloadDialog() {
		// The ad dialog opens only when at least one of the four ad sources has loaded; otherwise
		// a connection error toast is shown.
		if (BaiDuAdMaterialPro.getInstance().isLoaded()
				|| FaceBookAdMaterialPro.getInstace().isLoaded()
				|| BatMobiAdMaterialPro.getInstance().isLoaded()
				|| AvazuAdMaterialPro.getInstance().isLoaded()
		) {
			// Setting the shared id to 12 marks this page's dialog as the current one, so the
			// receiver's "ad_download_to_gp" branch acts only for it.
			AdConfig.AD_DIALOG_SHOW_ID = 12;
			musicPlayDialog = new MaterialAdDialog2(activity,
					R.style.fade_dialog_style);
			musicPlayDialog.show();
		} else {
			ToastUtil.show(R.string.network_connect_error, -1, 0);
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering throws if the receiver is not registered; the exception is caught so
		// super.onDestroy always runs.
		try {
			unregisterReceiver(adInstallReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is registered on the first start and stays until onDestroy, so the ad
		// broadcasts sent while the user is in Google Play (activity stopped) still arrive.
		IntentFilter intent = new IntentFilter();
		intent.addAction("ad_install_material");
		intent.addAction("ad_download_to_gp");
		if (!receiverRegistered) {
			registerReceiver(adInstallReceiver, intent);
			receiverRegistered = true;
		}
	}

	private BroadcastReceiver adInstallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.verbose("test", "Shareactity has reached ");
			String action = intent.getAction();
			if (action.equals("ad_install_material")) {
				if (AppSettings
						.isMaterialAdInstalled(context)) {
					if (successDialog != null && successDialog.isShowing()) {
						successDialog.dismiss();
					}
				}
			} else if (action.equals("ad_download_to_gp")) {
				if (AdConfig.AD_DIALOG_SHOW_ID == 12) {
					if (musicPlayDialog != null && musicPlayDialog.isShowing()) {
						musicPlayDialog.dismiss();
					}
					successDialog = DialogUtil
							.showMessageDialog(
									context,
									getString(R.string.gp_down_success_dialog_title),
									getString(R.string.gp_down_success_dialog_3),
									true, false, "back_show");
				}
			}
		}
	};

}
