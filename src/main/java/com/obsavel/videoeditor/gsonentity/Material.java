package com.obsavel.videoeditor.gsonentity;

import com.obsavel.videoeditor.config.PathConfig;

import java.io.Serializable;

/**
 * A downloadable material (theme, effect, text style, music ...) as the material server sends it.
 * Field names follow the server's JSON keys, so Gson fills them directly. save_path is set once
 * the material is on the device.
 */
public class Material implements Serializable {

    private int id;
    private String material_name;
    private int material_type;
    private String material_icon;
    private String material_pic;
    private int music_id;
    private int ver_code;
    private int is_new;
    private int is_pro;
    private String down_zip_url;
    private String down_zip_music_url;
    private String save_path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMaterial_name() {
        return material_name;
    }

    public void setMaterial_name(String material_name) {
        this.material_name = material_name;
    }

    public int getMaterial_type() {
        return material_type;
    }

    public void setMaterial_type(int material_type) {
        this.material_type = material_type;
    }

    public String getMaterial_icon() {
        return material_icon;
    }

    public void setMaterial_icon(String material_icon) {
        this.material_icon = material_icon;
    }

    /**
     * For a music material this is the address the music streams from before it is downloaded.
     */
    public String getMaterial_pic() {
        return material_pic;
    }

    public int getMusic_id() {
        return music_id;
    }

    public void setMusic_id(int music_id) {
        this.music_id = music_id;
    }

    public int getVer_code() {
        return ver_code;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public int getIs_pro() {
        return is_pro;
    }

    public void setIs_pro(int is_pro) {
        this.is_pro = is_pro;
    }

    public String getDown_zip_url() {
        return down_zip_url;
    }

    public void setDown_zip_url(String down_zip_url) {
        this.down_zip_url = down_zip_url;
    }

    public String getDown_zip_music_url() {
        return down_zip_music_url;
    }

    public void setDown_zip_music_url(String down_zip_music_url) {
        this.down_zip_music_url = down_zip_music_url;
    }

    public String getSave_path() {
        return save_path;
    }

    public void setSave_path(String save_path) {
        this.save_path = save_path;
    }

    /**
     * Where the music of a music material is kept on the device, whether or not it is downloaded yet.
     */
    public String getMusicPath() {
        return PathConfig.getMusicDir() + id + ".mp3";
    }
}
