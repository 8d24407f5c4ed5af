package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button in the bold Roboto face (the platform's sans-serif bold).
 */
public class RobotoBoldButton extends Button {

    public RobotoBoldButton(Context context) {
        this(context, null);
    }

    public RobotoBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
