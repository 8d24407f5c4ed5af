// Stand-in for the Xinmei font SDK (not served by any registry): a font file found on the device.
package com.xinmei365.fontsdk.bean;

import android.graphics.Typeface;

import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;

public class Font {

    private final String fontName;
    private final String fontLocalPath;

    public Font(String fontName, String fontLocalPath) {
        this.fontName = fontName;
        this.fontLocalPath = fontLocalPath;
    }

    public String getFontName() {
        return fontName;
    }

    public String getFontLocalPath() {
        return fontLocalPath;
    }

    /** Loads the typeface from the font file and reports it to the callback before returning. */
    public void getTypeface(FontTypefaceCallBack callBack) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromFile(fontLocalPath);
        } catch (RuntimeException e) {
            callBack.onFailure(new FailureInfo(fontLocalPath + ": " + e.getMessage()));
            return;
        }
        callBack.onSuccess(fontName, typeface);
    }
}
