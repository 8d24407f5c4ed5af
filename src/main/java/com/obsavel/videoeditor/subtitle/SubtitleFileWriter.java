package com.obsavel.videoeditor.subtitle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.entity.U3dThemeEffect;
import com.obsavel.videoeditor.util.FileUtil;

import org.xvideo.videoeditor.database.TextEntity;

import java.io.File;

/**
 * Renders the text of a 3D subtitle or of a theme's opening/closing title into the picture the effect shows
 * (text.png). A subtitle's picture goes to its own folder under the material folder, whose name (relative to
 * PathConfig.getMaterialPath()) is stored in the text's subtitleTextPath, so the folder can be deleted with the
 * text.
 */
public class SubtitleFileWriter {

    private static final String TEXT_FILE = "text.png";
    private static final int TITLE_HEIGHT = 128;

    /** Renders the subtitle's text for an output width; sizes come from the effect's design sizes. */
    public static void write(TextEntity text, int width) {
        if (text == null) {
            return;
        }
        float scale = text.subtitleScale;
        if (scale <= 0 && text.subtitleWidth > 0) {
            scale = width * text.subtitleInitScale / text.subtitleWidth;
        }
        int bitmapWidth = Math.max(1, Math.round(text.subtitleTextWidth * scale));
        int bitmapHeight = Math.max(1, Math.round(text.subtitleTextHeight * scale));
        if (text.subtitleTextWidth <= 0 || text.subtitleTextHeight <= 0) {
            bitmapWidth = Math.max(1, text.text_width);
            bitmapHeight = Math.max(1, text.text_height);
        }
        int color = text.textAlpha > 0 ? Color.argb(text.textAlpha, Color.red(text.color), Color.green(text.color),
                Color.blue(text.color)) : text.color;
        Bitmap bitmap = render(text.title, color, bitmapWidth, bitmapHeight, text.subtitleTextAlign,
                typeface(text.font_type, text.isBold), text.isShadow);
        String folder = "subtitle_text_" + text.TextId + "_" + System.currentTimeMillis() + File.separator;
        FileUtil.makeDirs(PathConfig.getMaterialPath() + folder);
        FileUtil.saveBitmap(bitmap, PathConfig.getMaterialPath() + folder + TEXT_FILE, 100);
        bitmap.recycle();
        text.subtitleTextPath = folder;
    }

    public static void writeSubtitle(TextEntity text, int width) {
        write(text, width);
    }

    public static void writeSubtitleFile(TextEntity text, int width) {
        write(text, width);
    }

    /**
     * Renders a theme title (type 3 opening, 4 closing) in its colour at its width/height ratio into
     * text_&lt;type&gt;.png of the theme folder.
     */
    public static void saveEffectTitle(String themePath, U3dThemeEffect effect) {
        if (themePath == null || effect == null) {
            return;
        }
        float ratio = effect.textWhRatio > 0 ? effect.textWhRatio : 4;
        Bitmap bitmap = render(effect.textTitle, effect.textColor != 0 ? effect.textColor : Color.WHITE,
                Math.round(TITLE_HEIGHT * ratio), TITLE_HEIGHT, 2, Typeface.DEFAULT_BOLD, true);
        FileUtil.saveBitmap(bitmap, themePath + "text_" + effect.type + ".png", 100);
        bitmap.recycle();
    }

    private static Typeface typeface(String fontPath, boolean bold) {
        Typeface typeface = Typeface.DEFAULT;
        if (!TextUtils.isEmpty(fontPath) && new File(fontPath).isFile()) {
            try {
                typeface = Typeface.createFromFile(fontPath);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
        }
        return bold ? Typeface.create(typeface, Typeface.BOLD) : typeface;
    }

    /** The text on a transparent picture, as large as fits; align 1 is left, 3 right, anything else centre. */
    private static Bitmap render(String text, int color, int width, int height, int align, Typeface typeface,
                                 boolean shadow) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (TextUtils.isEmpty(text)) {
            return bitmap;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTypeface(typeface);
        paint.setTextSize(height * 0.8f);
        float textWidth = paint.measureText(text);
        if (textWidth > width) {
            paint.setTextSize(paint.getTextSize() * width / textWidth);
            textWidth = paint.measureText(text);
        }
        if (shadow) {
            paint.setShadowLayer(height / 20f, 2, 2, Color.BLACK);
        }
        float x = align == 1 ? 0 : align == 3 ? width - textWidth : (width - textWidth) / 2;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float y = (height - metrics.bottom - metrics.top) / 2;
        new Canvas(bitmap).drawText(text, x, y, paint);
        return bitmap;
    }
}
