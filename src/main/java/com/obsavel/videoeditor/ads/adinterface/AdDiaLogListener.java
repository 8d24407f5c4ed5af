/*
 * Callback of an ad dialog, told the dialog's name (e.g. "ex1080p", "mosaic") when it could not be
 * shown, when its ad is shown and when it is dismissed.
 */
package com.obsavel.videoeditor.ads.adinterface;

public interface AdDiaLogListener {

    void onShowDialogFail(String dialogName);

    void onShowAd(String dialogName);

    void onDialogDismiss(String dialogName);
}
