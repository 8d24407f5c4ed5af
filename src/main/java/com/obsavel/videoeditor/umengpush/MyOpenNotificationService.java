/*
 * A started service turns a delivered push-message intent into a screen launch. onStart parses the
 * "uMessage" JSON extra into a UMessage. If its extra map holds a non-empty "arrive" value, it
 * opens PushActivity and stops. Otherwise "uActionType" chooses between recording an ignored
 * message and handling a click, where "uCustomType" picks the target: material category, browser
 * URL, a named activity, the studio or the main screen. Click launches tag the intent with
 * uCustomType and pushType, report the click through UTrack and send analytics events. The service
 * then stops itself after each delivered intent.
 */
package com.obsavel.videoeditor.umengpush;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.MaterialCategoryActivity;
import com.obsavel.videoeditor.activity.MaterialFxActivity;
import com.obsavel.videoeditor.activity.MaterialMusicActivity;
import com.obsavel.videoeditor.activity.MaterialSoundsActivity;
import com.obsavel.videoeditor.activity.MyStudioActivity;
import com.obsavel.videoeditor.activity.PushActivity;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.LocaleUtil;

import java.util.Map;

import org.json.JSONObject;

public class MyOpenNotificationService extends Service {

    /**
     * The fully qualified class name serves as the log tag, so this service's log lines can be
     * filtered by it.
     */
    private final static String TAG = MyOpenNotificationService.class.getName();

