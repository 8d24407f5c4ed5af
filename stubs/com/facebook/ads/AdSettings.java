// Stand-in for the Facebook Audience Network 4.x SDK (not served by any registry): accepts the settings.
package com.facebook.ads;

import java.util.Collection;

public class AdSettings {

    public static void addTestDevices(Collection<String> deviceIdHashes) {
    }
}
