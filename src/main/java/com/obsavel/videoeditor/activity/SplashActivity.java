/*
 * Shows the splash screen, then decides where the app goes next. It starts the font center, begins
 * a background font scan and checks storage permission before anything else. With permission,
 * handlePushIntent first gets the chance to route a tapped push message to a screen. If it does
 * not, MainActivity is launched after a short delay, unless this is a pick launch and a main
 * launch was already scheduled earlier in the process. Without permission, the same flow resumes
 * from onRequestPermissionsResult, or from onActivityResult after a trip to the app settings
 * screen. The static pickMode and mainLaunchPending flags carry state across instances for the
 * life of the process.
 */
package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import com.obsavel.videoeditor.util.PermissionUtil;

/**
 * @ClassName: SplashActivity
 * @Description: 闪屏页, 鉴权, 跳转
 */
public class SplashActivity extends BaseActivity {

    /**
     * Static, so one value is shared by every instance; each onCreate overwrites it from the
     * launch intent's action before it is read together with mainLaunchPending.
     */
    public static boolean pickMode = false;

    /**
     * valueOne is the request code for the storage permission request and valueThree the one for
     * the return from the app settings screen; each is matched in a switch below.
     */
    public final int valueOne = 1;
    public final int valueTwo = 2;
    public final int valueThree = 3;

    /**
     * Set when onCreate receives saved state; onActivityResult uses it once to skip the settings
     * dialog, then clears it.
     */
    private boolean restoredState;

    private Context context;

    /**
     * Holds the handler of the pending MainActivity launch so that onDestroy can cancel it.
     */
    private Handler splashHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When the launch intent has FLAG_ACTIVITY_BROUGHT_TO_FRONT set, an existing task was only
        // brought forward, so this splash closes at once and none of the setup below runs.
        boolean isTaskRoot = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        if (isTaskRoot) {
            finish();
            return;
        }
        // Non-null saved state means the activity is being recreated, for example after the
        // process was dropped while the settings screen was open.
        if (savedInstanceState != null) {
            restoredState = true;
        }
        context = this;
        setContentView(R.layout.activity_splash);

