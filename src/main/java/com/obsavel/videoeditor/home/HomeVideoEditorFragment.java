/*
 * Builds the home screen of the editor: a list whose first row is a header placeholder, followed
 * by featured materials that are loaded from a stored JSON copy or from the network. When the view
 * is created, loadHomeData starts several asynchronous requests for cache codes, material lists
 * and version codes. Their callbacks write results into static CacheController fields and app
 * settings, and they post list updates back through the fragment's handler. Header buttons open
 * the editor, camera, studio and trim screens. When a VIP promotion can be shown, it appears
 * first, and onActivityResult resumes the chosen action using the request code. An ad broadcast
 * receiver is registered on the host activity when the view is created and unregistered in
 * onDestroy.
 */
package com.obsavel.videoeditor.home;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import com.obsavel.videoeditor.activity.OperationManagerActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.adapter.HomePosterAdapter;
import com.obsavel.videoeditor.ads.AdMySelfControl;
import com.obsavel.videoeditor.ads.AppPowerWallControl;
import com.obsavel.videoeditor.ads.BaiDuAdVipNew;
import com.obsavel.videoeditor.ads.BatMobiNativeAdVipNew;
import com.obsavel.videoeditor.ads.FaceBookNativeAdPopHome;
import com.obsavel.videoeditor.bean.MySelfAdResponse;
import com.obsavel.videoeditor.bean.PowerAdResponse;
import com.obsavel.videoeditor.control.CacheController;
import com.obsavel.videoeditor.control.MaterialControl;
import com.obsavel.videoeditor.control.callback.RequestCallback;
import com.obsavel.videoeditor.event.EditorEventBus;
import com.obsavel.videoeditor.gsonentity.HomePosterAndMaterial;
import com.obsavel.videoeditor.gsonentity.HomePosterAndMaterialResult;
import com.obsavel.videoeditor.presenter.ad.AdPresenter;
import com.obsavel.videoeditor.receiver.ScreenStatisReceiver;
import com.obsavel.videoeditor.tool.BottomTipPopup;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MaterialInfoDialog;
import com.obsavel.videoeditor.tool.NativeAdPopup;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import com.obsavel.videoeditor.ads.callback.ListLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.data.EditorDataListener;

/**
 * Holds the host activity cast to MainActivity in onAttach, and every click handler uses that
 * reference. onAttach must therefore run before onCreateView, which the fragment lifecycle
 * guarantees.
 */
public class HomeVideoEditorFragment extends BaseFragment implements ListLoadCallback {
    private String tag = "HomeVideoEditorFragment";
    private MainActivity mainActivity;
    private View rootView;
    /**
     * 主界面的列表view
     */
    private ListView listView;

    /**
     * 获取到的首页素材数据列表
     */
    private List<HomePosterAndMaterial> materialList;

