/*
 * Builds the home screen of the video maker, sizes its top bar, banner and bottom area from the
 * screen height, and routes taps on its tiles to the editor picker, trim, camera, materials,
 * studio, settings and featured-ads screens. Each main tile either opens its destination directly
 * or first starts the promotion screen. It does the latter when a native ad is loaded and a VIP
 * promotion may be shown, passing a request code that onActivityResult maps back to the same
 * destination. The static loadType is shared by every instance and is rewritten by the editor and
 * studio paths before being sent as an extra. A recorded clip path survives recreation through the
 * saved state and is turned into a project that opens the editor.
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
import android.view.View.OnClickListener;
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
import com.obsavel.videoeditor.tool.BottomTipPopup;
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
 * Acts as its own click listener, so every view bound in bindClickListeners is dispatched by view
 * id in onClick; an id with no case there produces no action.
 */
public class HomeVideoMakerFragment2 extends BaseFragment implements
        OnClickListener {
    public static final String TAG= "HomeVideoMakerFragment5";
    /**
     * Static, so it is shared by every instance of the fragment; onActivityCreated reads it before
     * replaying a saved recording, and sets it true once a replay has run.
     */
    private static boolean recordHandled = false;
    /**
     * Assigned on every attach, so after reattachment it refers to the new host; the tile
     * handlers, analytics calls and promotion checks use this field, while other paths call
     * getActivity() instead.
     */
    public Activity activity;
    private View rootView;
    private RelativeLayout cameraLayout;
    private RelativeLayout trimLayout;
    private RelativeLayout videoToMp3Layout;
    private ImageView videoEditIcon;
    private RelativeLayout myStudioMoreLayout;
    private RelativeLayout materialMoreLayout;
    private ViewFlipper advFlipper;
    private DisplayImageOptions displayOptions;
    private RelativeLayout bottomLayout;
    private RelativeLayout advView;
    private ImageView settingIcon;
    private ImageView settingReadIcon;
    /**
     * Path of a recording to be added as a clip; written into the saved state and reset to an
     * empty string once addClipAndOpenEditor has launched the editor.
     */
    private String recordPath;
    private int lastRequestCode = 0;
    private ImageView logoIcon;
    private RelativeLayout topLayout;
    private ImageView giftIcon;
    private int bannerHeight = 0;


    /**
     * Static media filter passed to the editor picker, the studio and MediaDatabase.addClip;
     * openVideoEditor and openMyStudio switch it to "image/video", and the value then stays for
     * later calls from any instance.
     */
    public static String loadType = "";

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back presses to the host.
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_home_movie_maker_005,
                container, false);

        // Views must be looked up before listeners are bound, because bindClickListeners
        // dereferences the fields that initViews fills.
        initViews();
        bindClickListeners();

        return rootView;
    }

    private void initViews() {
        topLayout = (RelativeLayout) rootView.findViewById(R.id.rl_home_top);
        logoIcon = (ImageView) rootView.findViewById(R.id.iv_home_logo);
        settingIcon = (ImageView) rootView.findViewById(R.id.iv_setting);
        settingReadIcon = (ImageView) rootView
                .findViewById(R.id.iv_setting_read);

        advView = (RelativeLayout) rootView.findViewById(R.id.home_adv_view5);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.home_bottom);

        displayOptions = ImageOptionsUtil.getDisplayOptions(
                R.drawable.home_adv_default, true, true,true);

        // The three heights scale a 1920-pixel design to the real screen height, multiplying
        // before dividing so integer division drops only the final fraction; on a 1280-pixel-high
        // screen the banner is 1280*600/1920 = 400 px.
        bannerHeight = VideoEditorApplication.screenHeight * 600 /1920 ;

        // These params fit only a LinearLayout parent, so the layout is expected to place advView
        // inside one.
        LinearLayout.LayoutParams advLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                bannerHeight);

        advView.setLayoutParams(advLp);

        // The bottom area is 296/1920 of the screen height and pinned to the parent's bottom; at
        // 1280 px that is 378880/1920 = 197 px.
        RelativeLayout.LayoutParams bottomLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, VideoEditorApplication.screenHeight * 296 / 1920);

        bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        bottomLayout.setLayoutParams(bottomLp);

        // The top bar gets 147/1920 of the screen height, which is 98 px on a 1280-pixel-high
        // screen.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                VideoEditorApplication.screenHeight * 147 / 1920);
        topLayout.setLayoutParams(lp);

        advFlipper = (ViewFlipper) rootView.findViewById(R.id.home_advFlipper);
        videoEditIcon = (ImageView) rootView.findViewById(R.id.fl_home_video_edit);
        trimLayout = (RelativeLayout) rootView.findViewById(R.id.rl_home_trim);
        cameraLayout = (RelativeLayout) rootView.findViewById(R.id.rl_home_camera);
        videoToMp3Layout = (RelativeLayout) rootView.findViewById(R.id.video_to_mp3_layout);
        materialMoreLayout = (RelativeLayout) rootView.findViewById(R.id.tv_home_material_more);
        myStudioMoreLayout = (RelativeLayout) rootView.findViewById(R.id.tv_home_mystudio_more);
        giftIcon = (ImageView) rootView.findViewById(R.id.rl_gift);

        // Looked up only to set its visibility; no click listener is attached to it.
        ImageView adIcon = (ImageView) rootView
                .findViewById(R.id.im_homead_icon_ad);


        // Visibility follows the app setting at view creation time and is not checked again on
        // resume.
        if (AppSettings.isAdIconEnabled(
                VideoEditorApplication.getInstance())) {
            adIcon.setVisibility(View.VISIBLE);
        } else {
            adIcon.setVisibility(View.GONE);
        }


    }

    private void bindClickListeners() {
        videoEditIcon.setOnClickListener(HomeVideoMakerFragment2.this);
        trimLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        materialMoreLayout.setOnClickListener(this);
        myStudioMoreLayout.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        giftIcon.setOnClickListener(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        com.obsavel.videoeditor.tool.LogUtil.debug(TAG, "onActivityCreated===>" + savedInstanceState);
        super.onActivityCreated(savedInstanceState);
        // Only a recreated fragment has saved state, so a fresh launch skips the replay.
        if (savedInstanceState != null) {
            recordPath = savedInstanceState.getString("recordPath");
            // The path is replayed only when it is non-empty and recordHandled is false; the empty
            // string left by a successful addClipAndOpenEditor stops a second editor launch on a
            // later restore.
            if (!recordHandled && recordPath != null && !"".equals(recordPath)) {
                addClipAndOpenEditor(recordPath);
                savedInstanceState.putString("recordPath", "");
                recordHandled = true;
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        com.obsavel.videoeditor.tool.LogUtil.debug(TAG, "onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
        // Saves the field as it is, possibly null or empty; onActivityCreated ignores both cases.
        outState.putString("recordPath", recordPath);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        com.obsavel.videoeditor.tool.LogUtil.debug(TAG, "isVisibleToUser=" + isVisibleToUser);
        // Counts an entry into the main page each time the fragment becomes visible to the user,
        // as in a pager; becoming hidden logs nothing.
        if (isVisibleToUser == true) {
            MobclickAgent.onEvent(getActivity(), "INTO_MAINPAGE");
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        com.obsavel.videoeditor.tool.LogUtil.debug(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        com.obsavel.videoeditor.tool.LogUtil.debug(TAG, "onResume");
        super.onResume();
        // Preload is requested on every resume rather than once, so each return to this screen
        // issues a new request to the SDK.
        preloadMobVistaAd();
        // Only in debug mode, a fixed SDK-version toast is shown on each resume.
        if(Tools.isDebugMode(VideoEditorApplication.getInstance())){
            ToastUtil.show("百度广告SDK版本：V1.0.9.5");
        }

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The request codes mirror those passed to startActivityForResult in onClick: 1 camera, 2
        // trim, 3 materials, 6 studio, 7 editor, with 4 and 5 leading to the bottom popup and the
        // compress editor. The result code and returned intent are not read, so leaving the
        // promotion screen in any way still continues to the destination.
        super.onActivityResult(requestCode, resultCode, intent);
        // This fresh intent is filled in by whichever open method the request code selects.
        Intent intentToOpen = new Intent();
        JSONObject data = new JSONObject();

        switch (requestCode) {
            case 1:

                openCamera(data);

                break;
            case 2:
                // 修剪
                openTrimEditor(intentToOpen);
                break;
            case 3:
                // 素材更多
                openMaterialPage();
                break;
            case 4:
                // 显示底部弹窗
                showBottomPopup();
                break;
            case 5:
                // 压缩
                openCompressEditor(intentToOpen);
                break;
            case 6:
                // 我的工作室
                openMyStudio();
                break;
            case 7:
                // 剪辑
                openVideoEditor(intentToOpen);
                break;

            default:
                break;
        }
    }

    /**
     * Creates a project in the directory from PathConfig.getDirPath(3) and adds the given file as
     * a clip. Return codes 1 to 7 only show a toast or the 4K upgrade dialog and leave recordPath
     * as it was; any other code opens EditorActivity with the serialized project.
     */
    private void addClipAndOpenEditor(
            String path) {
        String projectPath = PathConfig.getDirPath(3);
        String dataKey = PathConfig.getTempDirPath();
        File projectDir = new File(projectPath);
        // The directory is created when absent, before MediaDatabase is built on it; the result of
        // mkdirs is not checked.
        if (!projectDir.exists()) {
            projectDir.mkdirs();
        }
        final MediaDatabase mMediaDB = new MediaDatabase(projectPath, dataKey);

        // addClip receives the shared loadType; its return code picks the branch, for example 4
        // shows the clip-limit toast and 7 the 4K dialog.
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
                // Only the "image" and "video" load types show a toast; any other value, such as
                // "image/video", shows nothing for code 6.
                if ("image".equals(loadType)) {
                    ToastUtil.show(R.string.add_video_format, -1, 1);
                } else if ("video".equals(loadType)) {
                    ToastUtil.show(R.string.add_video_format, -1, 1);
                }
                break;
            case 7:
                show4kProDialog();
                break;
            default:
                // Any return code not listed above is treated as success.
                Intent intent = new Intent(getActivity(), EditorActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("load_type", loadType);
                mBundle.putString("editor_type", "editor_video");
                mBundle.putSerializable("serializableImgData", mMediaDB);
                intent.putExtras(mBundle);
                // 需要传递add clip中包含的图片MediaClip的path
                ArrayList<String> playList = new ArrayList<String>();
                // Guarded because the clip list may be empty; in that case an empty playlist is
                // sent with selected index 0.
                if (mMediaDB.getClipArray().size() > 0) {
                    playList.add(mMediaDB.getClipArray().get(0).path);
                }
                intent.putExtra("selected", 0);
                intent.putExtra("playlist", playList);
                intent.putExtra("is_from_editor_choose", true);
                startActivity(intent);
                // Emptying recordPath makes onActivityCreated skip the replay after recreation;
                // the shared pending URI is cleared at the same time.
                MainActivity.sPendingUri = null;
                recordPath = "";
                break;
        }
    }

    /**
     * Logs the view and shows the 4K upgrade dialog. Its OK button starts the purchase flow with a
     * URL-encoded campaign parameter string, and its cancel button gets a null listener. The
     * button text and cancel color are set after showDialog returns, so they override what the
     * dialog layout set.
     */
    public void show4kProDialog() {
        MobclickAgent.onEvent(getActivity(), "EDITORCHOOSE_4KVIDEO_PRO_CLICK");
        String btBuyText = getString(R.string.setting_purchase);
        String dialogTitle=getString(R.string.choose_4k_buypro_title);
        String dialogContent = getString(R.string.choose_4k_buypro_content);
        Dialog dialog = DialogUtil.showDialog(getActivity(), dialogTitle,dialogContent
                        , true, false,
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobclickAgent.onEvent(getActivity(), "EDITORCHOOSE_4KVIDEO_PRO_BUY");
                        VideoEditorApplication
                                .openProPurchase(getActivity(), "utm_source%3D4kbanner%26utm_medium%3Dbanner");
                    }
                }, null
        );
        ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(btBuyText);
        ((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor
                (getResources().getColor(R.color.bt_dialog_cancel_color));

    }

    @Override
    public void onClick(View v) {
        // One intent is created per click and handed to whichever open method runs; the promotion
        // branches do not use it.
        Intent intentToOpen = new Intent();
        switch (v.getId()) {
            case R.id.iv_setting:
                // 设置
                MobclickAgent.onEvent(getActivity(), "MAINACTIVITY_CLICK_SETTING");
                ActivityLauncher.openSettingActivity(getActivity());
                break;
            case R.id.rl_gift:
                // 显示广告
                showFeaturedAds();
                break;
            // The gate needs a loaded ad from either native source plus both promotion settings;
            // if any part fails, the tap goes straight to its destination. Request code 7 brings
            // the flow back to openVideoEditor in onActivityResult.
            case R.id.fl_home_video_edit:
                // 剪辑
                if ((BaiDuAdVipNew.getInstance().isLoaded()
                        || BatMobiNativeAdVipNew.getInstance().isLoaded())
                        && AppSettings.isVipPromotionOn(activity)
                        && AppSettings.canShowVipPromotion(activity)) {
                    startActivityForResult(new Intent(activity,
                            GoogleVipPromotionsActivity.class), 7);
                } else {
                    openVideoEditor(intentToOpen);
                }
                break;

            // Same gate as the editor tile; request code 2 returns to openTrimEditor.
            case R.id.rl_home_trim:
                // 修剪
                if ((BaiDuAdVipNew.getInstance().isLoaded()
                        || BatMobiNativeAdVipNew.getInstance().isLoaded())
                        && AppSettings.isVipPromotionOn(activity)
                        && AppSettings.canShowVipPromotion(activity)) {
                    startActivityForResult(new Intent(activity,
                            GoogleVipPromotionsActivity.class), 2);
                } else {
                    openTrimEditor(intentToOpen);
                }
                break;

            // Same gate; request code 1 returns to openCamera, which onActivityResult calls with
            // its own empty JSONObject.
            case R.id.rl_home_camera:
                // 拍摄
                if ((BaiDuAdVipNew.getInstance().isLoaded()
                        || BatMobiNativeAdVipNew.getInstance().isLoaded())
                        && AppSettings.isVipPromotionOn(activity)
                        && AppSettings.canShowVipPromotion(activity)) {
                    startActivityForResult(new Intent(activity,
                            GoogleVipPromotionsActivity.class), 1);
                } else {
                    openCamera(new JSONObject());
                }
                break;

            // Same gate; request code 3 returns to openMaterialPage.
            case R.id.tv_home_material_more:
                // 素材更多
                if ((BaiDuAdVipNew.getInstance().isLoaded()
                        || BatMobiNativeAdVipNew.getInstance().isLoaded())
                        && AppSettings.isVipPromotionOn(activity)
                        && AppSettings.canShowVipPromotion(activity)) {
                    startActivityForResult(new Intent(activity,
                            GoogleVipPromotionsActivity.class), 3);
                } else {
                    openMaterialPage();
                }
                break;

            // Same gate; request code 6 returns to openMyStudio.
            case R.id.tv_home_mystudio_more:
                // 我的工作室
                if ((BaiDuAdVipNew.getInstance().isLoaded()
                        || BatMobiNativeAdVipNew.getInstance().isLoaded())
                        && AppSettings.isVipPromotionOn(activity)
                        && AppSettings.canShowVipPromotion(activity)) {
                    startActivityForResult(new Intent(activity,
                            GoogleVipPromotionsActivity.class), 6);
                } else {
                    openMyStudio();
                }
                break;
        }
    }

    /**
     * 素材更多
     */
    private void openMaterialPage() {
        // Logs the click, then launches MaterialActivity through the host activity with no extras.
        MobclickAgent.onEvent(activity,
                "HOMEPAGE_SELECTED_MATERIAL_MORE_CLICK");
        // 跳转素材
        Intent mIntent = new Intent(activity, MaterialActivity.class);
        activity.startActivity(mIntent);
    }

    /**
     * 显示广告弹窗
     */
    private void showFeaturedAds() {

        // netState selects the branch: 1 opens the app wall with the MobVista unit id, -1
        // only warns when the network is unavailable, and 0 shows a native ad or falls back to a
        // broadcast. Any other value does nothing.
        if (VideoEditorApplication.netState == 1) {
            MobclickAgent.onEvent(activity,
                    "UBA_HOMEPAGE_CLICK_FEATUREDAPPS");
            AppPowerWallControl
                    .getInstace().onShowMobvista(
                            activity,
                            VideoEditorApplication.mobvistaUnitId);
        } else if (VideoEditorApplication.netState == -1) {
            boolean isShowNetState = NetworkUtil.isNetworkAvailable(activity);
            if (!isShowNetState) {
                ToastUtil.show(R.string.network_bad, -1,
                        0);
            }
        } else if (VideoEditorApplication.netState == 0) {
            // When no native ad is loaded, the tap instead broadcasts action_premium_fragment to
            // whatever receiver listens for it.
            if (FaceBookNativeAdPopHome.getInstace().isLoaded()) {
                MobclickAgent.onEvent(activity,
                        "UBA_HOMEPAGE_CLICK_FACEBOOK");
                NativeAd ad = FaceBookNativeAdPopHome
                        .getInstace()
                        .getNextNativeAd();
                NativeAdPopup npop = new NativeAdPopup(
                        activity, ad);
                // The popup is anchored to the gift icon's window and centered vertically with no
                // offset.
                npop.showAtLocation(
                        rootView.findViewById(R.id.rl_gift),
                        Gravity.CENTER_VERTICAL, 0, 0);
            } else {
                MobclickAgent.onEvent(activity,
                        "UBA_HOMEPAGE_CLICK_BUTPRO");
                activity.sendBroadcast(new Intent(
                        "action_premium_fragment"));
            }
        }
    }

    /**
     * 我的工作室
     */
    private void openMyStudio() {
        // Switches loadType to image/video and sets MainActivity.sFirstLaunch only when the value
        // actually changes. It then opens MyStudioActivity with input-mode extras and the bottom
        // bar shown.
        JSONObject data = new JSONObject();
        Intent intentToOpen = new Intent();

        StatisticsUtil.trackEvent("点击我的工作室",
                data);
        if (!loadType.equals("image/video")) {
            loadType = "image/video";
            MainActivity.sFirstLaunch = true;
        }
        MobclickAgent.onEvent(getActivity(),
                "UBA_HOMEPAGE_CLICK_MYSTUDIO");
        MobclickAgent.onEvent(getActivity(),
                "CLICK_MAINMENU_MYSTUDIO");
        // 友盟统计
        MobclickAgent.onEvent(getActivity(),
                "HOMEPAGE_DRAFTS_STUDIO_CLICK");
        intentToOpen.setClass(getActivity(),
                MyStudioActivity.class);
        intentToOpen.putExtra("type",
                "input");
        intentToOpen.putExtra("load_type",
                loadType);
        intentToOpen.putExtra("bottom_show",
                "true");
        intentToOpen.putExtra(
                "editortype", "editor");
        getActivity().startActivity(
                intentToOpen);

    }

    /**
     * 显示底部弹窗
     */
    private void showBottomPopup() {
        // The visible frame's bottom excludes what the system bars or keyboard cover, so decor
        // height minus r.bottom lifts the popup above that area. With a 1920-pixel decor and
        // r.bottom at 1776, the y offset is 144.
        Rect r = new Rect();

        getActivity().getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(r);

        int  h = getActivity().getWindow().getDecorView().getHeight();

        BottomTipPopup btp = new BottomTipPopup(getActivity());
        btp.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0,  h- r.bottom);
    }

    /**
     * 剪辑
     */
    private void openVideoEditor(Intent intentToOpen) {
        // Same loadType switch as openMyStudio, so both paths leave the shared value at
        // image/video for later addClip calls.
        if (!loadType.equals("image/video")) {
            loadType = "image/video";
            MainActivity.sFirstLaunch = true;
        }
        MobclickAgent.onEvent(activity,
                "UBA_HOMEPAGE_CLICK_VIDEOEDIT");
        MobclickAgent
                .onEvent(
                        activity,
                        "CLICK_MAINMENU_MAKE_VIDEO_MAKE_VIDEO");
        // EditorChooseActivityTab opens in editor_video mode with the bottom bar shown; trim and
        // compress reuse the same screen with a video load type and the bottom bar hidden.
        intentToOpen.setClass(activity,
                EditorChooseActivityTab.class);
        intentToOpen.putExtra("type", "input");
        intentToOpen.putExtra(
                "load_type", loadType);
        intentToOpen.putExtra(
                "bottom_show", "true");
        intentToOpen.putExtra("editortype",
                "editor_video");
        activity.startActivity(intentToOpen);
    }

    /**
     * 修剪
     */
    private void openTrimEditor(Intent intentToOpen) {
        // Unlike openVideoEditor, this passes a literal video load type and leaves the shared
        // loadType untouched.
        MobclickAgent.onEvent(activity,
                "UBA_HOMEPAGE_CLICK_FASTTRIM");
        intentToOpen.setClass(activity,
                EditorChooseActivityTab.class);
        intentToOpen.putExtra("type", "input");
        intentToOpen.putExtra("load_type",
                "video");
        intentToOpen.putExtra(
                "bottom_show", "false");
        intentToOpen.putExtra("editortype",
                "trim");
        startActivity(intentToOpen);
    }

    /**
     * 压缩
     */
    private void openCompressEditor(Intent intentToOpen) {
        // Mirrors openTrimEditor except for the compress editortype and its two analytics events.
        MobclickAgent.onEvent(activity,
                "UBA_HOMEPAGE_CLICK_COMPRESSVIDEO");
        MobclickAgent
                .onEvent(
                        activity,
                        "CLICK_MAINMENU_VIDEO_CONVERT_TO_VIDEO_COMPRESS");
        intentToOpen.setClass(activity,
                EditorChooseActivityTab.class);
        intentToOpen.putExtra("type", "input");
        intentToOpen.putExtra("load_type",
                "video");
        intentToOpen.putExtra(
                "bottom_show", "false");
        intentToOpen.putExtra("editortype",
                "compress");
        startActivity(intentToOpen);
    }

    /**
     * 拍摄
     */
    private void openCamera(JSONObject data) {
        // The from-home flag is set before the permission check, so it is stored even when the
        // camera never opens.
        AppSettings.setShootClicked(activity, true);
        StatisticsUtil.trackEvent("点击拍摄录像",
                data);
        MobclickAgent.onEvent(activity,
                "UBA_HOMEPAGE_CLICK_SHOOTVIDEO");
        MobclickAgent
                .onEvent(activity,
                        "CLICK_SHOOT_BY_MAIN_SCREEN");
        // All three permissions must already be granted. If any one is missing, all three are
        // requested together with code 1 and the camera does not start on this tap.
        if (PermissionUtil.hasPermission(
                activity, "android.permission.CAMERA")
                && PermissionUtil.hasPermission(
                activity,
                "android.permission.RECORD_AUDIO")
                && PermissionUtil
                .hasPermission(activity,
                        "android.permission.WRITE_EXTERNAL_STORAGE")) {
            new Intent();
            // 启动拍摄界面
            Intent cameraIntent = new Intent(activity,
                    CameraActivity.class);
            cameraIntent
                    .setAction("com.obsavel.videoeditor.intent.action.CAMERA");
            // On a device without a camera, a toast replaces the CameraActivity launch.
            if (CameraUtil.hasCamera(activity)) {
                activity.startActivity(cameraIntent);
            } else {
                ToastUtil.show(R.string.camera_util_no_camera_tip);
            }
        } else {
            // The request goes through the host activity, so the grant result arrives in the
            // activity's onRequestPermissionsResult, not in this fragment.
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{
                            "android.permission.CAMERA",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.RECORD_AUDIO"},
                    1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 预加载mobvista广告
     */
    private void preloadMobVistaAd() {
        // Builds the preload request as a map holding the layout type and the app's unit id and
        // passes it to the SDK singleton; nothing here waits for or checks the outcome.
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preloadMap = new HashMap<String, Object>();
        preloadMap.put("layout_type", 3);
        preloadMap.put("unit_id", VideoEditorApplication.mobvistaUnitId);
        sdk.preload(preloadMap);
    }
}
