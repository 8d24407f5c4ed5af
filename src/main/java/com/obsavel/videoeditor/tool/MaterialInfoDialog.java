/*
 * Builds a dialog from a HomePosterAndMaterial: a padded vertical layout with an image above the
 * material's name, closed by an outside touch. The image is filled through the application's
 * displayImage from the material's picture URL once the content is set.
 */
package com.obsavel.videoeditor.tool;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.HomePosterAndMaterial;

/**
 * Tells about a home page poster: its picture and its name.
 */
public class MaterialInfoDialog extends Dialog {

    public MaterialInfoDialog(Activity activity, HomePosterAndMaterial material) {
        super(activity);
        int padding = DensityUtils.dip2px(activity, 16);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        layout.addView(image);
        TextView name = new TextView(activity);
        // The material is read without a null check, so a null one throws here.
        name.setText(material.getName());
        layout.addView(name);
        setContentView(layout);
        setCanceledOnTouchOutside(true);
        VideoEditorApplication.getInstance().displayImage(material.getPic_url(), image, null);
    }
}
