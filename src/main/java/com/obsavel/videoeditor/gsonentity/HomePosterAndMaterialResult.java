package com.obsavel.videoeditor.gsonentity;

import java.util.List;

/**
 * Server answer for the home posters: ret is 1 on success, and materialList holds the posters.
 */
public class HomePosterAndMaterialResult {

    private int ret;
    private List<HomePosterAndMaterial> materialList;

    public int getRet() {
        return ret;
    }

    public List<HomePosterAndMaterial> getMaterialList() {
        return materialList;
    }
}
