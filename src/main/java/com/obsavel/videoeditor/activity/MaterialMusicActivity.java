package com.obsavel.videoeditor.activity;

/**
 * The server's music materials of the category in "category_type", as cards to download.
 */
public class MaterialMusicActivity extends MaterialCategoryActivity {

    @Override
    protected int getDefaultCategoryIndex() {
        return 1;
    }
}
