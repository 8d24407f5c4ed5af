// Stand-in for the Xinmei font SDK (not served by any registry): the result of loading a font's typeface.
package com.xinmei365.fontsdk.callback;

import android.graphics.Typeface;

import com.xinmei365.fontsdk.bean.FailureInfo;

public interface FontTypefaceCallBack {

    void onSuccess(String fontName, Typeface typeface);

    void onFailure(FailureInfo failureInfo);
}
