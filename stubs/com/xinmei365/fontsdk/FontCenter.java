// Stand-in for the Xinmei font SDK (not served by any registry): lists the font files in the app's fonts folders.
package com.xinmei365.fontsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FontCenter {

    private static final String FONTS_FOLDER = "fonts";

    private static final FontCenter INSTANCE = new FontCenter();

    private Context context;

    public static void initFontCenter(String appKey, Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public static FontCenter getInstance() {
        return INSTANCE;
    }

    /** Notes that the font center is in use; there is no server to tell. */
    public void onUse() {
    }

    /**
     * Scans the "fonts" folders of the app's internal and external files dirs for .ttf, .otf and
     * .ttc files on a worker thread and reports the list on the main thread.
     */
    public void getLocalFontList(final FontScanCallBack callBack) {
        final Context appContext = context;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (appContext == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onFailure("FontCenter is not initialized");
                            }
                        }
                    });
                    return;
                }
                final List<Font> fonts = new ArrayList<Font>();
                addFonts(new File(appContext.getFilesDir(), FONTS_FOLDER), fonts);
                addFonts(appContext.getExternalFilesDir(FONTS_FOLDER), fonts);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onSuccess(fonts);
                        }
                    }
                });
            }
        }).start();
    }

    private static void addFonts(File folder, List<Font> fonts) {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            String lowerName = name.toLowerCase(Locale.US);
            if (file.isFile() && (lowerName.endsWith(".ttf") || lowerName.endsWith(".otf") || lowerName.endsWith(".ttc"))) {
                fonts.add(new Font(name.substring(0, name.lastIndexOf('.')), file.getAbsolutePath()));
            }
        }
    }
}
