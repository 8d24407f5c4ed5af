/*
 * A single instance keeps a map from event type to its handlers, guarded by the instance's lock.
 * post wraps the type and payload in an EditorEvent and queues delivery on the main looper.
 * Delivery copies the handler list under the lock and calls the handlers outside it, so a handler
 * may register or unregister while handling without changing who gets the current event.
 */
package com.obsavel.videoeditor.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event bus. Handlers register for an event type; an event posted from any thread is
 * delivered on the main thread to the handlers registered for its type at delivery time.
 */
public class EditorEventBus {

    private static final EditorEventBus instance = new EditorEventBus();

    private final Map<Integer, List<BusEventHandler>> handlers = new HashMap<Integer, List<BusEventHandler>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EditorEventBus() {
    }

    public static EditorEventBus getInstance() {
        return instance;
    }

    /**
     * A handler already in the list is not added again, so it gets each event of this type once.
     */
    public synchronized void register(int type, BusEventHandler handler) {
        List<BusEventHandler> list = handlers.get(type);
        if (list == null) {
            list = new ArrayList<BusEventHandler>();
            handlers.put(type, list);
        }
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    /**
     * Unknown types or handlers are ignored; an emptied list stays in the map and delivery then
     * just finds no one.
     */
    public synchronized void unregister(int type, BusEventHandler handler) {
        List<BusEventHandler> list = handlers.get(type);
        if (list != null) {
            list.remove(handler);
        }
    }

    /**
     * Returns at once even on the main thread; the event is delivered on a later loop pass, not
     * during this call.
     */
    public void post(int type, Object data) {
        final EditorEvent event = new EditorEvent(type, data);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<BusEventHandler> targets;
                synchronized (EditorEventBus.this) {
                    List<BusEventHandler> list = handlers.get(event.getType());
                    if (list == null) {
                        return;
                    }
                    // A copy, so handlers that change registrations while running do not disturb
                    // the loop.
                    targets = new ArrayList<BusEventHandler>(list);
                }
                for (BusEventHandler handler : targets) {
                    handler.onEvent(event);
                }
            }
        });
    }
}
