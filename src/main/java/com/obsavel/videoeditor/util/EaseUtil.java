package com.obsavel.videoeditor.util;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Number formatting and rounding, name checks, and the easing curve of the timeline fling.
 */
public class EaseUtil {

    private static final String ILLEGAL_NAME_CHARS = "\\/:*?\"<>|";

    /** Seconds with one decimal, e.g. 1.5. */
    public static String formatFloat(float value) {
        return String.format(Locale.US, "%.1f", value);
    }

    public static String formatSeconds(float seconds) {
        return formatFloat(seconds);
    }

    /** The value rounded to scale decimals with a BigDecimal rounding mode (4: half up). */
    public static float round(float value, int scale, int roundingMode) {
        return new BigDecimal(Float.toString(value)).setScale(scale, roundingMode).floatValue();
    }

    /** Cubic Bezier through p0..p3 at t (0..1). */
    public static double ease(double t, double p0, double p1, double p2, double p3) {
        double u = 1 - t;
        return u * u * u * p0 + 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t * p3;
    }

    /** A file name the user may keep: not blank and without characters that file systems refuse. */
    public static boolean isValidName(String name) {
        if (name == null || name.trim().length() == 0) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x20 || ILLEGAL_NAME_CHARS.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidFileName(String name) {
        return isValidName(name);
    }

    public static boolean isNumber(String text) {
        return StringUtils.isNumeric(text);
    }

    public static boolean isNumeric(String text) {
        return StringUtils.isNumeric(text);
    }
}
