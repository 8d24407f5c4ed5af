/*
 * Told by FxCategoryAdapter when a category is shown for the first time.
 */
package com.obsavel.videoeditor.listener;

import com.obsavel.videoeditor.gsonentity.MaterialCategory;

public interface CategoryListener {

    void onCategoryFirstShown(MaterialCategory category);
}
