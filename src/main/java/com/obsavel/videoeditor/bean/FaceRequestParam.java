/*
 * Mutable parameter holder extending BaseRequestParam, with seven string fields and two int
 * fields, each exposed through a plain getter and setter pair. Setters store values as given, with
 * no validation or conversion, so callers must fill every field they need before the object is
 * used.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

public class FaceRequestParam extends BaseRequestParam {
	/**
	 * Unset int fields such as this and typeId read as 0, so an unset value cannot be told apart
	 * from an explicit 0.
	 */
	private int startId;
	/**
	 * String fields stay null until their setter runs.
	 */
	private String lang;
	private String versionCode;
	private String versionName;
	private String pkgName;
	private String osType;
	private String materialType;
	private String screenResolution;
	private int typeId;

	public int getStartId() {
		return startId;
	}

	public void setStartId(int startId) {
		this.startId = startId;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getMaterialType() {
		return materialType;
	}

	public void setMaterialType(String materialType) {
		this.materialType = materialType;
	}

	public String getScreenResolution() {
		return screenResolution;
	}

	public void setScreenResolution(String screenResolution) {
		this.screenResolution = screenResolution;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
}
