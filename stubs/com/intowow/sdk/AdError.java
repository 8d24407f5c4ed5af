// Stand-in for the Intowow SDK (not served by any registry): why a load failed.
package com.intowow.sdk;

public class AdError {

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
