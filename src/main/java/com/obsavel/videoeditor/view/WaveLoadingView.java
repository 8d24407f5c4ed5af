/*
 * Draws progress as a circle filling with a wave. setProgressValue clamps the value to 0..100 and
 * asks for a redraw. onDraw clips to the circle, fills the wave up to the progress level, then
 * draws the border and the percentage. While progress is strictly between 0 and 100 and the view
 * is visible, each draw shifts the wave and schedules the next one, so the wave keeps moving until
 * progress reaches either end.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Export progress as a circle that fills with a moving wave; the water level follows the progress
 * (0 to 100) and the percentage is written in the middle.
 */
public class WaveLoadingView extends View {

    private static final long WAVE_FRAME_MS = 40;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();
    private int progressValue;
    private float waveShift;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(0xFF4FC3F7);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(0xFF4FC3F7);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * density);
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // The stroke is centred on the circle, so insetting by the whole stroke width keeps it
        // inside the view; a 200x100 view at density 2 gives radius 50 - 4 = 46.
        float radius = Math.min(width, height) / 2 - borderPaint.getStrokeWidth();
        float centerX = width / 2;
        float centerY = height / 2;

        canvas.save();
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        // Progress 0 puts the level at the circle's bottom and 100 at its top; with centerY 50 and
        // radius 46, progress 25 gives 96 - 23 = 73.
        float level = centerY + radius - 2 * radius * progressValue / 100f;
        float amplitude = radius / 12;
        float waveLength = 2 * radius;
        wavePath.reset();
        // The wave starts one wavelength left of the circle, so any shift up to a wavelength still
        // covers the left edge.
        wavePath.moveTo(centerX - radius - waveLength + waveShift, level);
        for (float x = centerX - radius - waveLength + waveShift; x < centerX + radius; x += waveLength) {
            wavePath.rQuadTo(waveLength / 4, -amplitude, waveLength / 2, 0);
            wavePath.rQuadTo(waveLength / 4, amplitude, waveLength / 2, 0);
        }
        // Running down to the bottom corners closes the area under the wave for filling; the
        // circle clip trims the rest.
        wavePath.lineTo(width, height);
        wavePath.lineTo(0, height);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();

        canvas.drawCircle(centerX, centerY, radius, borderPaint);
        float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progressValue + "%", centerX, textY, textPaint);

        if (progressValue > 0 && progressValue < 100 && getVisibility() == VISIBLE) {
            // The phase moves 1/25 of a wavelength every 40 ms, a full wavelength per second; the
            // modulo keeps it below one wavelength.
            waveShift = (waveShift + waveLength / 25) % waveLength;
            postInvalidateDelayed(WAVE_FRAME_MS);
        }
    }
}
