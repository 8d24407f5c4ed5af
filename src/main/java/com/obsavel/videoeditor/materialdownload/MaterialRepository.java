package com.obsavel.videoeditor.materialdownload;

/**
 * Where the screens ask for the materials on the device.
 */
public class MaterialRepository {

    public final MaterialDao materialDao = new MaterialDao();
}
