package com.obsavel.videoeditor.bean;

/**
 * A promoted app in the share screen's app list. The screen only keeps such lists; it reads no
 * member of the entries.
 */
public class AdAppInfo {
}
