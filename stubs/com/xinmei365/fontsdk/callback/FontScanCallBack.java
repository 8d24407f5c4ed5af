// Stand-in for the Xinmei font SDK (not served by any registry): the result of a scan for local fonts.
package com.xinmei365.fontsdk.callback;

import com.xinmei365.fontsdk.bean.Font;

import java.util.List;

public interface FontScanCallBack {

    void onSuccess(List<Font> fonts);

    void onFailure(String message);
}
