/*
 * A Button that sets its typeface to the platform's sans-serif-medium family in normal style when
 * it is built, whichever constructor is used.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button in the medium Roboto face (the platform's sans-serif-medium).
 */
public class RobotoMediumButton extends Button {

    public RobotoMediumButton(Context context) {
        this(context, null);
    }

    public RobotoMediumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
