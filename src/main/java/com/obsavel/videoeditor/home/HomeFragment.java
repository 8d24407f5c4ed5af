/*
 * Home screen fragment that routes six entry buttons to the editor, camera, studio, trim, material
 * and gift flows, and on view creation starts several network requests. Those requests fill static
 * cache-code and version fields in CacheController and store material counts and update flags in
 * preferences. When a promotion ad is loaded and the VIP promotion is open and in its time window,
 * edit, camera, studio and trim first open a promotion screen. onActivityResult then resumes the
 * chosen flow by request codes 1 to 4. An ad broadcast receiver is registered in onCreateView and
 * unregistered in onDestroy, and mainActivity must be set by onAttach before any of this runs.
 */
package com.obsavel.videoeditor.home;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ActivityLauncher;
import com.obsavel.videoeditor.activity.BaseFragment;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.GoogleVipPromotionsActivity;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.MaterialActivity;
import com.obsavel.videoeditor.activity.MyStudioActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.AdMySelfControl;
import com.obsavel.videoeditor.ads.AppPowerWallControl;
import com.obsavel.videoeditor.ads.BaiDuAdVipNew;
import com.obsavel.videoeditor.ads.BatMobiNativeAdVipNew;
import com.obsavel.videoeditor.ads.FaceBookNativeAdPopHome;
import com.obsavel.videoeditor.ads.callback.ListLoadCallback;
import com.obsavel.videoeditor.bean.MySelfAdResponse;
import com.obsavel.videoeditor.bean.PowerAdResponse;
import com.obsavel.videoeditor.control.CacheController;
import com.obsavel.videoeditor.control.callback.RequestCallback;
import com.obsavel.videoeditor.presenter.ad.AdPresenter;
import com.obsavel.videoeditor.receiver.ScreenStatisReceiver;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.NativeAdPopup;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;

