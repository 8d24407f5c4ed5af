package com.obsavel.videoeditor.bean;

import java.util.List;

/**
 * The server's list of the app's own ads (Gson bean): the apps promoted on the home screen and on the
 * share screen.
 */
public class MySelfAdResponse {

    private List<AdAppInfo> homeAppList;
    private List<AdAppInfo> shareAppList;

    public List<AdAppInfo> getHomeAppList() {
        return homeAppList;
    }

    public List<AdAppInfo> getShareAppList() {
        return shareAppList;
    }
}
