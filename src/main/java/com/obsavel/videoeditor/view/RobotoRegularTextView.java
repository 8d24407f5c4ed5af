/*
 * A TextView that sets its typeface to the platform's sans-serif family in normal style when it is
 * built, whichever constructor is used.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text in the regular Roboto face (the platform's sans-serif).
 */
public class RobotoRegularTextView extends TextView {

    public RobotoRegularTextView(Context context) {
        this(context, null);
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
