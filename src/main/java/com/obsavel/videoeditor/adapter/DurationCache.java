package com.obsavel.videoeditor.adapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Durations (ms) of media files already probed, by file path, so lists need not probe them again.
 */
public class DurationCache {

    public static final Map<String, Integer> durationMap = new ConcurrentHashMap<String, Integer>();
}
