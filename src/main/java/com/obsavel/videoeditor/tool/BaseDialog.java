package com.obsavel.videoeditor.tool;

import android.app.Dialog;
import android.content.Context;

/**
 * Common superclass of the app's themed dialogs.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Whether a touch outside the given dialog's window closes it. */
    public void setOutsideCancelable(BaseDialog dialog, boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
    }
}
