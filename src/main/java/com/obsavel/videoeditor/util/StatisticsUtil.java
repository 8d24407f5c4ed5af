package com.obsavel.videoeditor.util;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;

import org.json.JSONObject;

/**
 * Analytics events with properties: sent through the analytics SDK with the properties as label.
 */
public class StatisticsUtil {

    public static void trackEvent(String eventName, JSONObject properties) {
        MobclickAgent.onEvent(VideoEditorApplication.getInstance(), eventName, properties.toString());
    }
}
