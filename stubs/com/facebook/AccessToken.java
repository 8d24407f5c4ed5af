// Stand-in for the Facebook SDK login (served, but it needs a Facebook app id): the user is never signed in, so there is no token.
package com.facebook;

public final class AccessToken {

    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public boolean isExpired() {
        return true;
    }
}
