package com.obsavel.videoeditor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obsavel.videoeditor.bean.AdAppInfo;

import java.util.ArrayList;
import java.util.List;

import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.config.ExportNotification;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.control.DraftBoxHandler;
import com.obsavel.videoeditor.tool.TextToken;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.AdStatusUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.FontPathUtils;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;

import org.xvideo.videoeditor.database.MyFontEntity;

import org.xvideo.videoeditor.database.MediaClipTrim;
import com.obsavel.videoeditor.entity.BackgroundItem;
import com.obsavel.videoeditor.materialdownload.MaterialRepository;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The app's Application: the global context ({@link #getInstance()}) and the screen size the screens read.
 */
public class VideoEditorApplication extends Application {

    private static VideoEditorApplication instance;

    public static int screenWidth;
    public static int screenHeight;

    /** The request of the app that asked for an edit ("com.obsavel.videoeditor.param.data"): its result goes back. */
    public Bundle thirdPartEditBundle;

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        File[] externalDirs = ContextCompat.getExternalFilesDirs(this, null);
        hasTwoSdCards = externalDirs.length > 1 && externalDirs[1] != null;
        initAppInfo();
    }

    // Config and preview screens: click guard, storages, leaving to the home page, store links.

    private static long lastClickTime;

    /** Raised by the unlock dialogs when they show an incentive ad; nothing reads them back. */
    public static boolean materialIncentiveAdFlag, secondIncentiveAdFlag, thirdIncentiveAdFlag;
    public static boolean hasShownIncentiveAd, hasShownExportAd;
    public static boolean hasIncentiveAd, incentiveAdActive, incentiveAdReady;
    public static boolean isIncentiveAdShowing, isIncentiveAdRewarded, isIncentiveAdEnabled;
    public static boolean incentiveAdShowing, incentiveAdShown;

    /** The ad the preview screen drops when it opens. */
    public Object adsHolder;

    /** The device has a secondary storage (memory card) besides the primary one. */
    public static boolean hasTwoSdCards;

    /** True for a tap less than half a second after the last one that passed. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now >= lastClickTime && now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity.isDestroyed();
    }

    /** The app's folders are on the secondary storage. */
    public static boolean isDefaultStorageUdisk() {
        return PathConfig.isUsingSecondStorage();
    }

    /** Back to the home page, above which the screens of the task are closed. */
    public static void goHome(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /** The app's store page, with the campaign (utm) that brought the user there as referrer. */
    public static void openProPurchase(Activity activity, String referrer) {
        instance.openMarketLink(activity, "market://details?id=" + activity.getPackageName() + "&referrer=" + referrer);
    }

    public void openMarketLink(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Home page: the gift button's action, the material and theme download addresses the server may
    // name, the pro check and the store links of the home posters.

    /** What the home page's gift button does: 1 app wall, 0 native ad or premium page, -1 network warning. */
    public static int netState;
    public static String materialInterfaceUrl;
    public static boolean hasMaterialInterfaceUrl;
    public static String themeInterfaceUrl;
    public static boolean hasThemeInterfaceUrl;

    /** The pro version is installed or the user is VIP. */
    public static boolean isPro() {
        return AppSettings.isProVersion(instance) || AppSettings.isVip(instance);
    }

    /** The Google Play store app is installed. */
    public static boolean hasGooglePlay() {
        try {
            instance.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the store page of the app with the given id, in Google Play when it is installed. */
    public void gotoGoogleplayContainCodeId(Context context, String codeId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + codeId));
        if (hasGooglePlay()) {
            intent.setPackage("com.android.vending");
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Text screen (ConfigTextActivity): locale, fonts, the screen in front and one-time tips.

    /** Locale of the app, as LocaleUtil.getLocaleCode gives it (e.g. "ar-SA"). */
    public static String localeCode = "";
    /** The fonts found on the device, by FontPathUtils key. */
    public static Map<String, MyFontEntity> fontEntityMap;
    /** The drag tip after the first text has been shown in this run. */
    public static boolean isFirstShowDargFunction;
    /** Set before a toast of the text screen: true when it reports an error. */
    public static boolean toastFlag;
    /** The screen in front. */
    public Activity currentActivity;

    /** The built-in fonts ("0" to "9", as TextToken names them) and their faces. */
    public static Map<String, Typeface> getDefaultFontMap() {
        Map<String, Typeface> fonts = new LinkedHashMap<String, Typeface>();
        for (int i = 0; i <= 9; i++) {
            fonts.put(String.valueOf(i), TextToken.getTypeface(String.valueOf(i)));
        }
        return fonts;
    }

    /** Scans the device's font files into fontEntityMap (with their faces), then tells the callback, if any. */
    public static void scanFonts(final FontScanCallBack callback) {
        FontCenter.getInstance().getLocalFontList(new FontScanCallBack() {
            @Override
            public void onSuccess(List<Font> fonts) {
                if (fontEntityMap == null) {
                    fontEntityMap = new LinkedHashMap<String, MyFontEntity>();
                }
                for (Font font : fonts) {
                    String key = FontPathUtils.getFontKey(font.getFontLocalPath());
                    if (!fontEntityMap.containsKey(key)) {
                        fontEntityMap.put(key, new MyFontEntity(TextToken.getTypeface(key), font.getFontName()));
                    }
                }
                if (callback != null) {
                    callback.onSuccess(fonts);
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }
        });
    }

    /** The device's font files are always looked for. */
    public static boolean isFontScanDisabled() {
        return false;
    }

    public static void setToastFlag(boolean flag) {
        toastFlag = flag;
    }

    /** Reads the screen size again (it changes with the orientation). */
    public void refreshSettings() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    // Export and share screens (ShareActivity, FullScreenExportActivity, FxBgExportService, ShareResultActivity)
    /** Store web address the share screens append "apps/details?id=" and a package to. */
    public static String marketUrlPrefix = "https://play.google.com/store/";
    /** The notification of the running export. */
    public static ExportNotification exportNotification;
    /** How the share screen was opened: 0 by a finished export. */
    public static int shareStartMode;
    /** Not 0 while a trim tool's export is pending: the share screen then closes at once. */
    public static int exportState;
    /** 1 while the share screen exports the audio of a trimmed clip. */
    public static int trimExportState;
    /** Set when the share screen is opened again for the same export: it is then no first launch. */
    public static boolean isRelaunch;
    /** Automated test runs (off in the app): the share screen saves at once, the quality is random. */
    public static boolean isAutoTest;
    public static boolean randomExportTest;
    /** The Gallery Vault app, when installed, and its pending hide request. */
    public Object galleryVault;
    public Object hideRequestData;
    /** What the trim screens cached of an earlier trim; they drop it when they open. */
    public Object cachedData;
    /** The clips picked for a multi-clip trim, and the trim mode (0 none) the share screen gets. */
    public static ArrayList<MediaClipTrim> trimClipList;
    public static int trimMode;

    private final DraftBoxHandler draftBoxHandler = new DraftBoxHandler();

    public DraftBoxHandler getDraftBoxHandler() {
        return draftBoxHandler;
    }

    /** Adds an exported file to the user's videos (My Studio). */
    public void addExportedVideo(String path, boolean named, int ordinal, String duration) {
        SharedPreferences prefs = getSharedPreferences("exported_videos", MODE_PRIVATE);
        Set<String> paths = new HashSet<String>(prefs.getStringSet("paths", new HashSet<String>()));
        paths.add(path);
        prefs.edit().putStringSet("paths", paths).apply();
    }



    /** This app's page in the store. */
    public static String getAppMarketUrl() {
        return marketUrlPrefix + "apps/details?id=" + instance.getPackageName();
    }

    /** The app's own music files (theme music) by file name. */
    public static Map<String, String> getInnerMusicMap() {
        Map<String, String> music = new HashMap<String, String>();
        File[] files = new File(PathConfig.builtInMusicDir).listFiles();
        if (files != null) {
            for (File file : files) {
                music.put(file.getName(), file.getPath());
            }
        }
        return music;
    }

    // GIF trim screen
    /** Closes a screen the user leaves with back. */
    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    // Ad layer (ads.*, install receivers): which build this is, the ad click/show flags the ad
    // classes set and the install receivers read, and image loading through Universal Image Loader.

    /** Which build this is: 1 normal, 2 labs, 3 lite. */
    public static int versionType = 1;
    /** Which of the six app variants this build is (1-6); the ad classes pick their ids by it. */
    public static int appVariant = 1;
    public static boolean adsDisabled = false;
    /** An ad was clicked; its install may unlock something. */
    public boolean adClicked = false;
    public boolean adTimingInitialized = false;
    /** The VIP promotion page has been shown in this run. */
    public boolean promotionPageShown = false;
    /** Apps promoted by the app's own ads on the home and share screens. */
    public List<AdAppInfo> homeAdList = new ArrayList<>();
    public List<AdAppInfo> shareAdList = new ArrayList<>();
    /** An interstitial ad has been shown in this run. */
    public static boolean hasShownAd = false;
    /** Where the incentive ad now open was opened from. */
    public static boolean isGifMode = false;
    public static boolean isMaterialFromMs = false;
    public static boolean isMaterialFromTheme = false;
    public static boolean isMaterialAdFromWindow = false;
    public static boolean isWatermarkAdFromEditor = false;
    public static boolean isWatermarkAdFromExportDialog = false;
    /** The language the server requests ask for: the device's, set at start (and by the help screens). */
    public static String language = "";
    public static String mobvistaUnitId = "YOUR_MOBVISTA_APPWALL_UNIT_ID";
    private static final List<Activity> activityList = new ArrayList<>();
    /** Debug display of the last power ad load: its result and how long it took (ms). */
    private String adLoadStatus = "";
    private String adLoadDuration = "";

    public static boolean isNormalVersion() {
        return versionType == 1;
    }

    public static boolean isLabsVersion() {
        return versionType == 2;
    }

    public static boolean isLiteVersion() {
        return versionType == 3;
    }

    public boolean isAppVariant01() {
        return appVariant == 1;
    }

    public boolean isAppVariant02() {
        return appVariant == 2;
    }

    public boolean isAppVariant03() {
        return appVariant == 3;
    }

    public boolean isAppVariant04() {
        return appVariant == 4;
    }

    public boolean isAppVariant05() {
        return appVariant == 5;
    }

    public boolean isAppVariant06() {
        return appVariant == 6;
    }

    /** Installing the pro app counts only while it is not installed yet. */
    public static boolean isProCheckEnabled() {
        return !AppSettings.isProVersion(instance);
    }

    /**
     * The screen width in pixels, read again from the display when fresh is true. It is read
     * through the application, so an activity may ask while it is being constructed.
     */
    public static int getScreenWidth(Context context, boolean fresh) {
        if (fresh || screenWidth == 0) {
            screenWidth = (instance != null ? instance : context).getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    /** The open activities; emptied when the exit dialog ends the app. */
    public static List<Activity> getActivityList() {
        return activityList;
    }

    public void setAdLoadStatus(String adLoadStatus) {
        this.adLoadStatus = adLoadStatus;
    }

    public void setAdLoadDuration(String adLoadDuration) {
        this.adLoadDuration = adLoadDuration;
    }

    public String getPowerStatus() {
        return adLoadStatus;
    }

    public String getPowerStatusTime() {
        return adLoadDuration;
    }

    public static VideoEditorApplication getContext() {
        return instance;
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        imageLoader().displayImage(uri, imageView, options);
    }

    public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        imageLoader().loadImage(uri, options, listener);
    }

    private ImageLoader imageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(this));
        }
        return loader;
    }

    // VIP purchase screens

    /** Their analytics events are sent from release builds, not from debug builds. */
    public boolean isTrackingEnabled() {
        return !Tools.isDebugMode(this);
    }

    // Camera screen

    /** Whether the device has a second (removable) storage, PathConfig's storage 2. */
    public static boolean hasExternalStorage() {
        return hasTwoSdCards;
    }

    /** Whether none of the app's screens is in the foreground. */
    public static boolean isInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    // Operation page and My Studio: the app's package and version (sent with server requests) and the user's videos.

    public static String appPackageName = "";
    public static int versionCode;
    public static String versionName = "";

    private void initAppInfo() {
        appPackageName = getPackageName();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(appPackageName, 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        language = AdStatusUtil.getLanguage(this);
    }

    /** The paths of the files added to the user's videos (My Studio). */
    public Set<String> getExportedVideos() {
        return getSharedPreferences("exported_videos", MODE_PRIVATE).getStringSet("paths", new HashSet<String>());
    }

    // Editor screen (EditorActivity): screen height, background colours, materials on the device,
    // theme music, the running export.

    /** While false the editor's mute button keeps its look (the sounds are muted all the same). */
    public static boolean isEditorEnabled = true;

    private final MaterialRepository materialRepository = new MaterialRepository();
    private final List<BackgroundItem> backgroundItems = new ArrayList<BackgroundItem>();
    private int backgroundType;

    /**
     * Hook of the editor's start: installs what ships in the assets, the theme music (music/) and
     * the built-in themes (material/, e.g. Elegant's 60011material/), where the editor looks for
     * them; files already there are kept.
     */
    public void initMaterialData() {
        installAssets("music", PathConfig.getMusicDir());
        installAssets("material", PathConfig.getMaterialDir());
    }

    /** Copies the asset folder's files, subfolders included, that the target folder lacks. */
    private void installAssets(String assetDir, String targetDir) {
        try {
            for (String name : getAssets().list(assetDir)) {
                String asset = assetDir + "/" + name;
                File target = new File(targetDir, name);
                String[] children = getAssets().list(asset);
                if (children != null && children.length > 0) {
                    installAssets(asset, target.getPath());
                } else if (!target.exists()) {
                    FileUtil.copyAssetFile(this, asset, target.getPath());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void refreshInputConfig() {
    }

    public static void onEditorCreated() {
    }

    /** The upgrade offer was declined: nothing to undo. */
    public static void onPromoDismissed(Activity activity) {
    }

    /** The screen height in pixels, read again from the display when fresh is true. */
    public static int getScreenHeight(Context context, boolean fresh) {
        if (fresh || screenHeight == 0) {
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        return screenHeight;
    }

    /** The colour backgrounds (types 4 and up), the one of the type last set marked selected. */
    public List<BackgroundItem> getBackgroundItems() {
        if (backgroundItems.isEmpty()) {
            int[] colors = {R.color.video_background_red, R.color.video_background_blue,
                    R.color.video_background_green, R.color.video_background_yellow};
            for (int i = 0; i < colors.length; i++) {
                BackgroundItem item = new BackgroundItem();
                item.typeId = i + 4;
                item.colorRes = colors[i];
                item.drawableRes = colors[i];
                backgroundItems.add(item);
            }
        }
        for (BackgroundItem item : backgroundItems) {
            item.selected = item.typeId == backgroundType;
        }
        return backgroundItems;
    }

    /** The colour background of the type, the first one for a type that is no colour. */
    public BackgroundItem getBackgroundItem(int typeId) {
        for (BackgroundItem item : getBackgroundItems()) {
            if (item.typeId == typeId) {
                return item;
            }
        }
        return backgroundItems.get(0);
    }

    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
    }

    public MaterialRepository getMaterialRepository() {
        return materialRepository;
    }

    private static Map<String, Map<String, String>> musicConfigMap;

    /**
     * Theme music by config name (fileName, duration in ms, musicName), read once from the asset
     * music_config.json; the files are installed in PathConfig.getMusicDir() by initMaterialData.
     */
    public static synchronized Map<String, Map<String, String>> getMusicConfigMap() {
        if (musicConfigMap == null) {
            musicConfigMap = new HashMap<String, Map<String, String>>();
            try {
                JSONObject config = new JSONObject(Tools.readFile(instance, "music_config.json"));
                for (Iterator<String> names = config.keys(); names.hasNext(); ) {
                    String name = names.next();
                    JSONObject entry = config.getJSONObject(name);
                    Map<String, String> values = new HashMap<String, String>();
                    for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        values.put(key, entry.getString(key));
                    }
                    musicConfigMap.put(name, values);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return musicConfigMap;
    }

    // Settings, discover and guide screens

    /** The encoder's size (width, height) when known; the settings offer hardware acceleration by it. */
    public static int[] encodeSize;
    /** Ad status of the discover page (AdStatusUtil.getAdStatus) and when the user entered it. */
    public static String adStatus;
    public static long discoverStartTime;

    /** The flags of the one-time guides; the settings' guide row sets them all to show again. */
    public static SharedPreferences getGuidePreferences() {
        return instance.getSharedPreferences("guide_info", MODE_PRIVATE);
    }

    /** A screen the app keeps in its list of open screens (BaseActivity has put it there already). */
    public static void registerActivity(Activity activity, String name) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }
    // Push and report receivers: screens started by name, the lite app's install referrer.


    /** Starts the screen of this app's activity package with that class name; false when there is none. */
    public static boolean startActivityByName(Context context, String name) {
        try {
            Intent intent = new Intent(context, Class.forName("com.obsavel.videoeditor.activity." + name));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The lite app's install referrer counts in the builds other than lite. */
    public static boolean isLiteReferrerEnabled() {
        return !isLiteVersion();
    }

    /** Stores when the lite app's install referrer arrived (ms); nothing reads it to unlock in this build. */
    public void updateLiteUnlockProTime(int type) {
        VideoEditorPrefs.putLongPref(this, "lite_unlock_pro_time", System.currentTimeMillis());
    }
}
