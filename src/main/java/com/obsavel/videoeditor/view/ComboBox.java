/*
 * A TextView with no behaviour beyond its constructors; ItemListener declares one callback for a
 * chosen position and one for the drop-down being shown or hidden.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Drop-down selector; callers listen to it through ItemListener.
 */
public class ComboBox extends TextView {

    public interface ItemListener {
        void onItemSelected(int position);

        void onVisibilityChanged(boolean visible);
    }

    public ComboBox(Context context) {
        this(context, null);
    }

    public ComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
