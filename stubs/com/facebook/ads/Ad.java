// Stand-in for the Facebook Audience Network 4.x SDK (not served by any registry): no ad ever loads.
package com.facebook.ads;

public interface Ad {

    void loadAd();
}
