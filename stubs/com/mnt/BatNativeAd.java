// Stand-in for the BatMobi ad SDK (not served by any registry): loaded native ads; none ever loads.
package com.mnt;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BatNativeAd {

    public List<Ad> getAds() {
        return new ArrayList<>();
    }

    /** Makes the view open the ad when clicked. */
    public void registerView(View view, Ad ad) {
    }
}
