// Stand-in for the Facebook Messenger SDK (served, but it needs a Facebook app id): nothing is shared.
package com.facebook.messenger;

import android.app.Activity;

public class MessengerUtils {

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
    }
}