    /**
     * 列表适配器
     */
    private HomePosterAdapter adapter;
    /**
     * Created lazily on the first onResume and reused after that, so the same presenter is asked
     * to load ads again on every resume.
     */
    private AdPresenter presenter;
    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the fragment. Network callbacks post Runnables here so that loadMaterials and the
     * adapter updates run on that thread and not on the callback's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
        }
    };
    private ScreenStatisReceiver statisReceiver;
    /**
     * Static, so its value outlives this fragment instance and is shared by every instance.
     * openMyStudio and openVideoEdit pass it to the next screen as the "load_type" extra.
     */
    public static String loadType = "";


    /**
     * Handles the header buttons. Each of the four main actions can first detour through the
     * promotion screen, using a distinct request code that onActivityResult maps back to the same
     * action: 1 is video edit, 2 is camera, 3 is my studio and 4 is fast trim. Keep the two
     * switches in step.
     */
    private View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            JSONObject jsonObject = new JSONObject();
            switch (v.getId()){
                case R.id.ll_my_studio:
                    // The promotion is shown only when at least one of the two VIP native ad
                    // singletons has loaded and both promotion settings allow it. Otherwise the
                    // action runs at once with the fresh intent and JSON object.
                    if((BaiDuAdVipNew.getInstance().isLoaded()||BatMobiNativeAdVipNew.getInstance().isLoaded())&&AppSettings.isVipPromotionOn(mainActivity)&& AppSettings.canShowVipPromotion(mainActivity)){
                        Intent intent1 = new Intent(mainActivity, GoogleVipPromotionsActivity.class);
                        startActivityForResult(intent1,3);
                    }else {
                        openMyStudio(intent,jsonObject);
                    }
                    break;
                case R.id.cv_video_edit:
                    if((BaiDuAdVipNew.getInstance().isLoaded()||BatMobiNativeAdVipNew.getInstance().isLoaded())&&AppSettings.isVipPromotionOn(mainActivity)&& AppSettings.canShowVipPromotion(mainActivity)){
                        Intent intent1 = new Intent(mainActivity, GoogleVipPromotionsActivity.class);
                        startActivityForResult(intent1,1);
                    }else {
                        openVideoEdit(intent);
                    }
                    break;
                case R.id.cv_super_camera:
                    if((BaiDuAdVipNew.getInstance().isLoaded()||BatMobiNativeAdVipNew.getInstance().isLoaded())&&AppSettings.isVipPromotionOn(mainActivity)&& AppSettings.canShowVipPromotion(mainActivity)){
                        Intent intent1 = new Intent(mainActivity, GoogleVipPromotionsActivity.class);
                        startActivityForResult(intent1,2);
                    }else {
                        openCamera(jsonObject);
                    }
                    break;
                case R.id.ll_trim:
                    if((BaiDuAdVipNew.getInstance().isLoaded()||BatMobiNativeAdVipNew.getInstance().isLoaded())&&AppSettings.isVipPromotionOn(mainActivity)&& AppSettings.canShowVipPromotion(mainActivity)){
                        Intent intent1 = new Intent(mainActivity, GoogleVipPromotionsActivity.class);
                        startActivityForResult(intent1,4);
                    }else {
                        openFastTrim(intent);
                    }
                    break;
                case R.id.ll_gift:
                    // netState selects the gift action. 1 opens an app wall, -1 shows a network
                    // toast, and 0 shows a native ad popup or the premium page. Any other value
                    // leaves the click without effect.
                    if (VideoEditorApplication.netState == 1){
                        MobclickAgent.onEvent(mainActivity,"UBA_HOMEPAGE_CLICK_FEATUREDAPPS");//首页精品应用Banner位点击次数
                        // The wall provider comes from a stored setting. Only the exact string
                        // "AVAZU" selects the first wall; any other value, including an empty one,
                        // falls to the second wall with the application's unit id.
                        if(AppSettings.getAppWallType(mainActivity).equals("AVAZU")){
                            AppPowerWallControl.getInstace().onShowAvazu(mainActivity);
                        }else {
                            AppPowerWallControl.getInstace().onShowMobvista(mainActivity, VideoEditorApplication.mobvistaUnitId);
                        }
                    }else if (VideoEditorApplication.netState == -1){
                        ToastUtil.show(R.string.network_bad, -1, 0);
                    }else if (VideoEditorApplication.netState == 0){
                        // When no native ad is ready, the premium page is requested by
                        // broadcasting "action_premium_fragment", so the receiver for that action
                        // decides what opens.
                        if (FaceBookNativeAdPopHome.getInstace().isLoaded()){
                            MobclickAgent.onEvent(mainActivity,"UBA_HOMEPAGE_CLICK_FACEBOOK");
                            NativeAd nextNativeAd = FaceBookNativeAdPopHome.getInstace().getNextNativeAd();
                            NativeAdPopup popupAd = new NativeAdPopup(mainActivity, nextNativeAd);
                            popupAd.showAtLocation(rootView.findViewById(R.id.ll_gift), Gravity.CENTER_VERTICAL,0,0);
                        }else {
                            MobclickAgent.onEvent(mainActivity,"UBA_HOMEPAGE_CLICK_BUTPRO");//订阅Banner位点击次数
                            mainActivity.sendBroadcast(new Intent("action_premium_fragment"));
                        }
                    }
                    break;
                case R.id.btn_setting:
                    MobclickAgent.onEvent(getActivity(), "MAINACTIVITY_CLICK_SETTING");
                    ActivityLauncher.openSettingActivity(getActivity());
                    break;
                case R.id.tv_see_all:
                    MobclickAgent.onEvent(mainActivity, "HOMEPAGE_SELECTED_MATERIAL_MORE_CLICK");
                    Intent materialIntent = new Intent(mainActivity, MaterialActivity.class);
                    mainActivity.startActivity(materialIntent);
                    break;
            }

        }
    };

    /**
     * Reuses EditorChooseActivityTab in trim mode, limited to video input and with the bottom bar
     * hidden. The caller passes in an empty intent that this method fills.
     */
    private void openFastTrim(Intent intent) {
        MobclickAgent.onEvent(mainActivity,"UBA_HOMEPAGE_CLICK_FASTTRIM");
        intent.setClass(mainActivity, EditorChooseActivityTab.class);
        intent.putExtra("type", "input");
        intent.putExtra("load_type", "video");
        intent.putExtra("bottom_show", "false");
        intent.putExtra("editortype", "trim");
        startActivity(intent);
    }

    /**
     * Starts MyStudioActivity through getActivity(), so it needs the fragment to be attached. The
     * load type is normalised first, so the studio always receives "image/video".
     */
    private void openMyStudio(Intent intent, JSONObject jsonObject) {
        StatisticsUtil.trackEvent("点击我的工作室", jsonObject);
        // The first time either this method or openVideoEdit switches loadType to "image/video",
        // MainActivity.sFirstLaunch is also set to true. Later calls leave the flag alone because
        // loadType already matches.
        if(!loadType.equals("image/video")){
            loadType = "image/video";
            MainActivity.sFirstLaunch = true;
        }
        MobclickAgent.onEvent(getActivity(), "UBA_HOMEPAGE_CLICK_MYSTUDIO");//我的工作室点击次数
        MobclickAgent.onEvent(getActivity(), "CLICK_MAINMENU_MYSTUDIO");
        MobclickAgent.onEvent(getActivity(), "HOMEPAGE_DRAFTS_STUDIO_CLICK");
        intent.setClass(getActivity(), MyStudioActivity.class);
        intent.putExtra("type", "input");
        intent.putExtra("load_type", loadType);
        intent.putExtra("bottom_show", "true");
        intent.putExtra("editortype", "editor");

        getActivity().startActivity(intent);
    }

    /**
     * Records that shooting was clicked and sends analytics before the permission check, so these
     * happen even when permissions are then requested instead of opening the camera.
     */
    private void openCamera(JSONObject jsonObject) {
        AppSettings.setShootClicked(mainActivity, true);
        StatisticsUtil.trackEvent("点击拍摄录像", jsonObject);
        MobclickAgent.onEvent(mainActivity,"UBA_HOMEPAGE_CLICK_SHOOTVIDEO");//拍摄视频点击次数
        MobclickAgent.onEvent(mainActivity, "CLICK_SHOOT_BY_MAIN_SCREEN");
        // All three permissions (camera, audio and storage) must already be granted. If any one is
        // missing, all three are requested together.
        if (PermissionUtil.hasPermission(mainActivity, Manifest.permission.CAMERA)
                && PermissionUtil.hasPermission(mainActivity, Manifest.permission.RECORD_AUDIO)
                && PermissionUtil.hasPermission(mainActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // intentShoot is never read; only newIntent is started.
            Intent intentShoot = new Intent();
            Intent newIntent = new Intent(mainActivity,
                    CameraActivity.class);
            newIntent.setAction("com.obsavel.videoeditor.intent.action.CAMERA");
            // Even with the permissions granted, a device that reports no camera gets a toast
            // instead of CameraActivity.
            if (CameraUtil.hasCamera(mainActivity)) {
                mainActivity.startActivity(newIntent);
            } else {
                ToastUtil.show(R.string.camera_util_no_camera_tip);
            }
        } else {
            // The request goes through the activity with request code 1, so the permission result
            // is delivered to the host activity and not to this fragment's onActivityResult, whose
            // code 1 means video edit. The camera does not open automatically after the user
            // grants permissions here.
            ActivityCompat.requestPermissions(mainActivity,
                    new String[] { Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO }, 1);

        }
    }

    /**
     * Same loadType normalisation as openMyStudio, and then it opens EditorChooseActivityTab in
     * "editor_video" mode with the bottom bar shown.
     */
    private void openVideoEdit(Intent intent) {
        if(!loadType.equals("image/video")){
            loadType = "image/video";
            MainActivity.sFirstLaunch = true;
        }
        MobclickAgent.onEvent(mainActivity,"UBA_HOMEPAGE_CLICK_VIDEOEDIT");//视频剪辑点击次数
        MobclickAgent.onEvent(mainActivity, "CLICK_MAINMENU_MAKE_VIDEO_MAKE_VIDEO");
        intent.setClass(mainActivity, EditorChooseActivityTab.class);
        intent.putExtra("type", "input");
        intent.putExtra("load_type", loadType);
        intent.putExtra("bottom_show", "true");
        intent.putExtra("editortype", "editor_video");
        mainActivity.startActivity(intent);
    }

    /**
     * 加载首页素材列表，缓存有效时读取本地缓存，否则从网络获取
     */
    private void loadMaterials(int type, int count, View view) {
        // The stored material JSON is reused only when the advert cache code last saved with it
        // equals the code currently in CacheController and the stored JSON is not empty. A changed
        // code, for example saved 4 and server 5, forces a network request.
        if (CacheController.advertCacheCode == AppSettings.getAdvertCacheCode(mainActivity)
                && !AppSettings.getHomeMaterialJson(mainActivity).isEmpty()) {
            String json = AppSettings.getHomeMaterialJson(mainActivity);
            HomePosterAndMaterialResult result = new Gson().fromJson(json, HomePosterAndMaterialResult.class);
            // Only a ret value of 1 replaces materialList with the parsed list. The parsed list
            // object itself becomes the adapter's backing list.
            if (result.getRet() != 1) {
                return;
            }
            materialList = result.getMaterialList();
            // The update is posted to the handler, so the header insertion and adapter refresh run
            // on the handler's thread in both the cache path and the network path.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (materialList != null && materialList.size() > 0) {
                        HomePosterAndMaterial header = new HomePosterAndMaterial();
                        header.setId(-1);
                        // A dummy entry with id -1 is inserted at index 0, so the adapter's first
                        // row stays the header even after the server list replaces the initial
                        // one. For example, 5 server items become 6 rows.
                        materialList.add(0, header);
                        adapter.setMaterials(materialList);
                    }
                }
            });
        } else {
            // The network path passes type and count through to the request; loadHomeData always
            // uses 1 and 5. The view argument is not used.
            MaterialControl.requestHomeMaterials(type, count, new RequestCallback() {
                @Override
                public void onSuccess(Object result) {
                    String json = (String) result;
                    // The raw JSON is saved before it is parsed, and the current advert cache code
                    // is stored next to it. The next call can then take the cache branch as long
                    // as the server code does not change.
                    AppSettings.setHomeMaterialJson(mainActivity, json);
                    HomePosterAndMaterialResult materialResult = new Gson().fromJson(json, HomePosterAndMaterialResult.class);
                    AppSettings.setAdvertCacheCode(mainActivity, CacheController.advertCacheCode);
                    if (materialResult.getRet() != 1) {
                        return;
                    }
                    materialList = materialResult.getMaterialList();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (materialList != null && materialList.size() > 0) {
                                HomePosterAndMaterial header = new HomePosterAndMaterial();
                                header.setId(-1);
                                materialList.add(0, header);
                                adapter.setMaterials(materialList);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(String msg) {

                }
            });
        }
    }


    /**
     * The adapter attaches each material as the view's tag. The material's type decides the
     * action: 1 opens an in-app screen, 2 shows an info dialog, 3 opens an advert link and 20
     * opens an operation page. Other type values do nothing.
     */
    private View.OnClickListener materialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HomePosterAndMaterial material = (HomePosterAndMaterial) v.getTag();
            if (material != null) {
                MobclickAgent.onEvent(mainActivity, "HOMEPAGE_SELECTED_MATERIAL_CLICK", material.getName());
            }
            switch (material.getType()) {
                case 1://启动对应的页面
                    openMaterialActivity(material);
                    break;
                case 2://弹一个dialog介绍
                    showMaterialInfo(material);
                    break;
                case 3://打开一个活动链接
                    openAdvertUrl(material);
                    break;
                case 20://打开一个运营位
                    Intent intent = new Intent(getActivity(),OperationManagerActivity.class);
                    intent.putExtra("operation_id",material.getMaterial_operation_id());
                    intent.putExtra("operation_name",material.getMaterial_operation_name());
                    intent.putExtra("operation_url",material.getMaterial_operation_url());
                    // The operation cache code is added only when the host has cache code info.
                    // This is after loadMaterialCacheCodes has notified it through
                    // onCacheCodesLoaded.
                    if (mainActivity.getCacheCodeInfo()!=null){
                        intent.putExtra("operation_cache_code",mainActivity.getCacheCodeInfo().getMaterialOperationCacheCode());
                    }
                    mainActivity.startActivity(intent);
                    break;
            }
        }
    };

    /**
     * 处理广告链接，谷歌市场链接优先交给谷歌市场打开
     *
     * @param material 需要处理的当前数据
     */
    private void openAdvertUrl(HomePosterAndMaterial material) {
        // Any exception, such as a malformed URL or no activity that can handle the view intent,
        // is caught and printed, so a bad advert link never crashes the click.
        try {
            MobclickAgent.onEvent(mainActivity, "CLICK_HOME_ADV_" + material.getName().toUpperCase());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String advert_url = material.getAdvert_url().trim();
            // A link of the form "id#@googleplay" is treated as a store code: for
            // "abc#@googleplay", code_id is "abc" and the method returns after handing it to the
            // application. With any other suffix, the whole string, including "#@", falls through
            // and is parsed as a URI.
            if (advert_url.indexOf("#@") > -1) {
                String[] advert_url_full = advert_url.split("#@");
                if (advert_url_full[1].equalsIgnoreCase("googleplay")) {
                    String code_id = advert_url_full[0];
                    VideoEditorApplication.getInstance().gotoGoogleplayContainCodeId(mainActivity, code_id);
                    return;
                }
            } else if (advert_url.indexOf("https://play.google.com") > -1) {
                if (VideoEditorApplication.hasGooglePlay()) {
                    intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                }
            }
            // The same ACTION_VIEW intent serves both branches. Only the explicit class name set
            // above tells them apart.
            final Uri uri = Uri.parse(advert_url);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹框显示材料信息
     *
     * @param material 材料实体类
     */
    private void showMaterialInfo(HomePosterAndMaterial material) {
        MobclickAgent.onEvent(mainActivity, "CLICK_HOME_ADV_" + material.getName().toUpperCase());
        MaterialInfoDialog dialog = new MaterialInfoDialog(mainActivity, material);
        dialog.show();
    }

    /**
     * 打开对应的素材跳转的界面
     *
     * @param material 素材实体类
     */
    private void openMaterialActivity(HomePosterAndMaterial material) {
        // advert_activity uses "@" as a separator: screen, keyword, then optional arguments. For
        // example, "MaterialActivity@musicType@5@Pop" opens
        // com.obsavel.videoeditor.activity.MaterialActivity with pushOpen true, category_type
        // 5 and categoryTitle "Pop". An empty value returns before any intent is built.
        try {
            MobclickAgent.onEvent(mainActivity, "CLICK_HOME_ADV_" + material.getName().toUpperCase());
            Intent intent = new Intent();
            if (TextUtils.isEmpty(material.getAdvert_activity())) return;
            String[] mas = null;
            // A value with no "@" becomes a one-element array, so mas.length > 1 guards every
            // keyword branch below.
            if (material.getAdvert_activity().contains("@")) {
                mas = material.getAdvert_activity().split("@");
            } else {
                mas = new String[]{material.getAdvert_activity()};
            }
            // "MainActivity@gifTrim" opens no screen. It shows a bottom popup over the decor view
            // instead.
            if (mas.length > 1 && mas[1].equals("gifTrim") && mas[0].equals("MainActivity")) {
                Rect outRect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

                int screenHeight =getActivity().getWindow().getDecorView().getHeight();
                BottomTipPopup bottomTipPopup = new BottomTipPopup(getActivity());

                // The popup's y offset is the decor height minus the visible frame's bottom, which
                // lifts it above the system bar area. For example, a decor height of 1920 with a
                // visible bottom of 1794 gives an offset of 126.
                bottomTipPopup.showAtLocation(getActivity().getWindow().getDecorView(),Gravity.BOTTOM,0,screenHeight-outRect.bottom);
            } else {
                // A name starting with "com." is used as a full class name. Any other name gets
                // the activity package prefix. A class that does not exist surfaces as an
                // exception when the intent is started, and the catch below handles it.
                if (mas[0].startsWith("com.")) {
                    intent.setClassName(mainActivity, mas[0]);
                } else {
                    intent.setClassName(mainActivity, "com.obsavel.videoeditor.activity." + mas[0]);
                }
                if (mas.length > 1) {
                    Bundle bundle = new Bundle();
                    // "contest" and "feature" open a screen only for zh-CN or Arabic locales. In
                    // every other locale they post event 11 or 12 to EventCenter and return
                    // without starting an activity.
                    if (mas[1].equals("contest") && !(LocaleUtil.getLocaleTag(mainActivity).equals("zh-CN") || LocaleUtil.getLocaleTag(mainActivity).substring(0, 2).equals("ar"))) {
                        EditorEventBus.getInstance().post(11, null);
                        return;
                    } else if (mas[1].equals("feature") && !(LocaleUtil.getLocaleTag(mainActivity).equals("zh-CN") || LocaleUtil.getLocaleTag(mainActivity).substring(0, 2).equals("ar"))) {
                        EditorEventBus.getInstance().post(12, null);
                        return;
                    } else if (mas[1].equalsIgnoreCase("theme")) {
                        bundle.putInt("categoryIndex", 0);
                        bundle.putString("categoryTitle", getString(R.string.material_category_theme));
                        intent.putExtras(bundle);
                    } else if (mas[1].equalsIgnoreCase("audio") || mas[1].equalsIgnoreCase("sound")) {
                        bundle.putInt("categoryIndex", 6);
                        bundle.putString("categoryTitle", getString(R.string.material_category_audio));
                        intent.putExtras(bundle);
                    } else if (mas[1].equalsIgnoreCase("audioType") || mas[1].equalsIgnoreCase("soundType")) {
                        // The "Type" keywords read the numeric category from mas[2] and an
                        // optional title from mas[3]. A missing or non-numeric mas[2] throws, and
                        // the catch below handles it.
                        bundle.putBoolean("pushOpen", true);
                        bundle.putInt("category_type", Integer.parseInt(mas[2]));
                        bundle.putString("categoryTitle", mas.length > 3 ? mas[3] : "");
                        intent.putExtras(bundle);
                    } else if (mas[1].equalsIgnoreCase("font")) {
                        bundle.putInt("categoryIndex", 7);
                        bundle.putString("categoryTitle", getString(R.string.material_category_font));
                        intent.putExtras(bundle);
                    } else if (mas[1].equalsIgnoreCase("textStyle") || mas[1].equalsIgnoreCase("text")) {
                        bundle.putInt("categoryIndex", 3);
                        bundle.putString("categoryTitle", getString(R.string.config_text_toolbox_effect));
                        intent.putExtras(bundle);
                    } else if (mas[1].equalsIgnoreCase("music")) {
                        bundle.putInt("categoryIndex", 1);
                        bundle.putString("categoryTitle", getString(R.string.toolbox_music));
                        intent.putExtras(bundle);
                    } else if (mas[1].equalsIgnoreCase("musicType")) {
                        bundle.putBoolean("pushOpen", true);
                        bundle.putInt("category_type", Integer.parseInt(mas[2]));
                        bundle.putString("categoryTitle", mas.length > 3 ? mas[3] : "");
                        intent.putExtras(bundle);
                    } else if (mas[1].equalsIgnoreCase("fx")) {
                        bundle.putInt("categoryIndex", 2);
                        bundle.putString("categoryTitle", getString(R.string.editor_fx));
                        intent.putExtras(bundle);
                    } else if (mas[1].equalsIgnoreCase("fxType")) {
                        bundle.putBoolean("pushOpen", true);
                        bundle.putInt("category_type", Integer.parseInt(mas[2]));
                        bundle.putString("categoryTitle", mas.length > 3 ? mas[3] : "");
                        intent.putExtras(bundle);
                    } else if (mas[1].equalsIgnoreCase("sticker")) {
                        bundle.putInt("categoryIndex", 5);
                        bundle.putString("categoryTitle", getString(R.string.material_category_sticker));
                        intent.putExtras(bundle);
                    } else if (mas[1].equalsIgnoreCase("gif")) {
                        bundle.putInt("categoryIndex", 4);
                        bundle.putString("categoryTitle", getString(R.string.config_text_toolbox_gip));
                        intent.putExtras(bundle);
                    } else if (mas[1].equalsIgnoreCase("url")) {
                        bundle.putString("url", mas.length > 2 ? mas[2] : "");
                        intent.putExtras(bundle);
                    } else if (mas[1].equalsIgnoreCase("dummy")) {
                        /**首页点击一键美化照片**/
                        bundle.putString("type", "input");
                        bundle.putString("load_type", "image");
                        bundle.putString("bottom_show", "true");
                        bundle.putString("editortype", "editor_photo");
                        bundle.putString("editor_mode", "editor_mode_easy");
                        intent.putExtras(bundle);
                    } else if (mas[1].equalsIgnoreCase("topro")) {
                        // These keywords call the host directly. With any screen other than
                        // MainActivity, the intent would still be started afterwards, with no
                        // extras.
                        mainActivity.showProPage();
                    } else if (mas[1].equalsIgnoreCase("shoot")) {
                        mainActivity.startShoot();
                    }
                }
                // MainActivity targets are handled in place by the host calls above, so no new
                // activity is started for them.
                if (!mas[0].equals("MainActivity"))
                {
                    mainActivity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Every failure lands here, including a class that does not exist, a bad index and a
            // number parse error. It is logged with the attempted class path and then ignored.
            LogUtil.error("xxw3", "com.obsavel.videoeditor.activity." + material.getAdvert_activity() + " There is no(路径不存在)");
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the device is online. On success it updates the advert and sticker codes and
     * then posts loadMaterials, so the cache test in loadMaterials compares against the fresh
     * server code. When this request fails, loadMaterials still runs with the codes already held.
     */
    private void loadCacheCodes() {
        final Context context = VideoEditorApplication.getInstance();
        CacheController.requestAdvertCacheCode(context, new RequestCallback() {
            @Override
            public void onSuccess(final Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(result));
                    // A missing key becomes 0 instead of throwing, so a partial response still
                    // updates both codes. A malformed body throws JSONException, and the
                    // materials are then loaded with the codes already held.
                    CacheController.advertCacheCode = jsonObject.has("advertCacheCode") ? jsonObject.getInt("advertCacheCode") : 0;
                    CacheController.stickerCacheCode = jsonObject.has("stickerCacheCode") ? jsonObject.getInt("stickerCacheCode") : 0;
                    // The post moves loadMaterials off the callback thread and onto the handler's
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadMaterials(1,5,rootView);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadMaterials(1,5,rootView);
                        }
                    });
                }
            }

            @Override
            public void onFailed(String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMaterials(1,5,rootView);
                    }
                });
            }
        });
    }

    /**
     * Fills every per-category cache code in CacheController, with 0 for missing keys. It then
     * tells the host and decides where the in-house ad data comes from.
     */
    private void loadMaterialCacheCodes() {
        Context context = VideoEditorApplication.getInstance();
        CacheController.requestCacheCodes(context, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(result));
                    // These static values are read later by other screens and by the operation
                    // click in materialClickListener. Defaulting to 0 keeps one absent key from
                    // blocking the rest.
                    CacheController.discoverCacheCode = jsonObject.has("discoverCacheCode") ? jsonObject.getInt("discoverCacheCode") : 0;
                    CacheController.adCacheCode = jsonObject.has("adCacheCode") ? jsonObject.getInt("adCacheCode") : 0;
                    CacheController.materialCacheCode = jsonObject.has("materialCacheCode") ? jsonObject.getInt("materialCacheCode") : 0;
                    CacheController.materialArCacheCode = jsonObject.has("materialArCacheCode") ? jsonObject.getInt("materialArCacheCode") : 0;
                    CacheController.materialFaceCacheCode = jsonObject.has("materialFaceCacheCode") ? jsonObject.getInt("materialFaceCacheCode") : 0;
                    CacheController.materialFxCacheCode = jsonObject.has("materialFxCacheCode") ? jsonObject.getInt("materialFxCacheCode") : 0;
                    CacheController.materialMusicCacheCode = jsonObject.has("materialMusicCacheCode") ? jsonObject.getInt("materialMusicCacheCode") : 0;
                    CacheController.materialSoundCacheCode = jsonObject.has("materialSoundCacheCode") ? jsonObject.getInt("materialSoundCacheCode") : 0;
                    CacheController.materialSubtitleCacheCode = jsonObject.has("materialSubtitleCacheCode") ? jsonObject.getInt("materialSubtitleCacheCode") : 0;
                    CacheController.materialThemeCacheCode = jsonObject.has("materialThemeCacheCode") ? jsonObject.getInt("materialThemeCacheCode") : 0;
                    CacheController.newComerCacheCode = jsonObject.has("newComerCacheCode") ? jsonObject.getInt("newComerCacheCode") : 0;
                    CacheController.materialOperationCacheCode = jsonObject.has("materialOperationCacheCode") ? jsonObject.getInt("materialOperationCacheCode") : 0;

                    // The host is notified before the ad data loads, so its cache code info is
                    // available even if the ad parsing that follows fails.
                    mainActivity.onCacheCodesLoaded();
                    //获取自家广告
                    if (CacheController.adCacheCode != AppSettings.getAdCacheCode(mainActivity)) {
                        // A changed ad cache code is saved right away, and then fresh ad data is
                        // requested with the fragment's handler.
                        AppSettings.setAdCacheCode(mainActivity,CacheController.adCacheCode);
                        LogUtil.debug("adMySelf","网络获取自家广告物料");
                        AdMySelfControl.getInstace().getRequestData(mainActivity,handler);
                    } else {
                        // With an unchanged code, the stored ad JSON is parsed locally when
                        // present. An empty stored value still falls back to the network.
                        if (!TextUtils.isEmpty(AppSettings.getMySelfAdJson(mainActivity))) {
                            MySelfAdResponse myAdData = new Gson().fromJson(AppSettings.getMySelfAdJson(mainActivity), MySelfAdResponse.class);
                            LogUtil.debug("adMySelf","本地缓存获取自家广告物料");
                            AdMySelfControl.getInstace().parseMySelfData(mainActivity,myAdData);
                        }else {
                            LogUtil.debug("adMySelf","网络获取自家广告物料");
                            AdMySelfControl.getInstace().getRequestData(mainActivity,handler);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(String msg) {
                LogUtil.debug("adMySelf","onFailed");
            }
        });
    }

    /**
     * 检查素材是否有更新
     */
    private void checkMaterialUpdate() {
        // Writes the server's material version details into the private "material_update_info"
        // preferences, including a need_update flag that other code can read.
        Context context = VideoEditorApplication.getInstance();
        final SharedPreferences sp = context.getSharedPreferences("material_update_info", Activity.MODE_PRIVATE);
        CacheController.requestMaterialUpdateInfo(context, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                String info = (String) result;
                LogUtil.debug("initMaterialUpdateInfo", info);
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    // These three keys are required. If any is missing, getInt throws and the
                    // catch skips every write, so the stored values stay as they were.
                    int material_type = jsonObject.getInt("material_type");
                    int ver_code = jsonObject.getInt("ver_code");
                    int stickerCount = jsonObject.getInt("stickerCount");

                    // The interface URL flag changes only when the key is present. An empty string
                    // sets it to false, and an absent key leaves the previous value.
                    if (jsonObject.has("interface_url")) {
                        VideoEditorApplication.materialInterfaceUrl = jsonObject.getString("interface_url");
                        if (!TextUtils.isEmpty(VideoEditorApplication.materialInterfaceUrl)) {
                            VideoEditorApplication.hasMaterialInterfaceUrl = true;
                        } else {
                            VideoEditorApplication.hasMaterialInterfaceUrl = false;
                        }
                    }

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("material_type", material_type);
                    editor.putInt("ver_code", ver_code);
                    editor.putInt("stickerCount", stickerCount);
                    // The editor's pending puts are not visible until commit, so this reads the
                    // previously stored ver_code. For example, stored 3 and server 5 gives
                    // need_update true. On the first run the default is the new value itself, so
                    // the result is false.
                    if (sp.getInt("ver_code", ver_code) < ver_code) {
                        editor.putBoolean("need_update", true);
                    } else {
                        editor.putBoolean("need_update", false);
                    }
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailed(String msg) {
                // A failed request clears need_update but keeps the previously stored version
                // numbers.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("need_update", false);
                editor.commit();
            }
        });
    }

    /**
     * 检查主题、特效、音乐等素材更新
     */
    private void checkThemeUpdate() {
        // Reads per-category version codes and counts, stores a red-dot summary string, raises the
        // material-update flag when any server version is newer, and saves recommendation lists.
        Context context = VideoEditorApplication.getInstance();
        CacheController.requestVerCodes(context, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(result));
                    // theme, sound, music and subtitle version codes are required; a missing one
                    // throws and ends processing before the red-dot info is stored. fxVerCode and
                    // the counts default to 0.
                    CacheController.themeVerCode = jsonObject.getInt("themeVerCode");
                    CacheController.soundVerCode = jsonObject.getInt("soundVerCode");
                    CacheController.fxVerCode = jsonObject.has("fxVerCode") ? jsonObject.getInt("fxVerCode") : 0;
                    CacheController.musicVerCode = jsonObject.getInt("musicVerCode");
                    CacheController.subtitleVerCode = jsonObject.getInt("subtitleVerCode");

                    if (jsonObject.has("interface_url")) {
                        VideoEditorApplication.themeInterfaceUrl = jsonObject.getString("interface_url");
                        if (!TextUtils.isEmpty(VideoEditorApplication.themeInterfaceUrl)) {
                            VideoEditorApplication.hasThemeInterfaceUrl = true;
                        } else {
                            VideoEditorApplication.hasThemeInterfaceUrl = false;
                        }
                    }

                    int themeCount = jsonObject.has("themeCount") ? jsonObject.getInt("themeCount") : 0;
                    int fxCount = jsonObject.has("fxCount") ? jsonObject.getInt("fxCount") : 0;
                    int musicCount = jsonObject.has("musicCount") ? jsonObject.getInt("musicCount") : 0;
                    int subtitleCount = jsonObject.has("subtitleCount") ? jsonObject.getInt("subtitleCount") : 0;
                    int soundCount = jsonObject.has("soundCount") ? jsonObject.getInt("soundCount") : 0;

                    String country = LocaleUtil.getCountry().toLowerCase().trim();
                    String language = LocaleUtil.getLanguage();

                    // red_dot starts at 27 and stays there for "us" and for any country not listed
                    // below whose language is not Arabic. The listed countries override it, for
                    // example jp gives 10, cn gives 16 and tw or hk give 7.
                    int red_dot = 27;
                    Boolean isPro = VideoEditorApplication.isPro();

                    if (country.equals("us")) {
                        if (isPro) {
                        }
                    } else {
                        if (country.equals("jp")) {
                            red_dot = isPro ? 10 : 10;
                        } else if (country.equals("kr")) {
                            red_dot = isPro ? 8 : 8;
                        } else {
                            if (country.equals("cn")) {
                                red_dot = isPro ? 16 : 16;
                            } else if (country.equals("tw") || country.equals("hk")) {
                                red_dot = isPro ? 7 : 7;
                            } else if (language.equalsIgnoreCase("ar")) {
                                red_dot = isPro ? 8 : 8;
                            } else {
                                if (isPro) {
                                }
                            }
                        }
                    }

                    // Field order is theme, music, fx, subtitle, sound, red_dot. For example,
                    // counts 12, 30, 8, 5, 20 in country jp give "12,30,8,5,20,10". Readers must
                    // use the same order.
                    String fxStoreRedDotInfo = themeCount + "," + musicCount + "," + fxCount + "," + subtitleCount + "," + soundCount + "," + red_dot;
                    AppSettings.setFxStoreRedDotInfo(VideoEditorApplication.getInstance(),fxStoreRedDotInfo);

                    // The update flag is only ever set to true here, never cleared.
                    // subtitleStyleVerCode is not refreshed by this response, so its value comes
                    // from whatever CacheController already holds.
                    if (CacheController.themeVerCode > AppSettings.getThemeVerCode(mainActivity) ||
                            CacheController.fxVerCode > AppSettings.getFxVerCode(mainActivity) ||
                            CacheController.musicVerCode > AppSettings.getMusicVerCode(mainActivity) ||
                            CacheController.subtitleVerCode > AppSettings.getSubtitleVerCode(mainActivity) ||
                            CacheController.subtitleStyleVerCode > AppSettings.getSubtitleStyleVerCode(mainActivity) ||
                            CacheController.soundVerCode > AppSettings.getSoundVerCode(mainActivity)) {
                        VideoEditorPrefs.setHomeMaterialTip(VideoEditorApplication.getInstance(), true);
                    }

                    // Each recommendation list is saved as its JSON array text only when present.
                    // foolThemeRecommendMap is also read as an array, so a value of another JSON
                    // type throws.
                    if(jsonObject.has("themeRecommendList")){
                        VideoEditorPrefs.saveThemeRecommendMaterialList(mainActivity,jsonObject.getJSONArray("themeRecommendList").toString());
                    }
                    if(jsonObject.has("foolThemeRecommendMap")){
                        VideoEditorPrefs.setEasyThemeRecommendMaterialList(mainActivity,jsonObject.getJSONArray("foolThemeRecommendMap").toString());
                    }
                    if(jsonObject.has("fxRecommendList")){
                        VideoEditorPrefs.saveFxRecommendMaterialList(mainActivity,jsonObject.getJSONArray("fxRecommendList").toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {
            }

        });
    }

    /**
     * 加载首页数据
     */
    private void loadHomeData() {
        //检测网络链接
        if (NetworkUtil.isConnected(mainActivity)) {
            // Online, materials load only after fresh cache codes arrive. Offline, they load at
            // once, and the stored JSON is used only if the in-memory advert code still matches
            // the saved one.
            loadCacheCodes();
        } else {
            loadMaterials(1,5,rootView);
        }
        // Runs whether or not the device is online; connectivity is left to the request itself.
        loadMaterialCacheCodes();
        // The two version checks start 500 ms later on the handler, after the cache code requests
        // have been sent.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkMaterialUpdate();
                checkThemeUpdate();
            }
        },500);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the list, starts data loading and registers the ad receiver. Each call replaces
        // materialList and the adapter with fresh objects.
        rootView = inflater.inflate(R.layout.fragment_home_video_editor,container,false);
        listView = (ListView) rootView.findViewById(R.id.lv_main_list);
        materialList = new ArrayList<>();
        //做个header用
        HomePosterAndMaterial header = new HomePosterAndMaterial();
        // The list starts with one header entry with id -1, so the header row shows before any
        // data arrives. loadMaterials adds another header to each list it loads.
        header.setId(-1);
        materialList.add(header);
        // Passes both click listeners to the adapter, which attaches them to the header buttons
        // and the material rows.
        adapter = new HomePosterAdapter(mainActivity, materialList,mainClickListener,materialClickListener);
        listView.setAdapter(adapter);

        // Starts the asynchronous loads. Their callbacks later use rootView, adapter and
        // mainActivity, so these must be assigned before this call.
        loadHomeData();

        registerAdReceiver();


        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast fails with a ClassCastException if the fragment is attached to any activity
        // other than MainActivity.
        mainActivity = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();
        JSONObject jsonObject = new JSONObject();
        // Resumes the action that was interrupted by the promotion screen. The result code is
        // ignored, so the action runs however the promotion closed.
        switch (requestCode){
            case 1:
                openVideoEdit(intent);
                break;
            case 2:
                openCamera(jsonObject);
                break;
            case 3:
                openMyStudio(intent,jsonObject);
                break;
            case 4:
                openFastTrim(intent);
                break;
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
        // Runs on every resume: the ad preload, the debug-only toast and a fresh ad load through
        // the single presenter.
        super.onResume();
        preloadMobVistaAd();
        if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
            //百度广告sdk版本
            ToastUtil.show("百度广告SDK版本：V1.0.9.5");
        }
        // The presenter receives this fragment as its ListLoadCallback, so loaded lists come back
        // through onListLoaded.
        if (presenter == null) {
            presenter = new AdPresenter(this);
        }
        presenter.loadAds(handler);
    }
    @Override
    public void onListLoaded(List<EditorDataListener> list) {

    }


    private void preloadMobVistaAd() {
        // Asks the ad SDK to preload layout type 3 for the application's unit id, so the app wall
        // can show without waiting.
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK(); //获得SDK实例
        Map<String, Object> preloadMap = new HashMap<String, Object>();
        //设置预加载的广告类型
        preloadMap.put("layout_type", 3);
        //设置预加载的广告单元ID
        preloadMap.put("unit_id",VideoEditorApplication.mobvistaUnitId);
        sdk.preload(preloadMap);
    }

    /**
     * Listens on the host activity for in-house ad, install, power switch, store and ad update
     * broadcasts. Only the power switch action is acted on by adReceiver.
     */
    private void registerAdReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obsavel.videoeditor.intent_broadcast_ad");    //自家广告广播
        intentFilter.addAction("com.myself.ad.ACTION_INSTALL");
        intentFilter.addAction("com.ad.power.action");     //开关广告广播
        intentFilter.addAction("home_google_play_up");
        intentFilter.addAction("ad_up");
        mainActivity.registerReceiver(adReceiver, intentFilter);
    }
   /**
    * Any exception while handling a broadcast, such as a null action in the string switch or
    * malformed stored JSON, is caught and printed.
    */
   private  BroadcastReceiver adReceiver = new BroadcastReceiver() {
       @Override
       public void onReceive(Context context, Intent intent) {
           try {
               switch (intent.getAction()) {
                   case "com.ad.power.action":
                       //获取开关动态广告
                       String powerAdJson = AppSettings.getPowerAdJson(context);
                       // The power ad settings come from stored JSON, not from the broadcast
                       // extras. An empty value skips parsing.
                       if (!TextUtils.isEmpty(powerAdJson)){
                           PowerAdResponse adData = new Gson().fromJson(powerAdJson.toString(), PowerAdResponse.class);
                           if (adData.getUnlock_interval_day()>0){
                           }
                       }
                       break;
               }
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
   };


    @Override
    public void onDestroy() {
        // The receivers were registered on mainActivity, so they are unregistered through the same
        // activity.
        super.onDestroy();
        if (statisReceiver != null) {
            mainActivity.unregisterReceiver(statisReceiver);
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the try
        // block keeps that from breaking onDestroy.
        try {
            mainActivity.unregisterReceiver(adReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
