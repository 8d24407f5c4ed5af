package com.obsavel.videoeditor.activity;

/**
 * The server's effect materials of the category in "category_type", as cards to download.
 */
public class MaterialFxActivity extends MaterialCategoryActivity {

    @Override
    protected int getDefaultCategoryIndex() {
        return 2;
    }
}
