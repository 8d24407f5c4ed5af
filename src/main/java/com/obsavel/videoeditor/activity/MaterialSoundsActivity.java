package com.obsavel.videoeditor.activity;

/**
 * The server's sound materials of the category in "category_type", as cards to download.
 */
public class MaterialSoundsActivity extends MaterialCategoryActivity {

    @Override
    protected int getDefaultCategoryIndex() {
        return 6;
    }
}
