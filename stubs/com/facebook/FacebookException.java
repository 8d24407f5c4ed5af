// Stand-in for the Facebook SDK (served, but it needs a Facebook app id): the SDK's error.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
