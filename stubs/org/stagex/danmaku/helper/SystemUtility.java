// Stand-in for the player library's helper of the native video engine (org.stagex, not served): time labels and file-format checks.
package org.stagex.danmaku.helper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SystemUtility {

    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "mp4", "3gp", "m4v", "mov", "mkv", "avi", "flv", "wmv", "ts", "mpg", "mpeg", "webm");

    /** "mm:ss.d" with tenths cut off, e.g. 65432 gives "01:05.4". */
    public static String getTimeMinSecFormt(int msec) {
        int tenths = Math.max(msec, 0) / 100;
        return String.format(Locale.US, "%02d:%02d.%d", tenths / 600, tenths / 10 % 60, tenths % 10);
    }

    /** "mm:ss.d" rounded to the nearest tenth, e.g. 65460 gives "01:05.5". */
    public static String getTimeMinSecMsFormtRound(int msec) {
        return getTimeMinSecFormt(Math.max(msec, 0) + 50);
    }

    /** "mm:ss", e.g. 65432 gives "01:05". */
    public static String getTimeMinSecNoMilliFormt(int msec) {
        int seconds = Math.max(msec, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatMsecToMinuteAndMsec(long msec) {
        return getTimeMinSecNoMilliFormt((int) msec);
    }

    /** Whether the file name has a video extension the player opens. */
    public static boolean isSupVideoFormatPont(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot >= 0 && VIDEO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.US));
    }

    /** Whether the encoder can take the video: its probed width and height ({width, height, ...}) are known. */
    public static boolean isSupportVideoEnFormat(String path, int[] videoInfo) {
        return videoInfo != null && videoInfo.length >= 2 && videoInfo[0] > 0 && videoInfo[1] > 0;
    }
}
