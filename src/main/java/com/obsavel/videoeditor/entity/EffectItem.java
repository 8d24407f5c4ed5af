package com.obsavel.videoeditor.entity;

import com.obsavel.videoeditor.gsonentity.Material;

/**
 * One entry of an effect list (theme, filter, text style, voice tone ...). A material that still
 * has to be downloaded or unpacked has downloadState 1 and carries its Material.
 */
public class EffectItem {

    public int id;
    public String name;
    public int iconResId;
    /** Folder of a downloaded material (ends with a separator) or the address of its icon. */
    public String path;
    public int musicId;
    public int verCode;
    public int isPro;
    /** 1 while the material is not on the device yet, 0 once it is. */
    public int downloadState;
    public int downloadProgress;
    public String attribute;
    private Material material;
    private String downZipUrl;
    private String downZipMusicUrl;

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public String getDownZipUrl() {
        return downZipUrl;
    }

    public void setDownZipUrl(String downZipUrl) {
        this.downZipUrl = downZipUrl;
    }

    public String getDownZipMusicUrl() {
        return downZipMusicUrl;
    }

    public void setDownZipMusicUrl(String downZipMusicUrl) {
        this.downZipMusicUrl = downZipMusicUrl;
    }
}
