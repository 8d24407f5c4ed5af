/*
 * PaintView owns a white bitmap sized to the editor's output and maps each touch from view
 * coordinates to bitmap pixels, drawing strokes into it. It shows the bitmap stretched to the
 * view. When the done button is pressed, the bitmap is written as a PNG into the app's private
 * files folder. The file is then returned as the single image clip of a new MediaDatabase.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.videoeditor.videomaker.photos.music.pictures.R;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A blank canvas the user paints on; the picture is saved as a file and returned as the one clip
 * of the project in "serializableImgData" (appended by EditorActivity for request 5).
 */
public class PaintNewClipActivity extends BaseActivity {

    private PaintView paintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint_new_clip);
        int width = getIntent().getIntExtra("glWidthEditor", 0);
        int height = getIntent().getIntExtra("glHeightEditor", 0);
        // A missing or non-positive size falls back to 720 on that side.
        paintView = new PaintView(this, width > 0 ? width : 720, height > 0 ? height : 720);
        ((ViewGroup) findViewById(R.id.paint_canvas_container)).addView(paintView);
        findViewById(R.id.paint_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithClip();
            }
        });
    }

    void finishWithClip() {
        // The time in the name gives each painting its own file, so an earlier one is not
        // overwritten.
        File file = new File(getFilesDir(), "paint_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            paintView.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // No result is set, so the caller receives RESULT_CANCELED and no clip.
            finish();
            return;
        }
        MediaDatabase project = new MediaDatabase(null, null);
        project.addClip(file.getAbsolutePath(), "image");
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", project);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** Draws the finger's strokes on a white picture of the output size, shown scaled to the view. */
    static class PaintView extends View {

        final Bitmap bitmap;
        private final Canvas canvas;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        PaintView(Context context, int width, int height) {
            super(context);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            // The bitmap starts white, so the PNG has an opaque background instead of
            // transparency.
            canvas.drawColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            // The width is in bitmap pixels, so on screen the stroke scales with the
            // view-to-bitmap ratio.
            paint.setStrokeWidth(8);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Before layout the view size is 0, and the scaling below would divide by zero, so
            // touches are ignored until then.
            if (getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            // Example: a 720-pixel-wide bitmap shown in a 360-pixel-wide view turns a touch at x
            // 100 into bitmap x 200.
            float x = event.getX() * bitmap.getWidth() / getWidth();
            float y = event.getY() * bitmap.getHeight() / getHeight();
            // A press starts a new stroke. Every other action, including the lift, extends the
            // path and draws it, and the path holds the whole stroke since the press.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.reset();
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
                canvas.drawPath(path, paint);
                invalidate();
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas viewCanvas) {
            viewCanvas.save();
            // The view is scaled by separate ratios on each axis, so a differing aspect ratio
            // stretches the picture. For example, 720x720 shown in 360x540 scales by 0.5 and 0.75.
            viewCanvas.scale((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            viewCanvas.drawBitmap(bitmap, 0, 0, null);
            viewCanvas.restore();
        }
    }
}
