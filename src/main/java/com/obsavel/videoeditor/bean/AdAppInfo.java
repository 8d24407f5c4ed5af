package com.obsavel.videoeditor.bean;

/**
 * A promoted app in the home and share screens' own-ad lists; its package name is matched against
 * an installed app.
 */
public class AdAppInfo {

    private String package_name;

    public String getPackage_name() {
        return package_name;
    }
}
