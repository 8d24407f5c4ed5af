// Stand-in for the Facebook SDK login (served, but it needs a Facebook app id): a login result; none is ever made.
package com.facebook.login;

public class LoginResult {

    private LoginResult() {
    }
}
