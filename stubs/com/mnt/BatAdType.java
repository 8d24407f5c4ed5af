// Stand-in for the BatMobi ad SDK (not served by any registry): the kinds of ad a request asks for.
package com.mnt;

public enum BatAdType {
    NATIVE(1), INTERSTITIAL(2);

    private final int type;

    BatAdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
