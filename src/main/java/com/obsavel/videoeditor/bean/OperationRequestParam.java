package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Parameters of the server request for an operation page's materials: the app (package, version),
 * the language and the operation page's id.
 */
public class OperationRequestParam extends BaseRequestParam {

    private String lang;
    private String pkgName;
    private String versionCode;
    private String versionName;
    private int materialOperationId;
    private int isClientVer;

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setMaterialOperationId(int materialOperationId) {
        this.materialOperationId = materialOperationId;
    }

    public void setIsClientVer(int isClientVer) {
        this.isClientVer = isClientVer;
    }
}
