package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Parameters of the server request for the power (lock screen) ad settings: the app (package,
 * channel, version), the platform, the language and the request's own id.
 */
public class MySelfAdsRequestParam extends BaseRequestParam {

    private String pkgName;
    private String umengChannel;
    private String osType;
    private String appVerName;
    private int appVerCode;
    private String lang;
    private String requesId;

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setUmengChannel(String umengChannel) {
        this.umengChannel = umengChannel;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setAppVerName(String appVerName) {
        this.appVerName = appVerName;
    }

    public void setAppVerCode(int appVerCode) {
        this.appVerCode = appVerCode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setRequesId(String requesId) {
        this.requesId = requesId;
    }
}
