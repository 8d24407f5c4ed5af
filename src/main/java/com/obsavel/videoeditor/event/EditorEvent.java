package com.obsavel.videoeditor.event;

/**
 * An event posted on {@link EditorEventBus}: its type code and an optional payload.
 */
public class EditorEvent {

    private final int type;
    private final Object data;

    public EditorEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
