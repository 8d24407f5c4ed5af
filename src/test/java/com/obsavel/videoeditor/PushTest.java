/*
 * Robolectric tests of where a push tap lands and of two related entry points. tapPush builds a
 * SplashActivity intent carrying a google.sent_time extra plus string extras. It runs that intent
 * through setup and returns the first activity the splash screen started, or null. The routing
 * tests check the target class and its extras. Two more tests drive the notification-open service
 * with a JSON message and send an install-referrer broadcast, then check the started activity, the
 * stopped service and a stored preference.
 */
package com.obsavel.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.MaterialCategoryActivity;
import com.obsavel.videoeditor.activity.MyStudioActivity;
import com.obsavel.videoeditor.activity.PushActivity;
import com.obsavel.videoeditor.activity.SplashActivity;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.umengpush.MyOpenNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * extras is read as alternating key and value pairs; an odd count would make extras[i + 1]
     * throw ArrayIndexOutOfBoundsException for the last key.
     */
    private Intent tapPush(String... extras) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, since the splash screen asks for these permissions.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent push = new Intent(app, SplashActivity.class).putExtra("google.sent_time", 1L);
        for (int i = 0; i < extras.length; i += 2) {
            push.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildActivity(SplashActivity.class, push).setup();
        // Returns the next recorded start, or null when the splash screen started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void materialPushOpensItsCategory() {
        Intent next = tapPush("customType", "material", "materialType", "theme");
        assertEquals(MaterialCategoryActivity.class.getName(), next.getComponent().getClassName());
        // A default of -1 makes a missing extra fail instead of passing as 0.
        assertEquals(0, next.getIntExtra("categoryIndex", -1));
    }

    @Test
    public void myStudioPushOpensTheShotsTab() {
        Intent next = tapPush("customType", "myStudio", "myStudioType", "MyShotsItemFragment");
        assertEquals(MyStudioActivity.class.getName(), next.getComponent().getClassName());
        // The shots tab is expected as request code 1; the -1 default again catches a missing
        // extra.
        assertEquals(1, next.getIntExtra("REQUEST_CODE", -1));
    }

    @Test
    public void activityPushOpensOnlyTheScreensThePushRoutesOpen() {
        Intent next = tapPush("customType", "activity", "activity", "EditorChooseActivityTab");
        assertEquals(EditorChooseActivityTab.class.getName(), next.getComponent().getClassName());
        assertEquals("editor_video", next.getStringExtra("editortype"));
        // The first tap's start was already consumed above, so null here means this second tap,
        // naming a screen outside the routed set, started nothing.
        assertNull(tapPush("customType", "activity", "activity", "SettingActivity"));
    }

    @Test
    public void arrivePushOpensPushActivityAndStopsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // The payload is a JSON string whose extra object holds an arrive key.
        Intent open = new Intent(app, MyOpenNotificationService.class)
                .putExtra("uMessage", "{\"extra\":{\"arrive\":\"gift\"}}");
        // create followed by startCommand(flags 0, startId 1) runs onStartCommand as one start
        // from the system would.
        Robolectric.buildService(MyOpenNotificationService.class, open).create().startCommand(0, 1);
        assertEquals(PushActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The shadow records stopService requests, so this shows the service asked for itself to
        // be stopped after opening the screen.
        assertEquals(MyOpenNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void liteReferrerStoresTheUnlockTime() {
        Application app = RuntimeEnvironment.getApplication();
        // Taken before the broadcast, so a time stored while the receiver runs is at least this
        // value.
        long before = System.currentTimeMillis();
        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=lite&utm_medium=app"));
        // Broadcasts are delivered through the main looper, so it is idled before the preference
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VideoEditorPrefs.getLongPref(app, "lite_unlock_pro_time") >= before);
    }
}
