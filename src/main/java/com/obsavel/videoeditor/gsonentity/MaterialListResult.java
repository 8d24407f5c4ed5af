package com.obsavel.videoeditor.gsonentity;

import java.util.ArrayList;

/**
 * Server answer for the materials of one kind: ret is 1 on success.
 */
public class MaterialListResult {

    private int ret;
    private ArrayList<Material> materiallist;

    public int getRet() {
        return ret;
    }

    public ArrayList<Material> getMateriallist() {
        return materiallist;
    }
}
