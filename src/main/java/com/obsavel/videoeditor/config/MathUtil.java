/*
 * Turns a tone id into one row of a fixed table and a property number into one column of that row.
 * Ids are TONE_ID_ORIGINAL plus the row index, as getToneId builds them. getValue returns the raw
 * cell, and the typed getters parse its string form, so each property must be read with a getter
 * whose type its text parses as.
 */
package com.obsavel.videoeditor.config;

import com.videoeditor.videomaker.photos.music.pictures.R;

/**
 * The voice-change tones as a property table (id, property) -> value, read by the voice screen: icon (1), name (2),
 * attribute (6), event key (9) and pitch factor (10). Unknown ids read as the original tone.
 */
public class MathUtil {

    public static final int TONE_ID_ORIGINAL = 2000000;

    public static final int TONE_PROPERTY_ICON_RES_ID = 1;
    public static final int TONE_PROPERTY_NAME_RES_ID = 2;
    public static final int TONE_PROPERTY_ATTRIBUTE = 6;
    public static final int TONE_PROPERTY_EVENT_KEY = 9;
    public static final int TONE_PROPERTY_PITCH = 10;

    private static final Object[][] TONES = {
            {R.drawable.ic_proeditor_sound, R.string.voice_tone_original, "original", "1.0"},
            {R.drawable.ic_proeditor_sound, R.string.voice_tone_girl, "girl", "1.4"},
            {R.drawable.ic_proeditor_sound, R.string.voice_tone_child, "child", "1.8"},
            {R.drawable.ic_proeditor_sound, R.string.voice_tone_man, "man", "0.75"},
            {R.drawable.ic_proeditor_sound, R.string.voice_tone_monster, "monster", "0.5"},
    };

    public static int getToneId(int index) {
        return TONE_ID_ORIGINAL + index;
    }

    public static Object getValue(int id, int property) {
        int index = id - TONE_ID_ORIGINAL;
        // For example, id 2000003 gives index 3, the "man" row. Ids 1999999 (index -1) and 2000005
        // (index 5) are out of range, so row 0 is used for both.
        Object[] tone = TONES[index >= 0 && index < TONES.length ? index : 0];
        switch (property) {
            case TONE_PROPERTY_ICON_RES_ID:
                return tone[0];
            case TONE_PROPERTY_NAME_RES_ID:
                return tone[1];
            case TONE_PROPERTY_ATTRIBUTE:
            case TONE_PROPERTY_EVENT_KEY:
                return tone[2];
            case TONE_PROPERTY_PITCH:
                return tone[3];
            default:
                // Any other property reads as "0", which the int and double getters parse as 0.
                return "0";
        }
    }

    public static String getStringValue(int id, int property) {
        return getValue(id, property).toString();
    }

    public static Integer getIntValue(int id, int property) {
        // This works for the icon and name ids. A pitch such as "1.4", or an attribute such as
        // "girl", throws NumberFormatException here.
        return Integer.valueOf(getStringValue(id, property));
    }

    public static Double getDoubleValue(int id, int property) {
        return Double.valueOf(getStringValue(id, property));
    }

    public static Double divide(int dividend, int divisor) {
        // The cast makes this double division, so a zero divisor gives infinity or NaN rather than
        // an exception.
        return (double) dividend / divisor;
    }
}
