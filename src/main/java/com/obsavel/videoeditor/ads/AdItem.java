/*
 * One entry of a placement's channel list: the ad network's name (e.g. "BAIDU", "FACEBOOK") and
 * the ad id configured for it, empty when the network's built-in id is to be used.
 */
package com.obsavel.videoeditor.ads;

public class AdItem {

    private String name;
    private String ad_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }
}