        /**
         * 字体中心----start----
         */
        try {
            // Font center setup failures are only logged; the splash flow goes on without it.
            FontCenter.initFontCenter("YOUR_FONT_CENTER_APP_KEY", VideoEditorApplication.getInstance());
            FontCenter.init(VideoEditorApplication.getInstance());
            FontCenter.getInstance().onUse();
        } catch (Exception e) {
            e.printStackTrace();
        }
        /***字体中心初始化*/
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The scan runs on a worker thread, so onCreate does not wait for it, and any
                    // exception is only printed.
                    VideoEditorApplication.scanFonts((FontScanCallBack) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        /**
         * 字体中心----end----
         */
        final String action = getIntent().getAction();
        // Only ACTION_PICK turns on pick mode; any other action, including none, turns it off.
        if (Intent.ACTION_PICK.equals(action)) {
            pickMode = true;
        } else {
            pickMode = false;
        }
        PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Only write permission decides the branch, and the request below asks for write and read
        // together.
        boolean hasPermission = PermissionUtil.hasPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission) {
            // A true result means a push target was handled and this activity already called
            // finish, so no main launch is scheduled.
            boolean pushHandled = handlePushIntent();
            if (!pushHandled) {
                // A pick launch after an earlier main launch has been scheduled in this process
                // just closes the splash. A first launch, or any launch that is not a pick, falls
                // through and schedules MainActivity.
                if (pickMode && !mainLaunchPending) {
                    finish();
                } else {
                    // Cleared before scheduling, so later pick launches in the same process take
                    // the finish branch above.
                    mainLaunchPending = false;
                    Handler handler = new Handler();
                    splashHandler = handler;
                    Runnable r = new Runnable() {
                        public void run() {
                            ActivityLauncher.launch(SplashActivity.this, MainActivity.class);
                            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                            finish();
                        }
                    };
                    // The 1500 ms delay keeps the splash visible on a normal start; the permission
                    // paths below use 100 ms because the user has already waited on a dialog.
                    handler.postDelayed(r, 1500);
                }
            }
        } else {
            // The result arrives in onRequestPermissionsResult under request code 1. The array
            // order puts write first, which is why that method reads grantResults[0] as the write
            // result.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, valueOne);
        }
    }

    /**
     * Starts true and is never set back to true in this class, so only the first launch that
     * reaches the scheduling branch finds it true.
     */
    private static boolean mainLaunchPending = true;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (splashHandler != null) {
            // Drops the delayed MainActivity launch if the splash is destroyed first, for example
            // by Back during the wait, so it can never start MainActivity from a finished
            // activity.
            splashHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /** The screens an "activity" push may open, as any app can send these extras: those the push routes below open. */
    private static final Class<?>[] PUSH_ACTIVITIES = {MainActivity.class, EditorChooseActivityTab.class,
            MaterialCategoryActivity.class, MaterialMusicActivity.class, MaterialSoundsActivity.class,
            MaterialFxActivity.class, MyStudioActivity.class};

    /** The listed screen of that class name; any other name is refused as an unknown class. */
    private static Class<?> pushActivity(String name) throws ClassNotFoundException {
        // Matches on the fully qualified name, so
        // "com.obsavel.videoeditor.activity.MyStudioActivity" returns MyStudioActivity, while a
        // short or misspelled name falls through to the exception.
        for (Class<?> activity : PUSH_ACTIVITIES) {
            if (activity.getName().equals(name)) {
                return activity;
            }
        }
        // The exception is caught by handlePushIntent's outer catch, so an unlisted name starts
        // nothing, but the splash still finishes and the push counts as handled.
        throw new ClassNotFoundException(name);
    }

    /**
     * Routes a tapped push message to its screen and returns true when the intent carried a push,
     * whether or not a screen was started. It returns false when there are no extras or no
     * "google.sent_time" key, and then the caller goes on with the normal main launch.
     */
    private Boolean handlePushIntent() {
        Boolean launchPush = false;
        if (getIntent().getExtras() != null) {
            //点击推送消息
            MobclickAgent.onEvent(context, "NEWPUSH_FCM_MSG_CLICK", "后台");
            Bundle b = getIntent().getExtras();
            //判断是否有自定义参数
            if (b.containsKey("google.sent_time")) {
                // MaterialCategoryActivity is the default target; the material branch keeps it
                // unless materialType names a typed screen.
                Intent mIntent = new Intent(context, MaterialCategoryActivity.class);
                Bundle bu = new Bundle();
                try {
                    if (b.containsKey("customType")) {
                        // A missing customType value makes getString return null and
                        // equalsIgnoreCase throw, which the outer catch absorbs, so nothing is
                        // started.
                        if (b.getString("customType").equalsIgnoreCase("activity")) {
                            String activity = b.getString("activity");
                            // A short name gets the package prefix, so "MyStudioActivity" becomes
                            // "com.obsavel.videoeditor.activity.MyStudioActivity" before the
                            // whitelist lookup.
                            if (activity.startsWith("com.")) {
                                mIntent = new Intent(context, pushActivity(activity));
                            } else {
                                mIntent = new Intent(context, pushActivity("com.obsavel.videoeditor.activity." + activity));
                            }
                            mIntent.putExtra("uCustomType", 3);
                            mIntent.putExtra("pushType", "firebase");
                            String defaultUrl = "";
                            if (b != null && b.get("url") != null) {
                                // The localized URL wins over the plain one in this order:
                                // url_<language>, then url_<country>, then url_en. For example,
                                // with language "fr" and only "url" and "url_en" sent, url_en is
                                // passed on. Without a plain "url" key, no url extra is set at
                                // all.
                                String languageCode = LocaleUtil.getLanguageCode();
                                String countryCode = LocaleUtil.getCountryCode();
                                defaultUrl = b.getString("url");
                                if (b.getString("url_" + languageCode) != null) {
                                    defaultUrl = b.getString("url_" + languageCode);
                                } else if (b.getString("url_" + countryCode) != null) {
                                    defaultUrl = b.getString("url_" + countryCode);
                                } else if (b.getString("url_en") != null) {
                                    defaultUrl = b.getString("url_en");
                                }
                                mIntent.putExtra("url", defaultUrl);
                            }
                            // Only the short name matches here, so a push giving the fully
                            // qualified EditorChooseActivityTab name opens it without these picker
                            // extras.
                            if (activity.equals("EditorChooseActivityTab")) {
                                mIntent.putExtra("type", "input");
                                mIntent.putExtra("bottom_show", "true");
                                mIntent.putExtra("editortype", "editor_video");
                                mIntent.putExtra("load_type", "image/video");
                            }
                            // NEW_TASK lets the target start in its own task while this splash
                            // finishes right after.
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mIntent);
                        } else if (b.getString("customType").equalsIgnoreCase("material")
                                && b.containsKey("materialType")) {
                            // Category tabs by materialType are theme 0, music 1, fx 2, text or
                            // textStyle 3, gif 4, sticker or any unknown value 5, audio or sound
                            // 6, and font 7. The audioType, soundType, musicType and fxType values
                            // open the dedicated list screens instead.
                            if (b.getString("materialType").equalsIgnoreCase("theme")) {
                                bu.putInt("categoryIndex", 0);
                                bu.putString("categoryTitle", getString(R.string.material_category_theme));
                            } else if (b.getString("materialType").equalsIgnoreCase("audio") ||
                                    b.getString("materialType").equalsIgnoreCase("sound")) {
                                bu.putInt("categoryIndex", 6);
                                bu.putString("categoryTitle", getString(R.string.material_category_audio));
                            } else if (b.getString("materialType").equalsIgnoreCase("audioType") ||
                                    b.getString("materialType").equalsIgnoreCase("soundType")) {
                                mIntent = new Intent(context, MaterialSoundsActivity.class);
                                bu.putBoolean("pushOpen", true);
                                // typeId must be a decimal integer string. A missing or
                                // non-numeric value makes parseInt throw, the outer catch skips
                                // startActivity, and the push still counts as handled.
                                bu.putInt("category_type", Integer.parseInt(b.getString("typeId")));
                                bu.putString("categoryTitle", b.getString("typeTitle"));
                            } else if (b.getString("materialType").equalsIgnoreCase("font")) {
                                bu.putInt("categoryIndex", 7);
                                bu.putString("categoryTitle", getString(R.string.material_category_font));
                            } else if (b.getString("materialType").equalsIgnoreCase("textStyle") ||
                                    b.getString("materialType").equalsIgnoreCase("text")) {
                                bu.putInt("categoryIndex", 3);
                                bu.putString("categoryTitle", getString(R.string.config_text_toolbox_effect));
                            } else if (b.getString("materialType").equalsIgnoreCase("music")) {
                                bu.putInt("categoryIndex", 1);
                                bu.putString("categoryTitle", getString(R.string.toolbox_music));
                            } else if (b.getString("materialType").equalsIgnoreCase("musicType")) {
                                mIntent = new Intent(context, MaterialMusicActivity.class);
                                bu.putBoolean("pushOpen", true);
                                bu.putInt("category_type", Integer.parseInt(b.getString("typeId")));
                                bu.putString("categoryTitle", b.getString("typeTitle"));
                            } else if (b.getString("materialType").equalsIgnoreCase("fx")) {
                                bu.putInt("categoryIndex", 2);
                                bu.putString("categoryTitle", getString(R.string.editor_fx));
                            } else if (b.getString("materialType").equalsIgnoreCase("fxType")) {
                                mIntent = new Intent(context, MaterialFxActivity.class);
                                bu.putBoolean("pushOpen", true);
                                bu.putInt("category_type", Integer.parseInt(b.getString("typeId")));
                                bu.putString("categoryTitle", b.getString("typeTitle"));
                            } else if (b.getString("materialType").equalsIgnoreCase("gif")) {
                                bu.putInt("categoryIndex", 4);
                                bu.putString("categoryTitle", getString(R.string.config_text_toolbox_gip));
                            } else {
                                bu.putInt("categoryIndex", 5);
                                bu.putString("categoryTitle", getString(R.string.material_category_sticker));
                            }
                            mIntent.putExtras(bu);
                            mIntent.putExtra("uCustomType", 1);
                            mIntent.putExtra("pushType", "firebase");
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mIntent);
                        } else if (b.getString("customType").equalsIgnoreCase("myStudio")) {
                            Intent mViewIntent = new Intent(context, MyStudioActivity.class);
                            try {
                                // A missing myStudioType throws here and is caught locally, so
                                // MyStudioActivity still opens, only without a REQUEST_CODE extra.
                                if (b.getString("myStudioType").equalsIgnoreCase("MyVideoItemFragment")) {
                                    mViewIntent.putExtra("REQUEST_CODE", 0);
                                } else if (b.getString("myStudioType").equalsIgnoreCase("MyShotsItemFragment")) {
                                    mViewIntent.putExtra("REQUEST_CODE", 1);
                                } else {
                                    mViewIntent.putExtra("REQUEST_CODE", 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Unlike the other branches, uCustomType is passed as the customType
                            // string here, such as "myStudio", not as an int.
                            mViewIntent.putExtra("uCustomType", b.getString("customType"));
                            mViewIntent.putExtra("pushType", "firebase");
                            mViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mViewIntent);
                        }
                    } else if (b.containsKey("url")) {
                        // A "url" key with no customType opens the URL in whatever app handles
                        // ACTION_VIEW for it.
                        String url = b.getString("url");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // With neither customType nor url, MainActivity opens on the tab given by
                        // mainType: discover 1, liteUpgrade 2, premium 3, and any other value 0. A
                        // missing or null mainType leaves REQUEST_CODE unset.
                        mIntent = new Intent(context, MainActivity.class);
                        if (b != null && b.containsKey("mainType")) {
                            if (b.getString("mainType") != null) {
                                try {
                                    if (b.getString("mainType").equalsIgnoreCase("discover")) {
                                        mIntent.putExtra("REQUEST_CODE", 1);
                                    } else if (b.getString("mainType").equalsIgnoreCase("premium")) {
                                        mIntent.putExtra("REQUEST_CODE", 3);
                                    } else if (b.getString("mainType").equalsIgnoreCase("liteUpgrade")) {
                                        mIntent.putExtra("REQUEST_CODE", 2);
                                    } else {
                                        mIntent.putExtra("REQUEST_CODE", 0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mIntent.putExtra("uCustomType", 0);
                        mIntent.putExtra("pushType", "firebase");
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached for every push, including ones whose routing threw, so a push launch
                // never falls through to the normal main launch.
                finish();
                launchPush = true;
            }
        }
        return launchPush;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Logs the raw request and results for diagnosis before acting on them.
        String str = "onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + LogUtil.arrayToString(permissions) + " grantResults:" + LogUtil.arrayToString(grantResults);
        LogUtil.print(null, str);

        switch (requestCode) {
            case valueOne: {
                // Index 0 is write permission because every request made here lists it first; the
                // read result is not checked.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A launch intent parked in EditorActivity takes precedence over push routing
                    // and the main launch, once permission is granted.
                    if (EditorActivity.launchIntent != null) {
                        EditorActivity.launchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // setClipData exists only from API 16, which is also why this method is
                        // marked @TargetApi for that level.
                        if (LocaleUtil.getSdkVersion() >= 16) {
                            EditorActivity.launchIntent.setClipData(null);
                        }
                        context.startActivity(EditorActivity.launchIntent);
                        // Cleared after use so that a later grant does not start the same editor
                        // intent a second time.
                        EditorActivity.launchIntent = null;
                        finish();
                    } else {
                        // The same flow as in onCreate, but with a 100 ms delay.
                        boolean pushHandled = handlePushIntent();
                        if (!pushHandled) {
                            if (pickMode && !mainLaunchPending) {
                                finish();
                            } else {
                                mainLaunchPending = false;
                                Handler handler = new Handler();
                                splashHandler = handler;
                                Runnable r = new Runnable() {
                                    public void run() {
                                        ActivityLauncher.launch(SplashActivity.this, MainActivity.class);
                                        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                                        finish();
                                    }
                                };
                                handler.postDelayed(r, 100);
                            }
                        }
                    }
                } else {
                    // A true rationale result means the system will still show its prompt, so
                    // Allow simply asks again. A false result after a denial means it will not, so
                    // the dialog in the else branch sends the user to the settings screen.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        MobclickAgent.onEvent(context, "AUTH_START_SHOW");
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.refuse_allow_storage_permission)
                                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MobclickAgent.onEvent(context, "AUTH_START_ALLOW");
                                        dialog.dismiss();
                                        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                                        //提示用户开启权限
                                        ActivityCompat.requestPermissions(SplashActivity.this, permission, valueOne);
                                    }
                                })
                                .setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MobclickAgent.onEvent(context, "AUTH_START_REFUSE");
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).show();

                    } else {
                        MobclickAgent.onEvent(context, "AUTH_START_SHOW");
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.refuse_allow_storage_permission)
                                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MobclickAgent.onEvent(context, "AUTH_START_ALLOW");
                                        //跳转本应用信息页，引导用户开启权限
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uriPackage = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uriPackage);
                                        // Request code 3 brings the user back through
                                        // onActivityResult, which re-checks the permission on
                                        // return.
                                        startActivityForResult(intent, valueThree);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MobclickAgent.onEvent(context, "AUTH_START_REFUSE");
                                        dialog.dismiss();
                                        // Refusing closes the splash without launching anything.
                                        finish();
                                    }
                                }).show();
                    }
                }
                break;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case valueThree: {
                // Settings does not report a result for the permission, so the permission is read
                // again directly.
                boolean hasPermission = PermissionUtil.hasPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasPermission) {
                    boolean pushHandled = handlePushIntent();
                    if (!pushHandled) {
                        if (pickMode && !mainLaunchPending) {
                            finish();
                        } else {
                            mainLaunchPending = false;
                            Handler handler = new Handler();
                            splashHandler = handler;
                            Runnable r = new Runnable() {
                                public void run() {
                                    ActivityLauncher.launch(SplashActivity.this, MainActivity.class);
                                    overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                                    finish();
                                }
                            };
                            handler.postDelayed(r, 100);
                        }
                    }
                } else {
                    // The first return after a recreation skips the dialog and clears the flag, so
                    // a later return shows it again.
                    if (restoredState) {
                        restoredState = false;
                        return;
                    }
                    MobclickAgent.onEvent(context, "AUTH_START_SHOW");
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.refuse_allow_storage_permission)
                            .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MobclickAgent.onEvent(context, "AUTH_START_ALLOW");
                                    //跳转本应用信息页，引导用户开启权限
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uriPackage = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uriPackage);
                                    // Allow reopens settings under the same code, so this check
                                    // repeats until write permission is granted or the user
                                    // refuses.
                                    startActivityForResult(intent, valueThree);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MobclickAgent.onEvent(context, "AUTH_START_REFUSE");
                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
                }
                break;
            }
        }
    }
}
