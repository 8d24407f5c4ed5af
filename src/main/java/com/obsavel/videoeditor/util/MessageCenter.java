package com.obsavel.videoeditor.util;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registry of the UI handlers that want the app's cross-screen messages. Handlers are held weakly, so a closed
 * screen drops out by itself.
 */
public class MessageCenter {

    private static final MessageCenter instance = new MessageCenter();

    private final List<WeakReference<Handler>> handlers = new ArrayList<WeakReference<Handler>>();

    public static MessageCenter getInstance() {
        return instance;
    }

    public synchronized void addHandler(Handler handler) {
        Iterator<WeakReference<Handler>> it = handlers.iterator();
        while (it.hasNext()) {
            Handler known = it.next().get();
            if (known == null) {
                it.remove();
            } else if (known == handler) {
                return;
            }
        }
        handlers.add(new WeakReference<Handler>(handler));
    }
}
