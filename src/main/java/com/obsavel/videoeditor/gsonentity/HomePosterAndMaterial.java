package com.obsavel.videoeditor.gsonentity;

/**
 * A home-page poster. type says what a tap does: 1 opens the screen named by advert_activity,
 * 2 shows the material's details, 3 opens advert_url, 20 opens the operation page
 * (material_operation_id, _name, _url).
 */
public class HomePosterAndMaterial {

    private int id;
    private String name;
    private int type;
    private String pic_url;
    private String advert_url;
    private String advert_activity;
    private int material_operation_id;
    private String material_operation_name;
    private String material_operation_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getAdvert_url() {
        return advert_url;
    }

    public String getAdvert_activity() {
        return advert_activity;
    }

    public int getMaterial_operation_id() {
        return material_operation_id;
    }

    public String getMaterial_operation_name() {
        return material_operation_name;
    }

    public String getMaterial_operation_url() {
        return material_operation_url;
    }
}
