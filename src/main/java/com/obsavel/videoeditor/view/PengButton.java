package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Tool button of the clip editor bar; its selected state marks the tool whose panel is open.
 */
public class PengButton extends Button {

    public PengButton(Context context) {
        this(context, null);
    }

    public PengButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
