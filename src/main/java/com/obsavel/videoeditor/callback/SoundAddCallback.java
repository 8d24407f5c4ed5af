package com.obsavel.videoeditor.callback;

/**
 * Passed by a caller that adds a sound to a timeline view. The views take it but call nothing on it.
 */
public interface SoundAddCallback {
}