import org.xvideo.videoeditor.data.EditorDataListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页内容的第一个页面
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, ListLoadCallback {
    /**
     * Set only in onAttach by a cast, so hosting this fragment in any activity other than
     * MainActivity fails with ClassCastException; every flow below relies on it being non-null.
     */
    private MainActivity mainActivity;
    private View rootView;

    private Button settingButton;   // 设置信息按钮

    private RelativeLayout editLayout;  // 编辑按钮
    private RelativeLayout cameraLayout;    // 照相机按钮
    private RelativeLayout studioLayout;    // 我的工作室按钮
    private RelativeLayout trimLayout;  // 裁切按钮
    private RelativeLayout materialLayout;  // 素材按钮
    private RelativeLayout giftLayout;  // 赠送按钮

    private ScreenStatisReceiver screenStatisReceiver;
    private String logTag = "HomeVideoEditorFragment";
    /**
     * Static, so it is shared by every instance and outlives the fragment; it starts empty, so the
     * first openVideoEdit or openMyStudio in a process switches it to "image/video" and sets
     * MainActivity.sFirstLaunch, while later opens that find "image/video" leave sFirstLaunch
     * untouched.
     */
    public static String loadType = "";

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread constructing the
     * fragment; it runs the delayed requests from initData, brings showAds back from the ad
     * cache-code callback, and is passed to AdMySelfControl and AdPresenter.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    };

    /**
     * Registered for five actions, but onReceive only branches on the power-ad action: it reads
     * the stored power-ad JSON and, when present, parses it and returns early if the unlock
     * interval in days is zero or negative; a null action makes the String switch throw
     * NullPointerException, which the catch below absorbs along with any parse error.
     */
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                switch (intent.getAction()) {
                    case "com.ad.power.action":
                        String content = AppSettings.getPowerAdJson(context);
                        if (TextUtils.isEmpty(content)) {
                        } else {
                            // Gson throws on malformed JSON here; the exception is caught by the
                            // outer catch, so a bad stored value never reaches the interval check.
                            PowerAdResponse powerAdResponse = new Gson().fromJson(content.toString(), PowerAdResponse.class);
                            if (powerAdResponse.getUnlock_interval_day() <= 0) {
                                return;
                            }
                        }

                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created lazily on the first onResume and reused on every later resume, so one presenter
     * serves the fragment's whole lifetime.
     */
    private AdPresenter adPresenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails immediately if the host is not MainActivity, which is preferable to
        // failing later inside a click handler.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here would add it twice.
        rootView = inflater.inflate(R.layout.fragment_home_video_maker, container, false);

        settingButton = (Button) rootView.findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(this);

        editLayout = (RelativeLayout) rootView.findViewById(R.id.rl_edit);
        editLayout.setOnClickListener(this);

        cameraLayout = (RelativeLayout) rootView.findViewById(R.id.rl_camera);
        cameraLayout.setOnClickListener(this);

        studioLayout = (RelativeLayout) rootView.findViewById(R.id.rl_studio);
        studioLayout.setOnClickListener(this);

        trimLayout = (RelativeLayout) rootView.findViewById(R.id.rl_trim);
        trimLayout.setOnClickListener(this);

        materialLayout = (RelativeLayout) rootView.findViewById(R.id.rl_material);
        materialLayout.setOnClickListener(this);

        giftLayout = (RelativeLayout) rootView.findViewById(R.id.rl_gift);
        giftLayout.setOnClickListener(this);

        ImageView img_editor = (ImageView) rootView.findViewById(R.id.im_homead_icon_ad);
        // Visibility is decided once per view creation, so a changed setting only takes effect
        // when the view is rebuilt.
        if (AppSettings.isAdIconEnabled(VideoEditorApplication.getInstance())) {
            img_editor.setVisibility(View.VISIBLE);
        } else {
            img_editor.setVisibility(View.GONE);
        }


        // Both calls use mainActivity, so they depend on onAttach having run, which the fragment
        // lifecycle guarantees before onCreateView.
        initData();
        // Registered on the activity rather than the fragment's context, so the receiver stays
        // live until the unregister in onDestroy.
        registerAdReceiver();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // A fresh Intent and JSON object are built for each click and handed to the open helpers,
        // which fill in the target class and extras themselves.
        Intent intent = new Intent();
        JSONObject eventJson = new JSONObject();
        switch (view.getId()) {
            case R.id.btn_setting: {
                MobclickAgent.onEvent(getActivity(), "MAINACTIVITY_CLICK_SETTING");
                ActivityLauncher.openSettingActivity(getActivity());
                break;
            }
            case R.id.rl_edit: {
                // The promotion gate needs either promotion ad loaded and both AppSettings checks
                // true; for example, Baidu not loaded, BatMobi loaded, promotion open and in time
                // opens the promotion screen with code 1, while any false AppSettings check opens
                // the editor directly.
                if ((BaiDuAdVipNew.getInstance().isLoaded() || BatMobiNativeAdVipNew.getInstance().isLoaded()) && AppSettings.isVipPromotionOn(mainActivity) && AppSettings.canShowVipPromotion(mainActivity)) {
                    Intent mIntent = new Intent(mainActivity, GoogleVipPromotionsActivity.class);
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult with request code 1, which then opens the editor.
                    startActivityForResult(mIntent, 1);
                } else {
                    openVideoEdit(intent);
                }
                break;
            }
            case R.id.rl_camera: {
                if ((BaiDuAdVipNew.getInstance().isLoaded() || BatMobiNativeAdVipNew.getInstance().isLoaded()) && AppSettings.isVipPromotionOn(mainActivity) && AppSettings.canShowVipPromotion(mainActivity)) {
                    Intent mIntent = new Intent(mainActivity, GoogleVipPromotionsActivity.class);
                    // Request code 2 maps back to openCamera in onActivityResult.
                    startActivityForResult(mIntent, 2);
                } else {
                    openCamera(eventJson);
                }
                break;
            }
            case R.id.rl_studio: {
                if ((BaiDuAdVipNew.getInstance().isLoaded() || BatMobiNativeAdVipNew.getInstance().isLoaded()) && AppSettings.isVipPromotionOn(mainActivity) && AppSettings.canShowVipPromotion(mainActivity)) {
                    Intent mIntent = new Intent(mainActivity, GoogleVipPromotionsActivity.class);
                    // Request code 3 maps back to openMyStudio in onActivityResult.
                    startActivityForResult(mIntent, 3);
                } else {
                    openMyStudio(intent, eventJson);
                }
                break;
            }
            case R.id.rl_trim: {
                if ((BaiDuAdVipNew.getInstance().isLoaded() || BatMobiNativeAdVipNew.getInstance().isLoaded()) && AppSettings.isVipPromotionOn(mainActivity) && AppSettings.canShowVipPromotion(mainActivity)) {
                    Intent mIntent = new Intent(mainActivity, GoogleVipPromotionsActivity.class);
                    // Request code 4 maps back to openFastTrim in onActivityResult.
                    startActivityForResult(mIntent, 4);
                } else {
                    openFastTrim(intent);
                }
                break;
            }
            case R.id.rl_material: {
                // Material skips the promotion gate and opens directly from the host activity.
                MobclickAgent.onEvent(mainActivity, "HOMEPAGE_SELECTED_MATERIAL_MORE_CLICK");
                Intent materialIntent = new Intent(mainActivity, MaterialActivity.class);
                mainActivity.startActivity(materialIntent);
                break;
            }
            case R.id.rl_gift: {
                // netState chooses the gift action: 1 shows the app wall, -1 only checks the
                // network, and 0 shows a native ad popup or falls back to a premium broadcast; any
                // other value makes the click do nothing.
                if (VideoEditorApplication.netState == 1) {
                    // mobvista积分墙广告
                    MobclickAgent.onEvent(mainActivity, "UBA_HOMEPAGE_CLICK_FEATUREDAPPS");
                    AppPowerWallControl.getInstace().onShowMobvista(mainActivity, VideoEditorApplication.mobvistaUnitId);
                } else if (VideoEditorApplication.netState == -1) {  // 判断网络
                    boolean isConnect = NetworkUtil.isNetworkConnected(mainActivity);
                    // Only the offline case shows a toast; when connected, this branch takes no
                    // further action.
                    if (!isConnect) {
                        //提示语
                        ToastUtil.showToast(R.string.network_bad, -1, 0);
                    }
                } else if (VideoEditorApplication.netState == 0) {
                    // facebook广告
                    if (FaceBookNativeAdPopHome.getInstace().isLoaded()) {
                        MobclickAgent.onEvent(mainActivity, "UBA_HOMEPAGE_CLICK_FACEBOOK");
                        // Takes the next ad from the loaded pool, so repeated clicks can show
                        // different ads, and anchors the popup on the gift view, centred
                        // vertically.
                        NativeAd temp = FaceBookNativeAdPopHome.getInstace().getNextNativeAd();
                        NativeAdPopup nativeAdPopup = new NativeAdPopup(mainActivity, temp);
                        nativeAdPopup.showAtLocation(rootView.findViewById(R.id.rl_gift), Gravity.CENTER_VERTICAL, 0, 0);
                    } else {
                        MobclickAgent.onEvent(mainActivity, "UBA_HOMEPAGE_CLICK_BUTPRO");
                        // With no native ad loaded, the click is turned into an
                        // "action_premium_fragment" broadcast for whichever receiver handles the
                        // premium page.
                        mainActivity.sendBroadcast(new Intent("action_premium_fragment"));
                    }
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * 进入fast trim界面
     * @param intent
     */
    private void openFastTrim(Intent intent) {
        // Unlike the editor and studio flows, fast trim always sends load_type "video" and
        // bottom_show "false" and does not touch the shared loadType.
        MobclickAgent.onEvent(mainActivity, "UBA_HOMEPAGE_CLICK_FASTTRIM");
        intent.setClass(mainActivity, EditorChooseActivityTab.class);
        intent.putExtra("type", "input");
        intent.putExtra("load_type", "video");
        intent.putExtra("bottom_show", "false");
        intent.putExtra("editortype", "trim");
        startActivity(intent);
    }

    /**
     * 进入我的工作室界面
     * @param intent
     * @param eventJson
     */
    private void openMyStudio(Intent intent, JSONObject eventJson) {
        // The event is tracked before loadType may change, using the empty JSON object passed in
        // by the caller.
        StatisticsUtil.trackEvent("点击我的工作室", eventJson);

        // Same first-open logic as openVideoEdit: whichever of the two runs first sets
        // sFirstLaunch, and the other then sees "image/video" and skips it.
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
        // Started from getActivity(), so this depends on the fragment still being attached when a
        // click or activity result arrives.
        getActivity().startActivity(intent);
    }

    /**
     * 进入相机拍照、录像界面
     * @param eventJson
     */
    private void openCamera(JSONObject eventJson) {
        boolean statue = true;
        // The camera-clicked flag is stored before the permission check, so it is recorded even
        // when the flow ends in a permission request.
        AppSettings.setShootClicked(mainActivity, statue);
        StatisticsUtil.trackEvent("点击拍摄录像", eventJson);
        MobclickAgent.onEvent(mainActivity, "UBA_HOMEPAGE_CLICK_SHOOTVIDEO");
        MobclickAgent.onEvent(mainActivity, "CLICK_SHOOT_BY_MAIN_SCREEN");
        // 拥有权限的情况下进入相关界面
        if (PermissionUtil.hasPermission(mainActivity, Manifest.permission.CAMERA)
                && PermissionUtil.hasPermission(mainActivity, Manifest.permission.RECORD_AUDIO)
                && PermissionUtil.hasPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent recorderIntent = new Intent();
            recorderIntent = new Intent(mainActivity, CameraActivity.class);
            recorderIntent.setAction("com.obsavel.videoeditor.intent.action.CAMERA");
            // The hardware check runs only after permissions pass; with no camera, only a toast is
            // shown and CameraActivity is not started.
            if (CameraUtil.hasCamera(mainActivity)) {
                mainActivity.startActivity(recorderIntent);
            } else {
                ToastUtil.showToast(R.string.camera_util_no_camera_tip);
            }
        } else {
            // The request goes through the activity with code 1, so the grant result goes to
            // MainActivity's callback, and nothing here reopens the camera after the user grants
            // access.
            ActivityCompat.requestPermissions(mainActivity, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO},
                    1
            );
        }
    }

    /**
     * 进入video edit界面
     * @param intent
     */
    private void openVideoEdit(Intent intent) {
        // Shared with openMyStudio through the static loadType; see the note on that field for
        // when sFirstLaunch is set.
        if (!loadType.equals("image/video")) {
            loadType = "image/video";
            MainActivity.sFirstLaunch = true;
        }

        MobclickAgent.onEvent(mainActivity, "UBA_HOMEPAGE_CLICK_VIDEOEDIT");
        MobclickAgent.onEvent(mainActivity, "CLICK_MAINMENU_MAKE_VIDEO_MAKE_VIDEO");
        intent.setClass(mainActivity, EditorChooseActivityTab.class);
        intent.putExtra("type", "input");
        intent.putExtra("load_type", loadType);
        intent.putExtra("bottom_show", "true");
        // editortype "editor_video" sets this flow apart from the studio flow, which sends
        // "editor" to a different activity.
        intent.putExtra("editortype", "editor_video");
        mainActivity.startActivity(intent);
    }

    /**
     * 初始化界面的数据 广告等等
     */
    private void initData() {
        // Online, showAds runs only after the cache-code request succeeds and parses; offline, it
        // runs at once with the same arguments; if the request fails, showAds is not called.
        if (NetworkUtil.isNetworkAvailable(mainActivity)) {
            loadAdCacheCode();
        } else {
            showAds(1,5,rootView);
        }

        // Runs whether or not the network is available; a failed request only logs.
        loadMySelfAd();

        // The 500 ms delay pushes the material and theme requests after the first frame; they run
        // on the handler's looper even if the view has been destroyed in the meantime.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateMaterialInfo();
                loadThemeConfig();
            }
        },500);

    }

    private void showAds(int cacheCode, int count, View rootView) {

    }

    /**
     * 加载广告cache code
     */
    private void loadAdCacheCode() {
        // Missing keys default to 0, but a present non-numeric value makes getInt throw
        // JSONException, which is caught and skips showAds for this load.
        CacheController.requestAdvertCacheCode(VideoEditorApplication.getInstance(), new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject result = new JSONObject(String.valueOf(data));
                    CacheController.advertCacheCode = result.has("advertCacheCode") ? result.getInt("advertCacheCode") : 0;
                    CacheController.stickerCacheCode = result.has("stickerCacheCode") ? result.getInt("stickerCacheCode") : 0;

                    // Posted to the handler because the callback's thread is decided by
                    // CacheController, while showAds works with the fragment's view.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showAds(1,5,rootView);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {

            }
        });
    }

    /**
     * 加载自广告cache code
     */
    private void loadMySelfAd() {
        // Parses twelve cache codes (each missing key becomes 0), notifies the listener, then
        // picks the source of self-ad data by comparing the server adCacheCode with the stored
        // one.
        CacheController.requestCacheCodes(VideoEditorApplication.getInstance(), new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject result = new JSONObject(String.valueOf(data));
                    CacheController.discoverCacheCode = result.has("discoverCacheCode") ? result.getInt("discoverCacheCode") : 0;
                    CacheController.adCacheCode = result.has("adCacheCode") ? result.getInt("adCacheCode") : 0;
                    CacheController.materialCacheCode = result.has("materialCacheCode") ? result.getInt("materialCacheCode") : 0;
                    CacheController.materialArCacheCode = result.has("materialArCacheCode") ? result.getInt("materialArCacheCode") : 0;
                    CacheController.materialFaceCacheCode = result.has("materialFaceCacheCode") ? result.getInt("materialFaceCacheCode") : 0;
                    CacheController.materialFxCacheCode = result.has("materialFxCacheCode") ? result.getInt("materialFxCacheCode") : 0;
                    CacheController.materialMusicCacheCode = result.has("materialMusicCacheCode") ? result.getInt("materialMusicCacheCode") : 0;
                    CacheController.materialSoundCacheCode = result.has("materialSoundCacheCode") ? result.getInt("materialSoundCacheCode") : 0;
                    CacheController.materialSubtitleCacheCode = result.has("materialSubtitleCacheCode") ? result.getInt("materialSubtitleCacheCode") : 0;
                    CacheController.materialThemeCacheCode = result.has("materialThemeCacheCode") ? result.getInt("materialThemeCacheCode") : 0;
                    CacheController.newComerCacheCode = result.has("newComerCacheCode") ? result.getInt("newComerCacheCode") : 0;
                    CacheController.materialOperationCacheCode = result.has("materialOperationCacheCode") ? result.getInt("materialOperationCacheCode") : 0;

                    // Called only after all twelve static codes are assigned, so listeners see a
                    // complete set; a JSONException on any earlier key skips both this call and
                    // the ad loading below.
                    mainActivity.onCacheCodesLoaded();

                    // A changed code means stale local data: for example, server 5 and stored 4
                    // stores 5 and fetches over the network; server 5 and stored 5 with saved JSON
                    // parses the local copy instead.
                    if (CacheController.adCacheCode != AppSettings.getAdCacheCode(mainActivity)) {
                        AppSettings.setAdCacheCode(mainActivity, CacheController.adCacheCode);
                        LogUtil.d("adMySelf", "网络获取自家广告物料");
                        AdMySelfControl.getInstace().getRequestData(mainActivity, handler);
                    } else {
                        // An equal code with no saved data still goes to the network, so an empty
                        // cache never leaves the self ads without data.
                        if (!TextUtils.isEmpty(AppSettings.getMySelfAdJson(mainActivity))) {
                            MySelfAdResponse mySelfAdResponse = new Gson().fromJson(AppSettings.getMySelfAdJson(mainActivity), MySelfAdResponse.class);
                            LogUtil.d("adMySelf", "本地缓存获取自家广告物料");
                            AdMySelfControl.getInstace().parseMySelfData(mainActivity, mySelfAdResponse);
                        } else {
                            LogUtil.d("adMySelf", "网络获取自家广告物料");
                            AdMySelfControl.getInstace().getRequestData(mainActivity, handler);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                LogUtil.d("adMySelf", "onFailed");
            }
        });
    }

    /**
     * 更新素材信息
     */
    private void updateMaterialInfo() {
        // Private preferences file shared with the success and failure callbacks; declared final
        // so the anonymous callback can capture it.
        final SharedPreferences prefs = VideoEditorApplication.getInstance().getSharedPreferences("material_update_info", Context.MODE_PRIVATE);
        CacheController.requestMaterialUpdateInfo(VideoEditorApplication.getInstance(), new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    String response = (String) data;
                    LogUtil.d("initMaterialUpdateInfo", response);
                    JSONObject result = new JSONObject(response);
                    // These three keys are required; if any is missing, getInt throws and nothing
                    // is written to prefs for this response.
                    int material_type = result.getInt("material_type");
                    int ver_code = result.getInt("ver_code");
                    int stickerCount = result.getInt("stickerCount");

                    // interface_url is optional: if present but empty, the set flag becomes false;
                    // if absent, the previous URL and flag are kept.
                    if (result.has("interface_url")) {
                        VideoEditorApplication.materialInterfaceUrl = result.getString("interface_url");
                        if (!TextUtils.isEmpty(VideoEditorApplication.materialInterfaceUrl)) {
                            VideoEditorApplication.hasMaterialInterfaceUrl = true;
                        } else {
                            VideoEditorApplication.hasMaterialInterfaceUrl = false;
                        }
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("material_type", material_type);
                    editor.putInt("ver_code", ver_code);
                    editor.putInt("stickerCount", stickerCount);
                    // The read goes to committed prefs because the editor's pending puts are not
                    // visible until commit; with no stored value it defaults to the new ver_code,
                    // so a first run gives need_update false, while stored 3 and server 5 gives
                    // true.
                    int oldVersion = prefs.getInt("ver_code", ver_code);
                    if (oldVersion < ver_code) {
                        editor.putBoolean("need_update", true);
                    } else {
                        editor.putBoolean("need_update", false);
                    }
                    // commit writes synchronously on the callback's thread and applies all four
                    // values together.
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                // A failed request clears need_update, so an earlier true value is not kept when
                // the check cannot be done.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("need_update", false);
                editor.commit();
            }
        });
    }

    /**
     * 获取theme的配置
     */
    private void loadThemeConfig() {
        CacheController.requestVerCodes(VideoEditorApplication.getInstance(), new RequestCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        try {
                            JSONObject result = new JSONObject(String.valueOf(data));
                            // themeVerCode, soundVerCode, musicVerCode and subtitleVerCode are
                            // required, and only fxVerCode defaults to 0; a missing required key
                            // aborts the rest of the method through the JSONException catch.
                            CacheController.themeVerCode = result.getInt("themeVerCode");
                            CacheController.soundVerCode = result.getInt("soundVerCode");
                            CacheController.fxVerCode = result.has("fxVerCode") ? result.getInt("fxVerCode") : 0;
                            CacheController.musicVerCode = result.getInt("musicVerCode");
                            CacheController.subtitleVerCode = result.getInt("subtitleVerCode");
                            if (result.has("interface_url")) {
                                VideoEditorApplication.themeInterfaceUrl = result.getString("interface_url");
                                if (!TextUtils.isEmpty(VideoEditorApplication.themeInterfaceUrl)) {
                                    VideoEditorApplication.hasThemeInterfaceUrl = true;
                                } else {
                                    VideoEditorApplication.hasThemeInterfaceUrl = false;
                                }
                            }
                            // Counts are optional and default to 0, so a response without them
                            // still produces a full count string.
                            int themeCount = (result.has("themeCount") ? result.getInt("themeCount") : 0);
                            int fxCount = (result.has("fxCount") ? result.getInt("fxCount") : 0);
                            int musicCount = (result.has("musicCount") ? result.getInt("musicCount") : 0);
                            int subtitleCount = (result.has("subtitleCount") ? result.getInt("subtitleCount") : 0);
                            int soundCount = (result.has("soundCount") ? result.getInt("soundCount") : 0);


                            String flag = "";
                            // Country is lowercased and trimmed before comparison; language is
                            // compared case-insensitively and only consulted when the country
                            // matches none of the listed ones.
                            String local = LocaleUtil.getCountryCode().toLowerCase().trim();
                            String language = LocaleUtil.getLanguageCode();
                            // Both lifetime-VIP branches below assign the same value, so the flag
                            // depends only on country and language.
                            Boolean haslifetimeSys = VideoEditorApplication.isPro();
                            if (local.equals("us")) {
                                if (haslifetimeSys) {
                                    flag = "27";
                                } else {
                                    flag = "27";
                                }
                            } else if (local.equals("jp")) {
                                if (haslifetimeSys) {
                                    flag = "10";
                                } else {
                                    flag = "10";
                                }
                            } else if (local.equals("kr")) {
                                if (haslifetimeSys) {
                                    flag = "8";
                                } else {
                                    flag = "8";
                                }
                            } else if (local.equals("cn")) {
                                if (haslifetimeSys) {
                                    flag = "16";
                                } else {
                                    flag = "16";
                                }
                            } else if (local.equals("tw") || local.equals("hk")) {
                                if (haslifetimeSys) {
                                    flag = "7";
                                } else {
                                    flag = "7";
                                }
                            } else {
                                if (language.equalsIgnoreCase("ar")) {
                                    if (haslifetimeSys) {
                                        flag = "8";
                                    } else {
                                        flag = "8";
                                    }
                                } else {
                                    if (haslifetimeSys) {
                                        flag = "27";
                                    } else {
                                        flag = "27";
                                    }
                                }
                            }
                            // The order is theme, music, fx, subtitle, sound, flag, not the order
                            // the counts were read; for example, counts 12, 30, 4, 8, 20 in "jp"
                            // give "12,30,4,8,20,10".
                            String versionCodes = themeCount + ","
                                    + musicCount + "," + fxCount + ","
                                    + subtitleCount + ","
                                    + soundCount + "," + flag;
                            AppSettings.setFxStoreRedDotInfo(VideoEditorApplication.getInstance(), versionCodes);
                            // 判断是否有素材更新，如果有则记录更新标记
                            if ((CacheController.themeVerCode > AppSettings
                                    .getThemeVerCode(VideoEditorApplication.getInstance())
                                    || CacheController.fxVerCode > AppSettings
                                    .getFxVerCode(VideoEditorApplication.getInstance())
                                    || CacheController.musicVerCode > AppSettings
                                    .getMusicVerCode(VideoEditorApplication.getInstance())
                                    || CacheController.subtitleVerCode > AppSettings
                                    .getSubtitleVerCode(VideoEditorApplication.getInstance()) || CacheController.materialOperationCacheCode > AppSettings
                                    .getOperationCacheVersion(VideoEditorApplication.getInstance()))
                                    || CacheController.soundVerCode > AppSettings.getSoundVerCode(VideoEditorApplication.getInstance())) {
                                VideoEditorPrefs.setHomeMaterialTip(VideoEditorApplication.getInstance(), true);
                            }
                            // Each recommendation list is optional and stored as JSON array text;
                            // if a key holds something other than an array, getJSONArray throws
                            // and the lists after it are not saved.
                            if (result.has("themeRecommendList")) {
                                String themeRecommendList = result
                                        .getJSONArray("themeRecommendList")
                                        .toString();
                                VideoEditorPrefs
                                        .saveThemeRecommendMaterialList(mainActivity,
                                                themeRecommendList);
                            }
                            if (result.has("foolThemeRecommendMap")) {
                                String themeRecommendList = result
                                        .getJSONArray("foolThemeRecommendMap")
                                        .toString();
                                VideoEditorPrefs
                                        .setEasyThemeRecommendMaterialList(mainActivity,
                                                themeRecommendList);
                            }
                            if (result.has("fxRecommendList")) {
                                String fxRecommendList = result
                                        .getJSONArray("fxRecommendList")
                                        .toString();
                                VideoEditorPrefs
                                        .saveFxRecommendMaterialList(mainActivity,
                                                fxRecommendList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        // Fail to get the theme config.
                    }
                }
        );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();
        JSONObject eventJson = new JSONObject();
        switch (requestCode) {
            case 1: openVideoEdit(intent); break;
            case 2: openCamera(eventJson); break;
            case 3: openMyStudio(intent, eventJson); break;
            case 4: openFastTrim(intent); break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        // Runs on every return to the fragment, so the app wall is preloaded again and ads are
        // reloaded each time.
        super.onResume();
        preloadMobVistaAd();

        // In debug builds only, a toast shows the ad SDK version.
        if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
            ToastUtil.showToast("百度广告SDK版本：V1.0.9.5");
        }

        // The presenter is built with this fragment, which implements ListLoadCallback, and
        // loadAds receives the shared handler.
        if (adPresenter == null) adPresenter = new AdPresenter(this);
        adPresenter.loadAds(handler);
    }

    @Override
    public void onListLoaded(List<EditorDataListener> nativeAdDataList) {
    }

    private void preloadMobVistaAd() {
        // Preloads the app wall with the same unit id that the gift button later shows, so the
        // wall can open without waiting for a fresh load.
        MobVistaSDK mobVistaSDK = MobVistaSDKFactory.getMobVistaSDK();
        // put native ad properties to the map
        Map<String, Object> preloadMap = new HashMap<>();
        preloadMap.put("layout_type", 3);
        preloadMap.put("unit_id", VideoEditorApplication.mobvistaUnitId);
        mobVistaSDK.preload(preloadMap);
    }

    private void registerAdReceiver() {
        // Five actions are registered, but the receiver only handles "com.ad.power.action"; the
        // others reach onReceive and fall to the default branch.
        IntentFilter adfilter = new IntentFilter();
        adfilter.addAction("com.obsavel.videoeditor.intent_broadcast_ad");
        adfilter.addAction("com.myself.ad.ACTION_INSTALL");
        adfilter.addAction("com.ad.power.action");
        adfilter.addAction("home_google_play_up");
        adfilter.addAction("ad_up");
        mainActivity.registerReceiver(adReceiver, adfilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // screenStatisReceiver is unregistered only when non-null.
        if (screenStatisReceiver != null) {
            mainActivity.unregisterReceiver(screenStatisReceiver);
        }
        // Unregistering a receiver the activity does not hold throws IllegalArgumentException, so
        // the call is wrapped to keep onDestroy from failing.
        try {
            mainActivity.unregisterReceiver(adReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
