package com.obsavel.videoeditor.event;

/**
 * A text message posted on the EventBus library's default bus, e.g. after a purchase.
 */
public class MessageEvent {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
