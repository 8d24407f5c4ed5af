package com.obsavel.videoeditor.gsonentity;

import java.util.ArrayList;

/**
 * Server answer for an operation page: the theme, effect, text-style and music materials it offers.
 */
public class OperationMaterialResult {

    private ArrayList<Material> themeMaterialList;
    private ArrayList<Material> fxMaterialList;
    private ArrayList<Material> subtitleMaterialList;
    private ArrayList<Material> musicMaterialList;

    public ArrayList<Material> getThemeMaterialList() {
        return themeMaterialList;
    }

    public ArrayList<Material> getFxMaterialList() {
        return fxMaterialList;
    }

    public ArrayList<Material> getSubtitleMaterialList() {
        return subtitleMaterialList;
    }

    public ArrayList<Material> getMusicMaterialList() {
        return musicMaterialList;
    }
}
