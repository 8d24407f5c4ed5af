/*
 * Opens full-screen ad walls from two networks. onShowMobvista takes the wall properties for a
 * unit id, restyles them with app drawables, colours and a custom click-loading layout, and then
 * starts the Mobvista wall. onShowAvazu passes the context to a_2.a.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.mobvista.msdk.out.MvWallHandler;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.util.Map;

import nativesdk.ad.common.a_2;

public class AppPowerWallControl {
    private static AppPowerWallControl mAppPower;

    /**
     * Creates the controller on first use and returns the same object afterwards. It holds no
     * state of its own.
     */
    public static AppPowerWallControl getInstace(){
        if (mAppPower == null){
            mAppPower = new AppPowerWallControl();
        }
        return mAppPower;
    }


    /**
     * 打开mobvista中心
     */
    public void onShowMobvista(Context mContext,String mMVAdUnitId){
        // Properties are fetched for the given unit id on every call, so the style overrides below
        // are applied each time the wall opens.
        Map<String, Object> propertiesMap = MvWallHandler.getWallProperties(mMVAdUnitId);
        //控制标题栏背景色
        propertiesMap.put("wall_title_background_id", R.drawable.actionbar_bgcolor);
        //控制主界面背景色
        propertiesMap.put("wall_main_background_id", R.color.vsc_default_bg_color);
        //控制商品墙header背景色
        propertiesMap.put("wall_tab_background_id", R.color.theme_bg_color);
        //商品墙header里tab分割线颜色
        propertiesMap.put("wall_tab_line_background_id", R.color.colorAccent);
        //控制下载按钮颜色
        propertiesMap.put("wall_button_background_id", R.drawable.btn_download_material);
        //自定义点击loading
        propertiesMap.put("wall_load_id", R.layout.mobvista_wall_click_loading_custom);
        // All overrides are placed in the map before the handler is built from it and the wall is
        // started.
        MvWallHandler mvWallHandler = new MvWallHandler(propertiesMap, mContext);
        mvWallHandler.startWall();
    }


    /**
     * 打开Avazu中心
     */
    public void onShowAvazu(Context mContext){
        a_2.a(mContext);
    }
}
