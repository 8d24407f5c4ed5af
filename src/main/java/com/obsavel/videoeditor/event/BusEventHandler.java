package com.obsavel.videoeditor.event;

/**
 * Receives the events of the types it is registered for on {@link EditorEventBus}, on the main
 * thread.
 */
public interface BusEventHandler {

    void onEvent(EditorEvent event);
}
