package com.obsavel.videoeditor.theme;

/**
 * The editor keeps a reference of this type for its themes; nothing is called on it.
 */
public class ThemeManager {
}
