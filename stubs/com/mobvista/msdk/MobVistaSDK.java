// Stand-in for the Mobvista SDK (not served by any registry): accepts preloads, loads nothing.
package com.mobvista.msdk;

import java.util.Map;

public class MobVistaSDK {

    public void preload(Map<String, Object> properties) {
    }
}
