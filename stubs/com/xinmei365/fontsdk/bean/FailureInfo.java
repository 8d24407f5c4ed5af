// Stand-in for the Xinmei font SDK (not served by any registry): why a font could not be used.
package com.xinmei365.fontsdk.bean;

public class FailureInfo {

    private final String message;

    public FailureInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
