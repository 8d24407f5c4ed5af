// Stand-in for the text measuring helper of the native video engine (not served): measures a text with android.graphics.Paint.
package text.measure.util;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;

public class TextMeasureUtil {

    /** Returns {width, height} in pixels of the text, one line per '\n', in the font file if it exists. */
    public static int[] measureText(String text, float textSize, String fontPath) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        if (fontPath != null && new File(fontPath).isFile()) {
            paint.setTypeface(Typeface.createFromFile(fontPath));
        }
        String[] lines = (text == null ? "" : text).split("\n", -1);
        float width = 0f;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float height = (metrics.descent - metrics.ascent) * lines.length;
        return new int[]{(int) Math.ceil(width), (int) Math.ceil(height)};
    }
}
