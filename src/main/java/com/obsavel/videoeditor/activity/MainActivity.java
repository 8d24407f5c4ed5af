package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.CacheController;
import com.obsavel.videoeditor.home.HomeVideoEditorFragment;
import com.obsavel.videoeditor.tool.BottomTipPopup;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.PermissionUtil;

/**
 * The home screen, reached from the splash screen. Other screens set its static state.
 * The REQUEST_CODE extra says where to go on arrival: 0 home, 1 discover, 2 lite upgrade, 3 premium,
 * 4 GIF trim tip, 5 camera permission tip.
 */
public class MainActivity extends BaseActivity {

    private static final String ACTIVITY_PACKAGE = "com.obsavel.videoeditor.activity.";

    /** Set when a screen that ends a job sends the user back home: the home page then starts afresh. */
    public static boolean sFirstLaunch;
    /** The media type ("image/video", "video", "image") the clip picker was last opened with. */
    public static String sPendingMessage = "";
    /** A recorded clip waiting to be opened in the editor; cleared once it is opened. */
    public static Uri sPendingUri;
    /** True when the app was opened by another app to capture a video. */
    public static boolean sVideoCaptureIntent;

    private static int sAdMode;

    /** Set once the home page has loaded the server cache codes; null before that. */
    private CacheCodeInfo cacheCodeInfo;

    /** The home fragments ask for the premium page with this broadcast. */
    private BroadcastReceiver premiumReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showProPage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new HomeVideoEditorFragment()).commit();
        }
        registerReceiver(premiumReceiver, new IntentFilter("action_premium_fragment"));
        if (savedInstanceState == null) {
            handleRequestCode(getIntent());
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(premiumReceiver);
        super.onDestroy();
    }

    private void handleRequestCode(Intent intent) {
        switch (intent.getIntExtra("REQUEST_CODE", 0)) {
            case 1:
                // A push opens the discover page; the discover page itself comes back with code 1
                // and no push type, and then the home page stays.
                if (intent.hasExtra("pushType")) {
                    startActivity(new Intent(this, DiscoverActivity.class));
                }
                break;
            case 2:
                // The lite build's upgrade entry lives on the settings page.
                ActivityLauncher.openSettingActivity(this);
                break;
            case 3:
                showProPage();
                break;
            case 4:
                showGifTrimTip();
                break;
            case 5:
                ToastUtil.show(R.string.camera_no_camera_permission_tip);
                requestCameraPermissions();
                break;
            default:
                break;
        }
    }

    private Intent screen(String name) {
        return new Intent().setClassName(this, ACTIVITY_PACKAGE + name);
    }

    private void showGifTrimTip() {
        final View decorView = getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                Rect outRect = new Rect();
                decorView.getWindowVisibleDisplayFrame(outRect);
                new BottomTipPopup(MainActivity.this).showAtLocation(decorView,
                        Gravity.BOTTOM, 0, decorView.getHeight() - outRect.bottom);
            }
        });
    }

    /** Opens the premium (VIP subscription) page. */
    public void showProPage() {
        startActivity(new Intent(this, GoogleVipForTwoActivity.class));
    }

    /** Opens the camera, or asks for the camera, storage and microphone permissions first. */
    public void startShoot() {
        if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)
                && PermissionUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO)
                && PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (CameraUtil.hasCamera(this)) {
                Intent intent = new Intent(this, CameraActivity.class);
                intent.setAction("com.obsavel.videoeditor.intent.action.CAMERA");
                startActivity(intent);
            } else {
                ToastUtil.show(R.string.camera_util_no_camera_tip);
            }
        } else {
            requestCameraPermissions();
        }
    }

    private void requestCameraPermissions() {
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO }, 1);
    }

    /** The camera permissions asked with request code 1 (by the home page or by startShoot). */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            startShoot();
        } else {
            ToastUtil.show(R.string.camera_no_camera_permission_tip);
        }
    }

    public CacheCodeInfo getCacheCodeInfo() {
        return cacheCodeInfo;
    }

    /** Called by the home page when the server cache codes have been stored in CacheController. */
    public void onCacheCodesLoaded() {
        cacheCodeInfo = new CacheCodeInfo(CacheController.materialOperationCacheCode);
    }

    /** Remembers the ad mode the export page asks for (1: ads on). */
    public static void initAdMode(Context context, int mode) {
        sAdMode = mode;
    }

    /** An export that stopped without ending (a crash) leaves the export state set: it is cleared. */
    public static void handleExportCrash() {
        VideoEditorApplication.exportState = 0;
    }

    /** The cache codes the home page got from the server that other screens are opened with. */
    public static class CacheCodeInfo {
        private final int materialOperationCacheCode;

        public CacheCodeInfo(int materialOperationCacheCode) {
            this.materialOperationCacheCode = materialOperationCacheCode;
        }

        public int getMaterialOperationCacheCode() {
            return materialOperationCacheCode;
        }
    }
}
