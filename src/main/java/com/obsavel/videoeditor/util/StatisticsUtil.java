/*
 * Copies an event's JSON properties into a string map and passes it with the event name to the
 * analytics agent, using the application instance as context; the four other methods forward to
 * trackEvent unchanged.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends an analytics event with the properties of a JSON object (each as text) to the analytics service.
 */
public class StatisticsUtil {

    public static void trackEvent(String eventName, JSONObject properties) {
        Context context = VideoEditorApplication.getInstance();
        // Without the application context or an event name nothing is sent; a null properties
        // object sends the event with an empty map.
        if (context == null || eventName == null) {
            return;
        }
        Map<String, String> attributes = new HashMap<String, String>();
        if (properties != null) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // opt gives the raw value, so String.valueOf turns it into text: 3 becomes "3" and
                // true becomes "true".
                attributes.put(key, String.valueOf(properties.opt(key)));
            }
        }
        MobclickAgent.onEvent(context, eventName, attributes);
    }

    public static void onEvent(String eventName, JSONObject properties) {
        trackEvent(eventName, properties);
    }

    public static void logEvent(String eventName, JSONObject properties) {
        trackEvent(eventName, properties);
    }

    public static void recordEvent(String eventName, JSONObject properties) {
        trackEvent(eventName, properties);
    }

    public static void reportEvent(String eventName, JSONObject properties) {
        trackEvent(eventName, properties);
    }
}
