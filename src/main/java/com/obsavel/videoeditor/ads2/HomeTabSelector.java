/*
 * Tells which of the six app variants is running (each has its own home tabs and its own ad ids);
 * AdIdProvider asks it before every id lookup. The answer comes from VideoEditorApplication.
 */
package com.obsavel.videoeditor.ads2;

import com.obsavel.videoeditor.VideoEditorApplication;

public class HomeTabSelector {

    private static HomeTabSelector instance = new HomeTabSelector();

    private HomeTabSelector() {
    }

    public static HomeTabSelector getInstance() {
        return instance;
    }

    public boolean isFirstAppVariant() {
        return VideoEditorApplication.getInstance().isAppVariant01();
    }

    public boolean isSecondAppVariant() {
        return VideoEditorApplication.getInstance().isAppVariant02();
    }

    public boolean isThirdAppVariant() {
        return VideoEditorApplication.getInstance().isAppVariant03();
    }

    public boolean isFourthAppVariant() {
        return VideoEditorApplication.getInstance().isAppVariant04();
    }

    public boolean isFifthAppVariant() {
        return VideoEditorApplication.getInstance().isAppVariant05();
    }

    public boolean isSixthAppVariant() {
        return VideoEditorApplication.getInstance().isAppVariant06();
    }
}
