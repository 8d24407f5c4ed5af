/*
 * Checks that SplashActivity is the launcher entry and that it starts MainActivity and finishes
 * once 1.5 s of looper time passes with both storage permissions granted. It also checks that an
 * earlier ACTION_PICK launch does not keep a later main launch from opening MainActivity. Without
 * permissions the splash requests WRITE_EXTERNAL_STORAGE and does not open MainActivity.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherReachesMainActivityOnceStorageIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The package's launch intent names the splash, so the test starts the same screen a
        // launcher does.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Nothing is started at once; MainActivity comes only after the looper time below.
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes after starting MainActivity.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aLaunchAfterAPickLaunchStillOpensMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // A first launch with ACTION_PICK runs for 1.5 s of looper time.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_PICK)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        // Drops whatever the pick launch started, so the check below sees only the second launch's
        // activity.
        shadowOf(app).clearNextStartedActivities();

        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutStorageTheSplashAsksForItAndStays() {
        // No permissions are granted in this test.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // The first permission asked for is WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // One activity is started, and it is not MainActivity.
        assertTrue(next.getComponent() == null
                || !MainActivity.class.getName().equals(next.getComponent().getClassName()));
        // Nothing else is started after it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