    /**
     * Set to the service itself in onCreate, which the system runs before any onStart. Every
     * intent, analytics call and UTrack lookup below goes through it.
     */
    private Context context;

    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        LogUtil.d(TAG, "onCreate()");
        context = this;
        super.onCreate();
    }

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d(TAG, "onBind()");
        // Returning null refuses binding, so clients can only reach this service through
        // startService.
        return null;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStart(android.content.Intent, int)
     */
    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.d(TAG, "onStart()");
        // The platform's default onStartCommand forwards to this method, so all routing happens
        // here even though onStartCommand is also overridden.
        super.onStart(intent, startId);
        UMessage message;

        // A restarted sticky service can receive a null intent; in that case nothing is routed and
        // the service is not stopped here.
        if (intent != null) {
            String u = intent.getStringExtra("uMessage");
            String arrive = "";
            // If the extra is not valid JSON, JSONObject throws, the catch below only prints it,
            // and processing falls through to the action-type switch.
            try {
                message = new UMessage(new JSONObject(u));
                if (message != null) {
                    Map<String, String> tempMap = message.extra;
                    arrive = tempMap.get("arrive");
                    // A non-empty "arrive" value short-circuits all other routing. PushActivity
                    // gets it as "pushValue", and no analytics event or UTrack click is recorded
                    // on this path.
                    if (arrive != null && !arrive.equals("")) {

                        Intent i = new Intent(context, PushActivity.class);
                        // Starting an activity from a Service context needs
                        // FLAG_ACTIVITY_NEW_TASK, because there is no calling activity task to
                        // join; the same flag is added before every launch below.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("pushValue", arrive);
                        startActivity(i);
                        // The delivered intent names this service, so stopService ends it after
                        // the hand-off, and the return skips the action-type switch entirely.
                        super.stopService(intent);
                        return;
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            // A missing extra defaults to 0 and is handled as an ignored message. Values other
            // than 0 and 1 launch nothing, and the service is simply stopped.
            int uActionType = intent.getIntExtra("uActionType", 0);
            switch (uActionType) {
                case 0:
                    MobclickAgent.onEvent(context, "NEWPUSH_UMENG_MSG_IGNORE");
                    // The service and the original intent are passed unchanged, so the handler
                    // sees every extra the push delivered.
                    IgnoredMessageHandler.handle(this, intent);
                    break;
                case 1:
                    MobclickAgent.onEvent(context, "NEWPUSH_UMENG_MSG_CLICK");
                    try {
                        // Parsed again because the earlier assignment sits inside a try block, so
                        // the compiler cannot treat message as definitely assigned at this point.
                        message = new UMessage(new JSONObject(u));
                        // A missing custom type defaults to 0, which no numbered case matches, so
                        // it routes through the default branch to MainActivity.
                        int uCustomType = intent.getIntExtra("uCustomType", 0);
                        LogUtil.d(TAG, "custom=" + message.custom + "=" + uCustomType);
                        //获取消息自定义类型js
                        Intent mIntent = null;
                        switch (uCustomType) {
                            case 1://素材推送

                                // This is the default target. The "audioType"/"soundType",
                                // "musicType" and "fxType" branches replace it with a dedicated
                                // activity.
                                mIntent = new Intent(context, MaterialCategoryActivity.class);
                                Map<String, String> materialTagMap = message.extra;
                                Bundle bundles = new Bundle();
                                // Without an extra map or a "materialType" key, the bundle stays
                                // empty and the category activity opens with only the common
                                // extras added below.
                                if (materialTagMap != null) {
                                    if (materialTagMap.get(
                                            "materialType") != null) {

                                        try {
                                            // Comparisons ignore case, so "Theme" also matches.
                                            // The tab indexes are theme 0, music 1, fx 2,
                                            // text/textStyle 3, gif 4, any unrecognised type 5
                                            // (sticker), audio/sound 6 and font 7, each paired
                                            // with a localized title.
                                            if (materialTagMap.get(
                                                    "materialType").equalsIgnoreCase("theme")) {
                                                bundles.putInt("categoryIndex", 0);
                                                bundles.putString("categoryTitle",
                                                        getString(R.string.material_category_theme));

                                            } else if (
                                                    materialTagMap.get("materialType")
                                                            .equalsIgnoreCase("audio") || materialTagMap
                                                            .get("materialType")
                                                            .equalsIgnoreCase("sound")) {
                                                bundles.putInt("categoryIndex", 6);
                                                bundles.putString("categoryTitle",
                                                        getString(R.string.material_category_audio));
                                            } else if (materialTagMap
                                                    .get("materialType")
                                                    .equalsIgnoreCase("audioType") || materialTagMap
                                                    .get("materialType")
                                                    .equalsIgnoreCase("soundType")) {
                                                // The target is switched before typeId is parsed. A
                                                // missing or non-numeric typeId then throws inside
                                                // this try, and the sounds activity still opens with
                                                // only pushOpen in its bundle.
                                                mIntent =
                                                        new Intent(context,
                                                                MaterialSoundsActivity.class);
                                                bundles.putBoolean("pushOpen", true);
                                                // Worked example: typeId "12" becomes category_type
                                                // 12, and typeTitle is passed as the title without
                                                // localization.
                                                bundles.putInt("category_type",
                                                        Integer.parseInt(
                                                                materialTagMap.get("typeId")));
                                                bundles.putString("categoryTitle",
                                                        materialTagMap.get("typeTitle"));
                                            } else if (materialTagMap
                                                    .get("materialType")
                                                    .equalsIgnoreCase("font")) {
                                                bundles.putInt("categoryIndex", 7);
                                                bundles.putString("categoryTitle",
                                                        getString(R.string.material_category_font));
                                            } else if (materialTagMap
                                                    .get("materialType")
                                                    .equalsIgnoreCase("textStyle") || materialTagMap
                                                    .get("materialType")
                                                    .equalsIgnoreCase("text")) {
                                                bundles.putInt("categoryIndex", 3);
                                                bundles.putString("categoryTitle",
                                                        getString(R.string.config_text_toolbox_effect));
                                                intent.putExtras(bundles);
                                            } else if (materialTagMap
                                                    .get("materialType")
                                                    .equalsIgnoreCase("music")) {
                                                bundles.putInt("categoryIndex", 1);
                                                bundles.putString("categoryTitle",
                                                        getString(R.string.toolbox_music));
                                            } else if (materialTagMap
                                                    .get("materialType")
                                                    .equalsIgnoreCase("musicType")) {
                                                // Same pattern as the sounds branch: the music
                                                // activity gets pushOpen, a numeric category_type
                                                // parsed from typeId, and the raw typeTitle.
                                                mIntent =
                                                        new Intent(context,
                                                                MaterialMusicActivity.class);
                                                bundles.putBoolean("pushOpen", true);
                                                bundles.putInt("category_type",
                                                        Integer.parseInt(
                                                                materialTagMap.get("typeId")));
                                                bundles.putString("categoryTitle",
                                                        materialTagMap.get("typeTitle"));
                                            } else if (materialTagMap
                                                    .get("materialType")
                                                    .equalsIgnoreCase("fx")) {
                                                bundles.putInt("categoryIndex", 2);
                                                bundles.putString("categoryTitle",
                                                        getString(R.string.editor_fx));
                                            } else if (materialTagMap
                                                    .get("materialType")
                                                    .equalsIgnoreCase("fxType")) {
                                                // Same pattern again for effects: the target becomes
                                                // MaterialFxActivity with pushOpen, the parsed
                                                // typeId and the raw typeTitle.
                                                mIntent =
                                                        new Intent(context,
                                                                MaterialFxActivity.class);
                                                bundles.putBoolean("pushOpen", true);
                                                bundles.putInt("category_type",
                                                        Integer.parseInt(
                                                                materialTagMap.get("typeId")));
                                                bundles.putString("categoryTitle",
                                                        materialTagMap.get("typeTitle"));
                                            } else if (materialTagMap
                                                    .get("materialType")
                                                    .equalsIgnoreCase("gif")) {
                                                bundles.putInt("categoryIndex", 4);
                                                bundles.putString("categoryTitle",
                                                        getString(
                                                                R.string.config_text_toolbox_gip));
                                            } else {
                                                // Any materialType value not matched above lands
                                                // here, so unknown types open the sticker tab rather
                                                // than failing.
                                                bundles.putInt("categoryIndex", 5);
                                                bundles.putString("categoryTitle",
                                                        getString(
                                                                R.string.material_category_sticker));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // The common extras let the opened screen tell that it came from a
                                // push and of which custom type.
                                mIntent.putExtras(bundles);
                                mIntent.putExtra("uCustomType", uCustomType);
                                mIntent.putExtra("pushType", "umeng");
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mIntent);
                                // The click is reported with the parsed message only after the
                                // launch call has returned, so a launch that throws is reported as
                                // an error event instead.
                                UTrack.getInstance(context).trackMsgClick(message);
                                MobclickAgent.onEvent(context,
                                        "CLICK_PUSH_MESSAGE_INTO_MATERIALACTIVTY");
                                break;
                            case 2://URL推送
                                // The URL comes from the start intent rather than the message's
                                // extra map.
                                String browserUrl = intent.getStringExtra("browserUrl");
                                Intent intent1 = new Intent();
                                // This is the standard view action, so the system chooses a
                                // handler for the URI. If no app can handle it, startActivity
                                // throws, and the outer catch records an error event.
                                intent1.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(browserUrl);
                                intent1.setData(content_url);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent1);
                                UTrack.getInstance(context).trackMsgClick(message);
                                MobclickAgent.onEvent(context,
                                        "CLICK_PUSH_MESSAGE_INTO_BROWSERURL");
                                break;
                            case 3://Activity推送
                                String activity = intent.getStringExtra("activity");
                                // Names starting with "com." are loaded as fully qualified
                                // classes. Any other name is prefixed with the app's activity
                                // package, so "MyStudioActivity" loads
                                // com.obsavel.videoeditor.activity.MyStudioActivity. An unknown
                                // name makes Class.forName throw, which is caught as an error.
                                if (activity.startsWith("com.")) {
                                    mIntent =
                                            new Intent(context, Class.forName(activity));
                                } else {
                                    mIntent = new Intent(context, Class.forName(
                                            "com.obsavel.videoeditor.activity." + activity));
                                }
                                Map<String, String> otherTagMap = message.extra;
                                mIntent.putExtra("uCustomType", uCustomType);
                                mIntent.putExtra("pushType", "umeng");
                                if (otherTagMap != null) {
                                    if (otherTagMap.get("url") != null) {
                                        // The URL is chosen from the most specific key present:
                                        // "url_" plus the locale code, then "url_" plus the
                                        // language code, then "url_en", and finally plain "url".
                                        // For example, with only url and url_en present, url_en
                                        // wins.
                                        String youtubeLocal = LocaleUtil.getLocaleCode();
                                        String youtubeLocal2 = LocaleUtil.getLanguageCode();
                                        String url = otherTagMap.get("url");
                                        if (otherTagMap.get(
                                                "url_" + youtubeLocal) != null) {
                                            url =
                                                    otherTagMap.get("url_" + youtubeLocal);
                                        } else if (
                                                otherTagMap.get("url_" + youtubeLocal2) !=
                                                        null) {
                                            url = otherTagMap
                                                    .get("url_" +
                                                            youtubeLocal2);
                                        } else if (
                                                otherTagMap.get("url_en") != null) {
                                            url = otherTagMap.get("url_en");
                                        }

                                        mIntent.putExtra("url", url);
                                    }
                                }
                                // The match is exact and case-sensitive on the raw extra, so a
                                // fully qualified name for the same activity does not receive
                                // these editor extras.
                                if (activity.equals("EditorChooseActivityTab")) {
                                    mIntent.putExtra("type", "input");
                                    mIntent.putExtra("bottom_show", "true");
                                    mIntent.putExtra("editortype", "editor_video");
                                    mIntent.putExtra("load_type", "image/video");

                                } else if (activity.equals("CameraActivity")) {
                                    // The camera screen is opened only when the camera,
                                    // record-audio and storage-write permissions are all held.
                                    boolean showTip = false;
                                    if (!PermissionUtil.hasPermission(context,
                                            Manifest.permission.CAMERA)
                                            || !PermissionUtil.hasPermission(
                                            context,
                                            Manifest.permission.RECORD_AUDIO)
                                            || !PermissionUtil.hasPermission(
                                            context,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        showTip = true;
                                    }
                                    // With any permission missing, the user is sent to
                                    // MainActivity with REQUEST_CODE 5 instead. This launch
                                    // carries uCustomType 0 and pushType "firebase", not the
                                    // push's own values.
                                    if (showTip) {
                                        mIntent = new Intent(context, MainActivity.class);
                                        mIntent.putExtra("REQUEST_CODE", 5);
                                        mIntent.putExtra("uCustomType", 0);
                                        mIntent.putExtra("pushType", "firebase");
                                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(mIntent);
                                    } else {
                                        mIntent = new Intent(context, CameraActivity.class);
                                        mIntent.setAction("com.obsavel.videoeditor.intent.action.CAMERA");
                                        // Even with permissions granted, a device without a camera
                                        // gets a toast and no launch.
                                        if (CameraUtil.hasCamera(context)) {
                                            mIntent.addFlags(
                                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(mIntent);
                                        } else {
                                            ToastUtil.show(
                                                    R.string.camera_util_no_camera_tip);
                                        }
                                    }

                                    // The click is tracked whether or not a screen was opened. The
                                    // break leaves the custom-type switch early, so the generic
                                    // launch below does not start a second activity.
                                    UTrack.getInstance(context).trackMsgClick(message);
                                    MobclickAgent
                                            .onEvent(context,
                                                    "CLICK_PUSH_MESSAGE_INTO_OTHERACTIVITY");
                                    break;
                                }

                                // Generic launch for every activity name other than
                                // CameraActivity.
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mIntent);
                                UTrack.getInstance(context).trackMsgClick(message);
                                MobclickAgent.onEvent(context,
                                        "CLICK_PUSH_MESSAGE_INTO_OTHERACTIVITY");

                                break;
                            case 4: { //推送素材档跳转到工作室
                                // myStudioType picks the studio tab: MyVideoItemFragment gives 0,
                                // MyShotsItemFragment gives 1, any other value gives 0. A missing
                                // key sets no REQUEST_CODE at all.
                                mIntent = new Intent(context, MyStudioActivity.class);
                                Map<String, String> materialStudioMap = message.extra;
                                if (materialStudioMap != null) {
                                    if (materialStudioMap
                                            .get("myStudioType") != null) {
                                        try {
                                            if (materialStudioMap
                                                    .get("myStudioType").equalsIgnoreCase(
                                                            "MyVideoItemFragment")) {
                                                mIntent.putExtra("REQUEST_CODE", 0);
                                            } else if (materialStudioMap
                                                    .get("myStudioType")
                                                    .equalsIgnoreCase(
                                                            "MyShotsItemFragment")) {
                                                mIntent.putExtra("REQUEST_CODE", 1);
                                            } else {
                                                mIntent.putExtra("REQUEST_CODE", 0);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                mIntent.putExtra("uCustomType", uCustomType);
                                mIntent.putExtra("pushType", "umeng");
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // This branch reports the click to UTrack but sends no analytics
                                // event.
                                startActivity(mIntent);
                                UTrack.getInstance(context).trackMsgClick(message);
                                break;
                            }
                            // Type 5 opens nothing and records no click, apart from the click
                            // event already sent above.
                            case 5:
                                break;
                            default: {//推送跳转到主界面
                                // Custom types 0 and any unlisted value open the main screen.
                                // mainType maps discover to 1, liteUpgrade to 2, premium to 3,
                                // gifTrim to 4 and anything else to 0; a missing key leaves
                                // REQUEST_CODE unset.
                                mIntent = new Intent(context, MainActivity.class);
                                Map<String, String> mainActivityTagMap = message.extra;
                                if (mainActivityTagMap != null) {
                                    if (mainActivityTagMap.get("mainType") != null) {
                                        try {
                                            if (mainActivityTagMap.get(
                                                    "mainType").equalsIgnoreCase("discover")) {
                                                mIntent.putExtra("REQUEST_CODE", 1);
                                            } else if (
                                                    mainActivityTagMap.get("mainType").equalsIgnoreCase("premium")) {
                                                mIntent.putExtra("REQUEST_CODE", 3);
                                            } else if (
                                                    mainActivityTagMap.get("mainType").equalsIgnoreCase("liteUpgrade")) {
                                                mIntent.putExtra("REQUEST_CODE", 2);
                                            } else if (mainActivityTagMap.get("mainType").equalsIgnoreCase("gifTrim")) {
                                                mIntent.putExtra("REQUEST_CODE", 4);
                                            } else {
                                                mIntent.putExtra("REQUEST_CODE", 0);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                mIntent.putExtra("uCustomType", uCustomType);
                                mIntent.putExtra("pushType", "umeng");
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mIntent);
                                UTrack.getInstance(context).trackMsgClick(message);
                                MobclickAgent.onEvent(context,
                                        "CLICK_PUSH_MESSAGE_INTO_MAINACTIVITY");
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Bad JSON, an unknown activity class or an unhandled URL all land here.
                        // The stack trace is printed and an error event is recorded, while any
                        // launch already made stays in place.
                        e.printStackTrace();
                        MobclickAgent.onEvent(context,
                                "CLICK_PUSH_MESSAGE_INTO_ERROR");
                    }

                    break;
                default:
                    break;
            }
            // Reached for both action types and for unknown ones, so the service stops after every
            // delivered non-null intent that did not take the "arrive" path.
            super.stopService(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand()");
        // The default implementation calls onStart, where all routing happens, and returns the
        // platform's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /* (非 Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy()");
        super.onDestroy();
    }

}
