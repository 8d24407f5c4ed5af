package com.obsavel.videoeditor.util;

/**
 * How the device is held while the camera screen stays in portrait. rotation is the angle, in
 * degrees clockwise, by which the screen's controls turn so they stay upright.
 */
public enum ScreenOrientation {
    PORTRAIT(0),
    /** Right side of the device up (sensor 270). */
    LANDSCAPE(90),
    /** Left side of the device up (sensor 90). */
    LANDSCAPE_REVERSE(-90);

    public final int rotation;

    ScreenOrientation(int rotation) {
        this.rotation = rotation;
    }
}
