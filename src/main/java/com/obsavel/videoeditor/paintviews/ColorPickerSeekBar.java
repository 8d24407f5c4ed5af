/*
 * A seek bar that sets its own gradient strip and listens to itself. onProgressChanged turns each
 * progress value into the colour at that point of the strip with colorAt. The tracking start and
 * stop events are passed through unchanged; with no ColorChangeListener set, every event is
 * dropped.
 */
package com.obsavel.videoeditor.paintviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar over a colour strip: black, the hues from red round to magenta, then white. Each
 * progress step stands for the colour under the thumb, reported through ColorChangeListener.
 */
public class ColorPickerSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * Eight stops make seven equal segments across the strip.
     */
    private static final int[] COLORS = {
            Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE
    };

    public interface ColorChangeListener {
        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    private ColorChangeListener colorChangeListener;

    public ColorPickerSeekBar(Context context) {
        this(context, null);
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 700 is 7 segments × 100 steps, so each segment between two stops has 100 progress
        // values.
        setMax(700);
        GradientDrawable strip = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, COLORS);
        strip.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setProgressDrawable(strip);
        // Registering itself is what routes progress changes through colorAt to the
        // ColorChangeListener.
        super.setOnSeekBarChangeListener(this);
    }

    public void setOnColorSeekbarChangeListener(ColorChangeListener listener) {
        colorChangeListener = listener;
    }

    /** Colour of the strip at the given progress, blending the two neighbouring stops. */
    private int colorAt(int progress) {
        // For example, progress 350 gives 350 / 700 × 7 = 3.5, so index 3 (green) and a fraction
        // of 0.5 toward cyan, which yields rgb(0, 255, 127).
        float position = (float) progress / getMax() * (COLORS.length - 1);
        // At progress 700 the position is 7, which has no next stop. Clamping to 6 with a fraction
        // of 1 gives pure white.
        int index = Math.min((int) position, COLORS.length - 2);
        float fraction = position - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        // Each channel is cut down to a whole number, so a blend never rounds up.
        return Color.rgb(
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (colorChangeListener != null) {
            colorChangeListener.onColorChanged(seekBar, colorAt(progress), fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (colorChangeListener != null) {
            colorChangeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (colorChangeListener != null) {
            colorChangeListener.onStopTrackingTouch(seekBar);
        }
    }
}
