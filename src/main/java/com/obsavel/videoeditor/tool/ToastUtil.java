/*
 * Static toast helper. Most overloads are aliases that end in the private six-argument showToast,
 * using VideoEditorApplication's instance unless a context is passed; resource ids are turned into
 * strings first. showToast drops a null context or text and reposts itself to the main looper when
 * called from another thread. It then maps the duration code to short or long and applies gravity
 * only when it is not -1.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * Static Toast helper on the application context. Callers pass a gravity (-1 keeps the system position) and a
 * duration: 0 is short, 1 is long, a larger value is a wish in milliseconds (long when above 2 s). Toasts made off
 * the main thread are posted to it.
 */
public class ToastUtil {

    /**
     * This handler is bound to the main looper when the class loads, so it can be posted to from
     * any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(int resId) {
        show(resId, -1, 0);
    }

    public static void show(String text) {
        show(text, -1, 0);
    }

    public static void show(int resId, int duration) {
        show(resId, -1, duration);
    }

    public static void show(String text, int duration) {
        show(text, -1, duration);
    }

    /**
     * Without an application instance the resource cannot be resolved, so nothing shows.
     */
    public static void show(int resId, int gravity, int duration) {
        Context context = VideoEditorApplication.getInstance();
        if (context != null) {
            show(context.getString(resId), gravity, duration);
        }
    }

    public static void show(String text, int gravity, int duration) {
        showToast(VideoEditorApplication.getInstance(), text, gravity, duration, 0, 0);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showToastRes(int resId, int gravity, int duration) {
        show(resId, gravity, duration);
    }

    public static void showWithStyle(int resId, int gravity, int duration) {
        show(resId, gravity, duration);
    }

    public static void show(Context context, String text, boolean longDuration) {
        showToast(context, text, longDuration);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(int resId, int gravity, int duration) {
        show(resId, gravity, duration);
    }

    public static void showToast(String text) {
        show(text);
    }

    public static void showToast(String text, int duration) {
        show(text, duration);
    }

    public static void showToastWithDuration(String text, int duration) {
        show(text, duration);
    }

    public static void showToast(String text, int gravity, int duration) {
        show(text, gravity, duration);
    }

    public static void showMessage(String text, int gravity, int duration) {
        show(text, gravity, duration);
    }

    public static void showText(String text, int gravity, int duration) {
        show(text, gravity, duration);
    }

    public static void showToast(Context context, String text, boolean longDuration) {
        // True becomes duration code 1 (long), and -1 keeps the system position.
        showToast(context, text, -1, longDuration ? 1 : 0, 0, 0);
    }

    public static void showToast(String text, int gravity, int duration, int xOffset, int yOffset) {
        showToast(VideoEditorApplication.getInstance(), text, gravity, duration, xOffset, yOffset);
    }

    private static void showToast(final Context context, final String text, final int gravity, final int duration,
                                  final int xOffset, final int yOffset) {
        if (context == null || text == null) {
            return;
        }
        // Called off the main thread, the same call is reposted and runs again on the main thread,
        // where this check then passes.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, text, gravity, duration, xOffset, yOffset);
                }
            });
            return;
        }
        // Toast has only two lengths. 0 gives short, 1 gives long, 1500 gives short and 3000 gives
        // long; anything from 2 to 2000 gives short.
        int length = (duration == 1 || duration > 2000) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        // The toast is made on the application context rather than the caller's.
        Toast toast = Toast.makeText(context.getApplicationContext(), text, length);
        // The offsets are used only together with gravity, so with -1 they are ignored.
        if (gravity != -1) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
    }
}
