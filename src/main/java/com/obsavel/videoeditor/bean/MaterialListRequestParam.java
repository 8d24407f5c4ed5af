package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Parameters of the server request for the materials of one kind (material_type) and category.
 */
public class MaterialListRequestParam extends BaseRequestParam {

    private int materialType;
    private int categoryType;
    private String lang;

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
