package com.obsavel.videoeditor.gsonentity;

/**
 * A material category from the server: name, cover image and version codes. A ver_code above
 * old_code marks the category as updated since it was last seen.
 */
public class MaterialCategory {

    private String name;
    private String icon_url;
    private int ver_code;
    private int old_code;

    public String getName() {
        return name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getVer_code() {
        return ver_code;
    }

    public int getOld_code() {
        return old_code;
    }
}
