// Stand-in for the BatMobi ad SDK (not served by any registry): why a load failed.
package com.mnt;

public class AdError {

    private final String msg;

    public AdError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
