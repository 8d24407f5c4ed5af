/*
 * A Robolectric smoke run for the app's startup. start() resolves the launcher and opens it
 * through open(). It then repeatedly drains the main looper and follows whichever activity the
 * current screen started, for at most five hops. The last screen reached has its decor view walked
 * by collectTexts, which recurses depth first and skips hidden subtrees. That view is then drawn
 * into a bitmap and written as a PNG under target/screenshots.
 */
package com.obsavel.videoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does: the Application class and the launcher activity come from the manifest.
 * Follows the screens it opens, prints the visible texts of the screen it reaches and saves a screenshot.
 * Run with: mvn -B -ntp -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user has granted the storage permission the splash screen asks for.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // resolveActivity picks the activity in this package whose manifest filter matches MAIN
        // plus LAUNCHER; if none matched, info would be null and the next line would throw a
        // NullPointerException.
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        // An explicit component is set so that open() can read the class name from getComponent().
        launch.setClassName(app, info.activityInfo.name);
        Activity screen = open(launch);
        // The cap of five hops ends the loop even if screens keep starting one another; each hop
        // first advances the main looper by three seconds so delayed posts get to run.
        for (int hops = 0; hops < 5; hops++) {
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            // getNextStartedActivity consumes the oldest start the shadow recorded; a start
            // without a component also ends the chain, since open() needs a class name.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            screen = open(next);
        }
        // Runs anything still queued so the final screen is settled before it is read and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("  text: " + text);
        }
        File png = new File("target/screenshots/" + screen.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        // An unmeasured view reports 0 by 0 and createBitmap rejects zero sizes, so each side is
        // at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The class is loaded by its name; the unchecked cast holds only when the component names
        // an Activity subclass.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("Opening " + type.getName());
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // showing its window.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void collectTexts(View view, List<String> texts) {
        // A GONE or INVISIBLE view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts extend TextView, so they count too; empty texts add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are visited in index order, depth first, so texts come out in that order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
