package com.obsavel.videoeditor.util;

import java.util.UUID;

/**
 * Ids that tell the app's server requests apart.
 */
public class RequestIdUtil {

    public static String newRequestId() {
        return UUID.randomUUID().toString();
    }
}
