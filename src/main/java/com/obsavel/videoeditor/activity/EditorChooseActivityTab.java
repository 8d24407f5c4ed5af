package com.obsavel.videoeditor.activity;

/**
 * Not yet written: stands as a bare screen so that the screens that start it compile (see README).
 */
public class EditorChooseActivityTab extends BaseActivity {

    public static EditorChooseActivityTab instance;
    public static boolean isFromEditor;
    public static boolean isReturning;
    public static boolean isAddClip;
    public static boolean fromCapture;

    public boolean stayOpen;
}
